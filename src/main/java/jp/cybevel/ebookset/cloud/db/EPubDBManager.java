/*
 * Persists and reloads what an EPUB import and reading session needs per book code: library flags,
 * spine and nav file lists, per-size paging tables, single-image pages, bookmarks, last position
 * and text size. Every write goes through replaceRows, which deletes the book's matching rows and
 * inserts the new ones. Every read goes through readFirst or readRows with a RowReader that turns
 * the current cursor row into a value. List tables store each item's list position as idx and read
 * back ordered by it, so the order handed in is the order returned. getInstance creates the single
 * shared instance on demand, and destroy closes it and forgets it.
 */
package jp.cybevel.ebookset.cloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.cybevel.ebookset.cloud.data.EPubPagingData;
import jp.cybevel.ebookset.cloud.epubdata.EPubFileData;
import jp.cybevel.ebookset.cloud.epubdata.EPubNavData;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * The EPUB tables of ebook.db (created by EBookDB, names in EPubDB). As in EBookDBManager, each
 * public method opens its own handle into mSqlDB and closes it before returning, so calls on the
 * one instance are not meant to overlap. Every insert for a book first deletes that book's old
 * rows, so an import that is run again replaces what an earlier one stored.
 */
public class EPubDBManager {
    /**
     * Opens ebook.db for every call; close sets it to null, so an instance is finished once
     * destroy has run and getInstance must build a new one.
     */
    EBookDB mEbookDB;
    /**
     * Reassigned at the start of each public call and closed before that call returns, so between
     * calls it never holds a usable open handle.
     */
    SQLiteDatabase mSqlDB;

    /**
     * Created lazily by getInstance and cleared by destroy; being public, it can also be read
     * directly, and it is then null before the first getInstance or after destroy.
     */
    public static EPubDBManager mIns = null;
    final String TAG = "EPubDBManager";

    private EPubDBManager(Context context) {
        mEbookDB = new EBookDB(context);
    }

    /**
     * Later calls return the existing instance and ignore their context; the application context
     * is kept so the singleton never holds on to an Activity.
     */
    public static EPubDBManager getInstance(Context conte) {
        if (null != mIns) {
            return mIns;
        }

        mIns = new EPubDBManager(conte.getApplicationContext());

        return mIns;
    }

    /**
     * Closes the last handle and then the helper; it is reached only through destroy.
     */
    private void close() {
        EBookUtil.LogI(TAG, "close !!");
        if (mSqlDB != null) {
            mSqlDB.close();
        }
        mSqlDB = null;
        mEbookDB.close();
        mEbookDB = null;
    }

    /**
     * With no instance this only leaves mIns null; the next getInstance then opens a new helper.
     */
    public static void destroy() {
        if (null != mIns) {
            mIns.close();
        }
        mIns = null;
    }

    /**
     * Bind arguments here are all strings, so true is written as "1" and false as "0"; the reads
     * compare the integer column with 1.
     */
    private String getBool(boolean b) {
        return b ? "1" : "0";
    }

    /**
     * One value read out of the cursor's current row.
     */
    private interface RowReader<T> {
        /**
         * Implementations read columns by position from the row the cursor stands on and do not
         * move the cursor; readFirst and readRows do the moving.
         */
        T read(Cursor cursor);
    }

    /**
     * Reads column 0 as text, so a query using it must select the wanted column first.
     */
    private static final RowReader<String> READ_STRING = new RowReader<String>() {
        @Override
        public String read(Cursor cursor) {
            return cursor.getString(0);
        }
    };

    /**
     * Reads column 0 as an int; used for the flag and text size gap columns.
     */
    private static final RowReader<Integer> READ_INT = new RowReader<Integer>() {
        @Override
        public Integer read(Cursor cursor) {
            return cursor.getInt(0);
        }
    };

    /**
     * Deletes a book's old rows (deleteSql), then inserts each of rows (insertSql), on one
     * writable handle that is closed either way. Logged as method, the code and logText.
     */
    private void replaceRows(String method, String code, String logText, String deleteSql, String[] deleteArgs, String insertSql, String[]... rows) {
        // There is no transaction: if one insert throws, the delete and the earlier inserts stay,
        // and the error is only logged, so the caller gets no failure back.
        try {
            mSqlDB = mEbookDB.getWritableDatabase();
            // With an empty rows array only this delete runs, which clears the book's rows in that
            // table.
            mSqlDB.execSQL(deleteSql, deleteArgs);
            for (String[] row : rows) {
                mSqlDB.execSQL(insertSql, row);
            }
            EBookUtil.LogI(TAG, method + " code : " + code + logText);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, method + " error code : " + code + " : " + e.getMessage());
        } finally {
            // Runs on success and on failure so the writable handle is released before the next
            // call opens one.
            mSqlDB.close();
        }
    }

    /**
     * The first row of the query read by reader, or none when there is no row.
     */
    private <T> T readFirst(T none, RowReader<T> reader, String sql, String... args) {
        // none is what comes back when nothing matches, e.g. readFirst(0, READ_INT, ...) for a
        // book without a text size row returns 0.
        mSqlDB = mEbookDB.getReadableDatabase();
        Cursor cursor = mSqlDB.rawQuery(sql, args);
        T re = none;
        if (cursor == null) {
            mSqlDB.close();
            return re;
        }
        // Only the first row is read; any further matching rows are ignored.
        if (cursor.moveToFirst()) {
            re = reader.read(cursor);
        }
        cursor.close();
        mSqlDB.close();
        return re;
    }

    /**
     * Every row of the query read by reader, logged as logText and the size. When there is no
     * row: null for nullIfNone, else an empty list.
     */
    private <T> ArrayList<T> readRows(String logText, boolean nullIfNone, RowReader<T> reader, String sql, String... args) {
        // Callers passing nullIfNone true get null rather than an empty list when nothing matches
        // and must check for null; getFavList passes false and always gets a list.
        mSqlDB = mEbookDB.getReadableDatabase();
        Cursor cursor = mSqlDB.rawQuery(sql, args);
        if (cursor == null) {
            mSqlDB.close();
            return nullIfNone ? null : new ArrayList<T>();
        }
        // Counting first lets the nullIfNone case return before any list is built.
        if (nullIfNone && cursor.getCount() < 1) {
            cursor.close();
            mSqlDB.close();
            return null;
        }
        ArrayList<T> list = new ArrayList<T>();
        // moveToFirst is false on an empty cursor, which leaves the empty list for callers that
        // passed nullIfNone false.
        if (cursor.moveToFirst()) {
            do {
                list.add(reader.read(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        mSqlDB.close();
        EBookUtil.LogI(TAG, logText + " size : " + list.size());
        return list;
    }

    /**
     * One library row per imported book: import and nav flags, fixed layout and landscape. The
     * name column gets the default library name, the last page 0 and the direction null (set
     * later by updateMyLibDir).
     */
    public void insertMyLib(String code, boolean isImport, boolean isNav, boolean isFixed, boolean isLand) {
        // The insert lists no direction column, so running this again for a book drops any
        // direction updateMyLibDir stored before, until it is set again.
        replaceRows("insertMyLib", code, " import " + isImport + " nav " + isNav + " fixed " + isFixed + " land " + isLand,
                "delete from " + EPubDB.TABLE_EPUB_MYLIB + " where " + EPubDB.EPUB_MYLIB_BOOK_CODE + "=?;", new String[]{code},
                "insert into " + EPubDB.TABLE_EPUB_MYLIB + "(" + EPubDB.EPUB_MYLIB_BOOK_CODE + ", " + EPubDB.EPUB_MYLIB_NAME + ", "
                        + EPubDB.EPUB_MYLIB_IS_IMPORT + ", " + EPubDB.EPUB_MYLIB_IS_NAV + ", " + EPubDB.EPUB_MYLIB_LAST_PAGE + ", "
                        + EPubDB.EPUB_MYLIB_IS_FIXEDLAY + ", " + EPubDB.EPUB_MYLIB_IS_LAND + ") values(?,?,?,?,?,?,?);",
                new String[]{code, EBookDB.MYLIB_NAME_DEFAULT_VALUE, getBool(isImport), getBool(isNav), "0", getBool(isFixed), getBool(isLand)});
    }

    /**
     * Null when the book has no library row.
     */
    private EPubMyLib getMyLib(String code) {
        // The select lists code, name, import flag, nav flag, last page and direction in the order
        // the EPubMyLib constructor takes them; change both together.
        return readFirst(null, new RowReader<EPubMyLib>() {
            @Override
            public EPubMyLib read(Cursor cursor) {
                return new EPubMyLib(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getString(5));
            }
        }, "select " + EPubDB.EPUB_MYLIB_BOOK_CODE + ", " + EPubDB.EPUB_MYLIB_NAME + ", "
                + EPubDB.EPUB_MYLIB_IS_IMPORT + ", " + EPubDB.EPUB_MYLIB_IS_NAV + ", " + EPubDB.EPUB_MYLIB_LAST_PAGE + ", "
                + EPubDB.EPUB_MYLIB_DIR_VALUE + " from " + EPubDB.TABLE_EPUB_MYLIB + " where " + EPubDB.EPUB_MYLIB_BOOK_CODE + "=?;", code);
    }

    public boolean isImport(String code) {
        EPubMyLib myLib = getMyLib(code);
        // A book with no library row counts as not imported; only a stored 1 counts as imported.
        boolean re = (myLib != null && myLib.getIsImport() == 1);
        EBookUtil.LogI(TAG, "isImport " + code + " : " + re);
        return re;
    }

    public boolean isNav(String code) {
        EPubMyLib myLib = getMyLib(code);
        return (myLib != null && myLib.getIsNav() == 1);
    }

    /**
     * The stored writing direction ("vertical-rl", "rtl" ...), or null when none was stored.
     */
    public String getMyLibDirValue(String code) {
        EPubMyLib myLib = getMyLib(code);
        if (myLib == null) {
            return null;
        }
        EBookUtil.LogI(TAG, "getMyLibDirValue " + code + " : " + myLib.getDirValue());
        return myLib.getDirValue();
    }

    public void updateMyLibDir(String code, String dir) {
        try {
            // This only updates: for a book with no library row nothing changes and no error is
            // logged, so insertMyLib has to run first for the direction to be kept.
            mSqlDB = mEbookDB.getWritableDatabase();
            mSqlDB.execSQL("update " + EPubDB.TABLE_EPUB_MYLIB + " set " + EPubDB.EPUB_MYLIB_DIR_VALUE + "=? where " + EPubDB.EPUB_MYLIB_BOOK_CODE + "=?;",
                    new String[]{dir, code});
            EBookUtil.LogI(TAG, "updateMyLibDir code : " + code + " dir : " + dir);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "updateMyLibDir error code : " + code + " : " + e.getMessage());
        } finally {
            mSqlDB.close();
        }
    }

    /**
     * Reads one integer flag column of the library row; a missing row reads as false.
     */
    private boolean getMyLibFlag(String code, String column) {
        // column is pasted into the SQL text, so it must be one of the EPubDB column names; the
        // default 0 makes a missing row false, and only a stored 1 gives true.
        boolean re = (readFirst(0, READ_INT, "select " + column + " from " + EPubDB.TABLE_EPUB_MYLIB + " where " + EPubDB.EPUB_MYLIB_BOOK_CODE + "=?;",
                code) == 1);
        EBookUtil.LogI(TAG, column + " " + code + " : " + re);
        return re;
    }

    public boolean isFixedLay(String code) {
        return getMyLibFlag(code, EPubDB.EPUB_MYLIB_IS_FIXEDLAY);
    }

    public boolean isLand(String code) {
        return getMyLibFlag(code, EPubDB.EPUB_MYLIB_IS_LAND);
    }

    /**
     * The spine files in reading order: title, directory (absolute, ending in "/") and file name.
     */
    public void insertFilelist(String code, ArrayList<EPubFileData> list) {
        // Each file's list position becomes its idx, e.g. three files get 0, 1 and 2, which
        // getFileList sorts by to give the list back as it was passed.
        String[][] rows = new String[list.size()][];
        for (int i = 0; i < rows.length; i++) {
            EPubFileData fd = list.get(i);
            rows[i] = new String[]{String.valueOf(i), code, fd.getTitle(), fd.getDir(), fd.getFile()};
        }
        replaceRows("insertFilelist", code, " size : " + rows.length,
                "delete from " + EPubDB.TABLE_FILELIST + " where " + EPubDB.FILELIST_BOOK_CODE + "=?;", new String[]{code},
                "insert into " + EPubDB.TABLE_FILELIST + "(" + EPubDB.FILELIST_IDX + ", " + EPubDB.FILELIST_BOOK_CODE + ", "
                        + EPubDB.FILELIST_TITLE + ", " + EPubDB.FILELIST_DIR + ", " + EPubDB.FILELIST_FILE + ") values(?,?,?,?,?);", rows);
    }

    /**
     * Null, not an empty list, when the book has no files.
     */
    public ArrayList<EPubFileData> getFileList(String code) {
        return readRows("getFileList", true, new RowReader<EPubFileData>() {
            @Override
            public EPubFileData read(Cursor cursor) {
                // Columns are read as title, dir, file, the order the select below names them.
                return new EPubFileData(cursor.getString(0), cursor.getString(1), cursor.getString(2));
            }
        }, "select " + EPubDB.FILELIST_TITLE + ", " + EPubDB.FILELIST_DIR + ", " + EPubDB.FILELIST_FILE
                + " from " + EPubDB.TABLE_FILELIST + " where " + EPubDB.FILELIST_BOOK_CODE + "=? order by " + EPubDB.FILELIST_IDX + ";", code);
    }

    /**
     * The files the nav document points at, each once, in nav order (absolute paths).
     */
    public void insertNavFile(String code, ArrayList<String> files) {
        // As in insertFilelist, the list position is the idx that getNavFile sorts by.
        String[][] rows = new String[files.size()][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new String[]{String.valueOf(i), code, files.get(i)};
        }
        replaceRows("insertNavFile", code, " size : " + rows.length,
                "delete from " + EPubDB.TABLE_NAVFILE + " where " + EPubDB.NAVFILE_BOOK_CODE + "=?;", new String[]{code},
                "insert into " + EPubDB.TABLE_NAVFILE + "(" + EPubDB.NAVFILE_IDX + ", " + EPubDB.NAVFILE_BOOK_CODE + ", "
                        + EPubDB.NAVFILE_PATH + ") values(?,?,?);", rows);
    }

    /**
     * Null when the book has no nav files.
     */
    public ArrayList<String> getNavFile(String code) {
        return readRows("getNavFile", true, READ_STRING, "select " + EPubDB.NAVFILE_PATH + " from " + EPubDB.TABLE_NAVFILE + " where "
                + EPubDB.NAVFILE_BOOK_CODE + "=? order by " + EPubDB.NAVFILE_IDX + ";", code);
    }

    /**
     * The nav entries in document order: name and target (absolute path, with any #fragment).
     */
    public void insertNavlist(String code, ArrayList<EPubNavData> list) {
        String[][] rows = new String[list.size()][];
        for (int i = 0; i < rows.length; i++) {
            EPubNavData nd = list.get(i);
            // Name and href go to the name and path columns, and getNavList reads them back in
            // that order.
            rows[i] = new String[]{String.valueOf(i), code, nd.getName(), nd.getHref()};
        }
        replaceRows("insertNavlist", code, " size : " + rows.length,
                "delete from " + EPubDB.TABLE_NAVLIST + " where " + EPubDB.NAVLIST_BOOK_CODE + "=?;", new String[]{code},
                "insert into " + EPubDB.TABLE_NAVLIST + "(" + EPubDB.NAVLIST_IDX + ", " + EPubDB.NAVLIST_BOOK_CODE + ", "
                        + EPubDB.NAVLIST_NAME + ", " + EPubDB.NAVLISTPATH + ") values(?,?,?,?);", rows);
    }

    /**
     * Null when the book has no nav entries.
     */
    public ArrayList<EPubNavData> getNavList(String code) {
        return readRows("getNavList", true, new RowReader<EPubNavData>() {
            @Override
            public EPubNavData read(Cursor cursor) {
                return new EPubNavData(cursor.getString(0), cursor.getString(1));
            }
        }, "select " + EPubDB.NAVLIST_NAME + ", " + EPubDB.NAVLISTPATH + " from " + EPubDB.TABLE_NAVLIST + " where "
                + EPubDB.NAVLIST_BOOK_CODE + "=? order by " + EPubDB.NAVLIST_IDX + ";", code);
    }

    /**
     * The page written for a spine file whose body is a single image; one row per file.
     */
    public void insertSingleImg(String code, int fileIdx, String path) {
        // The delete is keyed by both code and file index, so it replaces only this file's page
        // and leaves the book's other single image rows alone.
        replaceRows("insertSingleImg", code, " idx : " + fileIdx + " path : " + path,
                "delete from " + EPubDB.TABLE_SINGLE_IMG + " where " + EPubDB.SINGLE_IMG_CODE + "=? and " + EPubDB.SINGLE_IMG_IDX + "=?;",
                new String[]{code, String.valueOf(fileIdx)},
                "insert into " + EPubDB.TABLE_SINGLE_IMG + "(" + EPubDB.SINGLE_IMG_CODE + ", " + EPubDB.SINGLE_IMG_IDX + ", "
                        + EPubDB.SINGLE_IMG_FILE + ") values(?,?,?);", new String[]{code, String.valueOf(fileIdx), path});
    }

    /**
     * Null when the file has no single image page.
     */
    public String getSingleImg(String code, int fileIdx) {
        return readFirst(null, READ_STRING, "select " + EPubDB.SINGLE_IMG_FILE + " from " + EPubDB.TABLE_SINGLE_IMG + " where " + EPubDB.SINGLE_IMG_CODE
                + "=? and " + EPubDB.SINGLE_IMG_IDX + "=?;", code, String.valueOf(fileIdx));
    }

    /**
     * The start page and page count of every file, measured at one text size gap and orientation.
     * Earlier rows for the same book, gap and orientation are replaced.
     */
    public void insertPagingData(String code, int gap, boolean isLand, ArrayList<EPubPagingData> list) {
        // idx is the row's position in list, kept apart from the file index stored beside it, so
        // rows come back in the order given even if file indexes are not sorted.
        String[][] rows = new String[list.size()][];
        for (int i = 0; i < rows.length; i++) {
            EPubPagingData pd = list.get(i);
            rows[i] = new String[]{String.valueOf(i), code, String.valueOf(gap), getBool(isLand), String.valueOf(pd.getFileIdx()),
                    String.valueOf(pd.getStartPage()), String.valueOf(pd.getPageCount())};
        }
        // The delete is scoped to gap and orientation, so pagings measured at other text sizes or
        // in the other orientation stay stored next to this one.
        replaceRows("insertPagingData", code, " gap : " + gap + " land : " + isLand + " size : " + rows.length,
                "delete from " + EPubDB.TABLE_PAGING + " where " + EPubDB.PAGING_BOOK_CODE + "=? and " + EPubDB.PAGING_GAP + "=? and "
                        + EPubDB.PAGING_IS_LAND + "=?;", new String[]{code, String.valueOf(gap), getBool(isLand)},
                "insert into " + EPubDB.TABLE_PAGING + "(" + EPubDB.PAGING_IDX + ", " + EPubDB.PAGING_BOOK_CODE + ", "
                        + EPubDB.PAGING_GAP + ", " + EPubDB.PAGING_IS_LAND + ", " + EPubDB.PAGING_FILE_INDEX + ", "
                        + EPubDB.PAGING_START_PAGE + ", " + EPubDB.PAGING_COUNT + ") values(?,?,?,?,?,?,?);", rows);
    }

    /**
     * Null when the book was not paged at this gap and orientation.
     */
    public ArrayList<EPubPagingData> getPagingData(String code, int gap, boolean isLand) {
        // The same gap and orientation as in insertPagingData must be passed to find the rows; any
        // other pair returns null.
        return readRows("getPagingData gap : " + gap + " land : " + isLand, true, new RowReader<EPubPagingData>() {
            @Override
            public EPubPagingData read(Cursor cursor) {
                return new EPubPagingData(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
            }
        }, "select " + EPubDB.PAGING_FILE_INDEX + ", " + EPubDB.PAGING_START_PAGE + ", " + EPubDB.PAGING_COUNT
                + " from " + EPubDB.TABLE_PAGING + " where " + EPubDB.PAGING_BOOK_CODE + "=? and " + EPubDB.PAGING_GAP + "=? and "
                + EPubDB.PAGING_IS_LAND + "=? order by " + EPubDB.PAGING_IDX + ";", code, String.valueOf(gap), getBool(isLand));
    }

    /**
     * Bookmarks are stored as position ratios (see EPubDataViewer.processFavPage). The whole set
     * is replaced.
     */
    public void insertFav(String code, ArrayList<String> favList) {
        // Bookmark rows carry no idx and getFavList has no order by, so the order read back is
        // whatever SQLite returns.
        String[][] rows = new String[favList.size()][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new String[]{code, favList.get(i)};
        }
        replaceRows("insertFav", code, " size : " + rows.length,
                "delete from " + EPubDB.TABLE_FAV_EP + " where " + EPubDB.FAV_EP_BOOK_CODE + "=?;", new String[]{code},
                "insert into " + EPubDB.TABLE_FAV_EP + "(" + EPubDB.FAV_EP_BOOK_CODE + ", " + EPubDB.FAV_EP_PAGE + ") values(?,?);", rows);
    }

    /**
     * An empty list when the book has no bookmarks.
     */
    public ArrayList<String> getFavList(String code) {
        return readRows("getFavList", false, READ_STRING, "select " + EPubDB.FAV_EP_PAGE + " from " + EPubDB.TABLE_FAV_EP + " where "
                + EPubDB.FAV_EP_BOOK_CODE + "=?;", code);
    }

    /**
     * The last page read, stored as a position ratio; one row per book.
     */
    public void insertLastPage(String code, String page) {
        // The page ratio is stored as text, exactly as given; the delete keeps a single row per
        // book.
        replaceRows("insertLastPage", code, " page : " + page,
                "delete from " + EPubDB.TABLE_LASTPAGE_EP + " where " + EPubDB.LASTPG_EP_BOOK_CODE + "=?;", new String[]{code},
                "insert into " + EPubDB.TABLE_LASTPAGE_EP + "(" + EPubDB.LASTPG_EP_BOOK_CODE + ", " + EPubDB.LASTPG_EP_LAST_PAGE
                        + ") values(?,?);", new String[]{code, page});
    }

    /**
     * Null when no last page is stored.
     */
    public String getLastPage(String code) {
        return readFirst(null, READ_STRING, "select " + EPubDB.LASTPG_EP_LAST_PAGE + " from " + EPubDB.TABLE_LASTPAGE_EP + " where "
                + EPubDB.LASTPG_EP_BOOK_CODE + "=?;", code);
    }

    /**
     * The font size gap the book is read at; one row per book.
     */
    public void insertTextSize(String code, int gap) {
        replaceRows("insertTextSize", code, " gap : " + gap,
                "delete from " + EPubDB.TABLE_TEXTSIZE_EP + " where " + EPubDB.TEXTSIZE_EP_BOOK_CODE + "=?;", new String[]{code},
                "insert into " + EPubDB.TABLE_TEXTSIZE_EP + "(" + EPubDB.TEXTSIZE_EP_BOOK_CODE + ", " + EPubDB.TEXTSIZE_EP_GAP
                        + ") values(?,?);", new String[]{code, String.valueOf(gap)});
    }

    /**
     * 0 (the size the import paged at) when none is stored.
     */
    public int getTextSize(String code) {
        return readFirst(0, READ_INT, "select " + EPubDB.TEXTSIZE_EP_GAP + " from " + EPubDB.TABLE_TEXTSIZE_EP + " where "
                + EPubDB.TEXTSIZE_EP_BOOK_CODE + "=?;", code);
    }

    /**
     * This builds a placeholder list with one ? per code, e.g. three codes give "(?,?,?)".
     */
    private String getInWhere(String[] bookCodeArray) {
        // The placeholder count always equals the array length, which execSQL needs to match its
        // bind arguments; an empty array gives "()".
        StringBuilder codeWarrey = new StringBuilder("(");
        for (int i = 0; i < bookCodeArray.length; i++) {
            if (i > 0) {
                codeWarrey.append(",");
            }
            codeWarrey.append("?");
        }
        codeWarrey.append(")");
        return codeWarrey.toString();
    }

    /**
     * Removes every EPUB row of the given books from all EPUB tables. The deletions run one by one
     * with no transaction, so an exception stops the remaining tables from being cleared.
     */
    public void deleteMyLib(String[] bookCodeArray) {
        try {
            mSqlDB = mEbookDB.getWritableDatabase();
            // Built once and reused for all nine deletes, each bound to the same bookCodeArray.
            String codeWarrey = getInWhere(bookCodeArray);
            mSqlDB.execSQL("delete from " + EPubDB.TABLE_EPUB_MYLIB + " where " + EPubDB.EPUB_MYLIB_BOOK_CODE + " in " + codeWarrey + ";", bookCodeArray);
            mSqlDB.execSQL("delete from " + EPubDB.TABLE_FILELIST + " where " + EPubDB.FILELIST_BOOK_CODE + " in " + codeWarrey + ";", bookCodeArray);
            mSqlDB.execSQL("delete from " + EPubDB.TABLE_NAVFILE + " where " + EPubDB.NAVFILE_BOOK_CODE + " in " + codeWarrey + ";", bookCodeArray);
            mSqlDB.execSQL("delete from " + EPubDB.TABLE_NAVLIST + " where " + EPubDB.NAVLIST_BOOK_CODE + " in " + codeWarrey + ";", bookCodeArray);
            mSqlDB.execSQL("delete from " + EPubDB.TABLE_FAV_EP + " where " + EPubDB.FAV_EP_BOOK_CODE + " in " + codeWarrey + ";", bookCodeArray);
            mSqlDB.execSQL("delete from " + EPubDB.TABLE_LASTPAGE_EP + " where " + EPubDB.LASTPG_EP_BOOK_CODE + " in " + codeWarrey + ";", bookCodeArray);
            mSqlDB.execSQL("delete from " + EPubDB.TABLE_PAGING + " where " + EPubDB.PAGING_BOOK_CODE + " in " + codeWarrey + ";", bookCodeArray);
            mSqlDB.execSQL("delete from " + EPubDB.TABLE_TEXTSIZE_EP + " where " + EPubDB.TEXTSIZE_EP_BOOK_CODE + " in " + codeWarrey + ";", bookCodeArray);
            mSqlDB.execSQL("delete from " + EPubDB.TABLE_SINGLE_IMG + " where " + EPubDB.SINGLE_IMG_CODE + " in " + codeWarrey + ";", bookCodeArray);
            EBookUtil.LogI(TAG, "deleteMyLib size : " + bookCodeArray.length);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "deleteMyLib error : " + e.getMessage());
        } finally {
            // Closes the handle even when one of the deletes threw.
            mSqlDB.close();
        }
    }
}
