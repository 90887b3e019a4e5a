/*
 * Finds a book's writing direction by loading its content files one at a time into a hidden
 * WebView and reading the direction that injected JavaScript reports back. startDirProcess shows a
 * spinner that cannot be cancelled and takes the file list from the database: the nav files if the
 * book is flagged as having one, otherwise its full file list. It then loads the first file. After
 * each page finishes loading, onPageJs runs the detection script. The script's answer comes back
 * through the "jshandler" bridge to forwardDirProcess, which either accepts the answer or loads
 * the next file. endProcess saves any real direction, closes the spinner and sends message 100002
 * to the caller's handler.
 */
package jp.cybevel.ebookset.cloud.epubtask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;

import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubData;
import jp.cybevel.ebookset.cloud.epubdata.EPubFileData;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;

public class EPubDirTask {

	final String TAG = "EPubDirTask";

	Handler mHandler;

	private ArrayList<String> mFileList;
	Context mContext;

	ProgressDialog mProgress;

	WebView mWebView;

	int mFileLen;
	/**
	 * Index of the next file to load, not of the page on screen; it is already 1 while the first
	 * file is loading.
	 */
	int mCurIdx;

	String mCode;
	/**
	 * The string "0" means no direction was found, and it is never saved.
	 */
	String mDir;

	public EPubDirTask(Context ctx, final WebView web, Handler handler, String code) {

		mContext = ctx;
		mWebView = web;
		mHandler = handler;

		mCode = code;

		mFileList = new ArrayList<String>();


	}

	public void startDirProcess(){

		mProgress = new ProgressDialog(mContext, R.style.pro_trans );
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setCancelable( false );
		mProgress.show();

		mWebView.setVisibility( View.INVISIBLE );

		if( EPubDBManager.getInstance(mContext).isNav(mCode) == true ){

			mFileList = EPubDBManager.getInstance(mContext).getNavFile(mCode);

		}else{

			ArrayList<EPubFileData> fileList = EPubDBManager.getInstance(mContext).getFileList(mCode);
			if( fileList != null ){
				mFileList = EPubUtil.convertToFileData( fileList );
				fileList.clear();
			}
		}


		// With no files, nothing is loaded and the task ends at once with no direction found.
		if( mFileList != null && mFileList.size() > 0 ){
			mCurIdx = 0;
			mFileLen = mFileList.size();

			mWebView.loadUrl( "file:///" +  mFileList.get( mCurIdx ) );
			mCurIdx++;
		}else{
			mDir = "0";
			endProcess();
		}


	}


	public void forwardDirProcess( String dir ){

		// A null mProgress means the task was never started or has already ended, so a late
		// callback is ignored.
		if( mProgress == null ){
			return;
		}

		// An empty string, "undefined" and "0" all count as no answer. getDirJs sets dir to 0 for
		// 'horizontal-tb', so horizontal text moves on to the next file.
		if( dir != null && dir.equals("") == false &&
			dir.equals("undefined") == false && dir.equals("0") == false )
		{

			mDir = dir;

			endProcess();

		}else{

			// check at most the first 5 files for a writing direction
			if( mCurIdx < mFileLen && mCurIdx < 5 ){

				mWebView.loadUrl( "file:///" +  mFileList.get( mCurIdx ) );
				mCurIdx++;

			}else{

				mDir = "0";

				endProcess();
			}

		}

	}

	public Handler getHandler(){
		return mHandler;
	}

	public void onPageJs(WebView web){

		// The first call defines the style helpers and getDirJs, and the second runs it. getStyle
		// is called by getDirJs but not defined there, so the definitions must load before the
		// call.
		web.loadUrl( "javascript:" + EPubData.getStyleJs() + getDirJs() );
		web.loadUrl( "javascript:getDirJs();" );

	}


	private void endProcess(){

		EPubUtil.LogI( TAG , "end task : " + mDir );
		// With null or "0", the stored direction is left unchanged.
		if( mDir != null && mDir.equals("0") == false ){
			EPubDBManager.getInstance( mContext ).updateMyLibDir(mCode, mDir);
		}

		// After this runs mProgress is null, so forwardDirProcess ignores a later direction.
		mProgress.dismiss();
		if( mFileList != null ){
			mFileList.clear();
		}
		mProgress = null;


		mWebView.setVisibility( View.GONE );

		mHandler.sendEmptyMessage( 100002 );
	}

	/**
	 * Checks in order: the computed -webkit-writing-mode of body, then epub-writing-mode on the
	 * html element through getStyle. If neither gives a value, it falls back to body's style
	 * direction, then body's dir attribute, then the same two on the html element. The result goes
	 * to jshandler.getDir.
	 */
	String getDirJs(){
		return  " function getDirJs(){ " +
				"var dir;"+
				"dir = window.getComputedStyle(document.body).getPropertyValue('-webkit-writing-mode');" +
				"if(dir){" +
				"if(dir == 'horizontal-tb'){ dir=0; }" +
				"}else{" +
				"dir = getStyle(document.getElementsByTagName('body')[0].parentNode,'epub-writing-mode');" +
				"}" +
				"if(dir){" +
				"}else if(document.body.style.direction){ dir=document.body.style.direction;  }" +
				"else if(document.body.dir){ dir=document.body.dir; }" +
				"else if(document.body.parentNode.style.direction){ dir=document.body.parentNode.style.direction; }" +
				"else if(document.body.parentNode.dir){ dir=document.body.parentNode.dir; } " +
				"jshandler.getDir( dir ); } ";
	}



}
