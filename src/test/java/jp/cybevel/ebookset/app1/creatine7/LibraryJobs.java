package jp.cybevel.ebookset.app1.creatine7;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.Host;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Issue 12 items 5 and 6: the library (J12-J15) and My Library with its bookcases (J16-J18). */
public class LibraryJobs {

    /**
     * The main screen as a returning member sees it (login kept, survey answered): the launcher,
     * the auto-login and the first footer menu. codeTitles: books already read, in My Library.
     */
    static Host mainScreen(String... codeTitles) {
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                .putString("sampleUser_member_id", "member1").putString("sampleUser_member_pw", "pass1").commit();
        app.getSharedPreferences("EBookSurveyActivity", Context.MODE_PRIVATE).edit().putInt("surveyUptime", 3).commit();
        for (int i = 0; i < codeTitles.length; i += 2) {
            EBookDBManager.getInstance(app).insertMyLib(codeTitles[i], false, codeTitles[i + 1]);
        }
        Host host = new Host();
        host.launch(EBookEnterpr.class, new Intent(Intent.ACTION_MAIN), -1);
        boolean[] surveyed = {false};
        until(host, () -> (surveyed[0] |= host.top() instanceof EBookSurveyActivity) && host.top() instanceof EBookMainTop);
        return host;
    }

    static void until(Host host, BooleanSupplier done) {
        if (!host.runUntil(done, 20)) {
            try {
                host.show("a step that did not come to its end");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            throw new AssertionError("the screen did not come to the expected state");
        }
    }

    /** Taps what the user sees (id or text) and waits until then holds. */
    static void tap(Host host, String key, BooleanSupplier then) {
        assertNotNull("not on the screen: " + key, host.reach(key));
        host.step("tap:" + key);
        until(host, () -> !busy() && then.getAsBoolean());
    }

    /** A progress spinner shows: the app is still loading. */
    static boolean busy() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    static boolean shows(Host host, String key) {
        return host.find(key) != null;
    }

    /** The texts shown under the view with that id, in screen order. */
    static List<String> texts(Host host, String id) {
        List<String> out = new ArrayList<>();
        collect(host.top().findViewById(host.top().getResources().getIdentifier(id, "id", host.top().getPackageName())), out);
        return out;
    }

    static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static final List<String> ALL_BOOKS = Arrays.asList("Spring Catalogue", "NEW", "Truck Guide", "Owner Manual (PDF)",
            "Price List (Office)", "Company Story (EPUB)", "NEW", "Photo Book (fixed EPUB)", "NEW");

}
