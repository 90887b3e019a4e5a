/*
 * Registers for GCM on the server behind a non-cancelable spinner, then notifies the caller's
 * Handler.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.parser.BaseHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class GcmTask extends AsyncTask<String, Integer, Boolean> {

    private String TAG = "GcmTask";

    private Context mContext;

    private Handler mHandler;

    private ProgressDialog mProgress;

    public GcmTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    @Override
    protected void onPreExecute() {
        EBookUtil.LogI(TAG, "onPreExecute()");
        mProgress = new ProgressDialog(mContext, R.style.pro_trans);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setCancelable(false);
        mProgress.show();
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // params[0] and the context go to getParamGcm to build the request body, so the task must
        // be started with at least one argument.
        String param = EBookAddData.getIns().getParamGcm(mContext, params[0]);
        EBookUtil.LogI(TAG, "address " + EBookAddData.getIns().getUrlRegiGcm() + " " + param);
        return EBookUtil.connectServer(EBookAddData.getIns().getUrlRegiGcm(), param, new BaseHandler());
    }

    @Override
    protected void onPostExecute(Boolean result) {
        EBookUtil.LogI(TAG, "onPostExecute()");
        mProgress.dismiss();
        mProgress = null;
        // Message 88000000 is sent whether or not the request succeeded, so the receiver cannot
        // tell the outcome from it.
        mHandler.sendEmptyMessage(88000000);
        super.onPostExecute(result);
    }

}
