/*
 * Drives the app as a user would, under Robolectric, against a stub HTTP server that is started
 * once for the class: it opens a book's detail, streams and downloads the book, hands PDF and
 * Office books to other apps, and leaves the viewer. Each test launches the launcher screen with
 * library(), taps a tile with detail(), and then taps viewer or download buttons through the
 * shared Host. Host's step and runUntil let the screens answer until a condition holds. The
 * database singletons are dropped before every test. Tests that stop the server restart it in
 * finally blocks, so later tests still get its answers.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import host.Host;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EBookViewerDBManager;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A book's detail, streaming it, downloading it (resumed, then read with no server),
 * PDF and Office books in an outside app, and leaving the viewer; each from the launcher's main
 * screen through the library tile, as a user goes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookDetailJobsTest {
    /**
     * Started once for the whole class, so any test that stops the server must start it again
     * before it ends.
     */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * JUnit makes a new instance for each test method, so no Host is shared between tests.
     */
    final Host host = new Host();

    /** Each test is a new process: the database singletons an earlier test's app left are dropped. */
    @Before
    public void newProcess() throws Exception {
        // The reset is borrowed from ViewerJobsTest; a throwaway instance is created only to call
        // it.
        new ViewerJobsTest().newProcess();
    }

    /** A user's step, then a moment for the screen to answer. */
    void step(String step) {
        host.step(step);
        // One unit of run time lets whatever the step started answer before the next step or
        // assertion looks at the screen.
        host.run(1);
    }

    /** The launcher's main screen once the book list is in; then the Books footer shows the library. */
    void library() {
        host.launch(EBookEnterpr.class, new Intent(Intent.ACTION_MAIN), -1);
        // getIns() is checked for null first so the condition does not throw while the data
        // singleton is still missing; the wait allows up to 30.
        assertTrue(host.runUntil(() -> host.top() instanceof EBookMainTop && EBookData.getIns() != null
                && EBookData.getIns().getBookList() != null && EBookData.getIns().getBookList().containsKey("B001"), 30));
        step("tap:lay_bottom_company_info");
        // A view findable as B001 means the library's tiles have been drawn.
        assertTrue(host.runUntil(() -> host.find("B001") != null, 10));
    }

    /** Taps the book's tile in the library and waits for its detail. */
    EBookDetail detail(String code) {
        host.step("tap:" + code);
        assertTrue(host.runUntil(() -> host.top() instanceof EBookDetail, 10));
        // The cast holds because the wait above passes only once the top screen is an EBookDetail.
        return (EBookDetail) host.top();
    }

    /** Stops the server once the main screen's member-login check (useLogin) has its answer. */
    void stopServer(Activity main) {
        // The wait's result is not asserted: if the login row never shows, the server is still
        // stopped once the 10 have passed.
        host.runUntil(() -> main.findViewById(R.id.lay_member_login).getVisibility() == View.VISIBLE, 10);
        StubServer.stop();
    }

    /** Waits for the viewer to show a page and gives that page. */
    Bitmap page() {
        // A page counts only when the top screen is the viewer and its flipper's current view
        // holds a bitmap; 20 leaves room for downloading and unzipping.
        assertTrue(host.runUntil(() -> host.top() instanceof EBookViewer && shown(host.top()) != null, 20));
        return shown(host.top());
    }

    /**
     * Follows flipper, current child, drawable and bitmap, returning null at the first link that
     * is missing or of another type, so it can be polled while the viewer is still loading.
     */
    static Bitmap shown(Activity viewer) {
        ViewFlipper flipper = viewer.findViewById(R.id.imgFliper);
        View v = flipper == null ? null : flipper.getCurrentView();
        Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable() : null;
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    static String text(Activity a, int id) {
        // String.valueOf turns a null text into "null" instead of throwing; a missing view still
        // throws on the cast's getText.
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    static String[] pages(File dir) {
        // dir.list gives null for a missing directory, and then an empty array is returned so a
        // stream test can assert zero pages. The sort is by string, so 10.jpg would come before
        // 2.jpg.
        String[] names = dir.list((d, n) -> n.endsWith(".jpg"));
        if (names != null) {
            Arrays.sort(names);
        }
        return names == null ? new String[0] : names;
    }

    /** Cover, title, publisher, author, cost and summary; the themed back button; plain back. */
    @Test
    public void detailShowsTheBookAndGoesBack() {
        library();
        EBookDetail d = detail("B001");
        assertEquals("Spring Catalogue", text(d, R.id.txt_detial_title));
        assertEquals("Sample Co.", text(d, R.id.txt_detial_publisher));
        assertEquals("Aoi Mori", text(d, R.id.txt_detial_author));
        // Comparing against the app's own free-cost string keeps the check independent of the
        // resource's wording.
        assertEquals(d.getString(R.string.cost_free), text(d, R.id.txt_detial_cost));
        assertEquals("Our sedans for the new season.", text(d, R.id.txt_detial_summary));
        assertNotNull(((ImageView) d.findViewById(R.id.img_detail_cover)).getDrawable());
        assertTrue(d.findViewById(R.id.txt_detial_title).isShown());
        // the main screen's theme (blue) gives the back button its pressed/normal images
        assertTrue(d.findViewById(R.id.bookDetailBtnBack).getBackground() instanceof StateListDrawable);

        step("tap:bookDetailBtnBack");
        assertTrue(host.runUntil(() -> host.top() instanceof EBookMainTop, 5));
    }

    /** Stream → JsonTask 8001 → the viewer shows page 1 read from the server; the book joins My Library. */
    @Test
    public void streamReadsPagesFromTheServer() {
        library();
        EBookDetail d = detail("B001");
        // The download button first offers a choice between streaming and downloading.
        step("tap:btn_detail_down");
        step("tap:btn_stream_opt");
        Bitmap first = page();
        assertEquals(600, first.getWidth());
        assertTrue(EBookTask.isStream());
        // Streaming leaves no page files, yet the book still joins My Library without the
        // downloaded mark.
        assertEquals(0, pages(EBookTask.getImgDir(d, "B001")).length);
        assertNotNull(EBookDBManager.getInstance(d).getMyLib("B001"));
        assertFalse(EBookDBManager.getInstance(d).isDownload("B001"));
    }

    /**
     * Download → zip_download_img → the image zip, resumed with Range after a cut
     * left half of it → unzip → zip_download_audio → My Library marks it downloaded and the viewer
     * opens; its detail then opens it at once; with no server, My Library opens it through
     * EBookBridge from its files.
     */
    @Test
    public void downloadResumesAndReadsWithNoServer() throws Exception {
        library();
        EBookDetail d = detail("B001");
        // a download cut earlier left the first half of the zip behind
        byte[] zip;
        // The full zip is fetched from the stub server directly, so the half written below is byte
        // for byte what the app would have received.
        try (InputStream in = new URL("http://admin.example/users/sampleUser/zip/B001.zip").openStream()) {
            zip = in.readAllBytes();
        }
        File dir = EBookTask.getImgDir(d, "B001");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "img.zip"))) {
            // Integer division: a 1001-byte zip leaves its first 500 bytes, so a resume must ask
            // only for the rest.
            out.write(zip, 0, zip.length / 2);
        }
        // Clearing the log first means the continue-download message checked below can only come
        // from this download.
        ShadowLog.clear();
        step("tap:btn_detail_down");
        step("tap:btn_down_opt");
        page();
        // The log line is the only sign that the resume path ran, because the finished files look
        // the same after a fresh download.
        assertTrue(ShadowLog.getLogsForTag("DownloadTaskZip").stream().anyMatch(l -> l.msg.equals("continue download")));
        assertEquals("[1.jpg, 2.jpg, 3.jpg, 4.jpg, 5.jpg, 6.jpg]", Arrays.toString(pages(dir)));
        // The zip is removed once unpacked, and the audio lands in an audio directory beside the
        // image directory.
        assertFalse(new File(dir, "img.zip").exists());
        assertTrue(new File(dir, "../audio/page2_voice.wav").exists());
        assertTrue(EBookDBManager.getInstance(d).isDownload("B001"));

        step("tap:imgbtn_viewer_back");
        assertTrue(host.runUntil(() -> host.top() instanceof EBookMainTop && host.find("B001") != null, 20));
        // the detail of a downloaded book opens it at once, from its files
        detail("B001");
        page();
        // A book opened from its downloaded files must not fall back to streaming.
        assertFalse(EBookTask.isStream());
        step("tap:imgbtn_viewer_back");
        assertTrue(host.runUntil(() -> host.top() instanceof EBookMainTop && host.find("B001") != null, 20));
        // host.top() is the main screen here, so stopServer waits on its login row before the
        // server goes away.
        stopServer(host.top());
        // The finally restarts the server even when an assertion fails, so the class's later tests
        // are not left without it.
        try {
            step("tap:lay_bottom_mybook");
            // My Library tags the cover's frame with the code; the cover in it takes the tap
            ((ViewGroup) host.find("B001")).getChildAt(0).performClick();
            assertTrue(host.runUntil(() -> host.top() instanceof EBookViewer && shown(host.top()) != null, 20));
            assertFalse(EBookTask.isStream());
            // The title shows that the viewer was filled from local data while the server was
            // down.
            assertEquals("Spring Catalogue", text(host.top(), R.id.txt_viewer_title));
        } finally {
            StubServer.start();
        }
        // leaving a viewer the bridge opened: the bridge's 6002 brings the library back
        step("tap:imgbtn_viewer_back");
        assertTrue(host.runUntil(() -> host.top() instanceof EBookMainTop, 20));
    }

    /** A PDF and an Office book are downloaded and handed to an outside app's VIEW. */
    @Test
    public void pdfAndOfficeBooksOpenInAnOutsideApp() {
        library();
        EBookDetail d = detail("B003");
        step("tap:btn_detail_down");
        // A PDF book skips the stream/download choice: the first tap alone must produce an intent
        // for another app.
        assertTrue(host.runUntil(() -> !host.outside.isEmpty(), 10));
        Intent pdf = host.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        // The intent points at the saved file, so a non-empty file shows the bytes were written
        // before the hand-off.
        assertTrue(new File(pdf.getData().getPath()).length() > 0);
        assertTrue(EBookDBManager.getInstance(d).isPdfDownload("B003"));

        // after a download the detail's back brings the library back
        step("back");
        assertTrue(host.runUntil(() -> host.top() instanceof EBookMainTop && host.find("B004") != null, 20));
        detail("B004");
        step("tap:btn_detail_down");
        // Waits for a second intent, since the PDF's stays at index 0.
        assertTrue(host.runUntil(() -> host.outside.size() > 1, 10));
        Intent doc = host.outside.get(1);
        // A .docx book goes out with the msword type.
        assertEquals("application/msword", doc.getType());
        assertTrue(doc.getData().getPath().endsWith("book.docx"));
        assertTrue(new File(doc.getData().getPath()).length() > 0);
    }

    /** With no server the PDF download fails (7004): error message, nothing kept. */
    @Test
    public void failedPdfDownloadKeepsNothing() {
        library();
        // The main screen is kept before the detail opens, because stopServer waits on its login
        // row, which the detail does not have.
        Activity main = host.top();
        EBookDetail d = detail("B003");
        stopServer(main);
        try {
            step("tap:btn_detail_down");
            // The latest dialog must be an AlertDialog that is still showing; one already
            // dismissed does not count.
            assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                    && ShadowDialog.getLatestDialog().isShowing(), 10));
        } finally {
            StubServer.start();
        }
        assertTrue(host.outside.isEmpty());
        assertNull(EBookDBManager.getInstance(d).getMyLib("B003"));
        assertFalse(EBookDBManager.getInstance(d).isPdfDownload("B003"));
        // Nothing went out or was recorded, and the download button is enabled again so the user
        // can retry.
        assertTrue(d.findViewById(R.id.btn_detail_down).isEnabled());
    }

    /**
     * After a preview login, leaving the viewer sends the usage log (user_log), keeps the
     * bookmarks and the last page, and the library shows again.
     */
    @Test
    public void leavingTheViewerLogsAndKeepsThePlace() {
        // Starts at the login screen instead of the launcher, so the user_log request checked
        // below carries this user's id.
        host.launch(EBookLogin.class, new Intent(), -1);
        step("type:id_login=sampleUser");
        step("type:id_password=sample");
        step("tap:id_btn");
        assertTrue(host.runUntil(() -> host.top() instanceof EBookMainTop && EBookData.getIns().getBookList() != null
                && EBookData.getIns().getBookList().containsKey("B001"), 30));
        step("tap:lay_bottom_company_info");
        assertTrue(host.runUntil(() -> host.find("B001") != null, 10));
        detail("B001");
        step("tap:btn_detail_down");
        step("tap:btn_stream_opt");
        page();
        // the reader drags the seek bar to page 3 and bookmarks it
        SeekBar seek = host.top().findViewById(R.id.seek_page_selector);
        // Calling the listener's start and stop around setProgress copies a drag, so the viewer
        // reacts to the release as it would to a real one.
        SeekBar.OnSeekBarChangeListener l = shadowOf(seek).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(seek);
        // Progress is zero-based: 2 is page 3, which the last-page and bookmark checks below
        // expect.
        seek.setProgress(2);
        l.onStopTrackingTouch(seek);
        host.run(3);
        step("tap:imgbtn_set_bookmark");
        // Only requests made after this count are searched, so an earlier user_log entry cannot
        // satisfy the check.
        int logged = StubServer.log().size();

        step("tap:imgbtn_viewer_back");
        assertTrue(host.runUntil(() -> host.top() instanceof EBookMainTop && host.find("B001") != null, 20));
        Activity main = host.top();
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_library).getVisibility());
        // Last page and bookmarks are read from the viewer database after the viewer has closed.
        assertEquals(3, EBookViewerDBManager.getInstance(main).getLastpage("B001"));
        assertEquals("[3]", EBookViewerDBManager.getInstance(main).getFavList("B001").toString());
        String log = StubServer.log().subList(logged, StubServer.log().size()).stream()
                .filter(s -> s.contains(" user_log ")).findFirst().orElse("");
        // download_way=s matches the streamed read this test did.
        assertTrue(log, log.contains("code=B001") && log.contains("id=E001") && log.contains("uid=sampleUser")
                && log.contains("download_way=s"));
    }
}
