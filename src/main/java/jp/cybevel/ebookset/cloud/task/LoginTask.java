/*
 * Logs a user in behind a non-cancelable spinner and reports the outcome to the caller's Handler
 * as 21000000 or 21000001. The outcome is read from the login UID stored in EBookDataViewer, not
 * from the task's boolean result, so the stored UID and emid are cleared before the request.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.parser.LoginHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class LoginTask extends AsyncTask<String, Integer, Boolean> {

    private String TAG = "LoginTask";

    private Context mContext;

    private Handler mHandler;

    private ProgressDialog mProgress;

    private boolean mIsNew;

    public LoginTask( Context context, Handler handler, boolean isNew ) {
        mContext = context;
        mHandler = handler;
        mIsNew = isNew;
    }

    @Override
    protected void onPreExecute() {
        EBookUtil.LogI(TAG, "onPreExecute()");

        mProgress = new ProgressDialog(mContext, R.style.pro_trans);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setCancelable(false);
        mProgress.show();
        // Clearing both values first keeps a UID left from an earlier login from being read as
        // success.
        EBookDataViewer.setLoginUid(null);
        EBookDataViewer.setLoginEmid(null);
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground( String... params ) {
        // params[0] and params[1] feed getParamLogin, and params[0] also goes to LoginHandler. The
        // device serial number from getDeviceSn is appended as login_key.
        return EBookUtil.connectServer(EBookAddData.getIns().getUrlLoginNew(), 
                EBookAddData.getIns().getParamLogin(params[0],params[1]) + "&login_key=" + EBookUtil.getDeviceSn(mContext),new LoginHandler(params[0]));

    }

    @Override
    protected void onPostExecute( Boolean result ) {
        EBookUtil.LogI(TAG, "onPostExecute()");

        //ダイアログクローズ
        mProgress.dismiss();
        mProgress = null;
        //ログインに成功していればUIDが設定されている
        if( EBookDataViewer.getLoginUid() != null )
        {
            mHandler.sendEmptyMessage(21000000);
        } else {
            mHandler.sendEmptyMessage(21000001);
        }
        
        super.onPostExecute(result);
    }

}
