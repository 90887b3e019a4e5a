/*
 * Sends one user log entry to the server in the background, with params[0] as the whole parameter
 * string. It shows no dialog, has no Handler, and only writes the result to the log, so callers
 * cannot learn the outcome.
 */
package jp.cybevel.ebookset.cloud.task;

import android.os.AsyncTask;

import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.parser.BaseHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class LogTask extends AsyncTask<String, Integer, Boolean> {
    private String TAG = "LoginTask";
    @Override
    protected Boolean doInBackground( String... params ) {
        EBookUtil.LogI(TAG, "url : " + EBookAddData.getIns().getUrlUserLog() + " " + params[0]);
        
        return EBookUtil.connectServer(EBookAddData.getIns().getUrlUserLog(), params[0], new BaseHandler());
    }

    @Override
    protected void onPostExecute( Boolean result ) {
        EBookUtil.LogI(TAG, "onPostExecute()");
        if( result ){
            EBookUtil.LogI(TAG, "true");
        } else {
            EBookUtil.LogI(TAG, "false");
        }
        super.onPostExecute(result);
    }
}
