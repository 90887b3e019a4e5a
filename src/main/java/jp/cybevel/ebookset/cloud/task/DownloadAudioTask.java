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
 * Downloads the audio zip of one code (EBookTask.getAudioZipUrl()) into the current audio
 * directory and unzips it there, then sends 7009 to the handler on success or 7002 on failure.
 * EBookAudioManager plays a page's audio from that directory when the file is there.
 */
public class DownloadAudioTask extends AsyncTask<String, Integer, Boolean>{

	private String TAG = "DownloadAudioTask";
	static final String AUDIO_ZIP_FILE = "audio.zip";

	private Context mContext;
	private Handler mHandler;
	private ProgressDialog mProgress;
	private int mMax = 0;
	boolean mIsStartedProgress = false;

	public DownloadAudioTask(Context context, Handler handler){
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
		try{
			EBookTask.checkDir(mContext, _url[0]);
			File zipFile = new File(EBookTask.getCurrentAudioDir(), AUDIO_ZIP_FILE);
			EBookUtil.LogI(TAG, "start down audio zip");
			ret = downloadAudioZip(EBookTask.getAudioZipUrl(), zipFile);
			if(ret){
				EBookUtil.LogI(TAG, "start unzip audio");
				// -1 swaps the bar for a spinner while unzipping runs, as in DownloadZipTask.
				publishProgress(-1);
				ret = EBookUtil.unzip(zipFile, EBookTask.getCurrentAudioDir());
				// removes the zip, the audio files stay
				EBookUtil.delFiles(EBookTask.getCurrentAudioDir());
			}
		}catch(Exception e){
			EBookUtil.LogE(TAG, "doInBackground error : " + e.getMessage());
			return false;
		}
		return ret;
	}

	@Override
	protected void onProgressUpdate(Integer... value) {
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
		EBookDataViewer.releaseWake();
		if(val){
			mHandler.sendEmptyMessage(7009);
		}else{
			mHandler.sendEmptyMessage(7002);
		}
		super.onPostExecute(val);
	}

	/**
	 * Resumes a partial zip with a Range request like DownloadZipTask: 200 writes the file from
	 * the start, 206 appends, any other status fails.
	 */
	private boolean downloadAudioZip(String _url, File zipFile) {
		boolean isRet = true;
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection connection = null;

		try{
			connection  = EBookDataViewer.getIns().makeConnection(_url, "POST");
			if(connection == null){
				EBookUtil.LogE(TAG, "audioZip connect is null");
				isRet =  false;
			}else{
				if(zipFile.exists()){
					connection.setRequestProperty("Range", "bytes="+zipFile.length()+"-");
				}
				connection.connect();
				int code = connection.getResponseCode();
				if(code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL){
					int getLengthInt = connection.getContentLength();
					if(getLengthInt > 0) mMax = getLengthInt;
					publishProgress(0);
					boolean isAppend = (code == HttpURLConnection.HTTP_PARTIAL);
					if(!isAppend && zipFile.exists())zipFile.delete();
					is = connection.getInputStream();
					fos = new FileOutputStream(zipFile, isAppend);
					int downLoadCount = 0;
					int downloaded = 0;
					byte[] buf = new byte[2048];
					while ((downLoadCount = is.read(buf)) != -1) {
						fos.write(buf, 0, downLoadCount);
						downloaded += downLoadCount;
						publishProgress(downloaded);
					}
					fos.flush();
					EBookUtil.LogI(TAG, "make audio zip file");
					isRet = true;
				}else{
					isRet = false;
				}
			}
		}catch(Exception e){
			EBookUtil.LogE(TAG, "downloadAudioZip error : " + e.getMessage());
			isRet = false;
		}finally{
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
				EBookUtil.LogE(TAG, "downloadAudioZip stream close error : " + e.getMessage());
			}
		}
		return isRet;
	}
}
