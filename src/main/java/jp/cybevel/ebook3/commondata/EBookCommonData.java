/*
 * Holds process-wide references to the current main, dialog, viewer, EPUB, detail, bridge and menu
 * screens in static fields, and builds server URLs on a lazily created single instance. Screens
 * register themselves through a setter and other code reads them back with the matching getter.
 * Each getter returns null until its setter has run, and a later set replaces the earlier
 * reference. Image URLs join the base URL with an id read from EBookAddData or EBookDataViewer at
 * the moment of the call.
 */
package jp.cybevel.ebook3.commondata;

import jp.cybevel.ebook3.commonactivity.EBookViewerInterface;
import jp.cybevel.ebookset.app1.creatine7.EBookBridge;
import jp.cybevel.ebookset.app1.creatine7.EBookDetail;
import jp.cybevel.ebookset.app1.creatine7.EBookGlobalDialog;
import jp.cybevel.ebookset.app1.creatine7.EBookMainTop;
import jp.cybevel.ebookset.app1.creatine7.EBookMenuInterface;
import jp.cybevel.ebookset.app1.test.epub.EPubImgViewer;
import jp.cybevel.ebookset.app1.test.epub.EPubViewer;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;

public class EBookCommonData {
    public static final String SECRET_UID = "YOUR_SECRET_UID";
	
	private static EBookCommonData mIns;
	private static EBookMainTop mEBookMain;
	private static EBookGlobalDialog mGlobalDial;
	private static EBookViewerInterface mSingleViewer;
	private static EPubViewer mEpubViewer;
	private static EPubImgViewer mEpubImgViewer;
	/**
	 * Fixes the notification icon rule to white icons only from Android 5.0 on; other code reads
	 * this constant rather than choosing per call.
	 */
	public static final NotificationIconSetting NOTIFICATION_ICON_SETTING = NotificationIconSetting.USE_WHITE_ICON_FROM_LOLLIPOP;

	private static EBookDetail mDetailAct;
	
	
	private static EBookBridge mBridgeAct;
	final String TAG="EBookCommonData";

	private static EBookMenuInterface mMenuInterface;
	
	private EBookCommonData() {
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards; the URL
	 * builders are instance methods, so callers reach them through here.
	 */
	public static EBookCommonData getIns(){
		if( mIns == null ){
			mIns = new EBookCommonData();
		}
		return mIns;
	}
	
	public String getUrl(){
		return "http://admin.example";
	}
	
	public String getuserId(){
		return "sampleUser";
	}
	
	public String getUrlServer(){
		// Appends /forapp to whatever getUrl returns, so changing the base there moves this
		// endpoint too.
		return this.getUrl() + "/forapp";
	}
	
	public String getUrlImg(){
		// The uid is fetched from EBookAddData on every call, so the path follows the current user
		// rather than one captured earlier.
		return this.getUrl() + "/users/"+ EBookAddData.getIns().getUid() +"/books";
	}
	
	public String getUrlAgentImg(){
		// Same layout as getUrlImg, but the path segment is the current agent from
		// EBookDataViewer.
		return this.getUrl() + "/users/" + EBookDataViewer.getIns().getCurrentAgent() + "/books";
	}
	
	public static void setEBookMain( EBookMainTop src){
		mEBookMain = src;
	}
	
	public static EBookMainTop getEBookMain(){
		return mEBookMain;
	}
	
	/**
	 * Does nothing when no main screen is registered; the stored reference is kept after finish,
	 * so getEBookMain still returns that activity.
	 */
	public static void finishEBookMain(){
		if(mEBookMain != null){
			mEBookMain.finish();
		}
	}
	public static void setGlobalDialog( EBookGlobalDialog src){
		mGlobalDial = src;
	}
	
	public static EBookGlobalDialog getGlobalDialog(){
		return mGlobalDial;
	}
	
	public static EBookViewerInterface getViewer(){
		return mSingleViewer;
	}
	
	public static void setViewer( EBookViewerInterface src){
		mSingleViewer = src;
	}
	
	public static EPubViewer getEpubViewer(){
		return mEpubViewer;
	}
	
	public static void setEpubViewer( EPubViewer src){
		mEpubViewer = src;
	}
	public static EPubImgViewer getEpubImgViewer(){
		return mEpubImgViewer;
	}
	
	public static void setEpubImgViewer( EPubImgViewer src){
		mEpubImgViewer = src;
	}
	
	public static EBookDetail getDetailAct(){
		return mDetailAct;
	}
	
	public static void setDetailAct( EBookDetail src){
		mDetailAct = src;
	}
	
	public static EBookBridge getBridgeAct(){
		return mBridgeAct;
	}
	
	public static void setBridgeAct( EBookBridge src){
		mBridgeAct = src;
	}
	public static void setCurMenuInterface( EBookMenuInterface src){
		mMenuInterface = src;
	}
	
	public static EBookMenuInterface getCurMenuInterface(){
		return mMenuInterface;
	}
	/**
	 * 通知に表示されるアイコン表示の設定について。
	 */
	public enum NotificationIconSetting{
		/**
		 * 白色アイコンを使用しない設定とする。
		 */
		NO_USE_WHITE_ICON,
		/**
		 * Android5.0以降のバージョンのみ、白色アイコンが使用できる設定とする。
		 */
		USE_WHITE_ICON_FROM_LOLLIPOP,
		/**
		 * 全てのバージョンで白色アイコンが使用できる設定とする。
		 */
		USE_WHITE_ICON;
	}

}
