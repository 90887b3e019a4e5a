/*
 * A ViewFlipper that turns the EPUB viewer's pages on horizontal swipes and holds the push and
 * stop animations used for page changes. The touch handler watches the down and up events of each
 * gesture without consuming them, then calls pageFilp on the viewer given by setSingleViewer, so
 * setSingleViewer must be called before the first swipe. EPubDataViewer.isReverse() decides which
 * page direction each swipe direction maps to. The class also stores flipping and block flags and
 * a bookmark button that other code sets and reads.
 */
package jp.cybevel.ebookset.cloud.epubview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ViewFlipper;

import jp.cybevel.ebook3.commonactivity.EPubViewerInterface;
import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;

public class ImgFlipper extends ViewFlipper {
	final String TAG = "ImgFlipper";
	
	final long TIMEGAP = 250;
	private float mStartP;
	private float mEndP;
	/**
	 * The minimum horizontal travel, in the pixels reported by MotionEvent.getX, for a swipe to
	 * count. It can be changed through setDeltaGap.
	 */
	float mDeltaGap = 100;
	private boolean mIsBlock = false;
	boolean mIsFlipping = false;
	
	private Animation mPushRingtIn;
	private Animation mPushRingtOut;
	private Animation mPushLeftIn;
	private Animation mPushLeftOut;
	private Animation mStopIn;
	private Animation mStopOut;
	
	private Context mContext;
	private EPubViewerInterface mSingleViewer;
	private ImageButton mImgBtnBookmark;
	
	public ImgFlipper(Context context) {
		super(context);
		init(context);
	}

	public ImgFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Loads all six animations once; setRightAni, setLeftAni and setStopAni only swap these
	 * preloaded instances in.
	 */
	void init(Context context) {
		mContext = context;
		mPushRingtIn = AnimationUtils.loadAnimation(mContext, R.anim.push_right_in);
		mPushRingtOut = AnimationUtils.loadAnimation(mContext, R.anim.push_right_out_epub);
		mPushLeftIn = AnimationUtils.loadAnimation(mContext, R.anim.push_left_in);
		mPushLeftOut = AnimationUtils.loadAnimation(mContext, R.anim.push_left_out_epub);
		mStopIn = AnimationUtils.loadAnimation(mContext, R.anim.stop_in);
		mStopOut = AnimationUtils.loadAnimation(mContext, R.anim.stop_out);
	}
	
	public Animation getRightInAnimation() {
		return mPushRingtIn;
	}
	
	public Animation getRightOutAnimation() {
		return mPushRingtOut;
	}
	
	public Animation getLeftInAnimation() {
		return mPushLeftIn;
	}
	
	public Animation getLeftOutAnimation() {
		return mPushLeftOut;
	}
	
	public void setDeltaGap(float deltaGap) {
		mDeltaGap = deltaGap;
	}
	
	public void setSeekProgress(int percent) {
		
	}
	
	public void setSingleViewer(EPubViewerInterface viewer) {
		mSingleViewer = viewer;
	}
	
	public void setImgBtnBookmark(ImageButton imgBtnBookmark) {
		mImgBtnBookmark = imgBtnBookmark;
	}
	
	public ImageButton getImgBtnBookmark() {
		return mImgBtnBookmark;
	}
	
	/**
	 * The in and out animations apply to the next change of the shown child, so they must be set
	 * before that change.
	 */
	public void setRightAni() {
		setInAnimation(mPushRingtIn);
		setOutAnimation(mPushRingtOut);
	}
	
	public void setLeftAni() {
		setInAnimation(mPushLeftIn);
		setOutAnimation(mPushLeftOut);
	}
	
	public void setStopAni() {
		setInAnimation(mStopIn);
		setOutAnimation(mStopOut);
	}
	
	// a horizontal swipe longer than mDeltaGap turns the page
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
			EPubUtil.LogI(TAG, "onInterceptTouchEvent");
			// Masking strips the pointer-index bits, so a second finger's down arrives as
			// ACTION_POINTER_DOWN rather than as an unmatched value.
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				EPubUtil.LogI(TAG, "onTouch MotionEvent.ACTION_DOWN");
				// Only the x of the first finger down is kept; the up event is measured against
				// it.
				mStartP = event.getX();
				
				break;
			}
			case MotionEvent.ACTION_POINTER_DOWN: {
				
				break;
			}
			
			case MotionEvent.ACTION_UP:
			
				mEndP = event.getX();
				// A positive diff is a rightward swipe. For example, down at 300 and up at 150
				// gives -150, which exceeds the default gap of 100, so with isReverse false the
				// else branch calls pageFilp(true,true). A diff of exactly 0 also takes the else
				// branch but never exceeds the gap.
				float diff = mEndP - mStartP;
				if (diff > 0) {
					if (Math.abs(diff) > mDeltaGap) {
						EPubUtil.LogI(TAG, "Flip right");
						// Reversed reading order swaps the first argument, so the same rightward
						// swipe moves the other way through the book.
						if (EPubDataViewer.isReverse()) {
							mSingleViewer.pageFilp(true,false);
						} else {
							mSingleViewer.pageFilp(false,false);
						}
					}
				} else {
					if (Math.abs(diff) > mDeltaGap) {
						EPubUtil.LogI(TAG, "Flip left");
						if (EPubDataViewer.isReverse()) {
							mSingleViewer.pageFilp(false,true);
						} else {
							mSingleViewer.pageFilp(true,true);
						}
					}

					EPubUtil.LogI(TAG, "onTouch MotionEvent.ACTION_UP ACTION_POINTER_UP");
				}
				
				break;
			}
			
			// The superclass result is returned, so the flipper does not take the gesture from its
			// children; the page flip is a side effect of watching it.
			return super.onInterceptTouchEvent(event);
		}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				
				break;

			default:
				break;
			}
			
		}
		
	};
	
	public void setFlipping(boolean flipping) {
		mIsFlipping = flipping;
	}
	
	/**
	 * Reports the flag set by setFlipping instead of ViewFlipper's own auto-flip state.
	 */
	@Override
	public boolean isFlipping() {
		return mIsFlipping;
	}
	
	/**
	 * Returns this view's own Handler instead of the one View.getHandler would take from the
	 * attached window.
	 */
	@Override
	public Handler getHandler() {
		return mHandler;
	}
	
	/**
	 * The flag is set through setIsBlock, which logs each change; the touch handling in this class
	 * does not read it.
	 */
	public boolean isBlock() {
		return mIsBlock;
	}
	
	public void setIsBlock(boolean block) {
		EPubUtil.LogI(TAG,"set Block : " + block);
		mIsBlock = block;
	}
}
