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
 * Download without plus mode: fetches every page image (the XL image URL) of one code into the
 * current image directory as "&lt;page&gt;.jpg", then hands the code on to RequestDownloadAudioTask
 * on success or sends 7002 to the handler on failure. EBookDialogDownOpt starts it only when plus
 * mode is off.
 */
public class DownloadTask extends AsyncTask<String, Integer, Boolean>{

	private String TAG = "DownloadTask";

	private Context mContext;
	private Handler mHandler;
	private ProgressDialog mProgress;
	/** getPageCount(): pages + 1, index 0 unused */
	private int mPageCount;
	private String mCode;

	public DownloadTask(Context context, Handler handler, int pageCount){
		super();
		this.mContext = context;
		this.mHandler = handler;
		this.mPageCount = pageCount;
		mProgress = new ProgressDialog(mContext);
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setMessage(mContext.getString(R.string.download));
		mProgress.setCancelable(false);
		mProgress.setMax(pageCount - 1);
	}

	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		EBookDataViewer.acquireWake(mContext);
		mProgress.show();
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... _url) {
		mCode = _url[0];
		try{
			EBookTask.checkDir(mContext, mCode);
			for(int i = 1; i < mPageCount; i++){
				String url;
				if(EBookDataViewer.isOffline()){
					url = EBookDataViewer.getIns().getCurrentAgentXLImgUrl(i);
				}else{
					url = EBookDataViewer.getIns().getCurrentXLImgUrl(i);
				}
				if(!downloadPage(url, new File(EBookTask.getCurrentImgDir(), i + ".jpg"))){
					return false;
				}
				publishProgress(i);
			}
		}catch(Exception e){
			EBookUtil.LogE(TAG, "doInBackground error : " + e.getMessage());
			return false;
		}
		return true;
	}

	@Override
	protected void onProgressUpdate(Integer... value) {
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
			new RequestDownloadAudioTask(mContext, mHandler).execute(mCode);
		}else{
			mHandler.sendEmptyMessage(7002);
		}
		super.onPostExecute(val);
	}

	private boolean downloadPage(String _url, File file) {
		boolean isRet = false;
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection connection = null;

		try{
			connection  = EBookDataViewer.getIns().makeConnection(_url, "GET");
			if(connection == null){
				EBookUtil.LogE(TAG, "page connect is null " + _url);
			}else{
				connection.connect();
				if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
					is = connection.getInputStream();
					fos = new FileOutputStream(file);
					int downLoadCount = 0;
					byte[] buf = new byte[2048];
					while ((downLoadCount = is.read(buf)) != -1) {
						fos.write(buf, 0, downLoadCount);
					}
					fos.flush();
					isRet = true;
				}else{
					EBookUtil.LogE(TAG, "page response : " + connection.getResponseCode() + " " + _url);
				}
			}
		}catch(Exception e){
			EBookUtil.LogE(TAG, "downloadPage error : " + e.getMessage());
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
				EBookUtil.LogE(TAG, "downloadPage stream close error : " + e.getMessage());
			}
		}
		return isRet;
	}
}
