/*
 * Asks the server for the download URL of a title's image ZIP and, when one comes back, starts
 * DownloadZipTask for the same code. The spinner dialog is created in the constructor, shown in
 * onPreExecute and dismissed in onPostExecute. doInBackground prepares the title's directory
 * through EBookTask.checkDir, calls the server with an ImgZipHandler, and judges success only by
 * the URL that EBookTask holds afterwards. On failure the handler receives 7002 instead.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.parser.ImgZipHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * 画像ZIPのURL取得処理
 */
public class RequestDownloadZipTask extends AsyncTask<String, Integer, Boolean> {

    // Debug
    private String TAG = "RequestDownloadZipTask";

    private Context mContext;
    private Handler mHandler;
    private ProgressDialog mProgress;
    /**
     * Code from params[0], saved in the background step so that onPostExecute can give it to
     * DownloadZipTask.
     */
    String mCode;

    public RequestDownloadZipTask(Context context, Handler h){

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

            // The body is the getParamImgZip string followed by the code; connectServer's own
            // return value plays no part in the result.
            EBookUtil.connectServer(EBookAddData.getIns().getUrlImgZip(),
                    EBookAddData.getIns().getParamImgZip() + params[0],
                    new ImgZipHandler());

            // Any non-null, non-empty URL counts as success; unlike the audio task, "N" gets no
            // special treatment.
            if(EBookTask.getImgZipUrl() != null && !EBookTask.getImgZipUrl().equals("")){
                isOK = true;
            }

        }catch (Exception e){
            EBookUtil.LogE(TAG,"doInBackground error : " + e.getMessage());
            // Exceptions from checkDir, the server call or a missing params[0] all end as false,
            // so onPostExecute sends 7002.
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

        EBookUtil.LogI(TAG,"IMG ZIP URL : " + EBookTask.getImgZipUrl());

        //URL取得に成功したら
        if(res) {

            // The chained task reuses this task's Context and Handler and the same code.
            DownloadZipTask insT = new DownloadZipTask(mContext,mHandler);
            insT.execute(mCode);

        }else{
            mHandler.sendEmptyMessage(7002);
        }
        super.onPostExecute(res);
    }
}
