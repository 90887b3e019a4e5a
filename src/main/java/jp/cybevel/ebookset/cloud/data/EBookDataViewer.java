package jp.cybevel.ebookset.cloud.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.ImageButton;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.task.MapViewTask;
import jp.cybevel.ebookset.cloud.task.MultiFlipInterface;
import jp.cybevel.ebookset.cloud.task.MultiTask;
import jp.cybevel.ebookset.cloud.task.SlideCheckTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.view.ImgFlipper;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;

/**
 * Shared state of the image-book viewer and of the session (login, library flags).
 * <p>
 * The book the viewer shows is loaded by processViewer (server) or processStreamView (what the
 * app already holds). The viewer info is the reply of the single-book request
 * (EBookAddData.getUrlBookSingle(), params getParamBookSingle(code)): the book element of that
 * reply carries, besides the book-list fields, these elements (text, trimmed):
 * <pre>
 * pagecount   number of pages (pages are numbered from 1)
 * reverse     "Y" for a right-to-left book
 * contents    table of contents, "page,title;page,title" (empty: none)
 * bgm         URL of the background music (empty: none)
 * bgm_repeat  "Y" to repeat the music
 * page        one per page, with the children
 *   idx       page number
 *   id        page id the search replies use (default: the page number)
 *   width, height  pixel size of the whole page image (its five bands stacked)
 *   audio     URL of the page audio (optional)
 *   link      one per link rectangle, with the children
 *     type    in (url = page number), out (web page), video, slide (url = image URLs joined
 *             with ","), map (url = page loaded in a WebView)
 *     x, y, w, h  rectangle in the pixels of the page image, origin top left
 *     url
 * </pre>
 * Page images are read from EBookCommonData.getUrlImg() (getUrlAgentImg() when offline):
 * "&lt;base&gt;/&lt;code&gt;/&lt;page&gt;.jpg" (the tasks fetch its bands
 * "&lt;base&gt;/&lt;code&gt;/&lt;page&gt;/1.jpg" to "/5.jpg") and the thumbnails
 * "&lt;base&gt;/&lt;code&gt;/thumb/&lt;page&gt;.jpg".
 * <p>
 * getIns returns null until initIns runs, and again after setInsNull.
 */
public class EBookDataViewer {

    //ログタグ
    final static String TAG = "EBookDataViewer";

    //SharedPreferences
    public static final String SHARED_EBOOK = "ebook_shared";
    public static final String SHARED_KEY_IS_INSERT = "shared_key_is_insert";
    public static final String SHARED_KEY_MY_LIB_CNT = "shared_key_my_lib_cnt";
    /**
     * Prefix of the shelf name keys, followed by the shelf number; the number is read after the
     * last "!", so the prefix ends with it.
     */
    public static final String SHARED_KEY_MY_LIB_NAME = "shared_key_my_lib_name!";
    /**
     * Stored instead of "NN" + shelf name when no shelf is to be reopened; it does not start with
     * two digits, so it can never be a real value.
     */
    public static final String SHARED_VALUE_EMPTY_FROM_MY_LIB = "empty_from_my_lib";

    static final String SHARED_KEY_LOGIN_UID = "shared_key_login_uid";
    static final String SHARED_KEY_LOGIN_UPW = "shared_key_login_upw";
    static final String SHARED_KEY_IS_CATEGORY = "shared_key_is_category";
    static final String SHARED_KEY_FROM_MY_LIB_NAME = "shared_key_from_my_lib_name";
    static final String SHARED_KEY_GCM_MSG = "shared_key_gcm_msg";
    static final String SHARED_KEY_ENTERPRISE_UPTIME = "shared_key_enterprise_uptime_";

    /**
     * Prefix of a normal book search; the book search drops these two characters again.
     */
    public static final String SEARCH_MODE_NORMAL = "00";

    //メモリー問題コード (stored in the memoryissue table; -1 there means none)
    public static final int MEM_ISSUE_CODE_PORT_MIMG = 1;
    public static final int MEM_ISSUE_CODE_LAND_MIMG = 2;
    public static final int MEM_ISSUE_CODE_LAND_XIMG_DOWN = 3;
    public static final int MEM_ISSUE_CODE_LAND_XIMG_STREAM = 4;
    public static final int MEM_ISSUE_CODE_MIMG_DOWNLOAD = 5;

    //リンク種別
    public static final int LINK_TYPE_IN = 1;
    static final int LINK_TYPE_OUT = 2;
    public static final int LINK_TYPE_OUT_VIDEO = 3;
    public static final int LINK_TYPE_SLIDE = 4;
    public static final int LINK_TYPE_MAP = 5;

    //スクリーンモード
    static final int SCREEN_MODE_LAND = 10001;
    static final int SCREEN_MODE_PORT = 10002;

    static final String PAGE_FILE_EXT = ".jpg";
    public static final int CONNECT_TIMEOUT = 15000;
    public static final int READ_TIMEOUT = 30000;
    static final int EXECUTOR_KEEP_ALIVE_SEC = 10;
    static final int LINK_COLOR = Color.argb(0x40, 0x00, 0x00, 0xff);
    static final int SLIDE_CHECK_WAIT_MS = 100;

    public enum LoginCode {
        none, fail, key_fail, success
    }

    public enum CommentMode {
        Insert, Mod, Del
    }

    /**
     * Element names of the comment list reply.
     */
    public enum CommentElement {
        comment, idx, user_id, user_name, date, content
    }

    /**
     * Element names of the search reply.
     */
    public enum SearchElement {
        Page, Glyph, response_line, Text
    }

    // ////////////////////////////////////////////////////////////////////////////
    // インスタンス
    // ////////////////////////////////////////////////////////////////////////////

    private static volatile EBookDataViewer mIns = null;

    /**
     * A second call keeps the existing instance. Also called from JsonTask's worker thread.
     */
    public static synchronized void initIns() {
        if (mIns == null) {
            mIns = new EBookDataViewer();
        }
    }

    public static EBookDataViewer getIns() {
        return mIns;
    }

    public static synchronized void setInsNull() {
        mIns = null;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // ログイン
    // ////////////////////////////////////////////////////////////////////////////

    private static String mLoginUid = null;
    private static String mLoginEmid = null;
    private static LoginCode mLoginCode = LoginCode.none;
    private static boolean mIsSecretLogin = false;
    private static boolean mIsSecretMode = false;

    public static void setLoginUid(String uid) {
        mLoginUid = uid;
    }

    /**
     * Id of the last successful login, null when not logged in.
     */
    public static String getLoginUid() {
        return mLoginUid;
    }

    /**
     * Agent (employee) code of the login; null when the login gave none.
     */
    public static void setLoginEmid(String emid) {
        mLoginEmid = emid;
    }

    public static String getLoginEmid() {
        return mLoginEmid;
    }

    /**
     * The agent code set by setLoginEmid; the usage log reads it here.
     */
    public static String getLoginEmId(Context context) {
        return mLoginEmid;
    }

    /**
     * The agent code set by setLoginEmid, sent as the employee id of the book list requests.
     */
    public static String getEmIdStr() {
        return mLoginEmid;
    }

    public static void setLoginCode(LoginCode code) {
        mLoginCode = code;
    }

    /**
     * Saves the login id, which prefills the login form and goes into the usage log.
     */
    public static void setLoginUId(Context context, String uid) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE).edit();
        editor.putString(SHARED_KEY_LOGIN_UID, uid);
        editor.commit();
    }

    public static String getLoginUId(Context context) {
        return context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE).getString(SHARED_KEY_LOGIN_UID, null);
    }

    public static void setLoginUPW(Context context, String upw) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE).edit();
        editor.putString(SHARED_KEY_LOGIN_UPW, upw);
        editor.commit();
    }

    public static String getLoginUPW(Context context) {
        return context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE).getString(SHARED_KEY_LOGIN_UPW, null);
    }

    public static void setSecretLogin(boolean isSecretLogin) {
        mIsSecretLogin = isSecretLogin;
    }

    public static boolean isSecretLogin() {
        return mIsSecretLogin;
    }

    public static void setSecretMode(boolean isSecretMode) {
        mIsSecretMode = isSecretMode;
    }

    public static boolean isSecretMode() {
        return mIsSecretMode;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // 端末・画面の状態
    // ////////////////////////////////////////////////////////////////////////////

    private static boolean mIsLargeScreen = false;
    private static boolean mIsViewerStart = false;
    private static boolean mIsBridgeStart = false;
    private static boolean mIsDetailStart = false;
    private static boolean mIsCurDownViewer = false;
    private static boolean mIsOffline = false;
    private static boolean mIsPen = false;
    private static boolean mIsPenCurve = false;
    private static boolean mIsRotate = false;
    private static int mWidthLand = 0;
    private static int mHeightLand = 0;
    private static boolean mIsSetLandSize = false;

    public static void setLargeScreen(boolean isLargeScreen) {
        mIsLargeScreen = isLargeScreen;
    }

    public static boolean isLargeScreen() {
        return mIsLargeScreen;
    }

    public static void setViewerStart(boolean isStart) {
        mIsViewerStart = isStart;
    }

    public static boolean isViewerStart() {
        return mIsViewerStart;
    }

    public static void setBridgeStart(boolean isStart) {
        mIsBridgeStart = isStart;
    }

    public static boolean isBridgeStart() {
        return mIsBridgeStart;
    }

    public static void setDetailStart(boolean isStart) {
        mIsDetailStart = isStart;
    }

    public static boolean isDetailStart() {
        return mIsDetailStart;
    }

    /**
     * True while the viewer shows a downloaded book, false while it streams one.
     */
    public static void setCurDownViewer(boolean isDown) {
        mIsCurDownViewer = isDown;
    }

    public static boolean isCurDownViewer() {
        return mIsCurDownViewer;
    }

    /**
     * True when the pages are read from the book's agent (getCurrentAgent) instead of the user.
     */
    public static void setIsOffline(boolean isOffline) {
        mIsOffline = isOffline;
    }

    public static boolean isOffline() {
        return mIsOffline;
    }

    public static void setIsPen(boolean isPen) {
        mIsPen = isPen;
    }

    public static boolean isPen() {
        return mIsPen;
    }

    public static void setIsPenCurve(boolean isPenCurve) {
        mIsPenCurve = isPenCurve;
    }

    public static boolean isPenCurve() {
        return mIsPenCurve;
    }

    /**
     * Reads the system auto-rotate setting; isRotate gives it back until the next check.
     */
    public static void checkRotate(Context context) {
        mIsRotate = Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public static boolean isRotate() {
        return mIsRotate;
    }

    public static boolean isNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void setWidthLand(int width) {
        mWidthLand = width;
        mIsSetLandSize = true;
    }

    public static void setHeightLand(int height) {
        mHeightLand = height;
        mIsSetLandSize = true;
    }

    public static boolean isSetLandSize() {
        return mIsSetLandSize;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // ウェイクロック
    // ////////////////////////////////////////////////////////////////////////////

    private static PowerManager.WakeLock mWakeLock = null;
    static final String WAKE_TAG = "ebook:wake";

    /**
     * A second acquire while the lock is held does nothing.
     */
    public static void acquireWake(Context context) {
        if (mWakeLock != null) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, WAKE_TAG);
        mWakeLock.acquire();
    }

    public static void releaseWake() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        mWakeLock = null;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // 保存値
    // ////////////////////////////////////////////////////////////////////////////

    /**
     * Pending push message; "" when there is none.
     */
    public static String getGcmMsg(Context context) {
        return context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE).getString(SHARED_KEY_GCM_MSG, "");
    }

    public static void clearGcmMsg(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE).edit();
        editor.remove(SHARED_KEY_GCM_MSG);
        editor.commit();
    }

    /**
     * Uptime stored for an enterprise page, null when none is stored.
     */
    public static String getEnterpriseUptime(Context context, DataManager.MENU_TYPE type) {
        return context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE)
                .getString(SHARED_KEY_ENTERPRISE_UPTIME + type.name(), null);
    }

    public boolean isCategory(Context context) {
        return context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE).getBoolean(SHARED_KEY_IS_CATEGORY, false);
    }

    public void setCategory(Context context, boolean isCategory) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_KEY_IS_CATEGORY, isCategory);
        editor.commit();
    }

    /**
     * The My Library page to reopen: two digits of the page, then the shelf name, or
     * SHARED_VALUE_EMPTY_FROM_MY_LIB; null when nothing is stored.
     */
    public String getFromMyLibName(Context context) {
        return context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE).getString(SHARED_KEY_FROM_MY_LIB_NAME, null);
    }

    /**
     * null removes the stored value.
     */
    public void setFromMyLibName(Context context, String name) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_EBOOK, Context.MODE_PRIVATE).edit();
        editor.putString(SHARED_KEY_FROM_MY_LIB_NAME, name);
        editor.commit();
    }

    private boolean mIsSecretUser = false;

    public void setSecretUser(boolean isSecretUser) {
        mIsSecretUser = isSecretUser;
    }

    private static File mFileDir = null;

    /**
     * Keeps the app's files folder, under which each book has its folder.
     */
    public void setFileDir(Context context) {
        mFileDir = context.getFilesDir();
    }

    /**
     * Vertical gradient over 20 px. MIRROR repeats it back and forth beyond that span.
     */
    private Shader mTitleShader = new LinearGradient(
            0, // x for first point
            0, // y for first point
            0, // x for second point
            20, // y for second point
            new int[]{Color.rgb(0x72, 0x2f, 0x07), Color.rgb(0xad, 0x75, 0x40)},
            new float[]{0, 1}, Shader.TileMode.MIRROR);

    public Shader getTitleShader() {
        return mTitleShader;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // 現在の本
    // ////////////////////////////////////////////////////////////////////////////

    /**
     * One link rectangle of a page, in the pixels of the page image.
     */
    static class LinkInfo {
        int type = LINK_TYPE_OUT;
        float x;
        float y;
        float w;
        float h;
        String url;
    }

    /**
     * Code of the book last loaded by processViewer or processStreamView.
     */
    private static String mCurCode = null;

    private String mCurTitle = null;
    private String mCurAgent = null;
    /**
     * Number of pages + 1; index 0 of the page arrays is unused.
     */
    private int mPageCount = 0;
    private float[] mPageWidth = new float[0];
    private float[] mPageHeight = new float[0];
    private String[] mPageIds = new String[0];
    private String[] mPageAudio = new String[0];
    private HashMap<Integer, ArrayList<LinkInfo>> mPageLinks = new HashMap<Integer, ArrayList<LinkInfo>>();
    private boolean mIsCurReverse = false;
    private String mContents = null;
    private String mCurBgmLink = null;
    private boolean mIsCurBgmRepeat = false;

    public static String getCurCode() {
        return mCurCode;
    }

    public String getCurrentBookCode() {
        return mCurCode;
    }

    public String getCurrentTitle() {
        return mCurTitle;
    }

    public String getCurrentAgent() {
        return mCurAgent;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public boolean isCurReverse() {
        return mIsCurReverse;
    }

    public boolean isContant() {
        return mContents != null && mContents.length() > 0;
    }

    /**
     * Table of contents of the current book ("page,title;page,title"), null for another code.
     */
    public String getContentString(Context context, String code) {
        if (code == null || !code.equals(mCurCode)) {
            return null;
        }
        return mContents;
    }

    public boolean isCurBgm() {
        return mCurBgmLink != null && mCurBgmLink.length() > 0;
    }

    public String getCurBgmLink() {
        return mCurBgmLink;
    }

    public boolean isCurBgmRefeat() {
        return mIsCurBgmRepeat;
    }

    /**
     * Width of the page as shown in portrait (the page image decoded with getBitmapOptPort).
     */
    public float getPageWidth(int page) {
        if (page < 0 || page >= mPageWidth.length) {
            return 0;
        }
        return mPageWidth[page] / getPortSample();
    }

    public float getPageHeight(int page) {
        if (page < 0 || page >= mPageHeight.length) {
            return 0;
        }
        return mPageHeight[page] / getPortSample();
    }

    /**
     * Loads the viewer info of the book from the server (single-book request, see the class
     * comment). Worker thread. False when the request fails or gives no pages.
     */
    public boolean processViewer(String code) {
        ViewerInfoHandler handler = new ViewerInfoHandler();
        boolean ret = EBookUtil.connectServer(EBookAddData.getIns().getUrlBookSingle(),
                EBookAddData.getIns().getParamBookSingle(code), handler);
        if (!ret || handler.mPageNum < 1) {
            EBookUtil.LogE(TAG, "processViewer fail " + code + " pages " + handler.mPageNum);
            return false;
        }

        int count = handler.mPageNum + 1;
        float[] width = new float[count];
        float[] height = new float[count];
        String[] ids = new String[count];
        String[] audio = new String[count];
        for (int i = 1; i < count; i++) {
            ids[i] = String.valueOf(i);
            HashMap<String, String> page = handler.mPages.get(i);
            if (page == null) {
                continue;
            }
            if (page.get("width") != null) {
                width[i] = Float.parseFloat(page.get("width"));
            }
            if (page.get("height") != null) {
                height[i] = Float.parseFloat(page.get("height"));
            }
            if (page.get("id") != null && page.get("id").length() > 0) {
                ids[i] = page.get("id");
            }
            if (page.get("audio") != null && page.get("audio").length() > 0) {
                audio[i] = page.get("audio");
            }
        }

        HashMap<String, String> book = getBookListFields(code);
        mCurCode = code;
        mCurTitle = handler.mFields.get("title");
        if (mCurTitle == null || mCurTitle.length() == 0) {
            mCurTitle = getBookListTitle(code, book);
        }
        mCurAgent = handler.mFields.get("agent");
        if ((mCurAgent == null || mCurAgent.length() == 0) && book != null) {
            mCurAgent = book.get(EBookData.BookListElement.agent.toString());
        }
        mPageWidth = width;
        mPageHeight = height;
        mPageIds = ids;
        mPageAudio = audio;
        mPageLinks = handler.mLinks;
        mIsCurReverse = "Y".equals(handler.mFields.get("reverse"));
        mContents = handler.mFields.get("contents");
        mCurBgmLink = handler.mFields.get("bgm");
        mIsCurBgmRepeat = "Y".equals(handler.mFields.get("bgm_repeat"));
        mPageCount = count;

        EBookUtil.LogI(TAG, "processViewer " + code + " pages " + handler.mPageNum);
        return true;
    }

    /**
     * Sets the book up from what the app holds for it, without a request: its book-list fields
     * (title, agent) and its downloaded pages (getImgDir(code)/&lt;page&gt;.jpg, numbered from 1,
     * which give the page count and sizes). No links, contents or music. False when no page of
     * the book is there.
     */
    public boolean processStreamView(Context context, String code) {
        File dir = EBookTask.getImgDir(context, code);
        ArrayList<float[]> sizes = new ArrayList<float[]>();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        while (true) {
            File file = new File(dir, (sizes.size() + 1) + PAGE_FILE_EXT);
            if (!file.exists()) {
                break;
            }
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            sizes.add(new float[]{options.outWidth, options.outHeight});
        }
        if (sizes.size() < 1) {
            EBookUtil.LogE(TAG, "processStreamView no page " + code);
            return false;
        }

        int count = sizes.size() + 1;
        float[] width = new float[count];
        float[] height = new float[count];
        String[] ids = new String[count];
        for (int i = 1; i < count; i++) {
            width[i] = sizes.get(i - 1)[0];
            height[i] = sizes.get(i - 1)[1];
            ids[i] = String.valueOf(i);
        }

        HashMap<String, String> book = getBookListFields(code);
        mCurCode = code;
        mCurTitle = getBookListTitle(code, book);
        mCurAgent = (book != null) ? book.get(EBookData.BookListElement.agent.toString()) : null;
        mPageWidth = width;
        mPageHeight = height;
        mPageIds = ids;
        mPageAudio = new String[count];
        mPageLinks = new HashMap<Integer, ArrayList<LinkInfo>>();
        mIsCurReverse = false;
        mContents = null;
        mCurBgmLink = null;
        mIsCurBgmRepeat = false;
        mPageCount = count;

        EBookUtil.LogI(TAG, "processStreamView " + code + " pages " + sizes.size());
        return true;
    }

    private HashMap<String, String> getBookListFields(String code) {
        if (EBookData.getIns() == null || EBookData.getIns().getBookList() == null) {
            return null;
        }
        return EBookData.getIns().getBookList().get(code);
    }

    private String getBookListTitle(String code, HashMap<String, String> book) {
        String title = (book != null) ? book.get(EBookData.BookListElement.title.toString()) : null;
        if (title == null || title.length() == 0) {
            title = EBookTask.getTitle(code);
        }
        return title;
    }

    /**
     * Reads the viewer elements of the single-book reply (see the class comment).
     */
    static class ViewerInfoHandler extends DefaultHandler {
        StringBuilder mData = new StringBuilder();
        HashMap<String, String> mFields = new HashMap<String, String>();
        HashMap<Integer, HashMap<String, String>> mPages = new HashMap<Integer, HashMap<String, String>>();
        HashMap<Integer, ArrayList<LinkInfo>> mLinks = new HashMap<Integer, ArrayList<LinkInfo>>();
        int mPageNum = 0;

        HashMap<String, String> mCurPage = null;
        ArrayList<LinkInfo> mCurPageLinks = null;
        LinkInfo mCurLink = null;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            mData.setLength(0);
            if ("page".equals(localName)) {
                mCurPage = new HashMap<String, String>();
                mCurPageLinks = new ArrayList<LinkInfo>();
            } else if ("link".equals(localName) && mCurPage != null) {
                mCurLink = new LinkInfo();
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            mData.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            String value = mData.toString().trim();
            mData.setLength(0);
            if (mCurLink != null) {
                if ("type".equals(localName)) {
                    mCurLink.type = toLinkType(value);
                } else if ("x".equals(localName)) {
                    mCurLink.x = Float.parseFloat(value);
                } else if ("y".equals(localName)) {
                    mCurLink.y = Float.parseFloat(value);
                } else if ("w".equals(localName)) {
                    mCurLink.w = Float.parseFloat(value);
                } else if ("h".equals(localName)) {
                    mCurLink.h = Float.parseFloat(value);
                } else if ("url".equals(localName)) {
                    mCurLink.url = value;
                } else if ("link".equals(localName)) {
                    mCurPageLinks.add(mCurLink);
                    mCurLink = null;
                }
            } else if (mCurPage != null) {
                if ("page".equals(localName)) {
                    int idx = Integer.parseInt(mCurPage.get("idx"));
                    mPages.put(idx, mCurPage);
                    mLinks.put(idx, mCurPageLinks);
                    mCurPage = null;
                    mCurPageLinks = null;
                } else {
                    mCurPage.put(localName, value);
                }
            } else if ("pagecount".equals(localName)) {
                mPageNum = Integer.parseInt(value);
            } else {
                mFields.put(localName, value);
            }
        }

        static int toLinkType(String type) {
            if ("in".equals(type)) {
                return LINK_TYPE_IN;
            } else if ("video".equals(type)) {
                return LINK_TYPE_OUT_VIDEO;
            } else if ("slide".equals(type)) {
                return LINK_TYPE_SLIDE;
            } else if ("map".equals(type)) {
                return LINK_TYPE_MAP;
            }
            return LINK_TYPE_OUT;
        }
    }

    // ////////////////////////////////////////////////////////////////////////////
    // 画像URL・通信
    // ////////////////////////////////////////////////////////////////////////////

    public String getCurrentXLImgUrl(int page) {
        return EBookCommonData.getIns().getUrlImg() + "/" + mCurCode + "/" + page + PAGE_FILE_EXT;
    }

    public String getCurrentAgentXLImgUrl(int page) {
        return EBookCommonData.getIns().getUrlAgentImg() + "/" + mCurCode + "/" + page + PAGE_FILE_EXT;
    }

    public String getCurrentThumbnailUrl(int page) {
        return EBookCommonData.getIns().getUrlImg() + "/" + mCurCode + "/thumb/" + page + PAGE_FILE_EXT;
    }

    public String getCurrentAgentThumbnailUrl(int page) {
        return EBookCommonData.getIns().getUrlAgentImg() + "/" + mCurCode + "/thumb/" + page + PAGE_FILE_EXT;
    }

    /**
     * A connection not yet connected, so the caller can still set headers such as Range; null
     * when it cannot be opened.
     */
    public HttpURLConnection makeConnection(String url, String method) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod(method);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setConnectTimeout(CONNECT_TIMEOUT);
            con.setReadTimeout(READ_TIMEOUT);
            return con;
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "makeConnection error " + url + " " + e.getMessage());
        }
        return null;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // 画面
    // ////////////////////////////////////////////////////////////////////////////

    private int mScreenMode = SCREEN_MODE_PORT;
    private int mWidth = 0;
    private int mHeight = 0;
    private float mScaleMax = 1f;
    private int mSlideDelay = 0;
    private int mSlideDelayLand = 0;
    private int mLandFirstIdx = -1;
    private int mLandSecondIdx = -1;
    private int mMapDelay = 0;

    /**
     * 10001: two pages side by side, 10002: one page.
     */
    public void setScreenMode(int screenMode) {
        mScreenMode = screenMode;
    }

    public int getScreenMode() {
        return mScreenMode;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setScaleMax(float scaleMax) {
        mScaleMax = scaleMax;
    }

    public float getScaleMax() {
        return mScaleMax;
    }

    public void setSlideDelay(int delay) {
        mSlideDelay = delay;
    }

    public int getSlideDelay() {
        return mSlideDelay;
    }

    public void setSlideDelayLand(int delay) {
        mSlideDelayLand = delay;
    }

    public int getSlideDelayLand() {
        return mSlideDelayLand;
    }

    /**
     * Left page of the spread last given to checkLinkLand, -1 for an empty side.
     */
    public int getLandFirstIdx() {
        return mLandFirstIdx;
    }

    public int getLandSecondIdx() {
        return mLandSecondIdx;
    }

    public void setMapDelay(int delay) {
        mMapDelay = delay;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // デコードオプション
    // ////////////////////////////////////////////////////////////////////////////

    private int mSamplePort = 1;
    private int mSampleLand = 2;
    private int mSampleDown = 1;
    private int mSampleS = 1;
    private Bitmap.Config mConfigS = null;

    public void setBitmapOptPort(int sample) {
        mSamplePort = sample;
    }

    /**
     * Options for a page shown alone (sample size from setBitmapOptPort); a new object on each
     * call, as the page tasks decode on several threads at once.
     */
    public BitmapFactory.Options getBitmapOptPort() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = mSamplePort;
        return options;
    }

    public void setBitmapOptLand(int sample) {
        mSampleLand = sample;
    }

    /**
     * Options for a page of a spread (sample size from setBitmapOptLand).
     */
    public BitmapFactory.Options getBitmapOptLand() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = mSampleLand;
        return options;
    }

    /**
     * Sample size for downloaded pages; setMemIssueInfo raises it after a memory problem.
     */
    public void setBitmapOptDown(int sample) {
        mSampleDown = sample;
    }

    /**
     * Sample size and config for small bitmaps.
     */
    public void setBitmapSsize(int sample, Bitmap.Config config) {
        mSampleS = sample;
        mConfigS = config;
    }

    /**
     * How many times smaller a page of a spread is than the page shown alone; pen strokes saved
     * on the single page are divided by it.
     */
    public float getBitSizeLand() {
        return (float) mSampleLand / getPortSample();
    }

    private int getPortSample() {
        return (mSamplePort < 1) ? 1 : mSamplePort;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // メモリー問題
    // ////////////////////////////////////////////////////////////////////////////

    private int mMemIssueCode = -1;

    public void setMemIssueCode(int code) {
        mMemIssueCode = code;
    }

    /**
     * Memory-issue code stored for the book (EBookTask.checkMemIssue), -1 when none.
     */
    public int getMemIssueCode() {
        return mMemIssueCode;
    }

    /**
     * Message 9001: info is a MEM_ISSUE_CODE_* value as text. Stores it for the current book
     * with twice the current sample size (the download one for MEM_ISSUE_CODE_MIMG_DOWNLOAD, the
     * single-page one otherwise), so the book opens with smaller bitmaps next time; the table
     * doubles a value already stored.
     */
    public void setMemIssueInfo(Context context, String info) {
        try {
            int issueCode = Integer.parseInt(info.trim());
            if (issueCode == MEM_ISSUE_CODE_MIMG_DOWNLOAD) {
                EBookDBManager.getInstance(context).insertMemDownValue(mCurCode, issueCode, mSampleDown * 2);
            } else {
                EBookDBManager.getInstance(context).insertMemIssueValue(mCurCode, issueCode, getPortSample() * 2);
            }
            mMemIssueCode = issueCode;
            EBookUtil.LogI(TAG, "setMemIssueInfo " + mCurCode + " : " + issueCode);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "setMemIssueInfo error " + info + " " + e.getMessage());
        }
    }

    // ////////////////////////////////////////////////////////////////////////////
    // キャッシュ
    // ////////////////////////////////////////////////////////////////////////////

    private int mCacheMax = 2;
    private boolean mIsGettingImg = false;
    private boolean mIsGettingThumb = false;
    private MultiFlipInterface mCurMultiBitmap = null;

    /**
     * Page (or spread) bitmaps under String.valueOf(index). Beyond getCacheMax entries the
     * oldest is dropped; dropped bitmaps are not recycled, a view may still show them.
     */
    private final Map<String, Bitmap> mCache = Collections.synchronizedMap(
            new LinkedHashMap<String, Bitmap>() {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                    return size() > mCacheMax;
                }
            });

    public Map<String, Bitmap> getCache() {
        return mCache;
    }

    public void setCacheMax(int max) {
        mCacheMax = max;
    }

    public int getCacheMax() {
        return mCacheMax;
    }

    /**
     * Empties the cache; the bitmaps are not recycled, a view may still show them.
     */
    public void clearCache() {
        mCache.clear();
    }

    public void setGettingImg(boolean isGetting) {
        mIsGettingImg = isGetting;
    }

    public void setGettingThumb(boolean isGetting) {
        mIsGettingThumb = isGetting;
    }

    /**
     * The page load the viewer started last.
     */
    public void setCurMultiBitmap(MultiFlipInterface multi) {
        mCurMultiBitmap = multi;
    }

    private static volatile ExecutorService mMultiPageExecutor = null;

    /**
     * A new pool of nThreads threads for the next page; idle threads end by themselves, so
     * earlier pools finish their work and go away.
     */
    public static void setMultiPageExcutor(int nThreads) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(nThreads, nThreads,
                EXECUTOR_KEEP_ALIVE_SEC, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        mMultiPageExecutor = executor;
    }

    public static ExecutorService getMultiPageExcutor() {
        return mMultiPageExecutor;
    }

    /**
     * Running thumbnail prefetches; added on the UI thread, removed on their own threads.
     */
    private static final List<MultiTask> mMultiList = new CopyOnWriteArrayList<MultiTask>();

    public static void initMultiList() {
        mMultiList.clear();
    }

    public static List<MultiTask> getMultiList() {
        return mMultiList;
    }

    public static void closeMultiList() {
        for (MultiTask task : mMultiList) {
            task.setInterrupt();
        }
        mMultiList.clear();
    }

    private static Bitmap mThumbWhite = null;
    private static Bitmap mThumbWhiteLand = null;

    public static void setThumbWhite(Bitmap bitmap) {
        mThumbWhite = bitmap;
    }

    public static Bitmap getThumbWhite() {
        return mThumbWhite;
    }

    public static void setThumbWhiteLand(Bitmap bitmap) {
        mThumbWhiteLand = bitmap;
    }

    public static Bitmap getThumbWhiteLand() {
        return mThumbWhiteLand;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // ページID
    // ////////////////////////////////////////////////////////////////////////////

    private static final HashMap<String, Integer> mPageIdxMap = new HashMap<String, Integer>();

    public static void initPageIdxMap() {
        mPageIdxMap.clear();
    }

    public static void closePageIdxMap() {
        mPageIdxMap.clear();
    }

    /**
     * Maps the page ids of the current book to their page numbers.
     */
    public void processPageMap() {
        mPageIdxMap.clear();
        for (int i = 1; i < mPageIds.length; i++) {
            mPageIdxMap.put(mPageIds[i], i);
        }
    }

    /**
     * Page number of a page id, -1 for an unknown id.
     */
    public int getPageIdx(String pageId) {
        Integer idx = mPageIdxMap.get(pageId);
        return (idx == null) ? -1 : idx;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // ハンドラ
    // ////////////////////////////////////////////////////////////////////////////

    private Handler mViewerHandler = null;
    private Handler mBridgeHandler = null;
    private Handler mDetailHandler = null;
    private Handler mImgHandler = null;

    /**
     * The viewer's handler; the slide downloads started by checkLink report to it.
     */
    public void setViewerHandler(Handler handler) {
        mViewerHandler = handler;
    }

    public void setBridgeHandler(Handler handler) {
        mBridgeHandler = handler;
    }

    public void setDetailHandler(Handler handler) {
        mDetailHandler = handler;
    }

    /**
     * Handler of the page view last checked for search hits (8001 search on, 8002 off).
     */
    public void setImghandler(Handler handler) {
        mImgHandler = handler;
    }

    public Handler getImgHandler() {
        return mImgHandler;
    }

    /**
     * Starts a viewing of the current book: the state of the previous one is dropped.
     */
    public void initViewerInfo() {
        mLandFirstIdx = -1;
        mLandSecondIdx = -1;
        mIsGettingImg = false;
        mIsGettingThumb = false;
        mCurMultiBitmap = null;
        mCommentList.clear();
    }

    /**
     * Ends the viewing: the page view and load state and the comments are dropped. The book
     * (code, favourites) stays until clearData.
     */
    public void closeViewerInfo() {
        mImgHandler = null;
        mCurMultiBitmap = null;
        mLandFirstIdx = -1;
        mLandSecondIdx = -1;
        mIsGettingImg = false;
        mIsGettingThumb = false;
        mCommentList.clear();
    }

    // ////////////////////////////////////////////////////////////////////////////
    // アイコン
    // ////////////////////////////////////////////////////////////////////////////

    private Bitmap mPlayBitmap = null;
    private Bitmap mAudioBitmap = null;
    private Bitmap mAudioPauseBitmap = null;
    private Bitmap mMapBitmap = null;

    public void setPlayBitmap(Bitmap bitmap) {
        mPlayBitmap = bitmap;
    }

    public Bitmap getPlayBitmap() {
        return mPlayBitmap;
    }

    public void closePlayBitmap() {
        mPlayBitmap = recycle(mPlayBitmap);
    }

    public void setAudioBitmap(Bitmap bitmap) {
        mAudioBitmap = bitmap;
    }

    public Bitmap getAudioBitmap() {
        return mAudioBitmap;
    }

    public void closeAudioBitmap() {
        mAudioBitmap = recycle(mAudioBitmap);
    }

    public void setAudioPauseBitmap(Bitmap bitmap) {
        mAudioPauseBitmap = bitmap;
    }

    public Bitmap getAudioPauseBitmap() {
        return mAudioPauseBitmap;
    }

    public void closeAudioPauseBitmap() {
        mAudioPauseBitmap = recycle(mAudioPauseBitmap);
    }

    /**
     * Placeholder drawn in a map link until its map is captured.
     */
    public void setMapBitmap(Bitmap bitmap) {
        mMapBitmap = bitmap;
    }

    public Bitmap getMapBitmap() {
        return mMapBitmap;
    }

    public void closeMapBitmap() {
        mMapBitmap = recycle(mMapBitmap);
    }

    private static Bitmap recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return null;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // お気に入り
    // ////////////////////////////////////////////////////////////////////////////

    /**
     * Bookmarked page numbers as text; the viewer's list shows this same list.
     */
    private ArrayList<String> mFavList = null;

    public void setFavList(ArrayList<String> list) {
        mFavList = list;
    }

    public ArrayList<String> getFavList() {
        return mFavList;
    }

    public boolean isContainFav(String page) {
        return mFavList != null && mFavList.contains(page);
    }

    /**
     * Bookmarks the page and makes the bookmark button clickable again.
     */
    public void addFavList(String page, ImageButton btn) {
        if (!mFavList.contains(page)) {
            mFavList.add(page);
        }
        btn.setClickable(true);
        EBookUtil.LogI(TAG, "addFavList : " + page);
    }

    public void removeFavList(String page) {
        mFavList.remove(page);
        EBookUtil.LogI(TAG, "removeFavList : " + page);
    }

    /**
     * Drops the favourites and the book's pages, links, contents and music.
     */
    public void clearData() {
        if (mFavList != null) {
            mFavList.clear();
            mFavList = null;
        }
        mPageCount = 0;
        mPageWidth = new float[0];
        mPageHeight = new float[0];
        mPageIds = new String[0];
        mPageAudio = new String[0];
        mPageLinks = new HashMap<Integer, ArrayList<LinkInfo>>();
        mIsCurReverse = false;
        mContents = null;
        mCurBgmLink = null;
        mIsCurBgmRepeat = false;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // リンク
    // ////////////////////////////////////////////////////////////////////////////

    /**
     * Gives the page view the links of a page shown alone (before its bitmap is set): the
     * rectangles scaled to the page decoded with getBitmapOptPort, the page audio, the slide
     * shows (their images are fetched by SlideCheckTask, which reports to the viewer handler)
     * and the map links for checkMap; then checks the page for search hits.
     */
    public void checkLink(int page, ViewTouchImage img) {
        float scale = 1f / getPortSample();
        ArrayList<LinkInfo> links = getLinks(page);
        ArrayList<RectF> rects = new ArrayList<RectF>();
        for (LinkInfo link : links) {
            rects.add(new RectF(link.x * scale, link.y * scale,
                    (link.x + link.w) * scale, (link.y + link.h) * scale));
        }
        setLinks(img, links, rects);
        img.setFirstAudio(getAudio(page));
        img.setSecondAudio(null);
        img.checkSearch(page);
    }

    /**
     * As checkLink for a spread: its pages come from EBookTask.getLandIdx(idx), the left one
     * drawn from x = 0 and the right one from x = halfWidth, each scaled to halfWidth. The two
     * pages become getLandFirstIdx and getLandSecondIdx.
     */
    public void checkLinkLand(int idx, ViewTouchImage img, float halfWidth) {
        int[] pages = EBookTask.getLandIdx(idx);
        mLandFirstIdx = pages[0];
        mLandSecondIdx = pages[1];

        ArrayList<LinkInfo> links = new ArrayList<LinkInfo>();
        ArrayList<RectF> rects = new ArrayList<RectF>();
        for (int side = 0; side < 2; side++) {
            int page = pages[side];
            if (page == -1) {
                continue;
            }
            float offset = (side == 0) ? 0 : halfWidth;
            for (LinkInfo link : getLinks(page)) {
                float scale = halfWidth / mPageWidth[page];
                links.add(link);
                rects.add(new RectF(offset + link.x * scale, link.y * scale,
                        offset + (link.x + link.w) * scale, (link.y + link.h) * scale));
            }
        }
        setLinks(img, links, rects);
        img.setFirstAudio((pages[0] == -1) ? null : getAudio(pages[0]));
        img.setSecondAudio((pages[1] == -1) ? null : getAudio(pages[1]));
        img.checkSearch(idx);
    }

    private ArrayList<LinkInfo> getLinks(int page) {
        ArrayList<LinkInfo> links = mPageLinks.get(page);
        return (links == null) ? new ArrayList<LinkInfo>() : links;
    }

    private String getAudio(int page) {
        if (page < 0 || page >= mPageAudio.length) {
            return null;
        }
        return mPageAudio[page];
    }

    /**
     * Hands the rectangles to the view; the first two slide links get the view's two slide
     * slots, and the map links are kept for checkMap.
     */
    private void setLinks(ViewTouchImage img, ArrayList<LinkInfo> links, ArrayList<RectF> rects) {
        int size = links.size();
        if (size == 0) {
            img.setRects(null);
            setMapIdx(null);
            return;
        }

        RectF[] rectArray = new RectF[size];
        int[] types = new int[size];
        String[] urls = new String[size];
        int[] colors = new int[size];
        ArrayList<Integer> maps = new ArrayList<Integer>();
        for (int i = 0; i < size; i++) {
            rectArray[i] = rects.get(i);
            types[i] = links.get(i).type;
            urls[i] = links.get(i).url;
            colors[i] = LINK_COLOR;
            if (types[i] == LINK_TYPE_MAP) {
                maps.add(i);
            }
        }
        img.setRectType(types);
        img.setRectLink(urls);
        img.setRectColors(colors);
        img.setRects(rectArray);

        boolean isFirst = true;
        for (int i = 0; i < size; i++) {
            if (types[i] != LINK_TYPE_SLIDE || urls[i] == null) {
                continue;
            }
            if (isFirst) {
                img.setSlideUrl(urls[i].split(","));
                img.setSlideFirstIdx(i);
            } else {
                img.setSlideUrlSecond(urls[i].split(","));
                img.setSlideSecondIdx(i);
            }
            if (mViewerHandler != null) {
                startSlideCheck(img, urls[i], isFirst);
            }
            if (!isFirst) {
                break;
            }
            isFirst = false;
        }

        if (maps.size() > 0) {
            int[] mapIdx = new int[maps.size()];
            for (int i = 0; i < mapIdx.length; i++) {
                mapIdx[i] = maps.get(i);
            }
            setMapIdx(mapIdx);
        } else {
            setMapIdx(null);
        }
    }

    /**
     * Starts the download of a slide show once its page is the one shown (a turn in progress
     * ends first): the viewer puts the first image on its current page when the task reports.
     * Dropped when the view has been given other links meanwhile.
     */
    private void startSlideCheck(final ViewTouchImage img, final String urls, final boolean isFirst) {
        final Handler handler = mViewerHandler;
        handler.post(new Runnable() {
            @Override
            public void run() {
                String[] links = img.getRectLink();
                if (links == null || !Arrays.asList(links).contains(urls) || !(img.getParent() instanceof ImgFlipper)) {
                    return;
                }
                ImgFlipper flipper = (ImgFlipper) img.getParent();
                if (flipper.isFlipping() || flipper.getChildAt(flipper.getDisplayedChild()) != img) {
                    handler.postDelayed(this, SLIDE_CHECK_WAIT_MS);
                    return;
                }
                new SlideCheckTask(handler, isFirst).execute(urls);
            }
        });
    }

    // ////////////////////////////////////////////////////////////////////////////
    // マップ
    // ////////////////////////////////////////////////////////////////////////////

    /**
     * Link indexes of the map links of the page being set, taken by the next checkMap.
     */
    private int[] mMapIdx = null;
    private final List<MapViewTask> mMapTaskList = new ArrayList<MapViewTask>();
    /**
     * Captured maps by link index.
     */
    private final Map<Integer, Bitmap> mMapBitmapTable = new Hashtable<Integer, Bitmap>();

    public void initMapInfo() {
        clearMapTask();
        mMapBitmapTable.clear();
        mMapIdx = null;
    }

    public void closeMapInfo() {
        clearMapTask();
        clearMapBitmapTable();
        mMapIdx = null;
    }

    public int[] getMapIdx() {
        return mMapIdx;
    }

    public void setMapIdx(int[] mapIdx) {
        mMapIdx = mapIdx;
    }

    public List<MapViewTask> getMapTaskList() {
        return mMapTaskList;
    }

    /**
     * Stops the map loads still running and forgets them.
     */
    public void clearMapTask() {
        for (MapViewTask task : mMapTaskList) {
            task.setInterrupt();
        }
        mMapTaskList.clear();
    }

    public Map<Integer, Bitmap> getMapBitmapTable() {
        return mMapBitmapTable;
    }

    public void clearMapBitmapTable() {
        mMapBitmapTable.clear();
    }

    // ////////////////////////////////////////////////////////////////////////////
    // 検索
    // ////////////////////////////////////////////////////////////////////////////

    private boolean mIsSearchMode = false;
    /**
     * Pages with hits, in reply order. The lists and maps are filled on the search task's thread
     * and kept as the same objects (the viewer's search list shows getSearchTextList).
     */
    private final ArrayList<Integer> mSearchPageList = new ArrayList<Integer>();
    private final HashMap<Integer, SearchPageInfo> mSearchPageInfoMap = new HashMap<Integer, SearchPageInfo>();
    private final HashMap<Integer, ArrayList<SearchRect>> mSearchRectMap = new HashMap<Integer, ArrayList<SearchRect>>();
    private final HashMap<Integer, ArrayList<String>> mSearchTextMap = new HashMap<Integer, ArrayList<String>>();
    private final ArrayList<SearchText> mSearchTextList = new ArrayList<SearchText>();

    public void initSearchInfo() {
        clearSearchInfo();
        mIsSearchMode = false;
    }

    public void closeSearchInfo() {
        clearSearchInfo();
        mIsSearchMode = false;
    }

    public void clearSearchInfo() {
        mSearchPageList.clear();
        mSearchPageInfoMap.clear();
        mSearchRectMap.clear();
        mSearchTextMap.clear();
        mSearchTextList.clear();
    }

    public void clearSearchTextMap() {
        mSearchTextMap.clear();
    }

    public void setSearchMode(boolean isSearchMode) {
        mIsSearchMode = isSearchMode;
    }

    public boolean isSearchMode() {
        return mIsSearchMode;
    }

    public ArrayList<Integer> getSearchPageList() {
        return mSearchPageList;
    }

    public HashMap<Integer, SearchPageInfo> getSearchPageInfoMap() {
        return mSearchPageInfoMap;
    }

    public HashMap<Integer, ArrayList<SearchRect>> getSearchRectMap() {
        return mSearchRectMap;
    }

    public HashMap<Integer, ArrayList<String>> getSearchTextMap() {
        return mSearchTextMap;
    }

    public ArrayList<SearchText> getSearchTextList() {
        return mSearchTextList;
    }

    // ////////////////////////////////////////////////////////////////////////////
    // コメント
    // ////////////////////////////////////////////////////////////////////////////

    private final ArrayList<CommentInfo> mCommentList = new ArrayList<CommentInfo>();

    public ArrayList<CommentInfo> getCommentList() {
        return mCommentList;
    }
}
