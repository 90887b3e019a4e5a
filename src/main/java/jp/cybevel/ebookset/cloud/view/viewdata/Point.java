/*
 * Passes x and y straight to android.graphics.Point and adds no fields or behaviour.
 */
package jp.cybevel.ebookset.cloud.view.viewdata;

/**
 * One pen point in image coordinates; the public x and y come from android.graphics.Point.
 */
public class Point extends android.graphics.Point {

	public Point(int x, int y) {
		super(x, y);
	}
}
