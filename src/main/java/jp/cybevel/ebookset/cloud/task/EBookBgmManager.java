/*
 * Keeps one MediaPlayer for background music, reached through getIns and prepared from a URL by
 * setRes. Unlike EBookAudioManager it never looks for a local file and sends no message when a
 * track ends; instead, completion restarts the track when EBookDataViewer reports repeat is on.
 */
package jp.cybevel.ebookset.cloud.task;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.FileInputStream;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EBookBgmManager {
	
	private static EBookBgmManager mIns;
	
	private final String TAG = "EBookBgmManager";
	
    private MediaPlayer mMediaPlayer;
    private boolean mIsSet;
    private String mUrl;
    
	private static AudioStatus mAudioStatus = AudioStatus.STOP;
	FileInputStream mFileStream;


	private EBookBgmManager(){}
	
	public  enum AudioStatus{
    	PLAY,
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
			Uri baseUri = Uri.parse(url);
			// Uri.parse does not validate, so a bad URL surfaces as an exception from
			// setDataSource or prepare and yields false.
			mMediaPlayer.setDataSource(context, baseUri);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnCompletionListener(mOnCompleteListener);
			mMediaPlayer.prepare();
			return true;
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

	public void setRes(Context context, String url){
		// close runs first so the old player is released before its reference is replaced.
		close();
    	mIsSet = false;
    	mUrl = url;
    	mMediaPlayer = new MediaPlayer();
    	mIsSet = setPrepare(context, url);
	}
	
	public void play(){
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
	
	public static EBookBgmManager getIns(){
		if(mIns == null) mIns = new EBookBgmManager();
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
			// Status becomes STOP even when the track is about to restart.
			setAudioStatus(AudioStatus.STOP);
			if(EBookDataViewer.getIns().isCurBgmRefeat()){
				EBookUtil.LogI(TAG, "refeat bgm!!!");
				// After completion isPlaying is false, so stop is skipped; play then calls start
				// on the completed player, which MediaPlayer restarts from the beginning.
				stop();
				play();
			}
		}
	};

}
