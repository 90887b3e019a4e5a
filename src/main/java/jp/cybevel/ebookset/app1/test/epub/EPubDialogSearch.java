/*
 * Untitled dialog that collects a search term for an EPubViewer. Tapping the search button passes
 * the trimmed text to startSearchProcess, then asks the viewer to close the dialog.
 */
package jp.cybevel.ebookset.app1.test.epub;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import jp.cybevel.ebookset.app1.creatine7.R;

public class EPubDialogSearch extends Dialog {
	final String TAG = "EBookDialogSetting";
	EPubViewer mViewer;
	ImageButton mBtnSearch;	
	EditText mEditSearch;

	public EPubDialogSearch(EPubViewer context) {
		super(context);
		
		mViewer = context;
		
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.dialog_search);
		
		mEditSearch = (EditText)findViewById(R.id.edit_search);
		mBtnSearch = (ImageButton)findViewById(R.id.imgbtn_dia_search);
		mBtnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String key = mEditSearch.getText().toString().trim();
				// Empty or whitespace-only input is ignored, and the dialog stays open.
				if(key.length()>0){
					mViewer.startSearchProcess(key);
					mViewer.closeSearchDialog();
				}
			}
		});
		
		
	}
	
	void showKeypad(){
		
		
	}
	
    
    private Handler mHandler = new Handler() {
      public void handleMessage(Message msg) {
    	  switch(msg.what){
    	  default:
    		  break;
    		  
    	  }
      };
    };
    
	/**
	 * Back goes through the viewer's closeSearchDialog rather than Dialog's default handling, so
	 * the viewer decides how the dialog closes.
	 */
	@Override
	public void onBackPressed() {
		mViewer.closeSearchDialog();
	}
	
}
