/*
 * Reports screen metrics for a Context through one lazily created shared instance: raw pixel width
 * and height, width and height in dp, density, and the screen layout size class. The size class is
 * also kept in the static mScreenSize. HomeTemplateUtil uses the height in dp to choose image
 * variants.
 */
package jp.cybevel.ebookset.cloud.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Display;
import android.view.WindowManager;

public class InfoDisplay {
    private final String TAG = "DISPLAY INFO";

    public final int SCREEN_PORTRAIT  = 0;      // 縦画面
    public final int SCREEN_LANDSCAPE = 1;      // 横画面
    public final int SCREEN_WIDTH  = 0;         // スクリーンの幅
    public final int SCREEN_HEIGHT = 1;         // スクリーンの高さ
    public final int SCREEN_DPI = 2;            // スクリーンの解像度
    public final int SCREEN_LAYOUT = 3;         // スクリーンのレイアウト

    public final String SCREEN_SMALL  = "SMALL";        //320x426
    public final String SCREEN_NORMAL = "NORMAL";        //320x470
    public final String SCREEN_LARGE  = "LARGE";        //480x640
    public final String SCREEN_XLARGE = "XLARGE";        //960x720
    /**
     * Holds the size class last written by getScreenType or setDisplayInfo; it is -1 until either
     * one runs.
     */
    public static int mScreenSize = -1;       //スクリーンサイズ

    private static InfoDisplay mIns = null;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static InfoDisplay getIns(){
        if(mIns == null){
            mIns = new InfoDisplay();
        }
        return mIns;
    }

    private InfoDisplay() {}


    /**
     * Raw pixels of the default display, unlike getScreenWidth, which converts to dp.
     */
    public int getDisplayWidth(Context context){
        WindowManager wmanager = (WindowManager)context.getSystemService(context.WINDOW_SERVICE);
        Display disp = wmanager.getDefaultDisplay();
        return (int)disp.getWidth();
    }

    public int getDisplayHeight(Context context){
        WindowManager wmanager = (WindowManager)context.getSystemService(context.WINDOW_SERVICE);
        Display disp = wmanager.getDefaultDisplay();
        return (int)disp.getHeight();
    }

    /*
        dp = 画面サイズ / (画面の密度 / 1dpでの基準密度)
        1dpでの基準密度: 160
        画面の密度: 120, 160, 240, 320,
     */

    public int getScreenWidth(Context context){
        WindowManager wmanager = (WindowManager)context.getSystemService(context.WINDOW_SERVICE);
        Display disp = wmanager.getDefaultDisplay();
        // Example: 1080 px at 420 dpi gives 1080 / 2.625 = 411.4, truncated to 411.
        int width = (int)(disp.getWidth() / (getScreenDPI(context) / 160f));

        return width;
    }

    public int getScreenHeight(Context context){
        WindowManager wmanager = (WindowManager)context.getSystemService(context.WINDOW_SERVICE);
        Display disp = wmanager.getDefaultDisplay();
        // Example: 2340 px at 440 dpi gives 850.9, and the cast drops the fraction to 850.
        int height = (int)(disp.getHeight() / (getScreenDPI(context) / 160f));
        return height;
    }

    public int getScreenDPI(Context context){
        // densityDpi is an int such as 420, so the callers divide by 160f; integer division would
        // turn 2.625 into 2.
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Keeps only the size bits of screenLayout, one of the Configuration SCREENLAYOUT_SIZE
     * constants.
     */
    public int getScreenLayoutSize(Context context){
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK);
    }

    /**
     * Maps the size class to a label and records it in mScreenSize; an undefined size returns the
     * empty string.
     */
    public String getScreenType(Context context){
        String ret = "";
        mScreenSize = (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK);
        switch(mScreenSize){
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                ret = SCREEN_SMALL;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                ret = SCREEN_NORMAL;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                ret = SCREEN_LARGE;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                ret = SCREEN_XLARGE;
                break;
        }
        return ret;
    }

    /**
     * Records the size class in mScreenSize, the same value that getScreenType stores.
     */
    public void  setDisplayInfo(Context context){
        mScreenSize = (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK);
        switch (mScreenSize){
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                break;
        }
    }
}
