/*
 * Counts progress in pages rather than bytes: the constructor sizes the parent's bar, onPreExecute
 * shows it, doInBackground saves the images one by one and publishes each finished page, and
 * sendResult chains to the audio request or reports failure.
 */
package jp.cybevel.ebookset.cloud.task;

import android.content.Context;
import android.os.Handler;

import java.io.File;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * Download without plus mode: fetches every page image (the XL image URL) of one code into the
 * current image directory as "&lt;page&gt;.jpg", then hands the code on to RequestDownloadAudioTask
 * on success or sends 7002 to the handler on failure. EBookDialogDownOpt starts it only when plus
 * mode is off.
 */
public class DownloadTask extends DownloadTaskPdf {

	/** getPageCount(): pages + 1, index 0 unused */
	private int mPageCount;
	private String mCode;

	public DownloadTask(Context context, Handler handler, int pageCount){
		super(context, handler, null);
		TAG = "DownloadTask";
		this.mPageCount = pageCount;
		// the bar counts pages, not bytes, and is shown from onPreExecute
		mProgress.setMax(pageCount - 1);
		mIsStartedProgress = true;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mProgress.show();
	}

	@Override
	protected Boolean doInBackground(String... _url) {
		mCode = _url[0];
		try{
			EBookTask.checkDir(mContext, mCode);
			// Starts at 1 to skip index 0; the first failed page stops the loop, and the pages
			// saved before it stay on disk.
			for(int i = 1; i < mPageCount; i++){
				String url;
				// Offline mode takes the agent XL URL instead of the direct one.
				if(EBookDataViewer.isOffline()){
					url = EBookDataViewer.getIns().getCurrentAgentXLImgUrl(i);
				}else{
					url = EBookDataViewer.getIns().getCurrentXLImgUrl(i);
				}
				if(!downloadFile(url, "GET", new File(EBookTask.getCurrentImgDir(), i + ".jpg"), false, false)){
					return false;
				}
				publishProgress(i);
			}
		}catch(Exception e){
			EBookUtil.LogE(TAG, "doInBackground error : " + e.getMessage());
			return false;
		}
		return true;
	}

	@Override
	void sendResult(boolean ok) {
		// On success the audio request runs with the same code, so the success message comes from
		// that task, not from this one.
		if(ok){
			new RequestDownloadAudioTask(mContext, mHandler).execute(mCode);
		}else{
			mHandler.sendEmptyMessage(7002);
		}
	}
}
