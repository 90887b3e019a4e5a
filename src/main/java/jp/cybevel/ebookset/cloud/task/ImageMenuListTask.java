/*
 * Fetches the image menu list from the server behind a non-cancelable spinner shown over the
 * EBookMainTop activity. ImageMenuListHandler parses the reply, and the outcome is reported to the
 * caller's Handler.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

import jp.cybevel.ebookset.app1.creatine7.EBookMainTop;
import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.parser.ImageMenuListHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class ImageMenuListTask extends AsyncTask<String, Integer, Boolean>{

	private String TAG = "ImageMenuListTask";
	
	private EBookMainTop mAct;
	private Handler mHandler;
	
	private ProgressDialog mProgress;
	
	public ImageMenuListTask(EBookMainTop act, Handler handler) {
		mAct = act;
		mHandler = handler;
	}
	
	@Override
    protected void onPreExecute() {
    	EBookUtil.LogI(TAG, "onPreExecute()");
    	mProgress = new ProgressDialog(mAct,R.style.pro_trans);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setCancelable(false);
        mProgress.show();
    	
    	super.onPreExecute();
    }
	
	@Override
	protected Boolean doInBackground(String... params) {
		// The request is sent with an empty parameter string.
		return EBookUtil.connectServer(EBookAddData.getIns().getImageList(), "", new ImageMenuListHandler());		
	}
	
    @Override
    protected void onPostExecute(Boolean result) {
    	EBookUtil.LogI(TAG, "onPostExecute()");
        // 20001 means success and 20002 means failure. Here the message is queued before the
        // dialog is dismissed, the reverse of the order used by the other tasks.
        if (result) {
            mHandler.sendEmptyMessage(20001);
        }else{
            mHandler.sendEmptyMessage(20002);
        }
        mProgress.dismiss();
        mProgress = null;
    	super.onPostExecute(result);
    }
}
