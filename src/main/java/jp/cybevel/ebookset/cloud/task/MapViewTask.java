/*
 * Loads selected map links of a page image into WebViews and later snapshots each one as a bitmap.
 * The constructor copies the page number, link rectangles and URLs from the ViewTouchImage.
 * runTask builds one WebView per requested index and gives it a client. That client posts a
 * RunMapBitmap to the image view when a matching resource loads. The interrupt flag stops loads
 * not yet started and snapshots not yet taken.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;

/**
 * 外部マップをWebViewで読み込み、ビットマップとして取得する
 */
public class MapViewTask {
	private final String TAG = "MapViewTask";
	private int mIdx[];
	private int mPage;
	private RectF mRect[];
	private String mLink[];
	private boolean mIsInterrupt;
	private Activity mContext;
	ViewTouchImage mImg;
	
	public MapViewTask(Activity con, int idx[],
			ViewTouchImage img) {
		// The image's tag must hold an Integer page number or this cast fails; RunMapBitmap later
		// compares it with the viewer's current page.
		mPage = (Integer)img.getTag();
		mIdx = idx;
		mRect = img.getLinkRect();
		mLink = img.getLinkUrl();
		mImg = img;
		mIsInterrupt =false;
		mContext = con;
		
	}
	
	public void setInterrupt(){
		mIsInterrupt = true;
	}
	
	public void runTask(){
   	 FrameLayout lay = EBookCommonData.getViewer().getLayViewer();
		for (int idxMap : mIdx) {
			RectF mapRect = mRect[idxMap];
			
			String url = mLink[idxMap];
			WebView myWV = new WebView(mImg.getImgContext());
			myWV.setTag("map");
			myWV.setLayoutParams(new FrameLayout.LayoutParams(
				   FrameLayout.LayoutParams.FILL_PARENT, 
				   FrameLayout.LayoutParams.FILL_PARENT));
			// Index 0 puts the WebView first among the layout's children, so it is drawn beneath
			// the viewer's existing views.
			lay.addView(myWV,0);
			myWV.setVisibility(View.VISIBLE);
			

			// Each edge is truncated to int before subtracting, then the difference is halved:
			// left 100.7 and right 500.2 give (500-100)/2 = 200.
			int width = ((int)mapRect.right - (int)mapRect.left)/2;
			int height = ((int)mapRect.bottom - (int)mapRect.top)/2;
			
			myWV.setWebViewClient(new WebViewClientClass(idxMap,width,height));
			// JavaScript
			myWV.getSettings().setJavaScriptEnabled(true);
			// Cache
			myWV.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			myWV.setVerticalScrollBarEnabled(false);
			myWV.setHorizontalScrollBarEnabled(false);
			// An interrupt only skips loading; the WebView has already been added to the layout.
			if(!mIsInterrupt)
			{
				EPubUtil.LogI(TAG, "load page no interrupt");
				//表示開始
				myWV.loadUrl(url);
			}
		}
		EBookDataViewer.getIns().setMapIdx(null);
	}

	private class WebViewClientClass extends WebViewClient {
		private int mIdxCl;
		private int mWidthCl;
		private int mHeightCl;
		private long mTimeCheck;
		private boolean mIsSet;
		private boolean mIsHigherVer;
		private int mCntFinish;
		
	
		 WebViewClientClass(int idx,int width,int height) {
			mIdxCl = idx;
			mWidthCl= width;
			mHeightCl= height;
			mTimeCheck = System.currentTimeMillis();
			mIsSet = false;
			if(Build.VERSION.SDK_INT >= 19){
				mIsHigherVer = true;
			}
			else
				mIsHigherVer = false;
			
			mCntFinish = 0;
		}

		//リソースの読み込み時に呼ばれる
		public void onLoadResource(WebView view, String url) {
			EPubUtil.LogI(TAG, "WebViewClientClass onLoadResource " + url);

			if(url != null && url.contains("QuotaService.RecordEvent")){
				EPubUtil.LogI(TAG, "WebViewClientClass run bitmap onLoadResource " + url);
				// The capture is triggered by this resource load rather than by onPageFinished. It
				// is delayed 100 ms through the image view's queue, so it runs on the UI thread.
				mImg.postDelayed(new RunMapBitmap(mIdxCl,mWidthCl,mHeightCl,view), 100);
			}
		}
		
		
		//ページの読み込み完了時に呼ばれる
		public void onPageFinished(WebView view, String url) {
			EPubUtil.LogI(TAG, "WebViewClientClass onPageFinished " + url);
		}
	}
	
	class RunMapBitmap implements Runnable {
		int mIdxRun;
		int mWidthRun;
		int mHeightRun;
		View mViewRun;
		RunMapBitmap(int idx, int width, int height,View view) {
			mIdxRun = idx;
			mWidthRun = width;
			mHeightRun = height;
			mViewRun = view;
		}
		
		//マップのビットマップを取得して保存する
		public void run() {
			try
			{
			// Skip the capture if the batch was cancelled or the user has moved to another page
			// since the constructor read mPage.
			if(mIsInterrupt || mPage != EBookCommonData.getViewer().getCurPage())
			{
				//キャンセルならしない
				EPubUtil.LogI(TAG, "RunMapBitmap interrupt");
				return;
			}
		
			Bitmap map = EBookUtil.loadMapBitmapFromView(mViewRun, mWidthRun, mHeightRun);
			EBookDataViewer.getIns().getMapBitmapTable().put(mIdxRun, map);
			}
			catch(Exception e)
			{
				EBookUtil.LogE(TAG, "RunMapBitmap error " + e.getMessage());
			}
		}
		
	}
}
