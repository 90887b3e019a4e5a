/*
 * Prefetches one page thumbnail on a background thread and hands the decoded bitmap to EBookTask's
 * next-thumbnail holder. The constructor registers the instance in the viewer's multi-task list.
 * begin stops any thread stored in EBookTask and starts a new one there. run downloads and decodes
 * the image and finally unregisters the instance. The static fetch flag and index are shared by
 * all instances.
 */
package jp.cybevel.ebookset.cloud.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * 次に表示するかもしれないサムネイルをダウンロードする
 */
public class NextThumbRun implements Runnable,MultiTask {
	private static final String TAG = "NextThumbRun";
	
	int mIdx;
	
	/**
	 * Static, so isGetting and getGettingIdx report state across every instance; -1 means no index
	 * is being fetched.
	 */
	private static boolean mIsGetting = false;
    private static int mGettingIdx = -1;
    
    private boolean mIsInterrupt = false;
	
	public NextThumbRun(int idx) {
		mIdx = idx;
		EBookDataViewer.getMultiList().add(this);
	}

	public void run() {
		HttpURLConnection con = null;
		Bitmap disp=null;
		try {
			BitmapFactory.Options options = EBookDataViewer.getIns()
					.getBitmapOptPort();
			InputStream mIs;
			String Tp= "";
			// Offline mode fetches from the agent thumbnail URL instead of the normal one.
			if(EBookDataViewer.isOffline())
				Tp = EBookDataViewer.getIns().getCurrentAgentThumbnailUrl(mIdx);
			else
				Tp = EBookDataViewer.getIns().getCurrentThumbnailUrl(mIdx);
			con = EBookDataViewer.getIns().makeConnection(Tp,"POST");
			EBookUtil.LogI(TAG,"NEXTTHUMB getThumbNail img url : " + Tp);
			if(con == null){
				EBookUtil.LogE(TAG,"NEXTTHUMB getThumbNail num " 
						+ mIdx + " conn is null ");
			}
			else if(!mIsInterrupt){
				con.connect();
				if (con.getResponseCode() == HttpURLConnection.HTTP_OK){
					mIs = con.getInputStream();
					disp = BitmapFactory.decodeStream(mIs, null, options);
					mIs.close();
					con.disconnect();
					EBookUtil.LogI(TAG,"NEXTTHUMB getThumbNail success " + mIdx);
				}
				else
					EBookUtil.LogE(TAG, "NEXTTHUMB getThumbNail img " 
							+ mIdx + " error : ");
			}
		} catch (Exception ex) {
			EBookUtil.LogE(TAG,"NEXTTHUMB error get thumb " + ex.getMessage());
		} finally {
			if (con != null) {
				try {
					con.disconnect();
				} catch (Exception ex) {
				}
			}
			// disp stays null on a missing connection, a non-200 response, an interrupt or an
			// exception, so only a decoded bitmap is passed on.
			if (disp != null) {
				try {
					EBookTask.getNextThumb().setNext(mIdx, disp);
				} catch (Exception ex) {
				}
			}
			try {
				mIsGetting = false;
				mGettingIdx = -1;
				EBookDataViewer.getMultiList().remove(this);
			} catch (Exception ex) {
			}
			EBookUtil.LogI(TAG,"NEXTTHUMB run() finally set getting false");
		}
	}
	
	public void begin() {
		// Interrupting the previous thread and clearing the stored reference happens before the
		// new thread replaces it.
		close();
		mIsGetting = true;
		mGettingIdx = mIdx;
		mIsInterrupt = false;
		EBookUtil.LogI(TAG,"NEXTTHUMB begin() set getting true");
		EBookTask.setNextThumbTh(new Thread(this));
		EBookTask.getNextThumbTh().start();
	}

	private void close() {
		if (EBookTask.getNextThumbTh() != null) {
			EBookTask.getNextThumbTh().interrupt();
			EBookTask.setNextThumbTh(null);
		}
		mIsGetting = false;
		mGettingIdx = -1;
		EBookUtil.LogI(TAG,"NEXTTHUMB close() set getting false");
	}
	
	public static boolean isGetting() {
		return mIsGetting;
	}
	
	public static int getGettingIdx() {
		return mGettingIdx;
	}
	
	public void setInterrupt(){
		mIsInterrupt = true;
		mIsGetting = false;
		mGettingIdx = -1;
	}
}
