/*
 * Brightness-only settings dialog for EPubImgViewer. It uses the same slider logic as the text
 * viewer's settings: each move is saved with setBrightValue, and the window brightness is updated
 * when the touch ends.
 */
package jp.cybevel.ebookset.app1.test.epub;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;

public class EPubDialogSettingImg extends Dialog {
	final String TAG = "EPubDialogSettingImg";
	EPubImgViewer mViewer;
	SeekBar mSeekBar;
	
	Window mWin;
	WindowManager.LayoutParams mIp;
	
	public EPubDialogSettingImg(EPubImgViewer context) {
		super(context);
		mViewer = context;
		
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.epub_dialog_setting_img);
		
		mSeekBar = (SeekBar)findViewById(R.id.seek_setting_bright);
		mSeekBar.setMax(20);
		mSeekBar.setProgress(mViewer.getBrightValue());
		mSeekBar.setOnSeekBarChangeListener(mSeekListener);
		
		mWin = mViewer.getWindow();
		// Keeps the viewer window's attributes object for writing brightness back.
		mIp = mWin.getAttributes();
		
	}
	
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar arg0) {
			int value = mViewer.getBrightValue();
			// Same mapping as the text viewer: 0 gives 0.3, and 20 gives 20*0.035+0.3 = 1.0.
			mIp.screenBrightness = (value*0.035f)+0.3f;
			mWin.setAttributes(mIp);
			EPubUtil.LogI(TAG, "bright : " + mIp.screenBrightness);
		}
		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
		}
		@Override
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			mViewer.setBrightValue(arg1);
		}
	};

	@Override
	public void onBackPressed() {
		// Back dismisses the dialog directly instead of going through the viewer.
		dismiss();
	}
	
}
