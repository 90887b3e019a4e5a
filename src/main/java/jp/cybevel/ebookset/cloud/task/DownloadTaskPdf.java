/*
 * Runs one file download off the UI thread in a fixed order. onPreExecute takes the wake lock.
 * doInBackground gets the target from getFile, streams it with downloadFile and calls onDownloaded
 * only on success. onPostExecute closes the dialog, releases the wake lock and reports through
 * sendResult. The three package-private hooks getFile, onDownloaded and sendResult let subclasses
 * swap the file, the record and the messages while keeping that order. Progress passes from
 * downloadFile through publishProgress to onProgressUpdate, and the two share mMax.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * Downloads the PDF of one code from its link into EBookUtil.getPdfFile(code), then sends 7003 to
 * the handler on success or 7004 on failure (the handler records the download). DownloadTaskMs
 * changes the file, the record and the messages; DownloadTask and DownloadAudioTask reuse the
 * progress bar and downloadFile.
 */
public class DownloadTaskPdf extends AsyncTask<String, Integer, Boolean>{

	/**
	 * Not final, because subclasses overwrite it in their constructors; it is used only as the log
	 * tag.
	 */
	String TAG = "DownloadTaskPdf";

	Context mContext;
	Handler mHandler;
	ProgressDialog mProgress;
	String mLink;
	/**
	 * Content length of the current response, set in downloadFile before the first
	 * publishProgress; it stays 0 when the server sends no length.
	 */
	private int mMax = 0;
	boolean mIsStartedProgress = false;

	public DownloadTaskPdf(Context context, Handler handler, String pdfLink){
		super();
		this.mContext = context;
		this.mHandler = handler;
		this.mLink = pdfLink;
		// The dialog is built on the thread that creates the task but is shown only when the first
		// progress update arrives, so a download that fails before connecting never shows it.
		mProgress = new ProgressDialog(mContext);
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setMessage(mContext.getString(R.string.download));
		mProgress.setCancelable(false);

		mIsStartedProgress = false;
	}

	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		EBookDataViewer.acquireWake(mContext);
		super.onPreExecute();
	}

	File getFile(String code) {
		return EBookUtil.getPdfFile(code);
	}

	/**
	 * Runs on the background thread and is called only after downloadFile returned true.
	 */
	void onDownloaded(String code) {
	}

	void sendResult(boolean ok) {
		mHandler.sendEmptyMessage(ok ? 7003 : 7004);
	}

	@Override
	protected Boolean doInBackground(String... _url) {
		try{
			File file = getFile(_url[0]);
			// No resume here, so a retried download always writes the whole file again; progress
			// is shown.
			boolean ret = downloadFile(mLink, "GET", file, false, true);
			if(ret){
				onDownloaded(_url[0]);
			}else if(file.exists()){
				// a broken file is not left where the viewer would open it
				file.delete();
			}
			return ret;
		}catch(Exception e){
			EBookUtil.LogE(TAG, "doInBackground error : " + e.getMessage());
		}
		return false;
	}

	@Override
	protected void onProgressUpdate(Integer... value) {
		// The bar is shown on the first update, once mMax has been set from the response length.
		if(!mIsStartedProgress){
			mProgress.setMax(mMax);
			mProgress.show();
			mIsStartedProgress = true;
		}
		mProgress.setProgress(value[0]);
		super.onProgressUpdate(value);
	}

	@Override
	protected void onPostExecute(Boolean val) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		mProgress.dismiss();
		mProgress = null;
		// The wake lock taken in onPreExecute is released on both outcomes, before the result
		// reaches the handler.
		EBookDataViewer.releaseWake();
		sendResult(val);
		super.onPostExecute(val);
	}

	/**
	 * Writes the response to _url into file, publishing the bytes read so far when isProgress. With
	 * isResume a partial file is resumed with a Range request like DownloadZipTask: 200 writes the
	 * file from the start, 206 appends; any other status fails.
	 */
	boolean downloadFile(String _url, String method, File file, boolean isResume, boolean isProgress) {
		boolean isRet = false;
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection connection = null;

		try{
			connection  = EBookDataViewer.getIns().makeConnection(_url, method);
			if(connection == null){
				EBookUtil.LogE(TAG, "connect is null " + _url);
			}else{
				// Example: with a 3000-byte partial file the header asks for "bytes=3000-", and a
				// 206 reply is then appended after byte 3000.
				if(isResume && file.exists()){
					connection.setRequestProperty("Range", "bytes="+file.length()+"-");
				}
				connection.connect();
				int code = connection.getResponseCode();
				// Appends only when a Range was asked for and the server answered 206; a 206
				// without isResume is rejected like any other status.
				boolean isAppend = isResume && code == HttpURLConnection.HTTP_PARTIAL;
				if(code == HttpURLConnection.HTTP_OK || isAppend){
					if(isProgress){
						int getLengthInt = connection.getContentLength();
						// For a 206 this is the length of the remaining range, and downloaded also
						// counts from 0, so the bar shows this request only; a missing length (-1)
						// leaves the earlier mMax.
						if(getLengthInt > 0) mMax = getLengthInt;
						publishProgress(0);
					}
					// a full 200 (a range, if sent, was ignored) writes the file again from the start
					if(!isAppend && file.exists())file.delete();
					is = connection.getInputStream();
					fos = new FileOutputStream(file, isAppend);
					int downLoadCount = 0;
					int downloaded = 0;
					byte[] buf = new byte[2048];
					// Reads up to 2048 bytes per pass, and each pass publishes the running total,
					// which onProgressUpdate sets as the bar position.
					while ((downLoadCount = is.read(buf)) != -1) {
						fos.write(buf, 0, downLoadCount);
						downloaded += downLoadCount;
						if(isProgress) publishProgress(downloaded);
					}
					fos.flush();
					EBookUtil.LogI(TAG, "make file " + file.getName());
					isRet = true;
				}else{
					EBookUtil.LogE(TAG, "response : " + code + " " + _url);
				}
			}
		}catch(Exception e){
			EBookUtil.LogE(TAG, "downloadFile error : " + e.getMessage());
			isRet = false;
		}finally{
			// Closes the stream, then the file, then the connection; an error while closing one
			// skips the rest but leaves isRet unchanged.
			try{
				if(is != null){
					is.close();
				}
				if(fos != null){
					fos.close();
				}
				if(connection != null){
					connection.disconnect();
				}
			}catch(Exception e){
				EBookUtil.LogE(TAG, "downloadFile stream close error : " + e.getMessage());
			}
		}
		return isRet;
	}
}
