/*
 * Tests the rules EBookDataViewer holds, against a stub server started once for the class. A login
 * runs LoginTask and waits on the main looper for the message it posts, then checks the static
 * login values. The link tests load book B001 into the viewer singleton and read back the
 * rectangles and types it hands to a ViewTouchImage. Native graphics mode lets the RectF values
 * hold real coordinates. The bookmark test drives the favourite list together with the button it
 * re-enables.
 */
package jp.cybevel.ebookset.cloud.data;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageButton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.task.LoginTask;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules EBookDataViewer holds: login values, link rectangles, bookmarks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EBookDataViewerTest {
    @BeforeClass
    public static void server() {
        // LoginTask's request goes to this stub, so the server has to be up before any login.
        StubServer.start();
    }

    /**
     * The agent login sets the in-memory id and agent code; the usage log reads the agent
     * code through getLoginEmId(Context), which must be that same value. A wrong password or
     * another device's key leaves no login.
     */
    @Test
    public void agentLoginGivesTheValuesTheUsageLogReads() throws Exception {
        Activity a = Robolectric.setupActivity(Activity.class);
        // The first code is the one answered for an accepted login, and the second for both
        // rejected pairs; after a success, the uid and agent code are both set.
        assertEquals(21000000, login(a, "sampleUser", "sample"));
        assertEquals("sampleUser", EBookDataViewer.getLoginUid());
        assertEquals("E001", EBookDataViewer.getLoginEmId(a));
        assertEquals("E001", EBookDataViewer.getEmIdStr());

        // Because these rejections follow a successful login, the loop also shows that a failed
        // login clears the earlier uid and agent code rather than keeping them.
        for (String[] wrong : new String[][] {{"sampleUser", "nope"}, {"demo", "demo123"}}) {
            assertEquals(21000001, login(a, wrong[0], wrong[1]));
            assertNull(EBookDataViewer.getLoginUid());
            assertNull(EBookDataViewer.getLoginEmId(a));
        }
    }

    /** Runs LoginTask and gives the message it answers with. */
    static int login(Activity a, String id, String pw) throws Exception {
        // The answer is held in a one-element array so the lambda can write it; 0 means no message
        // has arrived yet.
        int[] answer = {0};
        new LoginTask(a, new Handler(msg -> (answer[0] = msg.what) != 0), false).execute(id, pw);
        // The task answers from another thread, so each round advances the main looper by 100 ms
        // and sleeps briefly for real; after 100 rounds with no message the method returns 0.
        for (int i = 0; i < 100 && answer[0] == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return answer[0];
    }

    /**
     * Link rectangles of B001 (600 x 848 pages) reach the page view scaled to the decoded page: one
     * page at sample size 2 halves them; a spread puts page 2 at x 0 and page 3 at halfWidth, each
     * scaled to halfWidth; map links are kept for checkMap.
     */
    @Test
    public void linkRectanglesFollowThePageAsShown() {
        EBookDataViewer.initIns();
        EBookDataViewer d = EBookDataViewer.getIns();
        // A fresh singleton is needed so that links, map indexes or the sample size from an
        // earlier test do not carry over.
        assertTrue(d.processViewer("B001"));
        ViewTouchImage img = new ViewTouchImage(Robolectric.setupActivity(Activity.class));

        // With sample size 2, page 3's one internal link comes out at half its page coordinates,
        // 25,300 to 125,330, and points to page 5.
        d.setBitmapOptPort(2);
        d.checkLink(3, img);
        assertArrayEquals(new RectF[] {new RectF(25, 300, 125, 330)}, img.getLinkRect());
        assertArrayEquals(new int[] {EBookDataViewer.LINK_TYPE_IN}, img.getRectType());
        assertArrayEquals(new String[] {"5"}, img.getLinkUrl());
        // Page 6 holds a map link, whose index is kept; page 5 has none, and checking it clears
        // both the rectangles and the map indexes to null rather than leaving page 6's.
        d.checkLink(6, img);
        assertArrayEquals(new int[] {0}, d.getMapIdx());
        d.checkLink(5, img);
        assertNull(img.getLinkRect());
        assertNull(d.getMapIdx());

        EBookTask.setIsPer1Mode(false);
        // Outside per-1 mode, page 3 forms the spread 2-3. Both pages are scaled to the half width
        // of 300 (half of 600), so page 3's rectangle sits at 300 plus 25 = 325, and page 2's
        // video link sits near x 0.
        d.checkLinkLand(3, img, 300);
        assertEquals(2, d.getLandFirstIdx());
        assertEquals(3, d.getLandSecondIdx());
        assertArrayEquals(new RectF[] {new RectF(25, 325, 125, 375), new RectF(325, 300, 425, 330)}, img.getLinkRect());
        assertArrayEquals(new int[] {EBookDataViewer.LINK_TYPE_OUT_VIDEO, EBookDataViewer.LINK_TYPE_IN}, img.getRectType());
        // The sample size is put back to 1 because the singleton keeps it.
        d.setBitmapOptPort(1);
    }

    /** A page is bookmarked once; adding gives the bookmark button back its clicks; removing forgets it. */
    @Test
    public void bookmarksHoldEachPageOnce() {
        EBookDataViewer.initIns();
        EBookDataViewer d = EBookDataViewer.getIns();
        // With a null list, isContainFav answers false instead of failing.
        d.setFavList(null);
        assertFalse(d.isContainFav("3"));
        d.setFavList(new ArrayList<String>());
        ImageButton btn = new ImageButton(Robolectric.setupActivity(Activity.class));
        // The button starts unclickable so the test can see that addFavList turns its clicks back
        // on.
        btn.setClickable(false);
        d.addFavList("3", btn);
        // The second add of the same page is ignored, and the list keeps insertion order.
        d.addFavList("3", btn);
        d.addFavList("12", btn);
        assertTrue(btn.isClickable());
        assertEquals(Arrays.asList("3", "12"), d.getFavList());
        assertTrue(d.isContainFav("12"));
        d.removeFavList("3");
        assertFalse(d.isContainFav("3"));
        assertEquals(Arrays.asList("12"), d.getFavList());
    }
}
