/*
 * Robolectric tests drive the app's background work: push-token registration, notification and
 * data pushes, the notification listener service, the daily alarm and the low-memory handler. Each
 * test builds a fresh Host and Application, and the server started once per class serves every
 * test. The push tests call startApp first, so the main screen is up before a push arrives.
 * Registration is checked by counting request lines in the server's log, so an extra or missing
 * registration fails the exact count.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import com.google.firebase.iid.FirebaseInstanceId;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import host.Host;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.ImageLoader;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration and receipt, the notification listener, the repeating alarm, low memory. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets its own Host.
     */
    final Host host = new Host();
    final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    long registrations(String token) {
        // Counts only insert_key requests that carry this token, so a registration sent with
        // another token is not counted.
        return StubServer.log().stream().filter(l -> l.contains(" insert_key ") && l.contains("key=" + token)).count();
    }

    NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Runs the main looper (no screen needed) until done holds, for up to 10 seconds. */
    static boolean idleUntil(BooleanSupplier done) {
        // The deadline uses wall-clock time, while each pass moves the main looper's virtual clock
        // on by 100 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The condition is checked again after the loop, so a condition that turns true on the
        // last pass still returns true.
        return done.getAsBoolean();
    }

    void startApp() {
        host.launch(EBookEnterpr.class, new Intent(Intent.ACTION_MAIN), -1);
        // Waits for the main screen, then run(2) lets the startup tasks settle before the test
        // goes on.
        assertTrue(host.runUntil(() -> host.top() instanceof EBookMainTop, 20));
        host.run(2);
    }

    @Test
    public void pushTokenIsRegisteredAtStartAndAgainAfterALogin() {
        // The token is read before launch so it can be matched against the key the app sends.
        String token = FirebaseInstanceId.getInstance().getToken();
        startApp();
        // Exactly one registration after startup; a login must add exactly one more.
        assertTrue(host.runUntil(() -> registrations(token) == 1, 5));

        host.launch(EBookLogin.class, new Intent(), -1);
        host.step("type:id_login=sampleUser");
        host.step("type:id_password=sample");
        host.step("tap:id_btn");
        assertTrue(host.runUntil(() -> registrations(token) == 2, 10));
    }

    @Test
    public void notificationPushShowsTheNotificationAndTheInAppDialog() {
        startApp();
        host.push("Sale", "Half price today", new HashMap<>());

        // The push is posted under id 1234 on the default channel.
        Notification n = shadowOf(notifications()).getNotification(1234);
        assertEquals(NotificationHelper.CHANNEL_ONE_ID_DEFAULT, n.getChannelId());
        assertEquals("Sale", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(host.runUntil(() -> host.top() instanceof EBookGlobalDialog, 5));
        AlertDialog dialog = (AlertDialog) host.dialog();
        assertEquals("Half price today", shadowOf(dialog).getMessage().toString());
        assertEquals(app.getString(R.string.app_name), shadowOf(dialog).getTitle().toString());

        // Closing the in-app dialog also cancels notification 1234.
        host.step("tap:Close");
        assertTrue(host.runUntil(() -> host.top() instanceof EBookMainTop, 5));
        assertNull(shadowOf(notifications()).getNotification(1234));
    }

    /** The data push's keys go with its notification; the listener's dialog hands them to the launcher. */
    @Test
    public void dataPushReachesTheMainScreensCouponDialogThroughTheListener() {
        startApp();
        Map<String, String> data = new HashMap<>();
        data.put("title", "Coupon for you");
        data.put("body", "10% off");
        data.put("badge", "3");
        data.put("type", "coupon");
        data.put("idx", "1");
        data.put("mediaUrl", "http://admin.example/images/coupon.png");
        host.push(null, null, data);

        Intent badge = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())).reduce((a, b) -> b).get();
        assertEquals(3, badge.getIntExtra("badge_count", -1));
        // Index 0 assumes this push is the only active notification.
        StatusBarNotification posted = notifications().getActiveNotifications()[0];
        assertEquals(1234, posted.getId());
        // The content intent carries the push's data keys, which is how "type" reaches the
        // listener's dialog.
        assertEquals("coupon", shadowOf(posted.getNotification().contentIntent).getSavedIntent().getStringExtra("type"));

        ServiceController<EBookNotificationListenerService> listener =
                Robolectric.buildService(EBookNotificationListenerService.class).create();
        // The test hands the posted notification to the listener itself.
        listener.get().onNotificationPosted(posted);
        assertTrue(host.runUntil(() -> host.top() instanceof EBookGlobalDialog, 5));
        assertEquals("10% off", shadowOf((AlertDialog) host.dialog()).getMessage().toString());

        host.step("tap:Open app");
        // The coupon dialog is recognised by its tv_title view, which tells it apart from the
        // plain alert dialog.
        assertTrue(host.runUntil(() -> host.top() instanceof EBookMainTop
                && host.dialog() != null && host.dialog().findViewById(R.id.tv_title) != null, 15));
        Dialog push = host.dialog();
        assertEquals("Coupon for you", ((TextView) push.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(push.findViewById(R.id.btn_ok).isShown());

        // a data push without a badge still shows its notification
        data.remove("badge");
        data.put("title", "Second coupon");
        // The same map is reused with badge removed, so only the missing badge differs from the
        // first push.
        host.push(null, null, data);
        assertEquals("Second coupon", notifications().getActiveNotifications()[0].getNotification()
                .extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void repeatingAlarmArmedAtStartFetchesTheUpdatedContentWhenItGoesOff() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // No launch happens in this test, so the alarm must already have been set when the
        // application started.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The saved content is empty before the alarm goes off and holds 5 entries after it fires.
        assertEquals(0, EBookMainTop.getJsonArrayAccessContent(app).length());

        host.fireDueAlarms();
        assertTrue(idleUntil(() -> EBookMainTop.getJsonArrayAccessContent(app).length() == 5));
    }

    @Test
    public void lowMemoryFreesThePageCacheAndTheLoadedImages() {
        EBookDataViewer.initIns();
        // The page cache starts with one 8x8 bitmap under key "1".
        EBookDataViewer.getIns().getCache().put("1", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        ImageView view = new ImageView(app);
        String url = "http://admin.example/images/logo.png";
        // The first load is asynchronous, so the looper is run until the drawable appears.
        new ImageLoader(app).DisplayImage(url, 0, view);
        assertTrue(idleUntil(() -> view.getDrawable() != null));
        view.setImageDrawable(null);
        // After the first load the image is in memory, so this second call sets the drawable at
        // once, without idling.
        new ImageLoader(app).DisplayImage(url, 0, view);
        assertNotNull(view.getDrawable());

        app.onLowMemory();
        assertTrue(EBookDataViewer.getIns().getCache().isEmpty());
        // onLowMemory cleared the loaded images, so this call leaves the view empty until a new
        // load completes.
        new ImageLoader(app).DisplayImage(url, 0, view);
        assertNull(view.getDrawable());
    }
}
