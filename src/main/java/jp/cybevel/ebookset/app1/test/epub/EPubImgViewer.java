package jp.cybevel.ebookset.app1.test.epub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.cybevel.ebook3.commonactivity.EPubViewerInterface;
import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebook3.resaddress.EBookResAdd;
import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubData;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubdata.EPubFileData;
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;
import jp.cybevel.ebookset.cloud.epubtask.EPubVideoTask;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;
import jp.cybevel.ebookset.cloud.epubview.ImgFlipper;
import jp.cybevel.ebookset.cloud.task.LogTask;

/**
 * Reader for fixed-layout EPUB books (EPubDBManager.isFixedLay), started by EBookDetail and
 * EBookBridge after EPubTask.checkDir and EPubDataViewer.setScreenMode. Each spine file is one
 * page, shown whole: the page is zoomed to fit the screen by the size of its viewport meta.
 * Swipes reach pageFilp through the ImgFlipper; a tap shows or hides the menus (checkScreen).
 */
public class EPubImgViewer extends EBookBaseActivity implements EPubViewerInterface {

	final String TAG = "EPubImgViewer";

	final String JS_INTERFACE = "jshandler";

	// a video link was tapped (playVideo)
	final int MSG_PLAY_VIDEO = 50002;

	private ImgFlipper mFlipper;
	private WebView mWebView;
	private ImageView mImgSnap;
	private View mTopBtns;
	private View mBottomBtns;
	private SeekBar mSeekPage;
	private TextView mTxtPage;
	private ImageButton mBtnBookmark;
	private ImageButton mBtnAudio;

	private EPubDialogSettingImg mDialogSetting;

	private String mCode;
	private ArrayList<String> mFileList;
	private int mTotalPage = 0;
	private int mCurPage = 1;
	private boolean mIsFlipLeft;

	private MediaPlayer mAudioPlayer;
	private String mAudioPath;

	private int mBrightValue = 20;
	private String mStartTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EPubUtil.LogI(TAG, "onCreate()");
		setContentView(R.layout.act_epub_img_viewer);

		EBookCommonData.setEpubImgViewer(this);
		EPubDataViewer.setViewerStart(true);
		if (EPubDataViewer.getIns() == null) {
			EPubDataViewer.initIns();
		}

		mCode = EPubTask.getCurCode();
		mStartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

		// a fixed layout is drawn for one orientation: landscape books (10001) in landscape
		if (EPubDataViewer.getScreenMode() == EPubDataViewer.SCREEN_MODE_LAND) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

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
		settings.setAllowFileAccess(true);
		settings.setDefaultTextEncodingName("utf-8");
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.addJavascriptInterface(new JsHandler(), JS_INTERFACE);
		mWebView.setWebViewClient(new ViewerClient());
		mGesture = new GestureDetector(this, mTapListener);
		mWebView.setOnTouchListener(mTouchListener);

		ArrayList<EPubFileData> fileList = EPubDBManager.getInstance(this).getFileList(mCode);
		if (fileList != null) {
			mFileList = EPubUtil.convertToFileData(fileList);
		}
		if (mFileList == null) {
			EPubUtil.LogE(TAG, "no file list " + mCode);
			showFailDialog();
			return;
		}

		mTotalPage = mFileList.size();
		mSeekPage.setMax(mTotalPage - 1);
		EPubDataViewer.getIns().initFavList(EPubDBManager.getInstance(this).getFavList(mCode));
		EPubDataViewer.getIns().processFavPage(mTotalPage);

		int page = 1;
		String lastPage = EPubDBManager.getInstance(this).getLastPage(mCode);
		if (lastPage != null) {
			page = getPageFromRatio(Float.parseFloat(lastPage));
		}
		showPage(page);
	}

	/**
	 * Page p of n is kept as the ratio p / n, as EPubDataViewer.processFavPage reads it back (int
	 * of ratio times pages); the 0.01 keeps float rounding from giving p - 1.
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

	private void showPage(int page) {
		mCurPage = page;
		setAudio("");
		EPubUtil.LogI(TAG, "showPage " + page + " : " + mFileList.get(page - 1));
		mWebView.loadUrl(EPubDataViewer.URL_SCHEME + mFileList.get(page - 1));
		updatePageInfo();
	}

	private void updatePageInfo() {
		mSeekPage.setProgress(mCurPage - 1);
		mTxtPage.setText(mCurPage + " / " + mTotalPage);
		EPubUtil.checkBookmarkPage(mBtnBookmark, mCurPage);
	}

	/**
	 * Zooms the page so the viewport size of its meta ("width=600, height=800") fits the page
	 * area (the flipper, which the WebView fills); a page without one is shown as it lays out.
	 */
	private void fitPage(String size) {
		if (size == null) {
			return;
		}
		Matcher width = Pattern.compile("width\\s*=\\s*([0-9.]+)").matcher(size);
		Matcher height = Pattern.compile("height\\s*=\\s*([0-9.]+)").matcher(size);
		if (!width.find() || !height.find()) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		float scaleW = (mFlipper.getWidth() / density) / Float.parseFloat(width.group(1));
		float scaleH = (mFlipper.getHeight() / density) / Float.parseFloat(height.group(1));
		float scale = Math.min(scaleW, scaleH);
		EPubUtil.LogI(TAG, "fitPage " + size + " scale " + scale);
		if (scale > 0) {
			mWebView.loadUrl(EPubDataViewer.JS_DEF + "document.documentElement.style.zoom='" + scale + "';");
		}
	}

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
		// a left swipe brings the next page in from the right
		startFlip(smooth);
		showPage(page);
	}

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
	 * Taps go to checkScreen and to the page's links; moves are kept from the WebView, the page
	 * being shown whole.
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
			EPubUtil.LogI(TAG, "onPageFinished " + url);
			// viewport size and audio of the page, video links: jsNormalEnd
			view.loadUrl(EPubDataViewer.JS_DEF + EPubData.getCheckMetaJs() + EPubData.getCheckAudioJs() + EPubData.getCheckVideoJs()
					+ EPubData.getNormalEnd());
			view.loadUrl(EPubDataViewer.JS_DEF + "normalEnd();");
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

	/**
	 * Files of the book are named relative to the shown page.
	 */
	private File getBookFile(String path) {
		File dir = new File(mFileList.get(mCurPage - 1)).getParentFile();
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
	 * The audio of the shown page (first audio source, "" for none) plays from the audio button.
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

	public int getBrightValue() {
		return mBrightValue;
	}

	public void setBrightValue(int value) {
		mBrightValue = value;
	}

	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.imgbtn_viewer_back:
					showQuesMsg();
					break;

				case R.id.imgbtn_setting:
					mDialogSetting = new EPubDialogSettingImg(EPubImgViewer.this);
					mDialogSetting.show();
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
			if (mTotalPage < 1) {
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
		if (mTopBtns.getVisibility() == View.VISIBLE) {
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
		EBookCommonData.setEpubImgViewer(null);
		EPubDataViewer.setViewerStart(false);
		stopAudio();
		mHandler.removeCallbacksAndMessages(null);
		mWebView.stopLoading();
		if (EPubDataViewer.getIns() != null) {
			EPubDataViewer.getIns().clearData();
		}
		if (!isChangingConfigurations()) {
			sendLog();
		}
		super.onDestroy();
	}

	/**
	 * The usage log of the viewers (EBookViewer): open and close time, only for a logged-in
	 * member.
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
