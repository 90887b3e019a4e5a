/*
 * Adds title-bar theming and a back-button handler on top of EBookBaseActivity's lifecycle
 * tracking, with all of the work delegated to static helpers in EBookApplication.
 */
package jp.cybevel.ebookset.base;

import android.view.View;

/**
 * レイアウトを持つ基底Activityクラスの実装です。
 */
public abstract class EBookBaseLayoutActivity extends EBookBaseActivity {

	/**
	 * テキスト文字列を設定します。
	 * 
	 * @param resid テキスト文字列リソースID
	 */
	protected void setViewsForTheme(int resid) {
		EBookApplication.setViewsForThemeActivity(this, resid);
	}

	/**
	 * テキスト文字列を設定します。
	 * 
	 * @param text テキスト文字列
	 */
	protected void setViewsForTheme(CharSequence text) {
		EBookApplication.setViewsForThemeActivity(this, text);
	}

	/**
	 * Its public void signature with a single View parameter is the form that a layout's
	 * android:onClick attribute requires.
	 */
	public void onClickButtonBack(View view) {
		EBookApplication.onClickButtonBackActivity(this, view);
	}

}
