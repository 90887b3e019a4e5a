/*
 * Tests that the data singletons hold the server's book lists, secret books, categories, board
 * pages and uptimes. Each test feeds hand-built XML through the parser handlers that fill
 * EBookData and EBookDataViewer, then reads the stored tables back. Before every test both
 * singletons are rebuilt, so nothing from one test's parse reaches the next. The helpers build the
 * reply elements, and their arguments decide which table an entry lands in.
 */
package jp.cybevel.ebookset.cloud.data;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.parsers.SAXParserFactory;

import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.parser.BoardListHandler;
import jp.cybevel.ebookset.cloud.parser.BookListHandler;
import jp.cybevel.ebookset.cloud.parser.CategoryHandler;
import jp.cybevel.ebookset.cloud.parser.CheckUptimeHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** EBookData's rules as the parsers and the book-list refresh fill it: book tables, secret books, categories, paging, uptimes. */
@RunWith(RobolectricTestRunner.class)
public class EBookDataTest {
    /**
     * One application context serves every handler and the database manager that need a Context.
     */
    final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() {
        // The viewer singleton is reset as well, because BookListHandler stores the iscategory
        // flag there and a value left by an earlier test would change isCategory.
        EBookDataViewer.initIns();
        EBookData.initIns();
        EBookData.getIns().init();
    }

    /** As EBookUtil.connectServer parses a reply. */
    static void parse(String xml, DefaultHandler handler) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness makes SAX fill localName, which the handlers read element names
        // from; without it localName may come through empty and no field would be stored.
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
    }

    /**
     * A null secret leaves the secret element out entirely, which is how the first test checks a
     * book with no secret flag; the title is "T" plus the code, so S1's title is TS1.
     */
    static String book(String code, String secret) {
        return "<book><code>" + code + "</code><title>T" + code + "</title><bookType>HTML</bookType><upfiletime>20240101</upfiletime>"
                + "<isnew>Y</isnew>" + (secret == null ? "" : "<secret>" + secret + "</secret>") + "</book>";
    }

    @Test
    public void bookListSplitsSecretBooksAndKeepsFieldsByName() throws Exception {
        // Only the exact text Y sends a book to the secret table: S1 goes there, while N, a
        // missing flag (A2) and lowercase y (A3) all stay in the normal table in reply order.
        parse("<response><iscategory>Y</iscategory><secretuser>N</secretuser>" + book("A1", "N") + book("S1", "Y") + book("A2", null)
                + book("A3", "y") + "</response>", new BookListHandler(ctx));
        EBookData d = EBookData.getIns();
        assertEquals(Arrays.asList("A1", "A2", "A3"), d.getBookListCodeTable());
        assertEquals(Collections.singletonList("S1"), d.getBookListSecretCodeTable());
        // The book map still holds secret books, keyed by code, with each field keyed by its
        // BookListElement name.
        assertEquals("TS1", d.getBookList().get("S1").get(EBookData.BookListElement.title.toString()));
        assertEquals("HTML", d.getBookList().get("A1").get(EBookData.BookListElement.bookType.toString()));
        assertEquals("Y", d.getBookList().get("A2").get(EBookData.BookListElement.isnew.toString()));
        assertTrue(EBookDataViewer.getIns().isCategory(ctx));

        // a new list replaces the old one
        parse("<response><iscategory>N</iscategory>" + book("B1", "N") + "</response>", new BookListHandler(ctx));
        // The second parse replaces the tables rather than appending, so A1 to A3 and S1 are gone,
        // and iscategory N turns the viewer flag off again.
        assertEquals(Collections.singletonList("B1"), d.getBookListCodeTable());
        assertTrue(d.getBookListSecretCodeTable().isEmpty());
        assertEquals(Collections.singleton("B1"), d.getBookList().keySet());
        assertFalse(EBookDataViewer.getIns().isCategory(ctx));
    }

    @Test
    public void refreshMarksDownloadsAndUpdatesAndDropsUnlistedBooks() throws Exception {
        // The database is set up with A1 downloaded with an uptime, A2 stored as not downloaded,
        // and GONE absent from the reply that follows.
        EBookDBManager db = EBookDBManager.getInstance(ctx);
        db.insertMyLib("A1", true, "downloaded");
        db.insertMyLib("A2", false, "streamed");
        db.insertMyLib("GONE", true, "no longer listed");
        db.insertUptime("A1", "20231201");
        parse("<response>" + book("A1", "N") + book("A2", "N") + "</response>", new BookListHandler(ctx));
        EBookData d = EBookData.getIns();
        // The three passes run in this order: uptimes are copied from the database into the list,
        // rows for unlisted codes are deleted, and downloaded books are marked.
        d.processUptime(ctx);
        d.processMylibRemove(ctx);
        d.processDownList(ctx);

        assertEquals("20231201", d.getBookList().get("A1").get(EBookData.BookListElement.updowntime.toString()));
        assertEquals("Y", d.getBookList().get("A1").get(EBookData.BookListElement.isdown.toString()));
        // A book stored as not downloaded gets no isdown field at all, null rather than N.
        assertNull(d.getBookList().get("A2").get(EBookData.BookListElement.isdown.toString()));
        assertNull(db.getMyLib("GONE"));
        // The kept row is untouched, so its stored title still reads back.
        assertEquals("streamed", db.getMyLib("A2").getTitle());
    }

    static String category(String idx, String name, String parent, int depth) {
        return "<category><idx>" + idx + "</idx><name>" + name + "</name><parent_idx>" + parent + "</parent_idx><depth>" + depth + "</depth></category>";
    }

    @Test
    public void categoriesByDepthAndParentInServerOrder() throws Exception {
        // The reply lists depth-1 categories as 20 then 10, and the children of 10 as 12 then 11,
        // so the assertions show server order is kept and nothing is sorted by idx.
        parse("<response>" + category("20", "Manuals", "0", 1) + category("10", "Vehicles", "0", 1) + category("12", "Trucks", "10", 2)
                + category("11", "Sedans", "10", 2) + category("31", "Tyres", "20", 2) + "</response>", new CategoryHandler());
        EBookData d = EBookData.getIns();
        // Depth-1 order and names are stored separately: the order list for sequence and a map
        // from idx to name.
        assertEquals(Arrays.asList("20", "10"), d.getCategoryOderList1());
        assertEquals("Vehicles", d.getCategoryAdapterListDept1().get("10"));
        assertEquals(Arrays.asList("12", "11"), d.getCategoryOrderList(2, "10"));
        assertEquals(Collections.singleton("31"), d.getCategoryAdapterListDept(2, "20").keySet());
        // A depth or parent with no categories yields an empty map, not null.
        assertTrue(d.getCategoryAdapterListDept(3, "11").isEmpty());
    }

    @Test
    public void boardPagesReplaceTheListAndCarryTheUptime() throws Exception {
        // The first board carries every field, and the second carries only idx and title, which
        // tests what a missing image gives.
        String page1 = "<response><total_page>2</total_page><uptime>77</uptime><board><idx>1</idx><title>First</title><date>2024-01-01</date>"
                + "<content>c</content><comment_cnt>3</comment_cnt><img_src>http://x/a.jpg</img_src><img_url>http://x</img_url></board>"
                + "<board><idx>2</idx><title>Second</title></board></response>";
        parse(page1, new BoardListHandler());
        EBookData d = EBookData.getIns();
        // The page total and the news uptime are static, so they are read from the class and not
        // the instance.
        assertEquals(2, EBookData.getTotalBoardPage());
        assertEquals("77", EBookData.getUptimeNews());
        assertEquals(2, d.getBoardList().size());
        // The image source becomes a one-entry list, and a board without one gets an empty list,
        // not null.
        assertEquals(Collections.singletonList("http://x/a.jpg"), d.getBoardList().get(0).getImage());
        assertTrue(d.getBoardList().get(1).getImage().isEmpty());

        parse("<response><total_page>2</total_page><uptime>78</uptime><board><idx>3</idx><title>Third</title></board></response>",
                new BoardListHandler());
        // The second page replaces the list, so it holds one board, and the uptime moves to the
        // newer value.
        assertEquals(1, d.getBoardList().size());
        assertEquals("Third", d.getBoardList().get(0).getTitle());
        assertEquals("78", EBookData.getUptimeNews());
    }

    @Test
    public void uptimeCheckTakesTheReplysUptimeOrNone() throws Exception {
        CheckUptimeHandler h = new CheckUptimeHandler();
        // The uptime text is trimmed, so " 123 " reads back as "123"; a reply without an uptime
        // leaves it null, and a fresh handler is used so no earlier value carries over.
        parse("<response><total_page>1</total_page><uptime> 123 </uptime></response>", h);
        assertEquals("123", h.getNewUptime());
        h = new CheckUptimeHandler();
        parse("<response><total_page>1</total_page></response>", h);
        assertNull(h.getNewUptime());
    }
}
