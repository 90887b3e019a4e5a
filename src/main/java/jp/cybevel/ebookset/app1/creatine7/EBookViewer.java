/*
 * Runs the e-book reading screen: an activity that shows pages in a two-view flipper, with
 * seek-bar, table-of-contents, bookmark and search navigation, memos, pen drawing and theme
 * colouring. Book state is shared with the task and view classes through the EBookDataViewer
 * singleton, and this activity registers its Handler there so background tasks can report back.
 * init() builds the UI and starts ImgInitTask, whose success message sets up the seek bar and then
 * the flipper, so any page load runs after the seek range exists. Page changes go through setPage
 * or changeScreenMode, which start a portrait or landscape bitmap task, or a multi-bitmap task for
 * streamed books. processDestroy tears everything down once, logs the reading session and saves
 * bookmarks and the last page, except when the memory-issue message triggered it.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.cybevel.ebook3.commonactivity.EBookViewerInterface;
import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebook3.resaddress.EBookResAdd;
import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.InfoContents;
import jp.cybevel.ebookset.cloud.data.MemoData;
import jp.cybevel.ebookset.cloud.data.SearchText;
import jp.cybevel.ebookset.cloud.db.EBookViewerDBManager;
import jp.cybevel.ebookset.cloud.task.BitmapTask;
import jp.cybevel.ebookset.cloud.task.BitmapTaskLand;
import jp.cybevel.ebookset.cloud.task.EBookAudioManager;
import jp.cybevel.ebookset.cloud.task.EBookBgmManager;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.task.ImgInitTask;
import jp.cybevel.ebookset.cloud.task.LogTask;
import jp.cybevel.ebookset.cloud.task.MultiBitmapTask;
import jp.cybevel.ebookset.cloud.task.MultiBitmapTaskLand;
import jp.cybevel.ebookset.cloud.task.MultiFlipInterface;
import jp.cybevel.ebookset.cloud.task.SearchTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.InfoDisplay;
import jp.cybevel.ebookset.cloud.view.ImgFlipper;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;
import jp.cybevel.ebookset.cloud.view.ViewTouchImageFix;

/**
 * Activity that owns the viewer UI and implements EBookViewerInterface, so dialogs, tasks and the
 * flipper can ask it for the handler, the current page and its buttons.
 */
public class EBookViewer extends EBookBaseActivity implements EBookViewerInterface {


    /**
     * Adds nothing to its parent; getClassByViewerMode returns it whenever the viewer mode is not
     * PORT, so portrait-only and landscape-capable viewing launch as two distinct activity classes
     * with the same code.
     */
    public static class Landscape extends EBookViewer {
    }

    /**
     * Per-channel tolerance used by match(); a channel matches only when it differs from
     * FROM_COLOR by less than 3.
     */
    private final static int THRESHOLD = 3;
    /**
     * Reference RGB that match() compares each channel against, indexed red, green, blue.
     */
    private final static int[] FROM_COLOR = {255, 255, 255};

    final String TAG = "EBookViewer";

    /**
     * Handler code for the branch that measures the pen preview container and stores
     * mPenWidthRatio.
     */
    private final int MSG_INIT = 100010;
    /**
     * Handler code posted 700 ms after the pen colour menu opens, so the width preview is
     * recalculated a second time.
     */
    private final int MSG_CHECK_PEN_WIDTH = 900111;

    /**
     * App-indexing client built in onCreate, connected in onStart and disconnected in onStop;
     * onStart relies on onCreate having built it.
     */
    private GoogleApiClient client;

    /**
     * Becomes true at the end of setFliperImage; onConfigurationChanged ignores rotations until
     * then, because there are no page views to reload.
     */
    boolean isInit = false;
    /**
     * Read from the "isFromBridge" intent extra; processDestroy uses it to choose which closing
     * branch it logs.
     */
    boolean mIsFromBridge;
    /**
     * Reset to 20 on every init; only exposed through the getter and setter, which other classes
     * may use.
     */
    private int mBrightValue = 0;
    /**
     * Controls whether processDestroy sends a session log. False when the intent carries
     * "viewernotlogkey" as true or when init force-finishes.
     */
    private boolean mIsLog = true;

    /**
     * Pen page list filled from the database by processPenInit for the current book; handed out by
     * getPenPageList and cleared in processDestroy.
     */
    private ArrayList<Integer> mPageList;

    /**
     * Set when init finds no shared book data and finishes at once; processDestroy checks it
     * before logging a bridge result, and finishFromTop clears it.
     */
    private boolean mIsForceFinish = false;
    /**
     * Opening time of the session, formatted as yyyy-MM-dd HH:mm:ss in init and sent as open_time
     * in the close log.
     */
    private String mStartTime = null;

    private ContentsAdapter adapter;
    private BookmarkAdapter bookmarkAdapter;

    private FrameLayout mLayViewer;
    private ListView contentsList, bookmarkList;
    private RelativeLayout contentsLayout;
    private View mBookmarkLayout;
    /**
     * Table-of-contents entries parsed from the book's contents string; stays null when the book
     * has none, and is cleared in processDestroy.
     */
    private ArrayList<InfoContents> contents = null;

    /**
     * Page requested through the "url_page" intent extra, or -1 for none. When set, setFliperImage
     * skips loading page 1 and jumps straight to it, and the resume-last-page dialog is not
     * offered.
     */
    int mSchemePage = -1;

    private ImageButton mImgBtnSetBookmark, mImgBtnSearch, mImgBtnSetPen;

    private ImageButton mImgBtnBookmark, mImgBtnContent, mImgBtnSetting, mImgBtnMenu, mImgBtnComment, mImgBtnBack;

    private TextView mTxtBookmarkTitle;

    private LinearLayout mBottomBtns;
    private RelativeLayout mLayoutBtnSet, mTopBtns;
    private View mBtnPenClose, mBtnPenSetting;

    /**
     * Shared by the pen top bar and its close and setting buttons. Every path returns true, so
     * touches are consumed and never reach the page image under the bar.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

        public boolean onTouch(View v, MotionEvent event) {

            // The bar itself only swallows touches; button handling below applies just to the two
            // buttons.
            if (v.getId() == R.id.layout_pen_top) {
                return true;
            }

            // The cases use KeyEvent constants, whose values 0 and 1 equal MotionEvent.ACTION_DOWN
            // and ACTION_UP, so they match touch down and up; the pressed state drives the
            // button's drawable.
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN: {
                    v.setPressed(true);
                    return true;
                }
                case KeyEvent.ACTION_UP: {
                    v.setPressed(false);

                    if (v.getId() == R.id.btn_pen_close) {
                        // Leaving pen mode: the flag is cleared first, then the displayed page
                        // view is told which page the drawing belongs to, then the pen panel is
                        // hidden.
                        EBookDataViewer.setIsPen(false);

                        ((ViewTouchImage) mFlipper.getChildAt(mFlipper.getDisplayedChild())).checkPenDoen(mCurPage);

                        mLayPenSet.setVisibility(RelativeLayout.GONE);

                        // Only when entering pen mode forced portrait is auto-rotation switched
                        // back on, so a user-chosen fixed orientation is left alone.
                        if (mIsPreScreenSensor) {
                            mIsPreScreenSensor = false;
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }


                    } else if (v.getId() == R.id.btn_pen_setting) {

                        // Toggles the pen menu; in both directions the colour submenu ends up
                        // hidden, so it never stays open without its parent menu.
                        if (mLayPenMenu.getVisibility() == View.VISIBLE) {
                            mLayPenMenu.setVisibility(View.GONE);
                            mLayPenColorMenu.setVisibility(View.GONE);
                        } else {
                            mLayPenMenu.setVisibility(View.VISIBLE);
                            mLayPenColorMenu.setVisibility(View.GONE);

                        }

                    }
                    return true;
                }
            }

            return true;
        }

    };

    /**
     * True while the bookmark panel is in delete mode; item taps then open a delete confirmation
     * instead of jumping to the page.
     */
    boolean mIsDeleteMode = false;

    /**
     * Current page, 1-based. The seek listeners overwrite it live while the thumb is dragged, and
     * processDestroy saves it as the last page.
     */
    int mCurPage = 1;
    /**
     * Page last reported through setSeekProgress; a drag that ends with mCurPage equal to it does
     * not reload anything.
     */
    int mPrePage = 1;
    int mSeekPageValueReverse = 0;
    /**
     * Seek listener for books read in reverse, where the bar runs from the last page down. With
     * mSeekMaxValue 10, progress 0 is page 10 and progress 9 is page 1.
     */
    OnSeekBarChangeListener mSeekListenerReverse = new OnSeekBarChangeListener() {

        public void onStopTrackingTouch(SeekBar seekBar) {

            // If the thumb is released on the page already shown, skip the reload; the page label
            // still reflects the drag.
            if (mPrePage == mCurPage) {
                return;
            }

            setPage(mSeekPageValueReverse);

        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Mirrors the progress against the maximum page value: progress 3 with mSeekMaxValue
            // 10 gives page 7.
            mSeekPageValueReverse = mSeekMaxValue - progress;

            mTextSeek.setText(mSeekPageValueReverse + " / " + mSeekMaxValue);
            mCurPage = mSeekPageValueReverse;

        }

    };

    int mSeekPageValue = 0;
    /**
     * Seek listener for normal reading order, where progress p stands for page p + 1.
     */
    OnSeekBarChangeListener mSeekListener = new OnSeekBarChangeListener() {

        public void onStopTrackingTouch(SeekBar seekBar) {

            if (mPrePage == mCurPage) {
                return;
            }

            setPage(mSeekPageValue);

        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // With mSeekMaxValue 10 the bar's maximum is 9, so progress 0 to 9 maps to pages 1 to
            // 10.
            mSeekPageValue = progress + 1;

            mTextSeek.setText(mSeekPageValue + " / " + mSeekMaxValue);
            mCurPage = mSeekPageValue;


        }

    };

    /**
     * mImg1 and mImg2 are the two page views the flipper alternates between; mCurImageView is the
     * one pen, colour and slide commands go to, set through setCurImageView.
     */
    ViewTouchImage mImg1, mImg2, mCurImageView;

    private ImgFlipper mFlipper;
    private SeekBar mSeekPage, mSeekPenAlpha, mSeekPenWidth, mSeekPenRed, mSeekPenGreen, mSeekPenBlue;
    private TextView mTextSeek;
    TextView mTxtTitle;
    /**
     * Latest portrait and landscape load tasks; handler code 2007 cancels and drops both.
     */
    BitmapTask mBitmapTask = null;
    BitmapTaskLand mBitmapTaskLand = null;

    private RelativeLayout mLayPenSet, mLayPenTop;
    private View mLayPenMenu, mLayPenColorMenu, mLayPenSelectRgb, mLayPenSelectColor, mBtnTapRgb, mBtnTapColor;


    private View mBgPenPreview, mImgPenPreview;
    /**
     * Preview pixels per pen-width unit, equal to the preview height divided by the width bar's
     * maximum of 30. It is recomputed before use because the height is known only after layout.
     */
    private float mPenWidthRatio;

    /**
     * Pen colour as an ARGB int. Preset buttons build it with the alpha bar's value; the RGB bars
     * rebuild it with Color.rgb, which always sets alpha to 255.
     */
    private int mPenColor;
    private View mBtnPenStraight, mBtnPenCurve;

    private View mRellaySearch;
    private Button mBtnSearchList;
    private ImageButton mBtnSearchClose;
    private ListView mSearchListView;
    private SearchAdapter mSearchAdapter;

    /**
     * Records that entering pen mode forced portrait, so closing the pen panel can restore sensor
     * orientation.
     */
    private boolean mIsPreScreenSensor = false;

    /**
     * Thumbnail view hidden in init; other classes reach it through getThumbImg.
     */
    private ViewTouchImageFix mTimgThumb;


    /**
     * Single click dispatcher for the viewer's buttons, switching on view id. Pen actions act on
     * mCurImageView, so they assume the flipper has been built.
     */
    View.OnClickListener mListener = new View.OnClickListener() {

        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.btn_pen_curve: {


                    setIsPenCurve(true);

                    break;
                }
                case R.id.btn_pen_straight: {


                    setIsPenCurve(false);

                    break;
                }

                case R.id.btn_pen_undo: {

                    mCurImageView.undoPen();

                    break;
                }
                case R.id.btn_pen_clear: {

                    showPenClearDialog();

                    break;
                }

                case R.id.btn_search_close: {

                    closeSearch();
                    break;
                }
                case R.id.btn_search_list: {

                    // INVISIBLE rather than GONE keeps the list's space in the search panel while
                    // hidden; the button label always names the action the next tap performs.
                    if (mSearchListView.getVisibility() == View.VISIBLE) {

                        mSearchListView.setVisibility(View.INVISIBLE);
                        ((TextView) v).setText(R.string.show_search);
                    } else {

                        mSearchListView.setVisibility(View.VISIBLE);
                        ((TextView) v).setText(R.string.hide_search);
                    }

                    break;
                }
                case R.id.btn_pen_color_menu: {


                    // Opening the colour menu resizes the width preview now and again 700 ms later
                    // through MSG_CHECK_PEN_WIDTH, each time from whatever height the preview has
                    // then.
                    if (mLayPenColorMenu.getVisibility() == View.VISIBLE) {

                        mLayPenColorMenu.setVisibility(View.GONE);
                    } else {

                        mLayPenColorMenu.setVisibility(View.VISIBLE);

                        checkPenWidthProgress();

                        mHandler.sendEmptyMessageDelayed(MSG_CHECK_PEN_WIDTH, 700);
                    }

                    break;
                }

                case R.id.btn_tap_pen_color: {

                    // Two-tab selector: the active tab's button is disabled and the other enabled,
                    // so only the inactive tab can be tapped.
                    mLayPenSelectColor.setVisibility(View.VISIBLE);
                    mLayPenSelectRgb.setVisibility(View.GONE);
                    mBtnTapColor.setEnabled(false);
                    mBtnTapRgb.setEnabled(true);
                    break;
                }
                case R.id.btn_tap_pen_rgb: {

                    // The RGB tab shows the bars preset from the current mPenColor channels, so
                    // dragging starts from the colour already in use.
                    mLayPenSelectColor.setVisibility(View.GONE);
                    mLayPenSelectRgb.setVisibility(View.VISIBLE);
                    mBtnTapColor.setEnabled(true);
                    mBtnTapRgb.setEnabled(false);

                    //현제 펜색 위치에 위치
                    mSeekPenRed.setProgress(getPenRed());
                    mSeekPenGreen.setProgress(getPenGreen());
                    mSeekPenBlue.setProgress(getPenBlue());
                    break;
                }

                case R.id.btn_pen_black: {

                    // Preset colours keep the alpha bar's value: with alpha at 255, black gives
                    // 0xFF000000. setPenColor also pushes the colour to the current page view.
                    setPenColor(Color.argb(mSeekPenAlpha.getProgress(), 0, 0, 0));

                    break;
                }
                case R.id.btn_pen_red: {

                    setPenColor(Color.argb(mSeekPenAlpha.getProgress(), 255, 0, 0));

                    break;
                }
                case R.id.btn_pen_green: {

                    setPenColor(Color.argb(mSeekPenAlpha.getProgress(), 0, 255, 0));

                    break;
                }
                case R.id.btn_pen_blue: {

                    setPenColor(Color.argb(mSeekPenAlpha.getProgress(), 0, 0, 255));

                    break;
                }
                case R.id.btn_pen_yellow: {

                    setPenColor(Color.argb(mSeekPenAlpha.getProgress(), 255, 255, 0));

                    break;
                }
                case R.id.btn_pen_purple: {

                    setPenColor(Color.argb(mSeekPenAlpha.getProgress(), 128, 0, 128));

                    break;
                }
                case R.id.btn_pen_skyblue: {

                    setPenColor(Color.argb(mSeekPenAlpha.getProgress(), 0, 255, 255));

                    break;
                }
                case R.id.btn_pen_brown: {

                    setPenColor(Color.argb(mSeekPenAlpha.getProgress(), 153, 102, 51));

                    break;
                }


                // The contents button only has this listener when the book has a table of
                // contents; it hides the button set and toggles the contents panel.
                case R.id.imgbtn_contents:
                    mLayoutBtnSet.setVisibility(RelativeLayout.GONE);

                    if (contentsLayout.getVisibility() == RelativeLayout.GONE) {
                        contentsLayout.setVisibility(RelativeLayout.VISIBLE);
                    } else {
                        contentsLayout.setVisibility(RelativeLayout.GONE);
                    }

                    break;
                // Bookmark toggle for the displayed page. The page number comes from the view's
                // Integer tag and is kept in the favourite list as a string.
                case R.id.imgbtn_set_bookmark: {

                    if (mFlipper == null) {
                        return;
                    }
                    final ViewTouchImage show = (ViewTouchImage) mFlipper.getChildAt(mFlipper.getDisplayedChild());
                    final String page = String.valueOf(((Integer) show.getTag()).intValue());

                    // An already bookmarked page is removed and its icon reset to the theme's
                    // normal drawable: base, white, or every other theme.
                    if (EBookDataViewer.getIns().isContainFav(page)) {

                        //북마크 제거
                        if (EBookEnterpr.themeColor.equals("base")) {

                            ((ImageButton) v).setBackgroundResource(R.drawable.viewer_btn_bookmark_normal);
                        } else if (EBookEnterpr.themeColor.equals("white")) {

                            ((ImageButton) v).setBackgroundResource(R.drawable.viewer_btn_bookmark_normal_black);
                        } else {

                            ((ImageButton) v).setBackgroundResource(R.drawable.viewer_btn_bookmark_normal_other);
                        }


                        EBookDataViewer.getIns().removeFavList(page);

                    } else {

                        //북마크 추가
                        mImgBtnSetBookmark.setClickable(false);
                        ((ImageButton) v).setBackgroundResource(R.drawable.viewer_btn_bookmark_marked);
                        // While a bookmark is added the button is made unclickable and is passed
                        // to addFavList together with the page.
                        EBookDataViewer.getIns().addFavList(page, mImgBtnSetBookmark);

                    }

                    break;
                }
                case R.id.imgbtn_set_memo: {

                    // Clickable is switched off around dialog creation to block a second tap;
                    // every exit path switches it back on.
                    v.setClickable(false);
                    if (mFlipper == null) {
                        v.setClickable(true);
                        return;
                    }
                    showMemoDialog();
                    v.setClickable(true);

                    break;
                }
                case R.id.imgbtn_set_pen: {

                    // Pen mode needs the page views, which exist only once setFliperImage has run.
                    if (mFlipper == null) {
                        return;
                    }

                    // Drawing is done in portrait: if rotation is allowed and the mode is not
                    // LAND_1, the screen is locked to portrait and mIsPreScreenSensor marks it for
                    // restoring when the pen closes.
                    if (EBookDataViewer.isRotate() && EBookTask.getViewerMode() != EBookTask.VIEWER_MODE.LAND_1) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        mIsPreScreenSensor = true;
                        EBookUtil.LogI(TAG, "set pen pre screen sensor");
                    }


                    // The pen flag is also read by handler code 5001, which will not turn sensor
                    // rotation back on while it is set.
                    EBookDataViewer.setIsPen(true);

                    mLayPenSet.setVisibility(RelativeLayout.VISIBLE);
                    mLayoutBtnSet.setVisibility(RelativeLayout.GONE);


                    // Pen drawing is enabled on whichever flipper child is on screen, not
                    // necessarily mCurImageView.
                    final ViewTouchImage show = (ViewTouchImage) mFlipper.getChildAt(mFlipper.getDisplayedChild());

                    show.setPen();


                    break;
                }
                case R.id.imgbtn_viewer_back:
                    // Calls the parent's back handling directly, skipping this class's
                    // onBackPressed panel checks and quit confirmation.
                    EBookViewer.super.onBackPressed();
                    break;
                case R.id.imgbtn_viewer_search:
                    showSearchDialog();
                    break;
                case R.id.imgbtn_bookmark:

                    mLayoutBtnSet.setVisibility(RelativeLayout.GONE);

                    // Opening the bookmark panel always leaves delete mode and refreshes the list,
                    // since bookmarks may have been added or removed since it was last shown.
                    if (mBookmarkLayout.getVisibility() == RelativeLayout.VISIBLE) {

                        mBookmarkLayout.setVisibility(RelativeLayout.GONE);
                    } else {

                        mTxtBookmarkTitle.setText(R.string.bookmark);

                        mIsDeleteMode = false;

                        bookmarkAdapter.notifyDataSetChanged();
                        mBookmarkLayout.setVisibility(RelativeLayout.VISIBLE);
                    }
                    break;
                case R.id.imgbtn_setting: {
                    showSettingDialog();
                    break;
                }

                case R.id.imgbtn_comment: {

                    showCommentDialog();

                    break;
                }

                case R.id.imgbtn_mail: {

                    showMailForward();

                    break;
                }


            }

        }
    };

    /**
     * Opens the comment dialog; its button is hidden in init, so this runs only if that visibility
     * is changed.
     */
    private void showCommentDialog() {
        new EBookDialogComment(this).show();
    }

    /**
     * Shares a link for the current page through the system chooser. The text is the mail request
     * URL, then "/?", then the parameters built for mCurPage.
     */
    private void showMailForward() {

        EBookUtil.LogI(TAG, "show mail forward!!!!");

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/html");
        // mCurPage is the page last reached by paging or dragging the seek bar, so it is what the
        // link points to.
        sendIntent.putExtra(Intent.EXTRA_TEXT, EBookAddData.getIns().getUrlMailRequest() +
                "/?" + EBookAddData.getIns().getParamMailRequest(String.valueOf(mCurPage)));
        startActivity(Intent.createChooser(sendIntent, "Send E-Mail"));


    }

    /**
     * Set at the start of processDestroy; onDestroy checks it so teardown runs once even after the
     * memory-issue handler has already run it.
     */
    boolean mIsDestory = false;

    public int getBrightValue() {
        return mBrightValue;
    }

    public void setBrightValue(int brightValue) {
        this.mBrightValue = brightValue;
    }

    /**
     * Wraps init with a temporary change to the system auto-rotate setting: when the activity is
     * requested in landscape and settings may be written, rotation is switched on during init and
     * then put back to its previous value.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_viewer);

        EBookUtil.LogI(TAG, "onCreate()");

        int canX = 0;
        int oldScreen = 0;

        try {
            // ACCELEROMETER_ROTATION is 1 when auto-rotate is on; if the setting is missing the
            // saved value falls back to 0.
            oldScreen = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION);

        } catch (Settings.SettingNotFoundException e) {
            EBookUtil.LogI(TAG, "error " + e.getMessage());
            oldScreen = 0;
        }

        // canX becomes 1 when system settings may be written: on API 23 and later only if canWrite
        // grants it, below 23 without a check.
        if ((Build.VERSION.SDK_INT >= 23 && Settings.System.canWrite(this)) ||
                (Build.VERSION.SDK_INT < 23)) {

            ++canX;
        }

        // Auto-rotate is forced on only for a landscape request; for other orientations the
        // setting is just rewritten with its own old value afterwards.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {


            if (canX != 0) {

                android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 1);
            }
        }

        init();

        // Restores the value read before init, so the user's auto-rotate setting is unchanged once
        // onCreate returns.
        if (canX != 0) {
            android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, oldScreen);
        }

        // Built here but connected only in onStart, which the platform calls after onCreate.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();


    }

    /**
     * The hardware menu key toggles the bottom button set and is consumed; all other keys go to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {

            EBookUtil.LogI(TAG, "menukey");

            if (mLayoutBtnSet.getVisibility() == RelativeLayout.VISIBLE) {
                mLayoutBtnSet.setVisibility(RelativeLayout.GONE);
            } else {
                mLayoutBtnSet.setVisibility(RelativeLayout.VISIBLE);
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the viewer: resets flags, loads per-book data from the database, sizes and wires
     * every control, applies the theme, and starts ImgInitTask, whose result arrives at the
     * handler as 3001 or 3002. It must run before any other method touches the views.
     */
    void init() {

        mIsForceFinish = false;
        mUserQuit = false;

        mIsFromBridge = false;
        EBookDataViewer.setViewerStart(true);

        // Without shared book data nothing can be shown: the activity finishes at once, without a
        // session log; processDestroy later returns early after unregistering the viewer.
        if (EBookDataViewer.getIns() == null) {

            EBookUtil.LogE(TAG, "force finish()");
            mIsForceFinish = true;
            mIsLog = false;
            finish();
            return;
        }

        // Rotation permission is computed before anything reads isRotate, as the pen button and
        // handler code 5001 do.
        EBookDataViewer.checkRotate(this);

        //펜 세팅 초기화
        EBookDataViewer.setIsPen(false);

        // Fresh list each init; processPenInit fills it for the current book code.
        mPageList = new ArrayList<Integer>();

        EBookViewerDBManager.getInstance(this).
                processPenInit(EBookDataViewer.getIns().getCurrentBookCode(), mPageList);

        try {
            // Any failure reading the extra falls back to logging enabled.
            if (this.getIntent().getBooleanExtra("viewernotlogkey", false)) {

                mIsLog = false;
            } else {
                mIsLog = true;
            }

        } catch (Exception e) {
            EBookUtil.LogE(TAG, "exception not log extra : " + e.getMessage());
            mIsLog = true;
        }

        // Uses the device's default locale and time zone; close_time in processDestroy uses the
        // same pattern, so the two match.
        mStartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        // Registers this activity as the current viewer; processDestroy sets it back to null.
        EBookCommonData.setViewer(this);

        //메모 페이지 정보 쿼리
        mMemoPageList = EBookViewerDBManager.getInstance(this).
                getMemoPageList(EBookDataViewer.getIns().getCurrentBookCode());

        mColorTitle = Color.rgb(156, 80, 7);

        mBrightValue = 20;

        // Large and extra-large screens get the longer 4500 ms map delay and count as large when
        // the bar sizes below are chosen.
        final int screen = InfoDisplay.getIns().getScreenLayoutSize(this);
        if (screen == Configuration.SCREENLAYOUT_SIZE_XLARGE
                || screen == Configuration.SCREENLAYOUT_SIZE_LARGE) {

            EBookDataViewer.setLargeScreen(true);
            EBookDataViewer.getIns().setMapDelay(4500);
        } else {

            EBookDataViewer.setLargeScreen(false);
            EBookDataViewer.getIns().setMapDelay(4000);
        }


        // Lets EBookDataViewer users post the message codes handled by mHandler to this activity.
        EBookDataViewer.getIns().setViewerHandler(mHandler);
        EBookDataViewer.getIns().setScreenMode(10002);

        // The start-up display size becomes the stored viewer width and height, from which every
        // bar and button below is sized.
        Display display = getWindowManager().getDefaultDisplay();

        EBookDataViewer.getIns().setWidth(display.getWidth());
        EBookDataViewer.getIns().setHeight(display.getHeight());

        // Bookmarks for this book are loaded before the bookmark adapter is created from
        // getFavList below.
        EBookDataViewer.getIns().setFavList(EBookViewerDBManager.getInstance(this).
                getFavList(EBookDataViewer.getIns().getCurrentBookCode()));

        contentsLayout = (RelativeLayout) findViewById(R.id.pageMenuContentsLayout);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            EBookDataViewer.getIns().setCacheMax(2);
            EBookDataViewer.getIns().setBitmapSsize(1, null);
            EBookDataViewer.getIns().setScaleMax(2.5f);

        } else {

            EBookDataViewer.getIns().setCacheMax(2);
            EBookDataViewer.getIns().setBitmapSsize(1, null);
            EBookDataViewer.getIns().setScaleMax(2.5f);

        }

        // Divisors of the screen's long side: a larger divisor gives smaller bars and buttons.
        // These defaults apply to small screens whose short side is 800 px or less.
        int topDiv = 16;
        int setBtnDiv = 20;
        int setMarginBtnDiv = 6;
        int bottomTabDiv = 13;

        int minSize = Math.min(EBookDataViewer.getIns().getWidth(),
                EBookDataViewer.getIns().getHeight());

        // A short side over 800 px wins over the large-screen flag. On 1080x1920 the bottom bar is
        // 1920 / 18 = 106 px high instead of 1920 / 13 = 147.
        if (minSize > 800) {

            topDiv = 19;
            setBtnDiv = 26;
            setMarginBtnDiv = 4;
            bottomTabDiv = 18;

        } else if (EBookDataViewer.isLargeScreen()) {

            topDiv = 18;
            setBtnDiv = 25;
            setMarginBtnDiv = 4;
            bottomTabDiv = 17;

        }


        //설정 세팅
        mLayPenSet = (RelativeLayout) findViewById(R.id.layout_pen_set);
        mLayPenSet.setVisibility(RelativeLayout.GONE);

        mLayPenTop = (RelativeLayout) findViewById(R.id.layout_pen_top);

        mBookmarkLayout = findViewById(R.id.pageMenuBookmarkLayout);
        contentsList = (ListView) findViewById(R.id.pageMenuListContents);
        bookmarkList = (ListView) findViewById(R.id.pageMenuListBookmark);
        mLayoutBtnSet = (RelativeLayout) findViewById(R.id.layout_btn_set);
        mBottomBtns = (LinearLayout) findViewById(R.id.layout_bottom_btns);

        // Long side of the display, used so bar sizes stay the same in both orientations.
        int longSize = Math.max(EBookDataViewer.getIns().getWidth(), EBookDataViewer.getIns().getHeight());

        // Bottom bar fills the width, with a height of longSize / bottomTabDiv px.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, longSize / bottomTabDiv);
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mBottomBtns.setLayoutParams(params1);

        mTopBtns = (RelativeLayout) findViewById(R.id.layout_top_btns);

        // One LayoutParams object is shared by the top bar and the pen top bar, so both get the
        // same height and top alignment.
        RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, longSize / bottomTabDiv);
        params11.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        mTopBtns.setLayoutParams(params11);
        mLayPenTop.setLayoutParams(params11);


        mImgBtnContent = (ImageButton) findViewById(R.id.imgbtn_contents);
        mImgBtnBookmark = (ImageButton) findViewById(R.id.imgbtn_bookmark);
        mImgBtnSetting = (ImageButton) findViewById(R.id.imgbtn_setting);
        mTxtBookmarkTitle = (TextView) findViewById(R.id.txt_bookmark_title);
        mImgBtnComment = (ImageButton) findViewById(R.id.imgbtn_comment);
        mImgBtnMenu = (ImageButton) findViewById(R.id.imgbtn_mail);
        mImgBtnSearch = (ImageButton) findViewById(R.id.imgbtn_viewer_search);
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_viewer_back);

        mLayPenMenu = findViewById(R.id.lay_pen_menu);
        mLayPenColorMenu = findViewById(R.id.lay_pen_menu_color);
        mLayPenColorMenu.setVisibility(View.GONE);
        mLayPenSelectColor = findViewById(R.id.lay_pen_select_color);
        mLayPenSelectRgb = findViewById(R.id.lay_pen_select_rgb);
        mBtnTapColor = findViewById(R.id.btn_tap_pen_color);
        mBtnTapRgb = findViewById(R.id.btn_tap_pen_rgb);

        mBtnTapColor.setOnClickListener(mListener);
        mBtnTapRgb.setOnClickListener(mListener);

        mBtnTapColor.setEnabled(false);
        mBtnTapRgb.setEnabled(true);

        mLayPenSelectColor.setVisibility(View.VISIBLE);
        mLayPenSelectRgb.setVisibility(View.GONE);

        // The division is integer before being stored as a float: 1920 / 19 gives 101, not 101.05.
        float topBtnSize = longSize / topDiv;

        // Menu buttons are 1.591 times as wide as high, with side margins of one sixth of the
        // width: 101 px high gives 160 px wide and 26 px margins. The five buttons share this
        // object.
        LinearLayout.LayoutParams params00 = new LinearLayout.LayoutParams((int) (topBtnSize * 1.591f), (int) (topBtnSize));
        params00.rightMargin = params00.leftMargin = params00.width / 6;
        mImgBtnContent.setLayoutParams(params00);
        mImgBtnBookmark.setLayoutParams(params00);
        mImgBtnSetting.setLayoutParams(params00);
        mImgBtnComment.setLayoutParams(params00);
        mImgBtnMenu.setLayoutParams(params00);

        // Size base for the header buttons, again integer division: 1920 / 26 = 73.
        float setBtnSize = longSize / setBtnDiv;

        mImgBtnSetBookmark = (ImageButton) findViewById(R.id.imgbtn_set_bookmark);
        // Bookmark button sits at the right edge; at 73 px high it is 97 px wide, and the margin
        // is 97 / setMarginBtnDiv = 24 px. That margin is reused by several buttons below.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) (setBtnSize * 1.333f), (int) (setBtnSize));
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params2.addRule(RelativeLayout.CENTER_VERTICAL);
        // The cast is redundant: width / setMarginBtnDiv is already integer division.
        int margin = (int) (params2.width / setMarginBtnDiv);
        params2.rightMargin = margin;
        params2.leftMargin = margin;
        mImgBtnSetBookmark.setLayoutParams(params2);

        //메모
        mImgBtnSetMemo = (ImageButton) findViewById(R.id.imgbtn_set_memo);
        // Memo sits left of the bookmark button and the pen button left of the memo, forming a
        // chain from the right edge; setPenBtn re-anchors the title to whichever is visible.
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams((int) (setBtnSize * 1.333f), (int) (setBtnSize));
        params3.addRule(RelativeLayout.LEFT_OF, R.id.imgbtn_set_bookmark);
        params3.addRule(RelativeLayout.CENTER_VERTICAL);
        mImgBtnSetMemo.setLayoutParams(params3);


        mImgBtnSetPen = (ImageButton) findViewById(R.id.imgbtn_set_pen);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams((int) (setBtnSize * 1.333f), (int) (setBtnSize));
        params4.addRule(RelativeLayout.LEFT_OF, R.id.imgbtn_set_memo);
        params4.addRule(RelativeLayout.CENTER_VERTICAL);
        params4.rightMargin = margin;
        mImgBtnSetPen.setLayoutParams(params4);

        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_viewer_back);
        // The back button is wider, at 1.7666 times its height, and anchored to the left edge.
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams((int) (setBtnSize * 1.7666f), (int) (setBtnSize));
        params5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params5.addRule(RelativeLayout.CENTER_VERTICAL);
        params5.rightMargin = margin;
        params5.leftMargin = margin;
        mImgBtnBack.setLayoutParams(params5);

        // Search sits right of back but starts hidden.
        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams((int) (setBtnSize * 1.333f), (int) (setBtnSize));
        params6.addRule(RelativeLayout.RIGHT_OF, R.id.imgbtn_viewer_back);
        params6.addRule(RelativeLayout.CENTER_VERTICAL);
        mImgBtnSearch.setLayoutParams(params6);
        mImgBtnSearch.setVisibility(RelativeLayout.GONE);

        // LAND_1 locks landscape with screen mode 10002, the value setPage treats as portrait;
        // LAND_2 locks landscape with mode 10001, the one onConfigurationChanged sets for
        // landscape.
        if (EBookTask.getViewerMode() == EBookTask.VIEWER_MODE.LAND_1) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            EBookDataViewer.getIns().setScreenMode(10002);

        } else if (EBookTask.getViewerMode() == EBookTask.VIEWER_MODE.LAND_2) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            EBookDataViewer.getIns().setScreenMode(10001);
            mImgBtnSearch.setVisibility(RelativeLayout.GONE);
        }


        mBtnPenClose = findViewById(R.id.btn_pen_close);
        RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams((int) (setBtnSize * 1.333f), (int) (setBtnSize));
        params7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params7.addRule(RelativeLayout.CENTER_VERTICAL);
        params7.rightMargin = margin;
        mBtnPenClose.setLayoutParams(params7);


        mBtnPenSetting = findViewById(R.id.btn_pen_setting);
        RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams((int) (setBtnSize * 1.333f), (int) (setBtnSize));
        params8.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params8.addRule(RelativeLayout.CENTER_VERTICAL);
        params8.leftMargin = margin;
        mBtnPenSetting.setLayoutParams(params8);


        // The pen top bar consumes touches so drawing strokes cannot start under it.
        mLayPenTop.setOnTouchListener(mTouchListener);

        mImgBtnSetBookmark.setOnClickListener(mListener);
        mImgBtnSetMemo.setOnClickListener(mListener);
        mImgBtnSearch.setOnClickListener(mListener);
        mImgBtnSetPen.setOnClickListener(mListener);
        mBtnPenClose.setOnTouchListener(mTouchListener);
        mBtnPenSetting.setOnTouchListener(mTouchListener);

        findViewById(R.id.btn_pen_color_menu).setOnClickListener(mListener);

        findViewById(R.id.btn_pen_black).setOnClickListener(mListener);
        findViewById(R.id.btn_pen_red).setOnClickListener(mListener);
        findViewById(R.id.btn_pen_green).setOnClickListener(mListener);
        findViewById(R.id.btn_pen_blue).setOnClickListener(mListener);
        findViewById(R.id.btn_pen_yellow).setOnClickListener(mListener);
        findViewById(R.id.btn_pen_purple).setOnClickListener(mListener);
        findViewById(R.id.btn_pen_skyblue).setOnClickListener(mListener);
        findViewById(R.id.btn_pen_brown).setOnClickListener(mListener);

        mImgPenPreview = findViewById(R.id.img_pen_preview);
        mBgPenPreview = findViewById(R.id.bg_pen_priview);

        mSeekPenRed = (SeekBar) findViewById(R.id.seek_pen_rgb_red);
        mSeekPenRed.setMax(255);
        mSeekPenRed.setProgress(0);
        // The RGB bars only change the preview while dragging; the colour and the alpha bar's
        // value reach the page view when the thumb is released.
        mSeekPenRed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {

                mCurImageView.setPenColor(mPenColor);
                mCurImageView.setPenAlpha(mSeekPenAlpha.getProgress());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The other two channels are read back out of mPenColor, so each bar changes only
                // its own channel; Color.rgb fixes alpha at 255.
                int green = getPenGreen();
                int blue = getPenBlue();
                mPenColor = Color.rgb(progress, green, blue);
                mBgPenPreview.setBackgroundColor(mPenColor);

            }
        });

        mSeekPenGreen = (SeekBar) findViewById(R.id.seek_pen_rgb_green);
        mSeekPenGreen.setMax(255);
        mSeekPenGreen.setProgress(0);
        mSeekPenGreen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {

                mCurImageView.setPenColor(mPenColor);
                mCurImageView.setPenAlpha(mSeekPenAlpha.getProgress());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                int red = getPenRed();
                int blue = getPenBlue();

                mPenColor = Color.rgb(red, progress, blue);
                mBgPenPreview.setBackgroundColor(mPenColor);

            }
        });

        mSeekPenBlue = (SeekBar) findViewById(R.id.seek_pen_rgb_blue);
        mSeekPenBlue.setMax(255);
        mSeekPenBlue.setProgress(0);
        mSeekPenBlue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {

                mCurImageView.setPenColor(mPenColor);
                mCurImageView.setPenAlpha(mSeekPenAlpha.getProgress());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                int red = getPenRed();
                int green = getPenGreen();
                mPenColor = Color.rgb(red, green, progress);
                mBgPenPreview.setBackgroundColor(mPenColor);

            }
        });

        // Alpha runs 0 to 255 and starts fully opaque; dragging changes only the preview
        // background's alpha, and release applies it to the page view.
        mSeekPenAlpha = (SeekBar) findViewById(R.id.seek_pen_alpha);
        mSeekPenAlpha.setMax(255);
        mSeekPenAlpha.setProgress(255);

        mSeekPenAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {

                mCurImageView.setPenAlpha(seekBar.getProgress());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Changes the alpha of the preview's current background drawable; a later
                // setBackgroundColor replaces that drawable.
                mBgPenPreview.getBackground().setAlpha(progress);

            }
        });

        // Pen width runs from 0 to 30 and starts at 17; the page view receives the value on
        // release.
        mSeekPenWidth = (SeekBar) findViewById(R.id.seek_pen_width);
        mSeekPenWidth.setMax(30);
        mSeekPenWidth.setProgress(17);

        mSeekPenWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {

                mCurImageView.setPenWidth(seekBar.getProgress());
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

                // Ratio taken from the preview image's height when dragging starts, so the preview
                // can be resized on every step.
                int h = mImgPenPreview.getHeight();
                mPenWidthRatio = (float) h / (float) mSeekPenWidth.getMax();
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Preview height is ratio times width: a 60 px preview gives a ratio of 2, so
                // width 17 shows as 34 px.
                float scale = mPenWidthRatio * progress;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBgPenPreview.getLayoutParams();
                params.height = (int) scale;
                mBgPenPreview.setLayoutParams(params);
            }
        });


        // Contents button and list are wired only when the book has contents and a non-empty
        // contents string; otherwise the button has no click listener.
        if (EBookDataViewer.getIns().isContant()) {
            //contents image & text check
            String contentsString = EBookDataViewer.getIns().
                    getContentString(this, EBookDataViewer.getIns().getCurrentBookCode());

            // The contents string is parsed once here; the adapter and the item listener both read
            // the same list.
            if (contentsString != null && (!contentsString.equals(""))) {

                //목차, 책갈피 탭
                mImgBtnContent.setOnClickListener(mListener);
                contents = EBookUtil.getContentsList(contentsString);

                adapter = new ContentsAdapter(this, contents);
                contentsList.setAdapter(adapter);

                contentsList.setOnItemClickListener(new OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        EBookUtil.LogI(TAG, "ContentList select page = " + position);

                        EBookUtil.LogI(TAG, "content page click : "
                                + contents.get(position).getPage());

                        setPage(contents.get(position).getPage());

                        contentsLayout.setVisibility(RelativeLayout.GONE);
                    }
                });
            }
        }

        // The comment button stays hidden even though it gets a listener just below.
        mImgBtnComment.setVisibility(View.GONE);

        mImgBtnBookmark.setOnClickListener(mListener);
        mImgBtnSetting.setOnClickListener(mListener);
        mImgBtnComment.setOnClickListener(mListener);
        mImgBtnMenu.setOnClickListener(mListener);

        // Toggles delete mode, with the panel title showing which mode is active; item taps are
        // interpreted by that mode.
        Button btnBk = (Button) findViewById(R.id.btn_bookmark_header_delete);
        btnBk.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                if (mIsDeleteMode) {

                    mTxtBookmarkTitle.setText(R.string.bookmark);
                    mIsDeleteMode = false;
                } else {

                    mTxtBookmarkTitle.setText(R.string.edit_del);
                    mIsDeleteMode = true;
                }
            }
        });


        // After closing the panel the bookmark icon is refreshed for the displayed page, because
        // deletions may have removed its bookmark.
        Button btnBkClose = (Button) findViewById(R.id.btn_bookmark_header_close);
        btnBkClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                mBookmarkLayout.setVisibility(RelativeLayout.GONE);
                if (mFlipper == null) {
                    return;
                }
                ViewTouchImage show = (ViewTouchImage) mFlipper.getChildAt(mFlipper.getDisplayedChild());

                // The page comes from the shown view's Integer tag, the same source the bookmark
                // toggle uses.
                EBookUtil.checkBookmarkPage(mImgBtnSetBookmark, (Integer) show.getTag());
            }
        });

        // Adapter over the favourite list of page strings; later changes to that list appear after
        // notifyDataSetChanged.
        bookmarkAdapter = new BookmarkAdapter(this, EBookDataViewer.getIns().getFavList());
        bookmarkList.setAdapter(bookmarkAdapter);

        bookmarkList.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //bookmark click to go page
                EBookUtil.LogI(TAG, "bookmarkList select page = " + position);

                // In delete mode the tap asks for confirmation; otherwise the stored page string
                // is parsed and shown.
                if (mIsDeleteMode) {

                    showDelDialog(position);

                } else {

                    EBookUtil.LogI(TAG, "bookmark page click : "
                            + EBookDataViewer.getIns().getFavList().get(position));

                    // Bookmarks are stored as page-number strings, so they are parsed back to an
                    // int before paging.
                    setPage(Integer.parseInt(EBookDataViewer.getIns().getFavList().get(position)));

                    mBookmarkLayout.setVisibility(RelativeLayout.GONE);
                }
            }
        });

        // The thumbnail prefetcher is reset before the first page load starts.
        EBookTask.initNextThumb();

        // Loads the initial images off the UI thread; the handler then receives 3001 on success or
        // 3002 on failure.
        new ImgInitTask(this, mHandler).execute(0);

        mTimgThumb = (ViewTouchImageFix) findViewById(R.id.timg_thumb);
        mTimgThumb.setVisibility(View.GONE);


        mSeekPage = (SeekBar) findViewById(R.id.seek_page_selector);
        mTextSeek = (TextView) findViewById(R.id.txt_seek_page);

        mTxtTitle = (TextView) findViewById(R.id.txt_viewer_title);
        mTxtTitle.setText(EBookDataViewer.getIns().getCurrentTitle());

        // A TextView must be selected for marquee ellipsizing to scroll, which lets a long title
        // scroll.
        mTxtTitle.setSelected(true);


        ((ImageButton) findViewById(R.id.imgbtn_viewer_back)).setOnClickListener(mListener);

        mIsFromBridge = getIntent().getBooleanExtra("isFromBridge", false);

        // Sets the large-screen flag a second time, now true only for extra-large screens; the map
        // delay and bar sizes chosen earlier stay as they were.
        if (screen == Configuration.SCREENLAYOUT_SIZE_XLARGE) {

            EBookDataViewer.getIns().setLargeScreen(true);
        } else {

            EBookDataViewer.getIns().setLargeScreen(false);
        }

        // Page-mapping structures are reset before search, viewer and map info are initialised;
        // processDestroy closes them in its later blocks.
        EBookDataViewer.initMultiList();
        EBookDataViewer.initPageIdxMap();
        EBookDataViewer.getIns().processPageMap();

        //search
        EBookDataViewer.getIns().initSearchInfo();

        EBookDataViewer.getIns().initViewerInfo();

        //맵 로딩 셋팅
        EBookDataViewer.getIns().initMapInfo();

        // The search panel stays hidden until handler code 7001 calls showSearch.
        mRellaySearch = findViewById(R.id.rellay_search_list);
        mRellaySearch.setVisibility(View.GONE);

        EBookDataViewer.getIns().setSearchMode(false);

        mSearchListView = (ListView) findViewById(R.id.listview_search);

        //검색 리스트
        mSearchAdapter = new SearchAdapter(this, EBookDataViewer.getIns().getSearchTextList());
        mSearchListView.setAdapter(mSearchAdapter);

        // Jumps to the result's page only when it differs from mCurPage, so tapping a result on
        // the shown page does not reload it.
        mSearchListView.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                EBookUtil.LogI(TAG, "searchList select page = " + position);

                int page = EBookDataViewer.getIns().getSearchTextList().get(position).getPage();

                if (mCurPage != page) {


                    setPage(page);
                }
            }
        });

        mBtnSearchList = (Button) findViewById(R.id.btn_search_list);
        mBtnSearchList.setOnClickListener(mListener);
        mBtnSearchClose = (ImageButton) findViewById(R.id.btn_search_close);
        mBtnSearchClose.setOnClickListener(mListener);

        try {

            // -1 means no page was requested; it is read before the flipper is built in handler
            // code 3001.
            mSchemePage = this.getIntent().getIntExtra("url_page", -1);

        } catch (Exception e) {

            EBookUtil.LogE(TAG, "scheme page error " + e.getMessage());
        }

        // Slower devices get longer slide delays: 2500 ms portrait and 3000 ms landscape, against
        // 2000 and 2500.
        if (EBookData.isLowerDevice()) {

            EBookDataViewer.getIns().setSlideDelay(2500);
            EBookDataViewer.getIns().setSlideDelayLand(3000);
        } else {

            EBookDataViewer.getIns().setSlideDelay(2000);
            EBookDataViewer.getIns().setSlideDelayLand(2500);
        }

        mLayViewer = (FrameLayout) findViewById(R.id.lay_viewer);
        // Both pen menus consume their touches so taps on them do not draw on the page behind.
        mLayPenMenu.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mLayPenColorMenu.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mBtnPenStraight = findViewById(R.id.btn_pen_straight);
        mBtnPenCurve = findViewById(R.id.btn_pen_curve);
        mBtnPenStraight.setOnClickListener(mListener);
        mBtnPenCurve.setOnClickListener(mListener);

        findViewById(R.id.btn_pen_undo).setOnClickListener(mListener);
        findViewById(R.id.btn_pen_clear).setOnClickListener(mListener);

        RelativeLayout contentTop = (RelativeLayout) findViewById(R.id.lay_content_top);
        RelativeLayout bookmarkTop = (RelativeLayout) findViewById(R.id.lay_bookmark_top);

        // Freehand curve is the default pen mode for every session.
        setIsPenCurve(true);

        mIsPreScreenSensor = false;


        // Default bookmark drawables written to the shared EBookResAdd fields; the white theme and
        // any other non-base theme overwrite them below.
        EBookResAdd.DRAW_BOOKMARKED = R.drawable.viewer_btn_bookmark_marked;
        EBookResAdd.DRAW_BOOKNORMAL = R.drawable.viewer_btn_bookmark_normal;

        // The theme name is mapped to a key and the key chooses the background of the five bars.
        // Names not listed, such as "base", keep key -1, and the layout's backgrounds stay.
        if (EBookEnterpr.themeColor != null) {
            int enterprKey = -1;
            switch (EBookEnterpr.themeColor) {
                case "walnut":
                    enterprKey = 0;
                    break;
                case "black":
                    enterprKey = 1;
                    break;
                case "orange":
                    enterprKey = 2;
                    break;
                case "ivory":
                    enterprKey = 3;
                    break;
                case "white":
                    enterprKey = 4;
                    break;
                case "green":
                    enterprKey = 5;
                    break;
                case "blue":
                    enterprKey = 6;
                    break;
                case "pink":
                    enterprKey = 7;
                    break;
                case "skyblue":
                    enterprKey = 8;
                    break;
            }
            // Each case paints the same five views: top bar, bottom bar, pen top bar and the
            // contents and bookmark headers.
            switch (enterprKey) {
                case 0:

                    mTopBtns.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
                    mBottomBtns.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
                    mLayPenTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
                    contentTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
                    bookmarkTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
                    break;
                case 1:

                    mTopBtns.setBackgroundColor(Color.BLACK);
                    mBottomBtns.setBackgroundColor(Color.BLACK);
                    mLayPenTop.setBackgroundColor(Color.BLACK);
                    contentTop.setBackgroundColor(Color.BLACK);
                    bookmarkTop.setBackgroundColor(Color.BLACK);
                    break;
                case 2:

                    mTopBtns.setBackgroundColor(Color.parseColor("#ff7a1d"));
                    mBottomBtns.setBackgroundColor(Color.parseColor("#ff7a1d"));
                    mLayPenTop.setBackgroundColor(Color.parseColor("#ff7a1d"));
                    contentTop.setBackgroundColor(Color.parseColor("#ff7a1d"));
                    bookmarkTop.setBackgroundColor(Color.parseColor("#ff7a1d"));
                    break;
                case 3:

                    mTopBtns.setBackgroundColor(Color.parseColor("#bf8b6c"));
                    mBottomBtns.setBackgroundColor(Color.parseColor("#bf8b6c"));
                    mLayPenTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
                    contentTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
                    bookmarkTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
                    break;
                case 4:

                    mTopBtns.setBackgroundColor(Color.parseColor("#ffffff"));
                    mBottomBtns.setBackgroundColor(Color.parseColor("#ffffff"));
                    mLayPenTop.setBackgroundColor(Color.parseColor("#ffffff"));
                    contentTop.setBackgroundColor(Color.parseColor("#ffffff"));
                    bookmarkTop.setBackgroundColor(Color.parseColor("#ffffff"));
                    break;
                case 5:

                    mTopBtns.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
                    mBottomBtns.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
                    mLayPenTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
                    contentTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
                    bookmarkTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
                    break;
                case 6:

                    mTopBtns.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
                    mBottomBtns.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
                    mLayPenTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
                    contentTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
                    bookmarkTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
                    break;
                case 7:

                    mTopBtns.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
                    mBottomBtns.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
                    mLayPenTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
                    contentTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
                    bookmarkTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
                    break;
                case 8:

                    mTopBtns.setBackgroundColor(Color.parseColor("#47C4F0"));
                    mBottomBtns.setBackgroundColor(Color.parseColor("#47C4F0"));
                    mLayPenTop.setBackgroundColor(Color.parseColor("#47C4F0"));
                    contentTop.setBackgroundColor(Color.parseColor("#47C4F0"));
                    bookmarkTop.setBackgroundColor(Color.parseColor("#47C4F0"));
                    break;
            }

            // 테마마다 다른 아이콘 설정
            if (EBookEnterpr.themeColor.equals("base")) {
            } else if (EBookEnterpr.themeColor.equals("white")) {
                //  뷰어 타이틀
                TextView titleV = (TextView) findViewById(R.id.txt_viewer_title);
                // The white theme uses black text and black-variant icons so they show on light
                // bars.
                titleV.setTextColor(Color.BLACK);
                // A StateListDrawable uses the first state that matches, so pressed and focused
                // are added before the empty default set; otherwise the default would always win.
                StateListDrawable backBtnStateListDrawable = new StateListDrawable();
                backBtnStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.viewer_btn_back_press_black));
                backBtnStateListDrawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(R.drawable.viewer_btn_back_press_black));
                backBtnStateListDrawable.addState(new int[]{}, getResources().getDrawable(R.drawable.viewer_btn_back_normal_black));
                mImgBtnBack.setImageDrawable(backBtnStateListDrawable);

                StateListDrawable searchBtnStateListDrawable = new StateListDrawable();
                searchBtnStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.lib_btn_search_press_black));
                searchBtnStateListDrawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(R.drawable.lib_btn_search_press_black));
                searchBtnStateListDrawable.addState(new int[]{}, getResources().getDrawable(R.drawable.lib_btn_search_normal_black));
                mImgBtnSearch.setImageDrawable(searchBtnStateListDrawable);

                StateListDrawable penBtnStateListDrawable = new StateListDrawable();

                penBtnStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.header_btn_pen_p_black));
                penBtnStateListDrawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(R.drawable.header_btn_pen_p_black));
                penBtnStateListDrawable.addState(new int[]{}, getResources().getDrawable(R.drawable.header_btn_pen_black));
                mImgBtnSetPen.setBackgroundDrawable(penBtnStateListDrawable);
                StateListDrawable contentsBtnStateListDrawable = new StateListDrawable();
                contentsBtnStateListDrawable.addState(new int[]{}, getResources().getDrawable(R.drawable.mainmenu_list_black));
                mImgBtnContent.setBackgroundDrawable(contentsBtnStateListDrawable);
                // Overwrites the shared drawable ids used for the bookmark and memo buttons, so
                // code that reads EBookResAdd shows black icons.
                EBookResAdd.DRAW_BOOKMARKED = R.drawable.viewer_btn_bookmark_press_black;
                EBookResAdd.DRAW_BOOKNORMAL = R.drawable.viewer_btn_bookmark_normal_black;
                EBookResAdd.DRAW_MEMO = R.drawable.header_btn_memo_black;
                StateListDrawable settingBtnStateListDrawable = new StateListDrawable();
                settingBtnStateListDrawable.addState(new int[] { android.R.attr.state_pressed },
                        getResources().getDrawable(R.drawable.header_btn_setting_p_black));
                settingBtnStateListDrawable.addState(new int[] { android.R.attr.state_focused },
                        getResources().getDrawable(R.drawable.header_btn_setting_p_black));
                settingBtnStateListDrawable.addState(new int[] {}, 
                        getResources().getDrawable(R.drawable.header_btn_setting_black));
                ((ImageButton)mBtnPenSetting).setImageDrawable(settingBtnStateListDrawable);//설정

                TextView txtTitleContent = (TextView) findViewById(R.id.txt_title_content);
                txtTitleContent.setTextColor(Color.BLACK);

                StateListDrawable imgBtnContentStateListDrawable2 = new StateListDrawable();
                imgBtnContentStateListDrawable2.addState(new int[] { android.R.attr.state_pressed },
                        getResources().getDrawable(R.drawable.viewer_btn_back_press_s_other));
                imgBtnContentStateListDrawable2.addState(new int[] { android.R.attr.state_focused },
                        getResources().getDrawable(R.drawable.viewer_btn_back_press_s_other));
                imgBtnContentStateListDrawable2.addState(new int[] {}, 
                        getResources().getDrawable(R.drawable.viewer_btn_back_s_other));
                ((Button)findViewById(R.id.btn_bookmark_header_close)).setBackgroundDrawable(imgBtnContentStateListDrawable2);

                mTxtBookmarkTitle.setTextColor(Color.BLACK);
                StateListDrawable mBtnRemoveStateListDrawable = new StateListDrawable();
                mBtnRemoveStateListDrawable.addState(new int[] { android.R.attr.state_pressed },
                        getResources().getDrawable(R.drawable.viewer_btn_delete_press_black));
                mBtnRemoveStateListDrawable.addState(new int[] { android.R.attr.state_focused }, 
                        getResources().getDrawable(R.drawable.viewer_btn_delete_press_black));
                mBtnRemoveStateListDrawable.addState(new int[] {}, 
                        getResources().getDrawable(R.drawable.viewer_btn_delete_black));
                ((Button)findViewById(R.id.btn_bookmark_header_delete)).setBackgroundDrawable(mBtnRemoveStateListDrawable);
                ((Button)findViewById(R.id.btn_bookmark_header_delete)).setText("");
                ((Button)findViewById(R.id.btn_bookmark_header_close)).setText("");

                StateListDrawable mImgBtnBookmarkStateListDrawable = new StateListDrawable();
                mImgBtnBookmarkStateListDrawable.addState(new int[] {}, getResources().getDrawable(R.drawable.mainmenu_bookmark_black));
                mImgBtnBookmark.setBackgroundDrawable(mImgBtnBookmarkStateListDrawable);
                StateListDrawable mImgBtnSettingStateListDrawable = new StateListDrawable();
                mImgBtnSettingStateListDrawable.addState(new int[] {}, getResources().getDrawable(R.drawable.mainmenu_setting_black));
                mImgBtnSetting.setBackgroundDrawable(mImgBtnSettingStateListDrawable);
                StateListDrawable mImgBtnCommentsStateListDrawable = new StateListDrawable();
                mImgBtnCommentsStateListDrawable.addState(new int[] {}, getResources().getDrawable(R.drawable.menu_comment_normal_black));
                mImgBtnComment.setBackgroundDrawable(mImgBtnCommentsStateListDrawable);
                StateListDrawable mImgBtnMemoStateListDrawable = new StateListDrawable();
                mImgBtnMemoStateListDrawable.addState(new int[] {}, getResources().getDrawable(R.drawable.menu_mail_normal_black));
                mImgBtnMenu.setBackgroundDrawable(mImgBtnMemoStateListDrawable);
            } else {
                //  뷰어 타이틀
                TextView titleV = (TextView) findViewById(R.id.txt_viewer_title);
                // Every theme other than base and white gets white text and the "_other" icon set.
                titleV.setTextColor(Color.WHITE);
                StateListDrawable backBtnStateListDrawable = new StateListDrawable();
                backBtnStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.viewer_btn_back_press_other));
                backBtnStateListDrawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(R.drawable.viewer_btn_back_press_other));
                backBtnStateListDrawable.addState(new int[]{}, getResources().getDrawable(R.drawable.viewer_btn_back_normal_other));
                mImgBtnBack.setImageDrawable(backBtnStateListDrawable);
                StateListDrawable searchBtnStateListDrawable = new StateListDrawable();

                searchBtnStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.lib_btn_search_press_other));
                searchBtnStateListDrawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(R.drawable.lib_btn_search_press_other));
                searchBtnStateListDrawable.addState(new int[]{}, getResources().getDrawable(R.drawable.lib_btn_search_normal_other));
                mImgBtnSearch.setImageDrawable(searchBtnStateListDrawable);

                StateListDrawable penBtnStateListDrawable = new StateListDrawable();
                penBtnStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.header_btn_pen_p_other));
                penBtnStateListDrawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(R.drawable.header_btn_pen_p_other));
                penBtnStateListDrawable.addState(new int[]{}, getResources().getDrawable(R.drawable.header_btn_pen_other));
                mImgBtnSetPen.setBackgroundDrawable(penBtnStateListDrawable);

                //메모
                StateListDrawable memoBtnStateListDrawable = new StateListDrawable();

                memoBtnStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.header_btn_memo_p_other));
                memoBtnStateListDrawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(R.drawable.header_btn_memo_p_other));
                memoBtnStateListDrawable.addState(new int[]{}, getResources().getDrawable(R.drawable.header_btn_memo_other));
                ((ImageButton)findViewById(R.id.imgbtn_set_memo)).setBackgroundDrawable(memoBtnStateListDrawable);

                StateListDrawable contentsBtnStateListDrawable = new StateListDrawable();
                contentsBtnStateListDrawable.addState(new int[]{}, getResources().getDrawable(R.drawable.mainmenu_list_white));
                mImgBtnContent.setBackgroundDrawable(contentsBtnStateListDrawable);

                // Same shared drawable ids as in the white branch, pointed at the "_other" icons.
                EBookResAdd.DRAW_BOOKMARKED = R.drawable.viewer_btn_bookmark_press_other;
                EBookResAdd.DRAW_BOOKNORMAL = R.drawable.viewer_btn_bookmark_normal_other;
                EBookResAdd.DRAW_MEMO = R.drawable.header_btn_memo_other;

                StateListDrawable settingBtnStateListDrawable = new StateListDrawable();

                settingBtnStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.header_btn_setting_p_other));
                settingBtnStateListDrawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(R.drawable.header_btn_setting_p_other));
                settingBtnStateListDrawable.addState(new int[]{}, getResources().getDrawable(R.drawable.header_btn_setting_other));
                ((ImageButton)mBtnPenSetting).setImageDrawable(settingBtnStateListDrawable);//설정


                ((TextView)findViewById(R.id.btn_bookmark_header_close)).setTextColor(Color.WHITE);

                StateListDrawable imgBtnContentStateListDrawable = new StateListDrawable();
                imgBtnContentStateListDrawable.addState(new int[] { android.R.attr.state_pressed }, 
                        getResources().getDrawable(R.drawable.viewer_btn_back_press_s_other));
                imgBtnContentStateListDrawable.addState(new int[] {	android.R.attr.state_focused }, 
                        getResources().getDrawable(R.drawable.viewer_btn_back_press_s_other));
                imgBtnContentStateListDrawable.addState(new int[] {},
                        getResources().getDrawable(R.drawable.viewer_btn_back_s_other));
                ((Button)findViewById(R.id.btn_bookmark_header_close)).setBackgroundDrawable(imgBtnContentStateListDrawable);
                mTxtBookmarkTitle.setTextColor(Color.WHITE);
                StateListDrawable mBtnRemoveStateListDrawable = new StateListDrawable();

                mBtnRemoveStateListDrawable.addState(new int[] { android.R.attr.state_pressed }, 
                        getResources().getDrawable(R.drawable.viewer_btn_delete_press_other));
                mBtnRemoveStateListDrawable.addState(new int[] { android.R.attr.state_focused }, 
                        getResources().getDrawable(R.drawable.viewer_btn_delete_press_other));
                mBtnRemoveStateListDrawable.addState(new int[] {},
                        getResources().getDrawable(R.drawable.viewer_btn_delete_other));
                ((Button)findViewById(R.id.btn_bookmark_header_delete)).setBackgroundDrawable(mBtnRemoveStateListDrawable);
                ((Button)findViewById(R.id.btn_bookmark_header_delete)).setText("");
                ((Button)findViewById(R.id.btn_bookmark_header_close)).setText("");

                StateListDrawable mImgBtnBookmarkStateListDrawable = new StateListDrawable();

                mImgBtnBookmarkStateListDrawable.addState(new int[] {	}, 
                        getResources().getDrawable(R.drawable.mainmenu_bookmark_white));

                mImgBtnBookmark.setBackgroundDrawable(mImgBtnBookmarkStateListDrawable);

                StateListDrawable mImgBtnSettingStateListDrawable = new StateListDrawable();

                mImgBtnSettingStateListDrawable.addState(new int[] {	}, 
                        getResources().getDrawable(R.drawable.mainmenu_setting_white));
                mImgBtnSetting.setBackgroundDrawable(mImgBtnSettingStateListDrawable);

                StateListDrawable mImgBtnCommentsStateListDrawable = new StateListDrawable();

                mImgBtnCommentsStateListDrawable.addState(new int[] { },
                        getResources().getDrawable(R.drawable.menu_comment_normal_white));
                mImgBtnComment.setBackgroundDrawable(mImgBtnCommentsStateListDrawable);


                StateListDrawable mImgBtnMemoStateListDrawable = new StateListDrawable();
                mImgBtnMemoStateListDrawable.addState(new int[] { },
                        getResources().getDrawable(R.drawable.menu_mail_normal_white));
                mImgBtnMenu.setBackgroundDrawable(mImgBtnMemoStateListDrawable);

            }
        }
    }

    /**
     * Feeds a synthetic menu key press through onKeyDown, so it toggles the button set exactly
     * like the hardware key.
     */
    public void onClickMenuBtn(View v) {

        onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
    }

    /**
     * True when every channel is within 2 of FROM_COLOR, that is 253 to 255 for white: 252 differs
     * by 3, which is not below THRESHOLD.
     */
    private boolean match(int pixel) {
        return Math.abs(Color.red(pixel) - FROM_COLOR[0]) < THRESHOLD
                && Math.abs(Color.green(pixel) - FROM_COLOR[1]) < THRESHOLD
                && Math.abs(Color.blue(pixel) - FROM_COLOR[2]) < THRESHOLD;
    }

    /**
     * The button for the mode in use is disabled, so only the other mode can be selected; the
     * choice is stored in EBookDataViewer.
     */
    private void setIsPenCurve(boolean isPen) {
        if (isPen) {

            mBtnPenStraight.setEnabled(true);
            mBtnPenCurve.setEnabled(false);

            EBookDataViewer.setIsPenCurve(true);
        } else {

            mBtnPenStraight.setEnabled(false);
            mBtnPenCurve.setEnabled(true);

            EBookDataViewer.setIsPenCurve(false);
        }
    }

    /**
     * In landscape the pen button is hidden and the title is re-anchored left of the memo button,
     * so it does not end at an empty slot.
     */
    private void setPenBtn(boolean enter) {
        if (enter) {
            mImgBtnSetPen.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) mTxtTitle.getLayoutParams();
            params6.addRule(RelativeLayout.LEFT_OF, R.id.imgbtn_set_pen);
        } else {
            mImgBtnSetPen.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) mTxtTitle.getLayoutParams();
            params6.addRule(RelativeLayout.LEFT_OF, R.id.imgbtn_set_memo);
        }
    }


    /**
     * Builds the two page views after the initial images are ready, called from handler code 3001
     * after the seek bar is set up. Only mImg1 gets a load, for page 1, unless a scheme page was
     * requested.
     */
    void setFliperImage() {

        mFlipper = (ImgFlipper) findViewById(R.id.imgFliper);
        mFlipper.setViewer(this);
        mFlipper.setDeltaGap(140);
        // Clears any children before the two views are added, so the flipper always holds exactly
        // mImg1 and mImg2.
        mFlipper.removeAllViews();

        try {

            // mImg1 is made the current view at once, so later colour and pen calls have a target.
            mImg1 = new ViewTouchImage(mFlipper, this);

            mImg1.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            setCurImageView(mImg1);


            try {

                // With no requested page, page 1 is loaded into mImg1; streamed books also start
                // prefetching the next thumbnail from page 1.
                if (mSchemePage == -1) {

                    mBitmapTask = new BitmapTask(mFlipper, mImg1, this);
                    mBitmapTask.execute(1);

                    if (EBookTask.isStream()) {

                        EBookTask.beginNextThumbOnly(1);
                    }
                }

            } catch (Exception e) {

                EBookUtil.LogE(TAG, "set bitmap error : " + e.getMessage());
            }

            // mImg2 gets no load here; the flipper fills it when paging.
            mImg2 = new ViewTouchImage(mFlipper, this);
            mImg2.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));

            mFlipper.addView(mImg1);
            mFlipper.addView(mImg2);

        } catch (Exception e) {

            // OutOfMemoryError is caught as well, so a failed allocation is logged and the viewer
            // stays open.
            EBookUtil.LogE(TAG, "set image error : " + e.getMessage());
        } catch (OutOfMemoryError e) {

            EBookUtil.LogE(TAG, "set image error :  OutOfMemoryError : " + e.getMessage());
        }

        // The requested page is loaded through setPage only after both views are in the flipper.
        if (mSchemePage != -1) {

            setPage(mSchemePage);
        }

        // Set even when building failed, which lets onConfigurationChanged proceed to its
        // null-flipper check.
        isInit = true;
    }

    /**
     * Highest page number shown on the seek bar, equal to the page count minus 1.
     */
    int mSeekMaxValue;

    /**
     * Sets the bar up for reverse order: 11 pages gives mSeekMaxValue 10, bar maximum 9, and
     * progress starting at 9, which maps to page 1.
     */
    void initSeekPageReverse() {

        mSeekMaxValue = EBookDataViewer.getIns().getPageCount() - 1;

        // The bar covers mSeekMaxValue positions, 0 to mSeekMaxValue - 1.
        mSeekPage.setMax(mSeekMaxValue - 1);
        mSeekPage.setProgress(mSeekMaxValue - 1);

        mSeekPage.setOnSeekBarChangeListener(mSeekListenerReverse);

        mTextSeek.setText("1 / " + mSeekMaxValue);
    }

    /**
     * Called when a page is shown, to move the thumb without reloading. Recording mPrePage lets a
     * later drag ending on this page be ignored.
     */
    @Override
    public void setSeekProgress(int page) {

        mPrePage = page;

        // Inverse of the listener mappings: with mSeekMaxValue 10, page 3 is progress 7 in reverse
        // order and progress 2 otherwise.
        if (EBookDataViewer.getIns().isCurReverse()) {

            mSeekPage.setProgress(mSeekMaxValue - page);
        } else {
            mSeekPage.setProgress(page - 1);
        }
    }

    /**
     * Normal-order set-up: the bar starts at progress 0, page 1, with the same range as the
     * reverse version.
     */
    void initSeekPage() {

        mSeekMaxValue = EBookDataViewer.getIns().getPageCount() - 1;

        mSeekPage.setMax(mSeekMaxValue - 1);
        mSeekPage.setProgress(0);

        mSeekPage.setOnSeekBarChangeListener(mSeekListener);

        mTextSeek.setText("1 / " + mSeekMaxValue);
    }

    /**
     * Reloads the shown page for the new orientation. It does nothing before the flipper exists or
     * while a flip animation runs.
     */
    void changeScreenMode(boolean isLand) {

        if (mFlipper == null) {
            return;
        }

        // A rotation during a flip is dropped; the page is not reloaded in the new layout.
        if (mFlipper.isFlipping()) {
            return;
        }

        if (isLand) {

            final ViewTouchImage show = (ViewTouchImage) mFlipper.getChildAt(mFlipper.getDisplayedChild());
            // Both bitmaps and the cache are dropped and the thumbnail prefetcher restarted,
            // because portrait and landscape pages are rendered differently.
            mImg1.setImageBitmap(null);
            mImg2.setImageBitmap(null);

            EBookDataViewer.getIns().clearCache();
            EBookTask.closeNextThumb();
            EBookTask.initNextThumb();

            // The shown page's index comes from its view tag and is read before the new task
            // starts.
            int idx = (Integer) show.getTag();
            EBookUtil.LogI(TAG, "port show idx : " + idx);

            //세로 -> 가로
            if (EBookTask.isStream()) {

                // Streamed books use a multi-bitmap task that is stored in EBookDataViewer and
                // prepared with preFlip before startFlip; other books use a one-shot landscape
                // bitmap task.
                MultiFlipInterface mfi =
                        new MultiBitmapTaskLand(mFlipper, show, this, false);

                EBookDataViewer.getIns().setCurMultiBitmap(mfi);
                mfi.preFlip();
                mfi.startFlip(idx);

            } else {

                mBitmapTaskLand = new BitmapTaskLand(mFlipper, show, this);
                mBitmapTaskLand.execute(idx);
            }

        } else {

            final ViewTouchImage show = (ViewTouchImage) mFlipper.getChildAt(mFlipper.getDisplayedChild());
            mImg1.setImageBitmap(null);
            mImg2.setImageBitmap(null);

            EBookDataViewer.getIns().clearCache();
            EBookTask.closeNextThumb();
            EBookTask.initNextThumb();

            int idx = (Integer) show.getTag();
            EBookUtil.LogI(TAG, "port show idx : " + idx);

            //가로 -> 세로
            if (EBookTask.isStream()) {

                MultiFlipInterface mfi =
                        new MultiBitmapTask(mFlipper, show, this, false);

                EBookDataViewer.getIns().setCurMultiBitmap(mfi);
                mfi.preFlip();
                mfi.startFlip(idx);

            } else {

                mBitmapTask = new BitmapTask(mFlipper, show, this);
                mBitmapTask.execute(idx);
            }
        }
    }

    /**
     * Shows the given page with the loader that fits the current screen mode and book type.
     * Ignored before the flipper exists or during a flip, so a request made then is lost.
     */
    @Override
    public void setPage(int page) {

        if (mFlipper == null) {
            return;
        }

        if (mFlipper.isFlipping()) {
            return;
        }

        // portrait mode
        if (EBookDataViewer.getIns().getScreenMode() == 10002) {

            // The load targets the shown child; the task gets the flipper, so it can change which
            // child is displayed.
            final ViewTouchImage show = (ViewTouchImage) mFlipper.getChildAt(mFlipper.getDisplayedChild());

            if (EBookTask.isStream()) {

                MultiFlipInterface mfi =
                        new MultiBitmapTask(mFlipper, show, this, false);

                EBookDataViewer.getIns().setCurMultiBitmap(mfi);
                mfi.preFlip();
                mfi.startFlip(page);

            } else {

                mBitmapTask = new BitmapTask(mFlipper, show, this);
                mBitmapTask.execute(page);
            }

        } else {

            final ViewTouchImage show = (ViewTouchImage) mFlipper.getChildAt(mFlipper.getDisplayedChild());

            if (EBookTask.isStream()) {

                MultiFlipInterface mfi =
                        new MultiBitmapTaskLand(mFlipper, show, this, false);

                EBookDataViewer.getIns().setCurMultiBitmap(mfi);
                mfi.preFlip();
                mfi.startFlip(page);

            } else {

                mBitmapTaskLand = new BitmapTaskLand(mFlipper, show, this);
                mBitmapTaskLand.execute(page);
            }
        }
    }

    /**
     * Asks before erasing, because clearPen removes all drawing on the current page view.
     */
    private void showPenClearDialog() {

        new AlertDialog.Builder(this).
                setCancelable(false).
                setMessage(R.string.msg_pen_clear).
                setPositiveButton(R.string.yes, new OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        mCurImageView.clearPen();
                    }
                }).
                setNegativeButton(R.string.no, null).
                show();
    }

    /**
     * Releases an image view's drawable: the callback is detached so the drawable no longer refers
     * to the view, then the image and drawing cache are dropped.
     */
    void stripImageView(ViewTouchImage iv) {

        if (iv == null) {
            return;
        }

        if (iv.getDrawable() != null) {

            iv.getDrawable().setCallback(null);
        }

        iv.setImageDrawable(null);
        iv.getResources().flushLayoutCache();
        iv.destroyDrawingCache();
    }

    /**
     * Lets another screen close the viewer; clearing mIsForceFinish counts it as a normal close
     * for the bridge check in processDestroy.
     */
    @Override
    public void finishFromTop() {

        mIsForceFinish = false;

        finish();
    }

    /**
     * Tears the viewer down once: unregister, log the session, save bookmarks and last page, free
     * bitmaps, audio, views and lists. Each block has its own try, so one failure does not skip
     * the later cleanup.
     */
    void processDestroy() {

        mIsDestory = true;

        EBookCommonData.setViewer(null);

        // Without shared data there is nothing to log or free; this is the path a force-finished
        // init takes.
        if (EBookDataViewer.getIns() == null) {
            return;
        }

        try {
            if (mPageList != null) {
                mPageList.clear();
            }
        } catch (Exception e) {
        }

        // Session log, sent only when mIsLog is true and both login ids are non-empty.
        if (mIsLog) {

            try {

                String endTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

                // Parameter string built in order: device, book code, id, uid, download way and
                // the two times, e.g.
                // "device=android_tab&code=B1&id=..&uid=..&download_way=d&open_time=..&close_time=..".
                String device = ((EBookDataViewer.isLargeScreen()) ?
                        "device=android_tab&code=" : "device=android_phone&code=");

                // "d" when the current book is opened by the download viewer, "s" otherwise.
                String fileTypeStr = "s";
                if (EBookDataViewer.isCurDownViewer()) {

                    fileTypeStr = "d";
                }

                final String id = EBookDataViewer.getLoginEmId(getApplicationContext());
                final String uid = EBookDataViewer.getLoginUId(getApplicationContext());

                // Empty or null login ids skip the log entirely.
                if (uid != null && !"".equals(uid)
                        && id != null && !"".equals(id)
                        ) {

                    final String param = device + EBookDataViewer.getIns().getCurrentBookCode() +
                            "&id=" + id +
                            "&uid=" + uid +
                            "&download_way=" + fileTypeStr +
                            "&open_time=" + mStartTime +
                            "&close_time=" + endTime;

                    EBookUtil.LogI(TAG, "log param : " + param);

                    new LogTask().execute(param);
                }

            } catch (Exception e) {
                EBookUtil.LogE(TAG, "error destory log " + e.getMessage());
            }
        }

        try {

            EBookDataViewer.getIns().closeViewerInfo();
            EBookDataViewer.getIns().closeSearchInfo();

            // On the memory-issue path the favourites and last page are not written; the 9001
            // handler saved its own information first.
            if (!mIsMemIssue) {

                EBookViewerDBManager.getInstance(this).
                        insertFave(EBookDataViewer.getIns().getCurrentBookCode(),
                                EBookDataViewer.getIns().getFavList());

                EBookViewerDBManager.getInstance(this).
                        insertLastpage(EBookDataViewer.getIns().getCurrentBookCode(), mCurPage);
            }

        } catch (Exception e) {
            EBookUtil.LogE(TAG, "error destory 1 " + e.getMessage());
        }

        // Bitmaps and cached data are freed after the save above, which still reads the favourite
        // list and book code.
        try {
            EBookDataViewer.getIns().closePlayBitmap();
            EBookDataViewer.getIns().closeMapBitmap();

            EBookDataViewer.getIns().closeAudioBitmap();
            EBookDataViewer.getIns().closeAudioPauseBitmap();

            EBookDataViewer.getIns().clearCache();
            EBookDataViewer.getIns().clearData();

            EBookDataViewer.getIns().closeMapInfo();

        } catch (Exception e) {
            EBookUtil.LogE(TAG, "error destory 2 " + e.getMessage());
        }


        try {
            EBookAudioManager.destroy();
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "error destory 3 " + e.getMessage());
        }

        // Resets the shared instance unless on the memory-issue path; when getIns() then reports a
        // null cache, an open detail screen is sent back as well.
        try {
            if (!mIsMemIssue) {

                EBookDataViewer.setInsNull();

                if (EBookDataViewer.getIns().getCache() == null) {

                    EBookUtil.LogE(TAG, "EBookDataViewer.getIns().getCache() == null");

                    EBookDetail detail = EBookCommonData.getDetailAct();
                    if (detail != null) {

                        detail.onBackPressed();
                    }
                }
            }

            if (contents != null) {
                contents.clear();
                contents.trimToSize();
            }
            contents = null;


        } catch (Exception e) {
            EBookUtil.LogE(TAG, "error destory 4 " + e.getMessage());
        }

        // Adapters and page views are released; once mFlipper is null, setPage and
        // changeScreenMode return at once.
        try {

            bookmarkAdapter.clearList();

            bookmarkAdapter = null;
            adapter = null;

            bookmarkList.setAdapter(null);
            contentsList.setAdapter(null);

            mImg1.clearPenList();
            mImg2.clearPenList();

            mImg1.close();
            mImg2.close();

            stripImageView(mImg1);
            stripImageView(mImg2);

            mImg1.setRects(null);
            mImg2.setRects(null);

            mImg1.setFirstAudio(null);
            mImg1.setSecondAudio(null);

            mImg2.setFirstAudio(null);
            mImg2.setSecondAudio(null);

            mImg1 = null;
            mImg2 = null;

            mFlipper = null;

        } catch (Exception e) {
            EBookUtil.LogE(TAG, "error destory 5 " + e.getMessage());
        }

        try {
            if (mMemoList != null) {

                mMemoList.clear();
                mMemoList = null;
            }

            if (mMemoPageList != null) {

                mMemoPageList.clear();
                mMemoPageList = null;
            }

        } catch (Exception e) {
            EBookUtil.LogE(TAG, "error destory 6 " + e.getMessage());
        }

        try {
            // These branches only log which closing path was taken.
            if (!mIsMemIssue && mIsFromBridge) {

                if (EBookDataViewer.isBridgeStart() &&
                        !mIsForceFinish) {

                    EBookUtil.LogI(TAG, " setResult() !! ");

                } else if (mUserQuit) {

                    EBookUtil.LogI(TAG, "start lib bridge close");
                }
            } else if (!EBookDataViewer.isDetailStart() && mUserQuit) {

                EBookUtil.LogI(TAG, "start lib detail close");
            }
        } catch (Exception e) {
            EBookUtil.LogE(TAG, "error destory 7 " + e.getMessage());
        }

        // The thumbnail prefetcher, database manager and page maps are closed last, after
        // everything that used them.
        try {

            EBookTask.closeNextThumb();
            EBookViewerDBManager.destroy();

            EBookDataViewer.closeMultiList();
            EBookDataViewer.closePageIdxMap();

        } catch (Exception e) {
            EBookUtil.LogE(TAG, "error destory 8 " + e.getMessage());
        }

        try {
            EBookBgmManager.destroy();

        } catch (Exception e) {

        }
    }

    /**
     * Returns to EBookMainTop; CLEAR_TOP removes activities above an existing instance in the
     * task.
     */
    void startLib() {

        Intent intent = new Intent(EBookViewer.this, EBookMainTop.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * Runs teardown unless the memory-issue path already did, then marks the viewer as no longer
     * started.
     */
    @Override
    protected void onDestroy() {

        EBookUtil.LogI(TAG, " onDestroy");

        if (!mIsDestory) {

            processDestroy();
        }

        EBookDataViewer.setViewerStart(false);

        super.onDestroy();
    }

    /**
     * Reacts to rotation by switching the pen button, screen mode and page rendering. Ignored
     * until setFliperImage has run and while the flipper is null.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        if (!isInit) {
            return;
        }

        if (mFlipper == null) {
            return;
        }

        EBookUtil.LogI(TAG, "onConfigurationChanged()");

        switch (newConfig.orientation) {

            case Configuration.ORIENTATION_LANDSCAPE: {

                EBookUtil.LogI(TAG, "onConfigurationChanged() OORIENTATION_LAND");

                // Orientation is locked to the new one so it cannot flip back during the reload;
                // handler code 5001 may turn sensor rotation back on later.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                setPenBtn(false);

                // The landscape size is recorded the first time the viewer turns landscape, using
                // the display size at that moment.
                if (!EBookDataViewer.isSetLandSize()) {
                    Display display = getWindowManager().getDefaultDisplay();
                    EBookDataViewer.setWidthLand(display.getWidth());
                    EBookDataViewer.setHeightLand(display.getHeight());
                }

                EBookDataViewer.getIns().setScreenMode(10001);

                changeScreenMode(true);
                // Landscape uses a larger delta gap, 160, than portrait's 140.
                mFlipper.setDeltaGap(160);

                // Unless the viewer is locked to portrait, rotation is re-evaluated 6 s later in
                // landscape and 3 s later in portrait.
                if (!mIsOnlyPortMode) {

                    mHandler.sendEmptyMessageDelayed(5001, 6000);
                }

                break;
            }
            case Configuration.ORIENTATION_PORTRAIT: {

                EBookUtil.LogI(TAG, "onConfigurationChanged() OORIENTATION_PORT");

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setPenBtn(true);

                EBookDataViewer.getIns().setScreenMode(10002);

                changeScreenMode(false);
                mFlipper.setDeltaGap(140);

                if (!mIsOnlyPortMode) {

                    mHandler.sendEmptyMessageDelayed(5001, 3000);
                }

                break;
            }
            // ORIENTATION_SQUARE is only logged; screen mode and rendering are left unchanged.
            case Configuration.ORIENTATION_SQUARE: {
                EBookUtil.LogI(TAG, "onConfigurationChanged() OORIENTATION_SQUARE");
                break;
            }
            default:
                break;
        }
    }

    /**
     * Locks the viewer to portrait and reloads the page in portrait; it is reached from handler
     * code 8009 and assumes the flipper exists.
     */
    void requestOnlyPortMode() {

        // NOSENSOR ignores the sensor, and mIsOnlyPortMode stops handler code 5001 from restoring
        // sensor rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        EBookDataViewer.getIns().setScreenMode(10002);

        changeScreenMode(false);
        mFlipper.setDeltaGap(140);

        mIsOnlyPortMode = true;
    }

    /**
     * Set by requestOnlyPortMode and by showSearch in PORT mode; cleared by closeSearch.
     */
    boolean mIsOnlyPortMode = false;

    /**
     * Set by handler code 9001 before teardown, so processDestroy skips saving and resetting the
     * shared instance.
     */
    boolean mIsMemIssue = false;

    /**
     * Builds the "view completed" action passed to the app-indexing start and end calls.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("EBookViewer Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    /**
     * Connects the client before starting the indexing action; onStop ends the action before
     * disconnecting.
     */
    @Override
    public void onStart() {

        super.onStart();

        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {

        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    private ArrayList<MemoData> mMemoList;
    /**
     * Bookmark position captured by showDelDialog and read when the user confirms.
     */
    int mPage;

    /**
     * Offers to resume at the saved page; declining leaves the page already loaded.
     */
    private void showLastpageDialog(final int page) {

        new AlertDialog.Builder(this).
                setCancelable(false).
                setMessage(R.string.msg_show_continue).
                setPositiveButton(R.string.yes, new OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        setPage(page);
                    }
                }).
                setNegativeButton(R.string.no, null).
                show();
    }

    /**
     * Confirms removing the bookmark at the given list position, not a page number; the favourite
     * at that position is removed and the list refreshed.
     */
    private void showDelDialog(final int count) {

        mPage = count;

        new AlertDialog.Builder(this).
                setCancelable(false).
                setMessage(R.string.del_ques).
                setPositiveButton(R.string.yes, new OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        EBookUtil.LogI(TAG, "click " + mPage);

                        EBookDataViewer.getIns().
                                removeFavList(EBookDataViewer.getIns().getFavList().get(mPage));

                        bookmarkAdapter.notifyDataSetChanged();
                    }
                }).
                setNegativeButton(R.string.no, null).
                show();
    }

    /**
     * Adapter for the bookmark panel: rows show a stored page string and the current book's title.
     */
    class BookmarkAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<String> bookmarks;
        private LayoutInflater inflater;

        public BookmarkAdapter(Context context, ArrayList<String> bookmarks) {

            this.context = context;
            this.bookmarks = bookmarks;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {

            return bookmarks.size();
        }

        public Object getItem(int position) {

            return bookmarks.get(position);
        }

        public long getItemId(int position) {

            return position;
        }

        /**
         * Recycles row views when the list passes one in and inflates a new row otherwise.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.bookmark_list, parent, false);
            }

            String page = bookmarks.get(position);

            // Pads short numbers with spaces so they line up: "7" becomes "  7" and "42" becomes "
            // 42"; three digits and more are unchanged.
            if (page.length() == 1) {

                page = "  " + page;
            } else if (page.length() == 2) {

                page = " " + page;
            }

            ((TextView) convertView.findViewById(R.id.txt_page_bookmark_list)).setText(page);
            ((TextView) convertView.findViewById(R.id.txt_page_bookmark_title)).setText(EBookDataViewer.getIns().getCurrentTitle());

            return convertView;
        }

        /**
         * Empties and drops the adapter's list; processDestroy calls it before detaching the
         * adapter.
         */
        void clearList() {

            if (bookmarks != null) {
                bookmarks.clear();
                bookmarks.trimToSize();
            }

            bookmarks = null;
        }
    }

    /**
     * Adapter for the contents panel: each row shows an entry's title and its page number, padded
     * like the bookmarks.
     */
    class ContentsAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<InfoContents> contents;
        private LayoutInflater inflater;

        public ContentsAdapter(Context context, ArrayList<InfoContents> contents) {

            this.context = context;
            this.contents = contents;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {

            return contents.size();
        }

        public Object getItem(int position) {

            return contents.get(position);
        }

        public long getItemId(int position) {

            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.contents_list, parent, false);
            }

            ((TextView) convertView.findViewById(R.id.contentTitle)).setText(contents.get(position).getTitle());

            // Same padding rule as the bookmark rows, so page numbers up to three digits line up.
            String page = String.valueOf(contents.get(position).getPage());

            if (page.length() == 1) {

                page = "  " + page;
            } else if (page.length() == 2) {

                page = " " + page;
            }

            ((TextView) convertView.findViewById(R.id.contentPage)).setText(page);

            return convertView;
        }
    }

    /**
     * Quit confirmation; only "yes" leaves the viewer.
     */
    private void showQuesMsg() {

        new AlertDialog.Builder(this).
                setCancelable(false).
                setMessage(R.string.quit_question_msg).
                setPositiveButton(R.string.yes, new OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // mUserQuit is set before leaving so processDestroy can tell a
                        // user-confirmed quit apart.
                        mUserQuit = true;
                        EBookViewer.super.onBackPressed();
                    }
                }).
                setNegativeButton(R.string.no, null).
                show();
    }

    /**
     * Cleared in init and set only when the user confirms quitting.
     */
    private boolean mUserQuit = false;

    /**
     * Back closes the topmost open panel in this order: button set, contents, search. Only when
     * none is open does it ask to quit; an open bookmark panel is not closed here.
     */
    @Override
    public void onBackPressed() {

        if (mLayoutBtnSet.getVisibility() == RelativeLayout.VISIBLE) {
            mLayoutBtnSet.setVisibility(RelativeLayout.GONE);

        } else if (contentsLayout.getVisibility() == RelativeLayout.VISIBLE) {
            contentsLayout.setVisibility(RelativeLayout.GONE);

        } else if (mRellaySearch.getVisibility() == View.VISIBLE) {
            closeSearch();

        } else {

            showQuesMsg();
        }
    }

    /**
     * Adapter over the search results; each row shows the matched text and its page number.
     */
    class SearchAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<SearchText> contents;
        private LayoutInflater inflater;

        public SearchAdapter(Context context, ArrayList<SearchText> contents) {

            this.context = context;
            this.contents = contents;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {

            return contents.size();
        }

        public Object getItem(int position) {

            return contents.get(position);
        }

        public long getItemId(int position) {

            return position;
        }

        /**
         * Reuses a row view when one is passed in; otherwise inflates a new row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.list_search_ebook, parent, false);
            }

            Integer page = contents.get(position).getPage();
            String text = contents.get(position).getText();

            ((TextView) convertView.findViewById(R.id.txt_list_search_page)).setText(text);
            ((TextView) convertView.findViewById(R.id.txt_list_search_count)).setText(String.valueOf(page));

            return convertView;
        }
    }

    /**
     * Opens the result panel with the list visible and enters search mode. In PORT mode it also
     * locks portrait and blocks handler code 5001 from restoring rotation.
     */
    private void showSearch() {

        mRellaySearch.setVisibility(View.VISIBLE);
        EBookDataViewer.getIns().setSearchMode(true);

        mSearchAdapter.notifyDataSetChanged();

        mSearchListView.setVisibility(View.VISIBLE);
        mBtnSearchList.setText(R.string.hide_search);

        mLayoutBtnSet.setVisibility(RelativeLayout.GONE);
        // Code 8001 goes to the image handler, not to mHandler; closeSearch sends 8002.
        EBookDataViewer.getIns().getImgHandler().sendEmptyMessage(8001);

        if (EBookTask.getViewerMode() == EBookTask.VIEWER_MODE.PORT) {

            mIsOnlyPortMode = true;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Reverses showSearch: hides the panel, leaves search mode, clears stored results and lifts
     * the portrait lock, re-evaluating rotation 3 s later.
     */
    private void closeSearch() {

        mRellaySearch.setVisibility(View.GONE);

        EBookDataViewer.getIns().setSearchMode(false);

        EBookDataViewer.getIns().getImgHandler().sendEmptyMessage(8002);

        EBookDataViewer.getIns().clearSearchInfo();

        mIsOnlyPortMode = false;

        mHandler.sendEmptyMessageDelayed(5001, 3000);
    }

    /**
     * Creates a new search dialog each time, replacing the reference kept for closeSearchDialog.
     */
    void showSearchDialog() {

        mDiaSearch = null;
        mDiaSearch = new EBookDialogSearch(this);
        mDiaSearch.show();
    }

    void closeSearchDialog() {

        mDiaSearch.dismiss();
    }

    EBookDialogSearch mDiaSearch;

    /**
     * Runs the search in the background; the task reports to mHandler with 7001 for results or
     * 7002 for none.
     */
    void startSearchProcess(String word) {

        new SearchTask(this, mHandler).execute(word);
    }

    /**
     * Creates a new memo dialog each time; closeMemoDialog dismisses the one stored here.
     */
    void showMemoDialog() {

        mDiaMemo = null;
        mDiaMemo = new EBookDialogMemo(this);
        mDiaMemo.show();
    }

    /**
     * Dismisses the memo dialog; a page other than -1 has its memo icon updated from
     * mMemoPageList.
     */
    void closeMemoDialog(int page) {

        mDiaMemo.dismiss();

        if (page != -1) {

            EBookUtil.checkMemoPage(mImgBtnSetMemo, page, mMemoPageList);
        }
    }

    EBookDialogMemo mDiaMemo;

    void showSettingDialog() {

        mDiaSetting = null;
        mDiaSetting = new EBookDialogSetting(this);
        mDiaSetting.show();
    }

    void closeSettingDialog() {

        mDiaSetting.dismiss();
    }

    EBookDialogSetting mDiaSetting;

    /**
     * One-button alert whose negative button is labelled yes and just dismisses it.
     */
    @Override
    public void showAlertDialog(int id) {

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(id)
                .setNegativeButton(R.string.yes, null)
                .show();
    }

    /**
     * Created when the activity is, so it runs on the main thread and can touch views directly.
     * Tasks and shared data post their message codes here.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {

                // cancel pending bitmap tasks
                case 2007: {

                    if (mBitmapTaskLand != null) {
                        mBitmapTaskLand.cancel(true);
                        mBitmapTaskLand = null;
                    }

                    if (mBitmapTask != null) {
                        mBitmapTask.cancel(true);
                        mBitmapTask = null;
                    }

                    // Requests a collection after dropping both task references.
                    System.gc();
                    break;
                }
                // initial images ready
                case 3001: {

                    // The seek bar is set up before setFliperImage, because page loads report back
                    // through setSeekProgress, which needs mSeekMaxValue.
                    if (EBookDataViewer.getIns().isCurReverse()) {

                        initSeekPageReverse();
                    } else {
                        initSeekPage();
                    }

                    setFliperImage();

                    // The resume prompt is offered only when no page was requested through the
                    // intent, and only when a last page was saved.
                    if (mSchemePage == -1) {

                        int page = EBookViewerDBManager.getInstance(EBookViewer.this).
                                getLastpage(EBookDataViewer.getIns().getCurrentBookCode());

                        if (page != -1) {

                            showLastpageDialog(page);
                        }
                    }

                    // Rotation is first evaluated 5 s after the initial images are ready.
                    sendEmptyMessageDelayed(5001, 5000);

                    // Background music starts only for books marked as having it.
                    if (EBookDataViewer.getIns().isCurBgm()) {
                        EBookBgmManager.getIns().setRes(EBookViewer.this,
                                EBookDataViewer.getIns().getCurBgmLink());
                        EBookBgmManager.getIns().play();
                    }

                    // Default pen colour is opaque yellow; it must follow setFliperImage, because
                    // setPenColor pushes the colour to mCurImageView.
                    setPenColor(Color.YELLOW);

                    break;
                }
                // initial image loading failed
                case 3002: {

                    showAlertDialog(R.string.msg_server_fail);
                    break;
                }
                // apply screen mode
                case 5001: {

                    // LAND_1 and LAND_2 relock landscape with their screen modes; any other mode
                    // turns sensor rotation on only when rotation is allowed, the pen is off and
                    // no portrait lock is in force.
                    if (EBookTask.getViewerMode() == EBookTask.VIEWER_MODE.LAND_1) {

                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                        if (EBookDataViewer.getIns() == null) {
                            return;
                        }

                        EBookDataViewer.getIns().setScreenMode(10002);


                    } else if (EBookTask.getViewerMode() == EBookTask.VIEWER_MODE.LAND_2) {

                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                        if (EBookDataViewer.getIns() == null) {
                            return;
                        }

                        EBookDataViewer.getIns().setScreenMode(10001);


                    } else {

                        // Leaves the orientation locked while drawing or while search holds
                        // portrait.
                        if (EBookDataViewer.isRotate()) {

                            if (!EBookDataViewer.isPen() && !mIsOnlyPortMode) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                            }
                        }
                    }
                    break;
                }
                // search results found
                case 7001: {

                    showSearch();

                    break;
                }
                // no search results
                case 7002: {

                    // Shows a toast and closes the search panel if it was open.
                    showToast(R.string.msg_no_search);

                    if (EBookDataViewer.getIns().isSearchMode()) {

                        closeSearch();
                    }
                    break;
                }
                // Request from another component to lock the viewer in portrait.
                case 8009: {
                    requestOnlyPortMode();
                    break;
                }
                // save state and restart from the top screen
                case 9001: {

                    EBookUtil.LogE(TAG, "MSG_REQUEST_SAVE_MEM_ISSUE");

                    // The message text is handed to setMemIssueInfo before teardown; teardown then
                    // skips the normal save.
                    String msgInfo = (String) msg.obj;


                    EBookDataViewer.getIns().setMemIssueInfo(EBookViewer.this, msgInfo);


                    mIsMemIssue = true;

                    // processDestroy runs here, so the later onDestroy sees mIsDestory and skips
                    // it.
                    processDestroy();

                    Intent intent = new Intent(EBookViewer.this, EBookMainTop.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;
                }

                // Measures the preview's parent to set mPenWidthRatio, then leaves the three pen
                // panels GONE.
                case MSG_INIT: {

                    mLayPenSet.setVisibility(View.INVISIBLE);
                    mLayPenMenu.setVisibility(View.INVISIBLE);
                    mLayPenColorMenu.setVisibility(View.INVISIBLE);

                    ViewGroup parent = (ViewGroup) mBgPenPreview.getParent();

                    // The parent's height divided by the width bar's maximum of 30 gives pixels
                    // per width unit.
                    int h = parent.getHeight();

                    mPenWidthRatio = (float) h / (float) mSeekPenWidth.getMax();

                    mLayPenSet.setVisibility(View.GONE);
                    mLayPenMenu.setVisibility(View.GONE);
                    mLayPenColorMenu.setVisibility(View.GONE);

                    break;
                }

                // Both slide codes are forwarded to the current page view with argument 0.
                case 140001: {

                    mCurImageView.showSlideImg(0);

                    break;
                }
                case 140005: {

                    mCurImageView.showSlideImgSecond(0);

                    break;
                }

                // Second pass of the preview sizing started when the colour menu opened.
                case MSG_CHECK_PEN_WIDTH: {

                    checkPenWidthProgress();
                    break;
                }

            }
        }

    };

    /**
     * Lets tasks and dialogs post to the same handler this activity registered in EBookDataViewer.
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void startActi(Intent intent) {
        startActivity(intent);
    }

    /**
     * Short toast for a string resource.
     */
    public void showToast(int messageId) {

        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }

    private ImageButton mImgBtnSetMemo;

    /**
     * Memo button exposed so helpers can change its icon for the current page.
     */
    public ImageButton getMemoBtn() {
        return mImgBtnSetMemo;
    }

    public ImageButton getBookmarkBtn() {
        return mImgBtnSetBookmark;
    }

    public ImgFlipper getFlipper() {
        return mFlipper;
    }

    public ArrayList<MemoData> getMemoList() {
        return mMemoList;
    }

    public void setMemoList(ArrayList<MemoData> memoList) {
        this.mMemoList = memoList;
    }

    public ViewTouchImageFix getThumbImg() {
        return mTimgThumb;
    }

    int mColorTitle;

    private ArrayList<Integer> mMemoPageList;

    /**
     * Pages that have memos, loaded in init and cleared in processDestroy.
     */
    public ArrayList<Integer> getMemoPageList() {
        return mMemoPageList;
    }

    /**
     * Current page as last set by paging or by dragging the seek bar.
     */
    public int getCurPage() {
        return mCurPage;
    }

    /**
     * Target for pen undo, clear, colour, width and slide commands.
     */
    public void setCurImageView(ViewTouchImage v) {

        mCurImageView = v;
    }

    /**
     * Resizes the width preview from the current width value: a 60 px preview and width 17 give 2
     * times 17 = 34 px.
     */
    private void checkPenWidthProgress() {

        // Measured from the preview image's current height; before layout that height is 0, and so
        // is the preview.
        mPenWidthRatio = (float) mImgPenPreview.getHeight() / (float) mSeekPenWidth.getMax();
        int progress = mSeekPenWidth.getProgress();

        float scale = mPenWidthRatio * progress;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mBgPenPreview.getLayoutParams();
        params.height = (int) scale;
        mBgPenPreview.setLayoutParams(params);
    }


    public FrameLayout getLayViewer() {
        return mLayViewer;
    }

    public SeekBar getSeekPenWidth() {
        return mSeekPenWidth;
    }

    public SeekBar getSeekPenAlpha() {
        return mSeekPenAlpha;
    }

    public int getPenColor() {
        return mPenColor;
    }


    /**
     * Channel extraction from ARGB: for 0xFFFF8000 red is 255, green 128 and blue 0.
     */
    private int getPenRed() {
        return (mPenColor >> 16) & 0x000000FF;
    }

    private int getPenGreen() {
        return (mPenColor >> 8) & 0x000000FF;
    }

    private int getPenBlue() {
        return (mPenColor >> 0) & 0x000000FF;
    }


    /**
     * Stores the colour, updates the preview and pushes the colour to mCurImageView, which must
     * already be set.
     */
    private void setPenColor(int color) {

        mPenColor = color;

        mBgPenPreview.setBackgroundColor(color);
        mBgPenPreview.setAlpha(mSeekPenAlpha.getProgress());

        // Only the colour is sent here; the RGB bars also send the alpha when released.
        mCurImageView.setPenColor(mPenColor);
    }

    /**
     * List filled by processPenInit in init.
     */
    public ArrayList<Integer> getPenPageList() {
        return mPageList;
    }

    /**
     * Chooses which viewer class to launch: the base class in PORT mode and Landscape for every
     * other mode.
     */
    public static Class getClassByViewerMode() {
        return (EBookTask.getViewerMode() == EBookTask.VIEWER_MODE.PORT)
                ? EBookViewer.class : EBookViewer.Landscape.class;
    }
}
