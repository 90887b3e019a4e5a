/*
 * Keeps the app's local SQLite records in one process-wide manager: library entries, per-book
 * issue codes and values, download flags for PDF and office files, uptime strings, excluded codes
 * and menu content for the enterprise screens. Each public method opens a database from the
 * helper, stores it in the shared mSqlDB field, runs its statements and closes it before
 * returning. Private update and read helpers run on whatever mSqlDB the calling public method left
 * open, and most of them close it when done. Insert methods that hit an exception fall back to an
 * update of the row with the same code. Enterprise rows hold enum ordinals, so they are written
 * and read back through matching type switches.
 */
package jp.cybevel.ebookset.cloud.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.UptimeData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager.DATA_TYPE;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager.MENU_TYPE;
import jp.cybevel.ebookset.cloud.data.enterprise.DataSet;
import jp.cybevel.ebookset.cloud.data.enterprise.ImgFirstSet;
import jp.cybevel.ebookset.cloud.data.enterprise.LabelDate;
import jp.cybevel.ebookset.cloud.data.enterprise.LatLong;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;

/**
 * Callers reach the single instance through getInstance and drop it with destroy; methods that
 * touch the database are not synchronized and share one mSqlDB handle between calls.
 */
public class EBookDBManager {
    /**
     * Application context from getInstance, used only to open the shared preferences in the
     * library insert methods; close sets it to null.
     */
    private Context mContext;
    /**
     * Helper that hands out readable and writable databases; every public method calls it first.
     */
    EBookDB mEbookDB;
    /**
     * Shared handle to the database currently open. Public methods assign it and the private
     * helpers rely on it still being open, so a helper must only be called while its caller's
     * database has not yet been closed.
     */
    SQLiteDatabase mSqlDB;

    /**
     * Lazily created on the first getInstance call and cleared by destroy.
     */
    public static EBookDBManager mIns = null;
    final String TAG = "EBookDBManager";

    /**
     * Private so instances come only from getInstance, which passes the application context rather
     * than an activity context.
     */
    private EBookDBManager(Context context) {
        mEbookDB = new EBookDB(context);
        mContext = context;
    }

    /**
     * Returns the existing instance when there is one, ignoring the context passed in; otherwise
     * builds one around conte's application context. There is no lock around the null check.
     */
    public static EBookDBManager getInstance(Context conte) {
        if (null != mIns) {
            return mIns;
        }

        mIns = new EBookDBManager(conte.getApplicationContext());

        return mIns;
    }

    /**
     * mSqlDB is skipped while still null, before any method has run. After close, the instance
     * has no helper or context left and cannot be used again.
     */
    private void close() {
        EBookUtil.LogI(TAG, "close !!");
        if (mSqlDB != null) {
            mSqlDB.close();
        }
        mSqlDB = null;
        mEbookDB.close();
        mEbookDB = null;
        mContext = null;
    }

    /**
     * After this, the next getInstance call builds a new manager with a new helper, because close
     * leaves the old one without a helper or context.
     */
    public static void destroy() {
        if (null != mIns) {
            mIns.close();
        }
        mIns = null;
    }

    /**
     * Reads memissuecode from the first memoryissue row whose membookcode equals code. Returns -1
     * both when there is no such row and when the cursor is null, so callers cannot tell a stored
     * -1 from a missing row.
     */
    public int getMemIssueCode(String code) {
        mSqlDB = mEbookDB.getReadableDatabase();
        Cursor cursor = mSqlDB.rawQuery("select memissuecode from memoryissue where membookcode=?;", new String[]{code});
        int re = -1;
        // Each early return closes the database it opened, so no path leaves mSqlDB open.
        if (cursor == null) {
            mSqlDB.close();
            return re;
        }
        if (cursor.getCount() < 1) {
            cursor.close();
            mSqlDB.close();
            return re;
        }
        if (cursor.moveToFirst()) {
            re = cursor.getInt(0);
        }
        cursor.close();
        mSqlDB.close();
        EBookUtil.LogI(TAG, "getMemIssueCode : " + re);
        return re;
    }

    /**
     * Removes every memoryissue row for code; a failure is only logged, and the finally block
     * closes the database on both paths.
     */
    public void deltMemIssue(String code) {
        try {
            mSqlDB = mEbookDB.getWritableDatabase();
            mSqlDB.execSQL("delete from memoryissue where membookcode=?;", new String[]{code});
            EBookUtil.LogI(TAG, "deltMemIssue code : " + code);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "deltMemIssue error code : " + code + " : " + e.getMessage());
        } finally {
            mSqlDB.close();
        }
    }

    /**
     * Returns memdownvalue for code, or -1 when no row exists. The initial 1 is returned only if
     * the cursor has rows but cannot move to the first one.
     */
    public int getMemDownValueDB(String code) {
        mSqlDB = mEbookDB.getReadableDatabase();
        Cursor cursor = mSqlDB.rawQuery("select memdownvalue from memoryissue where membookcode=?;", new String[]{code});
        int re = 1;
        if (cursor == null) {
            mSqlDB.close();
            return -1;
        }
        if (cursor.getCount() < 1) {
            cursor.close();
            mSqlDB.close();
            return -1;
        }
        if (cursor.moveToFirst()) {
            re = cursor.getInt(0);
        }
        cursor.close();
        mSqlDB.close();
        EBookUtil.LogI(TAG, "getMemIssueValue : " + re);
        return re;
    }

    /**
     * Runs on the writable database left open by insertMemDownValue. It overwrites the code and
     * the down value and sets memissuevalue to -1, so a row keeps at most one of the two values.
     * The finally block closes the caller's database.
     */
    private void updateMemDownValue(String bookCode, int issueCode, int value) {
        try {
            mSqlDB.execSQL("update memoryissue set memissuecode=?, memdownvalue=? ,memissuevalue=? where membookcode=?;",
                    new String[]{String.valueOf(issueCode), String.valueOf(value), String.valueOf(-1), bookCode});
            EBookUtil.LogI(TAG, "updateMemDownValue code : " + bookCode);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "updateMemDownValue error code : " + bookCode + " : " + e.getMessage());
        } finally {
            mSqlDB.close();
        }
    }

    /**
     * Same query as getMemDownValueDB but on the already open mSqlDB. On the path where a row is
     * found it leaves the database open so the update that follows can use it; on the null or
     * empty path it closes it.
     */
    private int getMemDownValue(String code) {
        int re = -1;
        Cursor cursor = mSqlDB.rawQuery("select memdownvalue from memoryissue where membookcode=?;", new String[]{code});
        if (cursor == null) {
            mSqlDB.close();
            return re;
        }
        if (cursor.getCount() < 1) {
            cursor.close();
            mSqlDB.close();
            return re;
        }
        if (cursor.moveToFirst()) {
            re = cursor.getInt(0);
        }
        cursor.close();
        EBookUtil.LogI(TAG, "getMemDownValue : " + re);
        return re;
    }

    /**
     * Adds a memoryissue row with bookCode, issueCode, -1 and value in that order. When the insert
     * throws, the row for bookCode is updated instead, and its down value is either replaced or
     * doubled.
     */
    public void insertMemDownValue(String bookCode, int issueCode, int value) {
        try {
            mSqlDB = mEbookDB.getWritableDatabase();
            mSqlDB.execSQL("insert into memoryissue values(?,?,?,?);",
                    new String[]{bookCode, String.valueOf(issueCode), String.valueOf(-1), String.valueOf(value)});
            EBookUtil.LogI(TAG, "insertMemIssueCode code : " + bookCode);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "insertMemIssueCode error code : " + bookCode + " : " + e.getMessage());
            // insert failed: update the existing row on the still open database
            int returnValue = getMemDownValue(bookCode);// 값 확인
            // -1 means no row was found or the stored down value is -1; in both cases the caller's
            // value is written unchanged.
            if (returnValue == -1) {
                updateMemDownValue(bookCode, issueCode, value);
            } else {
                // The caller's value is ignored on this path: a stored down value of 4 is written
                // back as 8, and a later failed insert would make it 16.
                returnValue = returnValue * 2;
                updateMemDownValue(bookCode, issueCode, returnValue);
            }
            return;
        }
        // Reached only when the insert succeeded; on the failure path the update helper's finally
        // block does the closing.
        mSqlDB.close();
    }

    /**
     * Returns memissuevalue for code, or -1 when there is no row; it mirrors getMemDownValueDB on
     * the other column.
     */
    public int getMemIssueValueDB(String code) {
        mSqlDB = mEbookDB.getReadableDatabase();
        Cursor cursor = mSqlDB.rawQuery("select memissuevalue from memoryissue where membookcode=?;", new String[]{code});
        int re = 1;
        if (cursor == null) {
            mSqlDB.close();
            return -1;
        }
        if (cursor.getCount() < 1) {
            cursor.close();
            mSqlDB.close();
            return -1;
        }
        if (cursor.moveToFirst()) {
            re = cursor.getInt(0);
        }
        cursor.close();
        mSqlDB.close();
        EBookUtil.LogI(TAG, "getMemIssueValue : " + re);
        return re;
    }

    /**
     * Reads memissuevalue on the database left open by insertMemIssueValue. The database stays
     * open after a hit and is closed after a miss.
     */
    private int getMemIssueValue(String code) {
        int re = -1;

        Cursor cursor = mSqlDB.rawQuery("select memissuevalue from memoryissue where membookcode=?;", new String[]{code});
        if (cursor == null) {
            mSqlDB.close();
            return re;
        }
        if (cursor.getCount() < 1) {
            cursor.close();
            mSqlDB.close();
            return re;
        }
        if (cursor.moveToFirst()) {
            re = cursor.getInt(0);
        }
        cursor.close();
        EBookUtil.LogI(TAG, "getMemIssueValue : " + re);
        return re;
    }

    /**
     * Writes the code and the issue value and sets memdownvalue to -1, the reverse of
     * updateMemDownValue, then closes the caller's database in finally.
     */
    private void updateMemIssueValue(String bookCode, int issueCode, int value) {
        try {
            mSqlDB.execSQL("update memoryissue set memissuecode=?, memissuevalue=?, memdownvalue=? where membookcode=?;",
                    new String[]{String.valueOf(issueCode), String.valueOf(value), String.valueOf(-1), bookCode});
            EBookUtil.LogI(TAG, "updateMemIssueValue code : " + bookCode);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "updateMemIssueValue error code : " + bookCode + " : " + e.getMessage());
        } finally {
            mSqlDB.close();
        }
    }

    /**
     * Inserts bookCode, issueCode, value, -1, so the value goes into the third position where
     * insertMemDownValue puts -1. A failed insert updates the existing row instead.
     */
    public void insertMemIssueValue(String bookCode, int issueCode, int value) {
        try {
            mSqlDB = mEbookDB.getWritableDatabase();
            mSqlDB.execSQL("insert into memoryissue values(?,?,?,?);",
                    new String[]{bookCode, String.valueOf(issueCode), String.valueOf(value), String.valueOf(-1)});
            EBookUtil.LogI(TAG, "insertMemIssueCode code : " + bookCode);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "insertMemIssueCode error code : " + bookCode + " : " + e.getMessage());
            // insert failed: update the existing row on the still open database
            int returnValue = getMemIssueValue(bookCode);// 값 확인
            if (returnValue == -1) {
                updateMemIssueValue(bookCode, issueCode, value);
            } else {
                // A stored issue value of 3 becomes 6; the value passed in is used only when the
                // lookup returned -1.
                returnValue = returnValue * 2;
                updateMemIssueValue(bookCode, issueCode, returnValue);
            }
            return;
        }
        mSqlDB.close();
    }

    /**
     * Inserts a row that carries only the issue code, with -1 in both value positions.
     */
    public void insertMemIssueCode(String bookCode, int issueCode) {
        try {
            mSqlDB = mEbookDB.getWritableDatabase();
            mSqlDB.execSQL("insert into memoryissue values(?,?,?,?);",
                    new String[]{bookCode, String.valueOf(issueCode), String.valueOf(-1), String.valueOf(-1)});
            EBookUtil.LogI(TAG, "insertMemIssueCode code : " + bookCode);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "insertMemIssueCode error code : " + bookCode + " : " + e.getMessage());
            // The fallback also resets both values to -1, so re-registering a code clears any
            // value stored for it before.
            updateMemIssueCode(bookCode, issueCode);
            return;
        }
        mSqlDB.close();
    }

    private void updateMemIssueCode(String bookCode, int issueCode) {
        try {
            mSqlDB.execSQL("update memoryissue set memissuecode=?, memissuevalue=?, memdownvalue=? where membookcode=?;",
                    new String[]{String.valueOf(issueCode), String.valueOf(-1), String.valueOf(-1), bookCode});
            EBookUtil.LogI(TAG, "updateMemIssueCode code : " + bookCode);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "updateMemIssueCode error code : " + bookCode + " : " + e.getMessage());
        } finally {
            mSqlDB.close();
        }
    }

    /**
     * Only changes an existing library row; when no row matches bookCode nothing is written and no
     * error is raised. true is stored as "1" and false as "0".
     */
    public void updateMyLib(String bookCode, boolean isDown) {
        try {
            String download = "0";
            if (isDown) {
                download = "1";
            }
            mSqlDB = mEbookDB.getWritableDatabase();
            mSqlDB.execSQL("update mylibrary set mylibisdown=? where mylibbookcode=?;", new String[]{download, bookCode});
            EBookUtil.LogI(TAG, "updateMyLib code : " + bookCode);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "updateMyLib error code : " + bookCode + " : " + e.getMessage());
        } finally {
            mSqlDB.close();
        }
    }

    /**
     * Adds one mylibrary row for a book with a download flag and a name. Before writing, it sets
     * the SHARED_KEY_IS_INSERT preference to true the first time, so that flag records that an
     * insert was attempted even if the insert then fails.
     */
    public void insertMyLib(String bookCode, boolean isDown, String name) {
        try {
            // Mode 0 is MODE_PRIVATE; commit writes the flag synchronously before the database
            // work starts.
            SharedPreferences shared = mContext.getSharedPreferences(EBookDataViewer.SHARED_EBOOK, 0);
            boolean isFreeInsert = shared.getBoolean(EBookDataViewer.SHARED_KEY_IS_INSERT, false);
            if (!isFreeInsert) {
                SharedPreferences.Editor editor = shared.edit();
                editor.putBoolean(EBookDataViewer.SHARED_KEY_IS_INSERT, true);
                editor.commit();
            }
            mSqlDB = mEbookDB.getWritableDatabase();
            String download = "0";
            if (isDown) {
                download = "1";
            }
            // A null or empty login uid is stored as "noagent", so rows added while logged out can
            // be found with getMyLibFromAgent("noagent").
            String agent = EBookDataViewer.getLoginUid();
            if (null == agent || "".equals(agent)) {
                agent = "noagent";
            }
            // Six values in table order: the fixed "MyBook1", the code, "1" or "0" for downloaded,
            // 1, the name and the agent. A duplicate or any other failure is only logged and is
            // not turned into an update.
            mSqlDB.execSQL("insert into mylibrary values(?,?,?,?,?,?);",
                    new String[]{"MyBook1", bookCode, download, String.valueOf(1), name,
                            agent});
            EBookUtil.LogI(TAG, "mylibinsert code : " + bookCode);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "mylibinsert error code : " + bookCode + " : " + e.getMessage());
        } finally {
            mSqlDB.close();
        }
    }

    /**
     * Same as insertMyLib except that the download flag is always "1" and the fourth value is "-1"
     * instead of 1.
     */
    public void insertMyLibEpub(String bookCode, String name) {
        try {
            SharedPreferences shared = mContext.getSharedPreferences(EBookDataViewer.SHARED_EBOOK, 0);
            boolean isFreeInsert = shared.getBoolean(EBookDataViewer.SHARED_KEY_IS_INSERT, false);
            if (!isFreeInsert) {
                SharedPreferences.Editor editor = shared.edit();
                editor.putBoolean(EBookDataViewer.SHARED_KEY_IS_INSERT, true);
                editor.commit();
            }
            mSqlDB = mEbookDB.getWritableDatabase();
            String download = "1";
            String agent = EBookDataViewer.getLoginUid();
            if (null == agent || "".equals(agent)) {
                agent = "noagent";
            }
            mSqlDB.execSQL("insert into mylibrary values(?,?,?,?,?,?);", new String[]{"MyBook1", bookCode, download,
                    "-1", name, agent});
            EBookUtil.LogI(TAG, "insertMyLibEpub code : " + bookCode);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "insertMyLibEpub error code : " + bookCode + " : " + e.getMessage());
        } finally {
            mSqlDB.close();
        }
    }

    /**
     * Empties mylibrary only; the per-book rows in the other tables stay.
     */
    public void deleteMyLib() {
        try {
            mSqlDB = mEbookDB.getWritableDatabase();
            mSqlDB.execSQL("delete from mylibrary;");
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "mylibinsert error code : " + e.getMessage());
        } finally {
            mSqlDB.close();
        }
    }

    /**
     * Removes the library rows for one code without touching its favourites, pages, files or pen
     * data; deleteMyLibAll does that.
     */
    public void deleteMyLib(String bookCode) {
        try {
            mSqlDB = mEbookDB.getWritableDatabase();
            mSqlDB.execSQL("delete from mylibrary where mylibbookcode=?;", new String[]{bookCode});
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "deleteMyLib error code : " + e.getMessage());
        } finally {
            mSqlDB.close();
        }
    }

    /**
     * Removes every row tied to bookCode from the library and eight related tables. The statements
     * run one after another without a transaction, so an exception stops the remaining deletes and
     * is only logged.
     */
    public void deleteMyLibAll(String bookCode) {
        try {
            mSqlDB = mEbookDB.getWritableDatabase();
            // 마이라이브
            mSqlDB.execSQL("delete from mylibrary where mylibbookcode=?;", new String[]{bookCode});
            // 즐겨찾기
            mSqlDB.execSQL("delete from ebookfav where favbookcode=?;", new String[]{bookCode});
            // 최종열람페이지
            mSqlDB.execSQL("delete from ebooklastpg where lastpgbookcode=?;", new String[]{bookCode});
            // 파일
            mSqlDB.execSQL("delete from pdf where pdfbookcode=?;", new String[]{bookCode});
            // 메모
            mSqlDB.execSQL("delete from memo where memocode=?;", new String[]{bookCode});
            // 마이크로소프트
            mSqlDB.execSQL("delete from msoffice where msbookcode=?;", new String[]{bookCode});
            // 업타임
            mSqlDB.execSQL("delete from uptime where uptimecode=?;", new String[]{bookCode});
            // 펜포인트
            mSqlDB.execSQL("delete from penpoint where pencode=?;", new String[]{bookCode});
            // 펜
            mSqlDB.execSQL("delete from penpage where penpagecode=?;", new String[]{bookCode});
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "deleteMyLibAll error code : " + e.getMessage());
        } finally {
            mSqlDB.close();
        }
    }

    /**
     * The array version of deleteMyLibAll: each statement gets one placeholder per code from
     * getInWhere and binds the same array. For {"a","b"} every statement ends in "in (?,?)" with
     * "a" and "b" bound.
     */
    public void deleteMyLib(String[] bookCodeArray) {
        try {
            mSqlDB = mEbookDB.getWritableDatabase();
            String codeWarrey = getInWhere(bookCodeArray);
            // 마이라이브
            mSqlDB.execSQL("delete from mylibrary where mylibbookcode in " + codeWarrey + ";", bookCodeArray);
            // 즐겨찾기
            mSqlDB.execSQL("delete from ebookfav where favbookcode in " + codeWarrey + ";", bookCodeArray);
            // 최종열람페이지
            mSqlDB.execSQL("delete from ebooklastpg where lastpgbookcode in " + codeWarrey + ";", bookCodeArray);
            // 파일
            mSqlDB.execSQL("delete from pdf where pdfbookcode in " + codeWarrey + ";", bookCodeArray);
            // 메모
            mSqlDB.execSQL("delete from memo where memocode in " + codeWarrey + ";", bookCodeArray);
            // 마이크로소프트
            mSqlDB.execSQL("delete from msoffice where msbookcode in " + codeWarrey + ";", bookCodeArray);
            // 업타임
            mSqlDB.execSQL("delete from uptime where uptimecode in " + codeWarrey + ";", bookCodeArray);
            // 펜포인트
            mSqlDB.execSQL("delete from penpoint where pencode in " + codeWarrey + ";", bookCodeArray);
            // 펜
            mSqlDB.execSQL("delete from penpage where penpagecode in " + codeWarrey + ";", bookCodeArray);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "deleteMyLib error code : " + e.getMessage());
        } finally {
            mSqlDB.close();
        }
    }

    /**
     * Builds a parenthesised placeholder list with one "?" per element. For 3 codes the loop runs
     * twice, giving "(?,?," and then "(?,?,?)". An empty array still yields "(?)" because the
     * final "?" is always added.
     */
    private String getInWhere(String[] bookCodeArray) {
        int length = bookCodeArray.length;
        length = length - 1;
        String codeWarrey = "(";
        for (int i = 0; i < length; i++) {
            codeWarrey = codeWarrey + "?,";
        }
        codeWarrey = codeWarrey + "?)";
        return codeWarrey;
    }

    /**
     * Renames every listed book in one statement. There is no try block, so an exception from
     * execSQL reaches the caller before close runs.
     */
    public void updateMyLib(String bookCode[], String name) {
        mSqlDB = mEbookDB.getWritableDatabase();
        String codeWarrey = getInWhere(bookCode);
        // The name is bound to the first placeholder, followed by the codes in order. For name "A"
        // and codes {"x","y"} the array is {"A","x","y"}, matching "mylibname=?" and "in (?,?)".
        String[] nameArray = new String[bookCode.length + 1];
        nameArray[0] = name;
        int length = bookCode.length;
        for (int i = 0; i < length; i++) {
            nameArray[i + 1] = bookCode[i];
        }
        mSqlDB.execSQL("update mylibrary set mylibname=? where mylibbookcode in " + codeWarrey + ";", nameArray);
        mSqlDB.close();
    }

    /**
     * Returns every library row whose mylibname equals name as EBookMyLib objects built from the
     * first five columns; the agent column is not read. Returns null, not an empty list, when
     * nothing matches.
     */
    public ArrayList<EBookMyLib> getMyLibList(String name) {
        mSqlDB = mEbookDB.getReadableDatabase();
        Cursor cursor = mSqlDB.rawQuery("select * from mylibrary where mylibname=?;", new String[]{name});
        if (cursor == null) {
            mSqlDB.close();
            return null;
        }
        if (cursor.getCount() < 1) {
            cursor.close();
            mSqlDB.close();
            return null;
        }
        ArrayList<EBookMyLib> myLibList = new ArrayList<EBookMyLib>();
        if (cursor.moveToFirst()) {
            do {
                myLibList.add(new EBookMyLib(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor
                        .getString(4)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        mSqlDB.close();
        EBookUtil.LogI(TAG, "getMyLibs size : " + myLibList.size());
        return myLibList;
    }

    /**
     * True only when the first matching row stores exactly "1" in mylibisdown; no row, a null
     * value or "0" all give false.
     */
    public boolean isDownload(String code) {
        mSqlDB = mEbookDB.getReadableDatabase();
        Cursor cursor = mSqlDB.rawQuery("select mylibisdown from mylibrary where mylibbookcode=?;", new String[]{code});
        boolean isDown = false;
        if (cursor == null) {
            mSqlDB.close();
            return isDown;
        }
        if (cursor.getCount() < 1) {
            cursor.close();
            mSqlDB.close();
            return isDown;
        }
        String downStr = null;
        if (cursor.moveToFirst()) {
            downStr = cursor.getString(0);
        }
        cursor.close();
        mSqlDB.close();
        if (null != downStr) {
            if (downStr.equals("1")) {
                isDown = true;
            }
        }
        return isDown;
    }

    /**
     * Builds an EBookMyLib from the first row for code, or returns null when there is none; other
     * rows with the same code are ignored.
     */
    public EBookMyLib getMyLib(String code) {
        mSqlDB = mEbookDB.getReadableDatabase();
        Cursor cursor = mSqlDB.rawQuery("select * from mylibrary where mylibbookcode=?;", new String[]{code});
        EBookMyLib lib = null;
        if (cursor == null) {
            mSqlDB.close();
            return lib;
        }
        if (cursor.getCount() < 1) {
            cursor.close();
            mSqlDB.close();
            return lib;
        }
        if (cursor.moveToFirst()) {
            lib = new EBookMyLib(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3),
                    cursor.getString(4));
        }
        cursor.close();
        mSqlDB.close();
        return lib;
    }

    /**
     * count(*) always returns one row, so the 0 fallback is used only when the cursor is null.
     */
    public int getMyLibCount() {
        mSqlDB = mEbookDB.getReadableDatabase();
        Cursor cursor = mSqlDB.rawQuery("select count(*) from mylibrary;", null);
        int count = 0;
        if (cursor == null) {
            mSqlDB.close();
            return count;
        }
        if (cursor.getCount() < 1) {
            cursor.close();
            mSqlDB.close();
            return count;
        }
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        mSqlDB.close();
        return count;
    }

    /**
     * Counts the library rows with the given mylibname; 0 when none match.
     */
    public int getMyLibCount(String name) {
        mSqlDB = mEbookDB.getReadableDatabase();
        Cursor cursor = mSqlDB.rawQuery("select count(*) from mylibrary where mylibname=?;", new String[]{name});
        int count = 0;
        if (cursor == null) {
            mSqlDB.close();
            return count;
        }
        if (cursor.getCount() < 1) {
            cursor.close();
            mSqlDB.close();
            return count;
        }
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        mSqlDB.close();
        return count;
    }

    /**
     * Lists the book codes stored under agent, in cursor order; null when there are none.
     */
    public ArrayList<String> getMyLibFromAgent(String agent) {
        mSqlDB = mEbookDB.getReadableDatabase();
        Cursor cursor = mSqlDB.rawQuery("select mylibbookcode from mylibrary where mylibagent=?;", new String[]{agent});
        if (cursor == null) {
            mSqlDB.close();
            return null;
        }
        if (cursor.getCount() < 1) {
            cursor.close();
            mSqlDB.close();
            return null;
        }
        ArrayList<String> codeList = new ArrayList<String>();
        if (cursor.moveToFirst()) {
            do {
                codeList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        mSqlDB.close();
        EBookUtil.LogI(TAG, "getMyLibs size : " + codeList.size());
        return codeList;
    }

    /**
     * Narrows getMyLibFromAgent to rows whose download flag is "1", as written by insertMyLib,
     * insertMyLibEpub and updateMyLib.
     */
    public ArrayList<String> getDownList(String agent) {
        mSqlDB = mEbookDB.getReadableDatabase();
        Cursor cursor = mSqlDB.rawQuery("select mylibbookcode from mylibrary where mylibagent=? and mylibisdown=?;", new String[]{
                agent, String.valueOf(1)});
        if (cursor == null) {
            mSqlDB.close();
            return null;
        }
        if (cursor.getCount() < 1) {
            cursor.close();
            mSqlDB.close();
            return null;
        }
        ArrayList<String> codeList = new ArrayList<String>();
        if (cursor.moveToFirst()) {
            do {
                codeList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        mSqlDB.close();
        EBookUtil.LogI(TAG, "getMyLibs size : " + codeList.size());
        return codeList;
    }

    /**
     * Reads the PDF flag of the first pdf row for bookCode; only the string "1" counts as
     * downloaded.
     */
    public boolean isPdfDownload(String bookCode) {
        mSqlDB = mEbookDB.getReadableDatabase();
        Cursor cursor = mSqlDB.rawQuery("select PDFisdown from pdf where pdfbookcode=?;", new String[]{bookCode});
        boolean isDown = false;
        if (cursor == null) {
            mSqlDB.close();
            return isDown;
        }
        if (cursor.getCount() < 1) {
            cursor.close();
            mSqlDB.close();
            return isDown;
        }
        String downStr = null;
        if (cursor.moveToFirst()) {
            downStr = cursor.getString(0);
        }
        cursor.close();
        mSqlDB.close();
        if (null != downStr && downStr.equals("1")) {
            isDown = true;
        }
        return isDown;
    }

    /**
     * Stores the flag as "1" or "0"; when the insert throws, updatePdf rewrites the flag of the
     * existing row instead.
     */
    public void insertPdf(String bookCode, boolean isDown) {
        try {
            mSqlDB = mEbookDB.getWritableDatabase();
            String down = "0";
            if (isDown) {
                down = "1";
            }
            mSqlDB.execSQL("insert into pdf values(?,?);", new String[]{bookCode, down});
            EBookUtil.LogI(TAG, "insertPdf code : " + bookCode);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "insertPdf error code : " + bookCode + " : " + e.getMessage());
            updatePdf(bookCode, isDown);
            return;
        }
        mSqlDB.close();
    }

    /**
     * Runs on the writable database from insertPdf and closes it in finally.
     */
    private void updatePdf(String bookCode, boolean isDown) {
        try {
            String down = "0";
            if (isDown) {
                down = "1";
            }
            mSqlDB.execSQL("update pdf set PDFisdown=? where pdfbookcode=?;", new String[]{down, bookCode});
            EBookUtil.LogI(TAG, "updatePdf code : " + bookCode);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "updatePdf error code : " + bookCode + " : " + e.getMessage());
        } finally {
            mSqlDB.close();
        }
    }

    /**
     * Same rule as isPdfDownload, applied to the msoffice table.
     */
    public boolean isMsDownload(String bookCode) {
        mSqlDB = mEbookDB.getReadableDatabase();
        Cursor cursor = mSqlDB.rawQuery("select msisdown from msoffice where msbookcode=?;", new String[]{bookCode});
        boolean isDown = false;
        if (cursor == null) {
            mSqlDB.close();
            return isDown;
        }
        if (cursor.getCount() < 1) {
            cursor.close();
            mSqlDB.close();
            return isDown;
        }
        String downStr = null;
        if (cursor.moveToFirst()) {
            downStr = cursor.getString(0);
        }
        cursor.close();
        mSqlDB.close();
        if (null != downStr && downStr.equals("1")) {
            isDown = true;
        }
        return isDown;
    }

    /**
     * Inserts with an empty string as the third value; the fallback update changes only msisdown,
     * so an existing name is kept.
     */
    public void insertMs(String bookCode, boolean isDown) {
        try {
            mSqlDB = mEbookDB.getWritableDatabase();
            String down = "0";
            if (isDown) {
                down = "1";
            }
            mSqlDB.execSQL("insert into msoffice values(?,?,'');", new String[]{bookCode, down});
            EBookUtil.LogI(TAG, "insertMs code : " + bookCode);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "insertMs error code : " + bookCode + " : " + e.getMessage());
            updateMs(bookCode, isDown);
            return;
        }
        mSqlDB.close();
    }

    private void updateMs(String bookCode, boolean isDown) {
        try {
            String down = "0";
            if (isDown) {
                down = "1";
            }
            mSqlDB.execSQL("update msoffice set msisdown=? where msbookcode=?;", new String[]{down, bookCode});
            EBookUtil.LogI(TAG, "updateMs code : " + bookCode);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "updateMs error code : " + bookCode + " : " + e.getMessage());
        } finally {
            mSqlDB.close();
        }
    }

    /**
     * Like the two-argument insertMs but stores name, and its fallback overwrites both the flag
     * and the name.
     */
    public void insertMs(String bookCode, boolean isDown, String name) {
        try {
            mSqlDB = mEbookDB.getWritableDatabase();
            String down = "0";
            if (isDown) {
                down = "1";
            }
            mSqlDB.execSQL("insert into msoffice values(?,?,?);", new String[]{bookCode, down, name});
            EBookUtil.LogI(TAG, "insertMs code : " + bookCode);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "insertMs error code : " + bookCode + " : " + e.getMessage());
            updateMs(bookCode, isDown, name);
            return;
        }
        mSqlDB.close();
    }

    /**
     * Runs on the database left open by the three-argument insertMs and closes it in finally.
     */
    private void updateMs(String bookCode, boolean isDown, String name) {
        try {
            String down = "0";
            if (isDown) {
                down = "1";
            }
            mSqlDB.execSQL("update msoffice set msisdown=?, msname=? where msbookcode=?;", new String[]{down, name, bookCode});
            EBookUtil.LogI(TAG, "updateMs code : " + bookCode);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "updateMs error code : " + bookCode + " : " + e.getMessage());
        } finally {
            mSqlDB.close();
        }
    }

    /**
     * Returns the msname of the first row for bookCode, which is "" for rows added by the
     * two-argument insertMs and null when no row exists.
     */
    public String getFileMs(String bookCode) {
        mSqlDB = mEbookDB.getReadableDatabase();
        Cursor cursor = mSqlDB.rawQuery("select msname from msoffice where msbookcode=?;", new String[]{bookCode});
        String name = null;
        if (cursor == null) {
            mSqlDB.close();
            return name;
        }
        if (cursor.getCount() < 1) {
            cursor.close();
            mSqlDB.close();
            return name;
        }
        if (cursor.moveToFirst()) {
            name = cursor.getString(0);
        }
        cursor.close();
        mSqlDB.close();
        return name;
    }

    /**
     * Used only as the fallback of insertUptime, on its still open writable database.
     */
    private void updateUptime(String code, String timer) {
        try {
            mSqlDB.execSQL("update uptime set uptimetime=? where uptimecode=?;", new String[]{timer, code});
            EBookUtil.LogI(TAG, "update uptime code : " + code);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "update uptime error code : " + code + " : " + e.getMessage());
        } finally {
            mSqlDB.close();
        }
    }

    /**
     * The timer string is stored as given; when a row for code cannot be inserted, its uptimetime
     * is replaced instead.
     */
    public void insertUptime(String code, String timer) {
        try {
            mSqlDB = mEbookDB.getWritableDatabase();
            mSqlDB.execSQL("insert into uptime values(?,?);", new String[]{code, timer});
            EBookUtil.LogI(TAG, "insert uptime code : " + code);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "insert uptime error code : " + code + " : " + e.getMessage());
            updateUptime(code, timer);
            return;
        }
        mSqlDB.close();
    }

    /**
     * Returns all uptime rows as code and time pairs, or null when the table is empty.
     */
    public ArrayList<UptimeData> getUptimeList() {
        mSqlDB = mEbookDB.getReadableDatabase();
        Cursor cursor = mSqlDB.rawQuery("select uptimecode, uptimetime from uptime;", null);
        ArrayList<UptimeData> timeList = null;
        if (cursor == null) {
            mSqlDB.close();
            return timeList;
        }
        if (cursor.getCount() < 1) {
            cursor.close();
            mSqlDB.close();
            return timeList;
        }
        if (cursor.moveToFirst()) {
            timeList = new ArrayList<UptimeData>();
            do {
                timeList.add(new UptimeData(cursor.getString(0), cursor.getString(1)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        mSqlDB.close();
        return timeList;
    }

    /**
     * Has no update fallback: when the insert throws, the error is only logged.
     */
    public void insertNewExc(String code) {
        try {
            mSqlDB = mEbookDB.getWritableDatabase();
            mSqlDB.execSQL("insert into newexc values(?);", new String[]{code});
            EBookUtil.LogI(TAG, "insertNewExc code : " + code);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "insertNewExc error code : " + code + " : " + e.getMessage());
        } finally {
            mSqlDB.close();
        }
    }

    /**
     * Appends every stored code to the code table held by EBookData without clearing it first, so
     * a second call adds the same codes again. Nothing is changed when the table is empty.
     */
    public void initNewExcList() {
        mSqlDB = mEbookDB.getReadableDatabase();
        Cursor cursor = mSqlDB.rawQuery("select newexcbookcode from newexc;", null);
        if (cursor == null) {
            mSqlDB.close();
            return;
        }
        if (cursor.getCount() < 1) {
            cursor.close();
            mSqlDB.close();
            return;
        }
        ArrayList<String> newExcCodeTable = EBookData.getIns().getNewExcCodeTable();
        if (cursor.moveToFirst()) {
            do {
                newExcCodeTable.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        mSqlDB.close();
        EBookUtil.LogI(TAG, "initNewExcList size : " + newExcCodeTable.size());
        int size = newExcCodeTable.size();
        for (int i = 0; i < size; i++) {
            EBookUtil.LogI(TAG, "initNewExcList code : " + newExcCodeTable.get(i));
        }
    }

    /**
     * Runs on the writable database opened by insertEnterpriseData. Menus are keyed by ordinal, so
     * reordering MENU_TYPE constants would point stored rows at other menus.
     */
    private void deleteEnterpriseData(MENU_TYPE menuType) {
        mSqlDB.execSQL("delete from enterprise where enter_menu=?;", new String[]{String.valueOf(menuType.ordinal())});
    }

    /**
     * Writes one item as menu ordinal, type ordinal, page, first text and second text.
     * Single-value types store "" as the second text, the four paired types cast base to their
     * subclass for the second field, and any other type is skipped without a row.
     */
    private void insertEnterpriseDataSingle(MENU_TYPE menu, int page, DataBase base) {
        DATA_TYPE type = base.getType();
        if (DATA_TYPE.tel == type || DATA_TYPE.single_content1 == type || DATA_TYPE.single_content2 == type
                || DATA_TYPE.single_detail == type || DATA_TYPE.single_idx == type || DATA_TYPE.single_url == type
                || DATA_TYPE.single_tel == type || DATA_TYPE.single_zip == type || DATA_TYPE.single_address == type
                || DATA_TYPE.single2_address == type || DATA_TYPE.single_title == type || DATA_TYPE.single_data == type
                || DATA_TYPE.single_img == type || DATA_TYPE.single_label == type || DATA_TYPE.address_text == type
                || DATA_TYPE.address2_text == type) {
            mSqlDB.execSQL("insert into enterprise values(?,?,?,?,?);", new String[]{String.valueOf(menu.ordinal()),
                    String.valueOf(type.ordinal()), String.valueOf(page), base.getData(), ""});
        } else if (DATA_TYPE.data == type) {
            // The cast relies on every data item being a DataSet; otherwise a ClassCastException
            // ends insertEnterpriseData before its close.
            DataSet ds = (DataSet) base;
            mSqlDB.execSQL("insert into enterprise values(?,?,?,?,?);", new String[]{String.valueOf(menu.ordinal()),
                    String.valueOf(type.ordinal()), String.valueOf(page), ds.getData(), ds.getSecondData()});
        } else if (DATA_TYPE.img_set_first == type) {
            ImgFirstSet ifs = (ImgFirstSet) base;
            mSqlDB.execSQL("insert into enterprise values(?,?,?,?,?);", new String[]{String.valueOf(menu.ordinal()),
                    String.valueOf(type.ordinal()), String.valueOf(page), ifs.getData(), ifs.getImgLabel()});
        } else if (DATA_TYPE.label_date == type) {
            LabelDate ld = (LabelDate) base;
            mSqlDB.execSQL("insert into enterprise values(?,?,?,?,?);", new String[]{String.valueOf(menu.ordinal()),
                    String.valueOf(type.ordinal()), String.valueOf(page), ld.getLabel(), ld.getDate()});
        } else if (DATA_TYPE.address_xy == type) {
            // Latitude and longitude are stored as the two text columns and read back in the same
            // order by processGetEnterprise.
            LatLong ll = (LatLong) base;
            mSqlDB.execSQL("insert into enterprise values(?,?,?,?,?);", new String[]{String.valueOf(menu.ordinal()),
                    String.valueOf(type.ordinal()), String.valueOf(page), ll.getLat(), ll.getLongi()});// LatLong
        }
    }

    /**
     * Replaces the stored content of one menu with list, using each item's index as its page. A
     * null or empty list returns before the database is opened, so the old rows stay.
     */
    public void insertEnterpriseData(Context context, MENU_TYPE menu, ArrayList<DataBase> list) {
        if (null == list) {
            return;
        }
        int count = list.size();
        if (count < 1) {
            return;
        }
        mSqlDB = mEbookDB.getWritableDatabase();
        // Must run before deleteEnterpriseData, because it reads the old rows of this menu to find
        // image files that the new list no longer uses.
        checkEnterImg(context, menu, list);
        deleteEnterpriseData(menu);
        for (int i = 0; i < count; i++) {
            insertEnterpriseDataSingle(menu, i, list.get(i));
        }
        mSqlDB.close();
    }

    /**
     * Collects the image names in the new list, then deletes from disk each image named by a
     * stored row of this menu that is not in that list. Images kept by the new list survive; an
     * image moved to another menu is still deleted here.
     */
    private void checkEnterImg(Context context, MENU_TYPE menu, ArrayList<DataBase> list) {
        ArrayList<String> imgOldList = new ArrayList<String>();
        for (DataBase base : list) {
            if (base.getType() == DATA_TYPE.img_set_first) {
                imgOldList.add(((ImgFirstSet) base).getData());
            } else if (base.getType() == DATA_TYPE.single_img) {
                imgOldList.add(base.getData());
            }
        }

        // Reads on the writable database opened by insertEnterpriseData; null or empty means no
        // old images to remove.
        ArrayList<DataBase> menuList = getEnterpriseList(menu);
        if (menuList == null)
            return;
        int count = menuList.size();
        if (count < 1)
            return;
        DataBase base;
        DATA_TYPE type;
        for (int i = 0; i < count; i++) {
            base = menuList.get(i);
            type = base.getType();
            if (type == DATA_TYPE.img_set_first) {
                ImgFirstSet ifs = (ImgFirstSet) base;
                if (imgOldList.contains(ifs.getData()) == false) {
                    EnterpriseUtil.delImgFile(context, ifs.getData());
                }
            } else if (type == DATA_TYPE.single_img) {
                if (imgOldList.contains(base.getData()) == false) {
                    EnterpriseUtil.delImgFile(context, base.getData());
                }
            }
        }
        imgOldList.clear();
    }

    /**
     * Loads one menu's rows on the database already open and leaves it open for the caller; null
     * when the menu has no rows.
     */
    private ArrayList<DataBase> getEnterpriseList(MENU_TYPE menu) {
        ArrayList<DataBase> menuList = null;
        Cursor cursor = mSqlDB.rawQuery("select * from enterprise where enter_menu=?;", new String[]{String.valueOf(menu.ordinal())});
        if (cursor == null) {
            return menuList;
        }
        if (cursor.getCount() < 1) {
            cursor.close();
            return menuList;
        }
        menuList = new ArrayList<DataBase>();
        processGetEnterprise(cursor, menuList);
        cursor.close();
        EBookUtil.LogI(TAG, "getEnterpriseList size : " + menuList.size());
        return menuList;
    }

    /**
     * Turns each row back into an item, taking the type ordinal from column 1 and the texts from
     * columns 3 and 4, the same order insertEnterpriseDataSingle writes. The single-value branch
     * covers the same sixteen types as the insert side, so every row written is read back.
     */
    private void processGetEnterprise(Cursor cursor, ArrayList<DataBase> menuList) {
        DATA_TYPE type;
        if (cursor.moveToFirst()) {
            do {
                // The stored ordinal indexes DATA_TYPE.values(), so reordering or removing
                // constants changes how old rows are read, and an ordinal past the end throws
                // ArrayIndexOutOfBoundsException.
                type = DATA_TYPE.values()[cursor.getInt(1)];
                if (DATA_TYPE.data == type) {
                    menuList.add(new DataSet(type, cursor.getString(3), cursor.getString(4)));
                } else if (DATA_TYPE.img_set_first == type) {
                    menuList.add(new ImgFirstSet(type, cursor.getString(3), cursor.getString(4)));
                } else if (DATA_TYPE.single_idx == type || DATA_TYPE.single_url == type
                        || DATA_TYPE.single_content1 == type || DATA_TYPE.single_content2 == type
                        || DATA_TYPE.single_detail == type
                        || DATA_TYPE.single_tel == type || DATA_TYPE.single_zip == type || DATA_TYPE.single_address == type
                        || DATA_TYPE.single2_address == type || DATA_TYPE.single_title == type || DATA_TYPE.single_data == type
                        || DATA_TYPE.single_label == type || DATA_TYPE.single_img == type || DATA_TYPE.address_text == type
                        || DATA_TYPE.address2_text == type || DATA_TYPE.tel == type) {
                    // Single-value items get a plain DataBase with only the first text; the empty
                    // second column is dropped.
                    menuList.add(new DataBase(type, cursor.getString(3)));
                } else if (DATA_TYPE.label_date == type) {
                    menuList.add(new LabelDate(type, cursor.getString(3), cursor.getString(4)));
                } else if (DATA_TYPE.address_xy == type) {
                    menuList.add(new LatLong(type, cursor.getString(3), cursor.getString(4)));// LatLong
                }
            } while (cursor.moveToNext());
        }
    }

    /**
     * Fills the caller's list with the menu's stored items and returns that same list. When
     * nothing is stored it returns null and leaves the list untouched.
     */
    public ArrayList<DataBase> processGetEnterpriseList(MENU_TYPE menu, ArrayList<DataBase> menuList) {
        mSqlDB = mEbookDB.getReadableDatabase();
        Cursor cursor = mSqlDB.rawQuery("select * from enterprise where enter_menu=?;", new String[]{String.valueOf(menu.ordinal())});
        if (cursor == null) {
            mSqlDB.close();
            return null;
        }
        if (cursor.getCount() < 1) {
            cursor.close();
            mSqlDB.close();
            return null;
        }
        // The list is cleared only after rows are known to exist, so an empty table keeps whatever
        // the caller already had.
        menuList.clear();
        processGetEnterprise(cursor, menuList);

        cursor.close();
        mSqlDB.close();
        EBookUtil.LogI(TAG, "processGetEnterpriseList size : " + menuList.size());

        return menuList;
    }
}
