package jp.cybevel.ebookset.app1.test.epub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.cybevel.ebook3.commonactivity.EPubViewerInterface;
import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebook3.resaddress.EBookResAdd;
import jp.cybevel.ebookset.app1.creatine7.EBookBridge;
import jp.cybevel.ebookset.app1.creatine7.EBookBridgeSingle;
import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.EPubPagingData;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubData;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubdata.EPubFileData;
import jp.cybevel.ebookset.cloud.epubdata.EPubSearchData;
import jp.cybevel.ebookset.cloud.epubtask.EPubImportSet;
import jp.cybevel.ebookset.cloud.epubtask.EPubPagingTask;
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;
import jp.cybevel.ebookset.cloud.epubtask.EPubVideoTask;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;
import jp.cybevel.ebookset.cloud.epubview.EPubProDialog;
import jp.cybevel.ebookset.cloud.epubview.ImgFlipper;
import jp.cybevel.ebookset.cloud.task.LogTask;

/**
 * Reader for reflowable EPUB books (the book of EPubTask.getCurCode()). A spine file is shown in
 * one WebView laid out in columns, by the EPubData scripts below API 19 or by the styles
 * EPubPagingTask wrote into the files from API 19, and one page is one screen of that file. The
 * start page and page count of each file come from the paging data stored for the book's text
 * size and orientation; when none is stored the book is paged first in the hidden WebView.
 * Swipes reach pageFilp through the ImgFlipper; a tap shows or hides the menus (checkScreen).
 */
public class EPubViewer extends EBookBaseActivity implements EPubViewerInterface {

	final String TAG = "EPubViewer";

	final String JS_INTERFACE = "jshandler";

	// the displayed file was counted (jsPagingEnd / jsPagingEndSingle)
	final int MSG_PAGE_COUNT = EPubDataViewer.MSG_PAGEPROCESS_SUCCESS;
	// one file of the search was searched (jsSearchEnd)
	final int MSG_SEARCH_FILE_END = 50001;
	// a video link was tapped (playVideo / getDir)
	final int MSG_PLAY_VIDEO = 50002;

	private ImgFlipper mFlipper;
	private WebView mWebView;
	private WebView mWorkWeb;
	private ImageView mImgSnap;
	private View mLayCover;
	private View mTopBtns;
	private View mBottomBtns;
	private SeekBar mSeekPage;
	private TextView mTxtPage;
	private ImageButton mBtnBookmark;
	private ImageButton mBtnAudio;
	private View mRellaySearch;
	private ListView mListSearch;
	private TextView mTxtSearchCount;

	private EPubDialogSetting mDialogSetting;
	private EPubDialogSearch mDialogSearch;
	private EPubProDialog mSearchProgress;

	private String mCode;
	private ArrayList<String> mFileList;
	private ArrayList<EPubPagingData> mPagingList;
	private int mTotalPage = 0;
	private int mCurPage = 1;
	private int mCurFileIdx = -1;
	private int mCurFilePages = 0;
	private int mTargetLocal = 1;
	// position to open at after the next paging: -1 = the stored last page
	private float mPosRatio = -1;

	private int mDefFontSize;
	private int mTextSize = EPubDataViewer.TEXT_NORMAL;
	private int mSizeGap = 0;

	private EPubData.JS_LOAD_TYPE mJsMode = EPubData.JS_LOAD_TYPE.SKIP;
	// how the file being loaded ends: NORMAL (page from the page list) or LIST (first page, link)
	private EPubData.JS_LOAD_TYPE mLoadEndMode = EPubData.JS_LOAD_TYPE.NORMAL;
	private boolean mIsFlipLeft;

	private String mSearchKey;
	private String mHighlightKey;
	private int mSearchFileIdx;
	private ArrayList<EPubSearchData> mSearchList;

	private MediaPlayer mAudioPlayer;
	private String mAudioPath;

	private int mBrightValue = 20;
	private int mSchemePage = -1;
	private boolean mIsLog = true;
	private String mStartTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EPubUtil.LogI(TAG, "onCreate()");
		setContentView(R.layout.act_epub_viewer);

		EBookCommonData.setEpubViewer(this);
		EPubDataViewer.setViewerStart(true);
		if (EPubDataViewer.getIns() == null) {
			EPubDataViewer.initIns();
		}

		mCode = EPubTask.getCurCode();

		// Launch extras: the bridges start this for a result with isFromBridge; the single-book
		// bridge adds the page of a URL scheme and viewernotlogkey for a book outside the list.
		Intent intent = getIntent();
		EPubUtil.LogI(TAG, "from bridge : " + intent.getBooleanExtra(EBookBridge.EXTRA_IS_FROM_BRIDGE, false));
		mSchemePage = intent.getIntExtra(EBookBridgeSingle.EXTRA_URL_SCHEME_PAGE, -1);
		mIsLog = !intent.getBooleanExtra("viewernotlogkey", false);
		mStartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

		setScreenOrientation();

		mFlipper = (ImgFlipper) findViewById(R.id.imgFliper);
		mWebView = (WebView) findViewById(R.id.web_epub);
		mWorkWeb = (WebView) findViewById(R.id.web_epub_work);
		mImgSnap = (ImageView) findViewById(R.id.img_epub_snap);
		mLayCover = findViewById(R.id.lay_epub_cover);
		mTopBtns = findViewById(R.id.layout_top_btns);
		mBottomBtns = findViewById(R.id.layout_bottom_btns);
		mSeekPage = (SeekBar) findViewById(R.id.seek_page_selector);
		mTxtPage = (TextView) findViewById(R.id.txt_seek_page);
		mBtnBookmark = (ImageButton) findViewById(R.id.imgbtn_bookmark);
		mBtnAudio = (ImageButton) findViewById(R.id.btn_epub_audio);
		mRellaySearch = findViewById(R.id.rellay_search_list);
		mListSearch = (ListView) findViewById(R.id.listview_search);
		mTxtSearchCount = (TextView) findViewById(R.id.txt_list_search_count);

		((TextView) findViewById(R.id.txt_viewer_title)).setText(EPubTask.getCurrentTitle());

		findViewById(R.id.imgbtn_viewer_back).setOnClickListener(mListener);
		findViewById(R.id.imgbtn_viewer_search).setOnClickListener(mListener);
		findViewById(R.id.imgbtn_setting).setOnClickListener(mListener);
		findViewById(R.id.btn_search_close).setOnClickListener(mListener);
		mBtnBookmark.setOnClickListener(mListener);
		mBtnAudio.setOnClickListener(mListener);
		mSeekPage.setOnSeekBarChangeListener(mSeekListener);
		mListSearch.setOnItemClickListener(mSearchItemListener);

		// the bookmark drawables of EPubUtil.checkBookmarkPage, as EBookViewer sets them
		EBookResAdd.DRAW_BOOKMARKED = R.drawable.viewer_btn_bookmark_marked;
		EBookResAdd.DRAW_BOOKNORMAL = R.drawable.viewer_btn_bookmark_normal;

		mFlipper.setSingleViewer(this);
		mFlipper.setImgBtnBookmark(mBtnBookmark);

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.addJavascriptInterface(new JsHandler(), JS_INTERFACE);
		mWebView.setWebViewClient(new ViewerClient());
		mGesture = new GestureDetector(this, mTapListener);
		mWebView.setOnTouchListener(mTouchListener);

		mDefFontSize = settings.getDefaultFontSize();
		mSizeGap = EPubDBManager.getInstance(this).getTextSize(mCode);
		for (int size : new int[]{EPubDataViewer.TEXT_NORMAL, EPubDataViewer.TEXT_LARGER, EPubDataViewer.TEXT_LARGEST}) {
			if (getSizeGap(size) == mSizeGap) {
				mTextSize = size;
			}
		}
		settings.setDefaultFontSize(mDefFontSize + mSizeGap);

		EPubDataViewer.getIns().initFavList(EPubDBManager.getInstance(this).getFavList(mCode));

		ArrayList<EPubFileData> fileList = EPubDBManager.getInstance(this).getFileList(mCode);
		if (fileList != null) {
			mFileList = EPubUtil.convertToFileData(fileList);
		}
		if (mFileList == null) {
			EPubUtil.LogE(TAG, "no file list " + mCode);
			showFailDialog();
			return;
		}

		loadPaging();
	}

	/**
	 * A landscape book is held in landscape; any other book follows the portrait-lock setting of
	 * the settings dialog (10002 portrait, 10003 sensor).
	 */
	private void setScreenOrientation() {
		if (EPubDataViewer.getScreenMode() == EPubDataViewer.SCREEN_MODE_LAND) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (EPubDataViewer.getSetScreenMode(this) == EPubDataViewer.SCREEN_MODE_PORT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	private boolean isLand() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Font size gap for a text size: the default font size scaled by the size percentage, e.g.
	 * 16 at TEXT_LARGER (130) gives 4.
	 */
	private int getSizeGap(int textSize) {
		return mDefFontSize * (textSize - EPubDataViewer.TEXT_NORMAL) / 100;
	}

	/**
	 * The direction rule of EPubPagingTask.startProcessPage, for a book that is not paged again:
	 * "vertical…" 30004 (30001 below OS level HIGH), "rtl" 30002, anything else 30001.
	 */
	private void setViewMode() {
		String direction = EPubDBManager.getInstance(this).getMyLibDirValue(mCode);
		EPubDataViewer.setViewMode(EPubDataViewer.VIEW_MODE_HORI_NORMAL);
		if (direction != null && direction.indexOf("vertical") > -1) {
			if (EPubDataViewer.getOsLevel() == EPubDataViewer.OS_LEVEL.HIGH) {
				EPubDataViewer.setViewMode(EPubDataViewer.VIEW_MODE_VERTICAL_REVERS);
			}
		} else if (direction != null && direction.indexOf("rtl") > -1) {
			EPubDataViewer.setViewMode(EPubDataViewer.VIEW_MODE_HORI_REVERS);
		}
	}

	/**
	 * Uses the stored paging data of the current text size and orientation, or pages the book
	 * in the hidden WebView first (messages 100003 / 100004).
	 */
	private void loadPaging() {
		mPagingList = EPubDBManager.getInstance(this).getPagingData(mCode, mSizeGap, isLand());
		if (mPagingList != null) {
			setViewMode();
			initPages();
			return;
		}

		mFlipper.setIsBlock(true);
		// EPubPagingTask writes its layout into the files themselves (from API 19), and they were
		// paged at import: they are paged again as the book holds them
		EPubUtil.unzip(EPubTask.getCurrentEpubFile(), EPubTask.getCurrentEpubDir());
		EPubPagingTask pagingTask = new EPubPagingTask(this, mWorkWeb, mLayCover, mHandler, mCode, mSizeGap);
		EPubImportSet importSet = new EPubImportSet(mWorkWeb);
		importSet.setWebView();
		importSet.setImportMode(EPubImportSet.ImportMode.PAGE_MODE);
		importSet.setPageTask(pagingTask);
		pagingTask.startProcessPage();
	}

	private void initPages() {
		EPubPagingData last = mPagingList.get(mPagingList.size() - 1);
		mTotalPage = last.getStartPage() + last.getPageCount() - 1;
		EPubDataViewer.getIns().processFavPage(mTotalPage);
		mSeekPage.setMax(mTotalPage - 1);
		mFlipper.setIsBlock(false);

		int page = 1;
		if (mSchemePage > 0) {
			page = mSchemePage;
			mSchemePage = -1;
		} else if (mPosRatio >= 0) {
			page = getPageFromRatio(mPosRatio);
		} else {
			String lastPage = EPubDBManager.getInstance(this).getLastPage(mCode);
			if (lastPage != null) {
				page = getPageFromRatio(Float.parseFloat(lastPage));
			}
		}
		mPosRatio = -1;
		mCurFileIdx = -1;
		EPubUtil.LogI(TAG, "initPages total : " + mTotalPage + " start : " + page);
		showPage(page);
	}

	/**
	 * Pages are kept as position ratios (bookmarks, last page) so they survive paging at another
	 * text size: page p of n is the end of that page, p / n, which EPubDataViewer.processFavPage
	 * turns back into p (int of ratio times pages); the 0.01 keeps float rounding from giving
	 * p - 1. At another page count it falls on the last page of the same stretch of text, e.g.
	 * page 1 of 3 is page 2 of 6.
	 */
	private float getRatio(int page) {
		return (page + 0.01f) / mTotalPage;
	}

	private int getPageFromRatio(float ratio) {
		int page = (int) (ratio * mTotalPage);
		if (page < 1) {
			page = 1;
		}
		if (page > mTotalPage) {
			page = mTotalPage;
		}
		return page;
	}

	/**
	 * Shows a page: loads its file when another file is shown, otherwise only scrolls.
	 */
	private void showPage(int page) {
		if (page < 1) {
			page = 1;
		}
		if (page > mTotalPage) {
			page = mTotalPage;
		}
		mCurPage = page;

		int fileIdx = 0;
		int local = 1;
		for (EPubPagingData pd : mPagingList) {
			if (page >= pd.getStartPage() && page < pd.getStartPage() + pd.getPageCount()) {
				fileIdx = pd.getFileIdx();
				local = page - pd.getStartPage() + 1;
				break;
			}
		}
		mTargetLocal = local;

		if (fileIdx != mCurFileIdx) {
			loadFile(fileIdx, EPubData.JS_LOAD_TYPE.NORMAL);
		} else {
			mHandler.sendEmptyMessage(EPubDataViewer.MSG_CALC_PAGE);
		}
		updatePageInfo();
	}

	/**
	 * A file whose body is one image is shown through the page EPubPagingTask wrote for it.
	 */
	private void loadFile(int fileIdx, EPubData.JS_LOAD_TYPE endMode) {
		mCurFileIdx = fileIdx;
		mCurFilePages = 0;
		mLoadEndMode = endMode;
		mJsMode = EPubData.JS_LOAD_TYPE.NORMAL;
		setAudio("");

		String path = EPubDBManager.getInstance(this).getSingleImg(mCode, fileIdx);
		if (path == null) {
			path = mFileList.get(fileIdx);
		}
		EPubUtil.LogI(TAG, "loadFile " + fileIdx + " : " + path);
		mWebView.loadUrl(EPubDataViewer.URL_SCHEME + path);
	}

	private void updatePageInfo() {
		mSeekPage.setProgress(mCurPage - 1);
		mTxtPage.setText(mCurPage + " / " + mTotalPage);
		EPubUtil.checkBookmarkPage(mBtnBookmark, mCurPage);
	}

	/**
	 * Scrolls the shown file to the target page: one page is one window width, or one window
	 * height in vertical writing, as the page count scripts measure it.
	 */
	private void scrollToPage() {
		int local = mTargetLocal;
		if (mCurFilePages > 0 && local > mCurFilePages) {
			local = mCurFilePages;
		}
		String js;
		if (EPubDataViewer.isVertical()) {
			js = "window.scrollTo(0," + (local - 1) + "*window.innerHeight);";
		} else if (EPubDataViewer.isReverse()) {
			js = "window.scrollTo(-" + (local - 1) + "*window.innerWidth,0);";
		} else {
			js = "window.scrollTo(" + (local - 1) + "*window.innerWidth,0);";
		}
		mWebView.loadUrl(EPubDataViewer.JS_DEF + js);

		if (mHighlightKey != null) {
			mJsMode = EPubData.JS_LOAD_TYPE.SEARCH_VIEW;
			mWebView.loadUrl(EPubDataViewer.JS_DEF + getSearchJs() + "startHighlight('" + escapeJs(mHighlightKey) + "');");
			mHighlightKey = null;
		}

		mHandler.sendEmptyMessageDelayed(EPubDataViewer.MSG_FLIP_DELAYED, EPubData.ANI_TRNAS_VALUE);
	}

	private String getSearchJs() {
		return EPubDataViewer.isVertical() ? EPubData.getSearchVertiJs() : EPubData.getSearchJs();
	}

	private String escapeJs(String str) {
		return str.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * The column layout scripts of EPubPagingTask.jsProcessPaging, which only devices below API
	 * 19 need; later ones read the styles written into the files.
	 */
	private String getLayoutJs() {
		if (!EPubUtil.isNormalDevice()) {
			return "";
		}
		int width = EPubDataViewer.getIns().getWWidth();
		int height = EPubDataViewer.getWHeight();
		if (EPubDataViewer.isVertical()) {
			return EPubData.getImgAdjustJs() + EPubData.getVertiPageSplitJs(width, height);
		}
		return EPubData.getImgAdjustJs() + EPubData.getHoriPageSplitJs(width, height);
	}

	private String getLayoutCall() {
		if (!EPubUtil.isNormalDevice()) {
			return "";
		}
		return EPubDataViewer.isVertical() ? "imgAdjust();vertiPageSplit();" : "imgAdjust();horiPageSplit();";
	}

	/**
	 * Shows the current screen as a still image in the flipper while the WebView changes page.
	 */
	private void startFlip(boolean isLeft) {
		Bitmap bitmap = EPubUtil.getCurrentDisplay(mWebView);
		if (bitmap == null) {
			return;
		}
		mIsFlipLeft = isLeft;
		mImgSnap.setImageBitmap(bitmap);
		mFlipper.setFlipping(true);
		mFlipper.setStopAni();
		mFlipper.setDisplayedChild(1);
	}

	/**
	 * Slides the WebView, now on the new page, in over the still image.
	 */
	private void endFlip() {
		if (mFlipper.getDisplayedChild() == 1) {
			if (mIsFlipLeft) {
				mFlipper.setLeftAni();
			} else {
				mFlipper.setRightAni();
			}
			mFlipper.setDisplayedChild(0);
		}
		mFlipper.setFlipping(false);
	}

	@Override
	public void pageFilp(boolean toUp, boolean smooth) {
		if (mTotalPage < 1 || mFlipper.isFlipping() || mFlipper.isBlock()) {
			return;
		}
		int page = toUp ? mCurPage + 1 : mCurPage - 1;
		if (page < 1) {
			showToast(R.string.msg_first_page);
			return;
		}
		if (page > mTotalPage) {
			showToast(R.string.msg_last_page);
			return;
		}
		// a left swipe brings the next screen in from the right
		startFlip(smooth);
		showPage(page);
	}

	/**
	 * A tap on the page shows or hides the top and bottom menus.
	 */
	@Override
	public void checkScreen() {
		int visible = (mTopBtns.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE;
		mTopBtns.setVisibility(visible);
		mBottomBtns.setVisibility(visible);
	}

	private GestureDetector mGesture;

	private GestureDetector.SimpleOnGestureListener mTapListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			checkScreen();
			return true;
		}
	};

	/**
	 * Taps go to checkScreen and to the page's links; moves are kept from the WebView so the
	 * document moves by whole pages only.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			mGesture.onTouchEvent(event);
			return event.getAction() == MotionEvent.ACTION_MOVE;
		}
	};

	private class ViewerClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			EPubUtil.LogI(TAG, "onPageFinished " + mJsMode + " " + url);
			if (mJsMode != EPubData.JS_LOAD_TYPE.NORMAL) {
				return;
			}
			// lay out (below API 19), then count the file's pages: jsPagingEnd / jsPagingEndSingle
			mJsMode = EPubData.JS_LOAD_TYPE.PAGE_SIZE;
			if (EPubDataViewer.isVertical()) {
				view.loadUrl(EPubDataViewer.JS_DEF + getLayoutJs() + EPubData.getVertiPageCountCheckImgJs()
						+ "function startJs(){" + getLayoutCall() + "vertCheckCount();}");
			} else {
				view.loadUrl(EPubDataViewer.JS_DEF + getLayoutJs() + EPubData.getHoriPageCountCheckImgJs()
						+ "function startJs(){" + getLayoutCall() + "horiCheckCount();}");
			}
			view.loadUrl(EPubDataViewer.JS_DEF + "startJs();");
		}

		/**
		 * A link to another file of the book opens that file at its first page; a web link opens
		 * in the browser.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			EPubUtil.LogI(TAG, "shouldOverrideUrlLoading " + url);
			if (url.startsWith("http://") || url.startsWith("https://")) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			String path = url;
			int index = path.indexOf("#");
			if (index > -1) {
				path = path.substring(0, index);
			}
			path = Uri.decode(path);
			for (int i = 0; i < mFileList.size(); i++) {
				if (new File(path.replace("file://", "")).getAbsolutePath().equals(new File(mFileList.get(i)).getAbsolutePath())) {
					for (EPubPagingData pd : mPagingList) {
						if (pd.getFileIdx() == i) {
							mCurPage = pd.getStartPage();
						}
					}
					mTargetLocal = 1;
					startFlip(true);
					loadFile(i, EPubData.JS_LOAD_TYPE.LIST);
					updatePageInfo();
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Callbacks of the EPubData scripts. They arrive on a WebView thread and go on through
	 * mHandler.
	 */
	private class JsHandler {
		@JavascriptInterface
		public void jsPagingEnd(String page) {
			EPubUtil.LogI(TAG, "jsPagingEnd(" + page + ")");
			mHandler.sendMessage(mHandler.obtainMessage(MSG_PAGE_COUNT, (int) Float.parseFloat(page), 0));
		}

		@JavascriptInterface
		public void jsPagingEndSingle(String src) {
			EPubUtil.LogI(TAG, "jsPagingEndSingle(" + src + ")");
			mHandler.sendMessage(mHandler.obtainMessage(MSG_PAGE_COUNT, 1, 0));
		}

		@JavascriptInterface
		public void jsNormalEnd(String size, String aud) {
			EPubUtil.LogI(TAG, "jsNormalEnd(" + size + ", " + aud + ")");
			mHandler.sendMessage(mHandler.obtainMessage(EPubDataViewer.MSG_CALC_PAGE, aud));
		}

		@JavascriptInterface
		public void jsListEnd(String str, String aud) {
			EPubUtil.LogI(TAG, "jsListEnd(" + str + ", " + aud + ")");
			mHandler.sendMessage(mHandler.obtainMessage(EPubDataViewer.MSG_CALC_PAGE_FROM_LINK, aud));
		}

		@JavascriptInterface
		public void jsSearchEnd(String results) {
			EPubUtil.LogI(TAG, "jsSearchEnd(" + results + ")");
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SEARCH_FILE_END, results));
		}

		@JavascriptInterface
		public void endHighlight() {
			EPubUtil.LogI(TAG, "endHighlight() " + mSearchKey);
		}

		@JavascriptInterface
		public void playVideo(String path) {
			EPubUtil.LogI(TAG, "playVideo(" + path + ")");
			mHandler.sendMessage(mHandler.obtainMessage(MSG_PLAY_VIDEO, path));
		}

		// the page split scripts hand over the src of a tapped video element
		@JavascriptInterface
		public void getDir(String src) {
			EPubUtil.LogI(TAG, "getDir(" + src + ")");
			mHandler.sendMessage(mHandler.obtainMessage(MSG_PLAY_VIDEO, src));
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case EPubData.MSG_IMPORT_PAGING_SUCCESS:
					mPagingList = EPubDBManager.getInstance(EPubViewer.this).getPagingData(mCode, mSizeGap, isLand());
					if (mPagingList == null) {
						showFailDialog();
					} else {
						initPages();
					}
					break;

				case EPubData.MSG_IMPORT_PAGING_FAIL:
					showFailDialog();
					break;

				case MSG_PAGE_COUNT:
					// then the check of audio, video and viewport: jsNormalEnd / jsListEnd
					mCurFilePages = msg.arg1;
					mJsMode = mLoadEndMode;
					if (mLoadEndMode == EPubData.JS_LOAD_TYPE.LIST) {
						mWebView.loadUrl(EPubDataViewer.JS_DEF + EPubData.getCheckAudioJs() + EPubData.getCheckVideoJs() + EPubData.getListEnd());
						mWebView.loadUrl(EPubDataViewer.JS_DEF + "listEnd();");
					} else {
						mWebView.loadUrl(EPubDataViewer.JS_DEF + EPubData.getCheckMetaJs() + EPubData.getCheckAudioJs() + EPubData.getCheckVideoJs()
								+ EPubData.getNormalEnd());
						mWebView.loadUrl(EPubDataViewer.JS_DEF + "normalEnd();");
					}
					break;

				case EPubDataViewer.MSG_CALC_PAGE:
				case EPubDataViewer.MSG_CALC_PAGE_FROM_LINK:
					if (msg.obj != null) {
						setAudio((String) msg.obj);
					}
					mJsMode = EPubData.JS_LOAD_TYPE.SKIP;
					scrollToPage();
					break;

				case EPubDataViewer.MSG_FLIP_DELAYED:
					endFlip();
					break;

				case MSG_SEARCH_FILE_END:
					processSearchResult((String) msg.obj);
					break;

				case MSG_PLAY_VIDEO:
					playVideo((String) msg.obj);
					break;
			}
		}
	};

	/**
	 * Files of the book are named relative to the shown file.
	 */
	private File getBookFile(String path) {
		File dir = new File(mFileList.get(mCurFileIdx)).getParentFile();
		return new File(dir, Uri.decode(path));
	}

	/**
	 * Copies the video out of the app's storage (EPubVideoTask), which then opens a video player.
	 */
	private void playVideo(String path) {
		if (path == null || path.equals("")) {
			return;
		}
		File src = getBookFile(path);
		File sdDir = EPubUtil.getSdDir(EPubData.DIR_EPUB);
		sdDir.mkdirs();
		new EPubVideoTask(this).execute(src, new File(sdDir, src.getName()));
	}

	/**
	 * The audio of the shown file (first audio source, "" for none) plays from the audio button.
	 */
	private void setAudio(String aud) {
		stopAudio();
		if (aud == null || aud.equals("")) {
			mAudioPath = null;
			mBtnAudio.setVisibility(View.GONE);
		} else {
			mAudioPath = getBookFile(aud).getAbsolutePath();
			mBtnAudio.setVisibility(View.VISIBLE);
		}
	}

	private void processAudio() {
		try {
			if (mAudioPlayer == null) {
				mAudioPlayer = new MediaPlayer();
				mAudioPlayer.setDataSource(mAudioPath);
				mAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mBtnAudio.setBackgroundResource(R.drawable.btn_play);
					}
				});
				mAudioPlayer.prepare();
			}
			if (mAudioPlayer.isPlaying()) {
				mAudioPlayer.pause();
				mBtnAudio.setBackgroundResource(R.drawable.btn_play);
			} else {
				mAudioPlayer.start();
				mBtnAudio.setBackgroundResource(R.drawable.btn_pause);
			}
		} catch (Exception e) {
			EPubUtil.LogE(TAG, "error audio " + mAudioPath + " " + e.getMessage());
		}
	}

	private void stopAudio() {
		if (mAudioPlayer != null) {
			mAudioPlayer.release();
			mAudioPlayer = null;
		}
		mBtnAudio.setBackgroundResource(R.drawable.btn_play);
	}

	/**
	 * Searches every file of the book in the hidden WebView, one after another (jsSearchEnd),
	 * then lists the hits.
	 */
	public void startSearchProcess(String key) {
		if (mTotalPage < 1) {
			return;
		}
		EPubUtil.LogI(TAG, "startSearchProcess " + key);
		mSearchKey = key;
		mSearchList = new ArrayList<EPubSearchData>();
		mSearchFileIdx = 0;
		mFlipper.setIsBlock(true);
		mSearchProgress = EPubProDialog.show(this, getString(R.string.wait_msg), null);

		mWorkWeb.setVisibility(View.INVISIBLE);
		mWorkWeb.getSettings().setJavaScriptEnabled(true);
		mWorkWeb.getSettings().setAllowFileAccess(true);
		mWorkWeb.getSettings().setDefaultTextEncodingName("utf-8");
		mWorkWeb.getSettings().setDefaultFontSize(mDefFontSize + mSizeGap);
		mWorkWeb.setWebViewClient(new SearchClient());
		mWorkWeb.addJavascriptInterface(new JsHandler(), JS_INTERFACE);
		mWorkWeb.loadUrl(EPubDataViewer.URL_SCHEME + mFileList.get(mSearchFileIdx));
	}

	private class SearchClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			EPubUtil.LogI(TAG, "search onPageFinished " + url);
			view.loadUrl(EPubDataViewer.JS_DEF + getLayoutJs() + getSearchJs()
					+ "function startJs(){" + getLayoutCall() + "MyApp_HighlightAllOccurencesOfString('" + escapeJs(mSearchKey) + "');}");
			view.loadUrl(EPubDataViewer.JS_DEF + "startJs();");
		}
	}

	/**
	 * results is "x,y,text;" per hit, x the offset from the top and y from the left (see
	 * EPubData.getSearchJs); the offset along the page direction over the window size (the
	 * page area of the flipper, which the WebViews fill) gives the page in the file.
	 */
	private void processSearchResult(String results) {
		EPubPagingData pd = null;
		for (EPubPagingData data : mPagingList) {
			if (data.getFileIdx() == mSearchFileIdx) {
				pd = data;
			}
		}
		if (results != null && pd != null) {
			float density = getResources().getDisplayMetrics().density;
			float pageWidth = mFlipper.getWidth() / density;
			float pageHeight = mFlipper.getHeight() / density;
			for (String hit : results.split(";")) {
				String[] parts = hit.split(",", 3);
				if (parts.length < 3) {
					continue;
				}
				float top = Float.parseFloat(parts[0]);
				float left = Math.abs(Float.parseFloat(parts[1]));
				int local = 1;
				if (EPubDataViewer.isVertical() && pageHeight > 0) {
					local = (int) (top / pageHeight) + 1;
				} else if (pageWidth > 0) {
					local = (int) (left / pageWidth) + 1;
				}
				if (local > pd.getPageCount()) {
					local = pd.getPageCount();
				}
				mSearchList.add(new EPubSearchData(pd.getStartPage() + local - 1, parts[2]));
			}
		}

		mSearchFileIdx++;
		if (mSearchFileIdx < mFileList.size()) {
			mWorkWeb.loadUrl(EPubDataViewer.URL_SCHEME + mFileList.get(mSearchFileIdx));
			return;
		}

		mWorkWeb.getSettings().setDefaultFontSize(mDefFontSize);
		mWorkWeb.setVisibility(View.GONE);
		mSearchProgress.dismiss();
		mSearchProgress = null;
		mFlipper.setIsBlock(false);
		EPubUtil.LogI(TAG, "search end " + mSearchList.size());

		if (mSearchList.size() < 1) {
			showToast(R.string.msg_no_search);
			return;
		}
		ArrayList<String> rows = new ArrayList<String>();
		for (EPubSearchData data : mSearchList) {
			rows.add(data.getPage() + " : " + data.getData());
		}
		mListSearch.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		mTxtSearchCount.setText(mSearchKey + " (" + mSearchList.size() + ")");
		mRellaySearch.setVisibility(View.VISIBLE);
	}

	private AdapterView.OnItemClickListener mSearchItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mRellaySearch.setVisibility(View.GONE);
			mHighlightKey = mSearchKey;
			startFlip(true);
			showPage(mSearchList.get(position).getPage());
		}
	};

	public void closeSearchDialog() {
		if (mDialogSearch != null) {
			mDialogSearch.dismiss();
			mDialogSearch = null;
		}
	}

	public void closeSettingDialog() {
		if (mDialogSetting != null) {
			mDialogSetting.dismiss();
			mDialogSetting = null;
		}
		// after the dialog's dismiss listener has stored the portrait-lock setting
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				setScreenOrientation();
			}
		});
	}

	public int getBrightValue() {
		return mBrightValue;
	}

	public void setBrightValue(int value) {
		mBrightValue = value;
	}

	public void setTextUp() {
		if (mTextSize == EPubDataViewer.TEXT_NORMAL) {
			changeTextSize(EPubDataViewer.TEXT_LARGER);
		} else if (mTextSize == EPubDataViewer.TEXT_LARGER) {
			changeTextSize(EPubDataViewer.TEXT_LARGEST);
		}
	}

	public void setTextDown() {
		if (mTextSize == EPubDataViewer.TEXT_LARGEST) {
			changeTextSize(EPubDataViewer.TEXT_LARGER);
		} else if (mTextSize == EPubDataViewer.TEXT_LARGER) {
			changeTextSize(EPubDataViewer.TEXT_NORMAL);
		}
	}

	/**
	 * Stores the new size and opens the book again at the same position, paged at that size.
	 */
	private void changeTextSize(int textSize) {
		if (mTotalPage < 1) {
			return;
		}
		mTextSize = textSize;
		mSizeGap = getSizeGap(textSize);
		EPubUtil.LogI(TAG, "changeTextSize " + textSize + " gap " + mSizeGap);
		EPubDBManager.getInstance(this).insertTextSize(mCode, mSizeGap);
		mWebView.getSettings().setDefaultFontSize(mDefFontSize + mSizeGap);
		mPosRatio = getRatio(mCurPage);
		mCurFileIdx = -1;
		loadPaging();
	}

	public void finishFromTop() {
		finish();
	}

	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.imgbtn_viewer_back:
					showQuesMsg();
					break;

				case R.id.imgbtn_viewer_search:
					mDialogSearch = new EPubDialogSearch(EPubViewer.this);
					mDialogSearch.show();
					break;

				case R.id.imgbtn_setting:
					mDialogSetting = new EPubDialogSetting(EPubViewer.this);
					mDialogSetting.show();
					break;

				case R.id.btn_search_close:
					mRellaySearch.setVisibility(View.GONE);
					break;

				case R.id.imgbtn_bookmark:
					processBookmark();
					break;

				case R.id.btn_epub_audio:
					processAudio();
					break;
			}
		}
	};

	private void processBookmark() {
		if (mTotalPage < 1) {
			return;
		}
		EPubDataViewer viewer = EPubDataViewer.getIns();
		if (viewer.isContainFavPage(mCurPage)) {
			viewer.removeFavPage(mCurPage);
		} else {
			viewer.addFavPage(getRatio(mCurPage), mCurPage, mBtnBookmark);
		}
		EPubUtil.checkBookmarkPage(mBtnBookmark, mCurPage);
		EPubDBManager.getInstance(this).insertFav(mCode, viewer.getFavList());
	}

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				mTxtPage.setText((progress + 1) + " / " + mTotalPage);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (mTotalPage < 1 || mFlipper.isBlock()) {
				updatePageInfo();
				return;
			}
			showPage(seekBar.getProgress() + 1);
		}
	};

	private void showQuesMsg() {
		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setMessage(R.string.quit_question_msg)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setNegativeButton(R.string.no, null)
				.show();
	}

	private void showFailDialog() {
		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setMessage("Fail")
				.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
	}

	public void showToast(int messageId) {
		Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onBackPressed() {
		if (mRellaySearch.getVisibility() == View.VISIBLE) {
			mRellaySearch.setVisibility(View.GONE);
		} else if (mTopBtns.getVisibility() == View.VISIBLE) {
			checkScreen();
		} else {
			showQuesMsg();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mTotalPage > 0) {
			EPubDBManager.getInstance(this).insertLastPage(mCode, String.valueOf(getRatio(mCurPage)));
		}
		if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
			mAudioPlayer.pause();
			mBtnAudio.setBackgroundResource(R.drawable.btn_play);
		}
	}

	@Override
	protected void onDestroy() {
		EPubUtil.LogI(TAG, "onDestroy()");
		EBookCommonData.setEpubViewer(null);
		EPubDataViewer.setViewerStart(false);
		stopAudio();
		mHandler.removeCallbacksAndMessages(null);
		mWebView.stopLoading();
		mWorkWeb.stopLoading();
		if (EPubDataViewer.getIns() != null) {
			EPubDataViewer.getIns().clearData();
		}

		// a rotation only recreates the reader: the reading goes on
		if (mIsLog && !isChangingConfigurations()) {
			sendLog();
		}
		super.onDestroy();
	}

	/**
	 * The usage log of the viewers (EBookViewer): open and close time, only for a
	 * logged-in member.
	 */
	private void sendLog() {
		try {
			String endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			String device = (EPubDataViewer.isLargeScreen() ? "device=android_tab&code=" : "device=android_phone&code=");
			String id = EBookDataViewer.getLoginEmId(getApplicationContext());
			String uid = EBookDataViewer.getLoginUId(getApplicationContext());
			if (uid != null && !"".equals(uid) && id != null && !"".equals(id)) {
				String param = device + mCode +
						"&id=" + id +
						"&uid=" + uid +
						"&download_way=d" +
						"&open_time=" + mStartTime +
						"&close_time=" + endTime;
				EPubUtil.LogI(TAG, "log param : " + param);
				new LogTask().execute(param);
			}
		} catch (Exception e) {
			EPubUtil.LogE(TAG, "error destory log " + e.getMessage());
		}
	}
}
