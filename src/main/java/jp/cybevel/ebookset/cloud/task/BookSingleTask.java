/*
 * Fetches the record for one book, identified by the string passed to execute, and parses it with
 * the same BookListHandler used for the full list. A non-cancelable spinner and a wake lock cover
 * the request. onPostExecute releases both, then sends 310001 on success or 310003 on failure to
 * the caller's handler.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.parser.BookListHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class BookSingleTask extends AsyncTask<String, Integer, Boolean> {

	private String TAG = BookSingleTask.class.getSimpleName();
	private Context mContext = null;
	private ProgressDialog mProgress = null;
	private Handler mHandler = null;
	
	public BookSingleTask(Context context, Handler handler) {
		mContext = context;
        mHandler = handler;
	}
	
	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		mProgress = new ProgressDialog(mContext, R.style.pro_trans);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(mContext.getString(R.string.msg_load_book_list));
        mProgress.setCancelable(false);
        mProgress.show();  
        
        // The wake lock keeps the device awake during the request and is released in
        // onPostExecute.
        EBookDataViewer.acquireWake(mContext);
		super.onPreExecute();
	}
	
	@Override
	protected Boolean doInBackground(String... params) {	
		boolean ret = false;
		
		// params[0] must be supplied; it selects the single book parameter.
		ret = EBookUtil.connectServer(EBookAddData.getIns().getUrlBookSingle(), 
				EBookAddData.getIns().getParamBookSingle(params[0]),
			    new BookListHandler(mContext));		
		
		// Cache processing runs after the fetch even when the fetch failed; only the fetch result
		// is returned.
		EBookData.getIns().processCache(mContext);		
		return ret;
	}

	
	protected void onPostExecute(Boolean result) {
		EBookUtil.LogI(TAG, "onPostExecute()");
        mProgress.dismiss();
        mProgress = null;
        EBookDataViewer.releaseWake();
        // The dialog is dismissed and the wake lock released before the caller is notified.
        if (result) {
        	mHandler.sendEmptyMessage(310001);
        } else {
        	mHandler.sendEmptyMessage(310003);
        }
        super.onPostExecute(result);
	}
}
