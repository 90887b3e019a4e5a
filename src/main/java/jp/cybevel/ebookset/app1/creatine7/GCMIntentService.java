/*
 * Receives Firebase Cloud Messaging messages and turns them into system notifications. A message
 * with a notification payload takes its title from that payload and fills missing msg and sound
 * data entries with the body and "N". It then posts a notification, with an image when mediaUrl is
 * set, and opens a global dialog with the text. A data-only message goes to onDataMessageReceived,
 * which updates the app badge and posts a notification that carries the message fields as
 * key/value pairs.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.NotificationManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class GCMIntentService extends FirebaseMessagingService {
    static final String TAG = "GCMIntentService";

    public static final String KEY_BODY = "body";//メッセージ内容
    public static final String KEY_TITLE = "title";//タイトル
    public static final String PUSH_IMG_URL = "mediaUrl";//画像URL
    public static final String KEY_LINK = "link";
    public static final String KEY_LINK_TITLE = "link_title";
    public static final String KEY_IDX = "idx";

    static final String PUSH_idx = "idx";
    static final String PUSH_TYPE = "type";
    final String MSG_KEY = "msg";
    final String MSG_SOUND = "sound";

    private static final String KEY_SOUND = "sound";
    private static final String VALUE_Y = "Y";
    private static final String KEY_BADGE = "badge";
    private static final String VALUE_N = "N";

    private NotificationManager mNotiMgr = null;

    /**
     * Exceptions in the notification branch are caught and logged, which ends handling of that
     * message.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getNotification() != null) {
            try {
                Log.d(TAG, "From: " + remoteMessage.getFrom());

                Map<String, String> msgObj = remoteMessage.getData();
                if (msgObj.get(MSG_KEY) == null || msgObj.get(MSG_KEY).isEmpty()) {
                    msgObj.put(MSG_KEY, remoteMessage.getNotification().getBody());
                }
                // Defaulting sound to "N" keeps the toUpperCase calls below from meeting null; the
                // match ignores case, so "y" also turns sound on.
                if (msgObj.get(MSG_SOUND) == null || msgObj.get(MSG_SOUND).isEmpty()) {
                    msgObj.put(MSG_SOUND, VALUE_N);
                }

                Log.d(TAG, "From : " + String.valueOf(msgObj.get(PUSH_idx)));

                if (msgObj.size() > 0) {
                    if (msgObj.get(PUSH_IMG_URL) != null && !msgObj.get(PUSH_IMG_URL).isEmpty()) {
                        EBookUtil.showNotification(
                                GCMIntentService.this,
                                null,
                                remoteMessage.getNotification().getTitle(),
                                msgObj.get(MSG_KEY),
                                msgObj.get(MSG_SOUND).toUpperCase().equals(VALUE_Y),
                                msgObj.get(PUSH_IMG_URL).toString()
                        );
                    } else {
                        EBookUtil.showNotification(
                                GCMIntentService.this,
                                null,
                                remoteMessage.getNotification().getTitle(),
                                msgObj.get(MSG_KEY),
                                msgObj.get(MSG_SOUND).toUpperCase().equals(VALUE_Y)
                        );
                    }
                    EBookUtil.showGlobalDialog(this, null, msgObj.get(MSG_KEY), getString(R.string.app_name));
                }
            } catch (Exception e) {
                EBookUtil.LogE(TAG, "[onMessage] Exception : " + e.getMessage());
            }
        } else {
            onDataMessageReceived(remoteMessage.getData());
        }
    }

    /**
     * Title falls back to the app name when missing or empty, and sound is on only for exactly
     * "Y".
     */
    private void onDataMessageReceived(Map<String, String> msgObj) {
        String title = msgObj.get(KEY_TITLE);
        String body = msgObj.get(KEY_BODY);
        String badge = msgObj.get(KEY_BADGE);
        String sound = msgObj.get(KEY_SOUND);
        String link = msgObj.get(KEY_LINK);
        String link_title = msgObj.get(KEY_LINK_TITLE);
        // idx, type, mediaUrl and the URL index become "" when missing, while link, link_title,
        // title and body may stay null. KEY_IDX and PUSH_idx are both "idx", so idx and URL_idx
        // hold the same value.
        String idx = (msgObj.get(KEY_IDX) == null || msgObj.get(KEY_IDX).isEmpty()) ? "" : msgObj.get(KEY_IDX);
        String type = (msgObj.get(PUSH_TYPE) == null || msgObj.get(PUSH_TYPE).isEmpty()) ? "" : msgObj.get(PUSH_TYPE);
        String img_url = (msgObj.get(PUSH_IMG_URL) == null ? "" : (msgObj.get(PUSH_IMG_URL).isEmpty()) ? "" : msgObj.get(PUSH_IMG_URL));
        String URL_idx = (msgObj.get(PUSH_idx) == null || msgObj.get(PUSH_idx).isEmpty()) ? "" : msgObj.get(PUSH_idx);
        // A missing or non-numeric badge leaves the badge as it is; the notification is still shown.
        try {
            EBookUtil.setBadge(GCMIntentService.this, Integer.parseInt(badge));
        } catch (NumberFormatException e) {
            EBookUtil.LogE(TAG, "[onDataMessage] badge : " + badge);
        }
        // Flat array of alternating keys and values, such as "link", link, "link_title",
        // link_title, passed along with the notification.
        String[] keyValues = {KEY_LINK, link
                , KEY_LINK_TITLE, link_title
                , KEY_IDX, idx
                , PUSH_TYPE, type
                , PUSH_IMG_URL, img_url
                , PUSH_idx, URL_idx
                , KEY_TITLE, title
                , KEY_BODY, body};
        // The image form of showNotification is used only for a non-empty mediaUrl.
        if (!img_url.equals("") && !img_url.isEmpty()) {
            EBookUtil.showNotification(GCMIntentService.this, keyValues, (title == null || title.isEmpty() ? getString(R.string.app_name) : title), body, VALUE_Y.equals(sound), img_url);
        } else {
            EBookUtil.showNotification(GCMIntentService.this, keyValues, (title == null || title.isEmpty() ? getString(R.string.app_name) : title), body, VALUE_Y.equals(sound));
        }
    }
}
