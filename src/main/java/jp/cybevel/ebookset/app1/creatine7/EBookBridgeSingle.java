/*
 * Relays a request to open one book to the matching viewer screen. onCreate reads the book code,
 * book type, start page and download flag from the launching Intent. It derives the viewer
 * orientation mode and the per-1 flag from the shared book list, then posts message 5001 after 1.5
 * seconds. The handler either starts the EPUB viewer for a result or runs a JsonTask, whose reply
 * code (8001 stream, 8002 download) picks the viewer to launch. Each viewer launch first sets
 * static state on EBookTask and EBookDataViewer, and the non-EPUB launches also clear the shared
 * book data and finish this activity.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.HashMap;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.app1.test.epub.EPubViewer;
import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.task.EBookTask.VIEWER_MODE;
import jp.cybevel.ebookset.cloud.task.JsonTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * ブリッジクラス<br>
 * スキーマURLなどから呼び出される中継用のActivity<br>
 */
public class EBookBridgeSingle extends EBookBaseActivity {

    final String TAG = "EBookBridgeSingle";

    /**
     * スキーマに含まれるページパラメーターキー
     */
    public static final String EXTRA_URL_SCHEME_PAGE = "url_page";

    /**
     * Set only when the Intent's bookType extra equals "EPUB" exactly; it selects the EPUB path
     * both in onCreate and in message 5001.
     */
    boolean mIsEpub = false;

    /**
     * Page to open in the viewer, taken from EXTRA_URL_SCHEME_PAGE with 1 when the extra is
     * absent, and forwarded unchanged in every viewer Intent.
     */
    int mSchemePage = 1;

    /**
     * Book code from the bookcodekey extra; it is the key into EBookData's book list and is passed
     * to JsonTask, checkDir and processStreamView.
     */
    private String mCode;
    /**
     * Set when the MSG_CHECK_VIEWER poll finds the viewer stopped and finishes this activity; it
     * stops onActivityResult from scheduling the 6002 restart.
     */
    private boolean mIsForceFinish = false;
    /**
     * Message code for polling EBookDataViewer.isViewerStart() every 300 ms.
     */
    private final int MSG_CHECK_VIEWER = 9009;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EBookUtil.LogI(TAG, "onCreate()");

        setContentView(R.layout.act_bridge);

        final Intent intent = getIntent();
        mSchemePage = intent.getIntExtra(EXTRA_URL_SCHEME_PAGE, 1);

        mCode = intent.getStringExtra("bookcodekey");
        String bookType = intent.getStringExtra("bookType");
        if ("EPUB".equals(bookType)) {
            mIsEpub = true;
        }

        EBookTask.VIEWER_MODE vmode = null;
        // Null when the code is not in the book list; the try blocks below then catch the
        // resulting exception.
        HashMap<String, String> map = EBookData.getIns().getBookList().get(mCode);
        if (!mIsEpub) {
            // islandhold "Y" with landpagecount "1" gives LAND_1, any other count gives LAND_2,
            // and any islandhold other than "Y" gives PORT. A missing key throws and leaves vmode
            // null.
            try {
                // get hold type
                if (map.get(EBookData.BookListElement.islandhold.toString()).equals("Y")) {
                    if (map.get(EBookData.BookListElement.landpagecount.toString()).equals("1")) {
                        vmode = VIEWER_MODE.LAND_1;
                    } else {
                        vmode = VIEWER_MODE.LAND_2;
                    }
                } else {
                    vmode = VIEWER_MODE.PORT;
                }
            } catch (Exception e) {
                EBookUtil.LogE(TAG, "error view mode set " + e.getMessage());
            }
        } else { //EPUB
            vmode = VIEWER_MODE.PORT;
        }

        // Fallback when the book list gave no mode: the stored mode for this code is parsed as an
        // index into VIEWER_MODE.values(), so "0" picks the first constant. A non-number or an
        // out-of-range index falls back to PORT.
        if (vmode == null) {
            vmode = VIEWER_MODE.PORT;
            try {
                int m = Integer.parseInt(EBookTask.getViewerMode(mCode));
                vmode = VIEWER_MODE.values()[m];
            } catch (Exception e) {
                EBookUtil.LogE(TAG, "error get viewer mode " + e.getMessage());
                vmode = VIEWER_MODE.PORT;
            }
        }
        EBookTask.setViewerMode(vmode);

        // Reset first so the flag from an earlier book does not carry over; only a per value of
        // "1" turns it on, and a missing entry leaves it off.
        EBookTask.setIsPer1Mode(false);
        try {
            if (map.get(EBookData.BookListElement.per.toString()).equals("1")) {
                EBookTask.setIsPer1Mode(true);
            }
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "per loading error : " + e.getMessage());
        }

        EBookDataViewer.getIns().setBitmapOptPort(1);
        EBookDataViewer.getIns().setBitmapOptLand(2);
        EBookDataViewer.getIns().setBitmapOptDown(1);

        // get bookType (view or download)
        mIsDown = intent.getBooleanExtra("libisdownkey", false);

        // Defers the work by 1500 ms. The code travels in msg.obj, but the EPUB and download flags
        // are read from fields when the message is handled.
        Message msg = Message.obtain();
        msg.what = 5001;
        msg.obj = mCode;
        mHandler.sendMessageDelayed(msg, 1500);
    }

    @Override
    protected void onResume() {
        EBookUtil.LogI(TAG, "onResume()");
        super.onResume();
    }

    @Override
    protected void onPause() {
        EBookUtil.LogI(TAG, "onPause()");
        super.onPause();
    }

    @Override
    protected void onStop() {
        EBookUtil.LogI(TAG, "onStop()");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        EBookUtil.LogI(TAG, "onDestroy()");
        super.onDestroy();
        try {
            System.gc();
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "error destroy " + e.getMessage());
        }
    }

    /**
     * Destroys the shared DB manager, clears and drops the EBookData instance, then finishes;
     * callers do their book-list lookups before calling it.
     */
    private void clearData() {
        EBookDBManager.destroy();
        if (EBookData.getIns() != null) {
            EBookData.getIns().clearAllData();
            EBookData.setInsNull();
        }
        finish();
    }

    /**
     * メイン画面を起動する<br>
     */
    void startLib() {
        // CLEAR_TOP reuses an EBookMainTop already in the task and removes the activities above
        // it.
        Intent intent = new Intent(EBookBridgeSingle.this, EBookMainTop.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * UI thread
     */
    private Handler mHandler = new Handler() {
        // Runs on the main thread. 5001 starts the work, 8001 and 8002 are the reply codes handed
        // to JsonTask, 8003 runs nextProcessViewer, and 6002 follows the EPUB viewer's return.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // book data ready: open EPUB viewer or load JSON
            case 5001: {
                String code = (String) msg.obj;
                if (mIsEpub) {
                    try {
                        // code -> title
                        String title = (String) EBookData.getIns().getBookList().get(code)
                                .get(EBookData.BookListElement.title.toString());
                        // A null or empty title in the book list falls back to EBookTask.getTitle.
                        // Any exception, such as a missing book entry, is ignored and leaves the
                        // current title as it was.
                        if (title == null || "".equals(title)) {
                            EPubTask.setCurrentTitle(EBookTask.getTitle(code));
                        } else {
                            EPubTask.setCurrentTitle(title);
                        }
                    } catch (Exception e) {
                    }
                    EBookCommonData.finishEBookMain();
                    EPubTask.checkDir(EBookBridgeSingle.this, code);
                    Intent i = new Intent(getApplicationContext(), //
                            EPubViewer.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra(EBookBridgeSingle.EXTRA_URL_SCHEME_PAGE, mSchemePage);
                    // viewernotlogkey marks a book that is absent from the shared book list.
                    if (EBookData.getIns().getBookList().get(mCode) == null) {
                        i.putExtra("viewernotlogkey", true);
                    }
                    // Started for a result so that onActivityResult can schedule the return to the
                    // main screen; this activity is not finished here.
                    startActivityForResult(i, REQUEST_CODE_FROM_BRIDGE);
                } else {
                    if (mIsDown) {
                        new JsonTask(EBookBridgeSingle.this, mHandler,
                                8002).execute(mCode);
                        // Remembers the chosen reply code so nextProcessViewer can take the same
                        // stream or download path.
                        mViewerType = 8002;
                    } else {
                        new JsonTask(EBookBridgeSingle.this, mHandler,
                                8001).execute(mCode);
                        mViewerType = 8001;
                    }
                }
                break;
            }
            // JSON loaded: start stream viewer
            case 8001: {
                EBookTask.checkDir(EBookBridgeSingle.this, mCode);
                EBookTask.setStream(true);
                EBookTask.setPlusMode(true);
                EBookCommonData.finishEBookMain();
                System.gc();
                EBookUtil.LogI(TAG, "START VIEWER");
                EBookDataViewer.setCurDownViewer(false);

                Intent i = new Intent(getApplicationContext(), //
                        EBookViewer.getClassByViewerMode());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra(EBookBridgeSingle.EXTRA_URL_SCHEME_PAGE, mSchemePage);
                // This book-list lookup must come before clearData, which clears EBookData and
                // sets its instance to null.
                if (EBookData.getIns().getBookList().get(mCode) == null) {
                    i.putExtra("viewernotlogkey", true);
                }
                // Here data is cleared and finish is requested before startActivity; the download
                // paths start the viewer first.
                clearData();
                startActivity(i);
                break;
            }
            // JSON loaded: start viewer for downloaded book
            case 8002: {
                // Unlike 8001, stream mode is turned off and the viewer is marked as the download
                // viewer.
                EBookTask.setStream(false);
                EBookTask.setPlusMode(true);

                EBookCommonData.finishEBookMain();
                EBookUtil.LogI(TAG, "success down");
                EBookTask.checkDir(EBookBridgeSingle.this, mCode);
                EBookDataViewer.setCurDownViewer(true);

                Intent idd = new Intent(getApplicationContext(), //
                        EBookViewer.getClassByViewerMode());
                idd.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                idd.putExtra(EBookBridgeSingle.EXTRA_URL_SCHEME_PAGE, mSchemePage);
                if (EBookData.getIns().getBookList().get(mCode) == null) {
                    idd.putExtra("viewernotlogkey", true);
                }
                startActivity(idd);
                clearData();
                System.gc();
                break;
            }
            // download finished: start viewer
            case 7001: {
                // Same launch as 8002, except that the stream and plus-mode flags are left as they
                // were.
                EBookUtil.LogI(TAG, "success down");
                EBookTask.checkDir(EBookBridgeSingle.this, mCode);
                EBookDataViewer.setCurDownViewer(true);

                Intent idd = new Intent(getApplicationContext(), //
                        EBookViewer.getClassByViewerMode());
                idd.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                idd.putExtra(EBookBridgeSingle.EXTRA_URL_SCHEME_PAGE, mSchemePage);
                if (EBookData.getIns().getBookList().get(mCode) == null) {
                    idd.putExtra("viewernotlogkey", true);
                }
                startActivity(idd);
                clearData();
                System.gc();
                break;
            }
            // download failed
            case 7002:
                // Shows the error and keeps this activity open, with no viewer started.
                showAlertDialog(R.string.msg_download_error);
                EBookUtil.LogI(TAG, "success fail");
                System.gc();
                break;
            // restart main screen
            case 6002:
                ActivityManager acm = (ActivityManager) getSystemService(
                        Context.ACTIVITY_SERVICE);
                // Calls ActivityManager.restartPackage for this package, then opens the main
                // screen through startLib and finishes.
                acm.restartPackage(getPackageName());
                EBookUtil.LogI(TAG, "start lib on MSG_MAIN_START");
                startLib();
                finish();
                break;
            case MSG_CHECK_VIEWER:
                // Re-posts itself every 300 ms while the viewer reports that it is running; the
                // first check that finds it stopped finishes this activity.
                if (EBookDataViewer.isViewerStart()) {
                    mHandler.sendEmptyMessageDelayed(MSG_CHECK_VIEWER, 300);
                } else {
                    mIsForceFinish = true;
                    finish();
                }
                break;
            case 8003:
                nextProcessViewer();
                break;
            case 6001:
                System.gc();
                finish();
                break;
            default:
            }
        }
    };

    private void nextProcessViewer() {
        // Branches on the reply code stored by message 5001, and any value other than 8001 takes
        // the download path. Nothing is launched when processStreamView returns false, so this
        // activity then stays open.
        if (mViewerType == 8001) {
            if (EBookDataViewer.getIns().processStreamView(EBookBridgeSingle.this, mCode)) {

                EBookTask.checkDir(EBookBridgeSingle.this, mCode);
                EBookTask.setStream(true);
                EBookTask.setPlusMode(true);

                EBookCommonData.finishEBookMain();

                System.gc();
                EBookUtil.LogI(TAG, "START VIEWER");
                EBookDataViewer.setCurDownViewer(false);
                Intent i = new Intent(getApplicationContext(), //
                        EBookViewer.getClassByViewerMode());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra(EBookBridgeSingle.EXTRA_URL_SCHEME_PAGE, mSchemePage);
                if (EBookData.getIns().getBookList().get(mCode) == null) {
                    i.putExtra("viewernotlogkey", true);
                }
                startActivity(i);
                clearData();
            }
        } else {
            if (EBookDataViewer.getIns().processStreamView(EBookBridgeSingle.this,
                    mCode)) {
                EBookTask.setStream(false);
                EBookTask.setPlusMode(true);
                EBookCommonData.finishEBookMain();

                EBookUtil.LogI(TAG, "success down");
                EBookTask.checkDir(EBookBridgeSingle.this, mCode);
                EBookDataViewer.setCurDownViewer(true);

                Intent idd = new Intent(getApplicationContext(), //
                        EBookViewer.getClassByViewerMode());
                idd.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                idd.putExtra(EBookBridgeSingle.EXTRA_URL_SCHEME_PAGE, mSchemePage);
                if (EBookData.getIns().getBookList().get(mCode) == null) {
                    idd.putExtra("viewernotlogkey", true);
                }
                startActivity(idd);
                clearData();
                System.gc();
            }
        }
    }

    /**
     * From the libisdownkey extra, default false; when true, JsonTask gets reply code 8002 instead
     * of 8001.
     */
    boolean mIsDown = false;

    /**
     * Request code for the EPUB viewer launch; onActivityResult ignores other request codes.
     */
    static final int REQUEST_CODE_FROM_BRIDGE = 10001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EBookUtil.LogI(TAG, "onActivityResult " + requestCode + " result "
                + resultCode);
        switch (requestCode) {
        case REQUEST_CODE_FROM_BRIDGE:
            // After the EPUB viewer returns, sends 6002 after 1500 ms to reopen the main screen,
            // unless the viewer poll has already finished this activity.
            if (!mIsForceFinish) {
                mHandler.sendEmptyMessageDelayed(6002, 1500);
            }
            break;
        }
    }

    /**
     * Holds 8001 or 8002 once message 5001 has run on the non-EPUB path, and stays 0 otherwise.
     */
    int mViewerType;

    /**
     * メッセージダイアログを表示する
     */
    public void showAlertDialog(int resId) {

        // Cannot be cancelled by back or outside touch; the yes button has no listener, so
        // pressing it only dismisses the dialog.
        new AlertDialog.Builder(this).setCancelable(false)
                .setMessage(resId)
                .setNegativeButton(R.string.yes, null)
                .show();
    }

    /**
     * Deletes the whole cache directory, including the directory itself. Any exception is ignored,
     * and the result of deleteDir is not used.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first: children are deleted before their parent, and the first failed deletion stops
     * the walk and returns false, leaving the remaining entries in place. For cache/a/b.txt, the
     * call on cache recurses into a, deletes b.txt, deletes a, then deletes cache. A plain file
     * skips the loop and is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // 目录此时为空，可以删除
        return dir.delete();
    }

}
