/*
 * Checks the viewer's page flipper and page zoom in a Robolectric run with native graphics. The
 * stub server starts once for the class, and every test first repeats ViewerJobsTest's per-test
 * reset. Each test then opens a book by its code through ViewerJobsTest's helpers and drives it
 * with swipes, taps and direct calls on the viewer or page view. It lets the host run its queued
 * steps and reads the outcome back from the shown page, the page view's scale and bitmap
 * rectangle, and the latest alert dialog.
 */
package jp.cybevel.ebookset.cloud.view;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Host;
import jp.cybevel.ebookset.app1.creatine7.EBookViewer;
import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.app1.creatine7.ViewerJobsTest;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import stubserver.StubServer;

import static jp.cybevel.ebookset.app1.creatine7.ViewerJobsTest.shown;
import static jp.cybevel.ebookset.app1.creatine7.ViewerJobsTest.swipe;
import static jp.cybevel.ebookset.app1.creatine7.ViewerJobsTest.viewer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The flipper's rules (which way a swipe turns, the ends of a book) and the page view's zoom limits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerRulesTest {
    @BeforeClass
    public static void server() {
        // Runs once for the class, ahead of the per-test setup below.
        StubServer.start();
    }

    @Before
    public void newProcess() throws Exception {
        // Borrows ViewerJobsTest's reset so that each test here starts from the same state as the
        // tests there.
        new ViewerJobsTest().newProcess();
    }

    /**
     * Gives the message of the most recently shown alert dialog as text; String.valueOf turns a
     * null message into the text "null" instead of throwing.
     */
    static String alert() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * B002 reads right to left (reverse Y) and opens in EBookViewer.Landscape: a right swipe turns
     * to the next page, a left one back; a swipe shorter than the flipper's gap turns nothing; past
     * either end the viewer says so and stays.
     */
    @Test
    public void swipesFollowTheBookDirectionAndStopAtItsEnds() {
        Host host = ViewerJobsTest.open("B002", true);
        EBookViewer v = viewer(host);
        assertTrue(v instanceof EBookViewer.Landscape);
        // A drag from x 100 to 400 is the right swipe of the doc comment, so this right-to-left
        // book moves forward from page 1 to 2.
        swipe(host, 100, 400);
        assertEquals(2, shown(v));
        // This drag covers only 100 pixels, which is below the flipper's gap, so the page stays at
        // 2.
        swipe(host, 200, 300);
        assertEquals(2, shown(v));
        swipe(host, 400, 100);
        assertEquals(1, shown(v));
        // The book is already on page 1, so a second back swipe keeps page 1 and raises the
        // first-page alert instead.
        swipe(host, 400, 100);
        assertEquals(1, shown(v));
        assertEquals(v.getString(R.string.msg_first_page), alert());
        ViewerJobsTest.act(host, "tap:Yes");
        // The viewer jumps straight to page 4, and two host steps let the change land. A forward
        // swipe there still shows 4 and brings the last-page alert, so 4 is this book's last page.
        v.setPage(4);
        host.run(2);
        swipe(host, 100, 400);
        assertEquals(4, shown(v));
        assertEquals(v.getString(R.string.msg_last_page), alert());
    }

    /**
     * Zoom stays between 1 (fitted) and EBookDataViewer's scale max (2.5): double taps go up in
     * thirds of the maximum while two more steps fit, else to the maximum, then back to 1; a pinch
     * past the maximum stops there and one below 1 springs back when the finger lifts.
     */
    @Test
    public void zoomStaysWithinItsLimits() {
        Host host = ViewerJobsTest.open("B001", false);
        ViewerJobsTest.act(host, "tap:layout_btn_set");
        ViewTouchImage page = (ViewTouchImage) viewer(host).getFlipper().getCurrentView();
        assertEquals(1f, page.getMinScale(), 0);
        assertEquals(EBookDataViewer.getIns().getScaleMax(), page.getMaxScale(), 0);
        // The doc comment's rule, traced from scale 1: a step is 2.5 / 3 ≈ 0.83, and two more
        // steps would reach about 2.67, which is past 2.5, so the first double tap goes straight
        // to the maximum.
        ViewerJobsTest.doubleTap(host, 160, 200);
        assertEquals(2.5f, page.getScale(), 0.01f);
        // At the maximum, the next double tap returns to the fitted scale of 1.
        ViewerJobsTest.doubleTap(host, 160, 200);
        assertEquals(1f, page.getScale(), 0.01f);

        // A pinch asking for 6 is held at the 2.5 maximum.
        page.zoomTo(6f, 160, 200);
        assertEquals(2.5f, page.getScale(), 0.01f);
        page.zoomTo(0.5f, 160, 200);
        long t = SystemClock.uptimeMillis();
        // Calling onUp directly stands for the finger lifting, since an under-1 scale is kept only
        // while the pinch lasts. host.run(1) then lets the spring-back run.
        page.onUp(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 160, 200, 0));
        host.run(1);
        assertEquals(1f, page.getScale(), 0.01f);
        // Back at scale 1, the fitted bitmap again spans x 0 to 320, so the spring-back also moves
        // it back into place.
        assertEquals(0f, page.getBitmapRect().left, 0.5f);
        assertEquals(320f, page.getBitmapRect().right, 0.5f);
    }
}
