/*
 * Pages a book across many files through mPagingList, where each entry maps a file index to a
 * start page and a page count in the book's running numbering. showPage turns a book page into a
 * file and a local page. Loading a file runs a chain kept in mJsMode: onPageFinished lays out and
 * counts pages (PAGE_SIZE), the count message runs the end checks (NORMAL or LIST), and
 * MSG_CALC_PAGE scrolls to the local page and sets SKIP so later page-finished events are ignored.
 * A missing paging record and a change of text size both go through loadPaging. Search walks all
 * files in the hidden mWorkWeb.
 */
package jp.cybevel.ebookset.app1.test.epub;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.app1.creatine7.EBookBridge;
import jp.cybevel.ebookset.app1.creatine7.EBookBridgeSingle;
import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EPubPagingData;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubData;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubdata.EPubSearchData;
import jp.cybevel.ebookset.cloud.epubtask.EPubImportSet;
import jp.cybevel.ebookset.cloud.epubtask.EPubPagingTask;
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;
import jp.cybevel.ebookset.cloud.epubview.EPubProDialog;

/**
 * Reader for reflowable EPUB books (the book of EPubTask.getCurCode()). A spine file is shown in
 * one WebView laid out in columns, by the EPubData scripts below API 19 or by the styles
 * EPubPagingTask wrote into the files from API 19, and one page is one screen of that file. The
 * start page and page count of each file come from the paging data stored for the book's text
 * size and orientation; when none is stored the book is paged first in the hidden WebView.
 * Swipes reach pageFilp through the ImgFlipper; a tap shows or hides the menus (checkScreen).
 */
public class EPubViewer extends EPubBaseViewer {

	// the displayed file was counted (jsPagingEnd / jsPagingEndSingle)
	final int MSG_PAGE_COUNT = EPubDataViewer.MSG_PAGEPROCESS_SUCCESS;
	// one file of the search was searched (jsSearchEnd)
	final int MSG_SEARCH_FILE_END = 50001;

	/**
	 * A hidden WebView used both by paging and by search.
	 */
	private WebView mWorkWeb;
	private View mLayCover;
	private View mRellaySearch;
	private ListView mListSearch;
	private TextView mTxtSearchCount;

	private EPubDialogSetting mDialogSetting;
	private EPubDialogSearch mDialogSearch;
	private EPubProDialog mSearchProgress;

	/**
	 * initPages takes the last entry as the end of the book, so the list must be in page order.
	 */
	private ArrayList<EPubPagingData> mPagingList;
	/**
	 * -1 means no file is loaded, which forces the next showPage to load even file 0.
	 */
	private int mCurFileIdx = -1;
	/**
	 * The page count of the loaded file, as the count script reports it; it is 0 until then, which
	 * turns off the clamp in scrollToPage.
	 */
	private int mCurFilePages = 0;
	/**
	 * The 1-based page within the loaded file that scrollToPage goes to.
	 */
	private int mTargetLocal = 1;
	// position to open at after the next paging: -1 = the stored last page
	private float mPosRatio = -1;

	/**
	 * The WebView's own default font size; every size used is this plus mSizeGap.
	 */
	private int mDefFontSize;
	private int mTextSize = EPubDataViewer.TEXT_NORMAL;
	/**
	 * Points added to the default font size; stored per book, and part of the key of the paging
	 * data.
	 */
	private int mSizeGap = 0;

	/**
	 * The stage of the page-finished chain; only NORMAL lets onPageFinished start the count, so
	 * later page-finished events for the same file do nothing.
	 */
	private EPubData.JS_LOAD_TYPE mJsMode = EPubData.JS_LOAD_TYPE.SKIP;
	// how the file being loaded ends: NORMAL (page from the page list) or LIST (first page, link)
	private EPubData.JS_LOAD_TYPE mLoadEndMode = EPubData.JS_LOAD_TYPE.NORMAL;

	/**
	 * The key of the running search, kept for the list title and for highlighting.
	 */
	private String mSearchKey;
	/**
	 * Set when a hit is opened; scrollToPage highlights it once and then clears it.
	 */
	private String mHighlightKey;
	/**
	 * The index in mFileList of the file being searched; processSearchResult advances it.
	 */
	private int mSearchFileIdx;
	private ArrayList<EPubSearchData> mSearchList;

	/**
	 * The page given by a URL scheme launch; initPages uses it once and resets it to -1.
	 */
	private int mSchemePage = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_epub_viewer);
		EBookCommonData.setEpubViewer(this);

		// Launch extras: the bridges start this for a result with isFromBridge; the single-book
		// bridge adds the page of a URL scheme and viewernotlogkey for a book outside the list.
		Intent intent = getIntent();
		EPubUtil.LogI(TAG, "from bridge : " + intent.getBooleanExtra(EBookBridge.EXTRA_IS_FROM_BRIDGE, false));
		mSchemePage = intent.getIntExtra(EBookBridgeSingle.EXTRA_URL_SCHEME_PAGE, -1);
		mIsLog = !intent.getBooleanExtra("viewernotlogkey", false);

		// The orientation is requested before the paging lookup, because isLand chooses which
		// paging data is read.
		setScreenOrientation();

		initViews(new JsHandler(), new ViewerClient());
		mWorkWeb = (WebView) findViewById(R.id.web_epub_work);
		mLayCover = findViewById(R.id.lay_epub_cover);
		mRellaySearch = findViewById(R.id.rellay_search_list);
		mListSearch = (ListView) findViewById(R.id.listview_search);
		mTxtSearchCount = (TextView) findViewById(R.id.txt_list_search_count);
		findViewById(R.id.imgbtn_viewer_search).setOnClickListener(mSearchListener);
		findViewById(R.id.btn_search_close).setOnClickListener(mSearchListener);
		mListSearch.setOnItemClickListener(mSearchItemListener);

		WebSettings settings = mWebView.getSettings();
		// Read before any change, so mDefFontSize is the WebView's own default.
		mDefFontSize = settings.getDefaultFontSize();
		mSizeGap = EPubDBManager.getInstance(this).getTextSize(mCode);
		// Matches the stored gap to a size level; a gap that matches none leaves TEXT_NORMAL,
		// while the font still uses the stored gap.
		for (int size : new int[]{EPubDataViewer.TEXT_NORMAL, EPubDataViewer.TEXT_LARGER, EPubDataViewer.TEXT_LARGEST}) {
			if (getSizeGap(size) == mSizeGap) {
				mTextSize = size;
			}
		}
		settings.setDefaultFontSize(mDefFontSize + mSizeGap);

		// Bookmarks are loaded now but become pages only in initPages, once the total is known.
		EPubDataViewer.getIns().initFavList(EPubDBManager.getInstance(this).getFavList(mCode));

		if (!loadFileList()) {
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
		// The actual orientation, not the requested one, chooses the paging data; landscape and
		// portrait are paged separately.
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Font size gap for a text size: the default font size scaled by the size percentage, e.g.
	 * 16 at TEXT_LARGER (130) gives 4.
	 */
	private int getSizeGap(int textSize) {
		// The product is taken before dividing, so truncation happens once; TEXT_NORMAL always
		// gives a gap of 0.
		return mDefFontSize * (textSize - EPubDataViewer.TEXT_NORMAL) / 100;
	}

	/**
	 * The direction rule of EPubPagingTask.startProcessPage, for a book that is not paged again:
	 * "vertical…" 30004 (30001 below OS level HIGH), "rtl" 30002, anything else 30001.
	 */
	private void setViewMode() {
		String direction = EPubDBManager.getInstance(this).getMyLibDirValue(mCode);
		// Reset first, so a mode left by an earlier book does not carry over.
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
		// Paging data is keyed by book, font gap and orientation, so each combination is paged
		// once and then stored.
		mPagingList = EPubDBManager.getInstance(this).getPagingData(mCode, mSizeGap, isLand());
		if (mPagingList != null) {
			// Stored data skips paging, so the direction is set here the way paging would set it.
			setViewMode();
			initPages();
			return;
		}

		// Blocks swipes and seeking until initPages unblocks the flipper.
		mFlipper.setIsBlock(true);
		// EPubPagingTask writes its layout into the files themselves (from API 19), and they were
		// paged at import: they are paged again as the book holds them
		EPubUtil.unzip(EPubTask.getCurrentEpubFile(), EPubTask.getCurrentEpubDir());
		// The task pages the book in mWorkWeb behind mLayCover and reports success or failure to
		// mHandler.
		EPubPagingTask pagingTask = new EPubPagingTask(this, mWorkWeb, mLayCover, mHandler, mCode, mSizeGap);
		// The import set prepares mWorkWeb and links it to the page task before paging starts.
		EPubImportSet importSet = new EPubImportSet(mWorkWeb);
		importSet.setWebView();
		importSet.setImportMode(EPubImportSet.ImportMode.PAGE_MODE);
		importSet.setPageTask(pagingTask);
		pagingTask.startProcessPage();
	}

	private void initPages() {
		// The total is the last file's start plus its count minus one: a start of 41 with 5 pages
		// ends at page 45.
		EPubPagingData last = mPagingList.get(mPagingList.size() - 1);
		mTotalPage = last.getStartPage() + last.getPageCount() - 1;
		// Bookmarks kept as ratios become pages at this total.
		EPubDataViewer.getIns().processFavPage(mTotalPage);
		// The seek maximum is total - 1 because progress is 0-based.
		mSeekPage.setMax(mTotalPage - 1);
		mFlipper.setIsBlock(false);

		int page = 1;
		// The start page is chosen in this order: the URL scheme page, then the position kept
		// across a text size change, then the stored last page, then page 1.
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
		// Both one-shot markers are reset; mCurFileIdx = -1 makes showPage load the file even if
		// its index has not changed.
		mPosRatio = -1;
		mCurFileIdx = -1;
		EPubUtil.LogI(TAG, "initPages total : " + mTotalPage + " start : " + page);
		showPage(page);
	}

	/**
	 * Shows a page: loads its file when another file is shown, otherwise only scrolls.
	 */
	@Override
	protected void showPage(int page) {
		if (page < 1) {
			page = 1;
		}
		if (page > mTotalPage) {
			page = mTotalPage;
		}
		mCurPage = page;

		int fileIdx = 0;
		int local = 1;
		// Finds the entry whose range holds the page: with a start of 10 and a count of 4 (pages
		// 10 to 13), page 12 is local page 3. A page in no range falls back to file 0, local page
		// 1.
		for (EPubPagingData pd : mPagingList) {
			if (page >= pd.getStartPage() && page < pd.getStartPage() + pd.getPageCount()) {
				fileIdx = pd.getFileIdx();
				local = page - pd.getStartPage() + 1;
				break;
			}
		}
		mTargetLocal = local;

		// For the same file there is no reload: the handler goes straight to the scroll with no
		// audio argument, so the audio stays as it is.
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
		// Reset so that scrollToPage does not clamp to the previous file's count.
		mCurFilePages = 0;
		mLoadEndMode = endMode;
		// NORMAL lets the coming onPageFinished start the layout and the count.
		mJsMode = EPubData.JS_LOAD_TYPE.NORMAL;
		setAudio("");

		// A stored single-image page replaces the spine file when one exists for this index.
		String path = EPubDBManager.getInstance(this).getSingleImg(mCode, fileIdx);
		if (path == null) {
			path = mFileList.get(fileIdx);
		}
		EPubUtil.LogI(TAG, "loadFile " + fileIdx + " : " + path);
		mWebView.loadUrl(EPubDataViewer.URL_SCHEME + path);
	}

	/**
	 * Scrolls the shown file to the target page: one page is one window width, or one window
	 * height in vertical writing, as the page count scripts measure it.
	 */
	private void scrollToPage() {
		int local = mTargetLocal;
		// Clamps to the file's own count: a target of 6 in a file counted at 5 pages scrolls to
		// page 5.
		if (mCurFilePages > 0 && local > mCurFilePages) {
			local = mCurFilePages;
		}
		String js;
		if (EPubDataViewer.isVertical()) {
			// Page n of a vertical file starts n - 1 window heights down.
			js = "window.scrollTo(0," + (local - 1) + "*window.innerHeight);";
		} else if (EPubDataViewer.isReverse()) {
			// Right-to-left text scrolls to negative x: page 3 sits at -2 window widths.
			js = "window.scrollTo(-" + (local - 1) + "*window.innerWidth,0);";
		} else {
			js = "window.scrollTo(" + (local - 1) + "*window.innerWidth,0);";
		}
		mWebView.loadUrl(EPubDataViewer.JS_DEF + js);

		if (mHighlightKey != null) {
			// A mode other than NORMAL keeps onPageFinished from restarting the count while the
			// highlight runs.
			mJsMode = EPubData.JS_LOAD_TYPE.SEARCH_VIEW;
			// The key is escaped because it sits in a single-quoted script string.
			mWebView.loadUrl(EPubDataViewer.JS_DEF + getSearchJs() + "startHighlight('" + escapeJs(mHighlightKey) + "');");
			mHighlightKey = null;
		}

		// The flip ends after the transition delay whether or not a flip began.
		mHandler.sendEmptyMessageDelayed(EPubDataViewer.MSG_FLIP_DELAYED, EPubData.ANI_TRNAS_VALUE);
	}

	private String getSearchJs() {
		return EPubDataViewer.isVertical() ? EPubData.getSearchVertiJs() : EPubData.getSearchJs();
	}

	private String escapeJs(String str) {
		// Backslashes are doubled first, so the ones added before quotes are not doubled again:
		// it's becomes it\'s.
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

	private class ViewerClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			EPubUtil.LogI(TAG, "onPageFinished " + mJsMode + " " + url);
			// Ignores page-finished events once the file has moved past its first stage.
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
			// Two loads: the first defines startJs, and the second calls it.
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
			// The fragment is dropped, so the file opens at its first page rather than at the
			// anchor.
			int index = path.indexOf("#");
			if (index > -1) {
				path = path.substring(0, index);
			}
			path = Uri.decode(path);
			for (int i = 0; i < mFileList.size(); i++) {
				if (new File(path.replace("file://", "")).getAbsolutePath().equals(new File(mFileList.get(i)).getAbsolutePath())) {
					// Takes the start page of the file's entry; with no entry, mCurPage keeps its
					// value.
					for (EPubPagingData pd : mPagingList) {
						if (pd.getFileIdx() == i) {
							mCurPage = pd.getStartPage();
						}
					}
					mTargetLocal = 1;
					startFlip(true);
					// The LIST end mode makes the count lead to jsListEnd and then to the scroll
					// to local page 1.
					loadFile(i, EPubData.JS_LOAD_TYPE.LIST);
					updatePageInfo();
					return true;
				}
			}
			// Any other URL loads in the WebView itself.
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
			// The script sends the count as text, possibly with decimals, so "5.0" becomes 5.
			mHandler.sendMessage(mHandler.obtainMessage(MSG_PAGE_COUNT, (int) Float.parseFloat(page), 0));
		}

		@JavascriptInterface
		public void jsPagingEndSingle(String src) {
			EPubUtil.LogI(TAG, "jsPagingEndSingle(" + src + ")");
			// A file that is one image counts as one page.
			mHandler.sendMessage(mHandler.obtainMessage(MSG_PAGE_COUNT, 1, 0));
		}

		@JavascriptInterface
		public void jsNormalEnd(String size, String aud) {
			EPubUtil.LogI(TAG, "jsNormalEnd(" + size + ", " + aud + ")");
			// The viewport size has no use in a reflowable book; only the audio goes on.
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
				// Paging has finished: the newly stored data is read back with the same key, and
				// if none is found the fail dialog shows.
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
					// The end mode given to loadFile decides which end check runs next.
					mJsMode = mLoadEndMode;
					if (mLoadEndMode == EPubData.JS_LOAD_TYPE.LIST) {
						mWebView.loadUrl(EPubDataViewer.JS_DEF + EPubData.getCheckAudioJs() + EPubData.getCheckVideoJs() + EPubData.getListEnd());
						mWebView.loadUrl(EPubDataViewer.JS_DEF + "listEnd();");
					} else {
						loadNormalEnd();
					}
					break;

				case EPubDataViewer.MSG_CALC_PAGE:
				case EPubDataViewer.MSG_CALC_PAGE_FROM_LINK:
					// A null argument, from showPage's scroll within the same file, leaves the
					// audio as it is.
					if (msg.obj != null) {
						setAudio((String) msg.obj);
					}
					// SKIP makes page-finished events ignored until the next loadFile.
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

	@Override
	protected int getShownFileIdx() {
		return mCurFileIdx;
	}

	/**
	 * Searches every file of the book in the hidden WebView, one after another (jsSearchEnd),
	 * then lists the hits.
	 */
	public void startSearchProcess(String key) {
		// No search before pages are known, because hits are turned into pages.
		if (mTotalPage < 1) {
			return;
		}
		EPubUtil.LogI(TAG, "startSearchProcess " + key);
		mSearchKey = key;
		mSearchList = new ArrayList<EPubSearchData>();
		mSearchFileIdx = 0;
		// Blocks page turns while the progress dialog is up.
		mFlipper.setIsBlock(true);
		mSearchProgress = EPubProDialog.show(this, getString(R.string.wait_msg), null);

		mWorkWeb.setVisibility(View.INVISIBLE);
		mWorkWeb.getSettings().setJavaScriptEnabled(true);
		mWorkWeb.getSettings().setAllowFileAccess(true);
		mWorkWeb.getSettings().setDefaultTextEncodingName("utf-8");
		// The same font size as the reader, so hit positions fall in the same columns as the shown
		// pages.
		mWorkWeb.getSettings().setDefaultFontSize(mDefFontSize + mSizeGap);
		mWorkWeb.setWebViewClient(new SearchClient());
		// A second JsHandler on the work WebView delivers jsSearchEnd to the same mHandler.
		mWorkWeb.addJavascriptInterface(new JsHandler(), JS_INTERFACE);
		// The search starts at file 0, and each result loads the next file.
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
		// The last entry for the file wins; a file with no entry adds no hits, but the walk goes
		// on.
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
				// A limit of 3 keeps commas in the hit text: "10,820,a, b" gives the text "a, b".
				String[] parts = hit.split(",", 3);
				if (parts.length < 3) {
					continue;
				}
				float top = Float.parseFloat(parts[0]);
				// abs allows for negative horizontal offsets, such as those of right-to-left text.
				float left = Math.abs(Float.parseFloat(parts[1]));
				int local = 1;
				if (EPubDataViewer.isVertical() && pageHeight > 0) {
					local = (int) (top / pageHeight) + 1;
				} else if (pageWidth > 0) {
					// A left offset of 820 on a page 360 wide gives 820 / 360 = 2.27, truncated to
					// 2, plus 1, so local page 3.
					local = (int) (left / pageWidth) + 1;
				}
				// Clamped to the file's count in the paging data.
				if (local > pd.getPageCount()) {
					local = pd.getPageCount();
				}
				// The book page is the file's start plus the local page minus 1.
				mSearchList.add(new EPubSearchData(pd.getStartPage() + local - 1, parts[2]));
			}
		}

		mSearchFileIdx++;
		if (mSearchFileIdx < mFileList.size()) {
			mWorkWeb.loadUrl(EPubDataViewer.URL_SCHEME + mFileList.get(mSearchFileIdx));
			return;
		}

		// Restores the work WebView's default font once every file has been searched.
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
			// scrollToPage highlights the key once the page is shown.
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

	public void setTextUp() {
		// Steps one level; at the largest size (or, in setTextDown, the smallest) nothing happens.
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
		// Stored first, so the next launch uses the same gap and the same paging data.
		EPubDBManager.getInstance(this).insertTextSize(mCode, mSizeGap);
		mWebView.getSettings().setDefaultFontSize(mDefFontSize + mSizeGap);
		// The position is kept as a ratio because the page count at the new size is different;
		// initPages maps it back to a page.
		mPosRatio = getRatio(mCurPage);
		// Forces the file to reload after the book is paged again.
		mCurFileIdx = -1;
		loadPaging();
	}

	public void finishFromTop() {
		finish();
	}

	@Override
	protected void showSettingDialog() {
		mDialogSetting = new EPubDialogSetting(this);
		mDialogSetting.show();
	}

	private View.OnClickListener mSearchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.imgbtn_viewer_search:
					mDialogSearch = new EPubDialogSearch(EPubViewer.this);
					mDialogSearch.show();
					break;

				case R.id.btn_search_close:
					mRellaySearch.setVisibility(View.GONE);
					break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Back closes the search list first, then falls through to the base class's handling of
		// the menus and quitting.
		if (mRellaySearch.getVisibility() == View.VISIBLE) {
			mRellaySearch.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		EBookCommonData.setEpubViewer(null);
		// Drops pending paging, count and flip messages so that none runs on a destroyed reader.
		mHandler.removeCallbacksAndMessages(null);
		mWorkWeb.stopLoading();
		super.onDestroy();
	}
}
