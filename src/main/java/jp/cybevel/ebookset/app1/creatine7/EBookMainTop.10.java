package jp.cybevel.ebookset.app1.creatine7;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewAnimator;
import java.util.HashMap;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.task.CheckUptimeTask;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.HomeTemplateUtil;
import jp.cybevel.ebookset.cloud.utils.Utils;
import org.json.JSONObject;

public class EBookMainTop extends EBookBaseFragmentActivity implements
		EBookMenuInterface {

	/**
	 * Screen sections handled by setLayout. Values with no case there, such as COMPANYINFO or
	 * QUICK, change no section visibility but still update the footer and mLayoutMode.
	 */
	private enum LAYOUT_TYPE {
		TOP, LIBRARY, MYLIB, MYLIB_EDIT, LINEUP, CATEGORY, SEARCH, MOVIE, BOARD,
		COMPANYINFO, REPRESENT,    ENTERPRISE, QUICK,MEMBERSHIP,IMGMENU2,PRODUCTLIST

	}

	private View mLayBack;
	private ImageButton mImgBtnPlaceBack;
	private View mRelMyLibTopMenu;
	private View mRelMyLibTopMenuEdit;
	private View mRelLibTopMenu;

	private EditText mEditPageSearch;
	private ImageButton mImgBtnConfirm;
	private ViewAnimator mLayHome;
	private LinearLayout layYasu ,layOka;

	private View mLayLib;
	private View mLayLineUp;
	private View mLayCate;
	private View mLaySearch;
	private View mLayMovie;
	private View mLayImgMenu2;
	private View mLayMove;
	private View mLayBoard;
	RelativeLayout mLayBoardHeader,mLayBoardBottom;

	private View mLayEnterprise;
	private ImageView mLayTop;

	private String mLibMode;

	private int footerIndex = -1;
	private boolean isIntro;
	private boolean isFirst;
	private LAYOUT_TYPE mLayoutMode = LAYOUT_TYPE.LIBRARY;

	private View mBtnBottomHome;
	private View mBtnBottomCompanyInfo;
	private View mBtnBottomLib;

	private View mBtnBottomMyBook;

	private HashMap<String, Object> mapThemeColor;
	public static JSONObject memberLoginInfo;
	private boolean isVeticalMenu=false;

	/**
	 * Switches the visible screen section and stores layoutType in mLayoutMode last. Each case
	 * sets the visibility of every section it touches, because sections left out keep whatever
	 * state they had before. SEARCH, BOARD and PRODUCTLIST leave mLayLib INVISIBLE rather than
	 * GONE, and they do not change layOka.
	 */
	private void setLayout(LAYOUT_TYPE layoutType) {

		switch (layoutType) {
		case TOP:

			// The top image is shown only when isIntro is set. It is hidden again below when a
			// home template is in use.
			if (isIntro)
			{
				mLayTop.setVisibility(View.VISIBLE);
				drawTopImage();
			}
			// Each of these two panels is visible only for its matching user id, and INVISIBLE
			// otherwise, so it still takes up space in the layout.
			if(EBookCommonData.getIns().getuserId().equals("user0001")){

				layYasu.setVisibility(View.VISIBLE);

			}else{

				layYasu.setVisibility(View.INVISIBLE);

			}

			if(EBookCommonData.getIns().getuserId().equals("user0002")){

				layOka.setVisibility(View.VISIBLE);

			}else{

				layOka.setVisibility(View.INVISIBLE);

			}
			mLayHome.setVisibility(View.GONE);
			mLayLib.setVisibility(View.GONE);
			mLayLineUp.setVisibility(View.GONE);
			mLayCate.setVisibility(View.GONE);
			mLaySearch.setVisibility(View.GONE);
			mLayMove.setVisibility(View.GONE);
			mLayMovie.setVisibility(View.GONE);
			mLayBoard.setVisibility(View.GONE);
			mLayEnterprise.setVisibility(View.GONE);
			mLayBack.setVisibility(View.GONE);
			mImgBtnPlaceBack.setVisibility(View.GONE);
			mImgBtnConfirm.setVisibility(View.GONE);

			mLayImgMenu2.setVisibility(View.GONE);
			// A positive home template number swaps the top image for mLayHome. The child at that
			// index is shown only after the "home_tp" data loads, so the number must be a valid
			// child index of mLayHome.
			if (getHomeTemplateNumber() > 0) {
				mLayTop.setVisibility(View.GONE);
				mLayHome.setVisibility(View.VISIBLE);

				new JsonEnterpriseTask(this, DataManager.MENU_TYPE.home_tp, null, null,
						new JsonEnterpriseTask.RunnableOnPostExecute() {
							@Override
							public void run(JsonEnterpriseTask.FAILURE_CONTENT result) {
								if (result == null) {
									mLayHome.setDisplayedChild(getHomeTemplateNumber());

									View innerView = mLayHome.getCurrentView();

									HomeTemplateUtil.apply(innerView);


									// The layout request is posted to the main thread so the
									// template changes applied just above are measured again.
									Utils.runOnMainUi(new Runnable() {
										@Override
										public void run() {
											mLayHome.requestLayout();
										}
									});

								} else {
									switch (result) {
										case COMMON:
										default:
											EBookCommonData.getEBookMain().showToast(R.string.msg_get_company_fail);
									}

								}
							}
						}).execute();
			}


			break;
		case LIBRARY:
			mLayTop.setVisibility(View.GONE);
			mLayHome.setVisibility(View.GONE);
			layYasu.setVisibility(View.INVISIBLE);
			layOka.setVisibility(View.INVISIBLE);
			mLayLib.setVisibility(View.VISIBLE);
			mLayLineUp.setVisibility(View.GONE);
			mLayCate.setVisibility(View.GONE);
			mLaySearch.setVisibility(View.GONE);
			mLayMove.setVisibility(View.VISIBLE);

			mRelMyLibTopMenuEdit.setVisibility(View.GONE);
			mRelMyLibTopMenu.setVisibility(View.GONE);
			mRelLibTopMenu.setVisibility(View.VISIBLE);

			mLayMovie.setVisibility(View.GONE);
			mLayBoard.setVisibility(View.GONE);
			mLayEnterprise.setVisibility(View.GONE);
			mLayBack.setVisibility(View.GONE);
			mImgBtnPlaceBack.setVisibility(View.GONE);
			mImgBtnConfirm.setVisibility(View.GONE);
			mLayImgMenu2.setVisibility(View.GONE);

			break;
		case MYLIB:
			mLayTop.setVisibility(View.GONE);
			mLayHome.setVisibility(View.GONE);
			layYasu.setVisibility(View.INVISIBLE);
			layOka.setVisibility(View.INVISIBLE);
			mLayLib.setVisibility(View.VISIBLE);
			mLayLineUp.setVisibility(View.GONE);
			mLayCate.setVisibility(View.GONE);
			mLaySearch.setVisibility(View.GONE);
			mLayMove.setVisibility(View.VISIBLE);

			mRelMyLibTopMenuEdit.setVisibility(View.GONE);
			mRelMyLibTopMenu.setVisibility(View.VISIBLE);
			mRelLibTopMenu.setVisibility(View.GONE);

			mLayMovie.setVisibility(View.GONE);
			mLayBoard.setVisibility(View.GONE);
			mLayEnterprise.setVisibility(View.GONE);
			mLayBack.setVisibility(View.GONE);
			mImgBtnPlaceBack.setVisibility(View.GONE);
			mImgBtnConfirm.setVisibility(View.GONE);
			mLayImgMenu2.setVisibility(View.GONE);

			break;
		case MYLIB_EDIT:
			mLayTop.setVisibility(View.GONE);
			mLayHome.setVisibility(View.GONE);
			layYasu.setVisibility(View.INVISIBLE);
			layOka.setVisibility(View.INVISIBLE);
			mLayLib.setVisibility(View.VISIBLE);
			mLayLineUp.setVisibility(View.GONE);
			mLayCate.setVisibility(View.GONE);
			mLaySearch.setVisibility(View.GONE);
			mLayMove.setVisibility(View.GONE);

			mRelMyLibTopMenuEdit.setVisibility(View.VISIBLE);
			mRelMyLibTopMenu.setVisibility(View.GONE);
			mRelLibTopMenu.setVisibility(View.GONE);

			mLayMovie.setVisibility(View.GONE);
			mLayBoard.setVisibility(View.GONE);
			mLayEnterprise.setVisibility(View.GONE);
			mLayBack.setVisibility(View.GONE);
			mImgBtnPlaceBack.setVisibility(View.GONE);
			mImgBtnConfirm.setVisibility(View.GONE);
			mLayImgMenu2.setVisibility(View.GONE);

			break;
		case LINEUP:
			mLayTop.setVisibility(View.GONE);
			mLayHome.setVisibility(View.GONE);
			layYasu.setVisibility(View.INVISIBLE);
			layOka.setVisibility(View.INVISIBLE);
			mLayLib.setVisibility(View.GONE);
			mLayLineUp.setVisibility(View.VISIBLE);
			mLayCate.setVisibility(View.GONE);
			mLaySearch.setVisibility(View.GONE);
			mLayMove.setVisibility(View.GONE);
			mLayMovie.setVisibility(View.GONE);
			mLayBoard.setVisibility(View.GONE);
			mLayEnterprise.setVisibility(View.GONE);
			mLayBack.setVisibility(View.GONE);
			mImgBtnPlaceBack.setVisibility(View.GONE);
			mImgBtnConfirm.setVisibility(View.GONE);
			// mLibMode records which library listing is active. It is set only by LINEUP, CATEGORY
			// and SEARCH, and the other modes keep the previous value.
			mLibMode = "lib_lineup";
			mLayImgMenu2.setVisibility(View.GONE);


			break;
		case CATEGORY:
			mLayTop.setVisibility(View.GONE);
			mLayHome.setVisibility(View.GONE);
			layYasu.setVisibility(View.INVISIBLE);
			layOka.setVisibility(View.INVISIBLE);
			mLayLib.setVisibility(View.GONE);
			mLayLineUp.setVisibility(View.GONE);
			mLayCate.setVisibility(View.VISIBLE);
			mLaySearch.setVisibility(View.GONE);
			mLayMove.setVisibility(View.GONE);
			mLayMovie.setVisibility(View.GONE);
			mLayBoard.setVisibility(View.GONE);
			mLayEnterprise.setVisibility(View.GONE);
			mLayBack.setVisibility(View.GONE);
			mImgBtnPlaceBack.setVisibility(View.GONE);
			mImgBtnConfirm.setVisibility(View.GONE);
			mLibMode = "lib_category";
			mLayImgMenu2.setVisibility(View.GONE);

			break;
		case SEARCH:
			mLayTop.setVisibility(View.GONE);
			mLayHome.setVisibility(View.GONE);
			layYasu.setVisibility(View.INVISIBLE);
			mLayLib.setVisibility(View.INVISIBLE);
			mLayLineUp.setVisibility(View.GONE);
			mLayCate.setVisibility(View.GONE);
			mLaySearch.setVisibility(View.VISIBLE);
			mLayMove.setVisibility(View.GONE);
			mLayMovie.setVisibility(View.GONE);
			mLayBoard.setVisibility(View.GONE);
			mLayEnterprise.setVisibility(View.GONE);
			mLayBack.setVisibility(View.GONE);
			mImgBtnPlaceBack.setVisibility(View.GONE);
			mImgBtnConfirm.setVisibility(View.GONE);
			mEditPageSearch.setText(""); // （１）テキストを空にする
			// ====================================================================
			// 　ＥｄｉｔＴｅｘｔにフォーカスを当てる
			// ====================================================================
			mEditPageSearch.requestFocus();
			// ====================================================================
			// 　ソフトキーボードを表示する
			// ====================================================================
			{
				// SHOW_FORCED keeps the keyboard open until it is hidden explicitly, and
				// requestFocus above must come first so the field can receive input.
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(mEditPageSearch,
						InputMethodManager.SHOW_FORCED);
			}
			mLibMode = "lib_search";
			mLayImgMenu2.setVisibility(View.GONE);

			break;
		case MOVIE:
			mLayTop.setVisibility(View.GONE);
			mLayHome.setVisibility(View.GONE);
			layYasu.setVisibility(View.INVISIBLE);
			layOka.setVisibility(View.INVISIBLE);
			mLayLib.setVisibility(View.GONE);
			mLayLineUp.setVisibility(View.GONE);
			mLayCate.setVisibility(View.GONE);
			mLaySearch.setVisibility(View.GONE);
			mLayMove.setVisibility(View.VISIBLE);
			mLayMovie.setVisibility(View.VISIBLE);
			mLayBoard.setVisibility(View.GONE);
			mLayEnterprise.setVisibility(View.GONE);
			mLayBack.setVisibility(View.GONE);
			mImgBtnPlaceBack.setVisibility(View.GONE);
			mImgBtnConfirm.setVisibility(View.GONE);
			mLayImgMenu2.setVisibility(View.GONE);

			break;
			case BOARD:
				mLayTop.setVisibility(View.GONE);
				mLayHome.setVisibility(View.GONE);
				layYasu.setVisibility(View.INVISIBLE);
				mLayLib.setVisibility(View.INVISIBLE);
				mLayLineUp.setVisibility(View.GONE);
				mLayCate.setVisibility(View.GONE);
				mLaySearch.setVisibility(View.GONE);
				mLayMove.setVisibility(View.GONE);
				mLayMovie.setVisibility(View.GONE);
				mLayBoard.setVisibility(View.VISIBLE);
				mLayEnterprise.setVisibility(View.GONE);
				mLayBack.setVisibility(View.GONE);
				mImgBtnPlaceBack.setVisibility(View.GONE);
				mImgBtnConfirm.setVisibility(View.GONE);
				mLayImgMenu2.setVisibility(View.GONE);
				// BOARD and PRODUCTLIST share mLayBoard and differ only in their header and bottom
				// bars. BOARD never turns mLayBoardBottom back on, so after PRODUCTLIST it stays
				// GONE.
				mLayBoardHeader.setVisibility(View.VISIBLE);

				break;
			case PRODUCTLIST:
				mLayTop.setVisibility(View.GONE);
				mLayHome.setVisibility(View.GONE);
				layYasu.setVisibility(View.INVISIBLE);
				mLayLib.setVisibility(View.INVISIBLE);
				mLayLineUp.setVisibility(View.GONE);
				mLayCate.setVisibility(View.GONE);
				mLaySearch.setVisibility(View.GONE);
				mLayMove.setVisibility(View.GONE);
				mLayMovie.setVisibility(View.GONE);
				mLayBoard.setVisibility(View.VISIBLE);
				mLayEnterprise.setVisibility(View.GONE);
				mLayBack.setVisibility(View.GONE);
				mImgBtnPlaceBack.setVisibility(View.GONE);
				mImgBtnConfirm.setVisibility(View.GONE);
				mLayImgMenu2.setVisibility(View.GONE);
				mLayBoardHeader.setVisibility(View.GONE);
				mLayBoardBottom.setVisibility(View.GONE);

				break;
		case ENTERPRISE:
			mLayTop.setVisibility(View.GONE);
			mLayHome.setVisibility(View.GONE);
			layYasu.setVisibility(View.INVISIBLE);
			layOka.setVisibility(View.INVISIBLE);
			mLayLib.setVisibility(View.GONE);
			mLayLineUp.setVisibility(View.GONE);
			mLayCate.setVisibility(View.GONE);
			mLaySearch.setVisibility(View.GONE);
			mLayMove.setVisibility(View.GONE);
			mLayMovie.setVisibility(View.GONE);
			mLayBoard.setVisibility(View.GONE);
			mLayEnterprise.setVisibility(View.VISIBLE);
			mLayBack.setVisibility(View.GONE);
			mImgBtnPlaceBack.setVisibility(View.GONE);
			mImgBtnConfirm.setVisibility(View.GONE);
			mLayImgMenu2.setVisibility(View.GONE);

			break;
		case IMGMENU2:
			mLayTop.setVisibility(View.GONE);
			mLayHome.setVisibility(View.GONE);
			layYasu.setVisibility(View.INVISIBLE);
			layOka.setVisibility(View.INVISIBLE);
			mLayLib.setVisibility(View.GONE);
			mLayLineUp.setVisibility(View.GONE);
			mLayCate.setVisibility(View.GONE);
			mLaySearch.setVisibility(View.GONE);
			mLayMove.setVisibility(View.GONE);
			mLayMovie.setVisibility(View.GONE);
			mLayBoard.setVisibility(View.GONE);
			mLayEnterprise.setVisibility(View.GONE);
			mLayBack.setVisibility(View.GONE);
			mImgBtnPlaceBack.setVisibility(View.GONE);
			mImgBtnConfirm.setVisibility(View.GONE);
			mLayImgMenu2.setVisibility(View.VISIBLE);

			break;
		}
		// Every footer button is re-enabled and cleared first, so any earlier highlight is removed
		// before the current one, if any, is applied below.
		mBtnBottomHome.setEnabled(true);
		mBtnBottomCompanyInfo.setEnabled(true);
		mBtnBottomLib.setEnabled(true);
		mBtnBottomMyBook.setEnabled(true);

		mBtnBottomHome.setBackgroundColor(Color.TRANSPARENT);
		mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
		mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
		mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);


		// A footerIndex other than -1 means this call came from a menu tap. The indexed footer
		// button is highlighted and disabled only when isVeticalMenu is also set. Both flags are
		// reset afterwards, so the highlight applies to this one call only.
		if(footerIndex != -1){

			if(isVeticalMenu){

				if(footerIndex == 0){
					mBtnBottomHome.setEnabled(false);

					// A theme "color" entry wins over an "image" entry. The color must be a string
					// that Color.parseColor accepts, otherwise it throws IllegalArgumentException.
					// The image must be a boxed Integer resource id.
					if(mapThemeColor.get("color") != null){

						mBtnBottomHome.setBackgroundColor(Color.parseColor((String) mapThemeColor.get("color")));
					}
					else if(mapThemeColor.get("image") != null){
						mBtnBottomHome.setBackgroundResource((int) mapThemeColor.get("image"));
					}

				}
				else if(footerIndex == 1){
					mBtnBottomCompanyInfo.setEnabled(false);
					if(mapThemeColor.get("color") != null){

						mBtnBottomCompanyInfo.setBackgroundColor(Color.parseColor((String) mapThemeColor.get("color")));
					}
					else if(mapThemeColor.get("image") != null){
						mBtnBottomCompanyInfo.setBackgroundResource((int) mapThemeColor.get("image"));
					}
				}
				else if(footerIndex == 2){
					mBtnBottomLib.setEnabled(false);
					if(mapThemeColor.get("color") != null){
						mBtnBottomLib.setBackgroundColor(Color.parseColor((String) mapThemeColor.get("color")));
					}
					else if(mapThemeColor.get("image") != null){
						mBtnBottomLib.setBackgroundResource((int) mapThemeColor.get("image"));
					}
				}
				else if(footerIndex == 3){
					mBtnBottomMyBook.setEnabled(false);
					if(mapThemeColor.get("color") != null){
						mBtnBottomMyBook.setBackgroundColor(Color.parseColor((String) mapThemeColor.get("color")));
					}
					else if(mapThemeColor.get("image") != null){
						mBtnBottomMyBook.setBackgroundResource((int) mapThemeColor.get("image"));
					}
				}
			}

			footerIndex = -1;
			isVeticalMenu = false;

		}else {
			// isFirst is false only on the very first call. That call sets it and starts the
			// "useLogin" check, so the login or survey flow starts once per activity instance.
			// Later calls only reset the footer.
			if(isFirst)
			{
				mBtnBottomHome.setEnabled(true);
				mBtnBottomCompanyInfo.setEnabled(true);
				mBtnBottomLib.setEnabled(true);
				mBtnBottomMyBook.setEnabled(true);

				mBtnBottomHome.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
				mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);

			}
			else{
				isFirst = true;
				if(!EBookCommonData.getIns().getuserId().equals("user0003"))
				{
					new JsonEnterpriseTask(this, null, "useLogin", null,
							new JsonEnterpriseTask.RunnableOnPostExecute() {
								@Override
								public void run(JsonEnterpriseTask.FAILURE_CONTENT result) {
									// On success, memberLoginInfo decides whether the member login
									// screen is shown. On any failure the survey is started anyway
									// and the login panel is hidden.
									if (result == null) {
										if (memberLoginInfo != null) {
											startMemberLogin();
										} else {
											startSurveyActivity(false);
										}
									} else {
										switch (result) {
											case COMMON:
											default:
										}

										startSurveyActivity(false);
										findViewById(R.id.lay_member_login).setVisibility(View.GONE);
									}
								}
							}).execute();
				}

			}
		}



		mLayoutMode = layoutType;

	}

	/**
	 * Sizes a ListView to the summed height of all its rows so it can sit inside a scrolling
	 * parent without scrolling itself. It returns without change when no adapter is set, and it
	 * must run after the list has been laid out, since it reads getWidth().
	 */
	public static void getListViewSize(ListView myListView) {
	        ListAdapter myListAdapter = myListView.getAdapter();
	        if (myListAdapter == null) {
	            return;
	        }
	        // measure every item to get the total height
	        int totalHeight = 0;
	        // Width is capped at the list's current width, so items wrap the way they would on
	        // screen. The height spec of 0 is MeasureSpec UNSPECIFIED, so each row reports its
	        // full natural height.
	        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(myListView.getWidth(), View.MeasureSpec.AT_MOST);
	        for (int size = 0; size < myListAdapter.getCount(); size++) {
	            // Passing null as convertView makes the adapter inflate a fresh row for every
	            // position, and those rows are only measured, never attached.
	            View listItem = myListAdapter.getView(size, null, myListView);
	            listItem.measure(widthMeasureSpec, 0);
	            totalHeight += listItem.getMeasuredHeight();
	        }
	        // resize the list view to its items plus dividers
	        ViewGroup.LayoutParams params = myListView.getLayoutParams();
	        // Adds one divider between each pair of rows, so n rows get n-1 dividers; for example,
	        // 3 rows of 40px with a 2px divider give 120 + 2*2 = 124. With an empty adapter the
	        // count is 0 and the divider term becomes negative.
	        params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
	        myListView.setLayoutParams(params);
	        myListView.requestLayout();
	        // print height of items on log
	        Log.i("height of listItem:", String.valueOf(totalHeight));
	    }

	/**
	 * Reads the id and password fields and submits them to "memberLogin". Values shorter than 2
	 * characters only raise a toast; the request is still sent.
	 */
	private void startMemberLoginAction(){
		final EditText et_id = (EditText) findViewById(R.id.et_id);
		final EditText et_pw = (EditText) findViewById(R.id.et_pw);

		final String id = et_id.getText().toString();
		final String pw = et_pw.getText().toString();

		if(id.equals("") || id.length() < 2){
			Toast.makeText(this, "idを確認してください。", Toast.LENGTH_SHORT).show();

		}
		if(pw.equals("") || pw.length() < 2){
			Toast.makeText(this, "パスワードを確認してください。", Toast.LENGTH_SHORT).show();
		}


		new JsonEnterpriseTask(this,null, "memberLogin",
				null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT result) {
				// On success the main layout replaces the login and join panels. For the user id
				// in this branch, the news update check runs instead of saving credentials and
				// starting the survey.
				if (result == null) {
					findViewById(R.id.lay_main_bottom).setVisibility(View.VISIBLE);
					findViewById(R.id.lay_main).setVisibility(View.VISIBLE);
					findViewById(R.id.lay_member_login).setVisibility(View.GONE);
					findViewById(R.id.lay_member_join).setVisibility(View.GONE);
					if(EBookCommonData.getIns().getuserId().equals("user0003"))
					{
						CheckUptimeTask.CheckType ct =
								CheckUptimeTask.CheckType.NEWS.setNumber(7);
						final String uptimeNews = EBookData.getUptimeNews();
						new CheckUptimeTask(EBookMainTop.this, ct, uptimeNews)
								.execute("");
					}else{
						// The keyboard is hidden only if some view still holds focus, because
						// hideSoftInputFromWindow needs that view's window token.
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						View view = getCurrentFocus();
						if (view != null) {
							imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}
						// The id and password are saved only after the server has accepted them,
						// so a failed attempt never overwrites stored values.
						setMemberID(EBookMainTop.this, id);
						setMemberPW(EBookMainTop.this, pw);

						startSurveyActivity(false);
					}

				} else {
					// COMMON and VAILD get their own messages, and any other failure falls back to
					// the combined id and password message.
					switch (result){
						case COMMON:
							Toast.makeText(EBookMainTop.this, "パスワードが一致しません。", Toast.LENGTH_SHORT).show();
							break;
						case VAILD:
							Toast.makeText(EBookMainTop.this, "有効期間が終了いたしました。運営社にお問い合わせください。", Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(EBookMainTop.this, "ID及びパスワードが一致しません。", Toast.LENGTH_SHORT).show();
							break;
					}


				}
			}
		}).execute(id, pw);
	}



}
