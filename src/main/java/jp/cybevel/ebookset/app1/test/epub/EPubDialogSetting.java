/*
 * Settings dialog for EPubViewer covering brightness, a screen-mode checkbox and text size. The
 * slider saves each change in the viewer and applies it to the viewer's window when the touch
 * ends. The checkbox is written to EPubDataViewer only when the dialog is dismissed. Either
 * text-size button changes the size and then asks the viewer to close the dialog.
 */
package jp.cybevel.ebookset.app1.test.epub;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;

import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;

public class EPubDialogSetting extends Dialog {
	
	final String TAG = "EPubDialogSetting";
	EPubViewer mViewer;
	SeekBar mSeekBar;
	CheckBox mChkPort;
	
	Window mWin;
	WindowManager.LayoutParams mIp;

	public EPubDialogSetting(EPubViewer context) {
		super(context);
		
		mViewer = context;
		
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.epub_dialog_setting);
		mChkPort = (CheckBox)findViewById(R.id.check_port);
		mSeekBar = (SeekBar)findViewById(R.id.seek_setting_bright);
		// Slider range is 0 to 20, starting from the viewer's stored brightness value. The
		// listener is attached afterwards, so this setProgress does not reach it.
		mSeekBar.setMax(20);
		mSeekBar.setProgress(mViewer.getBrightValue());
		mSeekBar.setOnSeekBarChangeListener(mSeekListener);
		
		// The checkbox is checked exactly when the stored mode equals 10002.
		if(EPubDataViewer.getSetScreenMode(mViewer)==10002){
			mChkPort.setChecked(true);
		}else{
			mChkPort.setChecked(false);
		}
		
		mWin = mViewer.getWindow();
		// Keeps the viewer window's attributes object so brightness changes can be written back
		// with setAttributes.
		mIp = mWin.getAttributes();
		
		findViewById(R.id.imgbtn_textsize_up).setOnClickListener(mListener);
		findViewById(R.id.imgbtn_textsize_down).setOnClickListener(mListener);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				EPubUtil.LogI(TAG, "dismiss");
				// Every dismissal saves the mode, including one triggered through
				// closeSettingDialog: 10002 if checked, otherwise 10003.
				if(mChkPort.isChecked()==true){
					EPubDataViewer.setSetScreenMode(mViewer, 10002);
				}else{
					EPubDataViewer.setSetScreenMode(mViewer, 10003);
				}
			}
		});
		
		
	}
	
    
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar arg0) {
			// Reads the value saved by onProgressChanged and maps 0..20 linearly onto 0.3..1.0.
			// For example, 10 gives 10*0.035+0.3 = 0.65.
			int value = mViewer.getBrightValue();
			mIp.screenBrightness = (value*0.035f)+0.3f;
			mWin.setAttributes(mIp);
			EPubUtil.LogI(TAG, "bright : " + mIp.screenBrightness);
		}
		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
		}
		@Override
		public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			// Saves every intermediate value; the window itself changes only on release.
			mViewer.setBrightValue(arg1);
		}
	};
	
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          switch(view.getId()) {
             // 各ボタン押下時の処理
          case R.id.imgbtn_textsize_up:{
        	  mViewer.setTextUp();
        	}break;
       
          case R.id.imgbtn_textsize_down:{
        	  mViewer.setTextDown();
          	}break;
          }
          
          // Runs after any click this listener receives, so a text-size tap also closes the
          // dialog.
          mViewer.closeSettingDialog();
        }
      };
    
	@Override
	public void onBackPressed() {
		mViewer.closeSettingDialog();
	}
	
}
