/*
 * Loads comments off the UI thread behind a blocking spinner. With lastOne false the shared list
 * in EBookDataViewer is cleared and refilled by CommentHandler; with lastOne true
 * CommentLastOneHandler is sent its own parameter and the list is not cleared. onPostExecute turns
 * the result into one of three handler messages.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.parser.CommentHandler;
import jp.cybevel.ebookset.cloud.parser.CommentLastOneHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * Fetches the comments of the open book into the viewer's comment list: the whole list (110001,
 * 110002 on failure), or only the newest comment put in front of the list (110003).
 */
public class CommentTask extends AsyncTask<String, Integer, Boolean> {
	private String TAG = "CommentTask";
	private Context mContext = null;
	private ProgressDialog mProgress = null;
	private Handler mHandler = null;
	private boolean mLastOne;

	public CommentTask(Context context, Handler handler, boolean lastOne) {
		mContext = context;
		mHandler = handler;
		mLastOne = lastOne;
	}

	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		// The spinner cannot be cancelled and stays up until onPostExecute dismisses it.
		mProgress = new ProgressDialog(mContext, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setCancelable(false);
		mProgress.show();
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String url = EBookAddData.getIns().getUrlComment();
		if (mLastOne) {
			// The existing list is left as it is here; only the handler adds to it.
			return EBookUtil.connectServer(url, EBookAddData.getIns().getParamCommentLastOne(),
					new CommentLastOneHandler());
		}
		// CommentHandler only appends, so the whole list is emptied first.
		EBookDataViewer.getIns().getCommentList().clear();
		return EBookUtil.connectServer(url, EBookAddData.getIns().getParamComment(),
				new CommentHandler());
	}

	@Override
	protected void onPostExecute(Boolean status) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		mProgress.dismiss();
		mProgress = null;

		// A failure sends 110002 in either mode, so the message does not tell the caller which
		// kind of fetch failed.
		if (!status) {
			mHandler.sendEmptyMessage(110002);
		} else if (mLastOne) {
			mHandler.sendEmptyMessage(110003);
		} else {
			mHandler.sendEmptyMessage(110001);
		}
		super.onPostExecute(status);
	}
}
