/*
 * Creates and owns the SQLite schema for the ebook app through Android's SQLiteOpenHelper. The
 * constructor names the database file and fixes version 1. onCreate runs every CREATE statement
 * the first time the file is opened without a schema. Each table is described by a name constant,
 * column-name constants and a DDL string built from them, so queries can use the public constants
 * to stay in step with the columns. onUpgrade only logs. A static flag about deleting epub data is
 * kept here for callers to set and read.
 */
package jp.cybevel.ebookset.cloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EBookDB extends SQLiteOpenHelper {
    /**
     * Log tag passed to EBookUtil.LogI by both lifecycle callbacks.
     */
    final String TAG = "EBookDB";

    /**
     * Static, so one value is shared by every EBookDB instance and by code that never builds one.
     * It starts false, and this class only stores it.
     */
    private static boolean mShouldDelEpub;

    public static void setShouldDelEpub(boolean b) {
        mShouldDelEpub = b;
    }

    public static boolean shouldDelEpub() { return mShouldDelEpub; }

	/**
	 * Passes a null cursor factory, so the default cursors are used. The constructor does not open
	 * the file; the first getReadableDatabase or getWritableDatabase call does. At that point,
	 * version 1 is compared with the stored version to choose between onCreate and onUpgrade.
	 */
	public EBookDB(Context ctx) {
		super(ctx, "ebook.db", null, 1);
	}

	/**
	 * Called by SQLiteOpenHelper only when the file has no schema yet, and inside a transaction.
	 * If any execSQL throws, no table is kept and the next open tries again. No statement refers
	 * to another table, so their order does not matter. A new table must get a line here, yet
	 * installs that already have the file will not run this method again.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
        EBookUtil.LogI(TAG, "onCreate");

		// テーブル新規作成
		db.execSQL(CREATE_TABLE_FAV);
		db.execSQL(CREATE_TABLE_MYLIB);
		db.execSQL(CREATE_TABLE_LASTPG);
		db.execSQL(CREATE_TABLE_MEM_ISSUE);
		db.execSQL(CREATE_TABLE_PDF);
		db.execSQL(CREATE_TABLE_NAVI_LIST);
		db.execSQL(CREATE_TABLE_NAVI_FILE);
		db.execSQL(CREATE_TABLE_EPUB_FILE_LIST);
		db.execSQL(CREATE_TABLE_EPUB_MYLIBRARY);
		db.execSQL(CREATE_TABLE_EPUB_DEF_PAGING);
		db.execSQL(CREATE_TABLE_MEMO);
		db.execSQL(CREATE_TABLE_EPUB_FAV);
		db.execSQL(CREATE_TABLE_EPUB_LASTPG);
		db.execSQL(CREATE_TABLE_EPUB_TEXT_SIZE);
		db.execSQL(CREATE_TABLE_MS);
		db.execSQL(CREATE_TABLE_UPTIME);
		db.execSQL(CREATE_TABLE_NEW_EXC);
		db.execSQL(CREATE_TABLE_SINGLE_IMG);
		db.execSQL(CREATE_TABLE_PEN_POINT);
		db.execSQL(CREATE_TABLE_PEN_PAGE);
        db.execSQL(CREATE_TABLE_ENTERPRISE);
	}
	/**
	 * Runs only when the stored version is lower than the one passed to the constructor. It logs
	 * the two numbers and changes nothing, so any schema change for existing installs needs a
	 * higher version number plus statements in this method.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        EBookUtil.LogI(TAG, "onUpgrade oldVersion : " + oldVersion + " newVersion : " + newVersion);
	}

	/**
	 * One row per PDF book code. A second insert for the same code breaks the unique constraint,
	 * so SQLiteDatabase.insert returns -1 for it, and existing rows must be changed by update or
	 * replace.
	 */
	private final String CREATE_TABLE_PDF = "create table pdf(pdfbookcode text not null unique, PDFisdown integer);";

	public static final String MEMO_IDX = "memoidx";
	public static final String MEMO_BOOK_CODE = "memocode";
	public static final String MEMO_PAGE = "memopage";
	public static final String MEMO_DATA = "memodata";
	public static final String TABLE_MEMO = "memo";
	/**
	 * memoidx is an autoincrement key, so SQLite assigns it and does not reuse a removed value.
	 * Book code and page have no constraint, so one page can hold many memos.
	 */
	private final String CREATE_TABLE_MEMO = "create table " + TABLE_MEMO + "(" + MEMO_IDX + " integer primary key autoincrement, " +
	                                                              MEMO_BOOK_CODE  + " text, " +
	                                                              MEMO_PAGE + " integer, " +
	                                                              MEMO_DATA + " text);";

	public static final String MS_BOOK_CODE = "msbookcode";
	public static final String MS_NAME = "msname";
	public static final String MS_IS_DOWN = "msisdown";
	public static final String TABLE_MS = "msoffice";
	/**
	 * Unique on book code, so each office document has one row. The column order in the statement
	 * differs from the constant order above, which matters only to inserts that rely on position.
	 */
	private final String CREATE_TABLE_MS = "create table " + TABLE_MS + "(" + MS_BOOK_CODE + " text not null unique, " +
	                                                             MS_IS_DOWN + " integer, " +
	                                                             MS_NAME + " text);";


	public static final String UPTIME_CODE = "uptimecode";
	public static final String UPTIME_TIME = "uptimetime";
	public static final String TABLE_UPTIME = "uptime";
	/**
	 * One time per code. The column has integer affinity, so SQLite stores a numeric-looking text
	 * value as a number and keeps other text as it is.
	 */
	private final String CREATE_TABLE_UPTIME = "create table " + TABLE_UPTIME + "(" + UPTIME_CODE + " text not null unique, " +
	                                                                 UPTIME_TIME + " integer);";

	public static final String NEW_EXC_BOOK_CODE = "newexcbookcode";
	public static final String TABLE_NEW_EXC = "newexc";
	/**
	 * Single-column table: a book code is either present or not, and a duplicate insert is
	 * rejected by the unique constraint.
	 */
	private final String CREATE_TABLE_NEW_EXC = "create table " + TABLE_NEW_EXC + "(" + NEW_EXC_BOOK_CODE + " text not null unique);";

	public final static String MYLIB_NAME_DEFAULT_VALUE = "MyBook1";

	/**
	 * The DDL default for mylibagent is the literal 'noagent', not this constant. Changing
	 * MYLIB_AGENT_DEFAULT_VALUE alone would leave rows inserted without an agent holding the old
	 * text.
	 */
	public final static String MYLIB_AGENT = "mylibagent";
	public final static String MYLIB_AGENT_DEFAULT_VALUE = "noagent";

	public static final String MYLIB_NAME = "mylibname";
	public static final String MYLIB_BOOK_CODE = "mylibbookcode";
	public static final String MYLIB_IS_DOWN = "mylibisdown";
	public static final String MYLIB_LAST_PAGE = "myliblastpage";
	public static final String MYLIB_TITLE = "mylibtitle";
	public static final String TABLE_MYLIB = "mylibrary";
	/**
	 * Book code is unique across the whole table, not per library name, so a book appears in at
	 * most one library row. The agent column gets 'noagent' whenever an insert leaves it out.
	 */
	private final String CREATE_TABLE_MYLIB = "create table " + TABLE_MYLIB + "(" + MYLIB_NAME + " text, " +
	                                                     MYLIB_BOOK_CODE + " text not null unique, " +
	                                                     MYLIB_IS_DOWN + " integer, " +
	                                                     MYLIB_LAST_PAGE + " integer, " +
	                                                     MYLIB_TITLE + " text, " +
	                                                     MYLIB_AGENT + " text default 'noagent');";


	public static final String PEN_POINT_CODE = "pencode";
	public static final String PEN_POINT_PAGE = "penpage";
	public static final String PEN_POINT_IDX = "penidx";
	public static final String PEN_POINT_COLOR = "pencolor";
	public static final String PEN_POINT_WIDTH = "penwidth";
	public static final String PEN_POINT_XY = "penxy";

	public static final String TABLE_PEN_POINT = "penpoint";
	/**
	 * No key or constraint, so any number of rows can share the same code, page and index.
	 * Removing one page's drawing means matching on both code and page.
	 */
	private final String CREATE_TABLE_PEN_POINT = "create table " + TABLE_PEN_POINT + "(" + PEN_POINT_CODE + " text, " +
	                                                                  PEN_POINT_PAGE + " integer, " +
	                                                                  PEN_POINT_IDX + " integer, " +
	                                                                  PEN_POINT_COLOR + " integer, " +
	                                                                  PEN_POINT_WIDTH + " integer, " +
	                                                                  PEN_POINT_XY + " text);";

	public static final String PEN_PAGE_CODE = "penpagecode";
	public static final String PEN_PAGE_PAGE = "penpagepage";

	public static final String TABLE_PEN_PAGE = "penpage";
	/**
	 * Also unconstrained, so the same code and page pair can be recorded more than once, and
	 * readers that expect one row per page see every copy.
	 */
	private final String CREATE_TABLE_PEN_PAGE = "create table " + TABLE_PEN_PAGE + "(" + PEN_PAGE_CODE + " text, " +
																	PEN_PAGE_PAGE + " integer);";

    public final static String TABLE_FAV = "ebookfav";
    public final static String FAV_BOOK_CODE = "favbookcode";
    public final static String FAV_PAGENO = "favpageno";
    /**
     * Neither column is unique, so the same book and page can be stored as a favourite more than
     * once.
     */
    private final String CREATE_TABLE_FAV = "create table " + TABLE_FAV + "(" + FAV_BOOK_CODE + " text, " +
                                                               FAV_PAGENO + " integer);";

    public final static String TABLE_MEM_ISSUE = "memoryissue";
    public final static String MEM_BOOK_CODE = "membookcode";
    public final static String MEM_ISSUE_CODE = "memissuecode";
    public final static String MEM_DOWN_VALUE = "memdownvalue";
    public final static String MEM_ISSUE_VALUE = "memissuevalue";
    /**
     * One row per book code. The three value columns are plain integers with no default, so an
     * insert that omits one leaves it null.
     */
    private final String CREATE_TABLE_MEM_ISSUE = "create table " + TABLE_MEM_ISSUE + "(" + MEM_BOOK_CODE + " text not null unique, " +
                                                                      MEM_ISSUE_CODE + " integer, " +
                                                                      MEM_ISSUE_VALUE + " integer, " +
                                                                      MEM_DOWN_VALUE + " integer);";

    public final static String TABLE_LASTPAGE = "ebooklastpg";
    public final static String LASTPG_BOOK_CODE = "lastpgbookcode";
    public final static String LASTPG_LAST_PAGE = "lastpglastpage";
    /**
     * Keeps the last page as an integer, one row per book, whereas epublastpg keeps its page as
     * text.
     */
    private final String CREATE_TABLE_LASTPG = "create table " + TABLE_LASTPAGE + "(" + LASTPG_BOOK_CODE + " text not null unique, " +
                                                                                LASTPG_LAST_PAGE + " integer);";

    /**
     * These epub-related names are private, unlike the public constants above, so code outside
     * this class cannot refer to these tables or columns through constants.
     */
    private final static String TABLE_NAVI_LIST = "epubnavlist";
    private final static String NAVI_LIST_IDX = "navlistidx";
    private final static String NAVI_LIST_CODE = "navlistcode";
    private final static String NAVI_LIST_NAME = "navlistname";
    private final static String NAVI_LIST_PATH = "navlistpath";
    /**
     * No unique column, so the same code and index can repeat across rows.
     */
    private final String CREATE_TABLE_NAVI_LIST = "create table " + TABLE_NAVI_LIST + "(" + NAVI_LIST_IDX + " integer, " +
                                                         NAVI_LIST_CODE + " text, " +
                                                         NAVI_LIST_NAME + " text, " +
                                                         NAVI_LIST_PATH + " text);";

    private final static String TABLE_NAVI_FILE = "epubnavfile";
    private final static String NAVI_FILE_IDX = "navfileidx";
    private final static String NAVI_FILE_CODE = "navfilecode";
    private final static String NAVI_FILE_PATH = "navfilepath";
    private final String CREATE_TABLE_NAVI_FILE = "create table " + TABLE_NAVI_FILE + "(" + NAVI_FILE_IDX + " integer, " +
            NAVI_FILE_CODE + " text, " +
            NAVI_FILE_PATH + " text);";

    private final static String TABLE_EPUB_FILE_LIST = "epubfilelist";
    private final static String EPUB_FILE_LIST_IDX = "filelistidx";
    private final static String EPUB_FILE_LIST_CODE = "filelistcode";
    private final static String EPUB_FILE_LIST_TITLE = "filelisttitle";
    private final static String EPUB_FILE_LIST_DIR = "filelistdir";
    private final static String EPUB_FILE_LIST_FILE = "filelistfile";
    private final String CREATE_TABLE_EPUB_FILE_LIST = "create table " + TABLE_EPUB_FILE_LIST + "(" + EPUB_FILE_LIST_IDX + " integer, " +
                                                                   EPUB_FILE_LIST_CODE + " text, " +
                                                                   EPUB_FILE_LIST_TITLE + " text, " +
                                                                   EPUB_FILE_LIST_DIR + " text, " +
                                                                   EPUB_FILE_LIST_FILE + " text);";

    private final static String TABLE_EPUB_MYLIBRARY = "epubmylibrary";
    private final static String EPUB_MYLIB_BOOK_CODE = "epubmylibbookcode";
    private final static String EPUB_MYLIB_NAME = "epubmylibname";
    private final static String EPUB_MYLIB_IS_IMPORT = "epubmylibisimport";
    private final static String EPUB_MYLIB_IS_NAV = "epubmylibisnav";
    private final static String EPUB_MYLIB_LAST_PAGE = "epubmyliblastpage";
    private final static String EPUB_MYLIB_DIR_VALUE = "epubmylibdirvalue";
    private final static String EPUB_MYLIB_FIX_LAY = "epubmylibfixedlay";
    private final static String EPUB_MYLIB_ISLAND = "epubmylibland";

    /**
     * Unique on book code, like epublastpg and epubtextsize. The import, nav, fixed-layout and
     * land values are stored as integers.
     */
    private final String CREATE_TABLE_EPUB_MYLIBRARY = "create table " + TABLE_EPUB_MYLIBRARY + "(" + EPUB_MYLIB_BOOK_CODE + " text not null unique, " +
                                                                          EPUB_MYLIB_NAME + " text, " +
                                                                          EPUB_MYLIB_IS_IMPORT + " integer, " +
                                                                          EPUB_MYLIB_IS_NAV + " integer, " +
                                                                          EPUB_MYLIB_LAST_PAGE + " integer," +
                                                                          EPUB_MYLIB_DIR_VALUE + " text, " +
                                                                          EPUB_MYLIB_FIX_LAY + " integer, " +
                                                                          EPUB_MYLIB_ISLAND + " integer);";

    private final static String TABLE_EPUB_DEF_PAGING = "epubdefpaging";
    private final static String EPUB_PAGING_IDX = "pagingidx";
    private final static String EPUB_PAGING_CODE = "pagingcode";
    private final static String EPUB_PAGING_GAP = "paginggap";
    private final static String EPUB_PAGING_ISLAND = "pagingisland";
    private final static String EPUB_PAGING_FILE_IDX = "pagingfileidx";
    private final static String EPUB_PAGING_START_PAGE = "pagingstartpage";
    private final static String EPUB_PAGING_COUNT = "pagingcount";
    /**
     * No constraint, so several paging rows may share a code and file index. The statement ends
     * without a semicolon, which execSQL accepts because it runs one statement.
     */
    private final String CREATE_TABLE_EPUB_DEF_PAGING = "create table " + TABLE_EPUB_DEF_PAGING + "(" + EPUB_PAGING_IDX + " integer, " +
                                                                        EPUB_PAGING_CODE + " text, " +
                                                                        EPUB_PAGING_GAP + " integer, " +
                                                                        EPUB_PAGING_ISLAND + " integer, " +
                                                                        EPUB_PAGING_FILE_IDX + " integer, " +
                                                                        EPUB_PAGING_START_PAGE + " integer, " +
                                                                        EPUB_PAGING_COUNT + " integer)";

    private final static String TABLE_EPUB_FAV = "epubfav";
    private final static String EPUB_FAV_BOOK_CODE = "epubfavbookcode";
    private final static String EPUB_FAV_PAGE = "epubfavpage";
    /**
     * The page is kept as text here, unlike the integer page in ebookfav, and book and page pairs
     * may repeat.
     */
    private final String CREATE_TABLE_EPUB_FAV = "create table " + TABLE_EPUB_FAV + "(" + EPUB_FAV_BOOK_CODE + " text, " +
                                                                       EPUB_FAV_PAGE + " text);";

    private final static String TABLE_EPUB_LASTPG = "epublastpg";
    private final static String EPUB_LASTPG_CODE = "epublastpgcode";
    private final static String EPUB_LASTPG_PAGE = "epublastpgpage";
    private final String CREATE_TABLE_EPUB_LASTPG = "create table " + TABLE_EPUB_LASTPG + "(" + EPUB_LASTPG_CODE + " text not null unique, " +
                                                                         EPUB_LASTPG_PAGE + " text);";

    private final static String TABLE_EPUB_TEXT_SIZE = "epubtextsize";
    private final static String EPUB_TXTSIZ_CODE = "textsizcode";
    private final static String EPUB_TXTSIZ_GAP = "textsizgap";
    /**
     * One text-size gap per book code, stored as text and replaced rather than duplicated because
     * of the unique constraint.
     */
    private final String CREATE_TABLE_EPUB_TEXT_SIZE = "create table " + TABLE_EPUB_TEXT_SIZE + "(" + EPUB_TXTSIZ_CODE + " text not null unique, " +
                                                                              EPUB_TXTSIZ_GAP + " text);";

    /**
     * Must equal the table name written literally in CREATE_TABLE_PDF, since that statement does
     * not use this constant.
     */
    public final static String TABLE_PDF = "pdf";

    /**
     * This table has no name or column constants, so this SQL text is the only place its names
     * appear. It has no key or constraint, so rows repeat freely.
     */
    private final String CREATE_TABLE_ENTERPRISE = "create table enterprise(enter_menu integer, enter_type integer, enter_idx integer, enter_data_fst text, enter_data_snt text);";

    private static final String TABLE_SINGLE_IMG = "singleimg";
    private static final String SINGLE_IMG_CODE = "singlecode";
    private static final String SINGLE_IMG_IDX = "singleidx";
    private static final String SINGLE_IMG_FILE = "singlefile";
    private final String CREATE_TABLE_SINGLE_IMG = "create table " + TABLE_SINGLE_IMG + "(" + SINGLE_IMG_CODE + " text, " +
                                                                   SINGLE_IMG_IDX + " integer, " +
                                                                   SINGLE_IMG_FILE + " test);";

}
