/*
 * Adds nothing to FrameLayout; its only constructor is the two-argument one that layout inflation
 * calls for the XML tag.
 */
package jp.cybevel.ebookset.cloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holder of the guide that EBookMenuDialog shows with layout dialog_guide; the guide's content
 * comes from the layout.
 */
public class GuideLayout extends FrameLayout {

	public GuideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
