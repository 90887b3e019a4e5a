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
import android.widget.AbsListView;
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
 * Steps: tap:ID_NAME_OR_TEXT (ID#N: item N of a list or grid), type:ID_NAME=text (type:=text: the
 * empty field), back, wait:SECONDS.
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
        if (step.startsWith("tap:")) {
            View v = reach(arg);
            if (v == null) {
                System.out.println("!! no view " + arg);
                return;
            }
            tap(v);
        } else if (step.startsWith("type:")) {
            View v = reach(arg.substring(0, arg.indexOf('=')));
            ((EditText) v).setText(arg.substring(arg.indexOf('=') + 1));
        } else if (step.equals("back")) {
            Dialog d = dialog();
            if (d != null && d.isShowing()) {
                d.onBackPressed();
            } else {
                top().onBackPressed();
            }
        } else if (step.startsWith("wait:")) {
            run(Double.parseDouble(arg));
        } else {
            throw new IllegalArgumentException(step);
        }
    }

    static void tap(View v) {
        // a button of its own inside a list row takes the tap; elsewhere in a row, the row does
        for (View row = v; !v.hasOnClickListeners() && row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int pos = list.getPositionForView(row);
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                return;
            }
        }
        // a label: the tap lands on the tile it labels (a cover beside its title) ...
        View p = v;
        for (int up = 0; up < 3 && !v.hasOnClickListeners() && !v.isClickable() && p.getParent() instanceof ViewGroup; up++) {
            p = (View) p.getParent();
            View c = clickable(p);
            if (c != null) {
                v = c;
            }
        }
        if (!v.hasOnClickListeners() && !v.isClickable()) {
            // ... or, as a finger's would, goes to what holds it (a menu row's touch handler),
            // scrolled into sight first
            v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
            int[] at = new int[2];
            v.getLocationInWindow(at);
            float fx = at[0] + v.getWidth() / 2f, fy = at[1] + v.getHeight() / 2f;
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fx, fy, 0));
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, fx, fy, 0));
            return;
        }
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0);
        boolean handled = v.dispatchTouchEvent(down) | v.dispatchTouchEvent(up);
        if (!handled || !v.isClickable()) {
            v.performClick();
        }
    }

    /** The latest dialog when it shows over the top screen (one left open on a screen below is not in reach). */
    Dialog dialog() {
        List<Dialog> all = dialogs();
        return all.isEmpty() ? null : all.get(0);
    }

    /** The dialogs showing over the top screen, the latest first. */
    List<Dialog> dialogs() {
        List<Dialog> out = new ArrayList<>();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            android.content.Context c = shown.get(i).getContext();
            while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            if (c == top() && shown.get(i).isShowing()) {
                out.add(shown.get(i));
            }
        }
        return out;
    }

    /** A view of the showing dialog or the top screen, by id name or by its text. */
    public View find(String key) {
        if (key.matches(".+#\\d+")) {
            // ID#N: item N (from 0) of a list or grid, scrolled into sight
            View v = find(key.substring(0, key.lastIndexOf('#')));
            int pos = Integer.parseInt(key.substring(key.lastIndexOf('#') + 1));
            if (!(v instanceof AbsListView) || pos >= ((AbsListView) v).getCount()) {
                return null;
            }
            AbsListView list = (AbsListView) v;
            if (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition()) {
                list.setSelection(pos);
                list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            }
            return list.getChildAt(pos - list.getFirstVisiblePosition());
        }
        int id = top().getResources().getIdentifier(key, "id", PKG);
        for (View root : roots()) {
            View v = id != 0 ? byId(root, id) : null;
            if (v == null) {
                v = byText(root, key);
            }
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog d : dialogs()) {
            roots.add(d.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /** As find, and when it is not on the screen the user scrolls the lists for it. */
    public View reach(String key) {
        View found = find(key);
        if (found != null) {
            return found;
        }
        int id = top().getResources().getIdentifier(key, "id", PKG);
        for (View root : roots()) {
            for (AbsListView list : lists(root, new ArrayList<>())) {
                for (int pos = 0; pos < list.getCount(); pos++) {
                    list.setSelection(pos);
                    list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                    list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                    View v = id != 0 ? byId(list, id) : byText(list, key);
                    if (v != null) {
                        return v;
                    }
                }
            }
        }
        return null;
    }

    static List<AbsListView> lists(View v, List<AbsListView> found) {
        if (v instanceof AbsListView && v.getVisibility() == View.VISIBLE) {
            found.add((AbsListView) v);
        } else if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                lists(((ViewGroup) v).getChildAt(i), found);
            }
        }
        return found;
    }

    static View clickable(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickable(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A shown view with that id (a hidden one, e.g. a page not displayed, is not the user's to tap). */
    static View byId(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byId(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View byText(View v, String text) {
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

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    public void launch(Class<?> cls, Intent intent, int requestCode) {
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
            org.robolectric.shadows.ShadowActivity.IntentForResult next =
                    shadowOf(top()).getNextStartedActivityForResult();
            if (next != null) {
                // the same start is also on the application's list: take it off there
                if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == next.intent) {
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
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
            top().onRequestPermissionsResult(requestCode, names, results);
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
            launch(cls, intent, requestCode);
        } catch (ClassNotFoundException e) {
            System.out.println(">> outside app: " + intent);
        }
    }

    void finished() {
        ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
        int requestCode = requestCodes.remove(requestCodes.size() - 1);
        Activity gone = c.get();
        c.pause().stop().destroy();
        System.out.println(">> finished " + gone.getClass().getSimpleName());
        if (!stack.isEmpty()) {
            if (requestCode >= 0) {
                shadowOf(top()).receiveResult(gone.getIntent(), shadowOf(gone).getResultCode(),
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
