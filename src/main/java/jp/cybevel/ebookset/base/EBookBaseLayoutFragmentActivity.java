/*
 * Gives FragmentActivity subclasses the same title-bar theming and back-button handling as
 * EBookBaseLayoutActivity, again through EBookApplication, on top of EBookBaseFragmentActivity's
 * lifecycle tracking.
 */
package jp.cybevel.ebookset.base;

import android.view.View;

/**
 * レイアウトを持つ基底FragmentActivityクラスの実装です。
 */
public abstract class EBookBaseLayoutFragmentActivity extends EBookBaseFragmentActivity {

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

	public void onClickButtonBack(View view) {
		EBookApplication.onClickButtonBackActivity(this, view);
	}

}
