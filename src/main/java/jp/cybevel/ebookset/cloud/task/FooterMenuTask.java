/*
 * Downloads the footer menu from the server on a background thread behind a non-cancelable
 * spinner, then tells the caller's Handler whether it succeeded. EBookDataViewer.acquireWake is
 * called in onPreExecute and releaseWake in onPostExecute, so the two calls stay paired around the
 * request. FooterMenuHandler parses the reply inside EBookUtil.connectServer.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.parser.FooterMenuHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class FooterMenuTask extends AsyncTask<String, Integer, Boolean>{

	private String TAG = "BookSingleTask";
	
	private Context mContext;
	private Handler mHandler;
	
	private ProgressDialog mProgress;
	
	public FooterMenuTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	
	@Override
    protected void onPreExecute() {
    	EBookUtil.LogI(TAG, "onPreExecute()");
    	mProgress = new ProgressDialog(mContext,R.style.pro_trans);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(mContext.getString(R.string.msg_load_book_list));
        mProgress.setCancelable(false);
        mProgress.show();
        
        EBookDataViewer.acquireWake(mContext);
    	
    	super.onPreExecute();
    }
	
	@Override
	protected Boolean doInBackground(String... params) {
		
		Log.d(TAG, EBookAddData.getIns().getUrlFooterMenu());
		Log.d(TAG, EBookAddData.getIns().getParamFooterMenu());
		
		// The boolean from connectServer becomes the task's result. The URL and the parameters
		// both come from EBookAddData.
		return EBookUtil.connectServer(EBookAddData.getIns().getUrlFooterMenu(), EBookAddData.getIns().getParamFooterMenu(), new FooterMenuHandler(mContext));
		
	}
	
    @Override
    protected void onPostExecute(Boolean result) {
    	EBookUtil.LogI(TAG, "onPostExecute()");
        mProgress.dismiss();
        mProgress = null;
        
        EBookDataViewer.releaseWake();
        
        // 410001 means success and 410003 means failure. The dialog is dismissed and releaseWake
        // is called before either message is sent.
        if (result) {
        	mHandler.sendEmptyMessage(410001);
        }else{
            mHandler.sendEmptyMessage(410003);
        }
    	super.onPostExecute(result);
    }
}
