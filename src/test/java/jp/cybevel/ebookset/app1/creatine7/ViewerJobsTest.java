/*
 * Drives the image viewer end to end. Each test builds a Host, goes from the launcher through a
 * book's detail screen into EBookViewer, and then acts through Host steps or raw touch events. It
 * checks the page the flipper shows, the viewer's static data singletons, the database, or the
 * intents the app sends outside. The static helpers open, act, swipe, tapAt, seek and pixel
 * advance the Host after each action, so that queued work settles before an assert reads the
 * result. The database manager instances are cleared before every test, so that no test sees data
 * left by another.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import host.Host;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.MemoData;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EBookViewerDBManager;
import jp.cybevel.ebookset.cloud.task.EBookAudioManager;
import jp.cybevel.ebookset.cloud.task.EBookBgmManager;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.task.LoginTask;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs inside the image viewer, on the stand-in's book B001 (6 pages, links
 * on pages 1-4 and 6, audio on page 2, music) and B002 (landscape, right to left). Each test
 * starts at the launcher and opens the book from its detail screen as the library's cover does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerJobsTest {
    @BeforeClass
    public static void server() {
        // Runs once before any test, so the launcher can load its book list and later URL fetches
        // get an answer.
        StubServer.start();
    }

    /** Each test is a new process: the database singletons an earlier test's app left are dropped. */
    @Before
    public void newProcess() throws Exception {
        // Reflection reaches the static mIns field of each manager, whatever its access.
        for (Class<?> c : new Class<?>[] {EBookDBManager.class, EBookViewerDBManager.class}) {
            Field f = c.getDeclaredField("mIns");
            f.setAccessible(true);
            // The field is static, so the target object is null and the value set is null.
            f.set(null, null);
        }
    }

    /** Launcher, the book's detail as the library's cover opens it, then read online or download. */
    public static Host open(String code, boolean download) {
        Host host = new Host();
        host.launch(EBookEnterpr.class, new Intent(Intent.ACTION_MAIN), -1);
        // Waits for the main screen and for the book list to hold the code. The intent below reads
        // bookType from that list with get(code), which would throw on a missing entry.
        assertTrue(host.runUntil(() -> host.top() instanceof EBookMainTop && EBookData.getIns() != null
                && EBookData.getIns().getBookList().containsKey(code), 30));
        Intent intent = new Intent(host.top(), EBookDetail.class);
        intent.putExtra("bookType", EBookData.getIns().getBookList().get(code).get("bookType"));
        intent.putExtra("extraBookCode", code);
        intent.putExtra("extra_lib", "lib_normal");
        intent.putExtra("pageNum", 1);
        intent.putExtra("extra_lib_is_list", false);
        host.top().startActivity(intent);
        assertTrue(host.runUntil(() -> host.top() instanceof EBookDetail, 10));
        // Gives the detail screen time to finish loading before its buttons are tapped.
        host.run(2);
        // btn_detail_down offers the choice. btn_down_opt saves the pages (isStream false, files
        // on disk), while btn_stream_opt reads them from the server (isStream true).
        act(host, "tap:btn_detail_down", download ? "tap:btn_down_opt" : "tap:btn_stream_opt");
        // The viewer counts as ready only once its flipper exists, because shown, swipe and tapAt
        // all go through getFlipper.
        assertTrue(host.runUntil(() -> host.top() instanceof EBookViewer
                && ((EBookViewer) host.top()).getFlipper() != null, 30));
        host.run(2);
        return host;
    }

    /**
     * Each step goes to Host.step and is followed by half a unit of running, so the app reacts
     * before the next step. Steps that need longer add their own wait step.
     */
    public static void act(Host host, String... steps) {
        for (String step : steps) {
            host.step(step);
            host.run(0.5);
        }
    }

    public static EBookViewer viewer(Host host) {
        return (EBookViewer) host.top();
    }

    /** The page (or spread index) the flipper shows. */
    public static int shown(EBookViewer v) {
        // Each flipper child carries its page as an Integer tag, counted from 1. After one left
        // swipe from the first page, the tag read here is 2.
        return (Integer) v.getFlipper().getChildAt(v.getFlipper().getDisplayedChild()).getTag();
    }

    public static void touch(View v, int action, float x, float y) {
        // Down time and event time are both now, and the meta state is 0. dispatchTouchEvent
        // handles the event at once, so callers must run the Host themselves afterwards.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A finger drawn across the view from x1 to x2 at height y. */
    static void swipe(View v, float x1, float x2, float y) {
        // A single move at the midpoint gives the gesture some travel before the up. For example,
        // 280 to 40 passes through 160.
        touch(v, MotionEvent.ACTION_DOWN, x1, y);
        touch(v, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y);
        touch(v, MotionEvent.ACTION_UP, x2, y);
    }

    public static void swipe(Host host, float x1, float x2) {
        // Uses a fixed height of 235. The three units of running let the page turn end before the
        // caller reads the page.
        swipe(viewer(host).getFlipper(), x1, x2, 235);
        host.run(3);
    }

    /**
     * A down and an up at the same point, with no move, make a tap. The one unit run afterwards
     * lets the link or icon under it act.
     */
    static void tapAt(Host host, float x, float y) {
        touch(viewer(host).getFlipper(), MotionEvent.ACTION_DOWN, x, y);
        touch(viewer(host).getFlipper(), MotionEvent.ACTION_UP, x, y);
        host.run(1);
    }

    /**
     * Only 0.1 is run between the two taps, so they arrive close together as one double tap.
     * zoomedPagePansInsteadOfTurning relies on this to toggle the scale from 1 to 2.5 and back.
     */
    public static void doubleTap(Host host, float x, float y) {
        View v = viewer(host).getFlipper();
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        host.run(0.1);
        tapAt(host, x, y);
    }

    /** A thumb dragged to the progress and let go. */
    static void seek(Host host, String id, int progress) {
        // The Host step is written as seek:id=progress. Three units of running give the page jump
        // or setting time to apply.
        host.step("seek:" + id + "=" + progress);
        host.run(3);
    }

    static String text(Host host, String id) {
        return String.valueOf(((TextView) host.find(id)).getText());
    }

    /** The colour the page view shows at (x, y). */
    static int pixel(View v, int x, int y) {
        // The view is drawn into a bitmap of its own size, so x and y must lie inside its width
        // and height. The class's NATIVE graphics mode is what makes this draw real pixels.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    @Test
    public void streamedBookTurnsBySwipeAndSeekBar() {
        Host host = open("B001", false);
        assertTrue(EBookTask.isStream());
        assertEquals("1 / 6", text(host, "txt_seek_page"));
        act(host, "swipe:imgFliper=left", "wait:2");
        assertEquals(2, shown(viewer(host)));
        // The seek bar counts from zero: progress 4 shows page 5, and the label reads "5 / 6".
        act(host, "seek:seek_page_selector=4", "wait:2");
        assertEquals(5, shown(viewer(host)));
        assertEquals("5 / 6", text(host, "txt_seek_page"));
        // A right swipe goes back one page, from 5 to 4.
        act(host, "swipe:imgFliper=right", "wait:2");
        assertEquals(4, shown(viewer(host)));
    }

    @Test
    public void downloadedBookTurnsBySwipeAndSeekBar() {
        Host host = open("B001", true);
        assertFalse(EBookTask.isStream());
        // The last page's file, 6.jpg, sits in the current image directory, so the download
        // reached page 6.
        assertTrue(new File(EBookTask.getCurrentImgDir(), "6.jpg").exists());
        // Swiping from 280 to 40 moves leftward to the next page; 40 to 280 goes back.
        swipe(host, 280, 40);
        assertEquals(2, shown(viewer(host)));
        // Progress 5 is page 6, the last one.
        seek(host, "seek_page_selector", 5);
        assertEquals(6, shown(viewer(host)));
        swipe(host, 40, 280);
        assertEquals(5, shown(viewer(host)));
    }

    @Test
    public void turnedDeviceShowsTwoPageSpreads() {
        // Auto-rotation is switched on in the system settings before opening, so the viewer
        // follows the turn below.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        Host host = open("B001", false);
        host.turn(true);
        host.run(4);
        assertEquals(10001, EBookDataViewer.getIns().getScreenMode());
        // The first spread pairs index -1 with page 1, so page 1 stands alone. One left swipe
        // gives the spread of pages 2 and 3.
        assertEquals(-1, EBookDataViewer.getIns().getLandFirstIdx());
        assertEquals(1, EBookDataViewer.getIns().getLandSecondIdx());
        // In landscape the flipper is swiped at height 150 from 400 to 100, coordinates wider than
        // the portrait helper uses.
        swipe(viewer(host).getFlipper(), 400, 100, 150);
        host.run(4);
        assertEquals(2, EBookDataViewer.getIns().getLandFirstIdx());
        assertEquals(3, EBookDataViewer.getIns().getLandSecondIdx());
        host.turn(false);
        host.run(4);
        assertEquals(10002, EBookDataViewer.getIns().getScreenMode());
        // Back in portrait, the page shown is 3, the second page of the spread that was open.
        assertEquals(3, shown(viewer(host)));
        // back in portrait, the viewer follows the device's auto-rotation again
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, viewer(host).getRequestedOrientation());
    }

    @Test
    public void zoomedPagePansInsteadOfTurning() {
        Host host = open("B001", false);
        act(host, "tap:layout_btn_set");
        doubleTap(host, 160, 200);
        // A double tap zooms the page to a scale of 2.5.
        assertEquals(2.5f, viewer(host).mCurImageView.getScale(), 0.01f);
        float left = viewer(host).mCurImageView.getBitmapRect().left;
        swipe(host, 280, 40);
        assertEquals(1, shown(viewer(host)));
        // While zoomed, the left swipe pans instead of turning: the page stays 1 and the bitmap's
        // left edge moves left.
        assertTrue(viewer(host).mCurImageView.getBitmapRect().left < left);
        doubleTap(host, 160, 200);
        assertEquals(1f, viewer(host).mCurImageView.getScale(), 0.01f);
        swipe(host, 280, 40);
        // At scale 1 the same swipe turns to page 2 again.
        assertEquals(2, shown(viewer(host)));
    }

    @Test
    public void bookmarksAreSetListedJumpedToAndDeleted() {
        Host host = open("B001", false);
        swipe(host, 280, 40);
        act(host, "tap:imgbtn_set_bookmark");
        // The bookmark set on page 2 is stored as the string "2" in the fav list.
        assertEquals(Arrays.asList("2"), EBookDataViewer.getIns().getFavList());
        swipe(host, 40, 280);
        act(host, "tap:imgbtn_bookmark");
        // The list row shows the page number with two leading spaces.
        assertEquals("  2", text(host, "txt_page_bookmark_list"));
        act(host, "tap:txt_page_bookmark_list");
        assertEquals(2, shown(viewer(host)));
        // In delete mode, tapping the row asks for confirmation. Yes removes the bookmark from the
        // list and from the viewer data.
        act(host, "tap:imgbtn_bookmark", "tap:btn_bookmark_header_delete", "tap:txt_page_bookmark_list", "tap:Yes");
        assertEquals(0, ((ListView) host.find("pageMenuListBookmark")).getCount());
        assertFalse(EBookDataViewer.getIns().isContainFav("2"));
    }

    @Test
    public void memosAreWrittenEditedListedAndDeleted() {
        Host host = open("B001", false);
        // A memo is written on page 1, then opened by its text in the list and edited.
        act(host, "tap:imgbtn_set_memo", "type:edit_memo_edit=Ask about colours", "tap:btn_memo_edit_done");
        act(host, "tap:Ask about colours", "tap:btn_memo_show_edit", "type:edit_memo_edit=Ask about hybrid",
                "tap:btn_memo_edit_done");
        assertEquals("Ask about hybrid", text(host, "txt_memo"));
        act(host, "tap:btn_memo_list_close");
        // The memo button's tag is TRUE while page 1 has a memo and FALSE once none is left. The
        // table itself is checked through memo.
        assertEquals(Boolean.TRUE, viewer(host).getMemoBtn().getTag());
        assertEquals("Ask about hybrid", memo(viewer(host)));
        act(host, "tap:imgbtn_set_memo", "tap:Ask about hybrid", "tap:btn_memo_show_del", "tap:Yes",
                "tap:btn_memo_list_close");
        assertEquals(Boolean.FALSE, viewer(host).getMemoBtn().getTag());
        assertNull(memo(viewer(host)));
    }

    /** The first memo of page 1 in the memo table, as the dialog reads it. */
    static String memo(EBookViewer v) {
        // Reads the memos of book B001, page 1. An empty list means no memo and is returned as
        // null.
        ArrayList<MemoData> l = EBookViewerDBManager.getInstance(v).getMemoList("B001", 1);
        return l.isEmpty() ? null : l.get(0).getData();
    }

    @Test
    public void penStrokesAreDrawnUndoneClearedAndKeptPerPage() {
        Host host = open("B001", false);
        EBookViewer v = viewer(host);
        // Straight line and red are picked, then the seek bars set alpha to 128 and width to 30.
        act(host, "tap:imgbtn_set_pen", "tap:btn_pen_straight", "tap:btn_pen_color_menu", "tap:btn_pen_red");
        seek(host, "seek_pen_alpha", 128);
        seek(host, "seek_pen_width", 30);
        // The straight stroke is sent directly to the page view, across y 150 from x 40 to 280.
        touch(v.mCurImageView, MotionEvent.ACTION_DOWN, 40, 150);
        touch(v.mCurImageView, MotionEvent.ACTION_MOVE, 150, 150);
        touch(v.mCurImageView, MotionEvent.ACTION_UP, 280, 150);
        // A blue curve is then drawn down x 160 and undone, so only the red line stays.
        act(host, "tap:btn_pen_curve", "tap:btn_pen_blue");
        touch(v.mCurImageView, MotionEvent.ACTION_DOWN, 160, 250);
        touch(v.mCurImageView, MotionEvent.ACTION_UP, 160, 350);
        act(host, "tap:btn_pen_undo", "tap:btn_pen_close");
        // Only page 1 is listed as holding strokes.
        assertEquals(Arrays.asList(1), v.getPenPageList());
        // Turning away and back shows that the strokes were kept for page 1 and drawn again.
        swipe(host, 280, 40);
        swipe(host, 40, 280);
        // The pixel on the line is compared with one 20 above it on the bare page.
        int red = pixel(v.mCurImageView, 150, 150), page = pixel(v.mCurImageView, 150, 130);
        // A half-transparent red over the page gives strong red, with green lowered by more than
        // 50 but still above 60.
        assertTrue(Color.red(red) > 200 && Color.green(red) < Color.green(page) - 50 && Color.green(red) > 60);
        // Where the undone blue curve ran, the colour matches the bare page.
        assertEquals(page, pixel(v.mCurImageView, 160, 300));
        act(host, "tap:imgbtn_set_pen", "tap:btn_pen_clear", "tap:Yes", "tap:btn_pen_close");
        // Clearing with Yes empties the list of pages with strokes.
        assertTrue(v.getPenPageList().isEmpty());
    }

    @Test
    public void contentsListJumpsToItsPage() {
        Host host = open("B001", false);
        act(host, "tap:imgbtn_contents");
        // The contents hold three entries; tapping the one labelled Options jumps to page 5.
        assertEquals(3, ((ListView) host.find("pageMenuListContents")).getCount());
        act(host, "tap:Options");
        host.run(2);
        assertEquals(5, shown(viewer(host)));
    }

    @Test
    public void linksOpenAPageAWebPageAndAVideo() {
        Host host = open("B001", false);
        act(host, "tap:layout_btn_set");
        // On page 1, a tap at (160, 400) hits a web link, which is sent outside as a view intent
        // with that URL.
        tapAt(host, 160, 400);
        assertEquals("http://admin.example/intro/sampleUser", host.outside.get(0).getDataString());
        swipe(host, 280, 40);
        pixel(viewer(host).mCurImageView, 0, 0); // drawn on the screen: the audio icon has its place
        tapAt(host, 80, 380);
        assertEquals("http://admin.example/users/sampleUser/movies/1.mp4", host.outside.get(1).getDataString());
        assertEquals("video/*", host.outside.get(1).getType());
        swipe(host, 280, 40);
        // On page 3, the link at (80, 345) points inside the book and shows page 5.
        tapAt(host, 80, 345);
        host.run(2);
        assertEquals(5, shown(viewer(host)));
    }

    @Test
    public void slideShowSlidesAndMapIsLoaded() {
        Host host = open("B001", false);
        act(host, "tap:layout_btn_set");
        // Progress 3 opens page 4.
        seek(host, "seek_page_selector", 3);
        host.run(2);
        View page = viewer(host).mCurImageView;
        int first = pixel(page, 160, 250);
        // Two points of the page differ in colour, so the area at y 250 shows content of its own.
        assertNotEquals(pixel(page, 160, 400), first);
        // A short swipe of 120 inside that area changes what it shows, while page 4 stays.
        swipe(viewer(host).getFlipper(), 220, 100, 250);
        host.run(2);
        assertEquals(4, shown(viewer(host)));
        assertNotEquals(first, pixel(page, 160, 250));
        swipe(host, 280, 40);
        swipe(host, 280, 40);
        // Two full swipes reach page 6, whose map WebView is found by its tag "map".
        assertEquals(6, shown(viewer(host)));
        WebView map = (WebView) viewer(host).getLayViewer().findViewWithTag("map");
        assertEquals("http://admin.example/users/sampleUser/html/map.html", shadowOf(map).getLastLoadedUrl());
        tapAt(host, 160, 250);
        // A tap on the map opens its URL outside the app.
        assertEquals("http://admin.example/users/sampleUser/html/map.html", host.outside.get(0).getDataString());
    }

    @Test
    public void pageAudioAndBackgroundMusicPlay() {
        Host host = open("B001", false);
        // The background music is set from the book when it opens, before any page is turned.
        assertEquals("http://admin.example/users/sampleUser/audio/bgm_spring.wav", EBookBgmManager.getIns().getUrl());
        assertTrue(EBookBgmManager.getIns().isSet());
        act(host, "tap:layout_btn_set");
        swipe(host, 280, 40);
        pixel(viewer(host).mCurImageView, 0, 0); // drawn on the screen: the audio icon has its place
        // The icon at (20, 30) on page 2 starts the page's voice; a second tap stops it.
        tapAt(host, 20, 30);
        assertEquals(EBookAudioManager.AudioStatus.FIRST_PLAY, EBookAudioManager.getAudioStatus());
        assertEquals("http://admin.example/users/sampleUser/audio/page2_voice.wav", EBookAudioManager.getIns().getUrl());
        tapAt(host, 20, 30);
        assertEquals(EBookAudioManager.AudioStatus.STOP, EBookAudioManager.getAudioStatus());
    }

    @Test
    public void settingSetsTheBrightness() {
        Host host = open("B001", false);
        act(host, "tap:imgbtn_setting");
        seek(host, "seek_setting_bright", 10);
        // Progress 10 sets the window brightness to 0.65.
        assertEquals(0.65f, viewer(host).getWindow().getAttributes().screenBrightness, 0.001f);
        act(host, "back");
        act(host, "tap:imgbtn_setting");
        // After back and reopening, the seek bar still reads 10, so the setting is kept.
        assertEquals(10, ((SeekBar) host.find("seek_setting_bright")).getProgress());
    }

    @Test
    public void pageIsSharedByMail() throws Exception {
        Host host = open("B001", false);
        swipe(host, 280, 40);
        act(host, "tap:imgbtn_mail");
        // The intent sent outside wraps the ACTION_SEND intent in EXTRA_INTENT, as a chooser does.
        Intent send = host.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String link = send.getStringExtra(Intent.EXTRA_TEXT);
        // The link names the book code and the page shown, 2.
        assertEquals("http://admin.example/forapp/route/?code=B001&page=2", link);
        // Fetching the link shows that the server answers it with that page's text.
        try (InputStream in = new URL(link).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("Book B001, page 2"));
        }
    }

    /** The comment button is GONE; its listener (showCommentDialog) still opens the dialog. */
    @Test
    public void commentsAreListedAddedModifiedAndDeleted() {
        Host host = open("B001", false);
        // the agent login, which the app has no screen for, sets who writes
        new LoginTask(viewer(host), new android.os.Handler(), false).execute("sampleUser", "sample");
        host.run(2);
        viewer(host).findViewById(R.id.imgbtn_comment).performClick();
        host.run(2);
        ListView list = (ListView) host.find("list_comment");
        int before = list.getCount();
        // Input of spaces only adds no comment.
        act(host, "type:edit_comment=   ", "tap:btn_comment_input");
        assertEquals(before, list.getCount());
        act(host, "type:edit_comment=Great catalogue", "tap:btn_comment_input");
        host.run(1);
        assertEquals(before + 1, list.getCount());
        assertEquals("Great catalogue", text(host, "txt_comment_comment"));
        // Editing replaces the text in place, and deleting with Yes brings the count back to what
        // it was.
        act(host, "tap:btn_comment_edit", "type:edit_comment=Great catalogue, thanks", "tap:btn_comment_input");
        assertEquals("Great catalogue, thanks", text(host, "txt_comment_comment"));
        act(host, "tap:btn_comment_del", "tap:Yes");
        assertEquals(before, list.getCount());
    }

    /** The search button is GONE; its listener (showSearchDialog) still opens the dialog. */
    @Test
    public void searchListsHitsOpensTheirPagesAndTellsOfNone() {
        Host host = open("B001", false);
        viewer(host).findViewById(R.id.imgbtn_viewer_search).performClick();
        act(host, "type:edit_search=sedan", "tap:imgbtn_dia_search");
        host.run(2);
        // "sedan" gives three hits; tapping one of them opens page 4.
        assertEquals(3, ((ListView) host.find("listview_search")).getCount());
        act(host, "tap:Sedan S3 hybrid engine");
        host.run(2);
        assertEquals(4, shown(viewer(host)));
        act(host, "tap:btn_search_close");
        viewer(host).findViewById(R.id.imgbtn_viewer_search).performClick();
        act(host, "type:edit_search=zebra", "tap:imgbtn_dia_search");
        host.run(2);
        // When nothing is found, the viewer shows msg_no_search as a toast.
        assertEquals(viewer(host).getString(R.string.msg_no_search), ShadowToast.getTextOfLatestToast());
    }
}
