package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.List;
import java.util.concurrent.ExecutionException;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.task.EnterpriseTask;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface {

	public static JSONObject memberShipInfo;
	public static String newStampUserId;
	public static String paramData;
	private ScrollView layEnterScv;
	private LinearLayout layWebview;
	private ImageButton mImgBtnConfirm;
	private ImageButton mImgBtnPlaceBack;
	private LayoutInflater mInflater;
	private LinearLayout mLaySubBottom;
	private LinearLayout mLaySubTop;
	private LinearLayout mLinLayEnterContent;
	private TextView mTxtEnterTitle;
	public View.OnClickListener onClickListenerImageButtonConfirm;
	private String previewTitle;
	public String userName;
	public final EnterpriseSceneList ENTERPRISE_SCENE_LIST;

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
		PRODUCTLIST
	};

	/**
	 * On success, newStampUserId is saved as the current stamp user ID and the menu is drawn. On
	 * an invalid parameter, the ID-selection dialog is reopened only when the request did not come
	 * from an ID change, so a failed change leaves the current ID and screen as they are.
	 */
	private void runJsonEnterpriseTaskStampCoupon(final DataManager.MENU_TYPE menuType, final boolean needIdChangedToastWhenSuccess) {
		JsonEnterpriseTask jsonEnterpriseTask = new JsonEnterpriseTask(
				this, menuType, null, null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
				if (failureContent == null) {
					setStampUserId(EBookMainTop.this, newStampUserId);
					showEnterprise(menuType);
					if (needIdChangedToastWhenSuccess) showToastLong(R.string.stamp_success_id_change);
				} else {
					switch (failureContent) {
					case INVALID_PARAMETER:
						showToast(R.string.stamp_no_exist_id);
						if (!needIdChangedToastWhenSuccess) showDialogNoStampUserId(menuType);
						break;
					default:
						showToast(R.string.msg_get_company_fail);
					}
				}
			}
		});
		jsonEnterpriseTask.execute();
	}

	/**
	 * Identical in behaviour to runJsonEnterpriseTaskStampCoupon; only stamp_coupon2 is routed
	 * here from requestEnterprise.
	 */
	private void runJsonEnterpriseTaskStamp2Coupon(final DataManager.MENU_TYPE menuType, final boolean needIdChangedToastWhenSuccess) {
		JsonEnterpriseTask jsonEnterpriseTask = new JsonEnterpriseTask(
				this, menuType, null, null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
				if (failureContent == null) {
					setStampUserId(EBookMainTop.this, newStampUserId);
					showEnterprise(menuType);
					if (needIdChangedToastWhenSuccess) showToastLong(R.string.stamp_success_id_change);
				} else {
					switch (failureContent) {
					case INVALID_PARAMETER:
						showToast(R.string.stamp_no_exist_id);
						if (!needIdChangedToastWhenSuccess) showDialogNoStampUserId(menuType);
						break;
					default:
						showToast(R.string.msg_get_company_fail);
					}
				}
			}
		});
		jsonEnterpriseTask.execute();
	}

	public void requestEnterprise(DataManager.MENU_TYPE menuType, String title) {

		switch (menuType) {
			case access:
			case access2:
			case access3:
			case access4:
			case access5:
				// This check applies only to the access menu types, which return here without a
				// connection; every other type falls through and goes on without checking the
				// network.
				if (!EBookData.getIns().isNetwork(this)) {
					showAlertDialog(R.string.msg_no_network);
					return;
				}
			// The access cases deliberately fall through to here when the network is available.
			default:
		}

		previewTitle = title;		
		
		// Menu types flagged START_NEED_STAMP_USER_ID cannot start without a stored stamp user ID;
		// when none is stored, the user is asked to create one or log in with one instead.
		if (menuType.START_NEED_STAMP_USER_ID) {
			if (getStampUserId(this).isEmpty()) {
				showDialogNoStampUserId(menuType);
			} else {
				// The stored ID is copied into newStampUserId because the success callback writes
				// newStampUserId back as the stamp user ID.
				newStampUserId = getStampUserId(this);
				if (menuType == DataManager.MENU_TYPE.stamp_coupon2) {
					runJsonEnterpriseTaskStamp2Coupon(menuType, false);
				}else {
					runJsonEnterpriseTaskStampCoupon(menuType, false);
				}
			}
		} else {
			switch (menuType) {
			case stamp_show_history:
			case stamp_my_coupon:
			case coupon1_0:
			case qna_content:
			case ceo1:
			case reser2_0and1:
			case store2_content:
			{
				JsonEnterpriseTask jsonEnterpriseTask = new JsonEnterpriseTask(this, menuType, null, null, null);
				jsonEnterpriseTask.execute();
			}
				break;
			case stamp_coupon_detail:
			case stamp2_coupon_detail:
			{
				JsonEnterpriseTask jsonEnterpriseTask = new JsonEnterpriseTask(this, menuType, paramData, null, null);
				jsonEnterpriseTask.execute();
			}
				break;
			case sns:
				JsonEnterpriseTask jsonEnterpriseTask = new JsonEnterpriseTask(
						this, menuType, null, null, new JsonEnterpriseTask.RunnableOnPostExecute() {
					@Override
					public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
						if (failureContent == null) {
							showEnterprise(menuType);
						} else {
							switch (failureContent) {
							case INVALID_PARAMETER:
								showToastLong(R.string.sns_preparing_for_service);
								break;
							default:
								showToast(R.string.msg_get_company_fail);
							}
						}
					}
				});
				jsonEnterpriseTask.execute();
				break;
			default:
				String strDate = EBookDataViewer.getEnterpriseUptime(this, menuType);
				new EnterpriseTask(this, menuType, null).execute(strDate);
				break;
			}
		}
	}

	/**
	 * Only stamp_coupon, stamp_coupon2 and point_my_point have a button label; any other menu type
	 * throws IllegalArgumentException before the dialog's buttons are wired.
	 */
	private void showDialogNoStampUserId(final DataManager.MENU_TYPE menuType) {
		View viewLayout = getLayoutInflater().inflate(R.layout.dialog_stamp_start, new LinearLayout(this));

		// The dialog is shown before its buttons get listeners; the listeners cancel it through
		// this reference.
		final Dialog DIALOG = new AlertDialog.Builder(this, R.style.pro_trans).setView(viewLayout).show();

		{
			TextView buttonCreateId = (TextView) viewLayout.findViewById(R.id.buttonCreateId);
			int strResIdOfBUttonCreateId = R.string.stamp_button_text_for_create_id;
			switch (menuType) {
				case stamp_coupon:
				case stamp_coupon2:
					break;
				case point_my_point:
					strResIdOfBUttonCreateId = R.string.point_button_text_for_create_id;
					break;
				default:
					throw new IllegalArgumentException("need dialog_stamp_start buttonCreateId setText. - " + menuType);
			}
			buttonCreateId.setText(strResIdOfBUttonCreateId);
		}

		View.OnClickListener onClickListenerCreateId = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// After a new ID is created, the stamp coupon request runs with the same menu
				// type.
				new JsonEnterpriseTask(EBookMainTop.this, null, "createStampId", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
					@Override
					public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
						if (failureContent == null) {
							runJsonEnterpriseTaskStampCoupon(menuType, false);
						} else {
							switch (failureContent) {
							default:
								showToast(R.string.msg_get_company_fail);
							}
						}
					}
				}).execute();
				// The dialog is closed right away, without waiting for the create request to
				// finish.
				DIALOG.cancel();
			}
		};
		viewLayout.findViewById(R.id.buttonCreateId).setOnClickListener(onClickListenerCreateId);

		View.OnClickListener onClickListenerIdLogin = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDialogInputStampUserId(menuType, R.string.stamp_login, getString(R.string.stamp_input_id));
				DIALOG.cancel();
			}
		};
		viewLayout.findViewById(R.id.buttonIdLogin).setOnClickListener(onClickListenerIdLogin);
	}

	private void showDialogInputStampUserId(final DataManager.MENU_TYPE menuType, int titleResId, CharSequence message) {

		final EditText EDIT_TEXT = new EditText(this);
		EDIT_TEXT.setGravity(Gravity.CENTER_HORIZONTAL);
		EDIT_TEXT.setHint(R.string.stamp_input_id_6_or_more);
		// Only digits can be typed, and the OK button is enabled only from 6 characters on, so an
		// ID shorter than 6 digits cannot be submitted from this dialog.
		EDIT_TEXT.setInputType(InputType.TYPE_CLASS_NUMBER); // ID は 数値のみ
		EBookUtil.showSoftKeyboard(EDIT_TEXT);

		DialogInterface.OnClickListener onClickListenerPositiveButton = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// newStampUserId is set before the request so the success callback can store it;
				// entering the current ID again only shows a toast and sends nothing.
				newStampUserId = EDIT_TEXT.getText().toString().trim();
				if (getStampUserId(EBookMainTop.this).equals(newStampUserId)) {
					showToast(R.string.stamp_same_current_id);
				} else {
					runJsonEnterpriseTaskStampCoupon(menuType, true);
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(titleResId)
				.setMessage(message)
				.setView(EDIT_TEXT)
				.setPositiveButton(R.string.stamp_ok, onClickListenerPositiveButton)
				.setNegativeButton(R.string.stamp_cancel, null);
		// The positive button exists only after show(), so it is looked up and disabled here and
		// then re-enabled by the text watcher.
		final Button BUTTON_POSITIVE = builder.show().getButton(DialogInterface.BUTTON_POSITIVE);
		BUTTON_POSITIVE.setEnabled(false);
		EDIT_TEXT.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

			@Override
			public void afterTextChanged(Editable editable) {
				BUTTON_POSITIVE.setEnabled(6 <= editable.length());
			}
		});
	}
	
	
	public boolean requestEnterpriseMenu(DataManager.MENU_TYPE menuType) {
		if (!EBookData.getIns().isNetwork(this)) {
			showAlertDialog(R.string.msg_no_network);
			return false;
		}
		boolean result = false;

		String strDate = EBookDataViewer.getEnterpriseUptime(this, menuType);
		try {
			// get() blocks the calling thread until the task finishes; on interruption or failure
			// the exception is only printed and false is returned.
			result = (Boolean) new EnterpriseTask(this, menuType, false).execute(strDate).get();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
		}
		
    	return result; 
	}
	
	/**
	 * Runs applySuccess on the scene list before the per-type content setters; null menuType skips
	 * the setters but still draws.
	 */
	public void showEnterprise(DataManager.MENU_TYPE menuType) {
		ENTERPRISE_SCENE_LIST.applySuccess();
		
		if (menuType != null) {
			switch(menuType) {
			case coupon:
				setCouponContent();
				break;
				
			case coupon1_0:
				setNewCouponContent();
				break;
			
			case stamp_coupon:
				setStampContent();
				break;
			case stamp_coupon2:
				setStamp2Content();
				break;
			}
		}
		
		drawEnterprise(menuType);
	}
	
	/**
	 * Resets the enterprise area to the scroll view at the top and empties the content, top and
	 * bottom containers so views from the previous menu do not remain.
	 */
	public void clearEnterprise() {
		layWebview.setVisibility(View.GONE);
		layEnterScv.setVisibility(View.VISIBLE);
		layEnterScv.setScrollY(0);
		mLinLayEnterContent.removeAllViews();
		mLaySubTop.removeAllViews();
		mLaySubBottom.removeAllViews();
	}
	
	public void drawEnterpriseTemp(String previewTitle, int layoutId) {
		setLayout(LAYOUT_TYPE.ENTERPRISE);
		clearEnterprise();
		mTxtEnterTitle.setText(previewTitle);
		EnterpriseUtil.drawEnterpriseChildTemp(this, mInflater, mLinLayEnterContent, layoutId);
	}

	public void drawEnterMembership(String title) {
		setLayout(LAYOUT_TYPE.ENTERPRISE);
		clearEnterprise();
		mTxtEnterTitle.setText(title);

		// An empty member ID ends the method after the title is set, leaving the area empty and
		// sending no request.
		Log.d("EBookMainTop",getMemberID(this).toString());
		String id = getMemberID(this).toString();
		if (id.isEmpty()) return;

		String userId = "mb_id=" + id;
		new JsonEnterpriseTask(EBookMainTop.this, null, "getmemberinfo", userId, new JsonEnterpriseTask.RunnableOnPostExecute() {
					@Override
					public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
						if (failureContent == null) {
							EnterpriseUtil.drawEnterMembership(EBookMainTop.this, mInflater, mLinLayEnterContent, memberShipInfo);
						}
					}
				}).execute(userName, EBookMainTop.getStampUserId(this));
	}


	
	private void drawEnterprise(final DataManager.MENU_TYPE menuType) {
		setLayout(LAYOUT_TYPE.ENTERPRISE);
		clearEnterprise();
		mTxtEnterTitle.setText(previewTitle);
		if (menuType != null) {
			switch (menuType) {
			default:
				// menu types (by ordinal) that show the back button
				switch (menuType.ordinal()) {
				case 30:
				case 31:
				case 33:
				case 34:
				case 36:
					mImgBtnPlaceBack.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				break;
			case place_of_business_testPage: {
				mImgBtnPlaceBack.setVisibility(View.VISIBLE);
			}
			break;
			case stamp_coupon: {
				View viewChild = mInflater.inflate(R.layout.lay_stamp_coupon_list_bottom, mLaySubBottom);
				// inflate with a parent returns the parent, so the view just added is taken as the
				// last child of mLaySubBottom.
				viewChild = (ViewGroup) mLaySubBottom.getChildAt(mLaySubBottom.getChildCount() - 1);
				String stampUserId = getStampUserId(this);
				((TextView) viewChild.findViewById(R.id.textViewId)).setText(stampUserId);
				View.OnClickListener onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showDialogInputStampUserId(menuType, R.string.stamp_id_change, getString(R.string.stamp_current_id_is_s_input_id_to_change, getStampUserId(EBookMainTop.this)));
					}
				};
				viewChild.findViewById(R.id.buttonIdChange).setOnClickListener(onClickListener);
			}
			break;
			case stamp_coupon2: {
				View viewChild = mInflater.inflate(R.layout.lay_stamp_coupon_list_bottom, mLaySubBottom);
				viewChild = (ViewGroup) mLaySubBottom.getChildAt(mLaySubBottom.getChildCount() - 1);
				String stampUserId = getStampUserId(this);
				((TextView) viewChild.findViewById(R.id.textViewId)).setText(stampUserId);
				View.OnClickListener onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						showDialogInputStampUserId(menuType, R.string.stamp_id_change, getString(R.string.stamp_current_id_is_s_input_id_to_change, getStampUserId(EBookMainTop.this)));
					}
				};
				viewChild.findViewById(R.id.buttonIdChange).setOnClickListener(onClickListener);
			}
			break;
			case qna_content: {
				View viewChild = mInflater.inflate(R.layout.lay_qna_button, mLaySubBottom);
				viewChild = (ViewGroup) mLaySubBottom.getChildAt(mLaySubBottom.getChildCount() - 1);
				View.OnClickListener onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// An empty DataBase entry is appended to the shared list before moving to
						// the question screen without a network request.
						EBookData.getIns().getEnterDataList().add(new DataBase(null, null));
						ENTERPRISE_SCENE_LIST.performNextNoConnect(DataManager.MENU_TYPE.qna_question, previewTitle);
					}
				};
				viewChild.findViewById(R.id.button).setOnClickListener(onClickListener);
			}
			break;
			case qna_question: {
				mImgBtnPlaceBack.setVisibility(View.VISIBLE);
				mImgBtnConfirm.setVisibility(View.VISIBLE);
				// The confirm button handler is stored in a public field, to be invoked by
				// whatever drives mImgBtnConfirm; it submits the trimmed title and content.
				onClickListenerImageButtonConfirm = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						EBookUtil.hideSoftKeyboard(EBookMainTop.this);
						String b_title = ((EditText)findViewById(R.id.editTextTitle)).getText().toString().trim();
						String b_content = ((EditText)findViewById(R.id.editTextContent)).getText().toString().trim();
						insertQuestion(b_title, b_content);
					}
				};
			}
			break;
			case ceo1: {
				// The first entry is drawn as the top header and then removed from the shared
				// list, so drawEnterpriseChild below renders only the rest; an empty list throws
				// here.
				List<DataBase> dataList = EBookData.getIns().getEnterDataList();
				DataBase dataBase = dataList.get(0);
				View viewChild = EnterpriseUtil.getImgSetFirstParLay(dataBase, mInflater, this);
				viewChild.setMinimumWidth(mLaySubTop.getWidth());
				dataList.remove(0);
				mLaySubTop.addView(viewChild);
			}
			break;
			case reser2_0and1: {
				addReser2_0CalendarView(mLaySubTop);
			}
			break;
			case store2_content: {
				View viewChild = mInflater.inflate(R.layout.lay_store2_content_bottom, mLaySubBottom);
				viewChild = (ViewGroup) mLaySubBottom.getChildAt(mLaySubBottom.getChildCount() - 1);
				View.OnClickListener onClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivity(new Intent(EBookMainTop.this, EBookStore2MapActivity.class));
					}
				};
				viewChild.findViewById(R.id.button).setOnClickListener(onClickListener);
			}
			break;
			}
		}
		EnterpriseUtil.drawEnterpriseChild(this, mInflater, mLinLayEnterContent, EBookData.getIns().getEnterDataList(), menuType, previewTitle);
		// For stamp-ID menus, the user is asked for a name after drawing when userName is empty.
		if (menuType != null && menuType.START_NEED_STAMP_USER_ID) processAboutName();
	}

	public void processAboutName() {
		// Assumes userName is non-null; a null value throws here.
		if (!userName.isEmpty()) return;

		showDialogNoUserName();
	}

	private void showDialogNoUserName() {
		View viewLayout = getLayoutInflater().inflate(R.layout.dialog_stamp_insert_user_name, new LinearLayout(this));

		final Dialog DIALOG = new AlertDialog.Builder(this, R.style.pro_trans).setView(viewLayout).show();

		final EditText EDIT_TEXT_NAME = (EditText) viewLayout.findViewById(R.id.editTextName);
		EBookUtil.showSoftKeyboard(EDIT_TEXT_NAME);

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String name = EDIT_TEXT_NAME.getText().toString().trim();
				// The dialog stays open until the insert succeeds; on failure only a toast is
				// shown.
				runJsonEnterpriseTaskInsertUserName(name, DIALOG);
			}
		};
		viewLayout.findViewById(R.id.buttonConfirm).setOnClickListener(onClickListener);

		onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					DIALOG.cancel();
			}
		};
		viewLayout.findViewById(R.id.buttonCancel).setOnClickListener(onClickListener);
	}

	private void runJsonEnterpriseTaskInsertUserName(String name, final Dialog dialog) {
		JsonEnterpriseTask jsonEnterpriseTask = new JsonEnterpriseTask(this, null, "insertUserName", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
				if (failureContent == null) {
					dialog.cancel();
				} else {
					switch (failureContent) {
					default:
						showToast(R.string.msg_get_company_fail);
					}
				}
			}
		});
		jsonEnterpriseTask.execute(name, getStampUserId(this));
	}

	private void insertQuestion(String b_title, String b_content) {
		// Null or empty title or content sends nothing and gives the user no message.
		if (b_title == null || b_title.isEmpty() ||
			b_content == null || b_content.isEmpty()) return;

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("b_title", b_title);
			jsonObject.put("b_content", b_content);
		} catch (JSONException e){
			// put with a String key and String value is not expected to fail here; any
			// JSONException is rethrown unchecked.
			throw new IllegalArgumentException(e.getMessage());
		}
		String strJson = jsonObject.toString();
		new JsonEnterpriseTask(this, null, "qnaInsert", strJson, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
				if (failureContent == null) {
					onSuccessInsertQuestion();
				} else {
					switch (failureContent) {
					default:
						// The failure toast goes through the activity returned by getEBookMain,
						// not through this instance.
						EBookCommonData.getEBookMain().showToast(R.string.msg_get_company_fail);
					}
				}
			}
		}).execute();
	}


}
