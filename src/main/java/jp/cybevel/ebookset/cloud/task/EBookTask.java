/*
 * Holds the open image book in static fields: checkDir sets the current code and its folders, the
 * setters record the stream, plus and per-1 flags and the zip URLs, and the loaders read them all
 * to build bitmaps. Single pages come from loadPage, which picks the page file or the banded
 * stream by mIsStream; spreads go through getLandIdx and makeLand. Loaded pages go into
 * EBookDataViewer's cache keyed by index, and the next page or spread is prefetched through
 * NextThumbRun(Land), with mPreThumbIdx tracking the turning direction. The folder getters return
 * null until checkDir has run once.
 */
package jp.cybevel.ebookset.cloud.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;

import jp.cybevel.ebookset.base.EBookApplication;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.ThumbNext;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EBookMyLib;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * Holds the current image book (code, folders, zip URLs, viewer mode) in static state shared by
 * the viewer and the tasks in this package, and loads its page and thumbnail bitmaps.
 * A downloaded book lives in files/&lt;code&gt;/img as one file per page named "&lt;page&gt;.jpg"
 * (page numbers from 1, as unzipped from the image zip); a streamed page is put together from
 * the five bands "&lt;XL url without its extension&gt;/1.jpg" to "/5.jpg", top to bottom.
 */
public class EBookTask {

    static final String TAG = "EBookTask";
    static final String IMG_DIR = "img";
    static final String AUDIO_DIR = "audio";
    static final String SLIDE_DIR = "slide";
    static final String IMG_ZIP_FILE = "img.zip";
    static final String PAGE_FILE_EXT = ".jpg";
    /**
     * Prefix of the key under which checkDir keeps the viewer mode of a code, as its ordinal.
     */
    static final String SHARED_KEY_VIEWER_MODE = "viewermode_";
    /**
     * Number of horizontal bands a streamed page is split into; loadStreamPage requests that many
     * and makes the page this many band heights tall.
     */
    static final int BAND_COUNT = 5;

    /**
     * Stored as an ordinal and read back with values()[n], so new constants go at the end.
     * PORT is one page in portrait, LAND_1 one page in landscape (screen mode 10002) and LAND_2
     * a two-page spread (screen mode 10001).
     */
    public enum VIEWER_MODE {
        PORT,
        LAND_1,
        LAND_2
    }

    /**
     * checkDir keeps whatever mode is current when it runs, so a mode set after checkDir is not
     * kept for the code until checkDir runs again.
     */
    private static VIEWER_MODE mViewerMode = VIEWER_MODE.PORT;
    /**
     * True: pages are loaded from the server band by band; false: from the unzipped page files in
     * mImgDir.
     */
    private static boolean mIsStream;
    private static boolean mIsPlusMode;
    /**
     * True when the book's "per" field is "1": spreads then pair pages 1-2, 3-4, ... instead of
     * showing page 1 alone and pairing 2-3, 4-5, ...
     */
    private static boolean mIsPer1Mode;
    private static String mImgZipUrl;
    private static String mAudioZipUrl;

    private static String mCurCode;
    /**
     * Null until checkDir runs; loadPage reads the "<page>.jpg" files from here.
     */
    private static File mImgDir;
    private static File mImgZipFile;
    private static File mAudioDir;
    private static File mSlideDir;

    /**
     * Holder of the prefetched thumbnail; closeNextThumb recycles it and sets it to null, so
     * getNextThumb can return null.
     */
    private static ThumbNext mNextThumb;
    private static Thread mNextThumbTh;
    /**
     * Index the last prefetch started from; beginNextThumb(Land) compares with it to keep going
     * in the direction the reader is turning.
     */
    private static int mPreThumbIdx = -1;

    public static VIEWER_MODE getViewerMode() {
        return mViewerMode;
    }

    public static void setViewerMode(VIEWER_MODE mode) {
        mViewerMode = mode;
    }

    /**
     * Gives the viewer mode that checkDir kept for the code, as the text of its ordinal, or null
     * when none was kept.
     */
    public static String getViewerMode(String code) {
        // Any exception gives null, the same as a code that was never opened, so callers need only
        // one fallback; the text is an ordinal such as "2" for LAND_2.
        try {
            SharedPreferences shared = EBookApplication.getInstance()
                    .getSharedPreferences(EBookDataViewer.SHARED_EBOOK, 0);
            return shared.getString(SHARED_KEY_VIEWER_MODE + code, null);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "error getViewerMode " + e.getMessage());
        }
        return null;
    }

    public static void setIsPer1Mode(boolean isPer1) {
        mIsPer1Mode = isPer1;
    }

    public static boolean isStream() {
        return mIsStream;
    }

    public static void setStream(boolean isStream) {
        mIsStream = isStream;
    }

    public static boolean isPlusMode() {
        return mIsPlusMode;
    }

    public static void setPlusMode(boolean isPlus) {
        mIsPlusMode = isPlus;
    }

    public static String getImgZipUrl() {
        return mImgZipUrl;
    }

    public static void setImgZipUrl(String url) {
        mImgZipUrl = url;
    }

    public static String getAudioZipUrl() {
        return mAudioZipUrl;
    }

    public static void setAudioZipUrl(String url) {
        mAudioZipUrl = url;
    }

    public static File getImgDir(Context context, String code) {
        // Builds the path only; checkDir creates the folder. For code "A1" the path ends in
        // "/A1/img".
        return new File(context.getFilesDir().getAbsolutePath() + "/" + code + "/" + IMG_DIR);
    }

    /**
     * Makes the code current, creates its image, audio and slide folders and keeps the current
     * viewer mode for the code (read back by getViewerMode(code)). The current code changes even
     * when a folder cannot be made.
     */
    public static boolean checkDir(Context context, String code) {
        try {
            // Set before anything that can throw, so the code is current even when checkDir ends
            // in its catch and returns false.
            mCurCode = code;
            File codeDir = new File(context.getFilesDir().getAbsolutePath() + "/" + code);
            mImgDir = getImgDir(context, code);
            // img.zip sits inside the img folder itself, next to the page files unzipped from it.
            mImgZipFile = new File(mImgDir, IMG_ZIP_FILE);
            mAudioDir = new File(codeDir, AUDIO_DIR);
            mSlideDir = new File(codeDir, SLIDE_DIR);

            if (mViewerMode != null) {
                SharedPreferences.Editor editor = context.getSharedPreferences(EBookDataViewer.SHARED_EBOOK, 0).edit();
                editor.putString(SHARED_KEY_VIEWER_MODE + code, String.valueOf(mViewerMode.ordinal()));
                // commit writes synchronously, so the mode is stored before the folders are made.
                editor.commit();
            }

            // A folder that already exists counts as success. Each && calls mkdirs before it reads
            // result, so all three folders are still tried after one fails, and the result is
            // false if any of them failed.
            boolean result = true;
            if (!mImgDir.exists()) {
                result = mImgDir.mkdirs();
            }
            if (!mAudioDir.exists()) {
                result = mAudioDir.mkdirs() && result;
            }
            if (!mSlideDir.exists()) {
                result = mSlideDir.mkdirs() && result;
            }
            return result;

        } catch (Exception e) {
            EBookUtil.LogE(TAG, "error checkDir " + e.getMessage());
        }

        return false;
    }

    public static File getCurrentImgDir() {
        return mImgDir;
    }

    public static File getCurrentImgZipFile() {
        return mImgZipFile;
    }

    public static File getCurrentAudioDir() {
        return mAudioDir;
    }

    public static File getCurrentSlideDir() {
        return mSlideDir;
    }

    /**
     * Title kept in My Library for the code, or null when the code is not there.
     */
    public static String getTitle(String code) {
        try {
            EBookMyLib lib = EBookDBManager.getInstance(EBookApplication.getInstance()).getMyLib(code);
            if (lib != null) {
                return lib.getTitle();
            }
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "error getTitle " + e.getMessage());
        }
        return null;
    }

    /**
     * Hands the memory-issue code stored for the book (-1 when none) to EBookDataViewer, where
     * getMemIssueCode() reads it.
     */
    public static void checkMemIssue(Context context, String code) {
        int issueCode = EBookDBManager.getInstance(context).getMemIssueCode(code);
        EBookDataViewer.getIns().setMemIssueCode(issueCode);
        EBookUtil.LogI(TAG, "checkMemIssue " + code + " : " + issueCode);
    }

    /**
     * Slide image saved by SlideCheckTask under the text after the URL's last "/"; null when it
     * is not there or cannot be decoded.
     */
    public static Bitmap getCurSlideBitmap(String url) {
        try {
            // For a URL ending in "/s/3.png" the file is slide/3.png under the current code's
            // folder.
            File file = new File(mSlideDir, url.substring(url.lastIndexOf("/") + 1));
            if (file.exists()) {
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            }
            EBookUtil.LogE(TAG, "no slide file " + file.getAbsolutePath());
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "error getCurSlideBitmap " + e.getMessage());
        }
        return null;
    }

    /**
     * Pages of a spread as {left, right}; -1 marks an empty side or a page past the end. For
     * example without per-1 mode spread 1 is {-1, 1}, spreads 2 and 3 are {2, 3}; in per-1 mode
     * spreads 1 and 2 are {1, 2}. A reversed (right-to-left) book has the sides swapped.
     */
    public static int[] getLandIdx(int idx) {
        // Pages run from 1 to getPageCount()-1. With a count of 6, idx 4 without per-1 gives {4,
        // 5}, while in per-1 mode idx 5 gives {5, -1} because page 6 is past the end.
        int first;
        if (mIsPer1Mode) {
            first = (idx % 2 == 1) ? idx : idx - 1;
        } else {
            first = idx - (idx % 2);
        }
        int second = first + 1;
        int last = EBookDataViewer.getIns().getPageCount() - 1;
        if (first < 1 || first > last) {
            first = -1;
        }
        if (second < 1 || second > last) {
            second = -1;
        }
        // Swapped after the range checks, so a reversed spread 1 without per-1 is {1, -1}.
        if (EBookDataViewer.getIns().isCurReverse()) {
            return new int[]{second, first};
        }
        return new int[]{first, second};
    }

    /**
     * Interrupts every running task in EBookDataViewer's list (the thumbnail prefetch), so the
     * page being opened gets the connection.
     */
    public static void checkPreMulti() {
        try {
            // Iterates a snapshot, so changes to the list during the loop do not affect it; an
            // exception from any element ends the loop for the rest.
            for (Object task : EBookDataViewer.getMultiList().toArray()) {
                ((MultiTask) task).setInterrupt();
            }
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "error checkPreMulti " + e.getMessage());
        }
    }

    public static ThumbNext getNextThumb() {
        return mNextThumb;
    }

    public static Thread getNextThumbTh() {
        return mNextThumbTh;
    }

    public static void setNextThumbTh(Thread thread) {
        mNextThumbTh = thread;
    }

    public static void initNextThumb() {
        // A fresh holder and a reset direction, so the first beginNextThumb after this counts as
        // forward.
        mNextThumb = new ThumbNext();
        mPreThumbIdx = -1;
    }

    /**
     * Stops the prefetch thread and recycles the prefetched thumbnail; initNextThumb must run
     * before the next prefetch is kept.
     */
    public static void closeNextThumb() {
        if (mNextThumbTh != null) {
            // interrupt only asks the thread to stop; the field is cleared at once so
            // setNextThumbTh can store the next thread.
            mNextThumbTh.interrupt();
            mNextThumbTh = null;
        }
        if (mNextThumb != null) {
            mNextThumb.closeBitmap();
            mNextThumb = null;
        }
        mPreThumbIdx = -1;
    }

    /**
     * After a page turn: prefetches the thumbnail of the page after idx in the direction the
     * reader is turning (backwards when idx is below the page the last prefetch started from).
     */
    public static void beginNextThumb(int idx) {
        // Example: if the last prefetch started from 5, idx 4 counts as backward and prefetches 3,
        // while idx 6 prefetches 7; an idx equal to the last start counts as forward.
        boolean isForward = mPreThumbIdx == -1 || idx >= mPreThumbIdx;
        mPreThumbIdx = idx;
        int next = isForward ? idx + 1 : idx - 1;
        if (next < 1 || next > EBookDataViewer.getIns().getPageCount() - 1) {
            return;
        }
        // next is a single page index from 1 to getPageCount()-1 when it gets here.
        new NextThumbRun(next).begin();
    }

    /**
     * After opening a page directly: prefetches the thumbnail of the following page only.
     */
    public static void beginNextThumbOnly(int idx) {
        // Records idx so that a later beginNextThumb compares against it, but always looks
        // forward.
        mPreThumbIdx = idx;
        int next = idx + 1;
        if (next > EBookDataViewer.getIns().getPageCount() - 1) {
            return;
        }
        new NextThumbRun(next).begin();
    }

    /**
     * Spread version of beginNextThumb; the next spread index is worked out as
     * MultiFlipTaskLand.checkFlip does, so the prefetched index matches the next turn.
     */
    public static void beginNextThumbLand(int idx) {
        boolean isForward = mPreThumbIdx == -1 || idx >= mPreThumbIdx;
        mPreThumbIdx = idx;
        int next = isForward ? getNextLandIdx(idx) : getPreLandIdx(idx);
        if (next == -1) {
            return;
        }
        new NextThumbRunLand(next).begin();
    }

    public static void beginNextThumbLandOnly(int idx) {
        mPreThumbIdx = idx;
        int next = getNextLandIdx(idx);
        if (next == -1) {
            return;
        }
        new NextThumbRunLand(next).begin();
    }

    private static int getNextLandIdx(int idx) {
        int last = EBookDataViewer.getIns().getPageCount() - 1;
        // With a page count of 11 (last page 10), idx 6 gives 8, idx 8 or 9 gives 10, and idx 10
        // gives 12, which is past the end, so -1.
        int next = (idx == last - 1 || idx == last - 2) ? last : idx + 2;
        return (next > last) ? -1 : next;
    }

    private static int getPreLandIdx(int idx) {
        // idx 2 or 3 steps back to spread 1 whichever page of the pair idx names; idx 5 gives 3,
        // and idx 1 gives -1.
        int pre = (idx == 2 || idx == 3) ? 1 : idx - 2;
        return (pre < 1) ? -1 : pre;
    }

    /**
     * Thumbnail of one page from the server (the agent's one when offline); null on failure.
     */
    public static Bitmap getThumbNail(int page, BitmapFactory.Options options) {
        String url;
        // Offline picks the agent URL; either way the thumbnail is requested with POST, while page
        // bands use GET.
        if (EBookDataViewer.isOffline()) {
            url = EBookDataViewer.getIns().getCurrentAgentThumbnailUrl(page);
        } else {
            url = EBookDataViewer.getIns().getCurrentThumbnailUrl(page);
        }
        return loadUrl(url, "POST", options);
    }

    /**
     * Thumbnails of both pages of a spread side by side (left page at x = 0, right page at x =
     * its width); null when neither loads.
     */
    public static Bitmap getThumbNailLand(int idx) {
        int[] pages = getLandIdx(idx);
        // A -1 side is not requested, and makeLand leaves its half empty.
        Bitmap left = (pages[0] == -1) ? null : getThumbNail(pages[0], EBookDataViewer.getIns().getBitmapOptLand());
        Bitmap right = (pages[1] == -1) ? null : getThumbNail(pages[1], EBookDataViewer.getIns().getBitmapOptLand());
        return makeLand(left, right);
    }

    /**
     * Full page: from the cache when it holds the page, otherwise from the page's bands (stream)
     * or from getCurrentImgDir()/&lt;page&gt;.jpg (download); null when it cannot be loaded. An
     * OutOfMemoryError is passed on to the caller.
     */
    public static Bitmap getBitmap(int page) {
        // Keyed by the index as text, the key putBitmapCache stores under. In screen mode 10001
        // the entry is a whole spread, because pages and spreads share these keys. A recycled
        // entry is ignored and the page is loaded again.
        Bitmap cached = (Bitmap) EBookDataViewer.getIns().getCache().get(String.valueOf(page));
        if (cached != null && !cached.isRecycled()) {
            return cached;
        }
        // The loaded bitmap is not cached here; only putBitmapCache puts entries in the cache.
        return loadPage(page, EBookDataViewer.getIns().getBitmapOptPort());
    }

    /**
     * Both pages of a spread side by side, from the cache or loaded as getBitmap does.
     */
    public static Bitmap getBitmapLand(int idx) {
        Bitmap cached = (Bitmap) EBookDataViewer.getIns().getCache().get(String.valueOf(idx));
        if (cached != null && !cached.isRecycled()) {
            return cached;
        }
        // Both pages are decoded before they are combined, so a spread holds two page bitmaps plus
        // the double-width result in memory at once.
        int[] pages = getLandIdx(idx);
        Bitmap left = (pages[0] == -1) ? null : loadPage(pages[0], EBookDataViewer.getIns().getBitmapOptLand());
        Bitmap right = (pages[1] == -1) ? null : loadPage(pages[1], EBookDataViewer.getIns().getBitmapOptLand());
        return makeLand(left, right);
    }

    /**
     * Loads a page, or a spread in screen mode 10001, into the cache under its index. False when
     * it cannot be loaded; an OutOfMemoryError is passed on (ImgInitTask handles it).
     */
    public static boolean putBitmapCache(Context context, int page) {
        Bitmap bitmap;
        // page is then a spread index, passed to getLandIdx.
        if (EBookDataViewer.getIns().getScreenMode() == 10001) {
            bitmap = getBitmapLand(page);
        } else {
            bitmap = getBitmap(page);
        }
        if (bitmap == null) {
            EBookUtil.LogE(TAG, "putBitmapCache no bitmap " + page);
            return false;
        }
        EBookDataViewer.getIns().getCache().put(String.valueOf(page), bitmap);
        return true;
    }

    private static Bitmap loadPage(int page, BitmapFactory.Options options) {
        try {
            // The stream check comes first, so in stream mode no page file is read even if the
            // book was downloaded.
            if (mIsStream) {
                return loadStreamPage(page, options);
            }
            File file = new File(mImgDir, page + PAGE_FILE_EXT);
            if (!file.exists()) {
                EBookUtil.LogE(TAG, "no page file " + file.getAbsolutePath());
                return null;
            }
            // decodeFile gives null for a file it cannot decode, which callers treat like a
            // missing page.
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "error loadPage " + page + " " + e.getMessage());
        }
        return null;
    }

    /**
     * Puts a page together from its five bands; a band that fails stays blank, and null comes
     * back only when no band loads.
     */
    private static Bitmap loadStreamPage(int page, BitmapFactory.Options options) {
        String url;
        if (EBookDataViewer.isOffline()) {
            url = EBookDataViewer.getIns().getCurrentAgentXLImgUrl(page);
        } else {
            url = EBookDataViewer.getIns().getCurrentXLImgUrl(page);
        }
        // Drops the last four characters, the dot and the extension: ".../12.jpg" becomes
        // ".../12", and the bands are then ".../12/1.jpg" to ".../12/5.jpg".
        String add = url.substring(0, url.length() - 4);

        Bitmap result = null;
        Canvas canvas = null;
        int bandHeight = 0;
        for (int i = 0; i < BAND_COUNT; i++) {
            Bitmap band = loadUrl(add + "/" + (i + 1) + PAGE_FILE_EXT, "GET", options);
            if (band == null) {
                continue;
            }
            if (result == null) {
                bandHeight = band.getHeight();
                // Sized from the first band that loads, taking its width and five times its
                // height; later bands are drawn assuming that same height.
                result = Bitmap.createBitmap(band.getWidth(), bandHeight * BAND_COUNT, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(result);
            }
            // Each band goes in its own slot at i times the band height, so a missing band leaves
            // a gap instead of moving the ones below up; bands 500 px high go at y = 0, 500, 1000,
            // 1500 and 2000.
            canvas.drawBitmap(band, 0, bandHeight * i, null);
            band.recycle();
        }
        return result;
    }

    /**
     * One image from the server by the given request method; null on failure.
     */
    private static Bitmap loadUrl(String url, String method, BitmapFactory.Options options) {
        HttpURLConnection con = null;
        Bitmap bitmap = null;
        try {
            con = EBookDataViewer.getIns().makeConnection(url, method);
            if (con == null) {
                EBookUtil.LogE(TAG, "loadUrl conn is null " + url);
                return null;
            }
            con.connect();
            // Any status other than 200 gives null; the stream is closed only on success, while
            // disconnect in finally runs for every outcome.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = con.getInputStream();
                bitmap = BitmapFactory.decodeStream(is, null, options);
                is.close();
            } else {
                EBookUtil.LogE(TAG, "loadUrl error " + con.getResponseCode() + " " + url);
            }
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "error loadUrl " + url + " " + e.getMessage());
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Draws two pages side by side on a canvas twice as wide as one page; the two halves are
     * recycled. With one page missing its half stays transparent.
     */
    private static Bitmap makeLand(Bitmap left, Bitmap right) {
        // The first non-null page sets the size, so the spread is that page's height and twice its
        // width, and a right page of another size is drawn as it is.
        Bitmap size = (left != null) ? left : right;
        if (size == null) {
            return null;
        }
        int width = size.getWidth();
        // Two 600x800 pages give a 1200x800 spread, with the right page drawn from x = 600.
        Bitmap land = Bitmap.createBitmap(width * 2, size.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(land);
        if (left != null) {
            canvas.drawBitmap(left, 0, 0, null);
            // Recycled once drawn, so callers cannot reuse the page bitmaps they passed in; only
            // the spread survives.
            left.recycle();
        }
        if (right != null) {
            canvas.drawBitmap(right, width, 0, null);
            right.recycle();
        }
        return land;
    }
}
