package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the device does for the app here: it launches activities with their intents, runs the main
 * looper and the activities the app starts and finishes (with their results and permission
 * requests), and does what a user's hands do (tap, type, back, wait), printing each screen and
 * saving it as a PNG under target/screens. Used by the start command (AppStart) and the tests.
 * Steps: tap:ID_NAME_OR_TEXT[#n], type:ID_NAME=text (type:=text: the dialog's field), scroll:ID_NAME, back, wait:SECONDS.
 */
public class Host {
    static final String PKG = "jp.cybevel.ebookset.app1.creatine7";

    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    final List<Integer> requestCodes = new ArrayList<>();
    /** Intents the app sent to other apps (browser, dialer, mail, market ...). */
    public final List<Intent> outside = new ArrayList<>();
    CharSequence lastToast;
    int screenNo;

    public void step(String step) {
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        String key = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        if (!key.isEmpty() && !step.startsWith("wait:")) {
            runUntil(() -> find(key) != null, 10); // the user waits for what he means to touch
        }
        if (step.startsWith("tap:")) {
            View v = find(arg);
            if (v == null) {
                System.out.println("!! no view " + arg);
                return;
            }
            tap(v);
        } else if (step.startsWith("type:")) {
            // no id: the first text field of the showing dialog or screen (a dialog's field has none)
            View v = key.isEmpty() ? firstEdit() : find(key);
            ((EditText) v).setText(arg.substring(arg.indexOf('=') + 1));
        } else if (step.equals("back")) {
            Dialog d = dialog();
            if (d != null && d.isShowing()) {
                d.onBackPressed();
            } else {
                top().onBackPressed();
            }
        } else if (step.startsWith("scroll:")) {
            // the finger scrolls a list or scroll view to its end
            View v = find(arg);
            if (v instanceof android.widget.AbsListView) {
                ((android.widget.AbsListView) v).setSelection(((android.widget.AbsListView) v).getCount() - 1);
            } else if (v instanceof android.widget.ScrollView) {
                ((android.widget.ScrollView) v).fullScroll(View.FOCUS_DOWN);
            }
        } else if (step.startsWith("wait:")) {
            run(Double.parseDouble(arg));
        } else {
            throw new IllegalArgumentException(step);
        }
    }

    static void tap(View v) {
        for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.hasOnClickListeners()) {
                break; // a button inside a row takes the tap itself
            }
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int pos = list.getPositionForView(row);
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0);
        boolean handled = v.dispatchTouchEvent(down) | v.dispatchTouchEvent(up);
        // a finger on a view that takes no touch lands on the nearest ancestor that does
        for (View t = v; !handled && !v.hasOnClickListeners() && t.getParent() instanceof View; ) {
            t = (View) t.getParent();
            int[] at = new int[2], tat = new int[2];
            v.getLocationInWindow(at);
            t.getLocationInWindow(tat);
            float tx = at[0] - tat[0] + x, ty = at[1] - tat[1] + y;
            handled = t.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, tx, ty, 0))
                    | t.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, tx, ty, 0));
            if (handled) {
                return;
            }
        }
        if (!handled || !v.isClickable()) {
            v.performClick();
        }
    }

    /** The dialog on top: the last shown over the top screen that still shows (or null). */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.content.Context c = shown.get(i).getContext();
            while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            if (shown.get(i).isShowing() && (!(c instanceof Activity) || stack.isEmpty() || c == top())) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** A view of the showing dialog or the top screen, by id name or by its text; KEY#n: the n-th such view. */
    public View find(String key) {
        if (key.matches(".+#\\d+")) {
            int n = Integer.parseInt(key.substring(key.lastIndexOf('#') + 1));
            List<View> all = new ArrayList<>();
            Dialog d = dialog();
            View root = d != null && d.isShowing() ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
            collect(root, key.substring(0, key.lastIndexOf('#')), all);
            return all.size() >= n ? all.get(n - 1) : null;
        }
        List<View> roots = new ArrayList<>();
        Dialog d = dialog();
        if (d != null && d.isShowing()) {
            roots.add(d.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        int id = top().getResources().getIdentifier(key, "id", PKG);
        for (View root : roots) {
            View v = id != 0 ? visibleById(root, id) : null;
            if (v == null) {
                v = byText(root, key);
            }
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    static View visibleById(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = visibleById(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void collect(View v, String key, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        int id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getId() : 0;
        if ((id != 0 && key.equals(v.getResources().getResourceEntryName(id)))
                || (v instanceof TextView && key.equals(String.valueOf(((TextView) v).getText())))) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), key, out);
            }
        }
    }

    View firstEdit() {
        Dialog d = dialog();
        View v = d != null && d.isShowing() ? firstOf(d.getWindow().getDecorView(), EditText.class) : null;
        return v != null ? v : firstOf(top().getWindow().getDecorView(), EditText.class);
    }

    static View firstOf(View v, Class<?> cls) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (cls.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = firstOf(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static View byText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The device's GPS reports where it is: a fix that the app gets as its last known or next location. */
    public static void gps(double latitude, double longitude) {
        android.location.LocationManager lm = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** What stands before the device's back camera: a QR code holding text (null: nothing to read). */
    public void cameraSees(String qrText) {
        cameraScene = qrText;
    }

    String cameraScene;
    final java.util.Set<Object> surfaces = new java.util.HashSet<>();

    /** The system makes the surface of each SurfaceView on screen (once) and tells its callbacks. */
    void surfaces(View v) {
        if (v instanceof android.view.SurfaceView && v.isShown() && surfaces.add(v)) {
            final int w = v.getWidth(), h = v.getHeight();
            android.view.SurfaceHolder holder = new org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder() {
                @Override
                public android.graphics.Rect getSurfaceFrame() {
                    return new android.graphics.Rect(0, 0, w, h);
                }
            };
            for (android.view.SurfaceHolder.Callback cb : new ArrayList<>(
                    shadowOf((android.view.SurfaceView) v).getFakeSurfaceHolder().getCallbacks())) {
                cb.surfaceCreated(holder);
                cb.surfaceChanged(holder, android.graphics.PixelFormat.RGBX_8888, w, h);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                surfaces(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** ... and takes it away again when its screen goes. */
    void surfacesGone(View v) {
        if (v instanceof android.view.SurfaceView && surfaces.remove(v)) {
            android.view.SurfaceHolder holder = ((android.view.SurfaceView) v).getHolder();
            for (android.view.SurfaceHolder.Callback cb : new ArrayList<>(
                    shadowOf((android.view.SurfaceView) v).getFakeSurfaceHolder().getCallbacks())) {
                cb.surfaceDestroyed(holder);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                surfacesGone(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    public void launch(Class<?> cls, Intent intent, int requestCode) {
        if (stack.isEmpty()) {
            DeviceCamera.install();
        }
        if (cls.getName().equals(PKG + ".EBookEnterpr") || intent.getComponent() == null) {
            intent.setClassName(PKG, cls.getName());
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<Activity>) cls, intent);
        stack.add(c);
        requestCodes.add(requestCode);
        c.setup();
        System.out.println(">> started " + cls.getSimpleName());
    }

    /** Runs the main looper, the app's started and finished activities, for about the given seconds. */
    public void run(double seconds) {
        runUntil(() -> false, seconds);
    }

    /** As run, but returns as soon as done holds; true when it did. */
    public boolean runUntil(BooleanSupplier done, double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end && !stack.isEmpty()) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            surfaces(top().getWindow().getDecorView());
            try {
                DeviceCamera.frame(cameraScene);
            } catch (com.google.zxing.WriterException e) {
                throw new IllegalArgumentException(e);
            }
            org.robolectric.shadows.ShadowActivity.IntentForResult next =
                    shadowOf(top()).getNextStartedActivityForResult();
            if (next != null) {
                // every start is also logged in the application's list: take it off there too
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                started(next.intent, next.requestCode);
                continue;
            }
            Intent other = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (other != null) {
                started(other, -1);
                continue;
            }
            if (top().isFinishing()) {
                finished();
                continue;
            }
            for (int i = stack.size() - 2; i >= 0; i--) {
                if (stack.get(i).get().isFinishing() && requestCodes.get(i) < 0) {
                    // an activity that finished under the one it started goes away
                    requestCodes.remove(i);
                    Activity gone = stack.remove(i).pause().stop().destroy().get();
                    System.out.println(">> finished " + gone.getClass().getSimpleName());
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return done.getAsBoolean();
    }

    void started(Intent intent, int requestCode) {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            // the user allows what the app asks for
            String[] names = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            int[] results = new int[names.length];
            System.out.println(">> permission allowed: " + String.join(", ", names));
            // handed back as the system does, so the activity may ask again later
            shadowOf(top()).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK,
                    new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
            return;
        }
        if (intent.getComponent() == null) {
            outside.add(intent);
            System.out.println(">> outside app: " + intent.getAction() + " " + intent.getDataString()
                    + " " + intent.getType() + " " + intent.getExtras());
            return;
        }
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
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
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0 && requestCode < 0) {
                // the new activity answers the request its starter was started for
                requestCode = requestCodes.set(requestCodes.size() - 1, -1);
            }
            launch(cls, intent, requestCode);
        } catch (ClassNotFoundException e) {
            System.out.println(">> outside app: " + intent);
        }
    }

    void finished() {
        ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
        int requestCode = requestCodes.remove(requestCodes.size() - 1);
        Activity gone = c.get();
        c.pause().stop();
        surfacesGone(gone.getWindow().getDecorView());
        c.destroy();
        System.out.println(">> finished " + gone.getClass().getSimpleName());
        if (!stack.isEmpty()) {
            if (requestCode >= 0) {
                shadowOf(top()).internalCallDispatchActivityResult(null, requestCode, shadowOf(gone).getResultCode(),
                        shadowOf(gone).getResultIntent());
            }
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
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
        if (toast != null && toast != lastToast) {
            System.out.println("  -- toast: " + toast);
            lastToast = toast;
        }
        int w = root.getWidth() > 0 ? root.getWidth() : 320, h = root.getHeight() > 0 ? root.getHeight() : 480;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        if (d != null && d.isShowing()) {
            View dv = d.getWindow().getDecorView();
            Canvas c = new Canvas(bmp);
            c.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
            dv.draw(c);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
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
        String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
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
