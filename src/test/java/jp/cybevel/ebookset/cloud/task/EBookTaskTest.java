/*
 * Tests EBookTask's static viewer state: the viewer mode saved per book code, the folders checkDir
 * makes current, and how pages pair into spreads. checkDir saves the mode as its index and points
 * the current image, audio and slide folders at that book. The spread test writes five small JPEG
 * pages, loads them through processStreamView, and reads the page pairs with per-1 mode off and
 * on. The per-1 flag is static, so the test sets it back to false at the end.
 */
package jp.cybevel.ebookset.cloud.task;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.task.EBookTask.VIEWER_MODE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules EBookTask holds for the viewer: the viewer mode kept per book, the book's folders, the spreads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EBookTaskTest {
    final Context ctx = RuntimeEnvironment.getApplication();

    /** checkDir keeps the current mode per code; the detail and bridges read it back as values()[n]. */
    @Test
    public void viewerModeIsKeptPerBookAsItsIndex() {
        // A code that checkDir never saw has no saved mode and answers null.
        assertNull(EBookTask.getViewerMode("NEVER"));
        for (VIEWER_MODE m : VIEWER_MODE.values()) {
            // The mode must be set before checkDir, which saves whatever mode is current under
            // that code; the codes are K plus the enum name, so each mode gets its own code.
            EBookTask.setViewerMode(m);
            EBookTask.checkDir(ctx, "K" + m);
        }
        for (VIEWER_MODE m : VIEWER_MODE.values()) {
            // The mode is saved as its ordinal in text form, so reordering VIEWER_MODE would
            // change what saved values read back as.
            assertEquals(m, VIEWER_MODE.values()[Integer.parseInt(EBookTask.getViewerMode("K" + m))]);
        }
    }

    /** checkDir makes files/<code>/img, audio and slide and makes them (and img/img.zip) current. */
    @Test
    public void checkDirMakesTheBookFoldersCurrent() {
        File book = new File(ctx.getFilesDir(), "B9");
        // Only the most recent checkDir decides the current folders, so after B8 then B9 they all
        // point into B9.
        assertTrue(EBookTask.checkDir(ctx, "B8"));
        assertTrue(EBookTask.checkDir(ctx, "B9"));
        assertEquals(new File(book, "img"), EBookTask.getCurrentImgDir());
        assertEquals(EBookTask.getImgDir(ctx, "B9"), EBookTask.getCurrentImgDir());
        assertEquals(new File(book, "img/img.zip"), EBookTask.getCurrentImgZipFile());
        assertEquals(new File(book, "audio"), EBookTask.getCurrentAudioDir());
        assertEquals(new File(book, "slide"), EBookTask.getCurrentSlideDir());
        assertTrue(EBookTask.getCurrentImgDir().isDirectory() && EBookTask.getCurrentAudioDir().isDirectory()
                && EBookTask.getCurrentSlideDir().isDirectory());
    }

    /** Spreads of a 5-page book: page 1 alone then 2-3, 4-5; per-1 mode pairs 1-2, 3-4, then 5 alone. */
    @Test
    public void spreadsPairThePages() throws Exception {
        File dir = EBookTask.getImgDir(ctx, "S5");
        dir.mkdirs();
        // A tiny 4 by 6 bitmap is enough, since only the pages' presence and number are checked.
        Bitmap page = Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888);
        for (int i = 1; i <= 5; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, i + ".jpg"))) {
                page.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        EBookDataViewer.initIns();
        assertTrue(EBookDataViewer.getIns().processStreamView(ctx, "S5"));

        EBookTask.setIsPer1Mode(false);
        // With per-1 mode off, page 1 stands alone with -1 on its left, and from page 2 on each
        // even page starts a spread, so both 4 and 5 give [4, 5].
        assertEquals("[-1, 1]", Arrays.toString(EBookTask.getLandIdx(1)));
        assertEquals("[2, 3]", Arrays.toString(EBookTask.getLandIdx(3)));
        assertEquals("[4, 5]", Arrays.toString(EBookTask.getLandIdx(4)));
        EBookTask.setIsPer1Mode(true);
        // With per-1 mode on, pairs start at odd pages, so page 2 gives [1, 2], and the last page
        // 5 stands alone with -1 on its right.
        assertEquals("[1, 2]", Arrays.toString(EBookTask.getLandIdx(2)));
        assertEquals("[3, 4]", Arrays.toString(EBookTask.getLandIdx(3)));
        assertEquals("[5, -1]", Arrays.toString(EBookTask.getLandIdx(5)));
        EBookTask.setIsPer1Mode(false);
    }
}
