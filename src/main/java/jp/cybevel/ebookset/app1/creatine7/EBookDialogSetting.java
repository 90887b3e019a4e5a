/*
 * Adjusts the viewer's screen brightness with a seek bar. Each move stores the position in the
 * viewer. The window brightness is only applied when the user lets go of the bar, using the layout
 * params of the viewer's window captured in the constructor.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EBookDialogSetting extends Dialog {

	final String TAG = "EBookDialogSetting";

	EBookViewer mViewer;

	SeekBar mSeekBar;

	Window mWin;
	WindowManager.LayoutParams mIp;

	public EBookDialogSetting(EBookViewer viewer) {
		super(viewer);
		mViewer = viewer;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_setting);

		mSeekBar = (SeekBar) findViewById(R.id.seek_setting_bright);
		// Positions run from 0 to 20 and map to brightness in onStopTrackingTouch.
		mSeekBar.setMax(20);
		mSeekBar.setProgress(mViewer.getBrightValue());
		mSeekBar.setOnSeekBarChangeListener(mSeekListener);

		mWin = mViewer.getWindow();
		mIp = mWin.getAttributes();
	}

	SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only the stored value changes while dragging; the window itself is updated on
			// release.
			mViewer.setBrightValue(progress);
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			int bright = mViewer.getBrightValue();
			// Linear map from 0 to 20 onto 0.3 to 1.0: position 0 gives 0.3, position 10 gives
			// 0.65, and position 20 gives 0.035 × 20 + 0.3 = 1.0.
			mIp.screenBrightness = bright * 0.035f + 0.3f;
			mWin.setAttributes(mIp);

			EBookUtil.LogI(TAG, "bright : " + mIp.screenBrightness);
		}

	};

	@Override
	public void onBackPressed() {
		// Closing is left to the viewer instead of the default dismiss.
		mViewer.closeSettingDialog();
	}
}
