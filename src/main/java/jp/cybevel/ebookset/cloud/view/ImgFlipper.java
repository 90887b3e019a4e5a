/*
 * Turns the viewer's two-page ViewFlipper on horizontal swipes. On touch down,
 * onInterceptTouchEvent records the start X and whether the shown image's left and right edges are
 * in view. On touch up, a long enough swipe goes to checkSwipe, which filters out pen use, blocked
 * states and zoomed pages whose edge isn't reached. flip then picks the direction from the book's
 * reading order, loads the other child with a flip task or the viewer's setPage, and treats a turn
 * during a streamed turn as a double flip. The flags mIsFlipping, mIsBlockDblFlip and mCurFlip are
 * shared with the flip tasks and reset when message 2006 reaches the handler returned by
 * getHandler.
 */
package jp.cybevel.ebookset.cloud.view;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import jp.cybevel.ebook3.commonactivity.EBookViewerInterface;
import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.PageFlipData;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.task.FlipTaskLand;
import jp.cybevel.ebookset.cloud.task.MultiFlipInterface;
import jp.cybevel.ebookset.cloud.task.MultiFlipTask;
import jp.cybevel.ebookset.cloud.task.MultiFlipTaskLand;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * Page flipper of the image viewer. It holds the two ViewTouchImage pages and turns them on a
 * horizontal swipe longer than the delta gap: the other child is loaded by MultiFlipTask (stream,
 * one page), MultiFlipTaskLand (stream, spread) or FlipTaskLand (download, spread); a downloaded
 * single page is opened in place through the viewer's setPage.
 * (The EPUB viewer has its own flipper in cloud.epubview.)
 */
public class ImgFlipper extends ViewFlipper {
	final String TAG = "ImgFlipper";

	/** zoom is back at 1 or below: swipes turn pages again */
	static final int MSG_ZOOM_RESET = 2003;
	/** sent by the flip tasks once the new page is shown */
	static final int MSG_FLIP_TOUCH_HOLD_OFF = 2006;

	/**
	 * X of the touch down; only horizontal distance to the up point counts, vertical movement is
	 * ignored.
	 */
	private float mStartP;
	/**
	 * Default minimum swipe distance in pixels.
	 */
	float mDeltaGap = 100;
	/**
	 * True while the shown image is at its fitted scale. ViewTouchImage clears it when the image
	 * is zoomed, and then a swipe turns the page only when the image edge on that side was already
	 * in view when the finger went down.
	 */
	private boolean mIsBlock = false;
	/**
	 * Read through isFlipping to detect a turn still loading; message 2006 clears it.
	 */
	boolean mIsFlipping = false;
	/** set by setBlockFlip after a zoom change, cleared by the next touch down or 2003 */
	private boolean mIsBlockFlip = false;
	/** set while a streamed flip has not shown its thumbnail yet; the flip task clears it */
	private volatile boolean mIsBlockDblFlip = false;
	/**
	 * Both edges default to true, so with a single child or no bitmap rect the zoom edge test
	 * always passes.
	 */
	private boolean mIsEdgeLeft = true;
	private boolean mIsEdgeRight = true;

	private EBookViewerInterface mViewer;
	/** the streamed flip in progress, interrupted when the reader turns again (double flip) */
	private MultiFlipInterface mCurFlip;

	public ImgFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewer(EBookViewerInterface viewer) {
		mViewer = viewer;
	}

	public EBookViewerInterface getViewer() {
		return mViewer;
	}

	public void setDeltaGap(float deltaGap) {
		mDeltaGap = deltaGap;
	}

	/**
	 * Moves the viewer's page bar, which also sets the viewer's current page.
	 */
	public void setSeekProgress(int page) {
		if (mViewer != null) {
			mViewer.setSeekProgress(page);
		}
	}

	public void setBlockFlip() {
		mIsBlockFlip = true;
	}

	public void setBlockDblFlip(boolean block) {
		mIsBlockDblFlip = block;
	}

	// a horizontal swipe longer than mDeltaGap turns the page
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Only watches the gesture; nothing is consumed, so the page still zooms and pans.
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			mStartP = event.getX();
			// Each gesture starts unblocked; a setBlockFlip during this gesture blocks only its
			// own touch up.
			mIsBlockFlip = false;
			mIsEdgeLeft = true;
			mIsEdgeRight = true;
			if (getChildCount() > 1) {
				ViewTouchImage show = (ViewTouchImage) getChildAt(getDisplayedChild());
				RectF rect = show.getBitmapRect();
				if (rect != null) {
					// A one-pixel tolerance absorbs rounding: a left of -0.5 counts as at the
					// edge, -3 does not.
					mIsEdgeLeft = rect.left >= -1;
					mIsEdgeRight = rect.right <= show.getWidth() + 1;
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			// Negative means the finger moved left: start 500, up 350 gives -150, beyond the
			// default gap of 100, so a left swipe.
			float diff = event.getX() - mStartP;
			if (Math.abs(diff) > mDeltaGap) {
				checkSwipe(diff < 0);
			}
			break;
		}
		}
		// Returning super's result keeps events flowing to the page, so zoom and pan still work.
		return super.onInterceptTouchEvent(event);
	}

	private void checkSwipe(boolean isSwipeLeft) {
		if (mViewer == null || getChildCount() < 2 || EBookDataViewer.getIns() == null) {
			return;
		}
		// pen strokes and the gesture that changed the zoom do not turn pages
		if (EBookDataViewer.isPen() || mIsBlockFlip || mIsBlockDblFlip) {
			return;
		}
		// a zoomed page scrolls until its edge is in view
		if (!mIsBlock && !(isSwipeLeft ? mIsEdgeRight : mIsEdgeLeft)) {
			return;
		}
		EBookUtil.LogI(TAG, "Flip " + (isSwipeLeft ? "left" : "right"));
		flip(isSwipeLeft);
	}

	/**
	 * A left swipe goes to the next page, a right swipe to the previous one; a reversed
	 * (right-to-left) book goes the other way.
	 */
	private void flip(boolean isSwipeLeft) {
		// Each child's tag holds its page index as an Integer; a page without a tag does not turn.
		Object tag = getChildAt(getDisplayedChild()).getTag();
		if (tag == null) {
			return;
		}
		// Left swipe in a normal book gives next; in a reversed book the inequality flips it to
		// previous.
		boolean isNext = isSwipeLeft != EBookDataViewer.getIns().isCurReverse();
		int curIdx = (Integer) tag;
		// The hidden child receives the new page.
		int other = (getDisplayedChild() == 0) ? 1 : 0;
		boolean isSpread = EBookDataViewer.getIns().getScreenMode() == 10001;

		PageFlipData flipData = new PageFlipData();
		flipData.setPageFlipData(getContext(), (ViewTouchImage) getChildAt(other), isNext, curIdx, this, other);

		if (EBookTask.isStream()) {
			// A turn while a streamed turn is still loading is a double flip; any other load in
			// progress (a page opened by the viewer) is left to finish.
			boolean isDbl = isFlipping();
			// A load running with no mCurFlip was not started by a streamed turn here, so it is
			// left alone.
			if (isDbl && mCurFlip == null) {
				return;
			}
			MultiFlipInterface task = isSpread ? new MultiFlipTaskLand(flipData, isDbl) : new MultiFlipTask(flipData, isDbl);
			// checkFlip returns the target index, or 2001/2002 when the turn would pass the first
			// or last page.
			int idx = task.checkFlip();
			if (showEndAlert(idx)) {
				return;
			}
			if (isDbl) {
				// a 2006 still queued by the interrupted turn must not end this one
				mHandler.removeMessages(MSG_FLIP_TOUCH_HOLD_OFF);
				// The previous task is stopped before the new one becomes mCurFlip.
				mCurFlip.intgerrupt();
			}
			mCurFlip = task;
			// Set before the task starts, so further swipes are ignored until the task clears it.
			mIsBlockDblFlip = true;
			setAni(isSwipeLeft);
			EBookDataViewer.getIns().setCurMultiBitmap(task);
			task.preFlip();
			task.startFlip(idx);
		} else {
			if (isFlipping()) {
				return;
			}
			if (isSpread) {
				setAni(isSwipeLeft);
				new FlipTaskLand(flipData).execute();
			} else {
				// Valid targets here run from 1 to pageCount-1: current 1 going back gives 0, so
				// 2001; with 10 pages, current 9 going forward gives 10, so 2002.
				int idx = isNext ? curIdx + 1 : curIdx - 1;
				if (idx < 1) {
					idx = 2001;
				} else if (idx > EBookDataViewer.getIns().getPageCount() - 1) {
					idx = 2002;
				}
				if (showEndAlert(idx)) {
					return;
				}
				// A single downloaded page gets no animation; the viewer opens it in place.
				mViewer.setPage(idx);
			}
		}
	}

	/**
	 * 2001 and 2002 are the first and last page codes of checkFlip.
	 */
	private boolean showEndAlert(int idx) {
		if (idx == 2001) {
			mViewer.showAlertDialog(R.string.msg_first_page);
			return true;
		}
		if (idx == 2002) {
			mViewer.showAlertDialog(R.string.msg_last_page);
			return true;
		}
		return false;
	}

	private void setAni(boolean isSwipeLeft) {
		if (isSwipeLeft) {
			setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in));
			setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_left_out_epub));
		} else {
			setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_right_in));
			setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_right_out_epub));
		}
	}

	/**
	 * Returned by getHandler in place of the view's own handler: 2003 re-arms page turning after
	 * the zoom went back, 2006 ends a turn and makes the shown page the viewer's current image.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ZOOM_RESET:
				mIsBlockFlip = false;
				// Zoom is back at fitted scale, so the edge test no longer applies.
				setIsBlock(true);
				break;
			case MSG_FLIP_TOUCH_HOLD_OFF:
				setFlipping(false);
				// Cleared so that a later turn during a viewer-started load is not taken as a
				// double flip.
				mCurFlip = null;
				if (mViewer != null && getChildCount() > 1) {
					// The child shown after the turn becomes the viewer's current image.
					mViewer.setCurImageView((ViewTouchImage) getChildAt(getDisplayedChild()));
				}
				break;
			default:
				break;
			}
		}
	};

	public void setFlipping(boolean flipping) {
		mIsFlipping = flipping;
	}

	@Override
	public boolean isFlipping() {
		return mIsFlipping;
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	public boolean isBlock() {
		return mIsBlock;
	}

	public void setIsBlock(boolean block) {
		EBookUtil.LogI(TAG, "set Block : " + block);
		mIsBlock = block;
	}
}
