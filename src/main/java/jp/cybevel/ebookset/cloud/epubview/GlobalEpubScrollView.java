/*
 * A ScrollView whose scrolling can be switched off at run time through setScrollingEnabled; every
 * constructor starts it enabled. When disabled, it does not intercept touches, so children receive
 * them, and it refuses the initial down event, so a scroll drag never begins.
 */
package jp.cybevel.ebookset.cloud.epubview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class GlobalEpubScrollView extends ScrollView {
	private boolean mScrollable;

	public GlobalEpubScrollView(Context context) {
		super(context);

		mScrollable = true;
	}

	public GlobalEpubScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mScrollable = true;

	}

	public GlobalEpubScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mScrollable = true;
	}

	public void setScrollingEnabled(boolean enabled) {
		mScrollable = enabled;
	}

	public boolean isScrollable() {
		return mScrollable;
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false on ACTION_DOWN tells the framework this view does not want the
			// gesture, so the following move events are not delivered to it.
			return mScrollable ? super.onTouchEvent(ev) : mScrollable;
		default:

			return super.onTouchEvent(ev);
		}
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// While disabled, always returns false, so touch events pass through to the child views.
		return mScrollable ? super.onInterceptTouchEvent(ev) : false;
	}
}
