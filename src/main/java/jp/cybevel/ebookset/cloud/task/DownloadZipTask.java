/*
 * Downloads an image zip in the background, resuming a partial file when one is on disk, then
 * unzips it and passes on to the audio download. Byte counts go through publishProgress to a
 * horizontal dialog, and a -1 update swaps it for a spinner while unzipping. The zip URL, file and
 * folder come from static EBookTask getters, so they must be set before execute.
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

public class DownloadZipTask extends AsyncTask<String, Integer, Boolean>{

	private String TAG = "DownloadTaskZip";

	private Context mContext;
	private Handler mHandler;
	private ProgressDialog mProgress;
	/**
	 * Byte total for the progress bar, taken from Content-Length before the first publishProgress;
	 * stays 0 when the server sends no length.
	 */
	private int mMax = 0;
	/**
	 * Lets the first numeric update apply mMax and show the dialog, so the dialog appears only
	 * once bytes start arriving.
	 */
	boolean mIsStartedProgress = false;
	
	private String mCode;
	
	public DownloadZipTask(Context context, Handler handler){
		super();
		this.mContext = context;
		this.mHandler = handler;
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
	
	@Override
	protected Boolean doInBackground(String... _url) {
		Boolean ret = false;
		mCode = _url[0];
		try{
			if(EBookTask.getImgZipUrl() != null && !EBookTask.getImgZipUrl().equals("")){
				EBookUtil.LogI(TAG, "start down img zip");
				ret = downloadImgZip(EBookTask.getImgZipUrl(), _url[0]);
				if(ret){
					EBookUtil.LogI(TAG, "start unzip img");
					// -1 is a marker, not a byte count: onProgressUpdate turns it into a wait
					// spinner for the unzip step.
					publishProgress(-1);
					ret = EBookUtil.unzip(EBookTask.getCurrentImgZipFile(), EBookTask.getCurrentImgDir());
					EBookUtil.delFiles(EBookTask.getCurrentImgDir());
				}
			}else{
				EBookUtil.LogI(TAG, "do not get img zip url : " + EBookTask.getImgZipUrl().equals(""));
				return ret;
			}
		}catch(Exception e){
			EBookUtil.LogE(TAG, "doInBackground error : " + e.getMessage());
			return ret;
		}
		return ret;
	}
	
	@Override
	protected void onProgressUpdate(Integer... value) {
		// The dialog is replaced rather than restyled, since the spinner's theme can only be given
		// to the constructor.
		if(value[0] == -1){
			mProgress.dismiss();
			mProgress = null;
			mProgress = new ProgressDialog(mContext, R.style.pro_trans);
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgress.setMessage(mContext.getString(R.string.wait_msg));
			mProgress.setCancelable(false);
			mProgress.show();

			super.onProgressUpdate(value);
			return;
		}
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
		// Paired with acquireWake in onPreExecute, and reached on success and failure alike.
		EBookDataViewer.releaseWake();
		if(val){
			// Success chains into the audio download with the same code; failure sends 7002 to the
			// handler instead.
			new RequestDownloadAudioTask(mContext, mHandler).execute(mCode);
		}else{
			mHandler.sendEmptyMessage(7002);
		}
		super.onPostExecute(val);
	}
	
	private boolean downloadImgZip(String _url, String _serialNo) {
		boolean isRet = true;
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection connection = null;
		
		try{
			EBookTask.checkDir(mContext, _serialNo);
			connection  = EBookDataViewer.getIns().makeConnection(_url, "POST");
			if(connection == null){
				EBookUtil.LogE(TAG, "imgZip connect is null");
				isRet =  false;
			}else{
				File zipFile = EBookTask.getCurrentImgZipFile();
				// resume from the existing partial file
				if(zipFile.exists()){
					// Asks only for the bytes after what is already on disk; a 1000-byte partial
					// file sends Range: bytes=1000-.
					connection.setRequestProperty("Range", "bytes="+zipFile.length()+"-");
				}
				connection.connect();
				switch(connection.getResponseCode()){
				case HttpURLConnection.HTTP_OK:
					int getLengthInt = connection.getContentLength();
					if(getLengthInt > 0) mMax = getLengthInt;
					publishProgress(0);
					// A 200 reply means the server ignored the Range header and is sending the
					// whole file, so the partial file is removed and written fresh.
					if(zipFile.exists())zipFile.delete();
					is = connection.getInputStream();
					fos = new FileOutputStream(zipFile);
					int downLoadCount = 0;
					int downloaded = 0;
					byte[] buf = new byte[2048];
					while ((downLoadCount = is.read(buf)) != -1) {
						fos.write(buf, 0, downLoadCount);
						downloaded += downLoadCount;
						publishProgress(downloaded);
					}
					fos.flush();
					EBookUtil.LogI(TAG, "make img zip file");
					isRet = true;
					break;
				// 206 means only the remainder is coming, so the file is opened in append mode;
				// mMax and downloaded cover just those remaining bytes, so the bar shows progress
				// of the resumed part only.
				case HttpURLConnection.HTTP_PARTIAL:
					EBookUtil.LogI(TAG, "continue download");
					getLengthInt = connection.getContentLength();
					if(getLengthInt > 0) mMax = getLengthInt;
					publishProgress(0);
					is = connection.getInputStream();
					fos = new FileOutputStream(zipFile, true);
					downLoadCount = 0;
					downloaded = 0;
					buf = new byte[2048];
					while ((downLoadCount = is.read(buf)) != -1) {
						fos.write(buf, 0, downLoadCount);
						downloaded += downLoadCount;
						publishProgress(downloaded);
					}
					fos.flush();
					EBookUtil.LogI(TAG, "make img zip file");
					isRet = true;
					break;
				// Any other status code counts as failure and leaves the file as it was.
				default:
					isRet = false;
					break;
				}
			}
		}catch(Exception e){
			EBookUtil.LogE(TAG, "downloadImgZip error : " + e.getMessage());
			isRet = false;
		}finally{
			// Closes both streams and the connection on every path; a close failure is only logged
			// and does not change the result.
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
				EBookUtil.LogE(TAG, "downloadImgZip stream close error : " + e.getMessage());
			}
		}
		return isRet;
	}
}
