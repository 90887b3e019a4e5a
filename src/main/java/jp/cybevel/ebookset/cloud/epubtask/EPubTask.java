/*
 * Holds the current book's state in static fields: checkDir records the code and its epub folder
 * under the app files directory, and the getters return them. The title and the fixed-layout flag
 * are kept the same way, so the last setter or checkDir call decides what every caller sees,
 * EPubPagingTask included.
 */
package jp.cybevel.ebookset.cloud.epubtask;

import android.content.Context;

import java.io.File;

import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;

public class EPubTask {

    static final String TAG = "EPubTask";
    static final String STOP_FILE = "stop.html";
    private static File mEpubDir;
    private static String mCurCode;
    private static String mCurrentTitle;
    private static boolean mIsFixed;

    /**
     * For the code "abc" this gives <filesDir>/abc/epub.
     */
    public static File getEpubDir(Context context, String code){
        return new File(context.getFilesDir().getAbsolutePath() + "/" + code + "/epub");
    }

    public static boolean checkCodeDir(Context context, String code){
        try {
            File file = new File(context.getFilesDir().getAbsolutePath() + "/" + code);
            boolean result = true;

            if(!file.exists()) {
                result = file.mkdir();
            }

            return result;

        } catch(Exception e){
            EPubUtil.LogE(TAG, "error chekCodeDir " + e.getMessage());
        }

        return false;
    }

    /**
     * mkdir creates only the last folder, so the code folder from checkCodeDir must already exist,
     * or the result is false.
     */
    public static boolean checkDir(Context context, String code){
        try {
            mEpubDir = null;
            // The code is recorded even when creating the folder fails.
            mCurCode = code;
            mEpubDir = getEpubDir(context, code);
            boolean result = true;

            if(!mEpubDir.exists()) {
                result = mEpubDir.mkdir();
            }

            return result;

        } catch(Exception e){
            EPubUtil.LogE(TAG, "error checkDir " + e.getMessage());
        }

        return false;
    }

    public static File getCurrentEpubDir(){
        return mEpubDir;
    }

    public static String getCurCode(){
        return mCurCode;
    }

    /**
     * Before any checkDir the folder is null, and this becomes the relative path "book.epub".
     */
    public static File getCurrentEpubFile(){
        return new File(getCurrentEpubDir(), "book.epub");
    }

    public static void setCurrentTitle(String title){
        mCurrentTitle = title;
    }

    public static String getCurrentTitle(){
        return mCurrentTitle;
    }

    public static void setIsFixed(boolean isFix){
        mIsFixed = isFix;
    }

    public static boolean isFixed(){
        return mIsFixed;
    }

    public static String getStopPath(){
        return "file:///android_asset/" + STOP_FILE;
    }



}
