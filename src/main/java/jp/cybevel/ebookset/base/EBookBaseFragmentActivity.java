/*
 * Does the same lifecycle reporting for support-library FragmentActivity subclasses, so
 * fragment-based screens join the same activity list and resume flag as those based on
 * EBookBaseActivity.
 */
package jp.cybevel.ebookset.base;

import android.support.v4.app.FragmentActivity;

/**
 * 基底FragmentActivityクラスの実装です。
 */
public abstract class EBookBaseFragmentActivity extends FragmentActivity {

	/**
	 * FragmentActivityの再表示時に呼び出されます。
	 */
	@Override
	protected void onResume() {
		super.onResume();

		EBookApplication.onResumeActivity(this);
	}

	/**
	 * FragmentActivityの一時非表示時に呼び出されます。
	 */
	@Override
	protected void onPause() {
		super.onPause();

		EBookApplication.onPauseActivity(this);
	}

	/**
	 * FragmentActivityの終了時に呼び出されます。
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		EBookApplication.onDestroyActivity(this);
	}

}
