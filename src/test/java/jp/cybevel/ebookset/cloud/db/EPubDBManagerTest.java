/*
 * Tests what the EPUB database keeps per book code: which rows a second import replaces, how
 * paging is keyed, and that a delete leaves other books alone. Each test rebuilds the
 * EPubDBManager singleton, then store writes the full set of rows a two-file book gets. The tests
 * then overwrite or delete some codes and read every table back for all codes.
 */
package jp.cybevel.ebookset.cloud.db;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import jp.cybevel.ebookset.cloud.data.EPubPagingData;
import jp.cybevel.ebookset.cloud.epubdata.EPubFileData;
import jp.cybevel.ebookset.cloud.epubdata.EPubNavData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules of the EPUB records: what a new import replaces, how paging is keyed, what a delete removes. */
@RunWith(RobolectricTestRunner.class)
public class EPubDBManagerTest {
    EPubDBManager db;

    @Before
    public void freshInstall() {
        // Clearing the cached instance makes getInstance build a new manager for this test's
        // application; otherwise the manager from an earlier test would be returned.
        EPubDBManager.mIns = null;
        db = EPubDBManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void anImportAgainReplacesThatBooksRecordsAndPagingIsKeptPerSizeAndOrientation() {
        store("B1");
        store("B2");
        // Storing B1 again with new flags replaces the flags store wrote, as the next assertions
        // read back: import, fixed layout and landscape are set, and nav is not.
        db.insertMyLib("B1", true, false, true, true);
        // A new file list replaces the book's two files with one instead of adding to them.
        db.insertFilelist("B1", new ArrayList<>(Arrays.asList(new EPubFileData("t", "/d/", "only.xhtml"))));
        // Paging is keyed by code, size and orientation, so rewriting size 0 portrait with 4
        // entries leaves size 0 landscape and size 4 portrait at their 2 entries each.
        db.insertPagingData("B1", 0, false, pages(4));

        assertTrue(db.isImport("B1") && db.isFixedLay("B1") && db.isLand("B1"));
        assertFalse(db.isNav("B1"));
        assertEquals(1, db.getFileList("B1").size());
        assertEquals(4, db.getPagingData("B1", 0, false).size());
        assertEquals(2, db.getPagingData("B1", 0, true).size());
        assertEquals(2, db.getPagingData("B1", 4, false).size());
        // B2's records are not touched by B1's second import.
        assertEquals(2, db.getFileList("B2").size());
        assertEquals(2, db.getPagingData("B2", 0, false).size());
    }

    @Test
    public void deletingBooksClearsEveryRecordOfThoseBooksOnly() {
        store("B1");
        store("B2");
        store("B3");
        // One call deletes several codes at once.
        db.deleteMyLib(new String[]{"B1", "B3"});

        for (String code : new String[]{"B1", "B3"}) {
            assertFalse(db.isImport(code));
            assertNull(db.getFileList(code));
            assertNull(db.getNavFile(code));
            assertNull(db.getNavList(code));
            assertNull(db.getPagingData(code, 0, false));
            assertNull(db.getSingleImg(code, 0));
            assertNull(db.getLastPage(code));
            // After a delete, the favourites come back as an empty list and the text size as 0,
            // while the other lookups give null.
            assertTrue(db.getFavList(code).isEmpty());
            assertEquals(0, db.getTextSize(code));
        }
        assertTrue(db.isImport("B2"));
        // B2 keeps every record, including the direction, nav files, last page, text size, single
        // image and favourites.
        assertEquals("vertical-rl", db.getMyLibDirValue("B2"));
        assertEquals(2, db.getNavFile("B2").size());
        assertEquals("0.5", db.getLastPage("B2"));
        assertEquals(4, db.getTextSize("B2"));
        assertEquals("/d/single0.html", db.getSingleImg("B2", 0));
        assertEquals(Arrays.asList("0.34", "0.67"), db.getFavList("B2"));
    }

    /** Everything an import and a reading store for a book of two files. */
    void store(String code) {
        db.insertMyLib(code, true, true, false, false);
        db.updateMyLibDir(code, "vertical-rl");
        db.insertFilelist(code, new ArrayList<>(Arrays.asList(new EPubFileData("t1", "/d/", "p1.xhtml"), new EPubFileData("t2", "/d/", "p2.xhtml"))));
        db.insertNavFile(code, new ArrayList<>(Arrays.asList("/d/p1.xhtml", "/d/p2.xhtml")));
        db.insertNavlist(code, new ArrayList<>(Arrays.asList(new EPubNavData("One", "/d/p1.xhtml"), new EPubNavData("Two", "/d/p2.xhtml"))));
        db.insertSingleImg(code, 0, "/d/single0.html");
        db.insertPagingData(code, 0, false, pages(2));
        db.insertPagingData(code, 0, true, pages(2));
        db.insertPagingData(code, 4, false, pages(2));
        db.insertLastPage(code, "0.5");
        db.insertTextSize(code, 4);
        db.insertFav(code, new ArrayList<>(Arrays.asList("0.34", "0.67")));
    }

    /**
     * Each entry's values come from its index: entry i holds i, i+1 and 1, and files sets how many
     * entries the list has.
     */
    static ArrayList<EPubPagingData> pages(int files) {
        ArrayList<EPubPagingData> list = new ArrayList<>();
        for (int i = 0; i < files; i++) {
            list.add(new EPubPagingData(i, i + 1, 1));
        }
        return list;
    }
}
