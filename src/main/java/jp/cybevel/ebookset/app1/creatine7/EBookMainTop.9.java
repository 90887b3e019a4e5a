package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface
{
    private enum LIB_TYPE {
    	LIB_DEFAULT,
    	LIB_LIGHT,
    	LIB_MY;
    };
    private enum LAYOUT_TYPE {
    	TOP,
    	LIBRARY,
    	MYLIB,
    	MYLIB_EDIT,
    	LINEUP,
    	CATEGORY,
    	SEARCH,
    	MOVIE,
    	BOARD,
    	COMPANYINFO,
    	REPRESENT,
    	ENTERPRISE,
    	QUICK,
    	MEMBERSHIP,
    	IMGMENU2,
    	PRODUCTLIST;
    };

    /**
     * 100 is grid display and 101 is list display; processBtnDisplay only switches between these
     * two values.
     */
    private int mViewMode = 100;            // 100: グリッド表示, 101: リスト表示
    private boolean mIsLibList = false;
    /**
     * mLibType selects which shelf the paging buttons act on; mPreLibType holds the non-"my" shelf
     * type to restore after leaving my books.
     */
    private LIB_TYPE mLibType = LIB_TYPE.LIB_DEFAULT;
    private LIB_TYPE mPreLibType = LIB_TYPE.LIB_DEFAULT;
    /**
     * Page index for list display, kept separate from the grid's mCurPage.
     */
    private int mCurPageList = 1;

    private int mTotalPage  = 1;
    private int mTotalPageLight  = 1;
    private int mCurPage    = 1;

    private int mTotalPageMyBook  = 1;
    private int mCurPageMyBook    = 1;

	private int mCurMoviePage;
	private int mMovieTotalPage;

	TextView mTxtMainTitle;

	private ImageButton mImgBtnDisplay;

    private ImageView imgMenu2;

    public final EnterpriseSceneList ENTERPRISE_SCENE_LIST;



	/**
     * 選択されたメニューを処理する
     * @param menu 選択されたメニュー
     * @param infoString メニュー情報
     * @param isOnline アプリ内WebViewで開くかどうか
     */
    public void goMenu(DataManager.MENU menu, String infoString, boolean isOnline) {
        // A null menu is ignored without error; an unknown non-null menu throws in the default
        // branch below.
        if (menu == null) {
            return;
        }

        switch (menu) {
            case make:
            case mybook:
                // The write-settings check runs before the dispatch below and never returns early,
                // so the library or my-book screen still opens behind the dialog. The dialog is
                // shown only when the app lacks write-settings permission on API 23+ and
                // auto-rotate is off (ACCELEROMETER_ROTATION == 0).
                if(Build.VERSION.SDK_INT >= 23 && !Settings.System.canWrite(this)){
                    try {
                        int rotationMode = Settings.System.getInt(getContentResolver(),Settings.System.ACCELEROMETER_ROTATION);
                        if(rotationMode == 0){
                            showDialogNeedPermissionActivateForBook();
                        }
                    }catch (Settings.SettingNotFoundException e){
                        EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
                    }
                }
                break;
            default:
                break;
        }
        switch (menu) {
	        case coupon:
	        	clearEnterprise();
	            requestEnterprise(DataManager.MENU_TYPE.coupon, infoString);
	            break;
	        case coupon1:
	        	clearEnterprise();
	            requestEnterprise(DataManager.MENU_TYPE.coupon1_0, infoString);
	            break;
	        case make:
	        	clearEnterprise();
	            processLibBtn();
	            break;
	        case news:
	        	clearEnterprise();
	            checkUptimeBoard(infoString, 1);
	            break;
	        case news2:
	        	clearEnterprise();
	            checkUptimeBoard(infoString, 2);
	            break;
	        case news3:
	        	clearEnterprise();
	            checkUptimeBoard(infoString, 3);
	            break;
	        case news4:
	        	clearEnterprise();
	            checkUptimeBoard(infoString, 4);
	            break;
	        case news5:
	        	clearEnterprise();
	            checkUptimeBoard(infoString, 5);
	            break;
	        case product_notifi:
	        	clearEnterprise();
	        	checkUptimeBoard(infoString, 9);
	        	break;
	        case product_list:
	        	clearEnterprise();
	        	checkUptimeBoard(infoString, 10);
	        	break;
	        case blog:
	        	clearEnterprise();
	            checkUptimeBoard(infoString, 6);
	            break;
	        case blog1:
	        	clearEnterprise();
	        	checkUptimeBoard(infoString, 7);
	        	break;
	        case blog2:
	        	clearEnterprise();
	        	checkUptimeBoard(infoString, 8);
	        	break;
	        case stamp:
	        	clearEnterprise();
	        	ENTERPRISE_SCENE_LIST.performStart(DataManager.MENU_TYPE.stamp_coupon, infoString);
	        	break;
	        case stamp2:
	        	clearEnterprise();
	        	ENTERPRISE_SCENE_LIST.performStart(DataManager.MENU_TYPE.stamp_coupon2, infoString);
	        	break;
	        case mybook:
	        	clearEnterprise();
	            goMenuMybook();
	            break;
	        case access:
	        	clearEnterprise();
	            requestEnterprise(DataManager.MENU_TYPE.access, infoString);
	            break;
	        case access2:
	        	clearEnterprise();
	            requestEnterprise(DataManager.MENU_TYPE.access2, infoString);
	            break;
	        case access3:
	        	clearEnterprise();
	            requestEnterprise(DataManager.MENU_TYPE.access3, infoString);
	            break;
	        case access4:
	        	clearEnterprise();
	            requestEnterprise(DataManager.MENU_TYPE.access4, infoString);
	            break;
	        case access5:
	        	clearEnterprise();
	            requestEnterprise(DataManager.MENU_TYPE.access5, infoString);
	            break;
	        case bookmark:
	            // Link-type menus (bookmark, cart, html*, webView*, SNS links and so on) do not
	            // call clearEnterprise(), so any enterprise screen state is left as it is before
	            // the link is handled.
	            requestLink(menu, infoString, isOnline);
	            break;
	        case business:
	            clearEnterprise();
	            ENTERPRISE_SCENE_LIST.performStart(DataManager.MENU_TYPE.place_of_business_test, infoString);
	            break;
	        case cart:
	            requestLink(menu, infoString, isOnline);
	            break;
	        case catalogue_cloud:
	            startCatalogCloudApplication();
	            break;
	        case categoryView:
	            requestLink(menu, infoString, isOnline);
	            break;
	        case ceo:
	            clearEnterprise();
	            requestEnterprise(DataManager.MENU_TYPE.represent, infoString);
	            break;
	        case ceo1:
	            clearEnterprise();
	            requestEnterprise(DataManager.MENU_TYPE.ceo1, infoString);
	            break;
	        case company:
	            clearEnterprise();
	            requestEnterprise(DataManager.MENU_TYPE.company_info, infoString);
	            break;
	        case email:
	            requestContact(menu);
	            break;
	        case employee:
	            clearEnterprise();
	            requestEnterprise(DataManager.MENU_TYPE.staff, infoString);
	            break;
	        case facebook:
	            requestLink(menu, infoString, isOnline);
	            break;
			case fee:
	        	clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.fee, infoString);
				break;
	        case galleryphoto:
	        {
	        	/* region 定期購読ユーザ確認処理 */
	        	String userId = EBookCommonData.getIns().getuserId();
	        	// getuserId() must not return null here, since equals() is called on it directly.
	        	if (userId.equals("sample_member")){

	        		// The flag is read with a default of false, so a missing key is treated as not
	        		// subscribed. Users other than "sample_member" skip this check entirely.
	        		SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
	        		boolean bSubscribe = pref.getBoolean("SHARED_KEY_USER_SUBSCRIBE",false);
	        		if(!bSubscribe) { // 定期購読していることを確認
	        			// 定期購読していないユーザには購読案内を表示する
	        			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	        				@Override
	        				public void onClick(DialogInterface dialog, int which) {
	        					showSubscribeAlert();
	        				}
	        			};
	        			new AlertDialog.Builder(this)
	        				.setTitle("通知")
	        				.setMessage("該当メニューは定期購読者のみ閲覧できます。\nお申込みいただくと「note」「gallery」「INOS only」を閲覧することができます。\n定期購読を申し込みますか？")
	        				.setPositiveButton("確認", listener)
	        				.setNegativeButton("取消", null)
	        				.show();
	        			// This break leaves the whole switch, so a "sample_member" user without
	        			// the stored subscription flag never reaches clearEnterprise() or the
	        			// gallery start below; only the dialog is shown.
	        			break;
	        		}
	        	}
	        	/* endregion 定期購読ユーザ確認処理 */

	        	clearEnterprise();
	        	ENTERPRISE_SCENE_LIST.performStart(DataManager.MENU_TYPE.photogallery_0, infoString);
	            break;
	        }
	        case home:
	            clearEnterprise();
	            setLayout(LAYOUT_TYPE.TOP);
	            break;
	        case home_0:
	            clearEnterprise();
	            setLayout(LAYOUT_TYPE.TOP);
	            break;
	        case home_1:
	            clearEnterprise();
	            setLayout(LAYOUT_TYPE.TOP);
	            break;
	        case home_2:
	            clearEnterprise();
	            setLayout(LAYOUT_TYPE.TOP);
	            break;
	        case home_3:
	            clearEnterprise();
	            setLayout(LAYOUT_TYPE.TOP);
	            break;
	        case home_4:
	            clearEnterprise();
	            setLayout(LAYOUT_TYPE.TOP);
	            break;
	        case home_5:
	            clearEnterprise();
	            setLayout(LAYOUT_TYPE.TOP);
	            break;
	        case home_6:
	            clearEnterprise();
	            setLayout(LAYOUT_TYPE.TOP);
	            break;
	        case home_7:
	            clearEnterprise();
	            setLayout(LAYOUT_TYPE.TOP);
	            break;
	        case home_8:
	            clearEnterprise();
	            setLayout(LAYOUT_TYPE.TOP);
	            break;
	        case home_9:
	            clearEnterprise();
	            setLayout(LAYOUT_TYPE.TOP);
	            break;
	        case home_10:
	            clearEnterprise();
	            setLayout(LAYOUT_TYPE.TOP);
	            break;
	        case hp:
	            requestLink(menu, infoString, isOnline);
	            break;
	        case html1:
	            requestLink(menu, infoString, isOnline);
	            break;
	        case html2:
	            requestLink(menu, infoString, isOnline);
	            break;
	        case html3:
	            requestLink(menu, infoString, isOnline);
	            break;
	        case html4:
	            requestLink(menu, infoString, isOnline);
	            break;
	        case html5:
	            requestLink(menu, infoString, isOnline);
	            break;
	        case html6:
	            requestLink(menu, infoString, isOnline);
	            break;
	        case html7:
	            requestLink(menu, infoString, isOnline);
	            break;
	        case html8:
	            requestLink(menu, infoString, isOnline);
	            break;
	        case html9:
	            requestLink(menu, infoString, isOnline);
	            break;
	        case html10:
	            requestLink(menu, infoString, isOnline);
	            break;
	            
				case imgMenu:
					clearEnterprise();
					imageMenuList(infoString);
					break;
					
				case imgMenu2:
					clearEnterprise();
					startImgMenu2(infoString);
					break;
					
	        case inquiry:
	            requestLink(menu, infoString, isOnline);
	            break;
	        case instagram:
	            requestLink(menu, infoString, isOnline);
	            break;
	        case intro:
	            clearEnterprise();
	            requestEnterprise(DataManager.MENU_TYPE.business_info, infoString);
	            break;
	        case membership:
	        	clearEnterprise();
	            drawEnterMembership(infoString);
	            break;
	        case menu1:
	            clearEnterprise();
	            requestEnterprise(DataManager.MENU_TYPE.menu1, infoString);
	            break;
	        case menu2:
	            clearEnterprise();
	            requestEnterprise(DataManager.MENU_TYPE.menu2, infoString);
	            break;
	        case menu3:
	            clearEnterprise();
	            requestEnterprise(DataManager.MENU_TYPE.menu3, infoString);
	            break;
	        case movie:
	        	clearEnterprise();
	        	checkUptimeMovie();
	            break;
	        case pedi:
	        	clearEnterprise();
	            requestEnterprise(DataManager.MENU_TYPE.company_history, infoString);
	            break;
	        case philo:
	        	clearEnterprise();
	            requestEnterprise(DataManager.MENU_TYPE.company_think, infoString);
	            break;
	        case point:
	            clearEnterprise();
	            requestEnterprise(DataManager.MENU_TYPE.point_my_point, infoString);
	            break;
	        case qna:
	            clearEnterprise();
	            ENTERPRISE_SCENE_LIST.performStart(DataManager.MENU_TYPE.qna_content, infoString);
	            break;
	        case rakutenC:
	            requestLink(menu, infoString, isOnline);
	            break;
	        case rakutenM:
	            requestLink(menu, infoString, isOnline);
	            break;
	        case registration:
	            requestLink(menu, infoString, isOnline);
	            break;
	        case reser:
	        	requestLink(menu, infoString, isOnline);
	            break;
	        case reser2:
	        	clearEnterprise();
	        	requestEnterprise(DataManager.MENU_TYPE.reser2_0and1, infoString);
	            break;
	        case shop:
	        	requestLink(menu, infoString, isOnline);
	            break;
	        case shopping_mall:
	            requestLink(menu, infoString, isOnline);
	            break;
	        case sns:
	            // Unlike the other requestEnterprise cases, sns does not clear the enterprise
	            // state first.
	            requestEnterprise(DataManager.MENU_TYPE.sns, infoString);
	            break;
	        case staff:
				clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.staff, infoString);
	            break;
	        case store:
	        	clearEnterprise();
	            requestEnterprise(DataManager.MENU_TYPE.store, infoString);
	            break;
	        case store2:
	        	clearEnterprise();
				requestEnterprise(DataManager.MENU_TYPE.store2_content, infoString);
	            break;
	        case survey:
	            startSurveyActivity(true);
	            break;
	        case tel:
	            requestContact(menu);
	            break;
	        case tel1:
	            requestContact(menu);
	            break;
	        case twitter:
	            requestLink(menu, infoString, isOnline);
	            break;
	        case webView1:
	            requestLink(menu, infoString, isOnline);
	            break;
	        case webView2:
	            requestLink(menu, infoString, isOnline);
	            break;
	        case webView3:
	            requestLink(menu, infoString, isOnline);
	            break;
	        case webView4:
	            requestLink(menu, infoString, isOnline);
	            break;
	        case webView5:
	            requestLink(menu, infoString, isOnline);
	            break;
	        case webView6:
	            requestLink(menu, infoString, isOnline);
	            break;
	        default:
                // Every DataManager.MENU value that should be reachable needs a case above; an
                // unlisted value throws here rather than being ignored, unlike a null menu, which
                // returns quietly.
                throw new IllegalArgumentException();
        }
    }
    private void showDialogNeedPermissionActivateForBook() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(Build.VERSION.SDK_INT >= 23) {
                    // Request code 1020 identifies the return from the system write-settings
                    // screen in onActivityResult.
                    startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS), 1020);
                }
                // The guide toast is shown even below API 23, where no settings screen is
                // launched.
                showWriteSettingGuideToast();
            }
        };
        new AlertDialog.Builder(this)
                .setMessage(R.string.permission_book_0)
                .setPositiveButton(R.string.permission_activate, listener)
                .setNegativeButton(R.string.permission_cancel, null)
                .show();
    }

    private void showWriteSettingGuideToast() {
        LayoutInflater inflater = getLayoutInflater();
        // A throwaway LinearLayout is passed as parent only so the layout's root parameters are
        // resolved; the view is not attached to it.
        View view = inflater.inflate(R.layout.toast_write_settings, new LinearLayout(this));

        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        imageView.setImageResource(EBookUtil.getLauncherIconResourceId(this));

        final Toast toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        // The toast is delayed by 1000 ms so that it appears after the settings screen has opened,
        // not on top of this activity before it leaves.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        }, 1000);

    }
    
    /**
     * Saves the shelf type in use before switching, so processLibBtn() can return to it. If
     * already on LIB_MY the saved type is kept, otherwise returning would restore LIB_MY.
     */
    private void goMenuMybook(){
        if(mLibType != LIB_TYPE.LIB_MY){
            mPreLibType = mLibType;
        }
        setLayout(LAYOUT_TYPE.MYLIB);
        // My books always open at page 1; mCurPageMyBook is not reset here.
        drawMyBooks(1);
    }
    private void processLibBtn(){
    	setCatalogueContent();
        setLayout(LAYOUT_TYPE.LIBRARY);
        // Restores the type saved by goMenuMybook(). When mPreLibType is LIB_MY neither branch
        // below draws anything.
        mLibType = mPreLibType;

        if(mLibType == LIB_TYPE.LIB_LIGHT){
            if(!mIsLibList){
                drawLibGridLight(mCurPage);
            } else {
                drawLibListLight(mCurPageList);
            }
        } else if(mLibType == LIB_TYPE.LIB_DEFAULT){
            if(!mIsLibList){
                drawLibGrid(mCurPage);
            } else {
                drawLibList(mCurPageList);
            }
        }
        hideCheck();
    }
    /**
     * 本棚の前ページ遷移ボタン処理
     */
    private void processBtnMoveLeft() {
        // Grid paging clamps at page 1. Light and default shelves share mCurPage but have separate
        // totals, so switching type can leave mCurPage past the other type's last page until the
        // next move.
        if(mLibType == LIB_TYPE.LIB_LIGHT){
            if (mCurPage <= 1) {
                mCurPage = 1;
            } else {
                mCurPage = mCurPage - 1;
            }
            drawLibGridLight(mCurPage);
        } else if(mLibType == LIB_TYPE.LIB_DEFAULT){
            if (mCurPage <= 1) {
                mCurPage = 1;
            } else {
                mCurPage = mCurPage - 1;
            }
            drawLibGrid(mCurPage);
        } else {
            if (mCurPageMyBook <= 1) {
                mCurPageMyBook = 1;
            } else {
                mCurPageMyBook = mCurPageMyBook - 1;
            }
            drawMyBooks(mCurPageMyBook);
        }
    }

    /**
     * 本棚の次ページ遷移ボタン処理
     */
    private void processBtnMoveRight() {
        // Clamps at the last page of the current shelf type; for example with mTotalPageLight = 3
        // and mCurPage = 3, pressing again redraws page 3.
        if(mLibType == LIB_TYPE.LIB_LIGHT){
            if (mCurPage >= mTotalPageLight) {
                mCurPage = mTotalPageLight;
            } else {
                mCurPage = mCurPage + 1;
            }
            drawLibGridLight(mCurPage);
        } else if(mLibType == LIB_TYPE.LIB_DEFAULT){
            if (mCurPage >= mTotalPage) {
                mCurPage = mTotalPage;
            } else {
                mCurPage = mCurPage + 1;
            }
            drawLibGrid(mCurPage);
        } else {
            if (mCurPageMyBook >= mTotalPageMyBook) {
                mCurPageMyBook = mTotalPageMyBook;
            } else {
                mCurPageMyBook = mCurPageMyBook + 1;
            }
            drawMyBooks(mCurPageMyBook);
        }

    }

    /**
     * リスト表示時前遷移ボタン処理（リスト表示以外は動画リスト）
     */
    private void processBtnMoveUp() {
        // In list mode (101) the list page is changed without a range check, so it can fall below
        // 1 or pass the last page; the draw methods receive whatever value results.
        if(mViewMode == 101){
            if(mLibType == LIB_TYPE.LIB_LIGHT){
                mCurPageList--;
                drawLibListLight(mCurPageList);
            } else {
                mCurPageList--;
                drawLibList(mCurPageList);
            }
        } else {
            // Outside list mode the buttons page the movie list instead. The page is only drawn
            // when it stays within 1..mMovieTotalPage; for example at page 1 of 4, up computes 0
            // and does nothing.
            int page = mCurMoviePage - 1;
            if( page >= 1 &&  page <= mMovieTotalPage ) drawMovieList(page);
        }
    }

    /**
     * リスト表示時次ページ遷移ボタン処理（リスト表示以外は動画リスト）
     */
    private void processBtnMoveDown() {
        if(mViewMode == 101){
            if(mLibType == LIB_TYPE.LIB_LIGHT){
                mCurPageList++;
                drawLibListLight(mCurPageList);
            } else {
                mCurPageList++;
                drawLibList(mCurPageList);
            }
        } else {
            // mCurMoviePage is not changed here; it is expected to be updated by drawMovieList.
            int page = mCurMoviePage + 1;
            if( page >= 1 &&  page <= mMovieTotalPage ) drawMovieList(page);
        }
    }
    /**
     * 本棚表示ボタン（グリッド表示、リスト表示）処理
     */
    private void processBtnDisplay() {
        // Toggles between 100 (grid) and 101 (list); any other mViewMode value changes nothing
        // except clearing the title. Each toggle restarts at page 1.
        if(mViewMode == 100) {
            // The "base" theme swaps the button image, other themes use the selected state, so
            // both paths must stay in step with mViewMode.
            if(EBookEnterpr.themeColor.equals("base")) // テーマにより切り替え方法が異なる
                mImgBtnDisplay.setImageResource(R.drawable.lib_btn_display_grid);
            else
            	mImgBtnDisplay.setSelected(true);
            mViewMode = 101; // グリッド→リスト表示
            if(mLibType == LIB_TYPE.LIB_LIGHT){
                drawLibListLight(1);
            } else {
                drawLibList(1);
            }
        } else if(mViewMode == 101) {
            if(EBookEnterpr.themeColor.equals("base")) // テーマにより切り替え方法が異なる
                mImgBtnDisplay.setImageResource(R.drawable.lib_btn_display_list);
            else
            	mImgBtnDisplay.setSelected(false);
            mViewMode = 100; // リスト→グリッド表示
            if(mLibType == LIB_TYPE.LIB_LIGHT){
                drawLibGridLight(1);
            } else {
                drawLibGrid(1);
            }
        }
        mTxtMainTitle.setText("");
    }

}
