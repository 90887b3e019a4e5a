/*
 * Runs one comment write off the UI thread behind a blocking spinner. The mode given to the
 * constructor picks the endpoint in doInBackground and the success and failure message pair in
 * onPostExecute, and any mode other than Insert or Mod takes the delete path in both. The only
 * parameter is the request body, and the outcome reaches the caller solely through the handler
 * message.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.parser.CommentFuncHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * Sends a comment insert, update or delete (the parameter is "param=" plus the CommentUtil JSON)
 * and reports the outcome: insert 140001/140003, update 120001/120003, delete 130001/130003.
 */
public class CommentFuncTask extends AsyncTask<String, Integer, Boolean> {
	private String TAG = "CommentFuncTask";
	private Context mContext = null;
	private ProgressDialog mProgress = null;
	private Handler mHandler = null;
	private EBookDataViewer.CommentMode mMode;

	public CommentFuncTask(Context context, Handler handler, EBookDataViewer.CommentMode mode) {
		mContext = context;
		mHandler = handler;
		mMode = mode;
	}

	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		// The spinner cannot be cancelled and stays up until onPostExecute dismisses it, so the
		// screen is blocked for the whole request.
		mProgress = new ProgressDialog(mContext, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setCancelable(false);
		mProgress.show();
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... param) {
		String url;
		switch (mMode) {
			case Insert:
				url = EBookAddData.getIns().getUrlCommentInsert();
				break;
			case Mod:
				url = EBookAddData.getIns().getUrlCommentMod();
				break;
			default:
				url = EBookAddData.getIns().getUrlCommentDel();
				break;
		}
		// A fresh handler per request, so isSuccess reflects only this reply; it is not read at
		// all when connectServer returns false.
		CommentFuncHandler handler = new CommentFuncHandler();
		// Success needs both the request and a reply of exactly "Y".
		return EBookUtil.connectServer(url, param[0], handler) && handler.isSuccess();
	}

	@Override
	protected void onPostExecute(Boolean status) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		mProgress.dismiss();
		mProgress = null;

		switch (mMode) {
			case Insert:
				mHandler.sendEmptyMessage(status ? 140001 : 140003);
				break;
			case Mod:
				mHandler.sendEmptyMessage(status ? 120001 : 120003);
				break;
			default:
				mHandler.sendEmptyMessage(status ? 130001 : 130003);
				break;
		}
		super.onPostExecute(status);
	}
}
