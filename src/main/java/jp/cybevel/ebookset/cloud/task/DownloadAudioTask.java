/*
 * Reuses the DownloadTaskPdf download steps for a single zip: doInBackground prepares the
 * directories for the code, downloads, unzips and cleans up, while onProgressUpdate and sendResult
 * swap in the audio spinner and result codes. The parent is given a null third argument, and its
 * inherited TAG is overwritten so the logs name this task.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import java.io.File;

import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * Downloads the audio zip of one code (EBookTask.getAudioZipUrl()) into the current audio
 * directory and unzips it there, then sends 7009 to the handler on success or 7002 on failure.
 * EBookAudioManager plays a page's audio from that directory when the file is there.
 */
public class DownloadAudioTask extends DownloadTaskPdf {

	static final String AUDIO_ZIP_FILE = "audio.zip";

	public DownloadAudioTask(Context context, Handler handler){
		super(context, handler, null);
		TAG = "DownloadAudioTask";
	}

	@Override
	protected Boolean doInBackground(String... _url) {
		// Stays false when the download fails, which skips both the unzip and the cleanup.
		Boolean ret = false;
		try{
			EBookTask.checkDir(mContext, _url[0]);
			File zipFile = new File(EBookTask.getCurrentAudioDir(), AUDIO_ZIP_FILE);
			EBookUtil.LogI(TAG, "start down audio zip");
			// POST, resuming a partial zip like DownloadZipTask
			ret = downloadFile(EBookTask.getAudioZipUrl(), "POST", zipFile, true, true);
			if(ret){
				EBookUtil.LogI(TAG, "start unzip audio");
				// -1 swaps the bar for a spinner while unzipping runs, as in DownloadZipTask.
				publishProgress(-1);
				ret = EBookUtil.unzip(zipFile, EBookTask.getCurrentAudioDir());
				// removes the zip, the audio files stay
				EBookUtil.delFiles(EBookTask.getCurrentAudioDir());
			}
		}catch(Exception e){
			EBookUtil.LogE(TAG, "doInBackground error : " + e.getMessage());
			// An exception at any step gives false, the same as a failed download or unzip.
			return false;
		}
		return ret;
	}

	@Override
	protected void onProgressUpdate(Integer... value) {
		// Any other value is passed on to the parent's progress handling.
		if(value[0] == -1){
			mProgress.dismiss();
			mProgress = new ProgressDialog(mContext, R.style.pro_trans);
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgress.setMessage(mContext.getString(R.string.wait_msg));
			mProgress.setCancelable(false);
			mProgress.show();
			return;
		}
		super.onProgressUpdate(value);
	}

	@Override
	void sendResult(boolean ok) {
		mHandler.sendEmptyMessage(ok ? 7009 : 7002);
	}
}
