/*
 * Builds on EPubBaseViewer with one spine file per page, so mTotalPage is the file count and
 * showPage loads file page - 1. Each page follows one chain: showPage loads the file,
 * ViewerClient.onPageFinished runs the check scripts, and jsNormalEnd hands the viewport size and
 * audio to mHandler. The handler zooms the page, sets the audio and schedules endFlip after the
 * transition delay. The orientation is fixed before the views are set up.
 */
package jp.cybevel.ebookset.app1.test.epub;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubData;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;

/**
 * Reader for fixed-layout EPUB books (EPubDBManager.isFixedLay), started by EBookDetail and
 * EBookBridge after EPubTask.checkDir and EPubDataViewer.setScreenMode. Each spine file is one
 * page, shown whole: the page is zoomed to fit the screen by the size of its viewport meta.
 * Swipes reach pageFilp through the ImgFlipper; a tap shows or hides the menus (checkScreen).
 */
public class EPubImgViewer extends EPubBaseViewer {

	private EPubDialogSettingImg mDialogSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_epub_img_viewer);
		// Registers this reader in EBookCommonData; onDestroy unregisters it.
		EBookCommonData.setEpubImgViewer(this);

		// a fixed layout is drawn for one orientation: landscape books (10001) in landscape
		if (EPubDataViewer.getScreenMode() == EPubDataViewer.SCREEN_MODE_LAND) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		initViews(new JsHandler(), new ViewerClient());

		// Without a file list, the fail dialog is already up and nothing else is set up.
		if (!loadFileList()) {
			return;
		}

		// For example, 12 files give 12 pages and a seek range of 0 to 11.
		mTotalPage = mFileList.size();
		mSeekPage.setMax(mTotalPage - 1);
		EPubDataViewer.getIns().initFavList(EPubDBManager.getInstance(this).getFavList(mCode));
		// Runs after the page count is known, because bookmarks kept as ratios become pages of
		// this count.
		EPubDataViewer.getIns().processFavPage(mTotalPage);

		int page = 1;
		String lastPage = EPubDBManager.getInstance(this).getLastPage(mCode);
		if (lastPage != null) {
			// The ratio string stored by onPause; "0.501" with 12 pages gives 6.012, so page 6.
			page = getPageFromRatio(Float.parseFloat(lastPage));
		}
		showPage(page);
	}

	@Override
	protected void showPage(int page) {
		mCurPage = page;
		// The previous page's audio stops at once; the new page's audio arrives with jsNormalEnd.
		setAudio("");
		EPubUtil.LogI(TAG, "showPage " + page + " : " + mFileList.get(page - 1));
		mWebView.loadUrl(EPubDataViewer.URL_SCHEME + mFileList.get(page - 1));
		updatePageInfo();
	}

	@Override
	protected int getShownFileIdx() {
		// Page n is file n - 1.
		return mCurPage - 1;
	}

	/**
	 * Zooms the page so the viewport size of its meta ("width=600, height=800") fits the page
	 * area (the flipper, which the WebView fills); a page without one is shown as it lays out.
	 */
	private void fitPage(String size) {
		if (size == null) {
			return;
		}
		// Numbers may have decimals, and the first width= and height= found are used.
		Matcher width = Pattern.compile("width\\s*=\\s*([0-9.]+)").matcher(size);
		Matcher height = Pattern.compile("height\\s*=\\s*([0-9.]+)").matcher(size);
		if (!width.find() || !height.find()) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		// The flipper is measured in pixels and the viewport in CSS pixels, so dividing by density
		// converts between them: a 1080x1920 flipper at density 3 is 360x640, and a 600x800 page
		// gives 0.6 and 0.8. The minimum, 0.6, fits the whole page.
		float scaleW = (mFlipper.getWidth() / density) / Float.parseFloat(width.group(1));
		float scaleH = (mFlipper.getHeight() / density) / Float.parseFloat(height.group(1));
		float scale = Math.min(scaleW, scaleH);
		EPubUtil.LogI(TAG, "fitPage " + size + " scale " + scale);
		// A flipper not yet laid out has size 0, which gives scale 0, and that is skipped.
		if (scale > 0) {
			mWebView.loadUrl(EPubDataViewer.JS_DEF + "document.documentElement.style.zoom='" + scale + "';");
		}
	}

	private class ViewerClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			EPubUtil.LogI(TAG, "onPageFinished " + url);
			// viewport size and audio of the page, video links: jsNormalEnd
			loadNormalEnd();
		}
	}

	/**
	 * Callbacks of the EPubData scripts; they arrive on a WebView thread and go on through
	 * mHandler.
	 */
	private class JsHandler {
		@JavascriptInterface
		public void jsNormalEnd(String size, String aud) {
			EPubUtil.LogI(TAG, "jsNormalEnd(" + size + ", " + aud + ")");
			// Both strings go in one array, so the handler receives them together on the main
			// thread.
			mHandler.sendMessage(mHandler.obtainMessage(EPubDataViewer.MSG_CALC_PAGE, new String[]{size, aud}));
		}

		@JavascriptInterface
		public void playVideo(String path) {
			EPubUtil.LogI(TAG, "playVideo(" + path + ")");
			mHandler.sendMessage(mHandler.obtainMessage(MSG_PLAY_VIDEO, path));
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case EPubDataViewer.MSG_CALC_PAGE:
					String[] values = (String[]) msg.obj;
					// The page is zoomed before the flip ends after the transition delay, so the
					// slide shows the fitted page.
					fitPage(values[0]);
					setAudio(values[1]);
					mHandler.sendEmptyMessageDelayed(EPubDataViewer.MSG_FLIP_DELAYED, EPubData.ANI_TRNAS_VALUE);
					break;

				case EPubDataViewer.MSG_FLIP_DELAYED:
					endFlip();
					break;

				case MSG_PLAY_VIDEO:
					playVideo((String) msg.obj);
					break;
			}
		}
	};

	@Override
	protected void showSettingDialog() {
		mDialogSetting = new EPubDialogSettingImg(this);
		mDialogSetting.show();
	}

	@Override
	protected void onDestroy() {
		EBookCommonData.setEpubImgViewer(null);
		// Pending flip ends are dropped so that none reaches a destroyed reader.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
