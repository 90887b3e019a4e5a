/*
 * Base Activity that reports its resume, pause and destroy to EBookApplication after the
 * framework's own handling, so every subclass is kept in the application's activity list and
 * shared resume flag.
 */
package jp.cybevel.ebookset.base;

import android.app.Activity;

/**
 * 基底Activityクラスの実装です。
 */
public abstract class EBookBaseActivity extends Activity {

	/**
	 * Activityの再表示時に呼び出されます。
	 */
	@Override
	protected void onResume() {
		super.onResume();

		EBookApplication.onResumeActivity(this);
	}

	/**
	 * Activityの一時非表示時に呼び出されます。
	 */
	@Override
	protected void onPause() {
		super.onPause();

		EBookApplication.onPauseActivity(this);
	}

	/**
	 * Activityの終了時に呼び出されます。
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		EBookApplication.onDestroyActivity(this);
	}

}
