/*
 * Shows the detail screen for one book taken from the shared EBookData book list, filling portrait
 * and landscape panels from that book's map. The download button is routed down one of four paths:
 * EPub import and then an EPub viewer, PDF download and then an external PDF app, MS-type file
 * download and then an external app picked by file extension, or the download-option dialog for
 * other books. Background tasks and the dialog report back through mHandler, whose message codes
 * drive database updates, orientation locks, button re-enabling and viewer launches.
 * mIsViewerStarted records that a viewer was launched, so resume and back navigation return to
 * EBookMainTop; mIsForceFinish makes onDestroy restart that screen when onCreate bails out.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.app1.test.epub.EPubImgViewer;
import jp.cybevel.ebookset.app1.test.epub.EPubViewer;
import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubtask.EPubDirTask;
import jp.cybevel.ebookset.cloud.epubtask.EPubImportSet;
import jp.cybevel.ebookset.cloud.epubtask.EPubImportTask;
import jp.cybevel.ebookset.cloud.epubtask.EPubPagingTask;
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;
import jp.cybevel.ebookset.cloud.task.DownloadTaskMs;
import jp.cybevel.ebookset.cloud.task.DownloadTaskPdf;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EBookDetail extends EBookBaseActivity {

	final String TAG = "EBookDetail";
	
	/**
	 * Detail layout kept hidden; it is handed to EPubPagingTask when the paging message arrives.
	 */
	View mLayout;
	
	/**
	 * Hidden WebView shared by the EPub dir and paging tasks and by mEpubImportSet.
	 */
	WebView mWebView;
	ImageView mImgCover;
	ImageView mImgCoverLand;
	/**
	 * Cover bitmap shown in both the portrait and the landscape image view; onDestroy detaches it
	 * from both views before recycling it.
	 */
	Bitmap mBitmapCover = null;
	/**
	 * Book code from the "extraBookCode" extra; it is the key into the book list and the argument
	 * of every database call here.
	 */
	String mCode;
	String mTitle;
	/**
	 * Upload time read from the book map in onCreate, with "0" as the fallback; success handlers
	 * store it with insertUptime and copy it into the map as updowntime.
	 */
	String mUptime;
	
	/**
	 * Download-option dialog used for books that are neither EPub, PDF nor MS; it is built with
	 * mHandler so it can post results back here.
	 */
	EBookDialogDownOpt mDialog;

	Button mBtnDown;
	/**
	 * Landscape copy of the download button, assigned only on non-large screens and otherwise
	 * null, hence the null check in enableDownButtons.
	 */
	Button mBtnDownLand;
	
	/**
	 * True once a viewer has been started from this screen; onResume and onBackPressed then send
	 * the user to EBookMainTop instead of showing the detail again.
	 */
	private boolean mIsViewerStarted;
	
    View mLayTop;
    private TextView tvTitle;
    /**
     * Portrait and landscape panels, assigned only on non-large screens; onConfigurationChanged
     * touches them only in that same branch.
     */
    View mLayPort, mLayLand;  
	/**
	 * Library state from the launching intent, passed back to EBookMainTop in onBackPressed so the
	 * list reopens where it was. mEachValue holds the category id, lineup order or search text,
	 * depending on mLibMode.
	 */
	String mLibMode;
	int mCurPage;
	boolean mIsList;
	String mEachValue;

	/**
	 * Set in onCreate from the map's bookType: mOtherLink takes pdfLink for PDF books and mainData
	 * for MS books, and stays null otherwise.
	 */
	boolean mIsPdf = false;
	boolean mIsMs = false;
	String mOtherLink = null;
    
	/** EPub **/
	boolean mIsEpub = false;
	/**
	 * Created when the EPub dir message arrives; mEpubImportSet is then reused for the paging step
	 * if it already exists.
	 */
	EPubDirTask mDirTask;
	EPubImportSet mEpubImportSet;
	
	/**
	 * When true at destroy time, onDestroy starts EBookMainTop; finishFromTop clears it to avoid
	 * that.
	 */
	private boolean mIsForceFinish = false;
	/**
	 * Called before any viewer launch so later resume and back handling know a viewer ran.
	 */
	void setViewStarted(boolean is) {
		mIsViewerStarted = is;  
	}  
	
	/**
	 * Self-reposting poll message: the handler re-sends it every 300 ms while a viewer is running,
	 * then finishes this activity.
	 */
	private final int MSG_CHECK_VIEWER = 9009;
	/**
	 * Stays false until the end of onCreate; onConfigurationChanged ignores changes before then
	 * because views such as mLayTop are still unset, for instance after the early return when the
	 * book list is missing.
	 */
	private boolean mIsInit = false;
	/**
	 * Display density, used to turn dp heights into pixels with rounding, e.g. 72 dp at density
	 * 2.0 gives (int)(144 + 0.5) = 144 px.
	 */
	private float mScale = 0;
	
	/**
	 * Shared by the portrait and landscape download buttons. The clicked button is disabled to
	 * stop double starts; for PDF and MS downloads and the EPub import it stays disabled until the
	 * handler reports success or error, when mBtnDown is re-enabled.
	 */
	View.OnClickListener mDownListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// The listener is attached only to buttons, so the cast holds; onResume passes a
			// freshly created Button, so disabling it there leaves the visible buttons unchanged.
			Button _btn = (Button) arg0;
			_btn.setEnabled(false);
			// The EPub flag comes from the intent extra and is tested first; the PDF and MS flags
			// come from the book map.
			if (mIsEpub) {
				
				// Import not done yet: the screen is locked to portrait and a wake lock is taken,
				// which the EPub paging-end, paging-error and dir-error messages later release
				// along with the orientation lock and the buttons.
				if ( !EPubDBManager.getInstance(EBookDetail.this).isImport(mCode) ) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					EPubDataViewer.getIns().acquireWakeLock(EBookDetail.this);
					new EPubImportTask(EBookDetail.this, mHandler, getBookTitle(), mUptime).execute(mCode);
				}
				else {
					startEpub();
					// An imported EPub opens at once, so the button is usable again.
					_btn.setEnabled(true);
				}
			}
			else if (mIsPdf){
				// With no link there is nothing to download and no task will report back, so the
				// button is re-enabled here.
				if ( mOtherLink == null || mOtherLink.equals("") ) {
					showAlertDialog(R.string.msg_error_downinfo);
					_btn.setEnabled(true);
					return;
				} else {				
					// Already downloaded: the PDF opens at once, so the button does not need to
					// wait for a handler message.
					if ( EBookDBManager.getInstance(EBookDetail.this).isPdfDownload(mCode) ) {
						EBookDetail.this.showPdfViewer();
						_btn.setEnabled(true);
					}
					else {
						// First launch only: the main screen is closed through EBookCommonData and
						// the viewer flag is set, so back and resume later lead to EBookMainTop;
						// the flag keeps this from running twice.
						if (!mIsViewerStarted) {
							EBookCommonData.finishEBookMain();
							setViewStarted(true);
							System.gc();
						}
						// Download runs in the background; the handler's PDF success and error
						// cases re-enable mBtnDown.
						new DownloadTaskPdf(EBookDetail.this, mHandler, mOtherLink).execute(mCode);
					}
				}
			}
			else if (mIsMs){
				if ( mOtherLink == null || mOtherLink.equals("") ) {
					showAlertDialog(R.string.msg_error_downinfo);
					_btn.setEnabled(true);
					return;
				} else {
					
					// Same flow as the PDF branch, using the MS download record and
					// DownloadTaskMs, whose results reach the MS success and error cases in the
					// handler.
					if ( EBookDBManager.getInstance(EBookDetail.this).isMsDownload(mCode) ) {
						EBookDetail.this.showMsViewer();
						_btn.setEnabled(true);
					}
					else {
						if (!mIsViewerStarted) {
							EBookCommonData.finishEBookMain();
							setViewStarted(true);
							System.gc();
						}
						new DownloadTaskMs(EBookDetail.this, mHandler, mOtherLink).execute(mCode);
					}
				}
			} else {
				// Other books: a downloaded book gets the dialog's downloaded view, and any other
				// book gets the full option dialog with a reference to this activity.
				if (EBookDBManager.getInstance(EBookDetail.this).isDownload(mCode)) {
					mDialog.showDownloaded();
				}
				else {
					mDialog.setDetailAct(EBookDetail.this);
					mDialog.show();
				}
			
				// The dialog takes over from here, so the button is usable again at once.
				_btn.setEnabled(true);
			}
			
		}
	};

	/**
	 * Returns the map's downloadWay value, which is null if the map has no such entry.
	 */
	String getDownWay() {
		return mDownWay;
	}
	private String mDownWay;
	/**
	 * Builds the screen from the book map in a fixed order: the data check, viewer mode, book
	 * type, bitmap options, texts, dialog and listeners, the orientation-specific layout, and
	 * finally the theme colors before mIsInit is set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    EBookUtil.LogI(TAG, "onCreate");
	    
	    // Registers this activity globally so other screens can reach it; onDestroy clears the
	    // registration.
	    EBookCommonData.setDetailAct(this);
	    
	    mIsInit = false;
		setContentView(R.layout.act_book_detail);
		mIsForceFinish = false;
		
		// Without the shared book list nothing can be shown: the force flag is set and the viewer
		// poll is started, which finishes the activity once no viewer runs, after which onDestroy
		// starts EBookMainTop.
		if ( EBookData.getIns() == null || EBookData.getIns().getBookList() == null ) {
			EBookUtil.LogE(TAG, "force finish()");
			mIsForceFinish = true;
			mHandler.sendEmptyMessage(MSG_CHECK_VIEWER);
			return;
		}
		
		EBookDataViewer.checkRotate(this);
	    
		mScale = getResources().getDisplayMetrics().density;
		
		EBookDataViewer.setIsOffline(false);
		EBookDataViewer.setDetailStart(true);
		
		Intent _i = getIntent();
		String bookType = _i.getStringExtra("bookType");
		// Only the exact extra "EPUB" selects EPub; a missing extra compares false because equals
		// is called on the literal.
		if ("EPUB".equals(bookType)) {
			mIsEpub = true;
		}
		else {
			mIsEpub = false;
		}
		
		mCode = _i.getStringExtra("extraBookCode");
		
		// For a book already in the user's library, a black view is appended to the detail
		// layout's parent, and onResume then moves straight on to the viewer, download or stream
		// instead of showing the detail.
		if ( EBookDBManager.getInstance(this).getMyLib(mCode) != null ) {
		    
		    View _viewBlack = new View(this);
		    _viewBlack.setBackgroundColor(android.graphics.Color.BLACK);
		    
		    ViewGroup _vG = (ViewGroup) findViewById(R.id.layout_detail).getParent();
		    _vG.addView(_viewBlack);
		}
	
		// If the map itself is null, the lookup throws and "0" remains; if the map simply lacks
		// the key, mUptime becomes null.
		mUptime = "0";
		HashMap<String, String> _map = (HashMap<String, String>) EBookData.getIns().getBookList().get(mCode);
		try {
			mUptime = _map.get(EBookData.BookListElement.upfiletime.toString());
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "error get file uptime : " + mUptime);
		}
		

		// For non-EPub books, islandhold "Y" selects a landscape mode (landpagecount "1" gives
		// LAND_1, anything else LAND_2), and any other value gives PORT. A missing entry throws
		// and falls back to the stored value from EBookTask.getViewerMode, read as an enum index
		// (e.g. "2" gives values()[2]); a parse or range failure ends at PORT.
		EBookTask.VIEWER_MODE _viewMode = null;
		if ( !mIsEpub ) {
			try {
				if ( _map.get(EBookData.BookListElement.islandhold.toString()).equals("Y") ) {
					if ( _map.get(EBookData.BookListElement.landpagecount.toString()).equals("1") ) {
						_viewMode = EBookTask.VIEWER_MODE.LAND_1;
					} else {
						_viewMode = EBookTask.VIEWER_MODE.LAND_2;
					}
				} else {
					_viewMode = EBookTask.VIEWER_MODE.PORT;
				}
			} catch ( Exception e ) {
				EBookUtil.LogE(TAG, "error view mode set " + e.getMessage());
				_viewMode = null;
			}
			
			if ( _viewMode == null ) {
				_viewMode = EBookTask.VIEWER_MODE.PORT;
				try {
					String _value = EBookTask.getViewerMode(mCode);
					_viewMode = EBookTask.VIEWER_MODE.values()[Integer.parseInt(_value)];
				} catch ( Exception e ) {
					EBookUtil.LogE(TAG, "error get viewer mode " + e.getMessage());
					_viewMode = EBookTask.VIEWER_MODE.PORT;
				}
			}
		}
		else {
			_viewMode = EBookTask.VIEWER_MODE.PORT;
		}
		// The mode is stored in EBookTask before any viewer is started from this screen.
		EBookTask.setViewerMode(_viewMode); 
		
		// Both views stay hidden; they are used only as working views for the EPub tasks in the
		// handler.
		mLayout = findViewById(R.id.layout_detail);
		mLayout.setVisibility(View.GONE);
		mWebView = (WebView) findViewById(R.id.webview_ebook_detail);
		mWebView.setVisibility(View.GONE);
		
		// Reset first, so a book whose per value is missing or not "1" never inherits the mode
		// from a previous book.
		EBookTask.setIsPer1Mode(false);
		try {
			if ( _map.get(EBookData.BookListElement.per.toString()).equals("1") ) {
				EBookTask.setIsPer1Mode(true);
			}
		} catch ( Exception e ) {
			EBookUtil.LogE(TAG, "per loading error : " + e.getMessage());
		}
		
		
		// Both flags and the link are reset before reading bookType, so a missing or unknown type
		// leaves the listener on the dialog path.
		mIsMs = false;
		
		mIsPdf = false;
		mOtherLink = null;
		
		try {
			String _bookType = _map.get(EBookData.BookListElement.bookType.toString());
			if (_bookType.equals("PDF")) {
				mIsPdf = true;
				mOtherLink = _map.get(EBookData.BookListElement.pdfLink.toString());
			} else if ( _bookType.equals("MS")) {
				mIsMs = true;
				mOtherLink = _map.get(EBookData.BookListElement.mainData.toString());
			}
		} catch ( Exception e ) { 
			EBookUtil.LogE(TAG, "pdf set loading error : " + e.getMessage());
		}
		
		mDownWay = _map.get(EBookData.BookListElement.downloadWay.toString());

		// Default bitmap options (port 1, land 2, down 1), which checkMemIssueCode may override
		// for this book.
		EBookDataViewer.getIns().setBitmapOptPort(1);
		EBookDataViewer.getIns().setBitmapOptLand(2);
		EBookDataViewer.getIns().setBitmapOptDown(1);
		
		checkMemIssueCode(mCode);
		
		mBitmapCover = EBookData.getIns().getCoverImage(this, mCode);

		mImgCover = (ImageView) findViewById(R.id.img_detail_cover);
		mImgCover.setImageBitmap(mBitmapCover);

		// The title is kept for getBookTitle, the library insert in startEpub and the landscape
		// panel.
		mTitle = _map.get(EBookData.BookListElement.title.toString());
		
		((TextView) findViewById(R.id.txt_detial_title)).setText(mTitle);
		((TextView) findViewById(R.id.txt_detial_publisher)).setText(_map.get(EBookData.BookListElement.publisher.toString()));
		((TextView) findViewById(R.id.txt_detial_author)).setText(_map.get(EBookData.BookListElement.author.toString()));
		((TextView) findViewById(R.id.txt_detial_cost)).setText(_map.get(EBookData.BookListElement.costType.toString()).equals("Y") ? R.string.cost_pay : R.string.cost_free);
		((TextView) findViewById(R.id.txt_detial_summary)).setText(_map.get(EBookData.BookListElement.summary.toString()));
		
	    tvTitle = (TextView)findViewById(R.id.txt_detail_title);
	    // With no theme color the title gets the shader from EBookDataViewer; with a theme color,
	    // the theme block below sets a plain text color instead.
	    if(EBookEnterpr.themeColor==null){
	    	tvTitle.getPaint().setShader(EBookDataViewer.getIns().getTitleShader());
	    }
	    
	    // The dialog is built before listeners exist so the download listener and onResume can use
	    // it.
	    mDialog = new EBookDialogDownOpt(this, mCode, mHandler);
	    
	    findViewById(R.id.bookDetailBtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

	    mBtnDown = (Button) findViewById(R.id.btn_detail_down);
	    mBtnDown.setOnClickListener(mDownListener);
	    mIsViewerStarted = false;
	    
		EBookUtil.LogI(TAG, "code : " + mCode);

		// The "extra_lib" extra must be present, because equals is called on it here and again in
		// onBackPressed.
		mLibMode 	= _i.getStringExtra("extra_lib");
		mCurPage	= _i.getIntExtra("pageNum", 1);
		mIsList		= _i.getBooleanExtra("extra_lib_is_list", false);
		
		//LineUp / Category / Search
		if(mLibMode.equals("lib_category")) {
			mEachValue = _i.getStringExtra("category_id");
		}
		else if(mLibMode.equals("lib_lineup")) {
			mEachValue = _i.getStringExtra("lineup_order");
		}
		else if(mLibMode.equals("lib_search")) {
			mEachValue = _i.getStringExtra("search_text");
		}
		
		// Gives EBookDataViewer this handler so code elsewhere can post to this screen; onDestroy
		// clears it.
		EBookDataViewer.getIns().setDetailHandler(mHandler);

		if (mIsEpub && EPubDataViewer.getOsLevel() == EPubDataViewer.OS_LEVEL.MEDIUM) {
			showAlertDialog(R.string.epub_medium_up_msg);
		}
		
		// Compares the last download time with the current upload time only to log stale files;
		// nothing is refreshed here.
		try {
			String downTime = _map.get(EBookData.BookListElement.updowntime.toString());
			if (downTime != null) {
				EBookUtil.LogI(TAG, "downTime " + downTime + " code " + mCode);
				if (!downTime.equals(_map.get(EBookData.BookListElement.upfiletime.toString()))) {
					EBookUtil.LogI(TAG, "refresh down file " + mCode);
				}
			}
		} catch (Exception e) {
		}

		// Non-large screens switch between two separate panels by visibility; large screens keep
		// one layout and change only the top bar's background and height (72 dp in portrait, 60 dp
		// in landscape).
		if ( !EBookDataViewer.isLargeScreen() ) {
			mImgCoverLand = (ImageView) findViewById(R.id.img_detail_cover_land);
			mImgCoverLand.setImageBitmap(mBitmapCover);
			((TextView) findViewById(R.id.txt_detial_title_land)).setText(mTitle);
			((TextView) findViewById(R.id.txt_detial_publisher_land)).setText(_map.get(EBookData.BookListElement.publisher.toString()));
			((TextView) findViewById(R.id.txt_detial_author_land)).setText(_map.get(EBookData.BookListElement.author.toString()));
			((TextView) findViewById(R.id.txt_detial_cost_land)).setText(_map.get(EBookData.BookListElement.costType.toString()).equals("Y") ? R.string.cost_pay : R.string.cost_free);
			((TextView) findViewById(R.id.txt_detial_summary_land)).setText(_map.get(EBookData.BookListElement.summary.toString()));
			
		    ((TextView)findViewById(R.id.txt_detail_title_land)).getPaint().setShader(EBookDataViewer.getIns().getTitleShader());
	
		    mLayPort = (View) findViewById(R.id.lay_detail_port);
		    mLayLand = (View) findViewById(R.id.lay_detail_land);
		    
		    mBtnDownLand = (Button) findViewById(R.id.btn_detail_down_land);
		    mBtnDownLand.setOnClickListener(mDownListener);
		    
		    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		    {
		        mLayPort.setVisibility(View.GONE);
		        mLayLand.setVisibility(View.VISIBLE);
		    }
		    else
		    {
		        mLayPort.setVisibility(View.VISIBLE);
		        mLayLand.setVisibility(View.GONE);
		    }
		    
		    findViewById(R.id.bookDetailBtnBack_land).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onBackPressed();
				}
			});
		} else {
		    mLayTop = (View)findViewById(R.id.bookDetailMenuTop);
		    float _height = 72.0f;
		    
		    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		    {
		        mLayTop.setBackgroundResource(R.drawable.viewer_back_bar_top_land);
		        _height = 60.0f;
		    }
		    else
		    {
		        mLayTop.setBackgroundResource(R.drawable.viewer_back_bar_top);
		    }
		    
			// For example, 60 dp at density 1.5 gives (int)(90 + 0.5) = 90 px.
			RelativeLayout.LayoutParams _lay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int)(_height * mScale + 0.5f));
			mLayTop.setLayoutParams(_lay);
		}
		
		if (mIsEpub && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			showToast(R.string.msg_epub_version_41_below);
		}
		
	    // Looked up again on every screen size because the theme code below needs it, and on
	    // non-large screens this is its first assignment.
	    mLayTop = (View)findViewById(R.id.bookDetailMenuTop);
	    
	    // A "white" theme gets black title text and black back-button drawables, and any other
	    // non-"base" theme gets white ones. The stateless entry goes last because a
	    // StateListDrawable uses the first state set that matches.
	    if(EBookEnterpr.themeColor!=null&&!EBookEnterpr.themeColor.equals("base")){
		    if(EBookEnterpr.themeColor.equals("white")){
		    	tvTitle.setTextColor(Color.BLACK);
			    StateListDrawable d = new StateListDrawable();
			    d.addState(new int[]{android.R.attr.state_pressed},    getResources().getDrawable(R.drawable.viewer_btn_back_press_black));
			    d.addState(new int[]{android.R.attr.state_focused},    getResources().getDrawable(R.drawable.viewer_btn_back_press_black));
			    d.addState(new int[]{},                                getResources().getDrawable(R.drawable.viewer_btn_back_normal_black));
			    findViewById(R.id.bookDetailBtnBack).setBackgroundDrawable(d);
		    }else{
		    	tvTitle.setTextColor(Color.WHITE);
			    StateListDrawable d = new StateListDrawable();
			    d.addState(new int[]{android.R.attr.state_pressed},    getResources().getDrawable(R.drawable.viewer_btn_back_press_other));
			    d.addState(new int[]{android.R.attr.state_focused},    getResources().getDrawable(R.drawable.viewer_btn_back_press_other));
			    d.addState(new int[]{},                                getResources().getDrawable(R.drawable.viewer_btn_back_normal_other));
			    findViewById(R.id.bookDetailBtnBack).setBackgroundDrawable(d);
			}
	    }
	     
	    // Maps the theme name to a case of the switch below; a null theme keeps case 2, and an
	    // unknown name, "base" included, gives -1, which leaves the background as set earlier.
	    int _num = 2;
		if(EBookEnterpr.themeColor!=null){
			if(EBookEnterpr.themeColor.equals("orange")){//주황
				 _num =2;
			}else if(EBookEnterpr.themeColor.equals("black")){//검정
				 _num =1;
			}else if(EBookEnterpr.themeColor.equals("walnut")){//월넛
				 _num =0;
			}else if(EBookEnterpr.themeColor.equals("green")){//녹색
				 _num =5;
			}else if(EBookEnterpr.themeColor.equals("blue")){//파랑
				 _num=6;
			}else if(EBookEnterpr.themeColor.equals("pink")){//분홍
				 _num = 7;
			}else if(EBookEnterpr.themeColor.equals("ivory")){//아이보리
				 _num =3;
			}else if(EBookEnterpr.themeColor.equals("white")){//흰색
				 _num =4;
			}else if(EBookEnterpr.themeColor.equals("skyblue")){
				_num = 8;
			} else{
				_num = -1;
			}
		}
		
		switch (_num) {
		case 0:
			mLayTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);			
			break;
		case 1:
			mLayTop.setBackgroundColor(Color.BLACK);
			break;
		case 2:
			mLayTop.setBackgroundColor(Color.parseColor("#ff7a1d"));			
			break;
		case 3:
			mLayTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
			break;
		case 4:
			mLayTop.setBackgroundColor(Color.parseColor("#ffffff"));
			break;
		case 5:
			mLayTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);			
			break;
		case 6:
			mLayTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);			
			break;
		case 7:
			mLayTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
			break;
		case 8:
			mLayTop.setBackgroundColor(Color.parseColor("#47C4F0"));
			break;

		default:
			break;
		}
		
		// Only now may onConfigurationChanged touch the views.
		mIsInit = true;
	}

	
	/**
	 * Runs the memory check, then reads the resulting code. For the four image codes a stored
	 * per-book value overrides the options, with land set to twice port (stored 2 gives port 2,
	 * land 4); the download code overrides only the down option; -1 restores 1, 2 and 1. A stored
	 * value of -1 leaves the options as they are.
	 */
	void checkMemIssueCode(String bcd) {
		EBookTask.checkMemIssue(this, mCode);
		
		int _code = EBookDataViewer.getIns().getMemIssueCode();
		if (_code == EBookDataViewer.MEM_ISSUE_CODE_PORT_MIMG ||
				_code == EBookDataViewer.MEM_ISSUE_CODE_LAND_MIMG ||
				_code == EBookDataViewer.MEM_ISSUE_CODE_LAND_XIMG_DOWN ||
				_code == EBookDataViewer.MEM_ISSUE_CODE_LAND_XIMG_STREAM) {
			
			int _value = EBookDBManager.getInstance(this).getMemIssueValueDB(bcd);
			if (_value != -1) {
				EBookDataViewer.getIns().setBitmapOptPort(_value);
				EBookDataViewer.getIns().setBitmapOptLand(_value * 2);
				EBookUtil.LogI(TAG, "set bitmap option port : " + _value);
			}
		} else if (_code == EBookDataViewer.MEM_ISSUE_CODE_MIMG_DOWNLOAD) {

			int _value = EBookDBManager.getInstance(this).getMemDownValueDB(bcd);
			if (_value != -1) {
				EBookDataViewer.getIns().setBitmapOptDown(_value);
				EBookUtil.LogI(TAG, "set bitmap option down : " + _value);
			}
		} else if (_code == -1) {
			EBookDataViewer.getIns().setBitmapOptPort(1);
			EBookDataViewer.getIns().setBitmapOptLand(2);
			EBookDataViewer.getIns().setBitmapOptDown(1);
		}
	}
	
	/**
	 * Swaps the portrait and landscape layouts, or on large screens resizes the top bar, then
	 * reapplies the theme background, because the large-screen branch has just replaced it with
	 * the bar drawable.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (!mIsInit) {
			return;
		}
		
		EBookUtil.LogI(TAG, "onConfigurationChanged()");
		
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
			
			if ( EBookDataViewer.isLargeScreen() ) {
				// Same dp-to-pixel rounding as in onCreate: 72 dp in portrait.
				int _px = (int)(72.0f * mScale + 0.5f);
			    mLayTop.setBackgroundResource(R.drawable.viewer_back_bar_top);
				RelativeLayout.LayoutParams _lay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, _px);
				mLayTop.setLayoutParams(_lay);
			} else {
	            mLayPort.setVisibility(View.VISIBLE);
	            mLayLand.setVisibility(View.GONE);
			}
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
			if ( EBookDataViewer.isLargeScreen() ) {
				// 60 dp in landscape, matching onCreate's landscape height.
				int _px = (int)(60.0f * mScale + 0.5f);		        
			    mLayTop.setBackgroundResource(R.drawable.viewer_back_bar_top_land);
				RelativeLayout.LayoutParams _lay = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, _px);
				mLayTop.setLayoutParams(_lay);
			} else {
	            mLayPort.setVisibility(View.GONE);
	            mLayLand.setVisibility(View.VISIBLE);
			}
        }
		// Same theme mapping as onCreate; the two copies must be kept in step.
		int _num = 2;
		if(EBookEnterpr.themeColor!=null){
			if(EBookEnterpr.themeColor.equals("orange")){//주황
				 _num =2;
			}else if(EBookEnterpr.themeColor.equals("black")){//검정
				 _num =1;
			}else if(EBookEnterpr.themeColor.equals("walnut")){//월넛
				 _num =0;
			}else if(EBookEnterpr.themeColor.equals("green")){//녹색
				 _num =5;
			}else if(EBookEnterpr.themeColor.equals("blue")){//파랑
				 _num=6;
			}else if(EBookEnterpr.themeColor.equals("pink")){//분홍
				 _num = 7;
			}else if(EBookEnterpr.themeColor.equals("ivory")){//아이보리
				 _num =3;
			}else if(EBookEnterpr.themeColor.equals("white")){//흰색
				 _num =4;
			}else if(EBookEnterpr.themeColor.equals("skyblue")){
				_num = 8;
			} else{
				_num = -1;
			}
		}
		switch (_num) {
		case 0:
			mLayTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);			
			break;
		case 1:
			mLayTop.setBackgroundColor(Color.BLACK);
			break;
		case 2:
			mLayTop.setBackgroundColor(Color.parseColor("#ff7a1d"));			
			break;
		case 3:
			mLayTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
			break;
		case 4:
			mLayTop.setBackgroundColor(Color.parseColor("#ffffff"));
			break;
		case 5:
			mLayTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);			
			break;
		case 6:
			mLayTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);			
			break;
		case 7:
			mLayTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
			break;
		case 8:
			mLayTop.setBackgroundColor(Color.parseColor("#47C4F0"));
			break;

		default:
			break;
		}
    }

    /**
     * Acts only for books already in the library: after a viewer has run it goes back after 500
     * ms, which then opens EBookMainTop; otherwise it opens a downloaded book through the download
     * listener, or starts the dialog's stream button.
     */
    @Override
	protected void onResume() {
		super.onResume();
		
		if ( EBookDBManager.getInstance(this).getMyLib(mCode) == null ) {
			return;
		}
		
		if (mIsViewerStarted) { // Viewer 에서 왔을 때
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					onBackPressed();
				}
			}, 500);
		}
		else {
			if(EBookDBManager.getInstance(this).isDownload(mCode) ) {
				// A throwaway button is passed so the listener's disable and enable calls do not
				// affect the visible buttons.
				mDownListener.onClick(new Button(this));
			}
			else {
				mDialog.mBtnStream.callOnClick();
			}
		}

	}
	/**
	 * Makes sure EPubDataViewer exists, sets its screen mode from the stored land flag, sets the
	 * title (errors are ignored), then closes the main screen, marks the viewer as started and
	 * adds the book to the library before opening EPubImgViewer for fixed-layout books or
	 * EPubViewer otherwise.
	 */
	private void startEpub() {
		if (EPubDataViewer.getIns() == null) {
			EPubDataViewer.initIns();
		}

		boolean _isLand = EPubDBManager.getInstance(EBookDetail.this).isLand(mCode);
		EPubUtil.LogI(TAG, "startEpub isLand " + _isLand);
		if (_isLand) {//Land Mode
			EPubDataViewer.setScreenMode(10001);
		}
		else {//Port Mode
			EPubDataViewer.setScreenMode(10002);
		}

		boolean _isFixedLay = EPubDBManager.getInstance(EBookDetail.this).isFixedLay(mCode);
		
		try {
			HashMap<String, String> _map = (HashMap<String, String>) EBookData.getIns().getBookList().get(mCode);
			EPubTask.setCurrentTitle(_map.get(EBookData.BookListElement.title.toString()));
		} catch (Exception e) {}
		
		EPubTask.checkDir(this, mCode);
		
		EBookCommonData.finishEBookMain();
		setViewStarted(true);
		EBookDBManager.getInstance(EBookDetail.this).insertMyLibEpub(mCode, mTitle);
		if (_isFixedLay) {
			startActivity(new Intent(this, EPubImgViewer.class));
		}
		else {
			startActivity(new Intent(this, EPubViewer.class));
		}
	}
	/**
	 * After a viewer launch, reopens EBookMainTop with CLEAR_TOP and the saved library state,
	 * drops the shared EBookData and finishes one second later through the 6001 message; otherwise
	 * uses the normal back behavior.
	 */
	@Override
	public void onBackPressed() {
		if (mIsViewerStarted) {
			
			Intent i = new Intent(this, EBookMainTop.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("extra_lib", mLibMode);
			i.putExtra("pageNum", mCurPage);
			i.putExtra("extra_lib_is_list", mIsList);
			i.putExtra("MENU_KEY", "make");
			
			if(mLibMode.equals("lib_category")) {
				i.putExtra("category_id", mEachValue);
			}
			else if(mLibMode.equals("lib_lineup")) {
				i.putExtra("lineup_order", mEachValue);
			}
			else if(mLibMode.equals("lib_search")) {
				i.putExtra("search_text", mEachValue);
			}
			
			startActivity(i);
			
			if (EBookData.getIns() != null) {
				EBookData.setInsNull();
			}
	    	mHandler.sendEmptyMessageDelayed(6001, 1000); //finish 위해
		}
		else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Both alerts cannot be cancelled, and their single button just dismisses them.
	 */
	public void showAlertDialog(int resid) {
		new AlertDialog.Builder(this).setCancelable(false).setMessage(resid).setNegativeButton(R.string.yes, null).show();
	}
	
	public void showAlertDialog(String msg) {
		new AlertDialog.Builder(this).setCancelable(false).setMessage(msg).setNegativeButton(R.string.yes, null).show();
	}

	
	/**
	 * Created with no looper argument, so it is bound to the main thread that builds the activity,
	 * and every case below runs on the UI thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Stores the memory-issue text, then returns to EBookMainTop and finishes this screen.
			case 9001://MemIssue
				
				String _s = (String) msg.obj;
				EBookDataViewer.getIns().setMemIssueInfo(EBookDetail.this, _s);
				
				mIsMemIssue = true;
				Intent _i = new Intent(EBookDetail.this, EBookMainTop.class);
				_i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(_i);
				finish();
				break;
				
			case MSG_CHECK_VIEWER:
				if ( EBookDataViewer.isViewerStart() ) {
					mHandler.sendEmptyMessageDelayed(MSG_CHECK_VIEWER, 300);
				} else {
					mIsForceFinish = true;
					finish();
				}
				break;
				
			// Clears the zip URL so the next attempt does not start from the failed one.
			case 7002://download error
				showAlertDialog(R.string.msg_download_error);
				EBookTask.setImgZipUrl("");
				EBookUtil.LogE(TAG, "success fail");
				break;
				
			// Both success codes mark the book as downloaded in the library, store its upload
			// time, check its directory, clear the zip URL and open the viewer class given by
			// EBookViewer.getClassByViewerMode.
			case 7001:
			case 7009://download success
				EBookUtil.LogI(TAG, "success down");
				EBookDBManager.getInstance(EBookDetail.this).updateMyLib(mCode, true);
				EBookDBManager.getInstance(EBookDetail.this).insertUptime(mCode, mUptime);
				EBookTask.checkDir(EBookDetail.this, mCode);
				EBookTask.setImgZipUrl("");
				EBookDataViewer.setCurDownViewer(true);
				
				Class<?> _cls = EBookViewer.getClassByViewerMode();
				Intent _intent = new Intent(EBookDetail.this, _cls);
				_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				EBookDetail.this.startActivity(_intent);
				break;
				
			case 6001:
				finish();
				break;

			// Records the PDF in the database and mirrors updowntime and isdown "Y" in the
			// in-memory map; each map write has its own try, so one failing does not skip the
			// other.
			case 7003://PDF download success
				EBookUtil.LogI(TAG, "success down");
				EBookDBManager.getInstance(EBookDetail.this).insertPdf(mCode, true);
				EBookDBManager.getInstance(EBookDetail.this).insertMyLib(mCode, true, getBookTitle());
				EBookDBManager.getInstance(EBookDetail.this).insertUptime(mCode, mUptime);
				EBookDBManager.getInstance(EBookDetail.this).insertNewExc(mCode);
				try {
					HashMap<String, String> _map = (HashMap<String, String>) EBookData.getIns().getBookList().get(mCode);
					_map.put(EBookData.BookListElement.updowntime.toString(), mUptime);
				} catch (Exception e) {
					EBookUtil.LogE(TAG, "error put updowntime " + e.getMessage());
				}
				try {
					HashMap<String, String> _map = (HashMap<String, String>) EBookData.getIns().getBookList().get(mCode);
					_map.put(EBookData.BookListElement.isdown.toString(), "Y");
				} catch (Exception e) {
					EBookUtil.LogE(TAG, "error put isdown " + e.getMessage());
				}
				EBookDetail.this.showPdfViewer();
				mBtnDown.setEnabled(true);
				break;

			// Marks the PDF as not downloaded and removes the library entry, so a later click goes
			// through the download branch again.
			case 7004://PDF download error
				showAlertDialog(R.string.msg_download_error);
				EBookUtil.LogE(TAG, "success fail");
				EBookDBManager.getInstance(EBookDetail.this).insertPdf(mCode, false);
				EBookDBManager.getInstance(EBookDetail.this).deleteMyLib(mCode);
				mBtnDown.setEnabled(true);
				break;
				
			// Same bookkeeping as PDF success, without a PDF record, and ends by opening the MS
			// viewer.
			case 8009://MS download success
				EBookUtil.LogI(TAG, "success down");
				EBookDBManager.getInstance(EBookDetail.this).insertMyLib(mCode, true, getBookTitle());
				EBookDBManager.getInstance(EBookDetail.this).insertUptime(mCode, mUptime);
				EBookDBManager.getInstance(EBookDetail.this).insertNewExc(mCode);
				try {
					HashMap<String, String> _map = (HashMap<String, String>) EBookData.getIns().getBookList().get(mCode);
					_map.put(EBookData.BookListElement.updowntime.toString(), mUptime);
				} catch (Exception e) {
					EBookUtil.LogE(TAG, "error put updowntime " + e.getMessage());
				}
				try {
					HashMap<String, String> _map = (HashMap<String, String>) EBookData.getIns().getBookList().get(mCode);
					_map.put(EBookData.BookListElement.isdown.toString(), "Y");
				} catch (Exception e) {
					EBookUtil.LogE(TAG, "error put isdown " + e.getMessage());
				}
				EBookDetail.this.showMsViewer();
				mBtnDown.setEnabled(true);
				break;

			// Resets the MS record and the library entry, as the PDF error case does for PDFs.
			case 8010://MS download error
				showAlertDialog(R.string.msg_download_error);
				EBookUtil.LogE(TAG, "success fail");
				EBookDBManager.getInstance(EBookDetail.this).insertMs(mCode, false);
				EBookDBManager.getInstance(EBookDetail.this).deleteMyLib(mCode);
				mBtnDown.setEnabled(true);
				break;
				
			// Ends the import: the wake lock is released, both buttons are enabled, the
			// orientation goes back to sensor if rotation is allowed and portrait if not, and the
			// EPub viewer starts.
			case 100003://EPub paging end
				EPubDataViewer.getIns().releaseWakeLock();
				enableDownButtons();
				if (EBookDataViewer.isRotate()) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
				else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				startEpub();
				break;
				
			case 100004://EPub paging error
				EPubDataViewer.getIns().releaseWakeLock();
				enableDownButtons();
				if (EBookDataViewer.isRotate()) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
				else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				showAlertDialog("Fail");
				break;
				
			// Reuses the import set from the dir step if present and switches it to page mode;
			// land-mode books are locked to landscape before paging starts.
			case 100002://EPub paging start
				EPubPagingTask _pagingTask = new EPubPagingTask(EBookDetail.this, mWebView, mLayout, mHandler, mCode, 0);
				
				if (mEpubImportSet == null) {
					mEpubImportSet = new EPubImportSet(mWebView);
					mEpubImportSet.setWebView();
				}
				mEpubImportSet.setImportMode(EPubImportSet.ImportMode.PAGE_MODE);
				mEpubImportSet.setPageTask(_pagingTask);
				
				if (EPubDataViewer.getScreenMode() == 10001) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				_pagingTask.startProcessPage();
				break;
				
			// Starts the directory step with a fresh import set in dir mode, bound to the shared
			// WebView.
			case 100000://EPub dir start
				mDirTask = new EPubDirTask(EBookDetail.this, mWebView, mHandler, mCode);
				
				mEpubImportSet = new EPubImportSet(mWebView);
				mEpubImportSet.setWebView();
				mEpubImportSet.setImportMode(EPubImportSet.ImportMode.DIR_MODE);
				mEpubImportSet.setDirTask(mDirTask);
				mDirTask.startDirProcess();
				break;
				
			// Undoes the import preparations (wake lock, buttons, orientation) after showing the
			// failure.
			case 100001://EPub dir error
				showAlertDialog("Fail");
				enableDownButtons();
				EPubDataViewer.getIns().releaseWakeLock();
				if (EBookDataViewer.isRotate()) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
				else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				break;
			}
		}
	};
	
	/**
	 * Clears the force flag so onDestroy does not start EBookMainTop a second time.
	 */
	public void finishFromTop() {
		mIsForceFinish = false;
		finish();
	}
	
	/**
	 * The cleanup is wrapped in one try, so a failure such as a null mImgCover after onCreate's
	 * early return is only logged and the force-finish restart below still runs. The bitmap is
	 * detached from both views before it is recycled.
	 */
	@Override
	protected void onDestroy() {
		EBookUtil.LogI(TAG, "onDestroy()");
		try {
			EBookCommonData.setDetailAct(null);
			EBookDataViewer.setDetailStart(false);
			
			mImgCover.setImageBitmap(null);
			if ( mImgCoverLand != null ) {
				mImgCoverLand.setImageBitmap(null);
			}
			if ( mBitmapCover != null ) {
				mBitmapCover.recycle();
			}
			mBitmapCover = null;
			
			EBookDataViewer.getIns().setDetailHandler(null);
			System.gc();
		} catch ( Exception e ) {
			EBookUtil.LogE(TAG, "error destory : " + e.getMessage());
		}
		
		if ( mIsForceFinish ) {
			EBookUtil.LogI(TAG, "start lib on destory");
			Intent intent = new Intent(this, EBookMainTop.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		
		super.onDestroy();
	}

	/**
	 * Logs the request, then hands an existing file to any app that accepts the PDF type, and
	 * shows an alert if none does. A missing file resets the PDF record and the library entry so
	 * the book can be downloaded again.
	 */
	private void showPdfViewer() {
		EBookUtil.requestLog(this, mCode);
		
		File _file = EBookUtil.getPdfFile( mCode);
		if ( _file.exists() ) {
			Uri _uri = Uri.fromFile(_file);
			
			Intent _it = new Intent(Intent.ACTION_VIEW);
			_it.setDataAndType(_uri, "application/pdf");
			_it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				startActivity(_it);
			} catch ( ActivityNotFoundException e ) {
				showAlertDialog(R.string.msg_no_pdf_app);
				return;
			}
		}
		else {
			EBookDBManager.getInstance(this).insertPdf(mCode, false);
			EBookDBManager.getInstance(this).deleteMyLib(mCode);
			showAlertDialog(R.string.msg_download_error);
			return;
		}
	}
	/**
	 * Returns the text after the last dot, e.g. "/a/b.docx" gives "docx"; with no dot, lastIndexOf
	 * returns -1 and the whole string comes back.
	 */
	public String getExtension(String uri){	    
	    int dot = uri.lastIndexOf(".");
	    return uri.substring(dot + 1, uri.length());
	}

	/**
	 * Takes the stored file name, resolves it to a file and checks that it exists; an empty name
	 * or missing file resets the MS record and the library entry. Otherwise the extension picks
	 * the MIME type, and an unlisted extension leaves the intent without data or type.
	 */
	public void showMsViewer() {
		EBookUtil.requestLog(this, mCode);
	    String strMainFile = EBookDBManager.getInstance(this).getFileMs(mCode);
		boolean _is = false;
		if ( strMainFile != null && !"".equals(strMainFile) ) {
			_is = true;
	    } 
	    
		File _file = null;
		if ( _is ) {
			_file = EBookUtil.getMsFileOriginal(mCode, strMainFile);
			_is = _file.exists();
		}
		if ( !_is ) {
			EBookDBManager.getInstance(this).insertMs(mCode, false);
			EBookDBManager.getInstance(this).deleteMyLib(mCode);
			showAlertDialog(R.string.msg_download_error);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.addCategory(Intent.CATEGORY_DEFAULT); 

	    String extension = getExtension(_file.getAbsolutePath());

	    if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")) {
	    intent.setDataAndType(Uri.fromFile(_file), "application/msword");
	} else if (extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx")) {
	    intent.setDataAndType(Uri.fromFile(_file), "application/vnd.ms-excel");
	} else if (extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx")) {
	    intent.setDataAndType(Uri.fromFile(_file), "application/vnd.ms-powerpoint");
	} else if (extension.equalsIgnoreCase("pdf")) {
	    intent.setDataAndType(Uri.fromFile(_file), "application/pdf");
	} else if (extension.equalsIgnoreCase("hwp")) {
	     intent.setDataAndType(Uri.fromFile(_file), "application/haansofthwp");
	}
	
	// Checking for a matching activity first means startActivity is never reached without a
	// handler, so no ActivityNotFoundException needs catching here.
	if(getPackageManager().queryIntentActivities(intent, PackageManager.GET_META_DATA ).size()!=0){
	     startActivity(intent);
	}else {
	    Toast.makeText(this,  " could not file Application in this device for this file, "+strMainFile+" please install Application for this file", Toast.LENGTH_SHORT).show();
	}
	}
	public String getBookTitle() {
		return mTitle;
	}
	
	/**
	 * Re-enables both download buttons, skipping the landscape one on large screens, where it is
	 * null.
	 */
	private void enableDownButtons() {
		mBtnDown.setEnabled(true);
		if (mBtnDownLand != null) {
			mBtnDownLand.setEnabled(true);
		}
	}
	
	public String getFileUptime() {
		return mUptime;
	}
	
	private void showToast(int strId) {
		Toast.makeText(this, strId, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Set when the memory-issue message arrives, just before this activity finishes.
	 */
	boolean mIsMemIssue = false;
}
