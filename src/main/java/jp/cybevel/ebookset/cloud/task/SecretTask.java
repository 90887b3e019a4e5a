/*
 * Sends the secret parameter string with the given id appended to the secret URL on a background
 * thread, parsing the reply with SecretHandler while a non-cancelable spinner is shown. On failure
 * it clears the secret-login flag in EBookDataViewer. Either way it dismisses the dialog and sends
 * 11000 to the Handler.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.parser.SecretHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class SecretTask extends AsyncTask<String, Integer, Boolean> {
	private String TAG = "SecretTask";
	private Context mContext = null;
	private ProgressDialog mProgress = null;
	private Handler mHandler = null;

	public SecretTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		mProgress = new ProgressDialog(mContext, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setCancelable(false);
		mProgress.show();
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... uuid) {
		// Number of attempts; a successful connection returns at once.
		int count = 1;
		String url = EBookAddData.getIns().getUrlSecret();
		String data = EBookAddData.getIns().getParamSecret() + uuid[0];
		for (int i = 0; i < count; i++) {
			if (EBookUtil.connectServer(url, data, new SecretHandler()))
				return true;
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean status) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		mProgress.dismiss();
		mProgress = null;

		if (!status) {
			EBookDataViewer.setSecretLogin(false);
		}
		mHandler.sendEmptyMessage(11000);
		super.onPostExecute(status);
	}
}
