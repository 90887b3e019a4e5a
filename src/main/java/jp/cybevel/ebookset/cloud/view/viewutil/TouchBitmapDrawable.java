package jp.cybevel.ebookset.cloud.view.viewutil;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * Drawing BitmapDrawable
 */
public class TouchBitmapDrawable extends Drawable {
	/** Bitmap */
	protected Bitmap mTouchBitmap;

	/** Width of the image range */
	protected int mWidth;

	/** Height of the image range */
	protected int mHeight;

	/** Paint */
	protected Paint mTouchPaint;

	/**
	 * Constructor
	 * @param bitmap Load the image bitmap
	 */
	public TouchBitmapDrawable(Bitmap bitmap) {
		mTouchBitmap = bitmap;

		if (mTouchBitmap != null) {
			mWidth = mTouchBitmap.getWidth();
			mHeight = mTouchBitmap.getHeight();
		} else {
			mWidth = 0;
			mHeight = 0;
		}

		// Paint
		mTouchPaint = new Paint();
		mTouchPaint.setDither(true);
		mTouchPaint.setFilterBitmap(true);
	}

	/**
	 * Does not update mWidth/mHeight or invalidate. The intrinsic size keeps the old bitmap's
	 * dimensions.
	 */
	public void setBitmap(Bitmap bitmap) {
		mTouchBitmap = bitmap;
	}

	/**
	 * Constructor
	 * @param res     Resources
	 * @param stream  File reading
	 */
	public TouchBitmapDrawable(Resources res, InputStream stream) {
		// res is not used. If decodeStream returns null, this gives an empty 0x0 drawable that
		// draws nothing.
		this(BitmapFactory.decodeStream(stream));
	}

	/**
	 * Returns the original width
	 * @return the width of this Drawable
	 */
	@Override
	public int getIntrinsicWidth() {
		return mWidth;
	}

	/**
	 * Returns the original height
	 * @return the height of this Drawable
	 */
	@Override
	public int getIntrinsicHeight() {
		return mHeight;
	}

	/**
	 * Returns the original width
	 * @return the width of this Drawable
	 */
	@Override
	public int getMinimumWidth() {
		return mWidth;
	}

	/**
	 * Returns the original height
	 * @return the height of this Drawable
	 */
	@Override
	public int getMinimumHeight() {
		return mHeight;
	}

	/**
	 * @see android.graphics.drawable.Drawable#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw(Canvas canvas) {
		// Determination of null
		if (mTouchBitmap == null || mTouchBitmap.isRecycled()) {
			return;
		}

		canvas.drawBitmap(mTouchBitmap, 0, 0, mTouchPaint);
	}

	/**
	 * Setting anti-aliasing
	 * @param alias true to enable anti-aliasing
	 */
	public void setAntiAlias(boolean alias) {
		mTouchPaint.setAntiAlias(alias);
		invalidateSelf();
	}

	/**
	 * Bitmap
	 * @return the bitmap in this Drawable
	 */
	public Bitmap getBitmap() {
		return mTouchBitmap;
	}

	/**
	 * Paint
	 * @return the paint used to render this drawable
	 */
	public Paint getPaint() {
		return mTouchPaint;
	}

	/**
	 * @see android.graphics.drawable.Drawable#getOpacity()
	 */
	@Override
	public int getOpacity() {
		// Always reports translucent, since the bitmap may carry alpha or be drawn with a lowered
		// alpha.
		return PixelFormat.TRANSLUCENT;
	}

	/**
	 * @see android.graphics.drawable.Drawable#setColorFilter(android.graphics.ColorFilter)
	 */
	@Override
	public void setColorFilter(final ColorFilter cf) {
		// Unlike setAntiAlias, this does not invalidate the drawable, so the change shows on the
		// next redraw.
		mTouchPaint.setColorFilter(cf);
	}

	/**
	 * @see android.graphics.drawable.Drawable#setAlpha(int)
	 */
	@Override
	public void setAlpha(final int alpha) {
		mTouchPaint.setAlpha(alpha);
	}
}
