/*
 * Static helpers for the EPUB viewer: copying a file, reading a whole file into memory, extracting
 * a zip archive into a folder, turning EPubFileData lists into path strings or EPubNavData
 * entries, capturing views and WebViews as ARGB_8888 bitmaps, and small checks such as the
 * bookmark button state and the API-level test. Apart from the LogI/LogE wrappers around
 * android.util.Log, the methods do not call one another and keep no state of their own, so they
 * can be used in any order.
 */
package jp.cybevel.ebookset.cloud.epubutil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.cybevel.ebook3.resaddress.EBookResAdd;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubdata.EPubFileData;
import jp.cybevel.ebookset.cloud.epubdata.EPubNavData;
import jp.cybevel.ebookset.cloud.epubdata.EPubOpfInfo;
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;

public class EPubUtil {
	final static String TAG = "EPubUtil";
	
	public static void LogI(String tag,String msg) {
		Log.i(tag, msg);
	}
	
	public static void LogE(String tag,String msg) {
		Log.e(tag, msg);
	}
	
	//sdcardにゲットする
	public static File getSdDir(String strDirName) {
		// Resolves the folder under the external storage root. The trailing slash added to the
		// name does not change the File path, and nothing is created on disk.
		File rootFile = Environment.getExternalStorageDirectory();
		File sdFile = new File(rootFile,strDirName+"/");
		return sdFile;
	}
	
	//sdカードコピーする
	public static boolean copyFile(File srcFile,File destFile) {
		boolean result = false;
		try {
			// An existing destination is removed before writing. A failure at any step is logged
			// and makes the method return false.
			if (destFile.exists()) {
				destFile.delete();
			}

			InputStream in = new FileInputStream(srcFile);
			FileOutputStream out = new FileOutputStream(destFile);

			// Copies in 2 KB chunks. read returns -1 only at end of stream and may fill less than
			// the buffer, which is why only len bytes are written.
			byte[] buf = new byte[2048];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
			out.close();
			in.close();

			result = true;
		} catch (Exception e) {
			
			result = false;
			LogE(TAG,"copyFile " + e.getMessage());
		}
		
		return result;
	}
	
	public static byte[] getFileContent(File fileToRead) {
		byte[] result = null;
		try {
			// The array is sized from File.length, which is 0 for a missing file. When opening
			// then fails, the caller receives that empty array rather than null.
			result = new byte[(int) fileToRead.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(
					fileToRead));
			in.readFully(result);
		} catch (Exception e) {
			
			LogE(TAG,"error getFileContent " + e.getMessage());
		}
		
		return result;
	}
	

	
	//zipを解凍する	
	public static boolean unzip(File srcZipName,File unzipDirPath) {
		// Starts true and is only ever cleared. An unreadable archive returns false at once; a
		// failing entry sets false, but the remaining entries are still extracted.
		boolean result = true;
		LogI(TAG,"start unzip");
		
		ZipFile zpFile = null;
		
		try {
			zpFile = new ZipFile(srcZipName);
		} catch (Exception e) {
			LogE(TAG,"unzip read zip file error : " + e.getMessage());
			
			result = false;
			
			return result;
		}
		
		// 解凍先ディレクトリの作成
		if (!unzipDirPath.exists()) {
			unzipDirPath.mkdir();
		}

		Enumeration<?> entries = zpFile.entries();
		while (entries.hasMoreElements()) {
			try {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				InputStream in = zpFile.getInputStream(entry);
				byte[] buf = new byte[1024];
				// Canonical paths resolve '..' segments. Comparing against the target plus a
				// separator also rejects a sibling folder such as out2 when the target is out. A
				// rejected entry is skipped and marks the result false.
				File file = new File(unzipDirPath.getAbsolutePath() + File.separator + entry.getName());
				// entries must not escape the target directory
				if (!file.getCanonicalPath().startsWith(unzipDirPath.getCanonicalPath() + File.separator)) {
					LogE(TAG,"unzip invalid entry : " + entry.getName());
					in.close();
					result = false;
					continue;
				}
				// Directory entries only create folders. File entries create their parent folders
				// too, because an archive may list a file before its directory entry, or with no
				// directory entry at all.
				if (entry.isDirectory()) {
					if (!file.exists()) {
						file.mkdirs();// 解凍先ディレクトリの作成
						LogI(TAG,"unzip make dir : " + unzipDirPath.getAbsolutePath() + File.separator	+ entry.getName());
					}
				} else {
					File parentFile = file.getParentFile();
					if (!parentFile.exists()) {
						parentFile.mkdirs();// 解凍先ディレクトリの作成
						LogI(TAG,"unzip make dir : " + parentFile.getAbsolutePath());
					}
					// A file already at the same path is replaced.
					if (file.exists()) {
						file.delete();
					}

					file.createNewFile();
					FileOutputStream out = new FileOutputStream(file);
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					
					LogI(TAG,"unzip make file : " + unzipDirPath.getAbsolutePath()+ File.separator + entry.getName());
				}
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
		}

		// Errors on close are ignored; the result reflects only the extraction.
		try {
			zpFile.close();
		} catch (Exception e) {
			
		}
		
		LogI(TAG,"end unzip result : " + result);
		return result;
	}
	
	// opfファイルをゲット
	public static EPubOpfInfo getOpfInfo() {
		try {
			InputStream fileStream = new FileInputStream(EPubTask.getCurrentEpubDir());
		} catch (Exception e) {
			Log.e(TAG, "getOpfInfo error " + e.getMessage());
		}

		return null;
	}
	
	/**
	 * Joins dir and file as they are, with no separator added, e.g. 'OEBPS/' + 'ch1.xhtml'. An
	 * empty input gives null, not an empty list.
	 */
	public static ArrayList<String> convertToFileData(
			ArrayList<EPubFileData> items) {
		ArrayList<String> list = null;

		int size = items.size();
		if (size > 0) {
			list = new ArrayList<String>();
			for (int i = 0; i < size; i++) {
				list.add(items.get(i).getDir() + items.get(i).getFile());
			}
		}

		return list;
	}
	
	/**
	 * Same join as convertToFileData, paired with each item's title. Gives null for an empty
	 * input.
	 */
	public static ArrayList<EPubNavData> convertToNavData(
			ArrayList<EPubFileData> items) {
		ArrayList<EPubNavData> list = null;

		int size = items.size();
		if (size > 0) {
			list = new ArrayList<EPubNavData>();
			for (int i = 0; i < size; i++) {
				list.add(new EPubNavData(items.get(i).getTitle(), items.get(i).getDir() + items.get(i).getFile()));
			}
		}

		return list;
	}
	
	/**
	 * Each path serves as both the title and the target of its EPubNavData. Gives null for an
	 * empty input.
	 */
	public static ArrayList<EPubNavData> fileConvertToNavData(ArrayList<String> items) {
		ArrayList<EPubNavData> list = null;

		int size = items.size();
		if (size > 0) {
			list = new ArrayList<EPubNavData>();
			for (int i = 0; i < size; i++) {
				list.add(new EPubNavData(items.get(i), items.get(i)));
			}
		}

		return list;
	}
	
	/**
	 * Draws the view at its current laid-out size. Before layout that size is 0, so createBitmap
	 * throws, the exception is caught and null is returned.
	 */
	public static Bitmap getCurrentDisplay(WebView view) {
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			view.draw(canvas);
			LogI(TAG,"getCurrentDisplay");
		} catch (Exception e) {
			LogE(TAG,"error getCurrentDisplay");
		}
		
		return bitmap;
	}
	
	/**
	 * The context must be an Activity for the cast. The view is measured and laid out to the
	 * display's pixel size before drawing, and the bitmap takes the measured dimensions.
	 */
	public static Bitmap createDrawableFromView(Context context, View view) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);

		return bitmap;
	}
	/**
	 * Same capture as getCurrentDisplay, including its log text.
	 */
	public static Bitmap getCurrentDisplayClip(WebView view) {
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			view.draw(canvas);
			LogI(TAG,"getCurrentDisplay");
		} catch (Exception e) {
			LogE(TAG,"error getCurrentDisplay");
		}
		
		return bitmap;
	}
	
	/**
	 * Copies the drawing cache so the returned bitmap stays valid after the cache is turned off. A
	 * null cache makes createBitmap throw; the exception is logged and null is returned.
	 */
	public static Bitmap getBitmapForVisibleRegion(WebView wv){
			Bitmap retBmp =null;
			try {
			
			wv.setDrawingCacheEnabled(true);
			retBmp = Bitmap.createBitmap(wv.getDrawingCache());
			wv.setDrawingCacheEnabled(false); // clear drawing cache
			}	
			catch(Exception e){
				LogE(TAG, "error getBitmapForVisibleRegion " + e.getMessage());
			}
		
			return retBmp;
	}
	// ブックマ-クチェック
		public static void checkBookmarkPage(ImageButton btn, Integer index) {
			if (EPubDataViewer.getIns().isContainFavPage(index)) {
				btn.setBackgroundResource(EBookResAdd.DRAW_BOOKMARKED);
			} else {
				btn.setBackgroundResource(EBookResAdd.DRAW_BOOKNORMAL);
			}
		}
	
		public static boolean isNormalDevice() {
			// True only below API level 19.
			if(Build.VERSION.SDK_INT < 19) {
				return true;
			}
			
			return false;
		}
		
		/**
		 * Keeps the folder part, including its slash, and appends a generated page name. For
		 * example, 'OEBPS/text/p1.html' with index 3 becomes 'OEBPS/text/single_img_file3.html'.
		 */
		public static String getSingleName(String filename,int index) {
			String preStr = null;
			int lastIndex = filename.lastIndexOf("/");
			if (lastIndex > -1) {
				preStr = filename.substring(0, lastIndex+1);
			}
			
			return preStr+"single_img_file"+index+".html";
		}
}
