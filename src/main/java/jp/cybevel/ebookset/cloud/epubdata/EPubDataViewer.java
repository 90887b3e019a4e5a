/*
 * Keeps viewer-wide state in static fields: display size and density, OS level, view mode, a load
 * time and flags, plus the screen-rotation and last-shown-path preferences stored in
 * SharedPreferences. A single instance, made by initIns and fetched by getIns, holds the wake
 * lock, a title gradient shader and the favourites. Favourites start as ratio strings given to
 * initFavList, and processFavPage turns them into sorted page numbers for a given page count. The
 * add and remove methods then keep the string list, page list and page-to-string map in step.
 * getWHeight and getWWidth scale the stored screen size by 160/density, so setDensity, setWidth
 * and setHeight must run first.
 */
package jp.cybevel.ebookset.cloud.epubdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Build;
import android.os.PowerManager;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;

public class EPubDataViewer {

    //ログタグ
    final static String TAG = "EPubDataViewer";

    //目次JSON読み込み
    public static final String JS_DEF = "javascript:";

    //URLスキーム
    public static final String URL_SCHEME = "file:///";

    //スクリーン回転設定SharedPreferences
    public static final String SHARED_EPUB = "epub_shared";
    public static final String SHARED_KEY_SCREEN_MODE = "shared_key_screen_mode"; //横＝10001 縦＝10002 オート＝10003

    public static final int TEXT_NORMAL = 100;
    public static final int TEXT_LARGER = 130;
    public static final int TEXT_LARGEST = 170;

    //MSG_EVENT
    public static final int MSG_CALC_SCROLL_DELAYED = 30000;
    public static final int MSG_CALC_PAGE = 30001;
    public static final int MSG_CALC_PAGE_FROM_LINK = 30002;
    public static final int MSG_FLIP_DELAYED = 40000;

    public static final int MSG_PAGEPROCESS_SUCCESS = 20001;
    public static final int MSG_PAGEPROCESS_FAIL = 20002;

    private PowerManager.WakeLock mWakeLock = null;
    final String WAKE_TAG = "wake";

    //スクレッド機能用ファイルパス
    static String SHARED_KEY_SHOW_PATH = "epub_show_path";

    //OS_LEVEL
    public enum OS_LEVEL {
        HIGH, //カーブ、リバオフ、多方向
        MEDIUM, //カーブ、リバオフ、横のみ
        LOW //直線、リバオン、横のみ
    }

    /**
     * Defaults to HIGH until setOsLevel is called; being static, one value is shared by every
     * caller.
     */
    private static OS_LEVEL mOsLevel = OS_LEVEL.HIGH;

    private static boolean mIsBadLoadDev = false; //Galaxy note3 重い対策

    /**
     * Stays -1 until setPageLoadTime is first called, so a reader can tell that no load time has
     * been recorded yet.
     */
    private static long mPageLoadTime = -1; //ページロード完了時間

    public static void setPageLoadTime(long loadDate) {
        mPageLoadTime = loadDate;
    }

    public static long getPageLoadTime() {
        return mPageLoadTime;
    }

    /**
     * Divisor for getWHeight and getWWidth; it is 0 until setDensity runs.
     */
    private static int mDensity;

    public static int getDensity() {
        return mDensity;
    }

    private static float mWdensity;
    private static float mHdensity;

    /**
     * Stores the density used for CSS sizing plus separate width and height factors; getWHeight
     * and getWWidth read only the first.
     */
    public static void setDensity(int hw, float wd, float hd) {
        mDensity = hw;
        mWdensity = wd;
        mHdensity = hd;
    }

    public static void setBadLoadDev(boolean flg) {
        mIsBadLoadDev = flg;
    }

    public static boolean IsBadLoadDev() {
        return false;
    }

    static String[] BAD_DEV = new String[]{"SM-N900S", "SCL22"};

    /**
     * Resets the flag to false, then sets it true only when the upper-cased, trimmed Build.MODEL
     * equals a BAD_DEV entry exactly; the context argument is not read.
     */
    public static void checkBadLoadDev(Context context) {

        EPubDataViewer.setBadLoadDev(false);
        String model = Build.MODEL.toUpperCase();

        if (model != null && !"".equals(model)) {
            model = model.toUpperCase().trim();
            EPubUtil.LogI(TAG, "model : " + model);
            for (String dev : BAD_DEV) {
                if (dev.equals(model)) {
                    EPubDataViewer.setBadLoadDev(true);
                    break;
                }
            }
        } else {
            return;
        }
    }

    public static float getWdensity() {
        return mWdensity;
    }

    public static float getHdensity() {
        return mHdensity;
    }

    public static OS_LEVEL getOsLevel() {
        return mOsLevel;
    }

    public static void setOsLevel(OS_LEVEL osLevel) {
        mOsLevel = osLevel;
    }

    //縦書き設定
    public static final int VIEW_MODE_HORI_NORMAL = 30001;
    public static final int VIEW_MODE_HORI_REVERS = 30002;
    public static final int VIEW_MODE_VERTICAL_NORMAL = 30003;
    public static final int VIEW_MODE_VERTICAL_REVERS = 30004;

    private static int mViewMode = VIEW_MODE_HORI_NORMAL;

    public static void setViewMode(int mode) {
        mViewMode = mode;
    }

    public static int getViewMode() {
        return mViewMode;
    }

    public static boolean isReverse() {
        // A reversed mode may be horizontal or vertical, so isReverse and isVertical can both be
        // true for the same mode.
        if (mViewMode == VIEW_MODE_HORI_REVERS || mViewMode == VIEW_MODE_VERTICAL_REVERS) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isVertical() {
        if (mViewMode == VIEW_MODE_VERTICAL_NORMAL || mViewMode == VIEW_MODE_VERTICAL_REVERS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Vertical gradient from y=0 to y=20 between the two given colours; MIRROR tiling reflects it
     * back and forth beyond that span instead of clamping to the end colours.
     */
    private Shader mTitleShader = new LinearGradient(
            0, // x for first point
            0, // y for first point
            0, // x for second point
            20, // y for second point
            new int[]{Color.rgb(0x72, 0x2f, 0x07), Color.rgb(0xad, 0x75, 0x40)},
            new float[]{0, 1}, Shader.TileMode.MIRROR);

    /**
     * initIns creates this only when it is null, so repeated calls keep the same instance; getIns
     * returns null before initIns or after setInsNull, and setInsNull leaves all static fields
     * unchanged.
     */
    private static EPubDataViewer mIns = null;

    public static void initIns() {
        if (mIns == null) {
            mIns = new EPubDataViewer();
        }
    }

    public static EPubDataViewer getIns() {
        return mIns;
    }

    public static void setInsNull() {
        mIns = null;
    }

    public Shader getTitleShader() {
        return mTitleShader;
    }

    private static boolean mIsLargeScreen = false;

    public static boolean isLargeScreen() {
        return mIsLargeScreen;
    }

    public static void setLargeScreen(boolean mIsLargeScreen) {
        EPubDataViewer.mIsLargeScreen = mIsLargeScreen;
    }

    //画面回転の保存値取得
    public static int getSetScreenMode(Context context) {
        // This reads the EBookDataViewer.SHARED_EBOOK file (not SHARED_EPUB), the file that
        // setSetScreenMode writes. It falls back to portrait when nothing is stored.
        SharedPreferences prefs = context.getSharedPreferences(
                EBookDataViewer.SHARED_EBOOK, Context.MODE_PRIVATE);
        return prefs.getInt(SHARED_KEY_SCREEN_MODE, SCREEN_MODE_PORT); //初期設定は縦
    }

    public static void setSetScreenMode(Context context, int value) {
        SharedPreferences prefs = context.getSharedPreferences(
                EBookDataViewer.SHARED_EBOOK, Context.MODE_PRIVATE);
        // Writes to the same SHARED_EBOOK file that getSetScreenMode reads; commit() writes
        // synchronously on the calling thread.
        prefs.edit().putInt(SHARED_KEY_SCREEN_MODE, value).commit();
    }

    public void acquireWakeLock(Context context) {
        // Returning early when a lock is already held means at most one lock is acquired; it keeps
        // the screen on, possibly dimmed, until releaseWakeLock.
        if (mWakeLock != null) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, WAKE_TAG);
        mWakeLock.acquire();
    }

    public void releaseWakeLock() {
        // With no lock held this only clears the field; nulling it lets a later acquireWakeLock
        // take a fresh lock.
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        mWakeLock = null;
    }

    //スクリーン回転設定
    public static final int SCREEN_MODE_LAND = 10001;
    public static final int SCREEN_MODE_PORT = 10002;
    public static final int SCREEN_MODE_SENSOR = 10003;

    /**
     * Starts at 0, which matches no SCREEN_MODE_ constant, until setScreenMode is called; it is
     * separate from the stored preference.
     */
    private static int mScreenMode;

    public static void setScreenMode(int screenMode) {
        mScreenMode = screenMode;
    }

    public static int getScreenMode() {
        return mScreenMode;
    }

    private static int mWidth = 0;

    public static int getWidth() {
        return mWidth;
    }

    public static void setWidth(int mWidth) {
        EPubDataViewer.mWidth = mWidth;
    }

    private static int mHeight = 0;

    public static int getHeight() {
        return mHeight;
    }


    public static void setHeight(int mHeight) {
        EPubDataViewer.mHeight = mHeight;
    }

    //CSSに書き込み用Height
    public static int getWHeight() {
        // 160/density converts device pixels to CSS pixels. Example: height 1920 at density 480
        // gives 1920 × 160/480 = 640 in vertical mode; horizontally 2% of the raw height,
        // (int)38.4 = 38, is then subtracted for 602.
        float hd = 160F / EPubDataViewer.getDensity();
        int height = 0;
        if (isVertical()) {
            height = (int) (EPubDataViewer.getHeight() * hd);
        } else {
            //画面ズレ用
            int h = (int) (EPubDataViewer.getHeight() * 0.02F);
            height = (int) (EPubDataViewer.getHeight() * hd) - h;
        }
        EPubUtil.LogI(TAG, "diplay height " + EPubDataViewer.getHeight() + " height " + height + " density " + EPubDataViewer.getDensity());
        return height;
    }

    /**
     * Width counterpart of getWHeight with the same 160/density scaling, except the trim is 3% and
     * applies in vertical mode. Example: width 1080 at density 480 gives 360 horizontally;
     * vertically (int)(1080 × 0.03) = 32 is subtracted for 328.
     */
    public int getWWidth() {
        int width = EPubDataViewer.getWidth();
        int w = 0;

        float wd = 160F / EPubDataViewer.getDensity();

        if (isVertical()) {
            //ページズレ用
            int ww = (int) (width * 0.03F);
            w = (int) (width * wd) - ww;
        } else {
            w = (int) (width * wd);
        }
        EPubUtil.LogI(TAG, "diplay width " + width + " width " + w + " density " + EPubDataViewer.getDensity());
        return w;
    }

    private static boolean mIsViewStart = false; //コンテンツ開始フラグ

    public static void setViewerStart(boolean isViewStart) {
        mIsViewStart = isViewStart;
    }

    public static boolean isViewerStart() {
        return mIsViewStart;
    }

    public static void putViewPath(Context context, String path) {
        try {
            // Saves into the SHARED_EPUB file with a synchronous commit; any exception is only
            // logged, so callers get no failure signal.
            SharedPreferences prefs = context.getSharedPreferences(SHARED_EPUB, Context.MODE_PRIVATE);
            SharedPreferences.Editor edtor = prefs.edit();
            edtor.putString(SHARED_KEY_SHOW_PATH, path);
            edtor.commit();
            EPubUtil.LogI(TAG, "putViewPath : " + path);
        } catch (Exception e) {
            EPubUtil.LogE(TAG, "putViewPath error : " + e.getMessage());
        }
    }

    public static String getViewPath(Context context) {
        try {
            // Returns null both when no path was saved and when reading fails, so callers cannot
            // tell these apart.
            SharedPreferences prefs = context.getSharedPreferences(SHARED_EPUB, Context.MODE_PRIVATE);
            return prefs.getString(SHARED_KEY_SHOW_PATH, null);
        } catch (Exception e) {
            EPubUtil.LogE(TAG, "getViewPath error : " + e.getMessage());
        }
        return null;
    }

    //お気に入り
    private ArrayList<String> mFavList;

    public ArrayList<String> getFavList() {
        return mFavList;
    }

    //お気に入りページ
    private ArrayList<Integer> mFavPageList;
    /**
     * Maps each page number to the exact string held in mFavList, so removals can find that string
     * by equals.
     */
    private HashMap<Integer, String> mFavMap;

    //お気に入り設定
    public void initFavList(final ArrayList<String> list) {
        // Keeps the caller's list by reference, so later removals here also change it; this must
        // run before any other favourite method, which would otherwise meet null lists.
        mFavList = list;
        mFavPageList = new ArrayList<Integer>();
        mFavMap = new HashMap<Integer, String>();
    }

    //ページお気に入り処理
    public void processFavPage(int pageSize) {
        // Each entry is a position ratio turned into a page by truncating ratio × pageSize.
        // Walking backwards lets remove(i) drop entries without shifting those still to visit;
        // pages of 0 and repeats are dropped, keeping the entry nearest the end. Example: pageSize
        // 200 with "0.5", "0.001", "0.502": 0.502 gives 100 and is kept, 0.001 gives 0 and is
        // dropped, 0.5 gives 100 again and is dropped. A non-numeric entry throws
        // NumberFormatException.
        mFavPageList.clear();
        mFavMap.clear();
        for (int i = mFavList.size() - 1; i > -1; i--) {
            String str = mFavList.get(i);
            Integer p = (int) (Float.parseFloat(str) * pageSize);

            if (p > 0 && !mFavPageList.contains(p)) {
                mFavPageList.add(p);
                mFavMap.put(p, str);
            } else {
                mFavList.remove(i);
            }
        }
        // Sorting after the loop leaves page numbers ascending, the order that removeFavPageIdx
        // indexes into.
        Collections.sort(mFavPageList);

        EPubUtil.LogI(TAG, "processFavPage " + mFavPageList.size());
    }

    public ArrayList<Integer> getFavPageList() {
        return mFavPageList;
    }

    //お気に入りからページ削除
    public void removeFavPageIdx(int idx) {
        // idx is a position in mFavPageList, not a page number; the removed page's string is then
        // taken out of mFavList by equals, first match only.
        Integer i = mFavPageList.remove(idx);
        mFavList.remove(mFavMap.remove(i));
        EPubUtil.LogI(TAG, "removeFavList : " + i);
    }

    public void removeFavPage(Integer i) {
        // Passing an Integer selects List.remove(Object), so this removes by page value rather
        // than by index; a page not in the list removes nothing from mFavPageList.
        mFavPageList.remove(i);
        mFavList.remove(mFavMap.remove(i));
        EPubUtil.LogI(TAG, "removeFavList : " + i);
    }

    //お気に入りに追加
    public void addFavPage(float r, int page, ImageButton fav) {
        // Appends without sorting or a duplicate check, so mFavPageList is ascending again only
        // after processFavPage; the same String.valueOf(r) text goes into both the map and
        // mFavList so a removal can match it later.
        mFavPageList.add(page);
        mFavMap.put(page, String.valueOf(r));
        mFavList.add(String.valueOf(r));
        fav.setClickable(true);
        EPubUtil.LogI(TAG, "addFavPage : " + page);
    }

    public boolean isContainFavPage(Integer i) {
        return mFavPageList.contains(i);
    }

    //お気に入りデータを破棄
    public void clearData() {
        // Clearing before nulling also empties the list passed to initFavList, since mFavList
        // shares it; initFavList must run again before any favourite method is used.
        if (mFavList != null) {
            mFavList.clear();
            mFavList = null;
        }
        if (mFavPageList != null) {
            mFavPageList.clear();
            mFavPageList = null;
        }
        if (mFavMap != null) {
            mFavMap.clear();
            mFavMap = null;
        }
    }

}
