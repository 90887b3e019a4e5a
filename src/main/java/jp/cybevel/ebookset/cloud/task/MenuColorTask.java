/*
 * Downloads the menu color set from the configured URL in the background and reports the outcome
 * to a Handler. onPreExecute shows a non-cancelable spinner and acquires the viewer's wake lock.
 * doInBackground passes the URL to EBookUtil.connectServer with a MenuColorHandler parser.
 * onPostExecute dismisses the spinner, releases the lock and sends one of two message codes.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.parser.MenuColorHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class MenuColorTask extends AsyncTask<String, Integer, Boolean>  {
	private String TAG = "MenuColorTask";

	private Context mContext;

	private ProgressDialog mProgress;
	
	private Handler mHandler;
	
	
	/**
	 * コンストラクタ
	 * 
	 */
	public MenuColorTask(Context con,Handler handler) {
		mContext = con;
		mHandler = handler;
	}

	/**
	 * doInBackground前処理
	 * 
	 */
	@Override
	protected void onPreExecute(){
		EBookUtil.LogI(TAG, "onPreExecute()");
		mProgress = new ProgressDialog(mContext, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage(mContext.getString(R.string.msg_load_book_list));
		mProgress.setCancelable(false);
		mProgress.show();
		//ロック開始
	 	EBookDataViewer.acquireWake(mContext);
		super.onPreExecute();
	}

	/**
	 * バックグラウンド処理
	 */
	@Override
	protected Boolean doInBackground(String... params) {
		//カラーセット更新処理
   	 	String xmlBookCar = EBookAddData.getIns().getUrlColorMenu();
   	 	return EBookUtil.connectServer(xmlBookCar, "", new MenuColorHandler(mContext));
	}

	/**
	 * doInBackground後処理
	 * 
	 * @param result
	 * 			boolean:trueなら成功
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		mProgress.dismiss();
		mProgress = null;
 		///ロック解除
	 	EBookDataViewer.releaseWake();
		
		// Success sends 410004 and failure 410005; the handler tells the outcomes apart only by
		// these codes.
		if(result){

			mHandler.sendEmptyMessage(410004);
		}else{

			mHandler.sendEmptyMessage(410005);
		}

		super.onPostExecute(result);
	}
}
