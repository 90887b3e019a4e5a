/*
 * Shows URL images in ImageViews through a static, thread-shared pipeline. DisplayImage first
 * records which URL each view wants, then serves the image from the memory map or shows the
 * placeholder and queues a job on the five-thread pool. The job reads the file cache or downloads
 * into it, stores the bitmap in memory and posts the result to the main thread. Both the job and
 * the posted UI step compare the view's recorded URL before acting, so a rebound view never
 * receives a stale image. All access to the memory map and its byte total happens under the map's
 * lock.
 */
package jp.cybevel.ebookset.cloud.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews in the background. Callers build a new loader for every
 * image, so the memory cache, the download threads and the view-to-URL map are static; files are
 * kept in the app's cache folder.
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";

	/** Decoded images, least recently used first; trimmed to a quarter of the heap. */
	private static final Map<String, Bitmap> mMemoryCache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);
	private static long mMemorySize = 0;
	/**
	 * Computed once at class load from the heap ceiling, e.g. a 256 MB maxMemory gives a 64 MB
	 * limit.
	 */
	private static final long MEMORY_LIMIT = Runtime.getRuntime().maxMemory() / 4;

	/** The URL each view is waiting for; a recycled row gets a new URL and drops the old load. */
	private static final Map<ImageView, String> mImageViews =
			Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private static final ExecutorService mExecutor = Executors.newFixedThreadPool(5);

	private final File mCacheDir;

	public ImageLoader(Context context) {
		mCacheDir = new File(context.getCacheDir(), "imageloader");
		if (!mCacheDir.exists()) {
			mCacheDir.mkdirs();
		}
	}

	/**
	 * Shows the image at url in imageView: at once when it is in memory, otherwise the
	 * placeholder (0 = none) first and the image once it has been loaded.
	 */
	public void DisplayImage(final String url, final int placeholder, final ImageView imageView) {
		// Recorded before the cache check, so any older job still pending for this view sees a
		// different URL and drops its result, even when this call returns at once.
		mImageViews.put(imageView, url);
		Bitmap bitmap = getFromMemory(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(placeholder);
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				// Skips the download when the view was rebound while this job waited in the queue.
				if (isReused(imageView, url)) {
					return;
				}
				final Bitmap loaded = getBitmap(url);
				if (loaded != null) {
					putToMemory(url, loaded);
				}
				// Views may only be touched on the main thread; the check is repeated there
				// because the view can be rebound during the download.
				Utils.runOnMainUi(new Runnable() {
					@Override
					public void run() {
						if (isReused(imageView, url)) {
							return;
						}
						if (loaded != null) {
							imageView.setImageBitmap(loaded);
						} else {
							imageView.setImageResource(placeholder);
						}
					}
				});
			}
		});
	}

	private static boolean isReused(ImageView imageView, String url) {
		String current = mImageViews.get(imageView);
		// A view with no recorded URL also counts as reused.
		return current == null || !current.equals(url);
	}

	/**
	 * The cached file when there is one, otherwise the download saved to a file first; null when
	 * neither gives an image.
	 */
	private Bitmap getBitmap(String url) {
		// The file name is the decimal hashCode of the URL, which can be negative, e.g.
		// "-1234567".
		File file = new File(mCacheDir, String.valueOf(url.hashCode()));
		// decodeFile gives null when the file is missing or undecodable, and that case falls
		// through to the download.
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap != null) {
			return bitmap;
		}
		File tmp = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();
			// The temp file is created in the same folder so renameTo can move it into place, and
			// a partial download never appears under the final name.
			tmp = File.createTempFile("download", null, mCacheDir);
			OutputStream os = new FileOutputStream(tmp);
			Utils.CopyStream(is, os);
			os.close();
			is.close();
			conn.disconnect();
			// Decoding happens before the rename, so the image is still returned when the rename
			// fails and the temp file is deleted.
			Bitmap result = BitmapFactory.decodeFile(tmp.getAbsolutePath());
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
			return result;
		} catch (Exception e) {
			// Any failure (connection, timeout, HTTP error, I/O) ends with null; the caller then
			// shows the placeholder again.
			EBookUtil.LogE(TAG, "error getBitmap " + url + " " + e.getMessage());
			if (tmp != null) {
				tmp.delete();
			}
			return null;
		}
	}

	/** Drops the decoded images; the files stay in the cache folder. */
	static void clearMemory() {
		synchronized (mMemoryCache) {
			mMemoryCache.clear();
			mMemorySize = 0;
		}
	}

	private static Bitmap getFromMemory(String url) {
		synchronized (mMemoryCache) {
			// A get on an access-ordered LinkedHashMap moves the entry to the newest end, which
			// changes the map, so even reads take the lock.
			return mMemoryCache.get(url);
		}
	}

	private static void putToMemory(String url, Bitmap bitmap) {
		synchronized (mMemoryCache) {
			// The replaced bitmap's bytes are subtracted so the same URL is not counted twice.
			Bitmap old = mMemoryCache.put(url, bitmap);
			if (old != null) {
				mMemorySize -= old.getByteCount();
			}
			mMemorySize += bitmap.getByteCount();
			// Iteration starts at the least recently used entry. With a 64 MB limit and a 70 MB
			// total, removing an 8 MB oldest entry leaves 62 MB. A new bitmap larger than the
			// whole limit is itself removed last.
			Iterator<Map.Entry<String, Bitmap>> it = mMemoryCache.entrySet().iterator();
			while (mMemorySize > MEMORY_LIMIT && it.hasNext()) {
				mMemorySize -= it.next().getValue().getByteCount();
				it.remove();
			}
		}
	}
}
