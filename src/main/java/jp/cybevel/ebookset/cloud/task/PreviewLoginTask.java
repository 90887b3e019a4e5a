/*
 * Runs a preview login in the background behind a spinner that cannot be cancelled, and reports
 * the outcome to the caller's Handler. onPreExecute shows the dialog and clears the stored login
 * uid and emid. doInBackground sends the two credentials to the preview login URL with a
 * PreivewLoginHandler, and onPostExecute closes the dialog and picks a message code by whether a
 * login uid is now set.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.parser.PreivewLoginHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * プレビューログイン処理
 */
public class PreviewLoginTask extends AsyncTask<String, Integer, Boolean> {

    // Debug
    private String TAG = "LoginTask";

    private Context mContext;
    private Handler mHandler;
    private ProgressDialog mProgress;

    public PreviewLoginTask(Context context,Handler h) {

        mContext = context;
        mHandler = h;
    }

    /* (非 Javadoc)
    * メイン処理前に呼ばれる
    * @see android.os.AsyncTask#onPreExecute()
    */
    @Override
    protected void onPreExecute() {
    	EBookUtil.LogI(TAG,"onPreExecute()");
        mProgress = new ProgressDialog(mContext, R.style.pro_trans);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setCancelable(false);
        mProgress.show();

        // Clearing both values first means onPostExecute sees a uid only if one was stored during
        // this run, not one left over from an earlier login.
        EBookDataViewer.setLoginUid(null);
        EBookDataViewer.setLoginEmid(null);

        super.onPreExecute();
    }

  /* (非 Javadoc)
   * バックグラウンドで実行される処理
   * @see android.os.AsyncTask#doInBackground(Params[])
   */
    @Override
    protected Boolean doInBackground(String... params) {

        // ダウンロード
        Boolean success = EBookUtil.connectServer(EBookAddData.getIns().getUrlLoginPreview() +
                                                  EBookAddData.getIns().getParamPreview(params[0],params[1]),
                                                "",new PreivewLoginHandler(params[0]));

        // URL (ログイン情報を含むパラメータは出力しない)
        Log.i(TAG, "주소 : " + EBookAddData.getIns().getUrlLoginPreview());

        // params must hold at least two strings: both go into getParamPreview, and the first also
        // goes to the handler. The connectServer result is returned, but onPostExecute does not
        // use it to choose the outcome.
        return success;
    }

    /* (非 Javadoc)
     * メイン処理完了後に呼ばれる
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Boolean res) {
    	EBookUtil.LogI(TAG,"onPostExecute()");

    	//ProgressDialogを終了させる
        mProgress.dismiss();
        mProgress = null;

        // ログイン成功 / 失敗を通知
        if(EBookDataViewer.getLoginUid() != null){
            // 21000000 is sent when a uid is present and 21000001 otherwise, whatever res says.
            mHandler.sendEmptyMessage(21000000);
        }else{
            mHandler.sendEmptyMessage(21000001);
        }
        super.onPostExecute(res);
    }
}
