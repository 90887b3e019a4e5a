/*
 * Runs one link-menu lookup. onPreExecute shows a spinner. doInBackground maps the menu name to
 * its URL and parameters and sends the reply to an EnterHpHandler. onPostExecute then reads the
 * address and the web type from that handler on the UI thread. Only a non-empty address leads to
 * showLink; a failed request or an empty address shows the failure toast instead.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import jp.cybevel.ebookset.app1.creatine7.EBookMainTop;
import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.parser.EnterHpHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * Fetches the web address and web type for a link menu, stores them in DataManager and opens
 * the link with showLink under the given title.
 */
public class EnterHpTask extends AsyncTask<String, Integer, Boolean>{

	private EBookMainTop mAct;
	private EnterHpHandler mHandler;
	private String mTitle;
	private String TAG = "EnterHpTask";

	private ProgressDialog mProgress;

	public EnterHpTask(EBookMainTop act, String title){
		this.mAct = act;
		this.mTitle = title;
	}

	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		mProgress = new ProgressDialog(mAct, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setCancelable(false);
		mProgress.show();
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... code) {
		// onPostExecute reads the parsed reply from this field, so it is set before the request is
		// sent.
		mHandler = new EnterHpHandler();
		// code[0] must be the exact name of a DataManager.MENU constant that getUrlHp knows.
		DataManager.MENU menu = DataManager.MENU.valueOf(code[0]);
		String url = EBookAddData.getIns().getUrlHp(menu);
		return EBookUtil.connectServer(url, EBookAddData.getIns().getParamHp(menu), mHandler);
	}

	@Override
	protected void onPostExecute(Boolean val) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		mProgress.dismiss();
		mProgress = null;

		// A false result skips the handler, so a partly parsed reply is never used.
		String address = val ? mHandler.getAddress() : null;
		if(address != null && !"".equals(address)){
			DataManager.setLinkHp(address);
			// A reply without web_type leaves the type empty, which showLink treats as in-app.
			String webType = mHandler.getWebType();
			DataManager.setWebType(webType != null ? webType : "");
			// Runs after requestLink has set mustInsideWebview. Link pages may show the top logo.
			mAct.showLink(mTitle, true);
		}else{
			mAct.showToast(R.string.msg_get_company_fail);
		}
		super.onPostExecute(val);
	}
}
