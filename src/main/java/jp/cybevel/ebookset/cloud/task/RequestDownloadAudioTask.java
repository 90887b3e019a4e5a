/*
 * Asks the server for the download URL of a title's audio ZIP and, when one comes back, starts
 * DownloadAudioTask for the same code. The progress dialog is built in the constructor and shown
 * in onPreExecute, so the Context given at construction must be able to host a dialog.
 * doInBackground prepares the title's directory through EBookTask.checkDir, calls the server with
 * an AudioZipHandler, and judges success from the URL that EBookTask holds afterwards.
 * onPostExecute closes the dialog and either starts the download or sends 7001 to the handler.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.parser.AudioZipHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * 音声ZIPのURL取得処理
 */
public class RequestDownloadAudioTask extends AsyncTask<String, Integer, Boolean> {

    // Debug
    private String TAG = "RequestDownloadAudioTask";

    private Context mContext;
    private Handler mHandler;
    private ProgressDialog mProgress;
    /**
     * Title code taken from params[0], kept so that onPostExecute can pass it on to
     * DownloadAudioTask.
     */
    String mCode;

    public RequestDownloadAudioTask(Context context, Handler h){

        mContext = context;
        mHandler = h;

        mProgress = new ProgressDialog(mContext, R.style.pro_trans);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(mContext.getString(R.string.wait_msg));
        mProgress.setCancelable(false);

    }

    //PROGRESSBAR ANIMATION
    /* (非 Javadoc)
    * メイン処理前に呼ばれる
    * @see android.os.AsyncTask#onPreExecute()
    */
    @Override
    protected void onPreExecute() {
        EBookUtil.LogI(TAG,"onPreExecute()");

        mProgress.show();
        super.onPreExecute();
    }

  /* (非 Javadoc)
   * バックグラウンドで実行される処理
   * @see android.os.AsyncTask#doInBackground(Params[])
   */
    @Override
    protected Boolean doInBackground(String... params) {
        boolean isOK = false;

        try{

            mCode = params[0];

            EBookTask.checkDir(mContext, params[0]);

            // The request body is the getParamImgZip string with the code appended; the return
            // value of connectServer is ignored.
            EBookUtil.connectServer(EBookAddData.getIns().getUrlAudioZip(),
                                    EBookAddData.getIns().getParamImgZip() + params[0],
                                    new AudioZipHandler());

            // Success needs a URL that is non-null, non-empty and not exactly "N"; the URL is read
            // back from EBookTask after the call.
            if(EBookTask.getAudioZipUrl() != null && !EBookTask.getAudioZipUrl().equals("") && !EBookTask.getAudioZipUrl().equals("N")){
            	isOK = true;
            }

        }catch (Exception e){
            EBookUtil.LogE(TAG,"doInBackground error : " + e.getMessage());
            // Any exception, such as an empty params array, counts as failure and leads to message
            // 7001.
            return false;
        }

        return isOK;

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

        EBookUtil.LogI(TAG,"IMG ZIP URL : " + EBookTask.getAudioZipUrl());

        //URL取得に成功したら
        if(res) {

        	// The follow-up task gets the same Context and Handler, so its results reach the same
        	// caller.
        	DownloadAudioTask insT = new DownloadAudioTask(mContext,mHandler);
            insT.execute(mCode);

        }else{
            mHandler.sendEmptyMessage(7001);
        }
        super.onPostExecute(res);
    }
}
