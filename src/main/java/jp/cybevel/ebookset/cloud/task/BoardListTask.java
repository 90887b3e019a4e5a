/*
 * Fetches one board list from the server on a worker thread while a non-cancelable spinner covers
 * the screen. The integer passed to execute selects the board parameter, and BoardListHandler
 * parses the response. After the dialog is dismissed, the caller's handler gets 50008 on success
 * or 50009 on failure.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.parser.BoardListHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class BoardListTask extends AsyncTask<Integer, Integer, Boolean> {

	private String TAG = BoardListTask.class.getSimpleName();
	private Context mContext = null;
	private ProgressDialog mProgress = null;
	private Handler mHandler = null;
	
	public BoardListTask(Context context, Handler handler) {
		mContext = context;
        mHandler = handler;
	}
	
	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()"); 
		// The dialog is created in onPreExecute on the UI thread and dismissed in onPostExecute,
		// so both steps act on this instance's dialog.
		mProgress = new ProgressDialog(mContext, R.style.pro_trans);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setCancelable(false);
        mProgress.show();	
		super.onPreExecute();
	}
	
	@Override
	protected Boolean doInBackground(Integer... params) {	
		// params[0] must be supplied; the success flag from connectServer becomes the task result.
		return EBookUtil.connectServer(EBookAddData.getIns().getUrlBoardList(), 
				    EBookAddData.getIns().getParamBoard(params[0]),
				    new BoardListHandler());
	}

	
	protected void onPostExecute(Boolean result) {
		EBookUtil.LogI(TAG, "onPostExecute()");
        mProgress.dismiss();
        mProgress = null;
        // Only the outcome of the single request decides which message is sent.
        if (result) {
        	mHandler.sendEmptyMessage(50008);
        } else {
        	mHandler.sendEmptyMessage(50009);
        }
        super.onPostExecute(result);
	}
}
