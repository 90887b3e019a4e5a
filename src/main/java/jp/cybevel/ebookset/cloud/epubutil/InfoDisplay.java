/*
 * A lazily created singleton that reads display figures from a Context. It reports the raw pixel
 * width and height of the default display, the same sizes converted to density-independent units,
 * the density in dpi, and the screen-layout size class both as an int and as a label.
 * getScreenType and setDisplayInfo also store the size class in the static mScreenSize, which
 * stays -1 until one of them runs.
 */
package jp.cybevel.ebookset.cloud.epubutil;

import android.content.Context;
import android.content.res.Configuration;
import android.view.WindowManager;

public class InfoDisplay {
	//singleton
	private static InfoDisplay mIns;
	public static InfoDisplay getIns() {
		if (mIns == null) {
			mIns = new InfoDisplay();
		}
		
		return mIns;
	}
	
	/**
	 * Holds the screen-layout size bits (screenLayout & SCREENLAYOUT_SIZE_MASK); -1 means not yet
	 * recorded.
	 */
	public static int mScreenSize = -1;
	
	private final String TAG = "DISPLAY INFO";
	
	private InfoDisplay() {
		
	}
	
	public int getDisplayWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
		return wm.getDefaultDisplay().getWidth();
	}
	
	public int getDisplayHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
		return wm.getDefaultDisplay().getHeight();
	}
	
	public int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
		float dpi = getScreenDPI(context);
		float multiple = dpi / 160;
		// Pixels are divided by density/160. For example, 1080 px at 480 dpi gives a multiple of
		// 3.0 and a width of 360; the cast drops any fraction.
		int width = (int)(wm.getDefaultDisplay().getWidth() / multiple);
		
		return width;
	}
	
	public int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		
		float dpi = getScreenDPI(context);
		float multiple = dpi / 160;
		int height = (int)(wm.getDefaultDisplay().getHeight() / multiple);
		
		return height;
	}
	
	public int getScreenDPI(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}
	
	public int getScreenLayoutSize(Context context) {
		int layoutDP = (context.getResources().getConfiguration().screenLayout)
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		
		return layoutDP;
	}
	
	public final int SCREEN_PORTRAIT = 0;
	public final int SCREEN_LANDSCAPE = 1;
	public final int SCREEN_WIDTH = 0;
	public final int SCREEN_HEIGHT = 1;
	public final int SCREEN_DPI = 2;
	public final int SCREEN_LAYOUT = 3;
	
	/**
	 * Labels returned by getScreenType, one for each size class from 1 to 4.
	 */
	public final String SCREEN_SMALL = "SMALL";
	public final String SCREEN_NORMAL = "NORMAL";
	public final String SCREEN_LARGE = "LARGE";
	public final String SCREEN_XLARGE = "XLARGE";
	
	public String getScreenType(Context context) {
		InfoDisplay.mScreenSize = (context.getResources().getConfiguration().screenLayout)
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		int layoutDP = (context.getResources().getConfiguration().screenLayout)
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		String result = "";
		// Values 1 to 4 are the small, normal, large and xlarge size classes. Any other value,
		// such as 0 for an undefined size, leaves the result as the empty string.
		switch (layoutDP) {
		case 1:
			result = SCREEN_SMALL;
			break;
		case 2:
			result = SCREEN_NORMAL;
			break;
		case 3:
			result = SCREEN_LARGE;
			break;
		case 4:
			result = SCREEN_XLARGE;
			break;
		}
		
		return result;
	}
	
	/**
	 * Records the size class without building a label, for callers that only need mScreenSize.
	 */
	public void setDisplayInfo(Context context) {
		InfoDisplay.mScreenSize = (context.getResources().getConfiguration().screenLayout)
				& Configuration.SCREENLAYOUT_SIZE_MASK;
	}
}
