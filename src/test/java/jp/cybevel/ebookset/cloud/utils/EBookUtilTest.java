/*
 * Robolectric tests pin down EBookUtil behaviour that its callers depend on: server requests
 * parsed into a handler, date text formats, looping-pager position arithmetic, and unzipping. A
 * stub server is started once for the whole class. The login result is read from EBookDataViewer's
 * static state, so each assertion there depends on the connectServer call just before it. The
 * unzip test writes a real zip under the Robolectric app's files folder.
 */
package jp.cybevel.ebookset.cloud.utils;

import android.graphics.Bitmap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.parser.SecretHandler;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules EBookUtil's callers rest on: request and parse, date texts, the looping pager, unzip. */
@RunWith(RobolectricTestRunner.class)
public class EBookUtilTest {
    @BeforeClass
    public static void server() {
        // Started before any test runs, so that the secret-login requests get a reply.
        StubServer.start();
    }

    /** As SecretTask asks: the form body goes out as built, the reply's localName-keyed XML fills the handler. */
    @Test
    public void connectServerParsesTheReplyAndFailsOnABadRequestOrReply() {
        EBookAddData data = EBookAddData.getIns();
        // The password is appended to the secret parameter string. The call returns true because
        // the request and parse succeeded, not because the password was right.
        assertTrue(EBookUtil.connectServer(data.getUrlSecret(), data.getParamSecret() + "open-sesame", new SecretHandler()));
        assertTrue(EBookDataViewer.isSecretLogin());
        // A wrong password still returns true: the exchange worked, and the failed login shows up
        // only in isSecretLogin.
        assertTrue(EBookUtil.connectServer(data.getUrlSecret(), data.getParamSecret() + "wrong", new SecretHandler()));
        assertFalse(EBookDataViewer.isSecretLogin());

        // Both calls must return false rather than throw.
        assertFalse(EBookUtil.connectServer("http://admin.example/forapp_none/x", "", new SecretHandler()));
        assertFalse(EBookUtil.connectServer("http://admin.example/intro", "", new SecretHandler()));
    }

    /** As EnterpriseUtil.getImageBitmap asks on the main thread: a server that never answers gives no image, in time. */
    @Test
    public void imageRequestToAServerThatNeverAnswersGivesUp() throws Exception {
        // Port 0 picks any free port. Nothing ever calls accept(), so a client can queue a
        // connection here but never gets a byte back.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String url = "http://127.0.0.1:" + silent.getLocalPort() + "/logo.png";
            // The call runs on another thread so the 60-second get below bounds the wait. If the
            // request hangs, get throws TimeoutException and the test fails.
            Future<Bitmap> image = Executors.newSingleThreadExecutor()
                    .submit(() -> EBookUtil.getBitmapResponseFromThread(url, "", null, true));
            assertNull(image.get(60, TimeUnit.SECONDS));
        }
    }

    @Test
    public void datesAreWrittenAndReadInTheFormsComparedAsText() {
        // Worked example: "2024-03-05 14:30:15" parses to the fields below. Calendar months are
        // zero-based, so March comes back as Calendar.MARCH, not 3.
        Date date = EBookUtil.parseFromDateTimeString("2024-03-05 14:30:15");
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        assertEquals(2024, cal.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, cal.get(Calendar.MONTH));
        assertEquals(5, cal.get(Calendar.DAY_OF_MONTH));
        assertEquals(14, cal.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, cal.get(Calendar.MINUTE));
        assertEquals(15, cal.get(Calendar.SECOND));
        // getDateString keeps only the date part and drops the time.
        assertEquals("2024-03-05", EBookUtil.getDateString(date));
        assertEquals("2024-03-05", EBookUtil.getDateString(EBookUtil.parseFromDateString("2024-03-05")));

        String now = EBookUtil.getCurrentDateTimeString();
        // Fixed-width fields in the form yyyy-MM-dd HH:mm:ss mean text order matches date order.
        assertTrue(now, now.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertTrue(now.startsWith(EBookUtil.getCurrentDateString()));

        // A text in the wrong form gives null, not an exception. A date-only text is also rejected
        // by the date-time parser.
        assertNull(EBookUtil.parseFromDateString("05/03/2024"));
        assertNull(EBookUtil.parseFromDateTimeString("2024-03-05"));
    }

    /** As the coupon pager loops three or more coupons, and the store list ranks stores. */
    @Test
    public void loopingPagerPositionsMapToItemsBothWays() {
        int size = 3, count = EBookUtil.getCountOfInfiniteScroll();
        for (int item = 0; item < size; item++) {
            // Each item's start position lies more than 1000 steps from both ends of the range, so
            // the pager can scroll either way.
            int position = EBookUtil.getItemOfInfiniteScroll(item, size);
            assertEquals(item, EBookUtil.getPositionFromInfiniteScroll(position, size));
            assertTrue(position > 1000 && position < count - 1000);
        }
        int first = EBookUtil.getItemOfInfiniteScroll(0, size);
        // Wrap-around with size 3: one step before item 0 gives item 2, one step after gives item
        // 1.
        assertEquals(size - 1, EBookUtil.getPositionFromInfiniteScroll(first - 1, size));
        assertEquals(1, EBookUtil.getPositionFromInfiniteScroll(first + 1, size));

        // Inverts the permutation: in {2,0,1} the value 0 sits at index 1, 1 at index 2 and 2 at
        // index 0, which gives {1,2,0}.
        assertArrayEquals(new int[] {1, 2, 0}, EBookUtil.getSymmetricIntArray(new int[] {2, 0, 1}));
    }

    /** As DownloadZipTask: the zip lies in the book's folder, is unpacked there, then removed. */
    @Test
    public void unzipUnpacksIntoTheFolderAndDelFilesRemovesTheZip() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "B001/img");
        dir.mkdirs();
        File zip = new File(dir, "img.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("1.jpg"));
            out.write("page 1".getBytes(StandardCharsets.UTF_8));
            // An entry under a subfolder, so unzip must create thumb/ itself.
            out.putNextEntry(new ZipEntry("thumb/1.jpg"));
            out.write("thumb 1".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(EBookUtil.unzip(zip, dir));
        // Afterwards the extracted files still read back and only the zip is gone.
        EBookUtil.delFiles(dir);
        assertEquals("page 1", new String(Files.readAllBytes(new File(dir, "1.jpg").toPath()), StandardCharsets.UTF_8));
        assertEquals("thumb 1", new String(Files.readAllBytes(new File(dir, "thumb/1.jpg").toPath()), StandardCharsets.UTF_8));
        assertFalse(zip.exists());

        // With the zip already deleted, unzip returns false.
        assertFalse(EBookUtil.unzip(zip, dir));
    }
}
