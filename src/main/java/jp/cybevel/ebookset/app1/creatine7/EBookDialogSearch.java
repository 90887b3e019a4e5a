/*
 * Collects a search word and hands it to the viewer that opened the dialog. The viewer opens and
 * closes the dialog, and both the search button and the back key go through its closeSearchDialog.
 * When the shared theme color is anything other than "base", the search button uses the black
 * drawable set.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.Dialog;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.StateSet;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;

public class EBookDialogSearch extends Dialog {

    final String TAG = "EBookDialogSearch";

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    EBookViewer mViewer;

    EditText mEditSearch;

    ImageButton mBtnSearch;

    public EBookDialogSearch(EBookViewer viewer) {
        super(viewer);
        mViewer = viewer;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_search);
        mEditSearch = (EditText) findViewById(R.id.edit_search);
        mBtnSearch = (ImageButton) findViewById(R.id.imgbtn_dia_search);

        // themeColor is "" until EBookEnterpr's menu color task stores a value, and any value
        // other than "base", including "", selects the black drawables.
        if (!EBookEnterpr.themeColor.equals("base")) {
            StateListDrawable sld = new StateListDrawable();
            sld.addState(new int[]{android.R.attr.state_pressed},
                    mViewer.getResources().getDrawable(R.drawable.lib_btn_search_press_black));
            sld.addState(new int[]{android.R.attr.state_focused},
                    mViewer.getResources().getDrawable(R.drawable.lib_btn_search_press_black));
            // A StateListDrawable uses the first entry whose states match, so the wildcard default
            // has to come after the pressed and focused entries.
            sld.addState(StateSet.WILD_CARD,
                    mViewer.getResources().getDrawable(R.drawable.lib_btn_search_normal_black));
            mBtnSearch.setImageDrawable(sld);
        }

        mBtnSearch.setOnClickListener(new View.OnClickListener() {

            String key;

            @Override
            public void onClick(View v) {
                // The text is trimmed, so a word made only of spaces is ignored and the dialog
                // stays open.
                key = mEditSearch.getText().toString().trim();
                if (key.length() > 0) {
                    mViewer.startSearchProcess(key);
                    mViewer.closeSearchDialog();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back is routed to the viewer so it can close the dialog itself, in the same way as after
        // a search.
        mViewer.closeSearchDialog();
    }

    void showKeypad() {
    }
}
