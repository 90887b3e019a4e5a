/*
 * A progress dialog built on a plain Dialog styled with R.style.dialog, whose only content is a
 * wrap_content ProgressBar. The shorter show overloads fill in defaults (not indeterminate, not
 * cancelable, no cancel listener) and all end in the six-argument form. That form configures the
 * dialog, shows it and returns it, so the caller can keep it and dismiss it later.
 */
package jp.cybevel.ebookset.cloud.epubview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import jp.cybevel.ebookset.app1.creatine7.R;

public class EPubProDialog extends Dialog {

	public static EPubProDialog show(Context context, CharSequence title, CharSequence message) {
		return show(context, title, message, false);
	}

	public static EPubProDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
		return show(context, title, message, indeterminate, false, null);
	}

	public static EPubProDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
		return show(context, title, message, indeterminate, cancelable, null);
	}

	/**
	 * Title, cancel flag and listener are applied before show(), so the dialog appears already
	 * configured.
	 */
	public static EPubProDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, 
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		EPubProDialog dialog = new EPubProDialog(context);
		dialog.setTitle(title);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		/* The next line will add the ProgressBar to the dialog. */
		dialog.addContentView(new ProgressBar(context), new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();

		return dialog;
	}
	
	/**
	 * Builds the dialog with R.style.dialog as its theme. It has no content until a view is added,
	 * as show does with the ProgressBar.
	 */
	public EPubProDialog(Context context) {
		super(context, R.style.dialog);
	}
}
