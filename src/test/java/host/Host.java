/*
 * Plays the device and the user for an app running under Robolectric. Started activities sit in
 * stack, each with its request code at the same index in requestCodes; launch pushes, finished
 * pops and hands back results. runUntil drives everything: it runs the main looper, delivers
 * camera frames and surfaces, and takes each activity the app started, each turn it asks for and
 * each finish, one per pass. step turns a step string into touches, keys or outside events,
 * finding views through find, which searches the front dialogs before the top screen.
 */
package host;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.google.firebase.messaging.RemoteMessage;

import jp.cybevel.ebookset.app1.creatine7.GCMIntentService;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the device does for the app here: it launches activities with their intents, runs the main
 * looper and the activities the app starts and finishes (with their results and permission
 * requests), and does what a user's hands do (tap, type, back, wait), printing each screen and
 * saving it as a PNG under target/screens. Used by the start command (AppStart) and the tests.
 * Steps: tap:ID_NAME_TEXT_OR_TAG, press:ID_NAME_OR_TEXT (long press), type:ID_NAME=text (type:=text: the first text field), scroll:ID_NAME (to its end), back, wait:SECONDS, swipe:ID_NAME=left|right,
 * seek:ID_NAME=PROGRESS, turn:landscape|portrait, menu (the menu key); and what reaches the app from
 * outside: push:TITLE|BODY[|KEY=VALUE&...] (a push with a notification payload), pushdata:KEY=VALUE&...
 * (a data-only push), notification (the user taps the app's latest notification), alarm (the alarms
 * that are due go off).
 */
public class Host {
    /**
     * Both the package of the app's resource ids and the package of its activity classes.
     */
    static final String PKG = "jp.cybevel.ebookset.app1.creatine7";

    /**
     * Started activities, oldest first; the last one is the top screen.
     */
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    final List<Integer> requestCodes = new ArrayList<>();
    /** Intents the app sent to other apps (browser, dialer, mail, market ...). */
    public final List<Intent> outside = new ArrayList<>();
    /** Robolectric lists each start for a result twice, for the activity and the application. */
    final java.util.Set<Intent> forResult = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    /**
     * The toast last printed, compared by reference so that each new toast prints once.
     */
    CharSequence lastToast;
    /** What the user answers to the app's permission requests. */
    public boolean allowPermissions = true;
    /**
     * Counts saved screens for the PNG file names.
     */
    int screenNo;

    /** The device has an outside app that views PDF and Office files. */
    public Host() {
        // Registers an outside activity that answers ACTION_VIEW for these document types, so the
        // app finds a handler when it opens such a file.
        android.content.ComponentName viewer = new android.content.ComponentName("com.example.docviewer", "com.example.docviewer.View");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(viewer);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String type : new String[] {"application/pdf", "application/msword", "application/vnd.ms-excel", "application/vnd.ms-powerpoint"}) {
            try {
                filter.addDataType(type);
            } catch (android.content.IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalArgumentException(e);
            }
        }
        pm.addIntentFilterForActivity(viewer, filter);
        // the device's player plays whatever audio it is given (3 s long, ready at once)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    public void step(String step) {
        // Everything after the first ':', so a value may hold more colons; example: type:url=a:b
        // gives arg url=a:b.
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("tap:")) {
            View v = find(arg);
            if (v == null) {
                System.out.println("!! no view " + arg);
                return;
            }
            tap(v);
        } else if (step.startsWith("press:")) {
            // a long press, taken by the nearest view that listens for one
            View v = find(arg);
            // Walks up from the found view to the first ancestor that takes long clicks.
            while (v != null && !v.isLongClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            if (v == null || !v.isLongClickable()) {
                System.out.println("!! no view to long-press " + arg);
                return;
            }
            v.performLongClick();
        } else if (step.startsWith("type:")) {
            // Key before the first '=' and text after it, so the text may hold '='; an empty key
            // picks the first text field.
            String key = arg.substring(0, arg.indexOf('='));
            View v = key.isEmpty() ? firstEdit() : find(key);
            ((EditText) v).setText(arg.substring(arg.indexOf('=') + 1));
        } else if (step.startsWith("scroll:")) {
            // the user swipes the list or scroll view to its end
            View v = find(arg);
            // Other kinds of view are left as they are.
            if (v instanceof AdapterView) {
                ((AdapterView<?>) v).setSelection(((AdapterView<?>) v).getCount() - 1);
            } else if (v instanceof android.widget.ScrollView) {
                ((android.widget.ScrollView) v).fullScroll(View.FOCUS_DOWN);
            }
        } else if (step.equals("back")) {
            // A dialog in front gets the back press before the screen does.
            Dialog d = dialog();
            if (d != null && d.isShowing()) {
                d.onBackPressed();
            } else {
                top().onBackPressed();
            }
        } else if (step.startsWith("swipe:")) {
            // a finger drawn across the view, leftwards or rightwards: swipe:ID=left
            View v = find(arg.substring(0, arg.indexOf('=')));
            // Example: width 400 and left give down at 340, move to 200 and up at 60; right runs
            // 60, 200, 340; all are on the middle row and share one down time.
            float from = v.getWidth() * (arg.endsWith("=left") ? 0.85f : 0.15f), y = v.getHeight() / 2f;
            long t = android.os.SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, v.getWidth() / 2f, y, 0));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, v.getWidth() - from, y, 0));
        } else if (step.startsWith("seek:")) {
            // a seek bar's thumb dragged to the progress and let go: seek:ID=4
            android.widget.SeekBar bar = (android.widget.SeekBar) find(arg.substring(0, arg.indexOf('=')));
            // Calls the listener around setProgress as a drag would, so the app sees start, change
            // and stop.
            android.widget.SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
            l.onStartTrackingTouch(bar);
            bar.setProgress(Integer.parseInt(arg.substring(arg.indexOf('=') + 1)));
            l.onStopTrackingTouch(bar);
        } else if (step.startsWith("turn:")) {
            turn(arg.equals("landscape"));
        } else if (step.equals("menu")) {
            // The key goes straight to the top activity, not through its window.
            top().onKeyDown(android.view.KeyEvent.KEYCODE_MENU,
                    new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MENU));
        } else if (step.startsWith("wait:")) {
            run(Double.parseDouble(arg));
        } else if (step.startsWith("push:")) {
            // At most three parts, so the data may hold '|'; example: push:Hi|Body|id=7 gives
            // title Hi, body Body and data id=7.
            String[] parts = arg.split("\\|", 3);
            push(parts[0], parts[1], pairs(parts.length > 2 ? parts[2] : ""));
        } else if (step.startsWith("pushdata:")) {
            push(null, null, pairs(arg));
        } else if (step.equals("notification")) {
            tapNotification();
        } else if (step.equals("alarm")) {
            fireDueAlarms();
        } else {
            // An unknown step stops the run instead of being skipped.
            throw new IllegalArgumentException(step);
        }
    }

    /** The user waits (up to 10 s) until what the step touches shows; false when it does not. */
    public boolean awaitView(String step) {
        // key is what the step touches, before any '='; example: seek:bar=4 waits for bar.
        String arg = step.substring(step.indexOf(':') + 1), key = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        // Steps that touch no view, and type:=text, go on at once; any other step runs the app
        // until its view is found and shown, or until 10 s pass.
        return !step.matches("(tap|press|type|scroll|swipe|seek):.+") || key.isEmpty()
                || runUntil(() -> find(key) != null && find(key).isShown(), 10);
    }

    static Map<String, String> pairs(String s) {
        Map<String, String> data = new LinkedHashMap<>();
        // Example: a=1&b=2&c gives a=1 and b=2 in that order; a part without '=' is dropped, a
        // repeated key keeps its last value, and an empty string gives an empty map.
        for (String kv : s.split("&")) {
            if (kv.contains("=")) {
                data.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
            }
        }
        return data;
    }

    /**
     * The push service (FCM) hands a received push to the app's messaging service: the service is
     * created, gets onMessageReceived and is destroyed. title and body null: a data-only push.
     */
    public void push(String title, String body, Map<String, String> data) {
        System.out.println(">> push: " + title + " | " + body + " " + data);
        // A fresh service for each push, created, handed the one message and then destroyed.
        ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class).create();
        service.get().onMessageReceived(new RemoteMessage("host", data, title, body));
        service.destroy();
    }

    /** The user taps the app's latest notification: its intent is sent; an auto-cancel one goes away (none: said so). */
    public void tapNotification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] shown = nm.getActiveNotifications();
        if (shown.length == 0) {
            System.out.println(">> no notification shows");
            return;
        }
        // The last entry of the active list is taken as the latest.
        StatusBarNotification latest = shown[shown.length - 1];
        System.out.println(">> notification tapped: " + latest.getNotification().extras.get(Notification.EXTRA_TITLE));
        try {
            latest.getNotification().contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        // Without FLAG_AUTO_CANCEL the notification stays after the tap.
        if ((latest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            nm.cancel(latest.getTag(), latest.getId());
        }
    }

    /** The alarm service sends the alarms whose time has come. */
    public void fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Wall-clock alarm types are compared with the current time and elapsed types with the
            // time since boot; example: an ELAPSED_REALTIME alarm set for 5000 ms is due once
            // elapsedRealtime reaches 5000.
            long now = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP
                    ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
            if (alarm.getTriggerAtMs() <= now) {
                System.out.println(">> alarm: " + alarm.operation);
                alarms.fireAlarm(alarm);
            }
        }
    }

    static void tap(View v) {
        // a button of its own inside a list row takes the tap itself
        for (View row = v; !v.hasOnClickListeners() && row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int pos = list.getPositionForView(row);
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
        // Down and up land at the view's centre, in its own coordinates.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0);
        // The single '|' dispatches both events even when the down was already taken.
        boolean handled = v.dispatchTouchEvent(down) | v.dispatchTouchEvent(up);
        // as on a screen, a touch the view leaves goes to the parents that hold it
        for (View p = v; !handled && p.getParent() instanceof View; ) {
            View child = p;
            p = (View) p.getParent();
            // Moves the point into the parent's coordinates; example: a child at left 20 in a
            // parent scrolled by 0 turns x 50 into 70.
            x += child.getLeft() - p.getScrollX();
            y += child.getTop() - p.getScrollY();
            handled = p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
                    | p.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
            if (handled) {
                return; // the parent took it, as one tap
            }
        }
        // Reached when no view took the touch, or when v took it without being clickable; then a
        // click goes to the nearest clickable ancestor, or to v when there is none.
        if (!handled || !v.isClickable()) {
            // a finger on a label is taken by the nearest view around it that takes clicks
            View target = v;
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            (target.isClickable() ? target : v).performClick();
        }
    }

    /** The dialog in front: the latest shown that still shows, over the top screen (or of no screen); null when none. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Looks from the latest shown dialog back to the oldest.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (inFront(shown.get(i))) {
                return shown.get(i);
            }
        }
        return null;
    }

    boolean inFront(Dialog d) {
        Context c = d.getContext();
        // Unwraps context wrappers until an activity or a plain context is reached, so a dialog
        // built on a wrapper still finds its activity.
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        // A dialog with no activity counts as in front of any screen.
        return d.isShowing() && (!(c instanceof Activity) || c == top());
    }

    /** The windows the user sees: the showing dialogs over the top screen (the latest first), then the screen. */
    List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (inFront(dialogs.get(i))) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        // The screen comes last, so searches prefer what a dialog shows over the screen beneath
        // it.
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /** The list scrolled so that item pos is laid out. */
    static void scrollTo(AbsListView list, int pos) {
        list.setSelection(pos);
        // Measures and lays out at the current size straight away, so the children for pos exist
        // without waiting for the looper.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** As find, and when it is not on the screen the user scrolls the lists for it. */
    public View reach(String key) {
        View found = find(key);
        if (found != null) {
            return found;
        }
        // 0 when the app has no id of that name; the lists are then searched by text instead.
        int id = top().getResources().getIdentifier(key, "id", PKG);
        for (View root : roots()) {
            // Each list that shows, in each window, is scrolled one item at a time and searched
            // after each move; the list stays where the view was found.
            for (View shown : all(root, v -> v instanceof AbsListView, new ArrayList<>())) {
                AbsListView list = (AbsListView) shown;
                for (int pos = 0; pos < list.getCount(); pos++) {
                    scrollTo(list, pos);
                    View v = id != 0 ? list.findViewById(id) : byText(list, key);
                    if (v != null) {
                        return v;
                    }
                }
            }
        }
        return null;
    }

    /** A view of the showing dialogs (the latest first) or the top screen, by id name, by its text or by its tag. */
    public View find(String key) {
        // Example: books#3 is item 3 of the list with id books; OK#1 is the second view named or
        // labelled OK when OK is not a list.
        if (key.matches(".+#\\d+")) {
            // ID#N: item N (from 0) of a list or grid, scrolled into sight
            View v = find(key.substring(0, key.lastIndexOf('#')));
            int pos = Integer.parseInt(key.substring(key.lastIndexOf('#') + 1));
            if (v != null && !(v instanceof AbsListView)) {
                // not a list: the N-th (from 0) of the views on the screen with that id or text
                String name = key.substring(0, key.lastIndexOf('#'));
                // Counts only in the front window, depth first.
                List<View> same = all(roots().get(0), x -> name.equals(idName(x)) || hasText(x, name), new ArrayList<>());
                return pos < same.size() ? same.get(pos) : null;
            }
            // A view that is not a list, or a position past the end, gives null.
            if (!(v instanceof AbsListView) || pos >= ((AbsListView) v).getCount()) {
                return null;
            }
            AbsListView list = (AbsListView) v;
            // Scrolls only when the item is not already laid out.
            if (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition()) {
                scrollTo(list, pos);
            }
            // Children hold only the visible rows; example: first visible 5 and pos 7 give child
            // 2.
            return list.getChildAt(pos - list.getFirstVisiblePosition());
        }
        int id = top().getResources().getIdentifier(key, "id", PKG);
        for (View root : roots()) {
            View v = id != 0 ? first(root, x -> x.getId() == id) : null; // the one that shows, when there are several
            if (v == null && id != 0) {
                // Falls back to any view with the id, even a hidden one, when none of them shows.
                v = root.findViewById(id);
            }
            // An id name wins over a text of the same words, and a text wins over a tag.
            if (v == null) {
                v = byText(root, key);
            }
            if (v == null) {
                v = root.findViewWithTag(key); // a book tile is tagged with its code
            }
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Every view under v (v included, depth first) that shows and matches. */
    public static List<View> all(View v, java.util.function.Predicate<View> match, List<View> out) {
        // A hidden or gone view is skipped with everything it holds, so nothing under it matches.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (match.test(v)) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all(((ViewGroup) v).getChildAt(i), match, out);
            }
        }
        return out;
    }

    /** The first of them; null when none. */
    static View first(View v, java.util.function.Predicate<View> match) {
        List<View> found = all(v, match, new ArrayList<>());
        return found.isEmpty() ? null : found.get(0);
    }

    static String idName(View v) {
        // Only ids whose top byte is 0x7f, the app's own resources, get a name; any other id gives
        // the empty string.
        return v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
    }

    static boolean hasText(View v, String text) {
        // The whole text must be equal; a part of it does not match.
        return v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()));
    }

    /** The first text field of the showing dialog, else of the top screen (type:=text). */
    View firstEdit() {
        Dialog d = dialog();
        View found = d != null ? first(d.getWindow().getDecorView(), v -> v instanceof EditText) : null;
        return found != null ? found : first(top().getWindow().getDecorView(), v -> v instanceof EditText);
    }

    public static View byText(View v, String text) {
        return first(v, x -> hasText(x, text));
    }

    public Activity top() {
        // Needs a non-empty stack.
        return stack.get(stack.size() - 1).get();
    }

    /** The device's GPS reports where it is: a fix that the app gets as its last known or next location. */
    public static void gps(double latitude, double longitude) {
        android.location.LocationManager lm = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Turns on the GPS provider before reporting the location to it.
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
    }

    /** What stands before the device's back camera: a QR code holding text (null: nothing to read). */
    public void cameraSees(String qrText) {
        // Read on every pass of runUntil, which hands a frame of it to a previewing camera.
        cameraScene = qrText;
    }

    String cameraScene;
    /**
     * SurfaceViews that have already been told their surface exists, so each gets surfaceCreated
     * only once.
     */
    final java.util.Set<android.view.SurfaceView> surfaces = new java.util.HashSet<>();

    /** The system makes the surface of each SurfaceView on screen (once) and tells its callbacks. */
    void surfaces(View root) {
        for (View v : all(root, x -> x instanceof android.view.SurfaceView, new ArrayList<>())) {
            if (surfaces.add((android.view.SurfaceView) v)) {
                // The size is read when the view is first seen and reported in surfaceChanged.
                final int w = v.getWidth(), h = v.getHeight();
                android.view.SurfaceHolder holder = new org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder() {
                    @Override
                    public android.graphics.Rect getSurfaceFrame() {
                        return new android.graphics.Rect(0, 0, w, h);
                    }
                };
                // The callbacks are copied first, so one that adds or removes callbacks does not
                // disturb the loop.
                for (android.view.SurfaceHolder.Callback cb : new ArrayList<>(
                        shadowOf((android.view.SurfaceView) v).getFakeSurfaceHolder().getCallbacks())) {
                    cb.surfaceCreated(holder);
                    cb.surfaceChanged(holder, android.graphics.PixelFormat.RGBX_8888, w, h);
                }
            }
        }
    }

    /** ... and takes it away again when its screen goes. */
    void surfacesGone(View root) {
        for (java.util.Iterator<android.view.SurfaceView> it = surfaces.iterator(); it.hasNext(); ) {
            android.view.SurfaceView v = it.next();
            // Only the views of the given window lose their surface, and they leave the set, so
            // views seen again later are told afresh.
            if (v.getRootView() == root) {
                it.remove();
                for (android.view.SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(v).getFakeSurfaceHolder().getCallbacks())) {
                    cb.surfaceDestroyed(v.getHolder());
                }
            }
        }
    }

    public void launch(Class<?> cls, Intent intent, int requestCode) {
        if (stack.isEmpty()) {
            // The camera is set up only at the first launch, before any screen could open it.
            DeviceCamera.install();
        }
        // The start activity always gets its class set, so a launcher or link intent reaches it;
        // an intent with no component gets cls.
        if (cls.getName().equals(PKG + ".EBookEnterpr") || intent.getComponent() == null) {
            intent.setClassName(PKG, cls.getName());
        }
        if (!stack.isEmpty()) {
            // The screen beneath is paused but stays on the stack for back presses and results.
            stack.get(stack.size() - 1).pause();
        }
        try {
            // a screen fixed to landscape in the manifest opens with the device turned
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(new android.content.ComponentName(PKG, cls.getName()), 0);
            if (info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                RuntimeEnvironment.setQualifiers("+land");
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // not in the manifest: Robolectric starts it as it is
        }
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<Activity>) cls, intent);
        stack.add(c);
        // stack and requestCodes grow together, so their indexes stay matched.
        requestCodes.add(requestCode);
        // setup takes the activity through create, start and resume until it is visible.
        c.setup();
        System.out.println(">> started " + cls.getSimpleName());
    }

    /** Runs the main looper, the app's started and finished activities, for about the given seconds. */
    public void run(double seconds) {
        // The condition never holds, so this runs the whole time unless the stack empties.
        runUntil(() -> false, seconds);
    }

    /** As run, but returns as soon as done holds; true when it did. */
    public boolean runUntil(BooleanSupplier done, double seconds) {
        // The limit is in wall-clock time; each pass also advances the looper's clock by 100 ms.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        // Ends early once the app has closed its last activity.
        while (System.currentTimeMillis() < end && !stack.isEmpty()) {
            finishedBelowTop();
            if (done.getAsBoolean()) {
                return true;
            }
            // Posted and delayed messages that fall due within the next 100 ms run here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            surfaces(top().getWindow().getDecorView());
            try {
                DeviceCamera.frame(cameraScene);
            } catch (com.google.zxing.WriterException e) {
                throw new IllegalArgumentException(e);
            }
            org.robolectric.shadows.ShadowActivity.IntentForResult next =
                    shadowOf(top()).getNextStartedActivityForResult();
            // Each pass handles at most one start, turn or finish and then begins again, so done
            // and finished activities are checked between them.
            if (next != null) {
                forResult.add(next.intent);
                started(next.intent, next.requestCode);
                continue;
            }
            Intent other = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (other != null && forResult.remove(other)) {
                continue; // the twin of an intent already started for a result
            }
            if (other != null) {
                started(other, -1);
                continue;
            }
            if (turned()) {
                continue;
            }
            // A finishing top screen is popped, its result delivered and the screen beneath
            // resumed.
            if (top().isFinishing()) {
                finished();
                continue;
            }
            try {
                // Pauses between passes when nothing happened.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        // Reached when time runs out or the stack empties.
        return done.getAsBoolean();
    }

    /** An activity that finished itself under the top one (after starting it) goes too. */
    void finishedBelowTop() {
        // Walks down from just under the top, so removing an entry leaves the lower indexes valid;
        // no result is delivered for activities removed here.
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                requestCodes.remove(i);
                ActivityController<? extends Activity> gone = stack.remove(i);
                gone.stop().destroy();
                System.out.println(">> finished " + gone.get().getClass().getSimpleName());
            }
        }
    }

    /** The device turns to the orientation the top screen asks for; true when it turned. */
    boolean turned() {
        // Only the fixed landscape and portrait requests turn the device; any other request leaves
        // it as it is.
        int want = top().getRequestedOrientation();
        int now = top().getResources().getConfiguration().orientation;
        if (want == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && now != Configuration.ORIENTATION_LANDSCAPE) {
            turn(true);
            return true;
        }
        if (want == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && now != Configuration.ORIENTATION_PORTRAIT) {
            turn(false);
            return true;
        }
        return false;
    }

    /** The user (or the device for the app) turns the device. */
    public void turn(boolean landscape) {
        RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
        // Only the top activity goes through the configuration change; those beneath it are not
        // told.
        stack.get(stack.size() - 1).configurationChange();
        System.out.println(">> turned to " + (landscape ? "landscape" : "portrait"));
    }

    void started(Intent intent, int requestCode) {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            // the user allows (or, when allowPermissions is off, denies) what the app asks for
            String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            // Zero-filled, which is PERMISSION_GRANTED for every name when the request is allowed.
            int[] results = new int[names.length];
            if (allowPermissions) {
                // Granting at the application level as well makes later permission checks agree
                // with the answer.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            } else {
                java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
            }
            System.out.println(">> permission " + (allowPermissions ? "allowed: " : "denied: ") + String.join(", ", names));
            // through the activity's own result path, which also ends its pending request
            shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
            return;
        }
        // An intent with no class set goes on the outside list, and nothing is launched.
        if (intent.getComponent() == null) {
            outside.add(intent);
            System.out.println(">> outside app: " + intent.getAction() + " " + intent.getDataString()
                    + " " + intent.getType() + " " + intent.getExtras());
            return;
        }
        try {
            // A class name this app does not have is another app's activity, listed as outside
            // below.
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            // Finishing activities under the top are cleared first, so the stack scanned next is
            // current.
            finishedBelowTop();
            // Example: with stack A, B, C and CLEAR_TOP to B, C and then B are finished, and a new
            // B is launched on A.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (int i = stack.size() - 1; i >= 0; i--) {
                    if (stack.get(i).get().getClass() == cls) {
                        while (stack.size() > i) {
                            stack.get(stack.size() - 1).get().finish();
                            finished();
                        }
                        break;
                    }
                }
            }
            // Example: A started B with code 5 and B starts C with forwarding; C takes code 5 and
            // B's becomes -1, so once B has finished, C's result reaches A with code 5.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 && requestCode < 0) {
                // the new activity answers the request its starter was started for
                requestCode = requestCodes.set(requestCodes.size() - 1, -1);
            }
            launch(cls, intent, requestCode);
        } catch (ClassNotFoundException e) {
            outside.add(intent);
            System.out.println(">> outside app: " + intent);
        }
    }

    void finished() {
        ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
        // The request code is popped with its activity, keeping the two lists matched.
        int requestCode = requestCodes.remove(requestCodes.size() - 1);
        Activity gone = c.get();
        c.pause().stop();
        // The surfaces of its window get surfaceDestroyed before the activity is destroyed.
        surfacesGone(gone.getWindow().getDecorView());
        c.destroy();
        System.out.println(">> finished " + gone.getClass().getSimpleName());
        if (!stack.isEmpty()) {
            // Only a start for a result (code 0 or more) reports back, with the result code and
            // intent the finished activity set.
            if (requestCode >= 0) {
                shadowOf(top()).internalCallDispatchActivityResult(null, requestCode, shadowOf(gone).getResultCode(),
                        shadowOf(gone).getResultIntent());
            }
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            // A screen beneath that is also finishing is left paused; the next pass pops it.
            if (!below.get().isFinishing()) {
                below.resume();
            }
        }
    }

    public void show(String after) throws Exception {
        System.out.println("==== after " + after + ": " + (stack.isEmpty() ? "app closed" : top().getClass().getSimpleName()));
        if (stack.isEmpty()) {
            return;
        }
        View root = top().getWindow().getDecorView();
        print(root, "  ");
        Dialog d = dialog();
        if (d != null && d.isShowing()) {
            System.out.println("  -- dialog:");
            print(d.getWindow().getDecorView(), "    ");
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        // Printed only when a different toast object has appeared since the last show.
        if (toast != null && toast != lastToast) {
            System.out.println("  -- toast: " + toast);
            lastToast = toast;
        }
        // A window that is not laid out yet is drawn at 320x480.
        int w = root.getWidth() > 0 ? root.getWidth() : 320, h = root.getHeight() > 0 ? root.getHeight() : 480;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        if (d != null && d.isShowing()) {
            View dv = d.getWindow().getDecorView();
            Canvas c = new Canvas(bmp);
            // The dialog's window is drawn centred over the screen image.
            c.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(c);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // Example: the third save with MainActivity on top is written as 03-MainActivity.png.
        File png = new File(dir, String.format("%02d-%s.png", ++screenNo, top().getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (screen saved: " + png + ")");
    }

    static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text fields print even when empty; labels print only with text, as buttons when
        // clickable; other views print only when clickable and named with an app id. Children keep
        // the same indent, so the listing is flat.
        String id = idName(v);
        if (v instanceof EditText) {
            System.out.println(indent + "[edit " + id + "] " + ((EditText) v).getText());
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + (v.isClickable() ? "[button " : "[text ") + id + "] " + ((TextView) v).getText());
        } else if (!id.isEmpty() && v.isClickable()) {
            System.out.println(indent + "[button " + id + "]");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
