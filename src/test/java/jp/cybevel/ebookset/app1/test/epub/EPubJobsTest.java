/*
 * Imports and reads EPUB books through a Host, playing the part of the page scripts. Every
 * scripted exchange keeps one order: wait for the WebView to load a file: URL, report
 * onPageFinished, wait for the app to load the expected javascript: URL, then invoke the matching
 * jshandler method by reflection. importBook, showFile and openReader chain these exchanges in the
 * order the app issues them. One answer too many or too few makes a runUntil assert fail with the
 * awaited call as its message.
 */
package jp.cybevel.ebookset.app1.test.epub;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import host.Host;
import jp.cybevel.ebookset.app1.creatine7.EBookDetail;
import jp.cybevel.ebookset.app1.creatine7.EBookEnterpr;
import jp.cybevel.ebookset.app1.creatine7.EBookMainTop;
import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EPubPagingData;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubdata.EPubFileData;
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;
import jp.cybevel.ebookset.cloud.epubview.ImgFlipper;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Importing and reading EPUB books, and deleting one from My Library, on the stand-in server's
 * EPUB books (B005 reflowable with a sound and a film in its last chapter, B006 fixed layout in
 * landscape). Robolectric's WebView runs no script: the test reports each page load finished and
 * answers each script through the page's "jshandler" object with what that script passes for
 * these pages (writing direction "0" for horizontal text, one page per short chapter, the image of
 * an image-only page, the viewport and sound of a page, the hits of a search).
 */
@RunWith(RobolectricTestRunner.class)
public class EPubJobsTest {
    @BeforeClass
    public static void server() {
        // Runs once before any test, so the launcher's book list and the book downloads get an
        // answer.
        StubServer.start();
    }

    /**
     * JUnit builds a new instance for each test, so each test has its own Host.
     */
    final Host host = new Host();

    /** Each test is a fresh install: the database managers of the last test's files are let go. */
    @Before
    public void freshInstall() {
        // Both are cleared: the import records of EPubDBManager and the My Library entry of
        // EBookDBManager are checked together.
        EPubDBManager.mIns = null;
        EBookDBManager.mIns = null;
    }

    @Test
    public void importsFromTheDetailScreenAndOpensTheReader() throws Exception {
        // B005 has three chapters, so three answers of "1" give one page per chapter.
        importBook("B005", "jsPagingEnd", "1", "1", "1");
        assertTrue(host.runUntil(() -> host.top() instanceof EPubViewer, 10));

        EPubDBManager db = EPubDBManager.getInstance(host.top());
        assertTrue(db.isImport("B005") && db.isNav("B005"));
        assertFalse(db.isFixedLay("B005") || db.isLand("B005"));
        ArrayList<EPubFileData> files = db.getFileList("B005");
        assertEquals("p1.xhtml p2.xhtml p3.xhtml", files.get(0).getFile() + " " + files.get(1).getFile() + " " + files.get(2).getFile());
        assertEquals("Growing with customers", db.getNavList("B005").get(1).getName());
        // Paging rows at text size 0 in portrait: the third chapter starts at page 3, because each
        // earlier chapter has one page.
        ArrayList<EPubPagingData> pages = db.getPagingData("B005", 0, false);
        assertEquals(3, pages.get(2).getStartPage());
        // Importing also places the book in My Library.
        assertTrue(EBookDBManager.getInstance(host.top()).getMyLib("B005") != null);

        WebView page = (WebView) host.top().findViewById(R.id.web_epub);
        // One page, no viewport and no sound; the reader then scrolls the chapter to its start.
        showFile(page, "1", "", "");
        assertTrue(url(page).startsWith("javascript:window.scrollTo(0"));
        assertEquals("1 / 3", text(R.id.txt_seek_page));
    }

    @Test
    public void readerTurnsPagesAndPlaysTheSoundAndFilmOfAPage() throws Exception {
        WebView page = openReader();
        swipe(true);
        showFile(page, "1", "", "");
        assertTrue(url(page).startsWith("javascript:window.scrollTo(0"));
        assertEquals("2 / 3", text(R.id.txt_seek_page));

        // the seek bar to the last page, the chapter with the sound and the film
        SeekBar seek = (SeekBar) host.top().findViewById(R.id.seek_page_selector);
        // Progress 2 is the third page. onStopTrackingTouch is called by hand, because setProgress
        // alone does not end a drag.
        seek.setProgress(2);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        // This chapter answers sound.wav, which makes the audio button visible.
        showFile(page, "1", "", "sound.wav");
        assertEquals("3 / 3", text(R.id.txt_seek_page));
        View audio = host.top().findViewById(R.id.btn_epub_audio);
        assertEquals(View.VISIBLE, audio.getVisibility());
        File sound = new File(EPubTask.getEpubDir(host.top(), "B005"), "OEBPS/sound.wav");
        // ShadowMediaPlayer needs media info for the file's path, here 1000 ms long with no
        // preparation delay; otherwise it has nothing to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        step("tap:btn_epub_audio");
        // Playing switches the button's background to the pause drawable.
        assertEquals(R.drawable.btn_pause, shadowOf(audio.getBackground()).getCreatedFromResId());

        // a tap on the film: checkVideoJs's onclick calls jshandler.playVideo with its source
        call(page, "playVideo", "movie.mp4");
        // The film intent appears only after a run, hence the wait before reading host.outside.
        assertTrue(host.runUntil(() -> !host.outside.isEmpty(), 10));
        Intent film = host.outside.get(0);
        assertEquals("video/*", film.getType());
        assertTrue(film.getData().getPath().endsWith("/epub/movie.mp4"));
    }

    @Test
    public void readerSettingsKeepBrightnessTextSizeAndPortraitLock() throws Exception {
        WebView page = openReader();
        step("tap:imgbtn_setting");
        SeekBar bright = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seek_setting_bright);
        // Progress 10 gives 0.65, the same as in the image viewer.
        bright.setProgress(10);
        shadowOf(bright).getOnSeekBarChangeListener().onStopTrackingTouch(bright);
        assertEquals(0.65f, host.top().getWindow().getAttributes().screenBrightness, 0.001f);

        // a larger text is paged again in the hidden WebView: two pages a chapter now
        step("tap:imgbtn_textsize_up");
        // The new paging runs in the hidden web_epub_work, one exchange per chapter, each now
        // answering 2 pages.
        WebView work = (WebView) host.top().findViewById(R.id.web_epub_work);
        for (int i = 0; i < 3; i++) {
            pageFinished(work);
            answer(work, "startJs()", "jsPagingEnd", "2");
        }
        showFile(page, "2", "", "");
        // page 1 of 3 was the first chapter: its last page at six pages
        assertEquals("2 / 6", text(R.id.txt_seek_page));
        // The stored text size keys the paging rows: it must be above 0 and have three chapter
        // rows of its own.
        int gap = EPubDBManager.getInstance(host.top()).getTextSize("B005");
        assertTrue(gap > 0 && EPubDBManager.getInstance(host.top()).getPagingData("B005", gap, false).size() == 3);
        // the files the WebView shows stay well-formed XHTML after a second paging
        for (EPubFileData f : EPubDBManager.getInstance(host.top()).getFileList("B005")) {
            // Parsing throws if a file was left malformed.
            DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(f.getDir(), f.getFile()));
        }

        step("tap:imgbtn_setting");
        // check_port turns the portrait lock off, so the screen mode becomes sensor and the
        // activity follows the sensor.
        step("tap:check_port");
        step("back");
        host.run(0.5);
        assertEquals(EPubDataViewer.SCREEN_MODE_SENSOR, EPubDataViewer.getSetScreenMode(host.top()));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, host.top().getRequestedOrientation());
    }

    @Test
    public void readerSearchListsTheHitsAndOpensTheirPage() throws Exception {
        WebView page = openReader();
        step("tap:imgbtn_viewer_search");
        step("type:edit_search=customers");
        step("tap:imgbtn_dia_search");
        WebView work = (WebView) host.top().findViewById(R.id.web_epub_work);
        // One answer per chapter, in order: only chapter 2 has a hit, and the other two answer
        // empty.
        String[] hits = {"", "20,12,Growing with customers;", ""};
        for (String hit : hits) {
            pageFinished(work);
            answer(work, "startJs();", "jsSearchEnd", hit);
        }
        // The count label shows the term and its single hit.
        assertEquals("customers (1)", text(R.id.txt_list_search_count));
        step("tap:2 : Growing with customers");
        showFile(page, "1", "", "");
        assertEquals("2 / 3", text(R.id.txt_seek_page));
        // The page opened from the hit highlights the search term.
        assertTrue(url(page).contains("startHighlight('customers')"));
    }

    @Test
    public void aBookOpenedInLandscapeIsPagedInLandscape() throws Exception {
        importBook("B005", "jsPagingEnd", "1", "1", "1");
        assertTrue(host.runUntil(() -> host.top() instanceof EPubViewer, 10));
        toMyLibrary();

        // portrait lock off and the phone turned sideways, the book is opened from My Library
        EPubDataViewer.setSetScreenMode(host.top(), EPubDataViewer.SCREEN_MODE_SENSOR);
        // "+land" adds landscape to the resource qualifiers, as a phone turned sideways would.
        RuntimeEnvironment.setQualifiers("+land");
        tapMyLibraryCover("B005");
        assertTrue(host.runUntil(() -> host.top() instanceof EPubViewer, 10));
        WebView work = (WebView) host.top().findViewById(R.id.web_epub_work);
        // In landscape the book is paged again, each chapter answering 2 pages.
        for (int i = 0; i < 3; i++) {
            pageFinished(work);
            answer(work, "startJs()", "jsPagingEnd", "2");
        }
        showFile((WebView) host.top().findViewById(R.id.web_epub), "2", "", "");
        assertEquals("2 / 6", text(R.id.txt_seek_page));
        assertEquals(3, EPubDBManager.getInstance(host.top()).getPagingData("B005", 0, true).size());
        // Landscape rows are kept apart from portrait: there are three landscape rows, while
        // portrait's first chapter still counts one page.
        assertEquals(1, EPubDBManager.getInstance(host.top()).getPagingData("B005", 0, false).get(0).getPageCount());
    }

    @Test
    public void fixedLayoutBookOpensInTheImageReader() throws Exception {
        // B006 is fixed layout: its count script is jsPagingEndSingle, and each chapter answers
        // its image file.
        importBook("B006", "jsPagingEndSingle", "i1.jpg", "i2.jpg", "i3.jpg");
        assertTrue(host.runUntil(() -> host.top() instanceof EPubImgViewer, 10));
        // The fixed-layout reader locks the screen to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.top().getRequestedOrientation());

        WebView page = (WebView) host.top().findViewById(R.id.web_epub);
        pageFinished(page);
        // From the viewport answer of 800 by 600 the reader scales the page with style.zoom.
        answer(page, "normalEnd();", "jsNormalEnd", "width=800, height=600", "");
        assertTrue(url(page).contains("style.zoom="));
        assertEquals("1 / 3", text(R.id.txt_seek_page));
        swipe(true);
        // A page turn here loads the next file, p2.xhtml, instead of scrolling.
        assertTrue(host.runUntil(() -> url(page).endsWith("/OEBPS/p2.xhtml"), 10));
        assertEquals("2 / 3", text(R.id.txt_seek_page));

        step("tap:imgbtn_setting");
        SeekBar bright = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seek_setting_bright);
        bright.setProgress(20);
        shadowOf(bright).getOnSeekBarChangeListener().onStopTrackingTouch(bright);
        // Progress 20 gives full brightness, 1.0.
        assertEquals(1.0f, host.top().getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void deletingFromMyLibraryRemovesTheBookAndItsRecords() throws Exception {
        importBook("B005", "jsPagingEnd", "1", "1", "1");
        assertTrue(host.runUntil(() -> host.top() instanceof EPubViewer, 10));
        toMyLibrary();

        // Edit mode comes first, so the cover tap that follows selects the book for the delete
        // button.
        step("tap:pageMyBooksBtnEdit");
        tapMyLibraryCover("B005");
        step("tap:imgbtn_mybook_act_del");
        // android.R.id.button1 is the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        host.run(0.3);
        EPubDBManager db = EPubDBManager.getInstance(host.top());
        // Deleting removes the import flag, the file list, the paging rows, the My Library entry
        // and the unpacked folder.
        assertFalse(db.isImport("B005"));
        assertNull(db.getFileList("B005"));
        assertNull(db.getPagingData("B005", 0, false));
        assertNull(EBookDBManager.getInstance(host.top()).getMyLib("B005"));
        assertFalse(EPubTask.getEpubDir(host.top(), "B005").exists());
    }

    /** The reader is left (back, "yes"); the detail screen goes back to the library (its first cover B001): My books. */
    void toMyLibrary() {
        step("back");
        // Back asks whether to leave the reader, and the positive button confirms.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(host.runUntil(() -> host.top() instanceof EBookMainTop
                && host.top().getWindow().getDecorView().findViewWithTag("B001") != null, 20));
        step("tap:lay_bottom_mybook");
    }

    /** A My Library tile: the code is on its frame, the tap goes to the cover in it. */
    void tapMyLibraryCover(String code) {
        // Only a ViewGroup with the code's tag counts, which is the tile's frame.
        assertTrue(host.runUntil(() -> host.top().getWindow().getDecorView().findViewWithTag(code) instanceof ViewGroup, 10));
        step("tap:" + code);
    }

    /** Imports B005 from its detail screen and shows its first page. */
    WebView openReader() throws Exception {
        importBook("B005", "jsPagingEnd", "1", "1", "1");
        assertTrue(host.runUntil(() -> host.top() instanceof EPubViewer, 10));
        WebView page = (WebView) host.top().findViewById(R.id.web_epub);
        showFile(page, "1", "", "");
        return page;
    }

    /**
     * From the launcher through the book's cover in the library to its detail screen, where the
     * download button imports it: the direction script runs on each chapter (horizontal text
     * answers "0"), then the page count script on each (count answers one per chapter).
     */
    void importBook(String code, String count, String... answers) throws Exception {
        host.launch(EBookEnterpr.class, new Intent(Intent.ACTION_MAIN), -1);
        // The cover is tapped only after the book list holds the code.
        assertTrue(host.runUntil(() -> host.top() instanceof EBookMainTop && EBookData.getIns() != null
                && EBookData.getIns().getBookList() != null && EBookData.getIns().getBookList().containsKey(code), 30));
        // This footer slot leads to the library, where the covers carry their codes as tags.
        step("tap:lay_bottom_company_info");
        assertTrue(host.runUntil(() -> host.top().getWindow().getDecorView().findViewWithTag(code) != null, 10));
        step("tap:" + code);
        assertTrue(host.runUntil(() -> host.top() instanceof EBookDetail, 10));

        step("tap:btn_detail_down");
        WebView web = (WebView) host.top().findViewById(R.id.webview_ebook_detail);
        // answers has one entry per chapter. The direction loop must finish for every chapter
        // before the paging loop starts, as the app asks in that order.
        for (String answer : answers) {
            pageFinished(web);
            answer(web, "getDirJs();", "getDir", "0");
        }
        for (String answer : answers) {
            pageFinished(web);
            answer(web, "startJs()", count, answer);
        }
    }

    /** The reader loads a chapter: its page count, then its viewport and sound. */
    void showFile(WebView page, String pages, String size, String sound) throws Exception {
        // The page count answer comes first, then the viewport and sound, matching startJs before
        // normalEnd. Empty size or sound means none.
        pageFinished(page);
        answer(page, "startJs();", "jsPagingEnd", pages);
        answer(page, "normalEnd();", "jsNormalEnd", size, sound);
        host.run(0.3);
    }

    /** A user's step, then the app runs its answer. */
    void step(String step) {
        host.step(step);
        host.run(0.3);
    }

    String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    /**
     * A finger drawn across the page, to the left for the next page. The reader's WebView takes
     * the touch, so the flipper sees it in onInterceptTouchEvent (Robolectric's WebView takes no
     * touch: the flipper is handed the events as it would be).
     */
    void swipe(boolean next) {
        ImgFlipper v = (ImgFlipper) host.top().findViewById(R.id.imgFliper);
        // The next page goes from 80% of the width to 20%, and the previous page the reverse, both
        // at half height. On a flipper 320 wide, next would run from 256 to 64.
        float from = next ? v.getWidth() * 0.8f : v.getWidth() * 0.2f, to = next ? v.getWidth() * 0.2f : v.getWidth() * 0.8f;
        long t = SystemClock.uptimeMillis();
        v.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, v.getHeight() / 2f, 0));
        // The up comes 200 ms after the down, with no move events in between.
        v.onInterceptTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, to, v.getHeight() / 2f, 0));
        host.run(0.2);
    }

    static String url(WebView web) {
        // Before any load the URL is null, so it becomes an empty string and the waits can call
        // startsWith and equals safely.
        String url = shadowOf(web).getLastLoadedUrl();
        return url == null ? "" : url;
    }

    /** The WebView has loaded a file of the book and reports it finished. */
    void pageFinished(WebView web) {
        // Waits for a file: load, as opposed to a javascript: call, then tells the client the page
        // finished with that URL.
        assertTrue(host.runUntil(() -> url(web).startsWith("file:"), 30));
        host.run(0.2);
        shadowOf(web).getWebViewClient().onPageFinished(web, url(web));
    }

    /** When the page runs the script call, the script answers with jshandler.method(args). */
    void answer(WebView web, String call, String method, String... args) throws Exception {
        // The call string is the assertion message, so a timeout names the script that never ran.
        assertTrue(call, host.runUntil(() -> url(web).equals("javascript:" + call), 10));
        call(web, method, args);
    }

    void call(WebView web, String method, String... args) throws Exception {
        Object handler = shadowOf(web).getJavascriptInterface("jshandler");
        // Every public method with that name is invoked, overloads included. The args array must
        // match its parameters or invoke throws, and a name with no match does nothing.
        for (Method m : handler.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(handler, (Object[]) args);
            }
        }
        host.run(0.1);
    }
}
