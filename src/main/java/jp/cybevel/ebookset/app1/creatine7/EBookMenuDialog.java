/*
 * Full-screen translucent dialog that shows either a guide layout or a flipping menu, chosen by
 * the constructor flag. Callers pass the same flag to showMenu and closeMenuAni, which touch the
 * menu flipper only in menu mode. Closing dismisses the dialog 800 ms later so the menu has time
 * to hide.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.view.GuideLayout;
import jp.cybevel.ebookset.cloud.view.MenuFlipperLayout;

public class EBookMenuDialog extends Dialog {

    final String TAG = "EBookMenuDialog";

    private MenuFlipperLayout mMenuFlipper;
    private GuideLayout mGuideLay;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    final int MSG_CLOSE_THIS = 10009;

    /**
     * With guide true, mMenuFlipper stays null, so later calls must also pass true.
     */
    public EBookMenuDialog(Activity activity, boolean guide ) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        if ( guide ) {
            setContentView(R.layout.dialog_guide);
            init2();
        }
        else {
            setContentView(R.layout.dialog_menu);
            init();
        }
    }

    private void init2() {
        EBookUtil.LogI(TAG, "init2()");
        // Both layouts use the same view id, lay_dia_menu_fliper, for their root view.
        mGuideLay = (GuideLayout) findViewById(R.id.lay_dia_menu_fliper);
    }

    private void init() {
        EBookUtil.LogI(TAG, "init()");
        mMenuFlipper = (MenuFlipperLayout) findViewById(R.id.lay_dia_menu_fliper);
    }

    /**
     * <PRE>
     * show menu's menu
     * </PRE>
     */
    public void showMenu(boolean guide) {
        if ( !guide ) {
            mMenuFlipper.setMenuDisplay(true);
        }
    }

    public void closeMenuAni(boolean guide) {
        if ( !guide ) {
            mMenuFlipper.setMenuDisplay(false);
        }
        // Dismissal is deferred 800 ms through mHandler, and it happens in both modes.
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_THIS, 800);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CLOSE_THIS) {
                dismiss();
            }
        }
    };
}
