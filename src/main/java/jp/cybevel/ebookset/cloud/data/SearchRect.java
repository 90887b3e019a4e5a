/*
 * Plain mutable box whose four floats can be changed after construction; getRect reflects them
 * only as of the last processRect call, so any setter call must be followed by processRect before
 * the rectangle is read.
 */
package jp.cybevel.ebookset.cloud.data;

import android.graphics.RectF;

/**
 * Box of one search hit: x, y is the top-left corner once SearchTask has turned it into view
 * coordinates. processRect builds the RectF that getRect returns from the current values.
 */
public class SearchRect {
	private float mX;
	private float mY;
	private float mWidth;
	private float mHeight;
	private RectF mRect;

	public SearchRect(float x, float y, float width, float height) {
		this.mX = x;
		this.mY = y;
		this.mWidth = width;
		this.mHeight = height;
	}

	public float getX() {
		return mX;
	}

	public void setX(float x) {
		this.mX = x;
	}

	public float getY() {
		return mY;
	}

	public void setY(float y) {
		this.mY = y;
	}

	public float getWidth() {
		return mWidth;
	}

	public void setWidth(float width) {
		this.mWidth = width;
	}

	public float getHeight() {
		return mHeight;
	}

	public void setHeight(float height) {
		this.mHeight = height;
	}

	public void processRect() {
		// Right and bottom come from adding the size to the position, e.g. x 10, y 20, width 30,
		// height 5 give RectF(10, 20, 40, 25).
		mRect = new RectF(mX, mY, mX + mWidth, mY + mHeight);
	}

	/**
	 * Null until processRect has run.
	 */
	public RectF getRect() {
		return mRect;
	}
}
