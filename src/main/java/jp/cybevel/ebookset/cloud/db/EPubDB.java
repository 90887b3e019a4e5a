/*
 * Collects the SQLite table and column names and the statements that create the EPUB tables: a
 * per-book library row, file and navigation lists, favourites, last page, pagination, text size
 * and single-image records. The constants only build strings; nothing here runs SQL. Create
 * statements and queries share these names, so renaming a constant changes only tables created
 * afterwards, while existing tables keep their old column names.
 */
package jp.cybevel.ebookset.cloud.db;

public class EPubDB {

	public static final String TABLE_EPUB_MYLIB = "epubmylibrary";

	public static final String EPUB_MYLIB_BOOK_CODE = "epubmylibbookcode";
	public static final String EPUB_MYLIB_NAME = "epubmylibname";
	public static final String EPUB_MYLIB_IS_IMPORT = "epubmylibisimport";
	public static final String EPUB_MYLIB_IS_NAV = "epubmylibisnav";
	public static final String EPUB_MYLIB_LAST_PAGE = "epubmyliblastpage";
	public static final String EPUB_MYLIB_DIR_VALUE = "epubmylibdirvalue";
	public static final String EPUB_MYLIB_IS_FIXEDLAY = "epubmylibfixedlay";
	
	/**
	 * Also present in CREATE_EPUB_MYLIB; tables made without it get it from
	 * ALTER_TABLE_EPUB_MYLIB_LAND.
	 */
	public static final String EPUB_MYLIB_IS_LAND = "epubmylibland";

	/**
	 * The book code is unique and not null, so there is one row per book and inserting an existing
	 * code fails with a constraint error. Both flag columns are already included here.
	 */
	public static final String CREATE_EPUB_MYLIB = "create table " + TABLE_EPUB_MYLIB + "("
			+ EPUB_MYLIB_BOOK_CODE + " text not null unique" + ", " + EPUB_MYLIB_NAME + " text" + ", "
			+ EPUB_MYLIB_IS_IMPORT + " integer" + ", " + EPUB_MYLIB_IS_NAV + " integer" + ", "
			+ EPUB_MYLIB_LAST_PAGE + " integer" + "," + EPUB_MYLIB_DIR_VALUE + " text" + ", "
			+ EPUB_MYLIB_IS_FIXEDLAY + " integer" + ", " + EPUB_MYLIB_IS_LAND + " integer);";
	
	/**
	 * Adds the column with default 0 to a table that lacks it; SQLite rejects adding a column that
	 * already exists, so this must run only on tables created without it.
	 */
	public static final String ALTER_TABLE_EPUB_MYLIB_LAND = "alter table " + TABLE_EPUB_MYLIB + " add column "
			+ EPUB_MYLIB_IS_LAND + " integer default 0;";
	
	/**
	 * Same pattern for the fixed-layout flag, also defaulting to 0.
	 */
	public static final String ALTER_TABLE_EPUB_MYLIB = "alter table " + TABLE_EPUB_MYLIB + " add column "
			+ EPUB_MYLIB_IS_FIXEDLAY + " integer default 0;";

	public static final String TABLE_FILELIST = "epubfilelist";

	public static final String FILELIST_IDX = "filelistidx";
	public static final String FILELIST_BOOK_CODE = "filelistcode";
	public static final String FILELIST_TITLE = "filelisttitle";
	public static final String FILELIST_DIR = "filelistdir";
	public static final String FILELIST_FILE = "filelistfile";

	/**
	 * No column here is unique or a key, so several identical rows for a book are allowed.
	 */
	public static final String CREATE_FILELIST = "create table " + TABLE_FILELIST + "("
			+ FILELIST_IDX + " integer" + ", " + FILELIST_BOOK_CODE + " text" + ", "
			+ FILELIST_TITLE + " text" + ", " + FILELIST_DIR + " text" + ", " + FILELIST_FILE
			+ " text" + ");";

	public static final String TABLE_NAVFILE = "epubnavfile";

	public static final String NAVFILE_IDX = "navfileidx";
	public static final String NAVFILE_BOOK_CODE = "navfilecode";
	public static final String NAVFILE_PATH = "navfilepath";

	public static final String CREATE_NAVFILE = "create table " + TABLE_NAVFILE + "("
			+ NAVFILE_IDX + " integer" + ", " + NAVFILE_BOOK_CODE + " text" + ", " + NAVFILE_PATH
			+ " text" + ");";

	public static final String TABLE_NAVLIST = "epubnavlist";

	public static final String NAVLIST_IDX = "navlistidx";
	public static final String NAVLIST_BOOK_CODE = "navlistcode";
	public static final String NAVLIST_NAME = "navlistname";
	public static final String NAVLISTPATH = "navlistpath";

	public static final String CREATE_NAVLIST = "create table " + TABLE_NAVLIST + "("
			+ NAVLIST_IDX + " integer" + ", " + NAVLIST_BOOK_CODE + " text" + ", " + NAVLIST_NAME
			+ " text" + ", " + NAVLISTPATH + " text" + ");";

	public static final String TABLE_FAV_EP = "epubfav";

	public static final String FAV_EP_BOOK_CODE = "epubfavbookcode";
	public static final String FAV_EP_PAGE = "epubfavpage";

	public static final String CREATE_EPUB_FAV = "create table " + TABLE_FAV_EP + "("
			+ FAV_EP_BOOK_CODE + " text" + ", " + FAV_EP_PAGE + " text" + ");";

	public static final String TABLE_LASTPAGE_EP = "epublastpg";

	public static final String LASTPG_EP_BOOK_CODE = "epublastpgcode";
	public static final String LASTPG_EP_LAST_PAGE = "epublastpgpage";

	/**
	 * One row per book code; the page is stored as text, unlike the integer last-page column in
	 * the library table.
	 */
	public static final String CREATE_EPUB_LASTPG = "create table " + TABLE_LASTPAGE_EP + "("
			+ LASTPG_EP_BOOK_CODE + " text not null unique" + ", " + LASTPG_EP_LAST_PAGE
			+ " text" + ");";

	public static final String TABLE_PAGING = "epubdefpaging";

	public static final String PAGING_IDX = "pagingidx";
	public static final String PAGING_BOOK_CODE = "pagingcode";
	public static final String PAGING_GAP = "paginggap";
	public static final String PAGING_IS_LAND = "pagingisland";
	public static final String PAGING_FILE_INDEX = "pagingfileidx";
	public static final String PAGING_START_PAGE = "pagingstartpage";
	public static final String PAGING_COUNT = "pagingcount";
	

	/**
	 * Gap, orientation flag, file index, start page and count are integers per book, and no column
	 * is unique.
	 */
	public static final String CREATE_PAGING = "create table " + TABLE_PAGING + "("
			+ PAGING_IDX + " integer" + ", " + PAGING_BOOK_CODE + " text" + ", " + PAGING_GAP
			+ " integer" + ", " + PAGING_IS_LAND + " integer" + ", " + PAGING_FILE_INDEX
			+ " integer" + ", " + PAGING_START_PAGE + " integer" + ", " + PAGING_COUNT
			+ " integer)";

	public static final String TABLE_TEXTSIZE_EP = "epubtextsize";

	public static final String TEXTSIZE_EP_BOOK_CODE = "textsizcode";
	public static final String TEXTSIZE_EP_GAP = "textsizgap";

	/**
	 * The unique book code keeps one text-size entry per book; the value column is text.
	 */
	public static final String CREATE_TEXTSIZE_EP = "create table " + TABLE_TEXTSIZE_EP + "("
			+ TEXTSIZE_EP_BOOK_CODE + " text not null unique" + ", " + TEXTSIZE_EP_GAP + " text"
			+ ");";

	public static final String TABLE_SINGLE_IMG = "singleimg";

	public static final String SINGLE_IMG_CODE = "singlecode";
	public static final String SINGLE_IMG_IDX = "singleidx";
	public static final String SINGLE_IMG_FILE = "singlefile";

	public static final String CREATE_SINGLE_IMG = "create table " + TABLE_SINGLE_IMG + "("
			+ SINGLE_IMG_CODE + " text" + ", " + SINGLE_IMG_IDX + " integer" + ", "
			+ SINGLE_IMG_FILE + " test" + ");";
}
