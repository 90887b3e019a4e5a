/*
 * A themed side menu: it inflates its layout, colors it by the app theme, and, when the enterprise
 * list menu is requested, adds one tappable row per menu entry found in the shared data list. The
 * path runs from init to showMenu to showMenuItem for each recognised key entry; the touch
 * listener then closes the menu and navigates to the chosen menu. The theme strings set in init
 * and the row last stored in addLinear are read by showMenu right after each row is built.
 * setMenuDisplay slides the flipper between its two children.
 */
package jp.cybevel.ebookset.cloud.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.app1.creatine7.EBookEnterpr;
import jp.cybevel.ebookset.app1.creatine7.EBookMainTop;
import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookMenuImageData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class MenuFlipperLayout extends FrameLayout {

	private Context mContext;
	
	private static final String TAG = "MenuFlipperLayout";

	/**
	 * Inflating with attachToRoot true returns the root, so this is the layout itself with
	 * lay_menu added as its child.
	 */
	private View mThisView;

	private Animation mAniMenuIn;
	private Animation mAniMenuOut;

	private ViewFlipper mFlipperMenu;

	SharedPreferences pref;

	SharedPreferences.Editor editor;

	int mSize;

	/**
	 * Holds the most recently inflated row; showMenu restyles it immediately after showMenuItem
	 * creates it.
	 */
	LinearLayout addLinear = null;
	LinearLayout parent = null;

	LayoutInflater inflater = null;

	ImageView iv = null;
	TextView tv = null;
	RelativeLayout mLayPreMenu = null;

	/**
	 * Stay null when the theme matches no case below; showMenu then skips restyling, so rows keep
	 * their layout background.
	 */
	private String themeMenuNormal;
	private String themeMenuOver;

	public MenuFlipperLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public MenuFlipperLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		EBookUtil.LogI(TAG, "init()");

		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mThisView = inflater.inflate(R.layout.lay_menu, this, true);
		parent=(LinearLayout)findViewById(R.id.submenu);    

		//// アニメーション
		mAniMenuIn = AnimationUtils.loadAnimation(mContext, R.anim.menu_in);
		mAniMenuOut = AnimationUtils.loadAnimation(mContext, R.anim.menu_out);

		//// メニューフリッパー
		mFlipperMenu = (ViewFlipper)mThisView.findViewById(R.id.flip_menu);

		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.lay_menu_flipper_top);

		// A null theme is mapped to "" because switching on a null String throws
		// NullPointerException; "" matches no case, so the top layout keeps its inflated color.
		switch(EBookEnterpr.themeColor == null ? "" : EBookEnterpr.themeColor){
		case "black":
			topLayout.setBackgroundColor(Color.parseColor("#3b3b3b"));
			themeMenuNormal = "#bcc2c9";
			themeMenuOver = "#99a0a8";
			break;
		case "walnut":
			topLayout.setBackgroundColor(Color.parseColor("#8c523b"));
			themeMenuNormal = "#f6ded2";
			themeMenuOver = "#f6ded2";
			break;
		case "orange":
			topLayout.setBackgroundColor(Color.parseColor("#ff7a1d"));
			themeMenuNormal = "#fff0e0";
			themeMenuOver = "#ffd5ab";
			break;
		case "ivory":
			topLayout.setBackgroundColor(Color.parseColor("#c59273"));
			themeMenuNormal = "#fbe6db";
			themeMenuOver = "#efc0a4";
			break;
		case "white":
			topLayout.setBackgroundColor(Color.parseColor("#a5a5a5"));
			themeMenuNormal = "#ffffff";
			themeMenuOver = "#e7e8ec";
			break;
		case "green":
			topLayout.setBackgroundColor(Color.parseColor("#01b77e"));
			themeMenuNormal = "#E6FFF7";
			themeMenuOver = "#8fe2c8";
			break;
		case "blue":
			topLayout.setBackgroundColor(Color.parseColor("#004ea1"));
			themeMenuNormal = "#EBF8FF";
			themeMenuOver = "#A6D9F6";
			break;
		case "pink":
			topLayout.setBackgroundColor(Color.parseColor("#de407a"));
			themeMenuNormal = "#fff0f7";
			themeMenuOver = "#ffd1e3";
			break;
		case "skyblue":
			topLayout.setBackgroundColor(Color.parseColor("#47c4f0"));
			themeMenuNormal = "#ffffff";
			themeMenuOver = "#d3f3ff";
			break;
		}

		findViewById(R.id.btn_menu_item_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EBookCommonData.getCurMenuInterface().closeMenuDialogAni();
			}
		});

		// Rows are added only when the main screen reports an enterprise list menu; otherwise the
		// submenu container stays empty.
		boolean bEnterprise = EBookCommonData.getEBookMain()
				.requestEnterpriseMenu(DataManager.MENU_TYPE.menu_list);

		ArrayList<DataBase> dataList = EBookData.getIns().getEnterDataList();
		if(bEnterprise){

			pref = mContext.getSharedPreferences("pref", 0);

			mSize = pref.getInt("Status_size", 0);	

			showMenu(dataList);

		}
	}

	/**
	 * The list is flat: a key_name entry is followed by its title at i+1 and its image at i+2. Any
	 * key_name entry that resolves to a menu needs those two entries after it, or data.get throws
	 * IndexOutOfBoundsException.
	 */
	public void showMenu(ArrayList<DataBase> data) {
		int len = data.size();

		for (int i = 0; i < len; i++) {
			DataBase db = data.get(i);
			if (db.getType() == DataManager.DATA_TYPE.key_name) {
				DataManager.MENU menu = EBookUtil.getMenuValueOf(db.getData());
				if (menu != null) {
					// 一覧でも、テンプレート番号の変更
					EBookMainTop.setHomeTemplateNumber(menu);
					showMenuItem(data,i,menu);

					// Restyling applies only to a real theme, that is one that is not null, not
					// "base" and not empty.
					if(EBookEnterpr.themeColor != null && 
							!EBookEnterpr.themeColor.equals("base") && 
								!EBookEnterpr.themeColor.isEmpty()){

						if(addLinear!= null && themeMenuOver != null && themeMenuNormal != null){
							RelativeLayout item = (RelativeLayout) addLinear.findViewById(R.id.top_menu);
							// A StateListDrawable uses the first state that matches, so pressed
							// and focused come before the empty default set. A pressed row shows
							// themeMenuOver; an idle row shows themeMenuNormal.
							StateListDrawable states = new StateListDrawable();
							states.addState(new int[] {android.R.attr.state_pressed},
									new ColorDrawable(Color.parseColor(themeMenuOver)));
							states.addState(new int[] {android.R.attr.state_focused},
									new ColorDrawable(Color.parseColor(themeMenuOver)));
							states.addState(new int[] { },
									new ColorDrawable(Color.parseColor(themeMenuNormal)));
							item.setBackgroundDrawable(states);
						}
					}

				}
			}
		}
	}

	/**
	 * Builds one row for the entry at pos, appends it to the submenu, and leaves it in addLinear
	 * for the caller.
	 */
	private void showMenuItem(ArrayList<DataBase> data,int pos,DataManager.MENU menu) {
		int menuNo = menu.ordinal();

		addLinear = (LinearLayout)inflater.inflate(R.layout.dynamin_menu, null);
		iv = (ImageView) addLinear.findViewById(R.id.img_menu_image);

		// A numeric value is a selectable image id, and any other non-empty text is an uploaded
		// file name. For example, "12" gives selectImageId 12 with existsSelectImage set, while
		// "icon.png" fails parsing and sets existsUploadImage. An empty or null value sets neither
		// flag.
		String strMenuItemImage = data.get(pos + 2).getData();
		boolean existsSelectImage = false;
		boolean existsUploadImage = false;
		int selectImageId = 0;
		if (strMenuItemImage != null && !strMenuItemImage.isEmpty()) {
			// 通常（選択されていない時）のイメージと選択時のイメージのユニークIDを数値で指定した場合、selectImageIdはその数値となるが、
			// 画像ファイル名を指定した場合にはNumberFormatException例外が発生しselectImageIdは0となる
			try {
				selectImageId = Integer.parseInt(strMenuItemImage);
				existsSelectImage = true;
			} catch (NumberFormatException e) {
				existsUploadImage = true;
			}
		}

		// The iv field is reassigned for every row, so the callback captures this final copy and
		// always updates its own row's image.
		final ImageView imageView = iv;

		EBookUtil.RunnableWithBitmapResponse imageResponse = new EBookUtil.RunnableWithBitmapResponse() {
			@Override
			public boolean run(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
				return true;
			}
		};
		boolean updatedContent = isUpdatedContent(menu);
		// The select image is requested first. If it yields null, the menu's basic image is used
		// now and a thread is started to fetch the select image, whose callback replaces it.
		// Upload images are always fetched in the background, with the basic image shown until
		// then.
		Bitmap bitmap = existsSelectImage ? EBookMenuImageData.getMenuSelectImageBitmap(selectImageId,
				EBookMenuImageData.Purpose.VERTICAL, updatedContent) : null;
		if (bitmap == null) {
			bitmap = EBookMenuImageData.getMenuBasicImageBitmap(menu, EBookMenuImageData.Purpose.VERTICAL,
					updatedContent);
			if (existsSelectImage) {
				EBookMenuImageData.startThreadForMenuSelectImage(selectImageId, EBookMenuImageData.Purpose.VERTICAL,
						updatedContent, imageResponse);
			}
		}
		if (existsUploadImage) {
			EBookMenuImageData.startThreadForMenuUploadImage(strMenuItemImage, EBookMenuImageData.Purpose.VERTICAL,
					updatedContent, imageResponse);
		}
		iv.setImageBitmap(bitmap);

		tv=(TextView) addLinear.findViewById(R.id.menu_text);
		String strMenuItemTitle = data.get(pos + 1).getData();
		tv.setText(strMenuItemTitle);
		// The touch listener reads the id as the menu ordinal and the tag as the title to pass on.
		addLinear.setId(menuNo);
		addLinear.setTag(strMenuItemTitle);
		parent.addView(addLinear);
		addLinear.setOnTouchListener(mTouchMenuListener);
	}

	/**
	 * The listener returns true for every event and sets the pressed state by hand, so taps are
	 * handled here rather than through a click listener.
	 */
	OnTouchListener mTouchMenuListener = new OnTouchListener() {
		String title;
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				view.setPressed(true);
				break;
			case MotionEvent.ACTION_UP:
				// The flag is set and the dialog closed before goMenu runs, so the target screen
				// sees the flag already set.
				EBookMainTop.isMenuFlipper = true;
				title = (String) view.getTag();
				EBookCommonData.getCurMenuInterface().closeMenuDialog();
				// the view id holds the menu ordinal
				EBookCommonData.getEBookMain().goMenu(DataManager.MENU.values()[view.getId()], title, false);
				view.setPressed(false);
				break;

			case MotionEvent.ACTION_CANCEL:
				view.setPressed(false);
				break;
			}
			return true;
		}
	};

	/**
	 * Only the listed menus can report updated content; every other menu yields false.
	 */
	private boolean isUpdatedContent(DataManager.MENU menu) {
		boolean updatedContent = false;
		switch (menu) {
		case coupon:
			updatedContent = EBookCommonData.getEBookMain().isUpdatedCouponContent();
			break;
		case coupon1:
			updatedContent = EBookCommonData.getEBookMain().isUpdatedNewCouponContent();
			break;
		case make:
			updatedContent = EBookCommonData.getEBookMain().isUpdatedCatalogueContent();
			break;
		case news:
			updatedContent = EBookCommonData.getEBookMain().isUpdatedNewsContent();
			break;
		case news2:
			updatedContent = EBookCommonData.getEBookMain().isUpdatedNews2Content();
			break;
		case news3:
			updatedContent = EBookCommonData.getEBookMain().isUpdatedNews3Content();
			break;
		case news4:
			updatedContent = EBookCommonData.getEBookMain().isUpdatedNews4Content();
			break;
		case news5:
			updatedContent = EBookCommonData.getEBookMain().isUpdatedNews5Content();
			break;
		case stamp:
			updatedContent = EBookCommonData.getEBookMain().isUpdatedStampContent();
			break;
		}
		return updatedContent;
	}

	/**
	 * Opening shows child 1 with only an in-animation, and closing shows child 0 with only an
	 * out-animation. The other animation is cleared each time so only one direction plays.
	 */
	public void setMenuDisplay(boolean isIn) {
		if (isIn) {
			mFlipperMenu.setInAnimation(mAniMenuIn);
			mFlipperMenu.setOutAnimation(null);
			mFlipperMenu.setDisplayedChild(1);
		} else {
			mFlipperMenu.setInAnimation(null);
			mFlipperMenu.setOutAnimation(mAniMenuOut);
			mFlipperMenu.setDisplayedChild(0);
		}
	}

}
