/*
 * Shows the user's bookshelves and lets the user create, open or delete them. Each shelf is stored
 * in shared preferences as a running count plus one name per numbered slot, and its book count
 * comes from the database manager. Three panels share one screen and are switched only by
 * visibility: the list, the create form and the open/delete panel. Tapping a row fills the
 * selection fields, which the open and delete buttons then read. Opening a shelf, or leaving after
 * a delete, finishes the activity with the shelf name as an extra named "libname" under RESULT_OK.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EBookCaseList extends EBookBaseActivity {
	final String TAG = "EBookCaseList";

    // dp → pixel の変換係数
    private float mScale = 0;

    /**
     * Set to true only at the end of onCreate, after mTopBack and mContentBack are found, so
     * onConfigurationChanged never touches views that are still null.
     */
    private boolean mIsInit = false;

	InputMethodManager mIm;
	LayoutInflater mInflater;
	LinearLayout mLinBookCaseList; // 本棚リスト
	LinearLayout mLinBookCaseGen; // 本棚生成
	LinearLayout mLinBookCaseMove; // 本棚読み込み + 移動+ 削除
	EditText mEditBookCaseGen; // 本棚生成名入力エディットテキスト
	RelativeLayout mRellayMenuDefault; // 左下デフォルト表示
	RelativeLayout mRellayMenuGen; // 左下本棚生成ビューへの編集切替
	RelativeLayout mRellayMenuMove; // 左下本棚表示切替Move,del button

	TextView mMyBookDefaultCnt; // デフォルト本棚の冊数
	LinearLayout mMyBookList; // 本棚リストを保持するためのリニアレイアウト
	TextView mTxtMoveName; // 本棚読み込み画面 本棚リストの本棚名
	TextView mTxtMoveCount; // 本棚読み込み画面 本棚リストの本棚の冊数

	/**
	 * Set by mLibListener when a row is tapped and read by the open and delete buttons. These
	 * values are stale until the first tap, but those buttons only act while the open/delete panel
	 * is visible, and only a tap shows that panel.
	 */
	String mMoveLibName;
	/**
	 * The preference key of the selected shelf's name slot, taken from the name view's tag;
	 * deletion uses this key, not the name.
	 */
	String mMoveShareKey;
	/**
	 * Parsed from the row's displayed count text. A value of 0 blocks opening the shelf, and any
	 * value above 0 blocks deleting it.
	 */
	int mMoveLibCnt; // 本棚読み込み画面　本棚リストの冊数
	
	View  mTopBack ; //top bar 
	View  mContentBack ;
	
	public EBookCaseList() {
		super();
	}

	/**
	 * 初期処理
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsInit = false;
		
        setContentView(R.layout.act_bookcase_list);
        EBookUtil.LogI(TAG, "onCreate()");	
        
        // スケール（dp→pixel）取得
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mScale = metrics.density;
        
        mIm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        mInflater = this.getLayoutInflater();
        
        /*****************************************
         * 以下、各パーツの取得とリスナ設定
         */
        findViewById(R.id.imgbtn_bookcase_back).setOnClickListener(mListener); // top
        findViewById(R.id.imgbtn_bookcase_generate).setOnClickListener(mListener);
        mLinBookCaseList = (LinearLayout)findViewById(R.id.linlay_bookcaselist);
        mLinBookCaseGen = (LinearLayout)findViewById(R.id.linlay_bookcase_gen);
        mLinBookCaseMove = (LinearLayout)findViewById(R.id.linlay_bookcase_move);
        mEditBookCaseGen = (EditText)findViewById(R.id.edit_bookcase_gen);
        mRellayMenuDefault = (RelativeLayout)findViewById(R.id.rellay_menu_default);
        mRellayMenuGen= (RelativeLayout)findViewById(R.id.rellay_menu_gen);
        mRellayMenuMove= (RelativeLayout)findViewById(R.id.rellay_menu_move);
        findViewById(R.id.imgbtn_menu_gen_back).setOnClickListener(mListener);
        findViewById(R.id.imgbtn_menu_gen_confirm).setOnClickListener(mListener);
        findViewById(R.id.imgbtn_menu_move_back).setOnClickListener(mListener);
        mMyBookDefaultCnt = (TextView)findViewById(R.id.txt_mybook_default_count);
        mMyBookList = (LinearLayout)findViewById(R.id.linlay_mybookList);
        findViewById(R.id.rellay_mybook1).setOnClickListener(mListener);
        mTxtMoveName =(TextView)findViewById(R.id.txt_bookcase_move_name);
        mTxtMoveCount=(TextView)findViewById(R.id.txt_bookcase_move_cnt);
        findViewById(R.id.btn_bookcase_move).setOnClickListener(mListener);
        findViewById(R.id.btn_bookcase_del).setOnClickListener(mListener);
		// Must be found before drawBookCaseList and the orientation check, because both the
		// landscape resize and the theme backgrounds below use it.
		mTopBack  = findViewById(R.id.mybook_case_top);
        // 本棚リストの表示
        drawBookCaseList();
        
        // Only landscape is adjusted at creation; in portrait the bar keeps the height from the
        // layout file. Later rotations are handled in onConfigurationChanged.
        Configuration mConfig = getResources().getConfiguration();
        // 画面の向きをチェック
        if(mConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
        	
            // In landscape the bar is 60dp on large screens and 50dp otherwise, which is smaller
            // than the portrait sizes used in onConfigurationChanged.
            float fontSize = EBookDataViewer.isLargeScreen() ? 60 : 50;
    		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
    				LinearLayout.LayoutParams.MATCH_PARENT,
    				(int)(mScale * fontSize + 0.5f));
    		mTopBack.setLayoutParams(layoutParam);
        	mTopBack.setBackgroundResource(R.drawable.viewer_back_bar_top_land);
        }
        
        // Assigned before mIsInit becomes true, so rotation handling can rely on it being
        // non-null.
        mContentBack  =  findViewById(R.id.lay_editcase_content);
        
        mIsInit = true;
        
        // A null or "base" theme keeps the layout's own icons. "white" gets a black title and the
        // black icon set, and any other theme name gets a white title and the other icon set.
        if (EBookEnterpr.themeColor != null && !EBookEnterpr.themeColor.equals("base")) {
        	if (EBookEnterpr.themeColor.equals("white")) {
        		TextView txt = (TextView) findViewById(R.id.txt_bookcase_title);
        		txt.setTextColor(Color.BLACK);
            	
            	// A StateListDrawable picks the first entry whose states match the view. The empty
            	// state array therefore has to be added last as the fallback, or it would hide the
            	// pressed and focused images.
            	StateListDrawable drawable = new StateListDrawable();
            	drawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.viewer_btn_back_press_black));
            	drawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(R.drawable.viewer_btn_back_press_black));
            	drawable.addState(new int[]{}, getResources().getDrawable(R.drawable.viewer_btn_back_normal_black));
            	((ImageButton) findViewById(R.id.imgbtn_bookcase_back)).setImageDrawable(drawable);
            	((ImageButton) findViewById(R.id.imgbtn_menu_gen_back)).setImageDrawable(drawable);
            	((ImageButton) findViewById(R.id.imgbtn_menu_move_back)).setImageDrawable(drawable);
            	
            	drawable = new StateListDrawable();
            	drawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.viewer_btn_create_press_black));
            	drawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(R.drawable.viewer_btn_create_press_black));
            	drawable.addState(new int[]{}, getResources().getDrawable(R.drawable.viewer_btn_create_black));
            	((Button) findViewById(R.id.imgbtn_bookcase_generate)).setBackgroundDrawable(drawable);
            	
            	drawable = new StateListDrawable();
            	drawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.my_books_btn_confirm_press_black));
            	drawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(R.drawable.my_books_btn_confirm_press_black));
            	drawable.addState(new int[]{}, getResources().getDrawable(R.drawable.my_books_btn_confirm_normal_black));
            	((ImageButton) findViewById(R.id.imgbtn_menu_gen_confirm)).setImageDrawable(drawable);

        		
        	} else {
        		
        		TextView txt = (TextView) findViewById(R.id.txt_bookcase_title);
        		txt.setTextColor(Color.WHITE);
            	
            	StateListDrawable drawable = new StateListDrawable();
            	drawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.viewer_btn_back_press_other));
            	drawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(R.drawable.viewer_btn_back_press_other));
            	drawable.addState(new int[]{}, getResources().getDrawable(R.drawable.viewer_btn_back_normal_other));
            	((ImageButton) findViewById(R.id.imgbtn_bookcase_back)).setImageDrawable(drawable);
            	((ImageButton) findViewById(R.id.imgbtn_menu_gen_back)).setImageDrawable(drawable);
            	((ImageButton) findViewById(R.id.imgbtn_menu_move_back)).setImageDrawable(drawable);
            	
            	drawable = new StateListDrawable();
            	drawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.viewer_btn_create_press_other));
            	drawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(R.drawable.viewer_btn_create_press_other));
            	drawable.addState(new int[]{}, getResources().getDrawable(R.drawable.viewer_btn_create_other));
            	((Button) findViewById(R.id.imgbtn_bookcase_generate)).setBackgroundDrawable(drawable);
            	
            	drawable = new StateListDrawable();
            	drawable.addState(new int[]{android.R.attr.state_pressed}, getResources().getDrawable(R.drawable.my_books_btn_confirm_press_other));
            	drawable.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(R.drawable.my_books_btn_confirm_press_other));
            	drawable.addState(new int[]{}, getResources().getDrawable(R.drawable.my_books_btn_confirm_normal_other));
            	((ImageButton) findViewById(R.id.imgbtn_menu_gen_confirm)).setImageDrawable(drawable);
            	
        	}
        }

        // Maps the theme name to an index, which the next switch uses to choose the backgrounds. A
        // name with no case here, including "base", leaves top_back at -1 and keeps the layout's
        // backgrounds.
        int top_back = -1;
        // A null themeColor is switched as an empty name, so it falls to the default case.
        switch (EBookEnterpr.themeColor == null ? "" : EBookEnterpr.themeColor) {
        case "walnut" :
        	top_back = 0;
        	break;
        case "black" :
        	top_back = 1;
            break;
        case "orange":
        	top_back = 2;
            break;
        case "ivory":
        	top_back = 3;
            break;
        case "white":
        	top_back = 4;
            break;
        case "green":
        	top_back = 5;
            break;
        case "blue":
        	top_back = 6;
            break;
        case "pink":
        	top_back = 7;
            break;
        case "skyblue":
        	top_back = 8;
            break;
        default:
            break;
        }
        
        // Each theme sets the bottom-left default menu and the top bar to the same background: a
        // drawable for walnut, green, blue and pink, and a plain colour for the rest.
        switch (top_back) {
        case 0:
        	mRellayMenuDefault.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
        	mTopBack.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
        	break;
        case 1:
        	mRellayMenuDefault.setBackgroundColor(Color.BLACK);
        	mTopBack.setBackgroundColor(Color.BLACK);
            break;
        case 2:
        	mRellayMenuDefault.setBackgroundColor(Color.parseColor("#ff7a1d"));
        	mTopBack.setBackgroundColor(Color.parseColor("#ff7a1d"));
            break;
        case 3:
        	mRellayMenuDefault.setBackgroundColor(Color.parseColor("#bf8b6c"));
        	mTopBack.setBackgroundColor(Color.parseColor("#bf8b6c"));
            break;
        case 4:
        	mRellayMenuDefault.setBackgroundColor(Color.parseColor("#ffffff"));
        	mTopBack.setBackgroundColor(Color.parseColor("#ffffff"));
            break;
        case 5:
        	mRellayMenuDefault.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
        	mTopBack.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
            break;
        case 6:
        	mRellayMenuDefault.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
        	mTopBack.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
            break;
        case 7:
        	mRellayMenuDefault.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
        	mTopBack.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
            break;
        case 8:
        	mRellayMenuDefault.setBackgroundColor(Color.parseColor("#47C4F0"));
        	mTopBack.setBackgroundColor(Color.parseColor("#47C4F0"));
            break;
        default:
            break;
        }
	}
	
	/**
	 * 画面の向きの変化イベント
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Rotation can arrive before onCreate has finished its setup; this return skips the resize
		// until every view field is set.
		if (!mIsInit) {
			return;
		}

		Log.i(TAG, "onConfigurationChanged() ");
    	// Portrait uses a 72dp bar on large screens and 60dp otherwise; landscape uses 60dp and
    	// 50dp. For example, at density 3.0, 72dp gives (int)(216.5) = 216 pixels.
    	if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // 縦
            int fontSize;
            if (EBookDataViewer.isLargeScreen()) {
            	fontSize = 72;
            } else {
            	fontSize = 60;
            }
    		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
    				LinearLayout.LayoutParams.MATCH_PARENT,
    				(int)(mScale * fontSize + 0.5f));
    		mTopBack.setLayoutParams(layoutParam);
        	mTopBack.setBackgroundResource(R.drawable.viewer_back_bar_top);
            mContentBack.setBackgroundResource(R.drawable.back_function);
        }
        else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // 横
        	int fontSize;
            if (EBookDataViewer.isLargeScreen()) {
            	fontSize = 60;
            } else {
            	fontSize = 50;
            }
    		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
    				LinearLayout.LayoutParams.MATCH_PARENT,
    				(int)(mScale * fontSize + 0.5f));
    		mTopBack.setLayoutParams(layoutParam);
        	mTopBack.setBackgroundResource(R.drawable.viewer_back_bar_top_land);
            mContentBack.setBackgroundResource(R.drawable.back_function_land);
        } 
		
	}

	/**
	 * 左下メニューボタンのクリックリスナ
	 */
	View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every case that changes panels sets all six panel and menu views, so exactly one
			// panel and its matching menu stay visible whatever was shown before.
			switch (v.getId()) {
			case R.id.imgbtn_bookcase_back: // 戻るボタン
				backProcess();
				break;
			case R.id.imgbtn_bookcase_generate: // 生成ボタン
				mLinBookCaseList.setVisibility(View.GONE);
				mRellayMenuDefault.setVisibility(View.GONE);

				mLinBookCaseGen.setVisibility(View.VISIBLE);
				mRellayMenuGen.setVisibility(View.VISIBLE);

				mRellayMenuMove.setVisibility(View.GONE);
				mLinBookCaseMove.setVisibility(View.GONE);

				// The edit box is made focusable and given focus before the keyboard is forced
				// open, so the keyboard attaches to this field.
				mEditBookCaseGen.setFocusable(true);
				mEditBookCaseGen.setFocusableInTouchMode(true);
				mEditBookCaseGen.requestFocus();
				mIm.showSoftInput(mEditBookCaseGen, InputMethodManager.SHOW_FORCED);

				break;
			case R.id.imgbtn_menu_gen_back: // 生成要素のbackボタン
				mLinBookCaseList.setVisibility(View.VISIBLE);
				mRellayMenuDefault.setVisibility(View.VISIBLE);

				mLinBookCaseGen.setVisibility(View.GONE);
				mRellayMenuGen.setVisibility(View.GONE);

				mRellayMenuMove.setVisibility(View.GONE);
				mLinBookCaseMove.setVisibility(View.GONE);
				mIm.hideSoftInputFromWindow(mEditBookCaseGen.getWindowToken(), 0);

				break;
			case R.id.imgbtn_menu_gen_confirm: // 生成要素のConfirmのボタン
				// Surrounding spaces are trimmed. An empty result returns with the create panel
				// still open and nothing saved.
				String genBookCaseName = mEditBookCaseGen.getText().toString().trim();
				if (genBookCaseName.length() < 1) {
					return;
				}
				SharedPreferences settings = getSharedPreferences(EBookDataViewer.SHARED_EBOOK , Context.MODE_PRIVATE);
				int libCount = settings.getInt(EBookDataViewer.SHARED_KEY_MY_LIB_CNT, 0);
				// 同名の本棚が既にある場合は生成しない
				for (int i = 0; i < libCount; i++) {
					String shareKeyMyLibName = EBookDataViewer.SHARED_KEY_MY_LIB_NAME + i;
					String libName = settings.getString(shareKeyMyLibName, "emptyMyLibName");
					if (libName.equals(genBookCaseName)) {
						return;
					}
				}
				
				SharedPreferences.Editor editor = settings.edit();
				// The new shelf takes the next free slot. With a count of 2 its name goes into
				// slot 2 and the count becomes 3. commit writes at once, so drawBookCaseList below
				// reads the new entry.
				editor.putInt(EBookDataViewer.SHARED_KEY_MY_LIB_CNT, libCount + 1);
				editor.putString(EBookDataViewer.SHARED_KEY_MY_LIB_NAME + libCount, genBookCaseName);
				editor.commit();

				mLinBookCaseList.setVisibility(View.VISIBLE);
				mRellayMenuDefault.setVisibility(View.VISIBLE);

				mLinBookCaseGen.setVisibility(View.GONE);
				mRellayMenuGen.setVisibility(View.GONE);

				mRellayMenuMove.setVisibility(View.GONE);
				mLinBookCaseMove.setVisibility(View.GONE);
				mIm.hideSoftInputFromWindow(mEditBookCaseGen.getWindowToken(), 0);
				
				drawBookCaseList();

				break;
			case R.id.imgbtn_menu_move_back: // 編集要素のbutton
				mLinBookCaseList.setVisibility(View.VISIBLE);
				mRellayMenuDefault.setVisibility(View.VISIBLE);

				mLinBookCaseGen.setVisibility(View.GONE);
				mRellayMenuGen.setVisibility(View.GONE);

				mRellayMenuMove.setVisibility(View.GONE);
				mLinBookCaseMove.setVisibility(View.GONE);

				break;
			// The default shelf has the fixed name "MyBook1", which is never stored in a slot and
			// can only be opened, not deleted.
			case R.id.rellay_mybook1:
				moveMyLibCase("MyBook1");

				break;
			case R.id.btn_bookcase_move: // 本棚読み込みの左下移動ボタン
				// These buttons respond only while the open/delete panel is visible. Opening also
				// needs at least one book in the shelf, so an empty shelf cannot be opened.
				if (mLinBookCaseMove.getVisibility() == View.GONE) {
					return;
				} else {
					if (mMoveLibCnt > 0) {
						moveMyLibCase(mMoveLibName);
					}
				}
				break;
			case R.id.btn_bookcase_del: // 本棚読み込みの左下削除ボタン
				if (mLinBookCaseMove.getVisibility() == View.GONE) {
					return;
				} else {
					delMyLibCase(mMoveLibName);
				}
				break;

			}
		}
	};
	
	/**
	 * 本棚読込ビュー部のコンテンツクリックリスナ
	 */
	View.OnClickListener mLibListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// drawBookCaseList sets the row's tag to the shelf name; a row without a name is
			// ignored.
			String libName = (String)v.getTag();
			if (libName == null || libName.equals("")) {
				return;
			}
			
			mLinBookCaseList.setVisibility(View.GONE);
			mRellayMenuDefault.setVisibility(View.GONE);

			mLinBookCaseGen.setVisibility(View.GONE);
			mRellayMenuGen.setVisibility(View.GONE);

			mRellayMenuMove.setVisibility(View.VISIBLE);
			mLinBookCaseMove.setVisibility(View.VISIBLE);

			// The name view's text gives the display name, and its tag gives the preference key of
			// the shelf's slot; both were set by drawBookCaseList.
			TextView mybookName = (TextView)v.findViewById(R.id.txt_mybook_name);
			mMoveLibName = mybookName.getText().toString().trim();
			mMoveShareKey = (String) mybookName.getTag();
			mTxtMoveName.setText(mMoveLibName);

			TextView txtCount = (TextView)v.findViewById(R.id.txt_mybook_count);
			// The count text was written by drawBookCaseList from an integer, so parsing it gets
			// that number back.
			mMoveLibCnt = Integer.parseInt(txtCount.getText().toString());
			mTxtMoveCount.setText(String.valueOf(mMoveLibCnt));
		}
	};
	
	/**
	 * 本棚読込削除ボタンクリック時処理
	 */
	private void delMyLibCase(String libName) {
		// A shelf that still holds books is not removed; the dialog explains this and the
		// open/delete panel stays shown.
		if (mMoveLibCnt > 0) { // 本棚に本がある場合
			showDelAlertDialog();
			return;
		}
		// The slot is removed through the key saved at selection, so the name passed into this
		// method does not pick what is deleted.
		deleteMyLibCaseProcess(this, mMoveShareKey);
		
		mLinBookCaseList.setVisibility(View.VISIBLE);
		mRellayMenuDefault.setVisibility(View.VISIBLE);
		mLinBookCaseGen.setVisibility(View.GONE);
		mRellayMenuGen.setVisibility(View.GONE);
		mRellayMenuMove.setVisibility(View.GONE);
		mLinBookCaseMove.setVisibility(View.GONE);

		drawBookCaseList();

		// From now on, backing out returns "MyBook1" to the caller instead of a plain back.
		mIsDeleted = true;
	}

	/**
	 * 本の削除・更新後、空になった本棚を削除する
	 */
	public static void afterDeleteOrUpdateEBook (Context context, String libName) {
		EBookDBManager dbManager = EBookDBManager.getInstance(context);
		// The default shelf and any shelf that still has books are kept; only a named shelf the
		// database counts as empty goes on to removal.
		if (libName.equals("MyBook1") || dbManager.getMyLibCount(libName) > 0) {
			return;
		}
		
		String shareKey = EBookDataViewer.SHARED_EBOOK;
		SharedPreferences settings = context.getSharedPreferences(shareKey, Context.MODE_PRIVATE);
		int libCount = settings.getInt(EBookDataViewer.SHARED_KEY_MY_LIB_CNT, 0);
		String shareKeyMyLibName = null;
		// If no stored name matches, or the count is zero, no slot is removed.
		for (int i = 0; i < libCount; i++) {
			shareKeyMyLibName = EBookDataViewer.SHARED_KEY_MY_LIB_NAME + i;
			String libNameMy = settings.getString(shareKeyMyLibName, null);
			if (libName.equals(libNameMy)) {
				break;
			}
		}
		if (shareKeyMyLibName == null || !libName.equals(settings.getString(shareKeyMyLibName, null))) {
			return;
		}
		deleteMyLibCaseProcess(context, shareKeyMyLibName);
	}
	
	/**
	 * 本棚読込削除処理のメイン部分
	 */
	public static void deleteMyLibCaseProcess(Context context, String shareKey) {
		// 本棚削除
		SharedPreferences settings = context.getSharedPreferences(EBookDataViewer.SHARED_EBOOK , Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(shareKey);

		int libCount = settings.getInt(EBookDataViewer.SHARED_KEY_MY_LIB_CNT, 0);
		if (libCount > 0) {
			editor.putInt(EBookDataViewer.SHARED_KEY_MY_LIB_CNT, libCount - 1);
		}
		// The slot index is the text after the last '!' in the key. The key must end in '!' plus
		// digits, or parseInt throws.
		int count = Integer.parseInt(shareKey.substring(shareKey.lastIndexOf("!") + 1, shareKey.length()));
		// Each later slot is moved down by one. Deleting slot 1 with a count of 4 sets the count
		// to 3, moves slot 2 into 1 and slot 3 into 2, and removes slot 3. Android's Editor
		// applies all removals before puts, so a slot removed and refilled in the same edit keeps
		// its new name.
		while (true) {
			if (++count < libCount) {
				String shareKeyMyLibNameNext = EBookDataViewer.SHARED_KEY_MY_LIB_NAME + count;
				String libNameNext = settings.getString(shareKeyMyLibNameNext, "");
				// A slot that is missing reads as "" and is not moved down.
				if (!libNameNext.equals("")) {
					// 以降を詰める
					editor.remove(shareKeyMyLibNameNext);
					shareKeyMyLibNameNext = EBookDataViewer.SHARED_KEY_MY_LIB_NAME + (count - 1);
					editor.putString(shareKeyMyLibNameNext, libNameNext);
				}
			} else {
				break;
			}
		}
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a redraw right after sees the new slots.
		editor.apply();
	}

	/**
	 * 本棚読込移動ボタンクリック時処理
	 */
	private void moveMyLibCase(String libName) {
		Intent intent = new Intent();
		intent.putExtra("libname", libName);
		// The caller reads the chosen shelf from the "libname" extra; the activity then closes.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 本棚削除時本が存在する場合,アラートダイアログの表示
	 */
	public void showDelAlertDialog() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		// Not cancelable, so it closes only through its single button, which has no handler and
		// just dismisses the dialog.
		dlg.setCancelable(false);
		dlg.setTitle(R.string.title_bookcase_do_not_del);
		dlg.setMessage(getString(R.string.msg_bookcase_do_not_del));
		dlg.setNegativeButton(R.string.bookcase_accept, null);
		dlg.show();
	}


	/**
	 * 本棚リスト画面の表示(セットアップ)
	 */
	private void drawBookCaseList() {
		EBookDBManager dbManager = EBookDBManager.getInstance(this);
		
		// The default shelf's count always comes from the database, since that shelf has no
		// preference slot.
		mMyBookDefaultCnt.setText(String.valueOf(dbManager.getMyLibCount("MyBook1")));
		SharedPreferences settings = getSharedPreferences(EBookDataViewer.SHARED_EBOOK , Context.MODE_PRIVATE);
		int libCount = settings.getInt(EBookDataViewer.SHARED_KEY_MY_LIB_CNT, 0);
		
		// Rows are rebuilt from scratch on each call, so calling this after any create or delete
		// leaves no old rows behind.
		mMyBookList.removeAllViews();
		for (int i = 0; i < libCount; i++) {
			String shareKeyMyLibName = EBookDataViewer.SHARED_KEY_MY_LIB_NAME + i;
			String libName = settings.getString(shareKeyMyLibName, null);
			// Stops at the first missing slot, so no slots after it are shown even if they hold
			// names.
			if (libName == null) {
				return;
			}
			
			LinearLayout mBookCaseContent = (LinearLayout)mInflater.inflate(R.layout.bookcase_list_content, null);
			TextView mybookCount = (TextView)mBookCaseContent.findViewById(R.id.txt_mybook_count);
			mybookCount.setText(String.valueOf(dbManager.getMyLibCount(libName)));
			
			TextView mybookName = (TextView)mBookCaseContent.findViewById(R.id.txt_mybook_name);
			mybookName.setText(libName);
			// The slot key goes on the name view and the name goes on the clickable row;
			// mLibListener reads both tags.
			mybookName.setTag(shareKeyMyLibName);
			
			RelativeLayout clickBookRel = (RelativeLayout)mBookCaseContent.findViewById(R.id.rellay_mybookcase_content);
			clickBookRel.setOnClickListener(mLibListener);
			clickBookRel.setTag(libName);

			mMyBookList.addView(mBookCaseContent);
			
		}
	}
	/**
	 * Logs the resume only.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		EBookUtil.LogI(TAG, "onResume()");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		EBookUtil.LogI(TAG, "onPause()");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EBookUtil.LogI(TAG, "onStop()");
	}
	
	@Override
	protected void onDestroy() {
		EBookUtil.LogI(TAG, "onDestroy()");
		super.onDestroy();
	}

	/**
	 * Starts false and is set only by a successful delete; backProcess checks it.
	 */
	boolean mIsDeleted = false;
	
	/**
	 * Routes the system back key through backProcess so it behaves the same as the on-screen back
	 * button.
	 */
	@Override
	public void onBackPressed(){
		backProcess();
	}
	
	/**
	 * 本棚のBackボタンの処理
	 */
	void backProcess()
	{
		// After a delete, the caller is sent "MyBook1", a shelf that always exists. Otherwise the
		// normal back path closes the activity without setting a result here.
		if(mIsDeleted){
			Intent intent = new Intent();
			intent.putExtra("libname", "MyBook1");
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		else
		{
			super.onBackPressed();
		}
	}
}
