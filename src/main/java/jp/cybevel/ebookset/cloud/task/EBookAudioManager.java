/*
 * Holds one shared MediaPlayer for page narration, reached through getIns. setRes releases any
 * previous player and prepares a new one from a downloaded file when it exists, else from the URL;
 * play, pause and stop do nothing unless that prepare succeeded. The static status returns to STOP
 * on close and on playback completion, which also notifies the bound image's handler.
 */
package jp.cybevel.ebookset.cloud.task;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;

import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;

public class EBookAudioManager {
	
	private static EBookAudioManager mIns;
	
	private final String TAG = "EBookAudioManager";
	
    private MediaPlayer mMediaPlayer;
    private boolean mIsSet;
    private Context mContext;
    private String mUrl;
    
    ViewTouchImage mImage;
	/**
	 * Static, so it survives destroy and is shared with callers of setAudioStatus; close and the
	 * completion listener reset it to STOP.
	 */
	private static AudioStatus mAudioStatus = AudioStatus.STOP;
	/**
	 * Left open after setPrepare because the player reads from its descriptor; close releases it.
	 */
	FileInputStream mFileStream;


	private EBookAudioManager(){}
	
	public  enum AudioStatus{
    	FIRST_PLAY,
    	SECOND_PLAY,
    	STOP
    }
    
 	public static AudioStatus getAudioStatus() {
		return mAudioStatus;
	}

	public static void setAudioStatus(AudioStatus audioStatus) {
		mAudioStatus = audioStatus;
	}
    
	private boolean setPrepare(Context context, String url){
		try{
			int index = url.lastIndexOf("/");
			if(index > -1){
				// prefer a locally downloaded copy, otherwise stream from the url
				String path = url.substring(index);
				File file = new File(EBookTask.getCurrentAudioDir(), path);
				if(file.exists()){
					mFileStream = new FileInputStream(file);
					mMediaPlayer.setDataSource(mFileStream.getFD());
					mMediaPlayer.setOnCompletionListener(mOnCompleteListener);
					mMediaPlayer.prepare();
					return true;
				}else{
					Uri baseUri = Uri.parse(url);
					mMediaPlayer.setDataSource(context, baseUri);
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mMediaPlayer.setOnCompletionListener(mOnCompleteListener);
					mMediaPlayer.prepare();
					return true;
				}
			}else{
				// A URL with no slash ends here, leaving mIsSet false so the control methods do
				// nothing.
				EBookUtil.LogE(TAG, "set audio prepare error bad url ");
				return false;
			}
		}catch(Exception e){
			EBookUtil.LogE(TAG, "error setPrepare : " + e.getMessage());
			return false;
		}
	}

	public boolean isSet() {
		return mIsSet;
	}
	
	public String getUrl(){
		return mUrl;
	}

	public void setRes(Context context, String url, ViewTouchImage image){
		// Releasing first also clears mUrl and the status, so the new values must be stored after
		// this call.
		close();
    	mIsSet = false;
    	mContext = context;
    	mImage = image;
    	mUrl = url;
    	mMediaPlayer = new MediaPlayer();
    	mIsSet = setPrepare(context, url);
	}
	
	public void play(){
		// The mIsSet and isPlaying checks make repeated or early calls harmless.
		if(mMediaPlayer != null && mIsSet && !mMediaPlayer.isPlaying()){
			EBookUtil.LogI(TAG, "start");
			mMediaPlayer.start();
		}
	}
	
	public void pause(){
		if(mMediaPlayer != null && mIsSet && mMediaPlayer.isPlaying()){
			EBookUtil.LogI(TAG, "pause");
			mMediaPlayer.pause();
		}
	}
	
	public void stop(){
		if(mMediaPlayer != null && mIsSet && mMediaPlayer.isPlaying()){
			EBookUtil.LogI(TAG, "stop");
			mMediaPlayer.stop();
		}
	}

	public void close(){
		mAudioStatus = AudioStatus.STOP;
		mUrl = null;
		if(mFileStream != null){
			try{
				mFileStream.close();
			}catch(Exception e){}
			mFileStream = null;
		}
		if(mMediaPlayer != null){
			EBookUtil.LogI(TAG, "close");
			if(mMediaPlayer.isPlaying()){
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mIsSet = false;
	}
	
	public static EBookAudioManager getIns(){
		if(mIns == null) mIns = new EBookAudioManager();
		return mIns;
	}
	
	public static void destroy(){
		if(mIns != null)mIns.close();
		mIns = null;
	}
    
	private MediaPlayer.OnCompletionListener mOnCompleteListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			EBookUtil.LogI(TAG, "OnCompletionListener");
			setAudioStatus(AudioStatus.STOP);
			// 1002 goes to the bound image's handler; nothing is sent when setRes was given no
			// image.
			if(mImage != null) mImage.getImghandler().sendEmptyMessage(1002);
		}
	};

}
