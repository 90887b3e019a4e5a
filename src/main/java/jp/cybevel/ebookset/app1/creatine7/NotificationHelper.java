/*
 * Builds and posts notifications on one of two channels, chosen at construction: a car-mode
 * channel or a default one. The constructor fixes the channel id and name and registers the
 * channel at once on Android O and later. A caller therefore only builds with getNotification and
 * posts with notify. Both of those use the fixed channel id. The NotificationManager is fetched
 * lazily and cached.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper extends ContextWrapper {

    public static final String CHANNEL_ONE_ID_CAR = "point.driver.channel.id.car";
    public static final String CHANNEL_ONE_NAME_CAR = "point.driver.channel.car";

    public static final String CHANNEL_ONE_ID_DEFAULT = "point.driver.channel.id";
    public static final String CHANNEL_ONE_NAME_DEFAULT = "point.driver.channel";

    static final String GROUP_KEY_APP1 = "group_key_app1";   //<--通知をまとめる

    private Context m_Context;
    private NotificationManager notiManager;
    private String channelId;
    private String channelName;
    private Uri soundUri;

    public NotificationHelper(Context base, boolean car_mode) {
        super(base);
        m_Context = base;

        // Both branches set soundUri to null; only the channel id and name differ.
        if(car_mode){
            soundUri = null;
            channelId = CHANNEL_ONE_ID_CAR;
            channelName = CHANNEL_ONE_NAME_CAR;
        }else{
            soundUri = null;
            channelId = CHANNEL_ONE_ID_DEFAULT;
            channelName = CHANNEL_ONE_NAME_DEFAULT;
        }

        createChannels(car_mode);
    }

    public void createChannels(boolean car_mode){
        // create android channel
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // IMPORTANCE_HIGH allows heads-up display. Registering an id that already exists
            // leaves most of its stored settings unchanged, so edits here don't reach devices
            // where the channel was already made.
            NotificationChannel Channel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            // Sets whether notifications posted to this channel should display notification lights
            Channel.enableLights(true);
            // Sets the notification light color for notifications posted to this channel
            Channel.setLightColor(Color.RED);
            Channel.setShowBadge(true);
            Channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            // Only the car channel gets an explicit sound setting, the null soundUri. The default
            // channel keeps the system default sound.
            if(car_mode) {
                Channel.setSound(soundUri, audioAttributes);    //<-ヘッドアップ通知の音を消す
            }

            getManager().createNotificationChannel(Channel);
        }
    }

    /**
     * Returns an unposted builder so the caller can adjust it before notify. On Android O and
     * later the channel's settings decide sound, vibration and importance. The sound, priority and
     * vibration set here therefore matter only on older versions.
     */
    public NotificationCompat.Builder getNotification(String title, String body, PendingIntent contentIntent) {

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        return new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(contentIntent)
                .setSound(defaultSoundUri)

                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.icon)

                .setVibrate(new long[]{0, 150, 80, 400})
                .setColor(m_Context.getResources().getColor(R.color.white))
                .setDefaults(0)
                .setGroup(GROUP_KEY_APP1)
                .setAutoCancel(true);
    }

    /**
     * The constructor calls createChannels, which calls this on Android O and later, so there the
     * cache is already filled before any notify.
     */
    private NotificationManager getManager() {
        if (notiManager == null) {
            notiManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notiManager;
    }

    /**
     * Posting with an id already shown replaces that notification. Different ids appear separately
     * under the shared group key.
     */
    public void notify(int notificationNum, NotificationCompat.Builder notification) {
        getManager().notify(notificationNum, notification.build());
    }

    /**
     * Plays soundUri as a Ringtone; any exception is printed and swallowed.
     */
    private void PlaySound(){
        try {
            // 通知音と同じ設定で再生
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
