/*
 * Fetches a company contact for a menu entry in the background under a spinner, then has the
 * activity open mail or phone contact, or shows a failure toast.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import jp.cybevel.ebookset.app1.creatine7.EBookMainTop;
import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.parser.EnterContactHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EnterContactTask extends AsyncTask<String, Integer, Boolean>{

	private EBookMainTop mAct;
	private EnterContactHandler mHandler;
	private String TAG = "EnterContactTask";

	private ProgressDialog mProgress;

	public EnterContactTask(EBookMainTop act){
		this.mAct = act;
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
		mHandler = new EnterContactHandler();
		// valueOf requires code[0] to match a DataManager.MENU constant exactly, otherwise it
		// throws.
		String url = EBookAddData.getIns().getContactUrl(DataManager.MENU.valueOf(code[0]));
		// The parsed contact stays in mHandler for onPostExecute to read.
		return EBookUtil.connectServer(url, "", mHandler);
	}

	@Override
	protected void onPostExecute(Boolean val) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		if(val){
			String contact = mHandler.getContact();
			if(contact != null && !"".equals(contact)){
				DataManager.setContact(contact);
			}
		}
		// Checks the stored contact, not this request's result, so a contact saved earlier is
		// still used when this request fails or returns an empty value.
		if(DataManager.getContact() != null && !"".equals(DataManager.getContact())){
			if(EBookAddData.getIns().getContactResult()){
				mAct.exeContactMail();
			}else{
				mAct.exeContactTel();
			}
		}else{
			mAct.showToast(R.string.msg_get_company_fail);
		}
		mProgress.dismiss();
		mProgress = null;
		super.onPostExecute(val);
	}
}
