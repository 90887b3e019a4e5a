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
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * Downloads the Office file of one code from its link into EBookUtil.getMsFileOriginal(code, name),
 * name being the text after the link's last "/", records the download and the name (read back by
 * EBookDBManager.getFileMs), then sends 8009 to the handler on success or 8010 on failure.
 */
public class DownloadTaskMs extends AsyncTask<String, Integer, Boolean>{

	private String TAG = "DownloadTaskMs";

	private Context mContext;
	private Handler mHandler;
	private ProgressDialog mProgress;
	private String mLink;
	private int mMax = 0;
	boolean mIsStartedProgress = false;

	public DownloadTaskMs(Context context, Handler handler, String link){
		super();
		this.mContext = context;
		this.mHandler = handler;
		this.mLink = link;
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
		try{
			String name = mLink.substring(mLink.lastIndexOf("/") + 1);
			File file = EBookUtil.getMsFileOriginal(_url[0], name);
			boolean ret = downloadFile(mLink, file);
			if(ret){
				EBookDBManager.getInstance(mContext).insertMs(_url[0], true, name);
			}else if(file.exists()){
				// a broken file is not left where showMsViewer would open it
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
		EBookDataViewer.releaseWake();
		if(val){
			mHandler.sendEmptyMessage(8009);
		}else{
			mHandler.sendEmptyMessage(8010);
		}
		super.onPostExecute(val);
	}

	private boolean downloadFile(String _url, File file) {
		boolean isRet = false;
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection connection = null;

		try{
			connection  = EBookDataViewer.getIns().makeConnection(_url, "GET");
			if(connection == null){
				EBookUtil.LogE(TAG, "ms connect is null");
			}else{
				connection.connect();
				if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
					int getLengthInt = connection.getContentLength();
					if(getLengthInt > 0) mMax = getLengthInt;
					publishProgress(0);
					is = connection.getInputStream();
					fos = new FileOutputStream(file);
					int downLoadCount = 0;
					int downloaded = 0;
					byte[] buf = new byte[2048];
					while ((downLoadCount = is.read(buf)) != -1) {
						fos.write(buf, 0, downLoadCount);
						downloaded += downLoadCount;
						publishProgress(downloaded);
					}
					fos.flush();
					EBookUtil.LogI(TAG, "make ms file");
					isRet = true;
				}else{
					EBookUtil.LogE(TAG, "ms response : " + connection.getResponseCode());
				}
			}
		}catch(Exception e){
			EBookUtil.LogE(TAG, "downloadFile error : " + e.getMessage());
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
				EBookUtil.LogE(TAG, "downloadFile stream close error : " + e.getMessage());
			}
		}
		return isRet;
	}
}
