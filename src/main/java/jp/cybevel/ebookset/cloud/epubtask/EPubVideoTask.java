/*
 * Copies a source file to a target file in the background while showing a progress dialog, and
 * then asks the system to open the target as video. The task takes exactly two files, source first
 * and target second. The dialog's maximum is the number of bytes available when the copy starts,
 * and the dialog appears on the first progress update. The viewer is launched only if the copy
 * finished without error.
 */
package jp.cybevel.ebookset.cloud.epubtask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EPubVideoTask extends AsyncTask<File, Integer, Boolean>{
	
	private ProgressDialog mProgress;
	private Context mContext;
	private String TAG = "EPubVideoTask";
	/**
	 * Lets onProgressUpdate set the maximum and show the dialog only once, after copyFile has set
	 * mMax.
	 */
	boolean mIsStartedProgress = false;
	File mSdFile;

    private int mMax = 0;
    private boolean mCopyFailed = false;

	public EPubVideoTask(Context context){
		this.mContext = context;
	}

	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		mProgress = new ProgressDialog(mContext);
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.setMessage(mContext.getString(R.string.init_wait_msg));
		mProgress.setCancelable(false);
        mIsStartedProgress = false;

		super.onPreExecute();
	}


    @Override
    protected void onProgressUpdate(Integer... values) {

        if(!mIsStartedProgress) {
            mIsStartedProgress = true;
            mProgress.setMax(mMax);
            mProgress.show();
        }

        mProgress.setProgress(values[0]);
        super.onProgressUpdate(values);
    }

    @Override
	protected Boolean doInBackground(File... params) {
	    // The target is kept for onPostExecute; fewer than two files throws here.
	    mSdFile = params[1];
		copyFile(params[0], params[1]);

		
		return !mCopyFailed;
	}
	
	
    public void copyFile(File epubFile, File sdFile) {

        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(epubFile);
            os = new FileOutputStream(sdFile);

            byte[] buffer = new byte[1024];
            int readsize = 0;
            int size = 0;
            // For a 5000 byte file read 1024 bytes at a time, progress runs 0, 1024, 2048, 3072,
            // 4096, 5000.
            mMax = is.available();
            publishProgress(0);
            // read returns -1 at the end of the file, which stops the loop.
            while ((size = is.read(buffer)) > 0) {
                readsize += size;
                os.write(buffer, 0, size);
                publishProgress(readsize);
            }
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "error copyFile " + e.getMessage());
            // On a failed copy the partial target is only marked for deletion when the process
            // exits, and the viewer is not launched.
            mCopyFailed = true;
            sdFile.deleteOnExit();
        } finally {
            // The nested finally still closes the output if closing the input throws; errors on
            // close are ignored and leave the result as it is.
            try {
                try {
                    if (null != is) {
                        is.close();
                    }
                } finally {
                    if (null != os) {
                        os.close();
                    }
                }
            } catch (Exception e) {
            }
        }

    }
	
	@Override
	protected void onPostExecute(Boolean result) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		mProgress.dismiss();
		mProgress = null;
	    // Boolean.TRUE.equals also treats a null result as failure.
	    if (Boolean.TRUE.equals(result)) {
	        Intent i = new Intent(Intent.ACTION_VIEW);
	        i.setDataAndType(Uri.fromFile(mSdFile), "video/*");
	        mContext.startActivity(i);
	    }
		super.onPostExecute(result);
	}

}
