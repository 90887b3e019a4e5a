/*
 * Loads a book's viewer data for the code given as params[0] behind a non-cancelable spinner, and
 * can first report a view hit to the server. On success the caller's Handler receives mViewerType
 * itself as the message; on failure it receives 8003.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.parser.BaseHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class JsonTask extends AsyncTask<String, Integer, Boolean> {

	private String TAG = "JsonTask";
	
	private Context mContext;
	private Handler mHandler;
	
	private ProgressDialog mProgress;
	
	/**
	 * Serves both as the success message and as a switch: only 8001 triggers the hit count.
	 */
	private int mViewerType;
	
	public JsonTask(Context context, Handler handler, int viewerType) {
		mContext = context;
		mHandler = handler;
		mViewerType = viewerType;
		
	}
	
	@Override
    protected void onPreExecute() {
    	EBookUtil.LogI(TAG, "onPreExecute()");
    	mProgress = new ProgressDialog(mContext,R.style.pro_trans);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setCancelable(false);
        mProgress.show();
    	
    	super.onPreExecute();
    }
	
	@Override
	protected Boolean doInBackground(String... params) {
		
		// The hit is sent only when the EBookDataViewer instance already exists. If the instance
		// is created below, no hit is sent for this run. The device value depends on
		// isLargeScreen, and the response is ignored.
		if(EBookDataViewer.getIns() != null && mViewerType == 8001){
			if (EBookDataViewer.isLargeScreen()) {
				EBookUtil.connectServer(EBookAddData.getIns().getUrlCount(), "device=android_tab&code=" + params[0], new BaseHandler());
				EBookUtil.LogI(TAG, "hit count tab");
			}else{
				EBookUtil.connectServer(EBookAddData.getIns().getUrlCount(), "device=android_phone&code=" + params[0], new BaseHandler());
				EBookUtil.LogI(TAG, "hit url " + EBookAddData.getIns().getUrlCount() + " device=android_phone&code=" + params[0]);
				EBookUtil.LogI(TAG, "hit count phone");
			}
		}
		
		if(EBookDataViewer.getIns() == null){
			EBookDataViewer.initIns();
		}

		// processViewer's boolean becomes the task's result.
		return EBookDataViewer.getIns().processViewer(params[0]);
	}
	
    @Override
    protected void onPostExecute(Boolean result) {
    	EBookUtil.LogI(TAG, "onPostExecute()");
        mProgress.dismiss();
        mProgress = null;
        
        if (result) {
        	mHandler.sendEmptyMessage(mViewerType);
        }else{
            mHandler.sendEmptyMessage(8003);
        }
    	super.onPostExecute(result);
    }
}
