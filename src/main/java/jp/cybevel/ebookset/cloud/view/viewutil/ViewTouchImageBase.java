/*
 * Draws one image through the ImageView matrix, built from two parts: a base matrix worked out
 * from the image and view sizes, and a user matrix that holds zoom and pan. Setting an image
 * resets the user matrix (or takes the one given), sets the zoom limits and rebuilds the base. A
 * new view size in onLayout rebuilds the base, and keeps the user matrix only if the user already
 * moved the image. Every path that changes either matrix ends in updateImgMatrix, which joins the
 * two and hands the result to the ImageView. Zoom and scroll animations are Runnables reposted to
 * the view's queue, and each step recomputes its target from the time elapsed.
 */
package jp.cybevel.ebookset.cloud.view.viewutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * Zoomable image view that subclasses drive through zoomTo and scrollBy. The image is drawn with
 * mImgMatrix = base matrix (fits the bitmap into the view and centres it) followed by the user's
 * zoom and pan; getScale() is the user's zoom, so 1 means fitted. The zoom stays between the
 * minimum and maximum given with the image (defaults: 1 and EBookDataViewer's scale max), except
 * that zoomTo without a duration may go below the minimum (onZoomAnimationCompleted lets the
 * subclass snap back).
 */
public class ViewTouchImageBase extends ImageView {
	private static final String TAG = "ViewTouchImageBase";

	/**
	 * How the image is fitted into the view; until setDisplayType is called it is drawn at its own
	 * size, centred.
	 */
	public enum DisplayType {
		/** scaled up or down so the whole image fits the view */
		FIT_TO_SCREEN
	}

	/**
	 * Also serves as the maximum while no image is set, which leaves no zoom range.
	 */
	private static final float DEFAULT_MIN_ZOOM = 1f;
	/** time between two steps of a zoom or scroll animation */
	private static final long ANIMATION_STEP_MS = 16;

	private DisplayType mDisplayType = null;
	/**
	 * Written only by updateBaseMatrix; stays identity while the view or the image has no size.
	 */
	private Matrix mBaseMatrix = new Matrix();
	/**
	 * The user's zoom and pan in view pixels, applied after the base; its x scale is what getScale
	 * reports.
	 */
	private Matrix mSuppMatrix = new Matrix();
	private float mMinZoom = DEFAULT_MIN_ZOOM;
	private float mMaxZoom = DEFAULT_MIN_ZOOM;
	/**
	 * -1 makes the first onLayout always count as a size change.
	 */
	private int mThisWidth = -1;
	private int mThisHeight = -1;
	/**
	 * Scratch array reused by getScale so it does not allocate on every call.
	 */
	private final float[] mMatrixValues = new float[9];

	/** base and user matrix together: bitmap coordinates to view coordinates */
	protected Matrix mImgMatrix = new Matrix();
	/** the bitmap shown, or null */
	protected Bitmap mImgBitmap;
	/** true once the user zoomed or moved the current image */
	protected boolean mIsUserScaled = false;
	/** scroll amount left after updateRect limits it to the image edges */
	protected RectF mScrollRect = new RectF();

	public ViewTouchImageBase(Context context) {
		super(context);
		init(context, null, 0);
	}

	public ViewTouchImageBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	protected void init(Context context, AttributeSet attrs, int defStyle) {
		// ImageView draws with the matrix given to setImageMatrix only in this scale type; in any
		// other type the matrices built here would be ignored.
		setScaleType(ScaleType.MATRIX);
	}

	public void setDisplayType(DisplayType type) {
		// The base is rebuilt for the new fit while the user matrix stays, so an existing zoom
		// carries over onto the new base.
		if (type != mDisplayType) {
			mDisplayType = type;
			updateBaseMatrix();
			updateImgMatrix();
		}
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// Passes -1 for both limits so they fall back to their defaults, and null so the image
		// starts fitted.
		setImageBitmap(bitmap, null, -1, -1);
	}

	/**
	 * Shows the bitmap with the given starting user matrix (null = fitted) and zoom limits; a
	 * limit of -1 or less takes the default.
	 */
	public void setImageBitmap(Bitmap bitmap, Matrix matrix, float minZoom, float maxZoom) {
		// Set before the drawable so that updateBaseMatrix, reached through _setImageDrawable,
		// measures this bitmap's pixels.
		mImgBitmap = bitmap;
		Drawable drawable = null;
		if (bitmap != null) {
			BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
			// keeps the drawable the size of the bitmap in pixels, the units mImgMatrix works in
			bitmapDrawable.setTargetDensity(bitmap.getDensity());
			drawable = bitmapDrawable;
		}
		_setImageDrawable(drawable, matrix, minZoom, maxZoom);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// A drawable that is not a BitmapDrawable leaves mImgBitmap null, so sizes come from the
		// drawable's intrinsic size instead.
		if (drawable instanceof BitmapDrawable) {
			mImgBitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			mImgBitmap = null;
		}
		_setImageDrawable(drawable, null, -1, -1);
	}

	/**
	 * Sets the drawable, works out the fitted matrix and the zoom limits, and calls checkMap once
	 * an image is set.
	 */
	protected void _setImageDrawable(Drawable drawable, Matrix initial_matrix, float min_zoom, float max_zoom) {
		// Runs first so that getDrawable already returns the new drawable when the sizes are
		// measured below.
		super.setImageDrawable(drawable);

		// Every image set here, even the same one again, counts as unmoved and starts from the
		// given matrix or from the fitted state.
		mIsUserScaled = false;
		mSuppMatrix.reset();
		if (initial_matrix != null) {
			// The values are copied into mSuppMatrix, so later zooms leave the caller's matrix
			// untouched.
			mSuppMatrix.set(initial_matrix);
		}

		if (drawable == null) {
			// Without an image, getBitmapRect returns null, so center and panBy do nothing until
			// an image is set.
			mBaseMatrix.reset();
			mMinZoom = DEFAULT_MIN_ZOOM;
			mMaxZoom = DEFAULT_MIN_ZOOM;
			updateImgMatrix();
			return;
		}

		// Example: min -1 and max -1 with a viewer instance whose scale max is 4 gives 1 to 4;
		// with no viewer instance it gives 1 to 1, so zoomTo cannot go past fitted.
		mMinZoom = (min_zoom > 0) ? min_zoom : DEFAULT_MIN_ZOOM;
		if (max_zoom > 0) {
			mMaxZoom = max_zoom;
		} else if (EBookDataViewer.getIns() != null) {
			mMaxZoom = EBookDataViewer.getIns().getScaleMax();
		} else {
			mMaxZoom = mMinZoom;
		}
		// Example: min 2 and max 1.5 becomes 2 to 2, which keeps min <= max for the clamps in
		// zoomTo.
		if (mMaxZoom < mMinZoom) {
			mMaxZoom = mMinZoom;
		}

		// checkMap comes last so the subclass already sees the new image fitted.
		updateBaseMatrix();
		updateImgMatrix();
		checkMap();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left;
		int height = bottom - top;
		// a page set while the view was hidden (size 0) or a rotation is fitted again here
		if (width != mThisWidth || height != mThisHeight) {
			mThisWidth = width;
			mThisHeight = height;
			updateBaseMatrix();
			// An image the user has not moved drops its user matrix and is fitted again to the new
			// size; a moved one keeps its zoom and pan, and center pulls it back against the
			// edges.
			if (!mIsUserScaled) {
				mSuppMatrix.reset();
			}
			center();
			updateImgMatrix();
		}
	}

	/**
	 * Called after a new image is set.
	 */
	protected void checkMap() {
	}

	/**
	 * Called when an animated zoom has ended, with the scale reached.
	 */
	protected void onZoomAnimationCompleted(float scale) {
	}

	public float getScale() {
		// Reads only the x scale, which is the zoom as long as the user matrix holds a uniform
		// scale and a translation; every change made in this class keeps it that way.
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	public float getMinScale() {
		return mMinZoom;
	}

	public float getMaxScale() {
		return mMaxZoom;
	}

	/**
	 * Image bounds in view coordinates, or null without an image.
	 */
	public RectF getBitmapRect() {
		if (getDrawable() == null) {
			return null;
		}
		// Example: an 800x1200 bitmap fitted into a 1080x1920 view at user scale 1 maps to (0,
		// 150, 1080, 1770).
		RectF rect = new RectF(0, 0, getImgWidth(), getImgHeight());
		mImgMatrix.mapRect(rect);
		return rect;
	}

	/**
	 * Cuts the scroll in scrollRect (left = x, top = y) so the image does not move further than
	 * its edges: an axis on which the image fits does not scroll at all.
	 */
	protected void updateRect(RectF bitmapRect, RectF scrollRect) {
		if (bitmapRect == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();

		if (bitmapRect.top >= 0 && bitmapRect.bottom <= height) {
			scrollRect.top = 0;
		}
		if (bitmapRect.left >= 0 && bitmapRect.right <= width) {
			scrollRect.left = 0;
		}
		// Example: view height 1000, image top -200 and bottom 1300, dy +300; the top would reach
		// 100, so dy is cut to 200 and the top edge stops at 0.
		if (bitmapRect.top + scrollRect.top >= 0 && bitmapRect.bottom > height) {
			scrollRect.top = 0 - bitmapRect.top;
		}
		// The same for the other edge: with those bounds, dy -400 would lift the bottom to 900, so
		// dy is cut to -300.
		if (bitmapRect.bottom + scrollRect.top <= height && bitmapRect.top < 0) {
			scrollRect.top = height - bitmapRect.bottom;
		}
		// The horizontal checks mirror the vertical ones, using left and right.
		if (bitmapRect.left + scrollRect.left >= 0 && bitmapRect.right > width) {
			scrollRect.left = 0 - bitmapRect.left;
		}
		if (bitmapRect.right + scrollRect.left <= width && bitmapRect.left < 0) {
			scrollRect.left = width - bitmapRect.right;
		}
	}

	public void zoomTo(float scale, float durationMs) {
		// Zooms around the view's centre, in view pixels.
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
	}

	/**
	 * Zooms at once around (centerX, centerY); only the maximum is enforced here.
	 */
	public void zoomTo(float scale, float centerX, float centerY) {
		if (scale > getMaxScale()) {
			scale = getMaxScale();
		}
		// postScale takes a ratio, so dividing by the current scale lands the user matrix exactly
		// on scale; example: going from 1.5 to 3 posts a ratio of 2.
		postScale(scale / getScale(), centerX, centerY);
		// center then re-centres an axis where the image is smaller than the view, or closes a gap
		// at an edge where it is larger.
		center();
		updateImgMatrix();
	}

	/**
	 * Zooms to scale over durationMs around (centerX, centerY), then calls
	 * onZoomAnimationCompleted. Scale 1 ends exactly on the fitted image.
	 */
	public void zoomTo(float scale, final float centerX, final float centerY, final float durationMs) {
		// Only the maximum is clamped here; a target below the minimum is animated to as it is.
		if (scale > getMaxScale()) {
			scale = getMaxScale();
		}
		final float targetScale = scale;
		// Taken once, so the interpolation always runs from the scale at the time of the call.
		final float oldScale = getScale();
		final long startTime = SystemClock.uptimeMillis();

		// Even with no duration the work is posted, so the zoom shows only once the UI thread's
		// queue reaches it, never within this call.
		post(new Runnable() {
			@Override
			public void run() {
				long now = SystemClock.uptimeMillis();
				// Example: old 1, target 3, 300 ms; at 150 ms ratio 0.5 gives current 2, and the
				// ratio posted is 2 divided by whatever scale the previous step reached.
				float ratio = (durationMs > 0) ? Math.min(1f, (now - startTime) / durationMs) : 1f;
				float current = oldScale + (targetScale - oldScale) * ratio;
				postScale(current / getScale(), centerX, centerY);
				if (ratio < 1f) {
					center();
					updateImgMatrix();
					// Steps repeat about every ANIMATION_STEP_MS; ratio is held at 1, so a final
					// step always comes.
					postDelayed(this, ANIMATION_STEP_MS);
				} else {
					if (targetScale == 1f) {
						// The reset clears the rounding left by many ratio steps, and any pan as
						// well, which multiplying the scale could not do.
						mSuppMatrix.reset();
					}
					center();
					updateImgMatrix();
					onZoomAnimationCompleted(getScale());
				}
			}
		});
	}

	/**
	 * Moves the image at once, not past its edges.
	 */
	public void scrollBy(float dx, float dy) {
		panBy(dx, dy);
		updateImgMatrix();
	}

	/**
	 * Moves the image by (dx, dy) over durationMs, easing out, not past its edges.
	 */
	public void scrollBy(final float dx, final float dy, final double durationMs) {
		final long startTime = SystemClock.uptimeMillis();

		post(new Runnable() {
			// The offset applied so far, before any edge cuts; each step pans only by the
			// difference to the new eased offset.
			float mOldX = 0;
			float mOldY = 0;

			@Override
			public void run() {
				long now = SystemClock.uptimeMillis();
				// Example: dx 100 over 200 ms; at 100 ms ratio 0.5 eases to 0.75, so x is 75 and
				// this step moves 75 minus the previous x.
				double ratio = (durationMs > 0) ? Math.min(1.0, (now - startTime) / durationMs) : 1.0;
				// ease out: fast at first, slowing down to the end
				double eased = 1.0 - (1.0 - ratio) * (1.0 - ratio);
				float x = (float) (dx * eased);
				float y = (float) (dy * eased);
				panBy(x - mOldX, y - mOldY);
				mOldX = x;
				mOldY = y;
				updateImgMatrix();
				// Unlike an animated zoom, no callback follows the last step.
				if (ratio < 1.0) {
					postDelayed(this, ANIMATION_STEP_MS);
				}
			}
		});
	}

	private void panBy(float dx, float dy) {
		RectF rect = getBitmapRect();
		if (rect == null) {
			return;
		}
		// Only left and top carry the request (x and y); updateRect does not read right or bottom.
		mScrollRect.set(dx, dy, 0, 0);
		updateRect(rect, mScrollRect);
		// The amount left after the cut is added after the existing matrix, so it moves the image
		// in view pixels whatever the zoom.
		mSuppMatrix.postTranslate(mScrollRect.left, mScrollRect.top);
		updateImgMatrix();
	}

	private void postScale(float scale, float centerX, float centerY) {
		// Scales about a point in view coordinates, after the existing user matrix.
		mSuppMatrix.postScale(scale, scale, centerX, centerY);
		updateImgMatrix();
	}

	/**
	 * Centres an axis on which the image is smaller than the view, and closes a gap at an edge on
	 * an axis on which it is larger.
	 */
	private void center() {
		RectF rect = getBitmapRect();
		if (rect == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		float deltaX = 0;
		float deltaY = 0;

		if (rect.height() < height) {
			deltaY = (height - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < height) {
			deltaY = height - rect.bottom;
		}

		// Example: view width 1080 and an image 540 wide at left 100 give deltaX = 270 - 100 =
		// 170, which puts it at left 270.
		if (rect.width() < width) {
			deltaX = (width - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < width) {
			deltaX = width - rect.right;
		}

		mSuppMatrix.postTranslate(deltaX, deltaY);
		updateImgMatrix();
	}

	/**
	 * Fits the image into the view (FIT_TO_SCREEN) or keeps its own size, and centres it.
	 */
	private void updateBaseMatrix() {
		mBaseMatrix.reset();
		int width = getWidth();
		int height = getHeight();
		float imgWidth = getImgWidth();
		float imgHeight = getImgHeight();
		// Before layout, or without an image, the base stays identity; onLayout builds it again
		// once the view has a size.
		if (width <= 0 || height <= 0 || imgWidth <= 0 || imgHeight <= 0) {
			return;
		}

		float scale = 1f;
		if (mDisplayType == DisplayType.FIT_TO_SCREEN) {
			// Example: a 2000x1000 image in a 1000x1000 view gives min(0.5, 1) = 0.5, so it is
			// drawn at 1000x500.
			scale = Math.min(width / imgWidth, height / imgHeight);
		}
		mBaseMatrix.postScale(scale, scale);
		// Centres the scaled image: in the example above the shift is (0, 250); with no display
		// type, a 500x500 image in the same view is shifted by (250, 250).
		mBaseMatrix.postTranslate((width - imgWidth * scale) / 2f, (height - imgHeight * scale) / 2f);
		EBookUtil.LogI(TAG, "base scale " + scale + " view " + width + "x" + height);
	}

	private void updateImgMatrix() {
		// Base first, then the user matrix: a point is fitted, then zoomed and panned, so zoom
		// centres and pans are in view pixels.
		mImgMatrix.set(mBaseMatrix);
		mImgMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mImgMatrix);
		invalidate();
	}

	private float getImgWidth() {
		// A bitmap's pixel size wins over the drawable's intrinsic size; 0 without an image makes
		// updateBaseMatrix stop early.
		if (mImgBitmap != null) {
			return mImgBitmap.getWidth();
		}
		return (getDrawable() != null) ? getDrawable().getIntrinsicWidth() : 0;
	}

	private float getImgHeight() {
		if (mImgBitmap != null) {
			return mImgBitmap.getHeight();
		}
		return (getDrawable() != null) ? getDrawable().getIntrinsicHeight() : 0;
	}
}
