/*
 * An Android page image view that draws interactive content over a zoomable page bitmap: up to two
 * audio buttons, search highlights, pen strokes, and link rectangles that blink, jump to pages,
 * open URLs or videos, show map images, or run a two-slot slide show with a sliding animation.
 * When pen mode is on, every touch is turned into stroke points. Otherwise touches go to the scale
 * and gesture detectors. A tap that did not move is then hit-tested against the audio buttons and
 * link rectangles, after mapping each rectangle to the screen through mImgMatrix. One Handler
 * drives every timed redraw: pen drawing, blinking, slide animation, audio icon changes and search
 * updates. Pen strokes live in three lists that share a stroke index; they are loaded from and
 * saved to the viewer database for each page, and zoom changes set the owning ImgFlipper's block
 * flag.
 */
package jp.cybevel.ebookset.cloud.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.SearchRect;
import jp.cybevel.ebookset.cloud.db.EBookViewerDBManager;
import jp.cybevel.ebookset.cloud.task.EBookAudioManager;
import jp.cybevel.ebookset.cloud.task.EBookAudioManager.AudioStatus;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.task.MapViewTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.view.viewdata.PenSetting;
import jp.cybevel.ebookset.cloud.view.viewdata.Point;
import jp.cybevel.ebookset.cloud.view.viewutil.ViewTouchImageBase;

/**
 * Most per-page state arrives through the setters below before drawing; close and setRects(null)
 * reset it.
 */
public class ViewTouchImage extends ViewTouchImageBase {

	private static final String TAG = "ViewTouchImage";
	
	private OnImgDblTapListener mDblTapListener;
	private OnImgTapListener mTapListener;
	/**
	 * 1 means the next double tap zooms in by mScaleFactor; -1 means the next double tap returns
	 * to scale 1 (see onDoubleTapPost).
	 */
	protected int mDoubleTapDirection;
	protected GestureDetector mGestureDetector;
	protected GestureDetector.OnGestureListener mGestureListener;
	protected ScaleGestureDetector mScaleDetector;
	protected ScaleGestureDetector.OnScaleGestureListener mScaleListener;
	/**
	 * Zoom step for one double tap, recomputed as a third of the maximum scale each time a
	 * drawable is set.
	 */
	protected float mScaleFactor;
	protected int mTouchSlop;
	
	static final float SCROLL_DELTA_THRESHOLD = 1.0f;

	protected boolean mDoubleTapEnabled = true;
	protected boolean mScaleEnabled = true;
	protected boolean mScrollEnabled = true;

	private Paint mPlayPaint;

	/**
	 * Audio button rectangles are in image coordinates and are rebuilt in onDraw on every frame;
	 * touch tests map them to the screen.
	 */
	RectF mAudioRect;
	RectF mAudioRectSecond;

	/**
	 * mRectColors, mRectType, mRectLink and mRects are read with the same index i, so the four
	 * arrays must have the same length and order.
	 */
	private int[] mRectColors;

	private int[] mRectType;
	private String[] mRectLink;
	private RectF[] mRects;

	private String mFirstAudio = null;
	private String mSecondAudio = null;

	private Paint mFilterPaint;

	private boolean mIsShowSearch = false;
	private Integer mCurPage;
	/**
	 * Color in #AARRGGBB form, parsed once into mSearchColor in initCons.
	 */
	final String SEARCH_COLOR = "#77ff0000";
	int mSearchColor;
	Paint mSearchPaint;
	
	/**
	 * Copy of the slide image being replaced, drawn behind the incoming image while the slide
	 * animation runs; recycled on the next slide and in close.
	 */
	private Bitmap mSlideBitmapBack;

	/**
	 * Image URLs for the two slide slots; slot 0 belongs to link index mSlideFirstIdx, and every
	 * other slide link draws from slot 1.
	 */
	private String[] mSlideUrl;
	private String[] mSlideUrlSecond;
	private int mCurSlideIdx = -1;	
	private int mCurSlideIdxSecond = -1;
	/**
	 * Selects which slot (0 or 1) slideImg works on; set by the touch handler from the tapped link
	 * index.
	 */
	private int mCurSlideArray = 0;
	private Bitmap []mSlideBitmap = new Bitmap[2];
	private int mSlideFirstIdx = -1;
	private int mSlideSecondIdx = -1;
	
	public void setSlideFirstIdx(int firstidx) {
		mSlideFirstIdx = firstidx;
	}
	
	public void setSlideSecondIdx(int secondidx) {
		mSlideSecondIdx = secondidx;
	}


	/**
	 * Redraw tick for pen strokes; while mIsPenDrawing is set, the handler invalidates every
	 * PEN_DRAW_DELAY ms.
	 */
	private final int MSG_PEN_DRAW = 900;
	private boolean mIsPenDrawing = false;
	private final int PEN_DRAW_DELAY = 150;
	/**
	 * mCurPenPointCnt counts finished strokes, mPrePenCnt is the count recorded by setPen, and
	 * mCurPenEditIdx is the index passed on save; undoPen keeps it no larger than the stroke
	 * count.
	 */
	private int mCurPenPointCnt = 0;
	private int mPrePenCnt = 0;
	private int mCurPenEditIdx = 0;
	private Paint mPaintPen = new Paint();
	/**
	 * mPenList and mPenSettingList gain an entry on ACTION_DOWN, but mPathList only gains one on
	 * ACTION_UP, so mPenList is one longer while a stroke is in progress.
	 */
	private ArrayList<ArrayList<Point>> mPenList = new ArrayList<ArrayList<Point>>();
	private ArrayList<PenSetting> mPenSettingList = new ArrayList<PenSetting>();
	private ArrayList<Path> mPathList = new ArrayList<Path>();


	/**
	 * Releases the slide bitmaps and resets slide, link and pen state. The background copy has its
	 * own try block, so an exception there does not skip the two slot bitmaps.
	 */
	public void close(){
		
		try {
			if (mSlideBitmapBack !=null){
				if(!mSlideBitmapBack.isRecycled()){
					mSlideBitmapBack.recycle();
				}
				mSlideBitmapBack = null;
			}
		} catch (Exception e) {}

		
		try {
			if (mSlideBitmap[0] !=null){
				if(!mSlideBitmap[0].isRecycled()){
					mSlideBitmap[0].recycle();
				}
				mSlideBitmap[0] = null;
			}
			if (mSlideBitmap[1] !=null){
				if(!mSlideBitmap[1].isRecycled()){
					mSlideBitmap[1].recycle();
				}
				mSlideBitmap[1] = null;
			}
		} catch (Exception e) {}

		
		mCurSlideIdx = -1;
		mCurSlideIdxSecond = -1;
		mCurSlideArray = 0;
		mSlideUrl = null;
		mSlideUrlSecond = null;
		mSlideFirstIdx = -1;
		mSlideSecondIdx = -1;
		mRectType = null;
		mCurShowIdx = -1;
		mRectAni = null;
		mIsSliding = false;
		
		mRects = null;
		mRectColors = null;
		mRectType = null;
		mRectLink = null;		
		// Also drops all pen strokes, but leaves the stroke counters untouched.
		clearPenList();
	}
	
	private ImgFlipper mImgFlipper;
	public static final int MSG_AUDIO_CHANGE = 1002;
	/**
	 * Chains through the two- and three-argument constructors, so initCons runs before mImgFlipper
	 * and mContext are assigned.
	 */
	public ViewTouchImage(ImgFlipper imgFlipper, Activity context) {
		this(context, null);
		mImgFlipper = imgFlipper;
		this.mContext = context;
	}
	
	/**
	 * Unlike the other constructors, this one does not call initCons.
	 */
	public ViewTouchImage(Context context) {
		super(context);
	}

	public ViewTouchImage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewTouchImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCons();
	}
	
	private Activity mContext;
	
	/**
	 * The pen width comes from the viewer's seek bar, so EBookCommonData.getViewer() must already
	 * be available when this view is built.
	 */
	public void initCons(){
		mPlayPaint = new Paint();
		mPlayPaint.setColor(Color.parseColor("#1f0000ff"));
		mAudioRect = null;
		mAudioRectSecond = null;
		mFirstAudio = null;
		mSecondAudio = null;

		setDisplayType(DisplayType.FIT_TO_SCREEN);
		
		mFilterPaint = new Paint();
		mFilterPaint.setAntiAlias(true);

		mSearchColor = Color.parseColor(SEARCH_COLOR);
		mSearchPaint = new Paint();
		mSearchPaint.setColor(mSearchColor);
		

		mPaintPen.setColor(Color.YELLOW);
		initPaintPen(mPaintPen);
		mPaintPen.setStrokeWidth(EBookCommonData.getViewer().getSeekPenWidth()
				.getProgress());
	}

	/**
	 * Shared stroke style for the live pen paint and for the per-stroke paints created in onDraw.
	 */
	private void initPaintPen(Paint paint) {
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * Works from back to front, emptying each stroke's point list before removing it.
	 */
	public void clearPenList() {
		for (int i = mPenList.size() - 1; i > -1; i--) {
			mPenList.get(i).clear();
			mPenList.remove(i);
		}
		mPenSettingList.clear();
		mPathList.clear();
	}

	/**
	 * Builds the detectors from the overridable listener factories; the gesture detector gets a
	 * null handler and ignoreMultitouch set to true.
	 */
	protected void init(Context context, AttributeSet attrs, int defStyle) {
		super.init(context, attrs, defStyle);

		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mGestureListener = getGestureListener();
		mScaleListener = getScaleListener();

		mScaleDetector = new ScaleGestureDetector(getContext(), mScaleListener);

		mGestureDetector = new GestureDetector(getContext(), mGestureListener,
				null, true);

		// Start by zooming in on the first double tap.
		mDoubleTapDirection = 1;
	}

	public void setDoubleTapListener(OnImgDblTapListener listener) {
		this.mDblTapListener = listener;
	}

	public void setSingleTapListener(OnImgTapListener listener) {
		this.mTapListener = listener;
	}

	public void setDoubleTapEnabled(boolean value) {
		mDoubleTapEnabled = value;
	}
	
	public void setScaleEnabled(boolean value) {
		mScaleEnabled = value;
	}

	public void setScrollEnabled(boolean value) {
		mScrollEnabled = value;
	}

	public boolean getDoubleTapEnabled() {
		return mDoubleTapEnabled;
	}

	protected GestureDetector.OnGestureListener getGestureListener() {
		return new GestureListener();
	}

	protected ScaleGestureDetector.OnScaleGestureListener getScaleListener() {
		return new ScaleListener();
	}

	public void setBlock() {
		mImgFlipper.setIsBlock(true);
	}

	@Override
	protected void _setImageDrawable(Drawable drawable, Matrix initial_matrix, float min_zoom, float max_zoom) {
		super._setImageDrawable(drawable, initial_matrix, min_zoom, max_zoom);
		mScaleFactor = getMaxScale() / 3.0f;

		mImgFlipper.setIsBlock(true);
		
		// restart the link rectangle blinking
		if(mHandler.hasMessages(MSG_RECT_COLOR)){
			mHandler.removeMessages(MSG_RECT_COLOR);
		}
		if(mRects != null){
			mHandler.sendEmptyMessageDelayed(MSG_RECT_COLOR,RECT_TIME );
			EBookUtil.LogI(TAG, "send msg");
		}
		
		// Slide indices are cleared so each slot starts over on the new drawable.
		mCurSlideIdx = -1;
		mCurSlideIdxSecond = -1;
	}

	/**
	 * Logs url[0], so the array must be non-null and non-empty.
	 */
	public void setSlideUrl(String[] url) {

		EBookUtil.LogI(TAG, "setSlideUrl " +url[0] + " " + url.length);
		mSlideUrl = url;
	}

	public void setSlideUrlSecond(String[] url) {

		EBookUtil.LogI(TAG, "setSlideUrlSecond " +url[0] + " " + url.length);
		mSlideUrlSecond = url;
	}
	
	/**
	 * Recycles the previous slot 0 bitmap before loading the new one; index must be within
	 * mSlideUrl.
	 */
	public void showSlideImg(int index) {
		mCurSlideIdx = index;
		if(mSlideBitmap[0]!= null){
			mSlideBitmap[0].recycle();
		}
		mSlideBitmap[0] = EBookTask.getCurSlideBitmap(mSlideUrl[index]);
		invalidate();
	}

	/**
	 * Same as showSlideImg for slot 1 and mSlideUrlSecond.
	 */
	public void showSlideImgSecond(int index) {
		mCurSlideIdxSecond = index;
		if(mSlideBitmap[1]!= null){
			mSlideBitmap[1].recycle();
		}
		mSlideBitmap[1] = EBookTask.getCurSlideBitmap(mSlideUrlSecond[index]);
		invalidate();
	}
	
	boolean mIsRightAni = false;

	/**
	 * isSlideRight true moves to the previous image and false to the next. The index does not
	 * wrap: with 3 URLs at index 2, "next" gives 3 ≥ 3 and returns with nothing changed. The
	 * current slot bitmap must be non-null, because it is copied before it is replaced.
	 */
	private void slideImg(boolean isSlideRight) {
		int length = 0;
		int curSlideNum = 0;
		if(mCurSlideArray==0 ) {
			length = mSlideUrl.length;
			curSlideNum = mCurSlideIdx;
			if (!isSlideRight) {
				// next image
				final int next = 1;
				curSlideNum += next;
				if (curSlideNum >= length) {
					return;
				}

			} else {
				// previous image
				final int before = 1;
				curSlideNum -= before;
				if (curSlideNum < 0) {
					return;
				}
			}
			mCurSlideIdx = curSlideNum;
		} else {
			length = mSlideUrlSecond.length;
			curSlideNum = mCurSlideIdxSecond;
			if (!isSlideRight) {
				// next image
				final int next = 1;
				curSlideNum += next;
				if (curSlideNum >= length) {
					return;
				}

			} else {
				// previous image
				final int before = 1;
				curSlideNum -= before;
				if (curSlideNum < 0) {
					return;
				}
			}
			mCurSlideIdxSecond = curSlideNum;
		}
			
		// keep a copy of the current image as the animation background
		if(mSlideBitmapBack!=null){
			if(!mSlideBitmapBack.isRecycled()){
				mSlideBitmapBack.recycle();
			}
			mSlideBitmapBack = null;
		}
		// The copy must be made before the slot bitmap is recycled below; onDraw paints it behind
		// the incoming image.
		mSlideBitmapBack = mSlideBitmap[mCurSlideArray].copy(mSlideBitmap[mCurSlideArray].getConfig(), true);

		if(mSlideBitmap[mCurSlideArray]!= null){
			if(!mSlideBitmap[mCurSlideArray].isRecycled()){
				mSlideBitmap[mCurSlideArray].recycle();
			}
			mSlideBitmap[mCurSlideArray] = null;
		}
		if (mCurSlideArray == 0) {
			mSlideBitmap[mCurSlideArray] = EBookTask
					.getCurSlideBitmap(mSlideUrl[curSlideNum]);
		} else {
			mSlideBitmap[mCurSlideArray] = EBookTask
					.getCurSlideBitmap(mSlideUrlSecond[curSlideNum]);
		}

		mIsSliding = true;
		mIsRightAni = isSlideRight;
		// The animation rectangle starts with zero width at the right edge (next) or left edge
		// (previous) of link rectangle mCurShowIdx, and each MSG_ANI tick widens it.
		if (!isSlideRight) {
			mRectAni = new RectF(mRects[mCurShowIdx].right,
					mRects[mCurShowIdx].top, mRects[mCurShowIdx].right,
					mRects[mCurShowIdx].bottom);
		} else {
			mRectAni = new RectF(mRects[mCurShowIdx].left,
					mRects[mCurShowIdx].top, mRects[mCurShowIdx].left,
					mRects[mCurShowIdx].bottom);
		}
		mHandler.sendEmptyMessage(MSG_ANI);
	}

	/**
	 * Registers this view's handler so later search messages (8001, 8002) reach it; highlights
	 * show only in search mode and only on a page in the search page list.
	 */
	public void checkSearch(int p) {
		mCurPage = p;
		mIsShowSearch = false;
		EBookDataViewer.getIns().setImghandler(mHandler);
		if (EBookDataViewer.getIns().isSearchMode()
				&& EBookDataViewer.getIns().getSearchPageList()
						.contains(mCurPage)) {
			mIsShowSearch = true;

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pen mode consumes every event, so zoom, scroll, taps and links are all off while it is
		// on.
		if (EBookDataViewer.isPen()) {
			int action = event.getAction();
			int maskAction = action & MotionEvent.ACTION_MASK;
			switch (maskAction) {
			case MotionEvent.ACTION_DOWN: {
				EBookUtil.LogI(TAG, "test pen ACTION_DOWN");
				mCurPointList = null;
				mCurPointList = new ArrayList<Point>();

				mPenList.add(mCurPointList);
				mPenSettingList.add(new PenSetting(mPaintPen.getColor(), (int) mPaintPen.getStrokeWidth()));

				// convert touch coordinates into image coordinates
				float[] values = new float[9];
				mImgMatrix.getValues(values);
				mTransX = values[2] * -1;
				mTransY = values[5] * -1;
				mScaleX = values[0];
				mScaleY = values[4];
				int x = (int) ((event.getX() + mTransX) / mScaleX);
				int y = (int) ((event.getY() + mTransY) / mScaleY);

				mCurPointList.add(new Point(x, y));
				EBookUtil.LogI(TAG, "test pen x y " + x + " " + y);
				mIsPenDrawing = true;
				// Starts the periodic redraw so the stroke in progress appears while the finger
				// moves.
				mHandler.sendEmptyMessageDelayed(MSG_PEN_DRAW, PEN_DRAW_DELAY);

				break;
			}
			case MotionEvent.ACTION_MOVE: {
				EBookUtil.LogI(TAG, "test pen ACTION_MOVE");
				if (EBookDataViewer.isPenCurve()) {
					int x = (int) ((event.getX() + mTransX) / mScaleX);
					int y = (int) ((event.getY() + mTransY) / mScaleY);
					EBookUtil.LogI(TAG, "test pen x y " + x + " " + y);
					mCurPointList.add(new Point(x, y));
				} else {
					int x = (int) ((event.getX() + mTransX) / mScaleX);
					int y = (int) ((event.getY() + mTransY) / mScaleY);
					EBookUtil.LogI(TAG, "test pen x y " + x + " " + y);

					mCurPointList.add(new Point(x, y));
					// straight line: keep only the start point and the latest point
					int size = mCurPointList.size();
					for (int i = 1; i < size - 1; i++) {
						mCurPointList.remove(i);
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				// Clearing the flag ends the MSG_PEN_DRAW chain on its next tick.
				mIsPenDrawing = false;
				
				EBookUtil.LogI(TAG, "test pen ACTION_UP");
				int x = (int) ((event.getX() + mTransX) / mScaleX);
				int y = (int) ((event.getY() + mTransY) / mScaleY);

				mCurPointList.add(new Point(x, y));

				EBookUtil.LogI(TAG, "test pen x y " + x + " " + y);
				int size = mCurPointList.size();
				// The finished stroke is cached as a Path in mPathList at the same index as its
				// points and setting, so onDraw does not rebuild it.
				if (size > 0) {
					Point p = mCurPointList.get(0);
					Path path = new Path();
					path.moveTo(p.x, p.y);
					for (int i = 1; i < size; i++) {
						p = mCurPointList.get(i);
						path.lineTo(p.x, p.y);
					}
					mPathList.add(path);
					mCurPenPointCnt++;

					EBookUtil.LogI(TAG, "add pen point list cnt : " + mCurPenPointCnt);

					invalidate();
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				mIsPenDrawing = false;
				mHandler.removeMessages(MSG_PEN_DRAW);
				// drop the entries added on DOWN for the stroke that was never finished
				if (mPenList.size() > mPathList.size()) {
					mPenList.remove(mPenList.size() - 1);
					mPenSettingList.remove(mPenSettingList.size() - 1);
				}
				invalidate();
				break;
			}
			}

			return true;
		}

		try {
			if (mImgFlipper.isFlipping()) {
				return true;
			}

			mScaleDetector.onTouchEvent(event);

			// The gesture detector is skipped during a pinch, so a pinch does not also scroll or
			// count as a double tap.
			if (!mScaleDetector.isInProgress()) {
				mGestureDetector.onTouchEvent(event);
			}

			int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				EBookUtil.LogI(TAG, "onTouch MotionEvent.ACTION_DOWN");
				mIsMoved = false;
				// The down position is kept so an unmoved ACTION_UP can compare it with the up
				// position for slide swipe direction.
				mFlipDownX = event.getX();
				mFlipDownY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				EBookUtil.LogI(TAG, "onTouch MotionEvent.ACTION_UP");
				// mIsMoved is only set while the flipper is not blocked. At block-flag scale a
				// swipe therefore still reaches the tap branch below, which is how slide swipes
				// are detected.
				if (mIsMoved) {
					return onUp(event);
				} else {
					// first audio button
					if (mFirstAudio != null) {
						RectF r = new RectF();
						mImgMatrix.mapRect(r, mAudioRect);
						if (r.contains(event.getX(), event.getY())) {
							EBookUtil.LogI(TAG, "touch audio  ");
							// Starts the first audio when nothing plays or the second audio plays,
							// reusing the loaded source if it has the same URL; otherwise the
							// first audio is playing and gets paused.
							if (EBookAudioManager.getAudioStatus() == AudioStatus.STOP
									|| EBookAudioManager.getAudioStatus() == AudioStatus.SECOND_PLAY) {

								if (EBookAudioManager.getIns().isSet()
										&& mFirstAudio
												.equals(EBookAudioManager
														.getIns().getUrl())) {
									// resume the audio that is already loaded
									EBookAudioManager.getIns().play();

								} else {
									EBookAudioManager.getIns().setRes(
											mContext, mFirstAudio, this);
									EBookAudioManager.getIns().play();
								}
								EBookAudioManager
										.setAudioStatus(AudioStatus.FIRST_PLAY);

							} else {
								EBookAudioManager.getIns().pause();
								EBookAudioManager
										.setAudioStatus(AudioStatus.STOP);
							}
							// The delayed redraw swaps the play or pause icon after the status
							// change.
							mHandler.sendEmptyMessageDelayed(MSG_AUDIO_CHANGE, 100);
						}
					}

					// second audio button
					if( mSecondAudio!= null && mAudioRectSecond != null){ 
						RectF r = new RectF();
						mImgMatrix.mapRect(r,mAudioRectSecond);
						if (r.contains(event.getX(), event.getY())) {
							EBookUtil.LogI(TAG, "touch audio  ");
							if (EBookAudioManager.getAudioStatus() == AudioStatus.STOP
									|| EBookAudioManager.getAudioStatus() == AudioStatus.FIRST_PLAY) {

								if (EBookAudioManager.getIns().isSet()
										&& mSecondAudio.equals(EBookAudioManager
												.getIns().getUrl())) {
									// resume the audio that is already loaded
									EBookAudioManager.getIns().play();

								} else {
									EBookAudioManager.getIns().setRes(
											mContext, mSecondAudio, this);
									EBookAudioManager.getIns().play();
								}
								EBookAudioManager
										.setAudioStatus(AudioStatus.SECOND_PLAY);

							} else {
								EBookAudioManager.getIns().pause();
								EBookAudioManager.setAudioStatus(AudioStatus.STOP);

							}
							mHandler.sendEmptyMessageDelayed(MSG_AUDIO_CHANGE, 100);
						}
					}

					// link rectangles
					int length = 0;
					// The first link rectangle containing the tap wins; every branch breaks or
					// returns.
					if (mRects != null) {
						length = mRects.length;

						for (int i = 0; i < length; i++) {
							RectF f = new RectF();
							mImgMatrix.mapRect(f, mRects[i]);
							if (f.contains(event.getX(), event.getY())) {
								EBookUtil.LogI(TAG, "touch test touch rect : " + i);
								if (mRectType[i] == EBookDataViewer.LINK_TYPE_IN) {
									// Internal links hold a page number as text, which is parsed
									// here.
									EBookCommonData.getViewer().setPage(
											Integer.parseInt(mRectLink[i]));
									break;
								} else if (mRectType[i] == EBookDataViewer.LINK_TYPE_SLIDE) {
									if (mIsSliding) {
										onUp(event);
									}
									float nowX = event.getX();
									if (f.contains(mFlipDownX, mFlipDownY)) {
										// swipe started inside the slide: show next/previous image
										EBookUtil.LogI(TAG, "flip img : " + i);

										// Link index mSlideFirstIdx uses slot 0; any other slide
										// link uses slot 1.
										if (mSlideFirstIdx == i) {
											mCurSlideArray = 0;
										} else {
											mCurSlideArray = 1;
										}
										mCurShowIdx = i;
										// Up position right of down position means a rightward
										// swipe, which shows the previous image.
										if (nowX > mFlipDownX) {
											slideImg(true);
										} else {
											slideImg(false);
										}
										return true;
									}
									// A tap or swipe that began outside this slide rectangle does
									// nothing.
									break;
								}
								String url = mRectLink[i];
								
								if(EBookUtil.isMoviceLink(url)){
									
									Intent anIntent = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse(url));
									anIntent.setDataAndType(
											Uri.parse(url), "video/*");
									EBookCommonData.getViewer().startActi(
											anIntent);
								}else{
									EBookCommonData.getViewer()
											.startActi(
													new Intent(
															Intent.ACTION_VIEW)
															.setData(Uri
																	.parse(url)));
								}
								
								break;
							}
						}
					}
				}
				if (!mImgFlipper.isBlock()) {
					mIsMoved = true;
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				if (!mImgFlipper.isBlock()) {
					mIsMoved = true;
				}
				break;
			}
		} catch (Exception e) {
			// Any exception while handling the touch is logged, and the event still counts as
			// consumed.
			EBookUtil.LogE(TAG, "error onTouchEvent " + e.getMessage());
		}
		return true;
	}
	
	private boolean mIsPinchScale = false;
	
	@Override
	protected void onZoomAnimationCompleted(float scale) {
		// Pinch zoom may go slightly below the minimum scale; this snaps back once the zoom
		// animation ends.
		if (scale < getMinScale()) {
			
			zoomTo(getMinScale(), 50);
		}
	}

	boolean mIsMoved;
	float mFlipDownX = -1;
	float mFlipDownY = -1;

	/**
	 * With scale 1, step 1 and max 3: 1 + 2 ≤ 3 returns 2; next, 2 + 2 > 3 sets direction -1 and
	 * returns 3; next returns 1 and resets direction to 1, so taps cycle 1, 2, 3, 1.
	 */
	protected float onDoubleTapPost(float scale, float maxZoom) {
		if (mDoubleTapDirection == 1) {

			if ((scale + (mScaleFactor * 2)) <= maxZoom) {
				return scale + mScaleFactor;
			} else {
				mDoubleTapDirection = -1;
				return maxZoom;
			}

		} else {
			mDoubleTapDirection = 1;
			return 1f;
		}
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		
		// No panning at exactly scale 1; scrollBy gets negated distances because the detector
		// reports the previous position minus the current one.
		if(getScale()==1){
        	return false;
        }
		mIsUserScaled = true;
		scrollBy(-distanceX, -distanceY);
		invalidate();
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		final float diffX = e2.getX() - e1.getX();
		final float diffY = e2.getY() - e1.getY();

		// Needs 800 px/s on either axis; the view then scrolls half the total drag over 300 ms
		// (for example, a 200 px drag moves 100 px).
		if (Math.abs(velocityX) > 800 || Math.abs(velocityY) > 800) {

			mIsUserScaled = true;
			scrollBy(diffX / 2, diffY / 2, 300);
			invalidate();
			return true;
		}
		return false;
	}

	public boolean onSingleTapConfirmed(MotionEvent e) {
		
		return true;
	}

	public boolean onSingleTapUp(MotionEvent e) {
		
		return true;
	}

	public boolean onDown(MotionEvent e) {
		
		return true;
	}

	/**
	 * Called when a moved gesture ends; it snaps the zoom back to the minimum scale.
	 */
	public boolean onUp(MotionEvent e) {
		if (getScale() < getMinScale()) {

			zoomTo(getMinScale(), 50);
		}

		return true;
	}

	/**
	 * If the bitmap's right edge is at or past the view's right edge, a negative direction is
	 * scrollable only when the overhang exceeds 1 px. In every other case the result depends on
	 * whether the bitmap's left edge differs from mScrollRect.left by more than 1 px.
	 */
	public boolean canScroll(int direction) {
		RectF r = getBitmapRect();
		updateRect(r, mScrollRect);
		Rect rect = new Rect();
		getGlobalVisibleRect(rect);

		if (r == null)
			return false;

		if (r.right >= rect.right) {
			if (direction < 0) {
				return Math.abs(r.right - rect.right) > 1;
			}
		}
		return Math.abs(r.left - mScrollRect.left) > 1;
	}

	protected void init() {
		mImgFlipper.setIsBlock(true);
	}

	/**
	 * Passing null calls close, which also recycles the slide bitmaps and clears the pen strokes,
	 * and then resets the slide state.
	 */
	public void setRects(RectF[] rects) {
		mRects = rects;
		if(rects == null){
			close();
			mCurSlideIdx = -1;		
			mCurSlideIdxSecond = -1;
			mCurSlideArray = 0 ;
			mSlideUrl = null;
			mSlideUrlSecond = null ;
			mSlideFirstIdx = -1;		
			mSlideSecondIdx = -1;
			mRectType = null;
			mCurShowIdx = -1;
			mRectAni = null;
			mIsSliding = false;
		}
	}

	public void setRectColors(int[] color) {
		mRectColors = color;
	}

	public int[] getRectType() {
		return mRectType;
	}

	public void setRectType(int[] type) {
		mRectType = type;
	}

	public String[] getRectLink() {
		return mRectLink;
	}

	public void setRectLink(String[] link) {
		mRectLink = link;
	}

	/**
	 * A null URL hides the button and turns off its tap test.
	 */
	public void setFirstAudio(String mFirstAudio) {
		this.mFirstAudio = mFirstAudio;
	}

	public void setSecondAudio(String mSecondAudio) {
		this.mSecondAudio = mSecondAudio;
	}

	public Handler getImghandler() {
		return mHandler;
	}

	/**
	 * A single handler serves every timed redraw; the branches above the rectangle check return,
	 * except MSG_ANI, which falls through.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == MSG_PEN_DRAW) {
				// keep redrawing while a pen stroke is in progress
				if (mIsPenDrawing) {
					invalidate();
					mHandler.sendEmptyMessageDelayed(MSG_PEN_DRAW, PEN_DRAW_DELAY);
				}
				return;
			} else if (msg.what == MSG_AUDIO_CHANGE) {
				EBookUtil.LogI(TAG, "audio change");
				invalidate();
				return;
			} else if(msg.what == 8003){
				EBookUtil.LogI(TAG, "img inval");
				invalidate();
				return;
			} else if (msg.what == 8001) {
				EBookUtil.LogI(TAG, "search check");
				if (EBookDataViewer.getIns().getSearchPageList()
						.contains(mCurPage)) {
					mIsShowSearch = true;
					
				}
				invalidate();
				return;
			} else if (msg.what == 8002) {
				EBookUtil.LogI(TAG, "search disable");
				mIsShowSearch = false;
				invalidate();
				return;
			} else if (msg.what == MSG_ANI) {
				// one step of the slide image animation
				if (!mIsRightAni) {
					if (mRects[mCurShowIdx].left < mRectAni.left) {
						mRectAni.left -= 100;
					} else {
						mIsSliding = false;
						invalidate();
						return;
					}

				} else {
					if (mRectAni.right < mRects[mCurShowIdx].right) {
						mRectAni.right += 100;
					} else {
						mIsSliding = false;
						invalidate();
						return;
					}
				}
				invalidate();
				mHandler.sendEmptyMessageDelayed(MSG_ANI, 50);
			}



			// Blinking: the hidden phase lasts RECT_TIME and the shown phase RECT_TIME_ON. Once
			// mRects is null no new message is scheduled, so the chain stops.
			if (mRects != null) {

				try {

					if (msg.what == MSG_RECT_COLOR) {
						// blink the link rectangles
						if (mIsShow) {
							mIsShow = false;
							mHandler.sendEmptyMessageDelayed(MSG_RECT_COLOR,
									RECT_TIME);
						} else {
							mIsShow = true;
							mHandler.sendEmptyMessageDelayed(MSG_RECT_COLOR,
									RECT_TIME_ON);

						}
						invalidate();
						EBookUtil.LogI(TAG, "isshow" + mIsShow + " handler");
					}
				} catch (Exception e) {
					EBookUtil.LogE(TAG, "handleMessage er" + e.getMessage());
				}
			}
		}
	};

	/**
	 * Same list object as the last entry in mPenList while a stroke is drawn; the scale and
	 * translate fields below are captured on pen ACTION_DOWN.
	 */
	private ArrayList<Point> mCurPointList;
	private RectF mRectAni;
	int mCurShowIdx = -1;
	int MSG_ANI = 5007;
	float mScaleX;
	float mScaleY;
	float mTransX;
	float mTransY;
	boolean mIsSliding = false;

	@Override
	protected void onDraw(Canvas canvas) {
		EBookUtil.LogI(TAG, "onDraw");
		if (mImgBitmap != null && !mImgBitmap.isRecycled()) {

			Paint p = new Paint();
			canvas.setMatrix(mImgMatrix);
			canvas.drawBitmap(mImgBitmap, 0, 0, mFilterPaint);

			if (mFirstAudio != null) {
				// The first audio button is 50 units square in screen mode 10001 and 100 in any
				// other mode.
				if (EBookDataViewer.getIns().getScreenMode() == 10001) {
					mAudioRect = new RectF(0, 0, 50, 50);
				} else {
					mAudioRect = new RectF(0, 0, 100, 100);
				}

				// The pause icon shows whenever the status is neither STOP nor SECOND_PLAY.
				if (EBookAudioManager.getAudioStatus() != AudioStatus.STOP
						&& EBookAudioManager.getAudioStatus() != AudioStatus.SECOND_PLAY) {
					// first audio is playing: show the pause icon
					canvas.drawBitmap(EBookDataViewer.getIns()
							.getAudioPauseBitmap(), null, mAudioRect, p);
				} else {
					canvas.drawBitmap(
							EBookDataViewer.getIns().getAudioBitmap(), null,
							mAudioRect, p);
				}
			}

			if (mSecondAudio != null) {
				// The second button sits at the page bitmap's horizontal middle, 50 units square.
				float left = mImgBitmap.getWidth() / 2.0f;
				mAudioRectSecond = new RectF(
						left, 0, left + 50, 50);
				if (EBookAudioManager.getAudioStatus() != AudioStatus.STOP
						&& EBookAudioManager.getAudioStatus() != AudioStatus.FIRST_PLAY) {
					canvas.drawBitmap(EBookDataViewer.getIns()
							.getAudioPauseBitmap(), null, mAudioRectSecond, p);
				} else {
					canvas.drawBitmap(
							EBookDataViewer.getIns().getAudioBitmap(), null,
							mAudioRectSecond, p);
				}
			}

			// search result highlights
			if (mIsShowSearch
					&& EBookDataViewer.getIns().getScreenMode() == 10002) {
				// Errors while reading this page's search rectangles are logged and the highlights
				// skipped.
				try {
					ArrayList<SearchRect> srList = (ArrayList<SearchRect>) EBookDataViewer.getIns()
							.getSearchRectMap().get(mCurPage);
					int size = srList.size();
					for (int i = 0; i < size; i++) {
						canvas.drawRect(srList.get(i).getRect(), mSearchPaint);
					}
				} catch (Exception e) {
					EBookUtil.LogI(TAG, "error search rect : " + e.getMessage());
				}
			}

			// pen strokes
			if (EBookDataViewer.isPen()) {
				int size = mPenList.size();
				if (size > 0) {
					// Finished strokes 0 to size-2 come from cached paths; the last stroke is
					// rebuilt from its points into mPath on each frame because it may still be
					// growing.
					for (int j = 0, sizex = size - 1; j < sizex; j++) {
						Path rectListTemp = mPathList.get(j);
						if (rectListTemp != null) {
							PenSetting setting  = mPenSettingList.get(j);
							if (setting != null) {
								Paint paint = new Paint();
								initPaintPen(paint);
								paint.setColor(setting.color);
								paint.setStrokeWidth(setting.width);
								canvas.drawPath(rectListTemp, paint);
							}
						}
					}

					// the stroke currently being drawn
					ArrayList<Point> list = mPenList.get(size - 1);
					int sizel = list.size();
					if (sizel > 0) {
						Point p2 = list.get(0);
						mPath.reset();
						mPath.moveTo(p2.x, p2.y);
						for (int j = 1; j < sizel; j++) {
							Point p3 = list.get(j);
							mPath.lineTo(p3.x, p3.y);
						}
						PenSetting setting  = mPenSettingList.get(size -1);
						Paint paint = new Paint();
						initPaintPen(paint);
						paint.setColor(setting.color);
						paint.setStrokeWidth(setting.width);
						canvas.drawPath(mPath, paint);
					}
				}
			} else {

				// Outside pen mode only finished strokes with a cached path are drawn.
				int size = mPathList.size();
				for (int j = 0; j < size; j++) {
					Path rectListTemp = mPathList.get(j);
					if (rectListTemp != null) {
						PenSetting setting  = mPenSettingList.get(j);
						if (setting != null) {
								Paint paint = new Paint();
								initPaintPen(paint);
								paint.setColor(setting.color);
								paint.setStrokeWidth(setting.width);
								canvas.drawPath(rectListTemp, paint);
						}
					}
				}
			}

			if (mRects == null)
				return;

			int length = mRects.length;

			for (int index = 0; index < length; index++) {
				EBookUtil.LogI(TAG, "onDraw rect " + index);

				// While the blink is off, p is transparent, so plain link rectangles disappear.
				if (mIsShow) {

					p.setColor(mRectColors[index]);
				} else {
					p.setColor(Color.TRANSPARENT);
				}

				if(mRectType[index] == EBookDataViewer.LINK_TYPE_OUT_VIDEO){

					float centerX = mRects[index].centerX();
					float centerY = mRects[index].centerY();
					float width = mRects[index].width();
					float height = mRects[index].height();
					// The play icon is square with side min(width, height), capped at 130 once it
					// exceeds 129; a 200 by 150 rectangle gives 150, capped to 130, centred on the
					// rectangle.
					if (width > height) {
						width = height;
					}
					if (width > 129) {
						width = 130;
					}
					Bitmap b = EBookDataViewer.getIns().getPlayBitmap();

					canvas.drawBitmap(b, null, new RectF(centerX
							- width / 2, centerY - width / 2, centerX
							- width / 2 + width, centerY - width / 2
							+ width), p);

					if(mIsShow){
						canvas.drawRect(mRects[index], mPlayPaint);
					}else{
						canvas.drawRect(mRects[index], p);
					}

				}else if (mRectType[index] == EBookDataViewer.LINK_TYPE_MAP) {

					float centerX = mRects[index].centerX();
					float centerY = mRects[index].centerY();
					float width = mRects[index].width();
					float height = mRects[index].height();
					if (width > height) {
						width = height;
					}
					if (width > 129) {
						width = 130;
					}

					// A loaded map image for this link index fills the whole rectangle; otherwise
					// a centred placeholder icon and tint are drawn.
					Bitmap webViewBitmap = (Bitmap) EBookDataViewer.getIns()
							.getMapBitmapTable().get(index);
					if (webViewBitmap != null) {
						canvas.drawBitmap(webViewBitmap, null, mRects[index],
								null);
					} else {

						// map not loaded yet: draw the placeholder icon
						Bitmap b = EBookDataViewer.getIns().getMapBitmap();

						canvas.drawBitmap(b, null, new RectF(centerX
								- width / 2, centerY - width / 2, centerX
								- width / 2 + width, centerY - width / 2
								+ width), null);

						canvas.drawRect(mRects[index], mPlayPaint);
					}
				} else if (mRectType[index] == EBookDataViewer.LINK_TYPE_SLIDE) {
					// Outside its own animation a slide link shows its slot bitmap; during it, the
					// old copy fills the rectangle and the new image is drawn into the growing
					// mRectAni.
					if (!mIsSliding || mCurShowIdx != index) {
						if (mSlideFirstIdx == index) {
							if (mSlideBitmap[0] != null) {
								canvas.drawBitmap(mSlideBitmap[0], null,
										mRects[index], mFilterPaint);
							}
						} else {
							if (mSlideBitmap[1] != null) {
								canvas.drawBitmap(mSlideBitmap[1], null,
										mRects[index], mFilterPaint);
							}
						}
					} else {
						// sliding: old image behind, new image growing over it
						canvas.drawBitmap(mSlideBitmapBack, null, mRects[index],
								mFilterPaint);

						if (mSlideFirstIdx == index) {
							canvas.drawBitmap(mSlideBitmap[0], null, mRectAni,
									mFilterPaint);
						} else {
							canvas.drawBitmap(mSlideBitmap[1], null, mRectAni,
									mFilterPaint);
						}

					}

				} else {

					canvas.drawRect(mRects[index], p);
				}
			}
		} else {
			super.onDraw(canvas);
		}
	}
	
	/**
	 * Hidden and shown durations in ms for the link blink.
	 */
	final int RECT_TIME = 800;
	final int RECT_TIME_ON = 1500;
	
	boolean mIsShow = false;
	Path mPath = new Path();
	final int MSG_RECT_COLOR = 1001;
	
	public class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if(mTapListener != null){
				mTapListener.onSingleTapConfirmed();
			}
			
			return ViewTouchImage.this.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mDoubleTapEnabled) {
				mIsUserScaled = true;
				float scale = getScale();

				
				// After a pinch, the direction is reset to 1. The tap is then handled again, so the
				// next step zooms in from the pinched scale.
				if (mIsPinchScale) {
					// reset the double tap direction and handle the tap again
					mIsPinchScale = false;
					mDoubleTapDirection = 1;
					return onDoubleTap(e);
				}
				float targetScale = onDoubleTapPost(scale, getMaxScale());
				targetScale = Math.min(getMaxScale(), Math.max(targetScale, getMinScale()));
				
				EBookUtil.LogI(TAG, "scale : " + targetScale);
				zoomTo(targetScale, e.getX(), e.getY(), 200);
				EBookUtil.LogI(TAG, "imgTest dbl tap onScale : " + targetScale);
				// At any scale but 1 the flipper's block flag is cleared; at 1 the flipper's
				// handler gets message 2003 after 500 ms.
				if(targetScale!=1){
					mImgFlipper.setBlockFlip();
					mImgFlipper.setIsBlock(false);
					
				}else{
					mImgFlipper.setBlockFlip();
					mImgFlipper.getHandler().sendEmptyMessageDelayed(2003, 500);
				}
				
				invalidate();
			}
			if(mDblTapListener!=null){
				mDblTapListener.onDoubleTap();
			}
			return super.onDoubleTap(e);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (isLongClickable()) {
				if (!mScaleDetector.isInProgress()) {
					setPressed(true);
					performLongClick();
				}
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (!mScrollEnabled)
				return false;

			// Scroll events can arrive with a null first event, so both are checked before use.
			if (e1 == null || e2 == null)
				return false;
			if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1)
				return false;
			if (mScaleDetector.isInProgress())
				return false;
			return ViewTouchImage.this.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (!mScrollEnabled)
				return false;

			if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1)
				return false;
			if (mScaleDetector.isInProgress())
				return false;
			// Flings are ignored at scale 1, matching onScroll.
			if (getScale() == 1f)
				return false;

			return ViewTouchImage.this.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return ViewTouchImage.this.onSingleTapUp(e);
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return ViewTouchImage.this.onDown(e);
		}
	}

	/**
	 * mScaled is set on the first onScale call and never cleared in this class, so only the first
	 * call after creation is skipped; later calls zoom whenever the span changed.
	 */
	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		protected boolean mScaled = false;
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float span = detector.getCurrentSpan() - detector.getPreviousSpan();
			float targetScale = getScale() * detector.getScaleFactor();

			if (mScaleEnabled) {
				if (mScaled && span != 0) {
					mIsUserScaled = true;
					
					// The lower bound is min - 0.1, which allows a slight over-pinch (min 1 gives
					// 0.9); onZoomAnimationCompleted and onUp snap it back.
					targetScale = Math.min(getMaxScale(), Math.max(targetScale, getMinScale() - 0.1f));
					zoomTo(targetScale, detector.getFocusX(), detector.getFocusY());
					mDoubleTapDirection = 1;
					EBookUtil.LogI(TAG, "imgtest onScale : " + targetScale);
					mIsPinchScale = true;
					// Above 0.9 the flipper's block flag is cleared. Otherwise the flipper gets
					// message 2003 and mIsPinchScale is dropped, so the next double tap follows
					// the normal cycle.
					if(targetScale>0.9f){
						mImgFlipper.setBlockFlip();
						mImgFlipper.setIsBlock(false);
						
					}else{
						mImgFlipper.setBlockFlip();
						mIsPinchScale = false;
						mImgFlipper.getHandler().sendEmptyMessageDelayed(2003, 500);
					}
					invalidate();
					return true;
				}
				if (!mScaled)
					mScaled = true;
			}
			
			return true;
		}
	}
	
	@Override
	protected void checkMap() {
		try {

			mPaintPen.setStrokeWidth(EBookCommonData.getViewer()
					.getSeekPenWidth().getProgress());
			mPaintPen.setColor(EBookCommonData.getViewer().getPenColor());
			mPaintPen.setAlpha(EBookCommonData.getViewer().getSeekPenAlpha().getProgress());

			EBookDataViewer.getIns().clearMapTask();
			EBookDataViewer.getIns().clearMapBitmapTable();
			
			// remove leftover map web views beyond the base child views
			FrameLayout layViewer = EBookCommonData.getViewer().getLayViewer();
			int countView= layViewer.getChildCount();
			// Only children beyond the first 7 are candidates; each pass looks at child 0 and
			// removes it only if it is tagged "map".
			if(countView>7){
				
				int diff = countView-7;
				for (int i = 0; i < diff; i++) {
					View view = layViewer.getChildAt(0);
					EBookUtil.LogI(TAG, "check map webview");
					if("map".equals((String) view.getTag())){
						EBookUtil.LogI(TAG, "remove map webview");
						layViewer.removeView(view);
					}
					
				}
			}

			int[] maps = EBookDataViewer.getIns().getMapIdx();
			if (maps != null && EBookDataViewer.isNetwork(mContext)) {

				MapViewTask mapTask = new MapViewTask(mContext, maps, this);

				mapTask.runTask();
				EBookDataViewer.getIns().getMapTaskList().add(mapTask);
			}


		} catch (Exception e) {
			EBookUtil.LogE(TAG, "error checkMap " + e.getMessage());
		}
	}

	public RectF[] getLinkRect() {
		return mRects;
	}

	public String[] getLinkUrl() {
		return mRectLink;
	}

	public Context getImgContext() {
		return mContext;
	}

	public void setPenWidth(int width) {
		mPaintPen.setStrokeWidth(width);
	}

	public void setPenAlpha(int alpha) {
		mPaintPen.setAlpha(alpha);
	}

	public void setPenColor(int color) {
		mPaintPen.setColor(color);
	}

	/**
	 * Removes the last stroke from all three lists at the same index. If the count drops to or
	 * below the setPen baseline, the edit index is lowered with it: baseline 5 and two undos give
	 * count 3 and edit index 3.
	 */
	public void undoPen() {
		int size = mPenList.size();
		if (size > 0) {
			mPenList.remove(size - 1);
			mPenSettingList.remove(size - 1);
			mPathList.remove(size - 1);
			mCurPenPointCnt--;
			if (mPrePenCnt > 0 && mCurPenPointCnt <= mPrePenCnt) {
				if(mCurPenEditIdx > mCurPenPointCnt){
					mCurPenEditIdx = mCurPenPointCnt;
				}
			}
			invalidate();
		}
	}

	public void clearPen() {

		mCurPenEditIdx = 0;
		mCurPenPointCnt = 0;
		if (mPenList.size() > 0) {

			clearPenList();

			invalidate();
		}
	}

	/**
	 * Records the current stroke count as both the baseline and the edit index used when saving.
	 */
	public void setPen() {
		mPrePenCnt = mCurPenPointCnt;
		mCurPenEditIdx = mCurPenPointCnt;
	}

	/**
	 * Loads the page's stored strokes into the three lists only when the page is in the pen page
	 * list, then counts them as finished.
	 */
	public void checkPen(int page) {
		mCurPenPointCnt = 0;
		mCurPenEditIdx = 0;
		if (EBookCommonData.getViewer().getPenPageList().contains(page)) {
			EBookViewerDBManager.getInstance(mContext).processPenCheck(
					EBookDataViewer.getCurCode(), page, mPenList, mPathList, mPenSettingList);
			mCurPenPointCnt = mPathList.size();
			mCurPenEditIdx = mCurPenPointCnt;
			invalidate();
		}
	}

	/**
	 * Loads the strokes of two side-by-side pages, passing true for the first and false for the
	 * second along with the scale; the counts end up as the total in mPathList.
	 */
	public void checkPenLand(int page, float scale) {
		mCurPenPointCnt = 0;
		mCurPenEditIdx = 0;
		EBookUtil.LogI(TAG,
				"check pen land first Idx : "
						+ EBookDataViewer.getIns().getLandFirstIdx()
						+ " second Idx : "
						+ EBookDataViewer.getIns().getLandSecondIdx());
		if (EBookCommonData
				.getViewer()
				.getPenPageList()
				.contains(
						EBookDataViewer.getIns().getLandFirstIdx())) {
			EBookViewerDBManager.getInstance(mContext)
					.processPenCheckLand(
							EBookDataViewer.getCurCode(),
							EBookDataViewer.getIns()
									.getLandFirstIdx(), mPenList,
							mPathList, mPenSettingList, true,
							scale);
			mCurPenPointCnt = mPathList.size();
			mCurPenEditIdx = mCurPenPointCnt;
		}
		if (EBookCommonData
				.getViewer()
				.getPenPageList()
				.contains(
						EBookDataViewer.getIns().getLandSecondIdx())) {
			EBookViewerDBManager.getInstance(mContext)
					.processPenCheckLand(
							EBookDataViewer.getCurCode(),
							EBookDataViewer.getIns()
									.getLandSecondIdx(), mPenList,
							mPathList, mPenSettingList, false,
							scale);
			mCurPenPointCnt = mPathList.size();
			mCurPenEditIdx = mCurPenPointCnt;
		}
		if (mCurPenPointCnt > 0) {
			invalidate();
		}
	}

	/**
	 * Chooses the database call from the stroke state. With baseline 3 and strokes added, the edit
	 * index stays 3 and processPenEdit runs. Undoing all 3 and drawing 1 gives edit index 0 and
	 * processPenDelAndInsert. With no strokes left, processPenDel runs.
	 */
	public void checkPenDoen(int page) {
		if (mPathList.size() > 0) {

			if (mPrePenCnt > 0) {
				if (mCurPenEditIdx > 0) {
					EBookViewerDBManager.getInstance(mContext)
							.processPenEdit(EBookDataViewer.getCurCode(), page,
									mCurPenEditIdx, mPenList, mPenSettingList);
				} else {
					EBookViewerDBManager
							.getInstance(mContext)
							.processPenDelAndInsert(
									EBookDataViewer.getCurCode(), page, mPenList, mPenSettingList);
				}
			} else {
				EBookViewerDBManager.getInstance(mContext).processPenInsert(
						EBookDataViewer.getCurCode(), page, mPenList, mPenSettingList,
						EBookCommonData.getViewer().getPenPageList());
			}
		} else {

			EBookViewerDBManager.getInstance(mContext).processPenDel(
					EBookDataViewer.getCurCode(), page,
					EBookCommonData.getViewer().getPenPageList());
		}
	}

	/**
	 * Called from the gesture listener on a confirmed single tap, before the view's own handling.
	 */
	public static interface OnImgTapListener{
		public void onSingleTapConfirmed();
	}
	public static interface OnImgDblTapListener{
		public void onDoubleTap();
	}
}
