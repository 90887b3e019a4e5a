/*
 * Activity that sits between the library screen and a book viewer. onCreate reads the book code
 * and type from the launching intent, picks a viewer orientation mode and bitmap scale options,
 * then posts a delayed message to its handler. The handler either opens an EPUB viewer directly or
 * runs a JsonTask whose reply codes lead to stream or download viewers, each started for a result.
 * When a viewer returns, a delayed message calls restartPackage, reopens the library top screen
 * and finishes. mIsForceFinish decides whether onDestroy also reopens the library, and the handler
 * is handed to EBookDataViewer while the bridge is alive.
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
import jp.cybevel.ebookset.app1.test.epub.EPubImgViewer;
import jp.cybevel.ebookset.app1.test.epub.EPubViewer;
import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.task.JsonTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EBookBridge extends EBookBaseActivity {

    final String TAG = "EBookBridge";
    /**
     * Book code from the "bookcodekey" extra; it is the key into the book list and the DB lookups,
     * and the JsonTask argument.
     */
    private String mCode;

    public static final String EXTRA_IS_FROM_BRIDGE = "isFromBridge";
    /**
     * Every viewer launch uses this request code, and onActivityResult only reacts to it.
     */
    static final int REQUEST_CODE_FROM_BRIDGE = 10001;

    /**
     * True only when the "bookType" extra is exactly "EPUB"; any other value, including a missing
     * extra, takes the JsonTask path.
     */
    boolean mIsEpub = false;
    /**
     * From the "libisdownkey" extra, defaulting to false; chooses reply code 8002 (download) over
     * 8001 (stream) for the JsonTask.
     */
    boolean mIsDown;

    /**
     * Remembers which reply code the JsonTask was given, so nextProcessViewer can pick the
     * matching branch when 8003 arrives.
     */
    int mViewerType;
    /**
     * When true, onDestroy starts the library itself and onActivityResult skips scheduling 6002.
     */
    private boolean mIsForceFinish = false;

    private final int MSG_CHECK_VIEWER = 9009;

    /**
     * Built with no Looper argument during field setup, so it binds to the activity's main thread
     * and every case below runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // Posted by onCreate 1.5 s after creation, with the book code in obj.
                case 5001:
                    String endCode = (String)msg.obj;
                    if (mIsEpub) {
                        if (EPubDataViewer.getIns() == null) {
                            EPubDataViewer.initIns();
                        }

                        // Any exception here, such as the book not being in the list, is
                        // swallowed, and the current title is left unchanged.
                        try {
                            String title = (String)((HashMap<String, String>)EBookData.getIns().getBookList().get(endCode))
                                    .get(EBookData.BookListElement.title.toString());
                            // A null or empty list title falls back to EBookTask.getTitle.
                            if (title != null && !"".equals(title)) {
                                EPubTask.setCurrentTitle(title);
                            } else {
                                EPubTask.setCurrentTitle(EBookTask.getTitle(endCode));
                            }
                        } catch (Exception excp) {}

                        EBookCommonData.finishEBookMain();
                        EPubTask.checkDir(EBookBridge.this, endCode);

                        // isLand is queried with mCode while checkDir got endCode; they hold the
                        // same string because onCreate puts mCode into msg.obj.
                        if (EPubDBManager.getInstance(EBookBridge.this).isLand(mCode)) {
                            EPubDataViewer.setScreenMode(10001);
                        } else {
                            EPubDataViewer.setScreenMode(10002);
                        }

                        // A book that is not fixed-layout opens in EPubViewer, and a fixed-layout
                        // one opens in EPubImgViewer.
                        if (!EPubDBManager.getInstance(EBookBridge.this).isFixedLay(mCode)) {
                            Intent intent = new Intent(getApplicationContext(), EPubViewer.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra(EXTRA_IS_FROM_BRIDGE, true);
                            startActivityForResult(intent, REQUEST_CODE_FROM_BRIDGE);

                        } else {
                            Intent intent = new Intent(getApplicationContext(), EPubImgViewer.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra(EXTRA_IS_FROM_BRIDGE, true);
                            startActivityForResult(intent, REQUEST_CODE_FROM_BRIDGE);
                        }

                        // Returning here keeps EPUB books off the JsonTask path below.
                        return;
                    }

                    // mViewerType is set after execute, but any reply posted to mHandler is
                    // handled only after this message finishes, so the value is in place in time.
                    if (mIsDown) {
                        new JsonTask(EBookBridge.this, mHandler, 8002).execute(mCode);
                        mViewerType = 8002;
                    } else {
                        new JsonTask(EBookBridge.this, mHandler, 8001).execute(mCode);
                        mViewerType = 8001;
                    }
                    break;

                // Defers to nextProcessViewer, which relies on mViewerType set in case 5001.
                case 8003:
                    nextProcessViewer();
                    break;

                // Stream viewer: stream and plus mode on, current viewer marked as not a download
                // viewer.
                case 8001: {
                    EBookTask.checkDir(EBookBridge.this, mCode);
                    EBookTask.setStream(true);
                    EBookTask.setPlusMode(true);
                    EBookCommonData.finishEBookMain();

                    System.gc();

                    EBookUtil.LogI(TAG, "START VIEWER");

                    EBookDataViewer.setCurDownViewer(false);

                    Intent intent =
                            new Intent(getApplicationContext(), EBookViewer.getClassByViewerMode());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(EBookBridge.EXTRA_IS_FROM_BRIDGE, true);
                    // A book code missing from the book list adds the "viewernotlogkey" flag to
                    // the viewer intent.
                    if (EBookData.getIns().getBookList().get(mCode) == null) {
                        intent.putExtra("viewernotlogkey", true);
                    }
                    startActivityForResult(intent, REQUEST_CODE_FROM_BRIDGE);
                    break;
                }

                // Download failure only shows a dialog; the bridge stays open with no viewer
                // started.
                case 7002:
                    showAlertDialog(R.string.msg_download_error);

                    EBookUtil.LogI(TAG, "success fail");

                    System.gc();
                    break;

                // Opens the viewer in download mode; unlike 8002 it does not set stream or plus
                // mode or call finishEBookMain.
                case 7001: {
                    EBookUtil.LogI(TAG, "success down");

                    EBookTask.checkDir(EBookBridge.this, mCode);

                    EBookDataViewer.setCurDownViewer(true);
                    Intent downIntent =
                            new Intent(getApplicationContext(), EBookViewer.getClassByViewerMode());
                    downIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    downIntent.putExtra(EBookBridge.EXTRA_IS_FROM_BRIDGE, true);
                    if (EBookData.getIns().getBookList().get(mCode) == null) {
                        downIntent.putExtra("viewernotlogkey", true);
                    }

                    startActivityForResult(downIntent, REQUEST_CODE_FROM_BRIDGE);

                    System.gc();
                    break;
                }

                // Download viewer: stream off and plus mode on, then the same launch steps as case
                // 8001 with the download flag set.
                case 8002: {
                    EBookTask.setStream(false);
                    EBookTask.setPlusMode(true);
                    EBookCommonData.finishEBookMain();

                    EBookUtil.LogI(TAG, "success down");
                    EBookTask.checkDir(EBookBridge.this, mCode);

                    EBookDataViewer.setCurDownViewer(true);
                    Intent intent = new Intent(getApplicationContext(), EBookViewer.getClassByViewerMode());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(EBookBridge.EXTRA_IS_FROM_BRIDGE, true);
                    if (EBookData.getIns().getBookList().get(mCode) == null) {
                        intent.putExtra("viewernotlogkey", true);
                    }

                    startActivityForResult(intent, REQUEST_CODE_FROM_BRIDGE);
                    System.gc();
                    break;
                }

                // Finishes without starting the library; onDestroy still does so if mIsForceFinish
                // is already true.
                case 6001:
                    System.gc();
                    finish();
                    break;

                // Scheduled by onActivityResult 1.5 s after a viewer returns; it calls
                // restartPackage on its own package, starts the library and finishes.
                case 6002:
                    ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
                    am.restartPackage(getPackageName());
                    EBookUtil.LogI(TAG, "start lib on MSG_MAIN_START");
                    EBookBridge.this.startLib();
                    EBookBridge.this.finish();
                    break;

                // Polls every 300 ms while the viewer reports itself started; once it does not,
                // forcing finish makes onDestroy open the library.
                case MSG_CHECK_VIEWER:
                    if (EBookDataViewer.isViewerStart()) {
                        mHandler.sendEmptyMessageDelayed(MSG_CHECK_VIEWER, 300);
                    } else {
                        mIsForceFinish = true;
                        EBookBridge.this.finish();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EBookUtil.LogI(TAG, "onCreate()");
        setContentView(R.layout.act_bridge);
        EBookCommonData.setBridgeAct(this);
        mIsForceFinish = false;
        // With no EBookDataViewer instance nothing below can run, so the bridge only polls until
        // it can finish and reopen the library.
        if (EBookDataViewer.getIns() == null) {
            EBookUtil.LogE(TAG, "force finish()");
            mIsForceFinish = true;
            mHandler.sendEmptyMessage(MSG_CHECK_VIEWER);
            return;
        }

        Intent intent = getIntent();
        mCode = intent.getStringExtra("bookcodekey");

        String type = intent.getStringExtra("bookType");
        if ("EPUB".equals(type)) {
            mIsEpub = true;
        }

        // May be null when the code is not in the list; the get calls below then throw and are
        // caught, falling back to defaults.
        HashMap<String, String> book = (HashMap<String, String>) EBookData.getIns().getBookList().get(mCode);

        EBookTask.VIEWER_MODE vm = null;
        if (!mIsEpub) {
            try {
                // islandhold "Y" with landpagecount "1" gives LAND_1, with any other count LAND_2;
                // any other islandhold value gives PORT.
                if (book.get(EBookData.BookListElement.islandhold.toString()).equals("Y")) {
                    if(book.get(EBookData.BookListElement.landpagecount.toString()).equals("1")){
                        vm = EBookTask.VIEWER_MODE.LAND_1;
                    }else{
                        vm = EBookTask.VIEWER_MODE.LAND_2;
                    }
                }else{
                    vm = EBookTask.VIEWER_MODE.PORT;
                }
            } catch (Exception e) {
                EBookUtil.LogE(TAG, "error view mode set " + e.getMessage());
            }

            // fall back to the stored viewer mode
            if (vm == null) {
                vm = EBookTask.VIEWER_MODE.PORT;
                try {
                    // The stored value is used as an ordinal: for example "1" becomes
                    // VIEWER_MODE.values()[1]; a non-numeric string or out-of-range index throws,
                    // and PORT is kept.
                    int viewmode = Integer.parseInt(EBookTask.getViewerMode(mCode));
                    vm = EBookTask.VIEWER_MODE.values()[viewmode];
                } catch (Exception excp) {
                    EBookUtil.LogE(TAG, "error get viewer mode " + excp.getMessage());
                    vm = EBookTask.VIEWER_MODE.PORT;
                }
            }
        } else {
            // EPUB books always use PORT.
            vm = EBookTask.VIEWER_MODE.PORT;
        }

        EBookTask.setViewerMode(vm);
        // Reset on every creation so a previous book's setting does not carry over; only a "per"
        // value of "1" turns it back on.
        EBookTask.setIsPer1Mode(false);

        try {
            if (book.get(EBookData.BookListElement.per.toString()).equals("1")) {
                EBookTask.setIsPer1Mode(true);
            }
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "per loading error : " + e.getMessage());
        }

        // Called before getMemIssueCode is read below.
        EBookTask.checkMemIssue(this, mCode);

        // default reset; in mimg mode use the db setting if present
        EBookDataViewer.getIns().setBitmapOptPort(1);
        EBookDataViewer.getIns().setBitmapOptLand(2);
        EBookDataViewer.getIns().setBitmapOptDown(1);

        int memIssueCode = EBookDataViewer.getIns().getMemIssueCode();
        if (memIssueCode == EBookDataViewer.MEM_ISSUE_CODE_PORT_MIMG
                || memIssueCode == EBookDataViewer.MEM_ISSUE_CODE_LAND_MIMG
                || memIssueCode == EBookDataViewer.MEM_ISSUE_CODE_LAND_XIMG_DOWN
                || memIssueCode == EBookDataViewer.MEM_ISSUE_CODE_LAND_XIMG_STREAM) {
            int bitmapOpt = EBookDBManager.getInstance(this).getMemIssueValueDB(mCode);
            // -1 means the DB has no value. Otherwise landscape gets double the portrait value: a
            // stored 3 gives port 3 and land 6, while the download option stays 1.
            if (bitmapOpt != -1) {
                EBookDataViewer.getIns().setBitmapOptPort(bitmapOpt);
                EBookDataViewer.getIns().setBitmapOptLand(bitmapOpt * 2);
                EBookUtil.LogI(TAG, "set bitmap option : " + bitmapOpt);
            }
        }

        // Stores the library name from the "libnamekey" extra in EBookDataViewer.
        EBookDataViewer.getIns().setFromMyLibName(this, intent.getStringExtra("libnamekey"));

        mIsDown = intent.getBooleanExtra("libisdownkey", false);

        // start processing the book after a delay
        Message msg = Message.obtain();
        msg.what = 5001;
        msg.obj = mCode;

        // Processing starts 1.5 s later instead of inside onCreate.
        mHandler.sendMessageDelayed(msg, 1500);

        // set bridge handler to viewer
        EBookDataViewer.getIns().setBridgeHandler(mHandler);
        // Cleared again, with the bridge handler, in onDestroy.
        EBookDataViewer.setBridgeStart(true);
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

    /**
     * Clears the force flag so that onDestroy does not start the library when the bridge is closed
     * this way.
     */
    public void finishFromTop() {
        mIsForceFinish = false;
        finish();
    }

    @Override
    protected void onDestroy() {
        EBookUtil.LogI(TAG, "onDestroy()");
        super.onDestroy();
        EBookCommonData.setBridgeAct(null);
        // Drops pending 5001, 6002 and poll messages so that none run after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);

        try {
            EBookDataViewer.setBridgeStart(false);
            EBookDataViewer.getIns().setBridgeHandler(null);
            System.gc();
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "error destroy " + e.getMessage());
        }

        // Set on the no-instance path and by the viewer poll; it is also left from an earlier set
        // if finish came from case 6001.
        if (mIsForceFinish) {
            EBookUtil.LogI(TAG, "start lib on destory");
            startLib();
        }
    }

    /**
     * Opens EBookMainTop with CLEAR_TOP, so activities above an existing instance of it are
     * removed from the task.
     */
    void startLib() {
        Intent intent = new Intent(this, EBookMainTop.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Both branches ask processStreamView; when it returns false no viewer is started and the
     * bridge stays on screen.
     */
    private void nextProcessViewer() {
        if (mViewerType == 8001) {
            boolean isStream = EBookDataViewer.getIns().processStreamView(this, mCode);

            if (isStream) {
                EBookTask.checkDir(EBookBridge.this, mCode);
                EBookTask.setStream(true);
                EBookTask.setPlusMode(true);
                EBookCommonData.finishEBookMain();

                System.gc();

                EBookUtil.LogI(TAG, "START VIEWER");

                EBookDataViewer.setCurDownViewer(false);

                Intent intent =
                        new Intent(getApplicationContext(), EBookViewer.getClassByViewerMode());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(EBookBridge.EXTRA_IS_FROM_BRIDGE, true);
                if (EBookData.getIns().getBookList().get(mCode) == null) {
                    intent.putExtra("viewernotlogkey", true);
                }
                startActivityForResult(intent, REQUEST_CODE_FROM_BRIDGE);
            }
        } else {
            boolean isDown = EBookDataViewer.getIns().processStreamView(this, mCode);

            if (isDown) {
                EBookTask.setStream(false);
                EBookTask.setPlusMode(true);
                EBookCommonData.finishEBookMain();

                EBookUtil.LogI(TAG, "success down");
                EBookTask.checkDir(EBookBridge.this, mCode);

                EBookDataViewer.setCurDownViewer(true);
                Intent intent =
                        new Intent(getApplicationContext(), EBookViewer.getClassByViewerMode());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(EBookBridge.EXTRA_IS_FROM_BRIDGE, true);
                if (EBookData.getIns().getBookList().get(mCode) == null) {
                    intent.putExtra("viewernotlogkey", true);
                }
                startActivityForResult(intent, REQUEST_CODE_FROM_BRIDGE);

                System.gc();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        EBookUtil.LogI(TAG, "onActivityResult " + requestCode + " result " + resultCode);

        switch(requestCode) {
            case REQUEST_CODE_FROM_BRIDGE:
                // A forced finish already routes to the library through onDestroy, so 6002 is not
                // scheduled then.
                if (!mIsForceFinish) {
                    mHandler.sendEmptyMessageDelayed(6002,  1500);
                }
                break;
        }
    }

    /**
     * Non-cancelable dialog whose only button, labelled yes, has no listener and just closes it.
     */
    public void showAlertDialog(int resMsg) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(resMsg)
                .setNegativeButton(R.string.yes, null).show();
    }

    /**
     * Any exception is swallowed; deleteDir also removes the cache directory itself after its
     * contents.
     */
    public static void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) { }
    }

    /**
     * Depth-first: children are deleted before their directory, since File.delete only removes
     * empty directories. Stops at the first failure and returns false; for a plain file it just
     * returns the result of delete.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] ls = dir.list();

            for (int i = 0; i < ls.length; i++) {
                if (!deleteDir(new File(dir, ls[i]))) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
