/*
 * Holds the state both readers move through: mCurPage and mTotalPage, which the subclass's
 * showPage sets and updatePageInfo draws into the seek bar, the counter and the bookmark icon. A
 * page change runs startFlip to show a still image of the WebView, then showPage, then endFlip
 * once the subclass's scripts report back, which slides the WebView in. A subclass must call
 * setContentView, then initViews, then loadFileList before anything reads the views or mFileList.
 * onPause stores the page as a ratio; onDestroy releases audio, clears the shared EPubDataViewer
 * data and sends the usage log.
 */
package jp.cybevel.ebookset.app1.test.epub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import jp.cybevel.ebook3.commonactivity.EPubViewerInterface;
import jp.cybevel.ebook3.resaddress.EBookResAdd;
import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubData;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubdata.EPubFileData;
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;
import jp.cybevel.ebookset.cloud.epubtask.EPubVideoTask;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;
import jp.cybevel.ebookset.cloud.epubview.ImgFlipper;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * What the two EPUB readers share (EPubViewer for reflowable books, EPubImgViewer for fixed
 * layout ones): the page WebView in the ImgFlipper with the still image shown while it changes
 * page, the menus with the page seek bar, bookmark and audio buttons, pages kept as position
 * ratios, and the usage log. Each reader shows a page its own way (showPage).
 */
public abstract class EPubBaseViewer extends EBookBaseActivity implements EPubViewerInterface {

	final String TAG = getClass().getSimpleName();

	/**
	 * The name the page scripts use to call into Java; EPubViewer registers its search WebView
	 * under the same name.
	 */
	final String JS_INTERFACE = "jshandler";

	// a video link was tapped (playVideo / getDir)
	final int MSG_PLAY_VIDEO = 50002;

	protected ImgFlipper mFlipper;
	protected WebView mWebView;
	private ImageView mImgSnap;
	private View mTopBtns;
	private View mBottomBtns;
	protected SeekBar mSeekPage;
	private TextView mTxtPage;
	private ImageButton mBtnBookmark;
	private ImageButton mBtnAudio;

	protected String mCode;
	protected ArrayList<String> mFileList;
	/**
	 * Stays 0 until the subclass knows the page count; page turns, bookmarks, seeking and saving
	 * all check it first.
	 */
	protected int mTotalPage = 0;
	/**
	 * 1-based, while mFileList indexes and seek progress are 0-based, hence the +1 and -1 around
	 * them.
	 */
	protected int mCurPage = 1;
	/**
	 * The direction set by startFlip, which endFlip reads to choose the slide animation.
	 */
	private boolean mIsFlipLeft;

	/**
	 * Created on the first tap of the audio button and released whenever the audio of the shown
	 * file changes.
	 */
	private MediaPlayer mAudioPlayer;
	private String mAudioPath;

	private int mBrightValue = 20;
	/**
	 * A subclass can turn off the usage log that onDestroy sends.
	 */
	protected boolean mIsLog = true;
	/**
	 * The start of the reading session, paired with the time at onDestroy in the log.
	 */
	private String mStartTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EPubUtil.LogI(TAG, "onCreate()");

		// Marks a reader as open in the shared EPubDataViewer; onDestroy unmarks it.
		EPubDataViewer.setViewerStart(true);
		// Created only when missing; an instance that already exists is reused.
		if (EPubDataViewer.getIns() == null) {
			EPubDataViewer.initIns();
		}

		// The book code is read once at creation and used for every database call of this reader.
		mCode = EPubTask.getCurCode();
		mStartTime = EBookUtil.getCurrentDateTimeString();
	}

	/**
	 * The views both layouts have, after setContentView: the page WebView's scripts call
	 * jsHandler and its loads end in client.
	 */
	protected void initViews(Object jsHandler, WebViewClient client) {
		mFlipper = (ImgFlipper) findViewById(R.id.imgFliper);
		mWebView = (WebView) findViewById(R.id.web_epub);
		mImgSnap = (ImageView) findViewById(R.id.img_epub_snap);
		mTopBtns = findViewById(R.id.layout_top_btns);
		mBottomBtns = findViewById(R.id.layout_bottom_btns);
		mSeekPage = (SeekBar) findViewById(R.id.seek_page_selector);
		mTxtPage = (TextView) findViewById(R.id.txt_seek_page);
		mBtnBookmark = (ImageButton) findViewById(R.id.imgbtn_bookmark);
		mBtnAudio = (ImageButton) findViewById(R.id.btn_epub_audio);

		((TextView) findViewById(R.id.txt_viewer_title)).setText(EPubTask.getCurrentTitle());

		findViewById(R.id.imgbtn_viewer_back).setOnClickListener(mListener);
		findViewById(R.id.imgbtn_setting).setOnClickListener(mListener);
		mBtnBookmark.setOnClickListener(mListener);
		mBtnAudio.setOnClickListener(mListener);
		mSeekPage.setOnSeekBarChangeListener(mSeekListener);

		// the bookmark drawables of EPubUtil.checkBookmarkPage, as EBookViewer sets them
		EBookResAdd.DRAW_BOOKMARKED = R.drawable.viewer_btn_bookmark_marked;
		EBookResAdd.DRAW_BOOKNORMAL = R.drawable.viewer_btn_bookmark_normal;

		mFlipper.setSingleViewer(this);
		mFlipper.setImgBtnBookmark(mBtnBookmark);

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// File access lets the file URLs of the unpacked book load.
		settings.setAllowFileAccess(true);
		settings.setDefaultTextEncodingName("utf-8");
		// With no cache, a file changed on disk is read again rather than taken from the cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// Scripts reach the handler as window.jshandler; from API 17 only its @JavascriptInterface
		// methods are visible.
		mWebView.addJavascriptInterface(jsHandler, JS_INTERFACE);
		mWebView.setWebViewClient(client);
		mGesture = new GestureDetector(this, mTapListener);
		mWebView.setOnTouchListener(mTouchListener);
	}

	/**
	 * Reads the book's spine files into mFileList; false, with the fail dialog shown, when the
	 * book has none.
	 */
	protected boolean loadFileList() {
		// The database rows are converted to file paths; a null list leaves mFileList null, which
		// the next check treats as a failure.
		ArrayList<EPubFileData> fileList = EPubDBManager.getInstance(this).getFileList(mCode);
		if (fileList != null) {
			mFileList = EPubUtil.convertToFileData(fileList);
		}
		if (mFileList == null) {
			EPubUtil.LogE(TAG, "no file list " + mCode);
			// The dialog finishes the activity when confirmed; a caller must return as soon as
			// this method gives false.
			showFailDialog();
			return false;
		}
		return true;
	}

	/**
	 * Pages are kept as position ratios (bookmarks, last page) so they survive paging at another
	 * text size: page p of n is the end of that page, p / n, which EPubDataViewer.processFavPage
	 * turns back into p (int of ratio times pages); the 0.01 keeps float rounding from giving
	 * p - 1. At another page count it falls on the last page of the same stretch of text, e.g.
	 * page 1 of 3 is page 2 of 6.
	 */
	protected float getRatio(int page) {
		// Page 3 of 10 gives 3.01 / 10 = 0.301. Callers check mTotalPage > 0 first, because at 0
		// the float division gives infinity.
		return (page + 0.01f) / mTotalPage;
	}

	protected int getPageFromRatio(float ratio) {
		// Truncation gives the page back: 0.301 * 10 = 3.01 becomes 3. The same ratio at 20 pages
		// gives 6.02, so page 6. A ratio of 0 clamps to page 1, and one of 1 or more clamps to the
		// last page.
		int page = (int) (ratio * mTotalPage);
		if (page < 1) {
			page = 1;
		}
		if (page > mTotalPage) {
			page = mTotalPage;
		}
		return page;
	}

	protected abstract void showPage(int page);

	/**
	 * The checks of the loaded file that end in jsNormalEnd: viewport size, audio, video links.
	 */
	protected void loadNormalEnd() {
		// The first load defines the checks and normalEnd, and the second runs it; normalEnd
		// answers through jsNormalEnd on the subclass's JsHandler.
		mWebView.loadUrl(EPubDataViewer.JS_DEF + EPubData.getCheckMetaJs() + EPubData.getCheckAudioJs() + EPubData.getCheckVideoJs()
				+ EPubData.getNormalEnd());
		mWebView.loadUrl(EPubDataViewer.JS_DEF + "normalEnd();");
	}

	protected void updatePageInfo() {
		// Progress is zero-based, so page 1 is progress 0.
		mSeekPage.setProgress(mCurPage - 1);
		mTxtPage.setText(mCurPage + " / " + mTotalPage);
		EPubUtil.checkBookmarkPage(mBtnBookmark, mCurPage);
	}

	/**
	 * Shows the current screen as a still image in the flipper while the WebView changes page.
	 */
	protected void startFlip(boolean isLeft) {
		// With no snapshot the flip is skipped: the page changes in place, and mIsFlipLeft and the
		// flipping flag stay as they were.
		Bitmap bitmap = EPubUtil.getCurrentDisplay(mWebView);
		if (bitmap == null) {
			return;
		}
		mIsFlipLeft = isLeft;
		mImgSnap.setImageBitmap(bitmap);
		// While flipping is true, pageFilp ignores swipes until endFlip clears the flag.
		mFlipper.setFlipping(true);
		mFlipper.setStopAni();
		// Child 1 is the still image and child 0 is the WebView.
		mFlipper.setDisplayedChild(1);
	}

	/**
	 * Slides the WebView, now on the new page, in over the still image.
	 */
	protected void endFlip() {
		// Animates only when startFlip swapped the image in; otherwise it just clears the flipping
		// flag, so it can be called after a page change that had no flip.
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
		// Ignored before the page count is known, during a flip, and while the flipper is blocked.
		if (mTotalPage < 1 || mFlipper.isFlipping() || mFlipper.isBlock()) {
			return;
		}
		// toUp moves forward: from page 5 of 10, toUp gives 6 and otherwise 4.
		int page = toUp ? mCurPage + 1 : mCurPage - 1;
		if (page < 1) {
			showToast(R.string.msg_first_page);
			return;
		}
		if (page > mTotalPage) {
			showToast(R.string.msg_last_page);
			return;
		}
		// a left swipe brings the next page in from the right
		startFlip(smooth);
		showPage(page);
	}

	/**
	 * A tap on the page shows or hides the top and bottom menus.
	 */
	@Override
	public void checkScreen() {
		// Both bars follow the top one, so they always show and hide together.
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
	 * Taps go to checkScreen and to the page's links; moves are kept from the WebView, so a
	 * document moves by whole pages only and a fixed layout page stays shown whole.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Every event reaches the detector, including the moves that are then kept from the
			// WebView.
			mGesture.onTouchEvent(event);
			return event.getAction() == MotionEvent.ACTION_MOVE;
		}
	};

	/**
	 * The index in mFileList of the file shown.
	 */
	protected abstract int getShownFileIdx();

	/**
	 * Files of the book are named relative to the shown file.
	 */
	private File getBookFile(String path) {
		// A relative path resolves against the shown file's directory after URL decoding, so
		// "a%20b.mp3" names the file "a b.mp3".
		File dir = new File(mFileList.get(getShownFileIdx())).getParentFile();
		return new File(dir, Uri.decode(path));
	}

	/**
	 * Copies the video out of the app's storage (EPubVideoTask), which then opens a video player.
	 */
	protected void playVideo(String path) {
		// A null or empty path does nothing.
		if (path == null || path.equals("")) {
			return;
		}
		File src = getBookFile(path);
		// The destination directory is created before the copy, and the copy keeps the source
		// file's name.
		File sdDir = EPubUtil.getSdDir(EPubData.DIR_EPUB);
		sdDir.mkdirs();
		new EPubVideoTask(this).execute(src, new File(sdDir, src.getName()));
	}

	/**
	 * The audio of the shown file (first audio source, "" for none) plays from the audio button.
	 */
	protected void setAudio(String aud) {
		// Any player of the previous file is released first, so audio does not carry over to the
		// next page.
		stopAudio();
		if (aud == null || aud.equals("")) {
			mAudioPath = null;
			// With no audio the button is hidden; processAudio runs only from that button.
			mBtnAudio.setVisibility(View.GONE);
		} else {
			mAudioPath = getBookFile(aud).getAbsolutePath();
			mBtnAudio.setVisibility(View.VISIBLE);
		}
	}

	private void processAudio() {
		try {
			// The player is built and prepared synchronously on the first tap for the current
			// path; later taps toggle play and pause on it.
			if (mAudioPlayer == null) {
				mAudioPlayer = new MediaPlayer();
				mAudioPlayer.setDataSource(mAudioPath);
				mAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// At the end of the file the button shows play again; the player is kept,
						// and the next tap starts it from the beginning.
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
			// release frees the native player; the field is set to null so the next tap builds a
			// new one.
			mAudioPlayer.release();
			mAudioPlayer = null;
		}
		mBtnAudio.setBackgroundResource(R.drawable.btn_play);
	}

	public int getBrightValue() {
		return mBrightValue;
	}

	public void setBrightValue(int value) {
		mBrightValue = value;
	}

	/**
	 * The setting button opens the reader's own settings dialog.
	 */
	protected abstract void showSettingDialog();

	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicks from the four buttons registered in initViews.
			switch (v.getId()) {
				case R.id.imgbtn_viewer_back:
					showQuesMsg();
					break;

				case R.id.imgbtn_setting:
					showSettingDialog();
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
		// No bookmarks before the page count is known.
		if (mTotalPage < 1) {
			return;
		}
		EPubDataViewer viewer = EPubDataViewer.getIns();
		// Toggles: a bookmarked page loses its mark, and any other page gains one stored with its
		// ratio.
		if (viewer.isContainFavPage(mCurPage)) {
			viewer.removeFavPage(mCurPage);
		} else {
			viewer.addFavPage(getRatio(mCurPage), mCurPage, mBtnBookmark);
		}
		EPubUtil.checkBookmarkPage(mBtnBookmark, mCurPage);
		// The whole list is written after each change, so the database always matches the viewer's
		// list.
		EPubDBManager.getInstance(this).insertFav(mCode, viewer.getFavList());
	}

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// While the thumb is dragged only the counter changes; the page loads when the finger
			// lifts.
			if (fromUser) {
				mTxtPage.setText((progress + 1) + " / " + mTotalPage);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// When no page can be loaded, the bar snaps back to the page that is shown.
			if (mTotalPage < 1 || mFlipper.isBlock()) {
				updatePageInfo();
				return;
			}
			// Progress 0 is page 1.
			showPage(seekBar.getProgress() + 1);
		}
	};

	/**
	 * The dialog cannot be cancelled, so only Yes (finish) or No closes it.
	 */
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

	protected void showFailDialog() {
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
		// Back first hides the menus; only when they are hidden does it ask whether to quit.
		if (mTopBtns.getVisibility() == View.VISIBLE) {
			checkScreen();
		} else {
			showQuesMsg();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The last page is saved as a ratio string, which the readers read back with
		// Float.parseFloat; it is skipped before pages are known, which also keeps getRatio from
		// dividing by 0.
		if (mTotalPage > 0) {
			EPubDBManager.getInstance(this).insertLastPage(mCode, String.valueOf(getRatio(mCurPage)));
		}
		// Audio pauses when the reader leaves the screen; the player is kept, so a later tap
		// resumes it.
		if (mAudioPlayer != null && mAudioPlayer.isPlaying()) {
			mAudioPlayer.pause();
			mBtnAudio.setBackgroundResource(R.drawable.btn_play);
		}
	}

	@Override
	protected void onDestroy() {
		EPubUtil.LogI(TAG, "onDestroy()");
		EPubDataViewer.setViewerStart(false);
		// Releases the MediaPlayer before the views go away.
		stopAudio();
		mWebView.stopLoading();
		if (EPubDataViewer.getIns() != null) {
			EPubDataViewer.getIns().clearData();
		}

		// a rotation only recreates the reader: the reading goes on
		if (mIsLog && !isChangingConfigurations()) {
			// One log entry for the session, from the start time taken in onCreate to now.
			EBookUtil.requestLog(getApplicationContext(), mCode, mStartTime, EBookUtil.getCurrentDateTimeString());
		}
		super.onDestroy();
	}
}
