/*
 * Start-up activity that shows a loading screen and then opens either the library or a single
 * book. onCreate clears the cache, registers the push token and checks the intent for a book code
 * and page. Without one, MSG_LIB starts a menu color task, then a footer menu task, then startLib.
 * With one, other open screens are finished and MSG_SINGLE_START runs a single-book task, then a
 * footer menu task for that code, then startViewer. Each task reports back through mHandler. A
 * failure code shows a toast and ends the chain, so the activity stays on the loading screen.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EBookDB;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.task.BookSingleTask;
import jp.cybevel.ebookset.cloud.task.FooterMenuTask;
import jp.cybevel.ebookset.cloud.task.GcmTask;
import jp.cybevel.ebookset.cloud.task.MenuColorTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EBookEnterpr extends EBookBaseActivity {

    final String TAG = "EBookEnterpr";

    /**
     * startLib writes the same key as a literal, "should_top".
     */
    public final static String EXTRA_SHOULD_TOP = "should_top";

    final int MSG_LIB = 100;
    final int MSG_SINGLE_START = 103;

    /**
     * Defaults used when the intent carries no book; an empty mSchemeCode makes the footer-success
     * case open the library instead of a book.
     */
    int mSchemePage = 1;

    String mSchemeCode = "";

    /**
     * Shared with other screens (the search dialog reads it); set only in the menu color success
     * case, so it stays "" on the single-book path.
     */
    public static String themeColor = "";

    /**
     * Set from EBookData when the footer menu task succeeds, before either the library or the
     * viewer is started.
     */
    public static ArrayList<HashMap<String, String>> footerList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_loading);

        // Cached files from earlier runs are removed on every launch.
        EBookDB.setShouldDelEpub(false);
        trimCache(this);

        // getToken can return null before a token exists, and then no GcmTask is started.
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null) {
            Log.d(TAG, "token received");
            new GcmTask(this, mHandler).execute(token);
        }

        // When the intent held a book code, startFromUrlScheme has already queued
        // MSG_SINGLE_START, so the library start is queued only in the other case.
        if(!checkUrlShceme())
            mHandler.sendEmptyMessageDelayed(MSG_LIB, 1500);

        // Built here so that onStart, which runs after onCreate, has a client to connect.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Finishes each screen registered in EBookCommonData so the book opens from a fresh stack,
     * then starts the single-book load after 1.5 seconds.
     */
    private void startFromUrlScheme() {
        if (EBookCommonData.getBridgeAct() != null) {
            EBookCommonData.getBridgeAct().finishFromTop();
        }

        if (EBookCommonData.getDetailAct() != null) {
            EBookCommonData.getDetailAct().finishFromTop();
        }

        if (EBookCommonData.getViewer() != null) {
            EBookCommonData.getViewer().finishFromTop();
        }

        if (EBookCommonData.getEpubViewer() != null) {
            EBookCommonData.getEpubViewer().finishFromTop();
        }

        if (EBookCommonData.getEBookMain() != null) {
            EBookCommonData.getEBookMain().finishFromTop();
        }

        mHandler.sendEmptyMessageDelayed(MSG_SINGLE_START, 1500);
    }

    /**
     * Reads the code and page from the intent; the code it keeps later chooses between the viewer
     * and the library.
     */
    private boolean checkUrlShceme() {
        Intent i = getIntent();
        boolean isSchemeUrl = false;

        if (i != null) {
            boolean isEnterprise = false;
            try {
                // The scheme is only compared with "enterprise" to decide whether the manual parse
                // below is tried.
                String action = i.getScheme();
                EBookUtil.LogI(TAG, "scheme : " + action);

                isEnterprise = TextUtils.equals(action,
                        "enterprise");

                Uri uri = i.getData();
                if (uri != null) {
                    mSchemeCode = uri.getQueryParameter("code");

                    String strPage = uri.getQueryParameter("page");
                    // A missing or non-numeric page makes parseInt throw; the catch leaves
                    // isSchemeUrl false, although mSchemeCode may already be set.
                    mSchemePage = Integer.parseInt(strPage);

                    EBookUtil.LogI(TAG, "check scheme code : " + mSchemeCode + ", page : " + mSchemePage);
                    startFromUrlScheme();
                    isSchemeUrl = true;
                }
            } catch (Exception e) {
            }

            // URLを情報に分解
            if (!isSchemeUrl && isEnterprise) {
                try {
                    String action = i.getDataString();
                    int wStart = action.indexOf("code=");
                    // Skips the five characters of "code=", so for "...code=AB&page=7:..." the
                    // code is "AB".
                    wStart = wStart + 5;

                    int wEnd = 0;
                    wEnd = action.indexOf("&", wStart);

                    String code = action.substring(wStart, wEnd);

                    wStart = wEnd;
                    // Six is the length of "&page=", so the page starts just after it and ends at
                    // the last ':'; in the example it is 7.
                    wStart = wStart + 6;

                    wEnd = action.lastIndexOf(":");

                    String pos = action.substring(wStart, wEnd);
                    mSchemeCode = code;
                    mSchemePage = Integer.parseInt(pos);

                    startFromUrlScheme();
                    isSchemeUrl = true;
                } catch (Exception e) {
                }
            }
        }

        return isSchemeUrl;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Resets the shared data singletons before the library path's first task.
                case MSG_LIB: {
                    EBookDataViewer.initIns();
                    EBookData.initIns();
                    EBookData.getIns().init();
                    new MenuColorTask(EBookEnterpr.this, mHandler).execute();
                }
                break;
                case MSG_SINGLE_START: {
                    // Same reset as the library path, then the book code is loaded by itself.
                    EBookDataViewer.initIns();
                    EBookData.initIns();
                    EBookData.getIns().init();
                    BookSingleTask task = new BookSingleTask(EBookEnterpr.this, mHandler);
                    task.execute(mSchemeCode);
                }
                break;
                // single book task succeeded
                case 310001: {
                    // The footer menu task gets the book code here, while the library path starts
                    // it without one.
                    new FooterMenuTask(EBookEnterpr.this, mHandler).execute(mSchemeCode);
                }
                break;
                case 310003:
                    showToast(R.string.msg_server_fail);
                    break;
                // footer menu task succeeded
                case 410001: {
                    footerList = EBookData.getIns().getFooterList();
                    // An empty code means the library path, which always finishes this activity
                    // after starting it.
                    if (TextUtils.isEmpty(mSchemeCode)) {
                        startLib();
                        finish();
                    } else {
                        boolean started = startViewer();
                        // The offline flag is set even when no viewer was started.
                        EBookDataViewer.setIsOffline(true);
                        // The activity stays open when startViewer only showed an alert, so that
                        // alert remains visible.
                        if (started) {
                            finish();
                        }
                    }
                }
                break;
                case 410003:
                    showToast(R.string.msg_server_fail);
                    break;
                // menu color task succeeded
                case 410004: {
                    themeColor = EBookData.getIns().getmMenuColor();
                    new FooterMenuTask(EBookEnterpr.this, mHandler).execute();
                }
                break;
                case 410005:
                    showToast(R.string.msg_server_fail);
                    break;
            }
        }
    };

    /**
     * Returns whether the bridge was started; otherwise an alert is up.
     */
    private boolean startViewer() {
        // A downloaded book opens at once with libisdownkey true; otherwise the network state
        // picks between the no-network alert and opening with libisdownkey false.
        if (EBookDBManager.getInstance(this).isDownload(mSchemeCode)) {
            Intent intent = new Intent(this, EBookBridgeSingle.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("bookcodekey", mSchemeCode);
            intent.putExtra("url_page", mSchemePage);
            intent.putExtra("libisdownkey", true);
            startActivity(intent);
            return true;
        } else {
            if (!EBookData.getIns().isNetwork(this)) {
                new AlertDialog.Builder(this).setCancelable(false)
                        .setMessage(R.string.msg_no_network)
                        .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
            } else {
                if (EBookData.getIns().isNetwork(this)) {
                    Intent intent = new Intent(this, EBookBridgeSingle.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("url_page", mSchemePage);
                    intent.putExtra("bookcodekey", mSchemeCode);
                    intent.putExtra("url_page", mSchemePage);
                    intent.putExtra("libisdownkey", false);
                    startActivity(intent);
                    return true;
                } else {
                    showAlertDialog(R.string.msg_error_downinfo);
                }
            }
        }
        return false;
    }

    /**
     * Opens the library and copies the link and message extras from the launching intent, so
     * values that started this activity reach the library screen.
     */
    void startLib() {
        Intent intent = new Intent(this, EBookMainTop.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("should_top", true);

        intent.putExtra("link", getIntent().getStringExtra("link"));
        intent.putExtra("link_title", getIntent().getStringExtra("link_title"));
        intent.putExtra("idx", getIntent().getStringExtra("idx"));

        intent.putExtra("type", getIntent().getStringExtra("type"));
        intent.putExtra("mediaUrl", getIntent().getStringExtra("mediaUrl"));
        intent.putExtra("idx", getIntent().getStringExtra("idx"));
        intent.putExtra("title", getIntent().getStringExtra("title"));
        intent.putExtra("body", getIntent().getStringExtra("body"));

        Log.d(TAG, "" + EBookData.getIns().getFooterList());

        startActivity(intent);
    }

    /**
     * Errors while deleting are swallowed, so start-up carries on with whatever remains in the
     * cache.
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
     * Deletes depth first, because a directory can only be removed once it is empty. It returns
     * false at the first child that fails, and a plain file just returns the result of its own
     * delete.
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
        return dir.delete();
    }

    public void showAlertDialog(int resId) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setCancelable(false)
                .setMessage(resId)
                .setNegativeButton(R.string.yes, null).show();
    }

    private void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    // App Indexing API client
    private GoogleApiClient client;

    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("EBookEnterpr Page")
                .setUrl(Uri.parse("enterprise://"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // connect here is paired with disconnect in onStop.
        client.connect();
    }

    @Override
    public void onStop() {
        super.onStop();

        client.disconnect();
    }
}
