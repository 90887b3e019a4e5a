/*
 * Sets up one WebView and sends its events either to the direction-detection task or to the paging
 * task. setWebView installs the page client and the "jshandler" JavaScript bridge, and does so
 * only once. mImportMode decides what happens when a page finishes loading. In DIR_MODE it injects
 * the direction script. In PAGE_MODE it waits a delay and then posts MSG_PAGE_CNT, which runs the
 * paging script. Bridge callbacks pass their results on to the task through that task's handler.
 * Tasks are attached with setters, and events for a task that is still null are dropped.
 */
package jp.cybevel.ebookset.cloud.epubtask;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;

public class EPubImportSet {

	private static final String TAG = "EPubImportSet";

	/**
	 * Must match the object name the injected scripts call, such as jshandler.getDir in getDirJs.
	 */
	final String JS_INTERFACE = "jshandler";

	final int MSG_PAGE_CNT = 9001;

	private WebView mWebView;
	private EPubDirTask mDirTask;
	private EPubPagingTask mPagingTask;
	private ImportMode mImportMode;

	private boolean mIsSet;

	public EPubImportSet( WebView webView ) {

		this.mDirTask = null;
		this.mPagingTask = null;

		this.mWebView = webView;
		this.mImportMode = ImportMode.DIR_MODE;

		this.mIsSet = false;

	}

	public void setImportMode( ImportMode mode ){

		this.mImportMode = mode;

	}

	public void setDirTask( EPubDirTask dir ){

		this.mDirTask = dir;

	}

	public void setPageTask( EPubPagingTask page ){

		this.mPagingTask = page;

	}

	public void setWebView(){

		if( mIsSet == true ){
			return;
		}

		mWebView.setWebViewClient( new WebViewClientClass() );

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		// Page JavaScript can reach JsHandler only under this name, and only its methods marked
		// @JavascriptInterface.
		mWebView.addJavascriptInterface( new JsHandler(), JS_INTERFACE);
		mWebView.getSettings().setLayoutAlgorithm( WebSettings.LayoutAlgorithm.NARROW_COLUMNS );
		mWebView.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE );
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);

		mIsSet = true;

	}

	/**
	 * WebView runs bridge methods on its own background thread, so each one posts a Runnable and
	 * does the task work on the task's Handler.
	 */
	private class JsHandler{
		@JavascriptInterface
		public void getDir(final String arg){
			if( mDirTask != null ){
				mDirTask.getHandler().post(new Runnable() {
					public void run() {

						EPubUtil.LogI( TAG , "getDir("+arg+")" );

						mDirTask.forwardDirProcess( arg );

					}

				});
			}
		}


		/**
		 * Same as getDir: posts the argument to forwardDirProcess on the direction task's handler.
		 */
		public void forwardDir(final String arg){
			if( mDirTask != null ){
				mDirTask.getHandler().post(new Runnable() {
					public void run() {
						EPubUtil.LogI( TAG , "getDir("+arg+")" );
						mDirTask.forwardDirProcess( arg );

					}
				});
			}
		}

		@JavascriptInterface
		public void jsPagingEnd(final String arg){
			if( mPagingTask != null ){
				mPagingTask.getHandler().post(new Runnable() {
					public void run() {
						EPubUtil.LogI( TAG , "jsPagingEnd("+arg+")" );
						int page = 0;

						if( EPubTask.isFixed() ){
							page = 1;
						}else{
							// The argument is parsed as a float and truncated, so "3.7" gives 3.
							// Fixed-layout books ignore it and count one page per file.
							page = (int)Float.parseFloat(arg);
						}

						mPagingTask.forwardPageProcess( page );
					}
				});
			}
		}

		@JavascriptInterface
		public void jsPagingEndSingle(final String arg){
			if( mPagingTask != null ){
				mPagingTask.getHandler().post(new Runnable() {
					public void run() {
						EPubUtil.LogI( TAG , "jsPagingEndSingle("+arg+")" +
								" file idx : " + mPagingTask.getCurrentFileIdx() +
								" name : " + mPagingTask.getFileList().get( mPagingTask.getCurrentFileIdx() ) );
						int page = 0;


						// Passes the script's result for the current file to processImgSingle,
						// then moves on with a page count of 1.
						EPubPagingTask.processImgSingle( mPagingTask.getContext(),
								mPagingTask.getCode(),
								mPagingTask.getCurrentFileIdx(),
								mPagingTask.getFileList(),
								arg );

						page = 1;

						mPagingTask.forwardPageProcess( page );
					}
				});
			}
		}

	}


	private class WebViewClientClass extends WebViewClient{
		@Override
		public void onPageFinished(WebView view, String url) {

			switch( mImportMode ){
				case DIR_MODE:
					EPubUtil.LogI( TAG , "WebViewClientClass onPageFinished dir mode" + url );
					if( mDirTask != null ){
						mDirTask.onPageJs( view );
					}
					break;

				case PAGE_MODE:

					EPubUtil.LogI( TAG , "WebViewClientClass onPageFinished page mode" + url );
					if( mPagingTask != null ){

						// wait half the page load time, kept between 100 and 1300 ms
						long gap = EPubDataViewer.getPageLoadTime();
						// getPageLoadTime is taken as a start time in milliseconds. If it was 600
						// ms ago, gap is 300; 150 ms gives 75, raised to 100; 4000 ms gives 2000,
						// cut to 1300.
						gap = ( System.currentTimeMillis() - gap ) / 2;

						if( gap < 100 ){
							gap = 100;
						}

						if( gap > 1300 ){
							gap = 1300;
						}

						EPubUtil.LogI( TAG , "epub page gap " + gap );

						mHandler.sendEmptyMessageDelayed( MSG_PAGE_CNT , gap );

					}

					break;
			}

		}
	}

	/**
	 * Chooses which task onPageFinished serves; DIR_MODE is the default.
	 */
	public enum ImportMode{
		DIR_MODE ,
		PAGE_MODE ,
	}

	/**
	 * Built without a Looper argument, so the Handler is bound to the thread that constructs this
	 * object. Only MSG_PAGE_CNT is handled; it runs paging on the stored WebView.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg){

			switch( msg.what ){

				case MSG_PAGE_CNT:
					mPagingTask.jsProcessPaging( mWebView );
					break;

			}

		}
	};

}
