/*
 * Makes sure every file in a comma-separated URL list is present in the current slide directory,
 * downloading missing ones with POST on a background thread. The first path is handled on its own:
 * once it is present, one progress update sends 140001 on a first run or 140005 otherwise. The
 * remaining files give no progress. The result sends 140002 when no download failed and 140003
 * otherwise.
 */
package jp.cybevel.ebookset.cloud.task;

import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class SlideCheckTask extends AsyncTask<String, Integer, Boolean> {
	private String TAG = "SlideCheckTask";

	private Handler mHandler = null;
	private boolean mIsFirst = false;

	public SlideCheckTask(Handler handler, boolean isFirst) {
		mHandler = handler;
		mIsFirst = isFirst;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		int failCnt = 0;

		// Runs other than the first wait one second before checking.
		if (!mIsFirst)
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}

		String list = params[0];
		String[] paths = list.split(",");
		int count = paths.length;
		if (count > 0) {
			String strPath = paths[0];
			// The local name is the text after the last slash, so "a/b/s1.jpg" is stored as
			// "s1.jpg".
			String filePath = strPath.substring(strPath.lastIndexOf("/") + 1);

			File tmpFile = new File(EBookTask.getCurrentSlideDir(), filePath);
			if (!tmpFile.exists()) {
				if (!downloadToFile(paths[0], tmpFile)) {
					failCnt++;
				} else {
					publishProgress(1);
				}
			} else {
				publishProgress(1);
			}
		}
		for (int i = 1; i < count; i++) {
			String path = paths[i];
			String filePath = path.substring(path.lastIndexOf("/") + 1);
			File file = new File(
					EBookTask.getCurrentSlideDir(), filePath);
			// Files already present are not fetched again.
			if (!file.exists()) {
				if (!downloadToFile(paths[i], file))
					failCnt++;
			}

		}

		if (failCnt > 0) {
			EBookUtil.LogE(TAG, "fail cnt " + failCnt);
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Returns true only for an HTTP 200 reply whose body was fully copied to the file. A non-200
	 * reply leaves the file untouched.
	 */
	private boolean downloadToFile(String path, File file) {
		HttpURLConnection con = EBookDataViewer.getIns().makeConnection(path,
				"POST");
		int responseCode;
		InputStream in = null;
		boolean st = false;
		FileOutputStream fos = null;
		try {
			con.connect();
			responseCode = con.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				if (file.exists()) {
					file.delete();
				}
				in = con.getInputStream();
				fos = new FileOutputStream(file);
				int size = 1024 * 2;
				byte[] bytes = new byte[size];
				int counter = 0;
				while ((counter = in.read(bytes)) != -1) {
					fos.write(bytes, 0, counter);
				}
				fos.flush();
				st = true;
				EBookUtil.LogI(TAG, "put slide file " + path);
			}
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "error downloadToFile " + path + " "
					+ e.getMessage());
			// Removes any partly written file so a later run fetches it again.
			if (file.exists()) {
				file.delete();
			}
		} finally {
			// Errors while closing are ignored.
			try {
				con.disconnect();
				fos.close();
				in.close();
			} catch (Exception e) {
			}
		}
		return st;
	}

	protected void onProgressUpdate(Integer... status) {
		if (mIsFirst) {
			mHandler.sendEmptyMessage(140001);
		} else {
			mHandler.sendEmptyMessage(140005);
		}

		super.onProgressUpdate(status);
	}

	protected void onPostExecute(Boolean onLine) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		if (onLine) {
			mHandler.sendEmptyMessage(140002);
		} else {
			mHandler.sendEmptyMessage(140003);
		}
		super.onPostExecute(onLine);
	}
}
