/*
 * Builds the bitmaps for the footer and side-menu icons. Stock icons are downloaded on a new
 * thread and kept by URL in a static map, which is locked on itself. getMenuSelectImageBitmap
 * reads them back without waiting. Uploaded icons are downloaded the same way but never kept. Any
 * path can route the result through getUpdatedBitmap, which marks a copy, so a kept bitmap always
 * stays unmarked and serves both plain and updated requests.
 */
package jp.cybevel.ebookset.cloud.data;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.base.EBookApplication;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.Utils;

/**
 * Icons of the footer and side menu: stock icons chosen by number from the server, icons
 * uploaded by name, and the bundled icon used until one of them has arrived. The "updated"
 * variant of any icon carries a red mark in its top right corner.
 */
public class EBookMenuImageData {

	private static final String TAG = "EBookMenuImageData";

	/**
	 * Where an icon is shown. LOWER and LOWER_OV are the footer button and its pressed state,
	 * VERTICAL the side menu row.
	 */
	public enum Purpose {
		VERTICAL,
		LOWER,
		LOWER_OV,
	}

	/**
	 * Downloaded stock icons by URL; LOWER and LOWER_OV share one URL and so one entry.
	 */
	private static final Map<String, Bitmap> mSelectImageCache = new HashMap<String, Bitmap>();

	/**
	 * The stock icon of that number when it has been downloaded before, otherwise null.
	 */
	public static Bitmap getMenuSelectImageBitmap(int iconNo, Purpose purpose, boolean updated) {
		Bitmap bitmap;
		synchronized (mSelectImageCache) {
			// The key is the URL built from purpose and iconNo, the same string
			// startThreadForMenuSelectImage stores under. The lock is held only for the lookup.
			bitmap = mSelectImageCache.get(EBookAddData.getIns().getUrlMenuSelectImage(purpose, iconNo));
		}
		if (bitmap == null) {
			return null;
		}
		// Each updated request draws a new marked copy, so the kept bitmap is left untouched.
		return updated ? getUpdatedBitmap(bitmap) : bitmap;
	}

	/**
	 * The bundled icon, for any menu (menu may be null); never null.
	 */
	public static Bitmap getMenuBasicImageBitmap(DataManager.MENU menu, Purpose purpose, boolean updated) {
		Resources res = EBookApplication.getInstance().getResources();
		Drawable drawable = res.getDrawable(R.drawable.icon);
		// A drawable with no intrinsic size reports a non-positive value, so the bitmap falls back
		// to 96 by 96 instead of failing in createBitmap.
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 96;
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 96;
		// A new bitmap is built on every call.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return updated ? getUpdatedBitmap(bitmap) : bitmap;
	}

	/**
	 * Downloads the stock icon of that number, keeps it for getMenuSelectImageBitmap and hands it
	 * to callback on the UI thread. Nothing is called back when the download fails.
	 */
	public static void startThreadForMenuSelectImage(int iconNo, Purpose purpose, boolean updated,
			EBookUtil.RunnableWithBitmapResponse callback) {
		EBookAddData data = EBookAddData.getIns();
		startThread(data.getUrlMenuSelectImage(purpose, iconNo), data.getParamMenuSelectImage(), true,
				updated, callback);
	}

	/**
	 * Downloads an uploaded icon by its file name and hands it to callback on the UI thread.
	 * Nothing is called back when the download fails.
	 */
	public static void startThreadForMenuUploadImage(String fileName, Purpose purpose, boolean updated,
			EBookUtil.RunnableWithBitmapResponse callback) {
		EBookAddData data = EBookAddData.getIns();
		startThread(data.getUrlImage(fileName), data.getParamImage(), false, updated, callback);
	}

	/**
	 * keep is true only for stock icons. The map is filled by URL, so downloading the same URL
	 * again replaces the earlier entry.
	 */
	private static void startThread(final String url, final String param, final boolean keep,
			final boolean updated, final EBookUtil.RunnableWithBitmapResponse callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				EBookUtil.connectServerForBitmapResponse(url, param, null,
						new EBookUtil.RunnableWithBitmapResponse() {
							@Override
							public boolean run(Bitmap bitmap) {
								// A null bitmap means the download failed. It is logged and
								// callback is never run.
								if (bitmap == null) {
									EBookUtil.LogE(TAG, "no image " + url);
									return false;
								}
								// The unmarked original is stored before any marking, so later
								// lookups can apply or skip the dot themselves.
								if (keep) {
									synchronized (mSelectImageCache) {
										mSelectImageCache.put(url, bitmap);
									}
								}
								final Bitmap result = updated ? getUpdatedBitmap(bitmap) : bitmap;
								// Posted, so the callback runs after the caller has set its
								// placeholder.
								Utils.runOnMainUi(new Runnable() {
									@Override
									public void run() {
										callback.run(result);
									}
								});
								return true;
							}
						}, true);
			}
		}).start();
	}

	/**
	 * A copy of the icon with a red dot in the top right corner, a quarter of the smaller side
	 * across.
	 */
	private static Bitmap getUpdatedBitmap(Bitmap src) {
		// The copy is mutable because Canvas needs a mutable bitmap to draw on, and it leaves src
		// unchanged.
		Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		// For a 96 by 64 icon, radius = 64 / 8 = 8. The dot's centre is then (88, 8), so the
		// circle just touches the top and right edges.
		float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8f;
		canvas.drawCircle(bitmap.getWidth() - radius, radius, radius, paint);
		return bitmap;
	}
}
