package jp.cybevel.ebookset.cloud.utils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.SAXParserFactory;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebook3.resaddress.EBookResAdd;
import jp.cybevel.ebookset.app1.creatine7.EBookBridge;
import jp.cybevel.ebookset.app1.creatine7.EBookGlobalDialog;
import jp.cybevel.ebookset.app1.creatine7.NotificationHelper;
import jp.cybevel.ebookset.base.EBookApplication;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.InfoContents;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;
import jp.cybevel.ebookset.cloud.task.LogTask;

/**
 * Static helpers shared by the screens and tasks: logging, the server requests, dates, files,
 * notifications, the QR code camera and small view helpers. No instance is ever created.
 */
public class EBookUtil {
    private static final String TAG = "EBookUtil";

    /**
     * Id of the one push notification; EBookGlobalDialog and the main screen cancel this id.
     */
    private static final int NOTIFICATION_ID = 1234;

    /**
     * Message EBookGlobalDialog's handler appends to the dialog that is already open.
     */
    private static final int MSG_GLOBAL_DIALOG_APPEND = 9001;

    private static final String FORMAT_DATE = "yyyy-MM-dd";
    private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * Page count of a looping pager. Kept moderate so the pager's scroll offset (page width times
     * position) stays far inside an int.
     */
    private static final int COUNT_OF_INFINITE_SCROLL = 10000;

    private static final String PREF_DEVICE = "ebook_util_device";
    private static final String PREF_KEY_DEVICE_SN = "device_sn";

    private static final Pattern HTML_TAG = Pattern.compile("<\\s*/?\\s*[a-zA-Z][^>]*>");

    /**
     * Last location fix from requestLocation; null until one has been found.
     */
    public static Location currentLocation = null;

    /**
     * Camera held between startQrCodeCamera and stopQrCodeCamera.
     */
    private static Camera mQrCamera = null;

    /**
     * Called with the whole reply of connectServerForStringResponse, on the thread that made the
     * request; its result is the request's result.
     */
    public interface RunnableWithStringResponse {
        boolean run(String response);
    }

    /**
     * Called with the decoded image of a bitmap request.
     */
    public interface RunnableWithBitmapResponse {
        boolean run(Bitmap bitmap);
    }

    /**
     * Called on the UI thread with the text of each QR code the camera reads; may fire repeatedly.
     */
    public interface RunnableWithQrCodeText {
        void run(String qrCodeText);
    }

    /**
     * Called on the UI thread once currentLocation has been set.
     */
    public interface RunnableWithLocation {
        void run(Location location);
    }

    public static void LogI(String tag, String msg) {
        EPubUtil.LogI(tag, msg);
    }

    public static void LogE(String tag, String msg) {
        EPubUtil.LogE(tag, msg);
    }

    // ------------------------------------------------------------------------------------------
    // server
    // ------------------------------------------------------------------------------------------

    /**
     * Opens a POST request to url and sends the payload; the parameter strings go out exactly as
     * the callers built them (not URL-encoded). param is the form body; when a non-blank body is
     * given as well, body is the request body and param goes into the URL's query string. With
     * param null, body alone is sent. The connection is returned after a 200 reply, otherwise
     * it is closed and an exception is thrown.
     */
    private static HttpURLConnection openServer(String url, String param, String body) throws Exception {
        String requestUrl = url;
        String payload;
        if (param != null && body != null && body.trim().length() > 0) {
            if (param.length() > 0) {
                requestUrl = url + (url.indexOf('?') < 0 ? "?" : "&") + param;
            }
            payload = body;
        } else if (param != null) {
            payload = param;
        } else {
            payload = (body == null) ? "" : body;
        }

        HttpURLConnection con = (HttpURLConnection) new URL(requestUrl).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setDoInput(true);
        con.setConnectTimeout(EBookDataViewer.CONNECT_TIMEOUT);
        con.setReadTimeout(EBookDataViewer.READ_TIMEOUT);
        OutputStream os = con.getOutputStream();
        os.write(payload.getBytes("UTF-8"));
        os.flush();
        os.close();
        int code = con.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            con.disconnect();
            throw new Exception("response code " + code + " : " + requestUrl);
        }
        return con;
    }

    /**
     * Reads the whole reply of a request; null when the request fails.
     */
    private static byte[] readServer(String url, String param, String body) {
        HttpURLConnection con = null;
        InputStream is = null;
        try {
            con = openServer(url, param, body);
            is = con.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Utils.CopyStream(is, bos);
            return bos.toByteArray();
        } catch (Exception e) {
            LogE(TAG, "readServer error " + url + " : " + e.getMessage());
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (con != null) {
                    con.disconnect();
                }
            } catch (Exception e) {
                LogE(TAG, "readServer close error : " + e.getMessage());
            }
        }
    }

    private static Bitmap readBitmap(String url, String param, String body) {
        byte[] data = readServer(url, param, body);
        if (data == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            LogE(TAG, "not an image : " + url);
        }
        return bitmap;
    }

    /**
     * Posts params and parses the XML reply into handler with a namespace-aware SAX parser (the
     * handlers read localName). False when the request or the parse fails.
     */
    public static boolean connectServer(String url, String params, DefaultHandler handler) {
        byte[] data = readServer(url, params, null);
        if (data == null) {
            return false;
        }
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(new ByteArrayInputStream(data), handler);
            return true;
        } catch (Exception e) {
            LogE(TAG, "connectServer error " + url + " : " + e.getMessage());
            return false;
        }
    }

    /**
     * Makes the request on the calling thread and hands the whole reply (UTF-8) to runnable,
     * whose result is returned. False, without calling runnable, when the request fails.
     */
    public static boolean connectServerForStringResponse(String url, String param, String body,
                                                         RunnableWithStringResponse runnable) {
        byte[] data = readServer(url, param, body);
        if (data == null) {
            return false;
        }
        String response;
        try {
            response = new String(data, "UTF-8");
        } catch (Exception e) {
            LogE(TAG, "connectServerForStringResponse error : " + e.getMessage());
            return false;
        }
        return runnable.run(response);
    }

    /**
     * Downloads and decodes an image on the calling thread and returns what runnable returns.
     * False, without calling runnable, when the request or the decode fails. Every caller passes
     * true for the last argument and none shows another meaning, so it changes nothing here.
     */
    public static boolean connectServerForBitmapResponse(String url, String param, String body,
                                                         RunnableWithBitmapResponse runnable, boolean flag) {
        Bitmap bitmap = readBitmap(url, param, body);
        if (bitmap == null) {
            return false;
        }
        return runnable.run(bitmap);
    }

    /**
     * Downloads and decodes an image on a new thread, then calls runnable with it on the UI
     * thread. Nothing is called when the request or the decode fails. The last argument is as in
     * connectServerForBitmapResponse.
     */
    public static void startThreadForBitmapResponse(final String url, final String param, final String body,
                                                    final RunnableWithBitmapResponse runnable, boolean flag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = readBitmap(url, param, body);
                if (bitmap == null) {
                    return;
                }
                Utils.runOnMainUi(new Runnable() {
                    @Override
                    public void run() {
                        runnable.run(bitmap);
                    }
                });
            }
        }).start();
    }

    /**
     * Downloads and decodes an image on another thread and waits for it; a caller on the UI
     * thread is held until then, and a server that stops answering fails it at the connect or
     * read timeout. Null when the request or the decode fails. The last argument is as in
     * connectServerForBitmapResponse.
     */
    public static Bitmap getBitmapResponseFromThread(final String url, final String param, final String body,
                                                     boolean flag) {
        final Bitmap[] result = new Bitmap[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                result[0] = readBitmap(url, param, body);
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            LogE(TAG, "getBitmapResponseFromThread interrupted : " + e.getMessage());
        }
        return result[0];
    }

    /**
     * Sends the usage log (user_log, as the viewer sends it when it closes) for a downloaded PDF
     * or Office book that is about to open in another app, in the background. The open and close
     * times are both now, as the app does not see the other app close. Nothing is sent without a
     * saved login id and uid, as in the viewer.
     */
    public static void requestLog(Context context, String bookCode) {
        String now = getCurrentDateTimeString();
        requestLog(context, bookCode, now, now);
    }

    /**
     * Sends the usage log of a book read from openTime to closeTime (the EPUB readers when they
     * close); nothing without a saved login id and uid.
     */
    public static void requestLog(Context context, String bookCode, String openTime, String closeTime) {
        try {
            String device = (EBookDataViewer.isLargeScreen()) ?
                    "device=android_tab&code=" : "device=android_phone&code=";
            String id = EBookDataViewer.getLoginEmId(context);
            String uid = EBookDataViewer.getLoginUId(context);
            if (uid != null && !"".equals(uid) && id != null && !"".equals(id)) {
                String param = device + bookCode +
                        "&id=" + id +
                        "&uid=" + uid +
                        "&download_way=d" +
                        "&open_time=" + openTime +
                        "&close_time=" + closeTime;
                LogI(TAG, "log param : " + param);
                new LogTask().execute(param);
            }
        } catch (Exception e) {
            LogE(TAG, "requestLog error : " + e.getMessage());
        }
    }

    // ------------------------------------------------------------------------------------------
    // device, resources
    // ------------------------------------------------------------------------------------------

    /**
     * The device id sent to the server (also inside URL paths): android_id, else the system
     * property ro.serialno (as EBookAddData.getParamGcm reads it), else (none, or "unknown") a
     * random id made once and kept in the app's preferences.
     */
    public static String getDeviceSn(Context context) {
        String sn = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (sn == null || sn.equals("")) {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                sn = (String) get.invoke(c, "ro.serialno");
            } catch (Exception e) {
                LogE(TAG, "serialno error " + e.getMessage());
            }
        }
        if (sn == null || sn.equals("") || sn.equals("unknown")) {
            SharedPreferences pref = context.getSharedPreferences(PREF_DEVICE, Context.MODE_PRIVATE);
            sn = pref.getString(PREF_KEY_DEVICE_SN, null);
            if (sn == null) {
                sn = UUID.randomUUID().toString().replace("-", "");
                pref.edit().putString(PREF_KEY_DEVICE_SN, sn).commit();
            }
        }
        return sn;
    }

    /**
     * Switches the context's resources to locale (later getString/setText(resId) on it use the
     * locale) and returns them.
     */
    public static Resources createNewResources(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * Switches the context's resources back to the default locale.
     */
    public static void createNewDefaultResources(Context context) {
        createNewResources(context, Locale.getDefault());
    }

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    /**
     * A colour from the server, with or without the leading "#" (e.g. "ff0000" or "#ff0000").
     */
    public static int getColor(String color) {
        return Color.parseColor(color.startsWith("#") ? color : "#" + color);
    }

    public static int getLauncherIconResourceId(Context context) {
        return context.getApplicationInfo().icon;
    }

    /**
     * The app's launcher Activity (the one the system starts from the home screen).
     */
    public static Class<?> getLauncherClass(Context context) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            return Class.forName(intent.getComponent().getClassName());
        } catch (Exception e) {
            LogE(TAG, "getLauncherClass error : " + e.getMessage());
            return null;
        }
    }

    public static DataManager.MENU getMenuValueOf(String name) {
        if (name == null) {
            return null;
        }
        try {
            return DataManager.MENU.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Frees the images held in memory: the viewer's page cache and ImageLoader's decoded images.
     */
    public static void onLowMemory() {
        if (EBookDataViewer.getIns() != null) {
            EBookDataViewer.getIns().clearCache();
        }
        ImageLoader.clearMemory();
    }

    // ------------------------------------------------------------------------------------------
    // viewer
    // ------------------------------------------------------------------------------------------

    // ブックマ-クチェック
    public static void checkBookmarkPage(ImageButton btn, int page) {
        if (EBookDataViewer.getIns().isContainFav(String.valueOf(page))) {
            btn.setBackgroundResource(EBookResAdd.DRAW_BOOKMARKED);
        } else {
            btn.setBackgroundResource(EBookResAdd.DRAW_BOOKNORMAL);
        }
    }

    /**
     * Shows whether the page has memos and keeps the answer as the button's Boolean tag, which
     * EBookDialogMemo reads to open on the list (true) or on a new memo (false).
     */
    public static void checkMemoPage(ImageButton btn, int page, ArrayList<Integer> memoPageList) {
        boolean hasMemo = memoPageList != null && memoPageList.contains(page);
        btn.setBackgroundResource(hasMemo ? EBookResAdd.DRAW_MEMO_SET : EBookResAdd.DRAW_MEMO);
        btn.setTag(Boolean.valueOf(hasMemo));
    }

    /**
     * Parses the book's contents string: entries "page,title" joined by ";", e.g.
     * "1,Cover;2,Sedans" (the title is everything after the first comma). An entry without a
     * comma or a page number is skipped.
     */
    public static ArrayList<InfoContents> getContentsList(String contents) {
        ArrayList<InfoContents> list = new ArrayList<InfoContents>();
        for (String entry : contents.split(";")) {
            int comma = entry.indexOf(',');
            if (comma < 0) {
                LogE(TAG, "getContentsList skip : " + entry);
                continue;
            }
            try {
                int page = Integer.parseInt(entry.substring(0, comma).trim());
                list.add(new InfoContents(entry.substring(comma + 1), page));
            } catch (NumberFormatException e) {
                LogE(TAG, "getContentsList skip : " + entry);
            }
        }
        return list;
    }

    /**
     * True when the url names a video file (its extension's MIME type is video/*).
     */
    public static boolean isMoviceLink(String url) {
        if (url == null) {
            return false;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension == null || extension.equals("")) {
            return false;
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
        return mimeType != null && mimeType.startsWith("video/");
    }

    /**
     * Draws the view (already laid out) into a new width x height bitmap.
     */
    public static Bitmap loadMapBitmapFromView(View view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    // ------------------------------------------------------------------------------------------
    // dates (compared as text, so the forms are fixed)
    // ------------------------------------------------------------------------------------------

    /**
     * Now as yyyy-MM-dd HH:mm:ss.
     */
    public static String getCurrentDateTimeString() {
        return new SimpleDateFormat(FORMAT_DATE_TIME, Locale.US).format(new Date());
    }

    /**
     * Today as yyyy-MM-dd.
     */
    public static String getCurrentDateString() {
        return getDateString(new Date());
    }

    /**
     * The date as yyyy-MM-dd.
     */
    public static String getDateString(Date date) {
        return new SimpleDateFormat(FORMAT_DATE, Locale.US).format(date);
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss (text after it is ignored); null when the text does not fit.
     */
    public static Date parseFromDateTimeString(String dateTime) {
        return parse(FORMAT_DATE_TIME, dateTime);
    }

    /**
     * Parses yyyy-MM-dd (text after it is ignored); null when the text does not fit.
     */
    public static Date parseFromDateString(String date) {
        return parse(FORMAT_DATE, date);
    }

    private static Date parse(String format, String text) {
        try {
            return new SimpleDateFormat(format, Locale.US).parse(text);
        } catch (ParseException e) {
            LogE(TAG, "parse error " + format + " : " + text);
            return null;
        }
    }

    // ------------------------------------------------------------------------------------------
    // notifications
    // ------------------------------------------------------------------------------------------

    /**
     * Shows the push notification (id 1234) on NotificationHelper's channel. A tap starts the
     * launcher Activity with keysAndValues as extras (key at an even index, its value after it);
     * they are also kept for the in-app dialog that opens for this notification, whose "open"
     * passes them on the same way.
     */
    public static void showNotification(Context context, String[] keysAndValues, String title, String message,
                                        boolean isSound) {
        showNotification(context, keysAndValues, title, message, isSound, (Bitmap) null);
    }

    /**
     * As above, with the image at imageUrl (downloaded on the calling thread, the push service's)
     * shown as a big picture.
     */
    public static void showNotification(Context context, String[] keysAndValues, String title, String message,
                                        boolean isSound, String imageUrl) {
        showNotification(context, keysAndValues, title, message, isSound, readBitmap(imageUrl, "", null));
    }

    private static void showNotification(Context context, String[] keysAndValues, String title, String message,
                                         boolean isSound, Bitmap picture) {
        EBookGlobalDialog.keysAndValues = keysAndValues;
        Intent intent = new Intent(context, getLauncherClass(context));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (keysAndValues != null) {
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationHelper helper = new NotificationHelper(context, false);
        NotificationCompat.Builder builder = helper.getNotification(title, message, pendingIntent);
        if (!isSound) {
            builder.setSound(null);
        }
        if (picture != null) {
            builder.setLargeIcon(picture)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(message));
        }
        helper.notify(NOTIFICATION_ID, builder);
    }

    /**
     * Opens EBookGlobalDialog with the message (extras extragcm, extragcm_title); when one is
     * already open, the message is appended to it instead (message 9001). Without keysAndValues
     * the dialog keeps those of the last notification.
     */
    public static void showGlobalDialog(Context context, String[] keysAndValues, String message, String title) {
        if (keysAndValues != null) {
            EBookGlobalDialog.keysAndValues = keysAndValues;
        }
        EBookGlobalDialog dialog = EBookCommonData.getGlobalDialog();
        if (dialog != null) {
            Message.obtain(dialog.getHandler(), MSG_GLOBAL_DIALOG_APPEND, message).sendToTarget();
            return;
        }
        Intent intent = new Intent(context, EBookGlobalDialog.class);
        intent.putExtra("extragcm", message);
        intent.putExtra("extragcm_title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sets the launcher icon's badge count through the launcher badge broadcast
     * (android.intent.action.BADGE_COUNT_UPDATE); 0 clears it.
     */
    public static void setBadge(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        Class<?> launcher = getLauncherClass(context);
        if (launcher != null) {
            intent.putExtra("badge_count_class_name", launcher.getName());
        }
        context.sendBroadcast(intent);
    }

    // ------------------------------------------------------------------------------------------
    // location
    // ------------------------------------------------------------------------------------------

    /**
     * Sets currentLocation, then calls runnable on the UI thread: at once from the newest
     * last-known fix of an enabled provider, otherwise from the first fix that arrives.
     */
    public static void requestLocation(Activity activity, final RunnableWithLocation runnable) {
        final LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        try {
            List<String> providers = locationManager.getProviders(true);
            Location best = null;
            for (String provider : providers) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                currentLocation = best;
                final Location LOCATION = best;
                Utils.runOnMainUi(new Runnable() {
                    @Override
                    public void run() {
                        runnable.run(LOCATION);
                    }
                });
                return;
            }

            final Application application = activity.getApplication();
            final LocationListener listener = new LocationListener() {
                private boolean done = false;

                @Override
                public void onLocationChanged(Location location) {
                    if (done) {
                        return;
                    }
                    done = true;
                    locationManager.removeUpdates(this);
                    currentLocation = location;
                    runnable.run(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            for (String provider : providers) {
                locationManager.requestLocationUpdates(provider, 0, 0, listener, activity.getMainLooper());
            }
            // Once the activity is gone no fix is wanted: its updates stop with it.
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity a) {
                }

                @Override
                public void onActivityResumed(Activity a) {
                }

                @Override
                public void onActivityPaused(Activity a) {
                }

                @Override
                public void onActivityStopped(Activity a) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity a) {
                    if (a == activity) {
                        locationManager.removeUpdates(listener);
                        application.unregisterActivityLifecycleCallbacks(this);
                    }
                }
            });
        } catch (SecurityException e) {
            LogE(TAG, "requestLocation no permission : " + e.getMessage());
        }
    }

    // ------------------------------------------------------------------------------------------
    // views
    // ------------------------------------------------------------------------------------------

    public static void showSoftKeyboard(EditText editText) {
        showSoftKeyboard(editText, 0);
    }

    /**
     * Focuses editText and opens the soft keyboard for it after delayMillis; works before the
     * view is attached (the request runs once it is).
     */
    public static void showSoftKeyboard(final EditText editText, int delayMillis) {
        editText.requestFocus();
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, delayMillis);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Scales a laid-out view from its top-left corner so its width becomes targetWidth (and its
     * height targetHeight, or the same factor when keepAspect). The right and bottom margins take
     * the size difference so the parent lays out around the scaled size. targetHeight below 0
     * leaves the height factor at 1 when keepAspect is false.
     */
    public static void fitViewScaleToTargetSize(ViewGroup view, int targetWidth, boolean keepAspect, int targetHeight) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float scaleX = targetWidth / (float) width;
        float scaleY = keepAspect ? scaleX : (targetHeight < 0 ? 1f : targetHeight / (float) height);
        view.setPivotX(0);
        view.setPivotY(0);
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            marginParams.rightMargin = Math.round(width * scaleX) - width;
            marginParams.bottomMargin = Math.round(height * scaleY) - height;
            view.setLayoutParams(marginParams);
        }
    }

    /**
     * Counts the number shown in textView from "from" to "to" over durationMillis.
     */
    public static void setChangingNumberText(final TextView textView, final long from, final long to, long durationMillis) {
        textView.setText(String.valueOf(from));
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                double fraction = animation.getAnimatedFraction();
                textView.setText(String.valueOf(from + (long) ((to - from) * fraction)));
            }
        });
        animator.start();
    }

    /**
     * Sets adapter on the ViewPager inside host, puts one dot per page in the RadioGroup inside
     * host, keeps page and dot in step both ways and moves to the next page (round) every
     * intervalMillis while the pager is attached.
     */
    public static void applyViewPagerAndRadioGroup(FrameLayout host, PagerAdapter adapter, final int intervalMillis) {
        final ViewPager viewPager = findChild(host, ViewPager.class);
        final RadioGroup radioGroup = findChild(host, RadioGroup.class);
        final int count = adapter.getCount();

        viewPager.setAdapter(adapter);
        radioGroup.removeAllViews();
        for (int i = 0; i < count; i++) {
            radioGroup.addView(new RadioButton(host.getContext()));
        }
        if (count > 0) {
            ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        }

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position < radioGroup.getChildCount()) {
                    ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
                }
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int index = group.indexOfChild(group.findViewById(checkedId));
                if (index >= 0 && index != viewPager.getCurrentItem()) {
                    viewPager.setCurrentItem(index);
                }
            }
        });

        if (count > 1) {
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
                    viewPager.postDelayed(this, intervalMillis);
                }
            }, intervalMillis);
        }
    }

    private static <T extends View> T findChild(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = findChild((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------
    // looping pager: positions 0..getCountOfInfiniteScroll()-1 show items position % size
    // ------------------------------------------------------------------------------------------

    public static int getCountOfInfiniteScroll() {
        return COUNT_OF_INFINITE_SCROLL;
    }

    /**
     * The item index (0 to size-1) a pager position shows.
     */
    public static int getPositionFromInfiniteScroll(int position, int size) {
        return position % size;
    }

    /**
     * The pager position near the middle of the range that shows item index; the inverse of
     * getPositionFromInfiniteScroll.
     */
    public static int getItemOfInfiniteScroll(int index, int size) {
        int middle = COUNT_OF_INFINITE_SCROLL / 2;
        return middle - middle % size + index;
    }

    /**
     * The inverse permutation: result[array[i]] = i.
     */
    public static int[] getSymmetricIntArray(int[] array) {
        int[] result = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            result[array[i]] = i;
        }
        return result;
    }

    // ------------------------------------------------------------------------------------------
    // files
    // ------------------------------------------------------------------------------------------

    /**
     * The app's folder for downloaded PDF and Office books: the app's external files folder, which
     * the outside viewer apps are given, or the internal one when no external storage is mounted.
     */
    private static File getBookFileDir(String name) {
        EBookApplication application = EBookApplication.getInstance();
        File base = application.getExternalFilesDir(null);
        if (base == null) {
            base = application.getFilesDir();
        }
        return new File(base, name);
    }

    /**
     * The downloaded PDF of a book (pdf/&lt;code&gt;.pdf); its folder is made if missing.
     */
    public static File getPdfFile(String bookCode) {
        File dir = getBookFileDir("pdf");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, bookCode + ".pdf");
    }

    /**
     * The downloaded Office file of a book under its original name (ms/&lt;code&gt;/&lt;fileName&gt;);
     * its folder is made if missing.
     */
    public static File getMsFileOriginal(String bookCode, String fileName) {
        File dir = new File(getBookFileDir("ms"), bookCode);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    public static void delPdf(String bookCode) {
        File file = getPdfFile(bookCode);
        if (file.exists()) {
            file.delete();
        }
    }

    public static void delMs(String bookCode) {
        delDir(new File(getBookFileDir("ms"), bookCode));
    }

    /**
     * Deletes dir with everything in it (EBookBridge.deleteDir).
     */
    public static void delDir(File dir) {
        EBookBridge.deleteDir(dir);
    }

    /**
     * Clean-up after unzipping into dir: deletes the zip archives lying directly in dir; the
     * extracted files stay.
     */
    public static void delFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase(Locale.US).endsWith(".zip")) {
                LogI(TAG, "delFiles " + file.getAbsolutePath());
                file.delete();
            }
        }
    }

    //zipを解凍する
    public static boolean unzip(File zipFile, File unzipDir) {
        return EPubUtil.unzip(zipFile, unzipDir);
    }

    // ------------------------------------------------------------------------------------------
    // text, JSON
    // ------------------------------------------------------------------------------------------

    /**
     * The text itself when it holds HTML tags, null when it is plain text.
     */
    public static String getHtmlText(String text) {
        if (text == null) {
            return null;
        }
        return HTML_TAG.matcher(text).find() ? text : null;
    }

    /**
     * The first object in array whose key has the given value, else null (also for no array).
     */
    public static JSONObject getJsonObject(JSONArray array, String key, String value) throws JSONException {
        if (array == null) {
            return null;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            if (object.has(key) && object.getString(key).equals(value)) {
                return object;
            }
        }
        return null;
    }

    /**
     * AES-256 of plain for the QR codes: key = SHA-256 of the key's UTF-8 bytes (32 bytes),
     * cipher AES/ECB/PKCS5Padding over the UTF-8 bytes of plain, output Base64 (no line breaks).
     * Null if the cipher fails.
     */
    public static String getAes256EncodedString(String plain, String key) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
            byte[] encrypted = cipher.doFinal(plain.getBytes("UTF-8"));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            LogE(TAG, "getAes256EncodedString error : " + e.getMessage());
            return null;
        }
    }

    // ------------------------------------------------------------------------------------------
    // share, store
    // ------------------------------------------------------------------------------------------

    /**
     * Opens the store page of the app packageName.
     */
    public static void startApplicationMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        context.startActivity(intent);
    }

    public static void sendMessageToLine(Context context, String text) {
        sendMessage(context, text, "jp.naver.line.android");
    }

    public static void sendMessageToTwitter(Context context, String text) {
        sendMessage(context, text, "com.twitter.android");
    }

    public static void sendMessageToFacebook(Context context, String text) {
        sendMessage(context, text, "com.facebook.katana");
    }

    /**
     * Shares text to the app packageName (ACTION_SEND, text/plain); without that app, its store
     * page opens.
     */
    private static void sendMessage(Context context, String text, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setPackage(packageName);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            startApplicationMarket(context, packageName);
        }
    }

    // ------------------------------------------------------------------------------------------
    // QR code
    // ------------------------------------------------------------------------------------------

    /**
     * A width x height QR code of text (black on white); null if it cannot be encoded.
     */
    public static Bitmap createQrCodeBitmap(String text, int width, int height) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            int matrixWidth = matrix.getWidth();
            int matrixHeight = matrix.getHeight();
            int[] pixels = new int[matrixWidth * matrixHeight];
            for (int y = 0; y < matrixHeight; y++) {
                for (int x = 0; x < matrixWidth; x++) {
                    pixels[y * matrixWidth + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
            return bitmap;
        } catch (WriterException e) {
            LogE(TAG, "createQrCodeBitmap error : " + e.getMessage());
            return null;
        }
    }

    /**
     * Opens the back camera, previews it in surfaceView and reads QR codes inside scanArea01 (the
     * part of the preview as 0-1 ratios of the surface); each text read goes to runnable on the
     * UI thread. True when the camera started.
     */
    public static boolean startQrCodeCamera(Activity activity, SurfaceView surfaceView, final RectF scanArea01,
                                            final RunnableWithQrCodeText runnable) {
        stopQrCodeCamera();
        try {
            int cameraId = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    break;
                }
            }
            if (cameraId < 0) {
                LogE(TAG, "startQrCodeCamera no back camera");
                return false;
            }

            mQrCamera = Camera.open(cameraId);

            int degrees = 0;
            switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
                default: break;
            }
            final int orientation = (info.orientation - degrees + 360) % 360;
            mQrCamera.setDisplayOrientation(orientation);

            Camera.Parameters parameters = mQrCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mQrCamera.setParameters(parameters);
            }
            Camera.Size size = mQrCamera.getParameters().getPreviewSize();
            final int previewWidth = size.width;
            final int previewHeight = size.height;

            mQrCamera.setPreviewDisplay(surfaceView.getHolder());
            // The callback comes on the thread that opened the camera, the UI thread here.
            mQrCamera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    String text = decodeQrCode(data, previewWidth, previewHeight, orientation, scanArea01);
                    if (text != null) {
                        runnable.run(text);
                    }
                }
            });
            mQrCamera.startPreview();
            return true;
        } catch (Exception e) {
            LogE(TAG, "startQrCodeCamera error : " + e.getMessage());
            stopQrCodeCamera();
            return false;
        }
    }

    /**
     * Reads a QR code in the scan area of one preview frame (NV21, in the camera's own
     * orientation, which is turned by orientation degrees on screen); null when none is found.
     */
    private static String decodeQrCode(byte[] data, int width, int height, int orientation, RectF area) {
        float left, top, right, bottom;
        switch (orientation) {
            case 90:
                left = area.top; right = area.bottom; top = 1 - area.right; bottom = 1 - area.left;
                break;
            case 180:
                left = 1 - area.right; right = 1 - area.left; top = 1 - area.bottom; bottom = 1 - area.top;
                break;
            case 270:
                left = 1 - area.bottom; right = 1 - area.top; top = area.left; bottom = area.right;
                break;
            default:
                left = area.left; right = area.right; top = area.top; bottom = area.bottom;
                break;
        }
        int x = Math.max(0, Math.min(width, (int) (left * width)));
        int y = Math.max(0, Math.min(height, (int) (top * height)));
        int w = Math.max(0, Math.min(width, (int) (right * width))) - x;
        int h = Math.max(0, Math.min(height, (int) (bottom * height))) - y;
        if (w <= 0 || h <= 0) {
            x = 0;
            y = 0;
            w = width;
            h = height;
        }
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, x, y, w, h, false);
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    public static void stopQrCodeCamera() {
        if (mQrCamera == null) {
            return;
        }
        try {
            mQrCamera.setPreviewCallback(null);
            mQrCamera.stopPreview();
            mQrCamera.release();
        } catch (Exception e) {
            LogE(TAG, "stopQrCodeCamera error : " + e.getMessage());
        }
        mQrCamera = null;
    }

    public static void turnOnFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public static void turnOffFlash() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private static void setFlashMode(String mode) {
        if (mQrCamera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = mQrCamera.getParameters();
            parameters.setFlashMode(mode);
            mQrCamera.setParameters(parameters);
        } catch (Exception e) {
            LogE(TAG, "setFlashMode error : " + e.getMessage());
        }
    }
}
