/*
 * Shows a dialog for reading, writing, editing and deleting the memos attached to the page
 * currently shown in the viewer's flipper. init reads the page number and book code, loads that
 * page's memos from the database into the viewer's memo list, binds an adapter to it and opens
 * either the list panel or the write panel. Every save or delete goes to the database first and is
 * then applied to the viewer's in-memory list, followed by an adapter refresh. mMode records the
 * visible panel and drives both the Done button and the back logic. mCount decides whether the
 * page stays in the viewer's memo page list when the dialog closes.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.MemoData;
import jp.cybevel.ebookset.cloud.db.EBookViewerDBManager;

public class EBookDialogMemo extends Dialog{

	/**
	 * The four panel modes. WRITE and EDIT share the same edit panel; they differ only in its
	 * title and in whether Done inserts a new memo or updates the selected one.
	 */
	private enum LAYOUT{
		WRITE,
		EDIT,
		SHOW,
		LIST,
	}	
	private final String TAG = "EBookDialogMemo";
	private LinearLayout mLinShow;
	private LinearLayout mLinList;
	private LinearLayout mLinEdit;
	private TextView mTxtEditTitle;
	private EditText mEditMemo;
	private TextView mTxtShowMemo;
	private ListView mMemoListView;
	/**
	 * Built in init from the list that getMemoList returned there. Later changes go through
	 * getMemoList and are followed by notifyDataSetChanged.
	 */
	private MemoAdapter mAdapter;
	
	private EBookViewer mViewer;
	/**
	 * Page number read from the tag of the flipper child that is displayed when the dialog is
	 * built. It is the key for the database queries and for the viewer's memo page list.
	 */
	private int mPage;
	
	/**
	 * Number of memos on this page. It starts at the loaded list size, rises by one for each new
	 * memo saved, falls by one per delete and is unchanged by edits. When it is below 1, back from
	 * WRITE closes the dialog and close drops the page from the memo page list.
	 */
	private int mCount;
	/**
	 * Current panel, assigned only inside setLayout, so always change panels through that method.
	 */
	private LAYOUT mMode;
	/**
	 * Book code of the current book. When it is null or empty, every button closes the dialog with
	 * page -1 instead of acting.
	 */
	private String mCode;
	
	/**
	 * requestWindowFeature has to run before setContentView, and init has to run after it because
	 * init looks up views in the inflated layout.
	 */
	public EBookDialogMemo(EBookViewer viewer) {
		super(viewer);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_memo);
		mViewer = viewer;
		init();
	}
	
	private void init() {
		mLinShow = (LinearLayout) findViewById(R.id.memo_layout_show);
		mLinList = (LinearLayout) findViewById(R.id.memo_layout_list);
		mLinEdit = (LinearLayout) findViewById(R.id.memo_layout_edit);
		findViewById(R.id.btn_memo_edit_close).setOnClickListener(mListener);
		findViewById(R.id.btn_memo_list_close).setOnClickListener(mListener);
		findViewById(R.id.btn_memo_show_close).setOnClickListener(mListener);
		mTxtEditTitle = (TextView) findViewById(R.id.txt_memo_edit_title);
		findViewById(R.id.btn_memo_edit_done).setOnClickListener(mListener);
		findViewById(R.id.btn_memo_list_new).setOnClickListener(mListener);
		findViewById(R.id.btn_memo_show_del).setOnClickListener(mListener);
		findViewById(R.id.btn_memo_show_edit).setOnClickListener(mListener);
		mEditMemo = (EditText) findViewById(R.id.edit_memo_edit);
		mTxtShowMemo = (TextView) findViewById(R.id.txt_memo_show);
		mMemoListView = (ListView) findViewById(R.id.list_memo);
		
		// The displayed child's tag must hold an Integer page number; a null tag would throw on
		// unboxing.
		mPage = (Integer) mViewer.getFlipper().getChildAt(mViewer.getFlipper().getDisplayedChild()).getTag();
		mCode = EBookDataViewer.getIns().getCurrentBookCode();
		// The loaded list is stored on the viewer, so the dialog, the adapter and the viewer all
		// work on the memos for this (book, page) pair.
		mViewer.setMemoList(EBookViewerDBManager.getInstance(mViewer).getMemoList(mCode, mPage));
		mAdapter = new MemoAdapter(mViewer, mViewer.getMemoList());
		mMemoListView.setAdapter(mAdapter);
		mMemoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				// The shown text is copied from the tapped row's view rather than from the list.
				// The row position is kept in the tag of the show text view, and edit and delete
				// later read it from there as the index into the memo list.
				TextView textView = (TextView) v.findViewById(R.id.txt_memo);
				mTxtShowMemo.setText(textView.getText());
				mTxtShowMemo.setTag(position);//Tag 에다 position 저장
				setLayout(LAYOUT.SHOW);
			}
			
		});
		
		// mCount must be taken after the list is loaded, since it starts from the number of memos
		// already on the page.
		mCount = mViewer.getMemoList().size();
		
		// 상태값으로 처리를 분리한다.
		if((Boolean) mViewer.getMemoBtn().getTag()){
			setLayout(LAYOUT.LIST);
		}else{
			setLayout(LAYOUT.WRITE);
		}
		//theme color
		if(EBookEnterpr.themeColor != null && !EBookEnterpr.themeColor.equals("base")) {
			if(EBookEnterpr.themeColor.equals("white")) {
				((Button) findViewById(R.id.btn_memo_edit_done)).setText("");
				((TextView) findViewById(R.id.txt_memo_edit_title)).setTextColor(Color.BLACK);
				((TextView) findViewById(R.id.txt_memo_show_title)).setTextColor(Color.BLACK);
				((TextView) findViewById(R.id.txt_memo_list_title)).setTextColor(Color.BLACK);
				
				// StateListDrawable uses the first state set that matches. Pressed and focused
				// share the pressed image, and the empty set is added last as the fallback; adding
				// it first would hide the pressed look.
				StateListDrawable editDrawable = new StateListDrawable();
				editDrawable.addState(new int[]{android.R.attr.state_pressed}, mViewer.getResources().getDrawable(R.drawable.my_books_btn_edit_press_black)); 
				editDrawable.addState(new int[]{android.R.attr.state_focused}, mViewer.getResources().getDrawable(R.drawable.my_books_btn_edit_press_black));
				editDrawable.addState(new int[]{}, mViewer.getResources().getDrawable(R.drawable.my_books_btn_edit_normal_black));
				findViewById(R.id.btn_memo_show_edit).setBackgroundDrawable(editDrawable);
				((Button) findViewById(R.id.btn_memo_show_edit)).setText("");
				
				StateListDrawable confirmDrawable = new StateListDrawable();
				confirmDrawable.addState(new int[]{android.R.attr.state_pressed}, mViewer.getResources().getDrawable(R.drawable.my_books_btn_confirm_press_black)); 
				confirmDrawable.addState(new int[]{android.R.attr.state_focused}, mViewer.getResources().getDrawable(R.drawable.my_books_btn_confirm_press_black));
				confirmDrawable.addState(new int[]{}, mViewer.getResources().getDrawable(R.drawable.my_books_btn_confirm_normal_black));
				findViewById(R.id.btn_memo_edit_done).setBackgroundDrawable(confirmDrawable);
				((Button) findViewById(R.id.btn_memo_edit_done)).setText("");
				
				StateListDrawable backDrawable = new StateListDrawable();
				backDrawable.addState(new int[]{android.R.attr.state_pressed}, mViewer.getResources().getDrawable(R.drawable.viewer_btn_back_press_s_black)); 
				backDrawable.addState(new int[]{android.R.attr.state_focused}, mViewer.getResources().getDrawable(R.drawable.viewer_btn_back_press_s_black));
				backDrawable.addState(new int[]{}, mViewer.getResources().getDrawable(R.drawable.viewer_btn_back_s_black));
				((Button) findViewById(R.id.btn_memo_edit_close)).setBackgroundDrawable(backDrawable);
				((Button) findViewById(R.id.btn_memo_list_close)).setBackgroundDrawable(backDrawable);
				((Button) findViewById(R.id.btn_memo_show_close)).setBackgroundDrawable(backDrawable);
				((Button) findViewById(R.id.btn_memo_edit_done)).setText("");
				((Button) findViewById(R.id.btn_memo_edit_close)).setText("");
				((Button) findViewById(R.id.btn_memo_list_close)).setText("");
				((Button) findViewById(R.id.btn_memo_show_close)).setText("");
				
				StateListDrawable createDrawable = new StateListDrawable();
				createDrawable.addState(new int[]{android.R.attr.state_pressed}, mViewer.getResources().getDrawable(R.drawable.viewer_btn_create_press_black)); 
				createDrawable.addState(new int[]{android.R.attr.state_focused}, mViewer.getResources().getDrawable(R.drawable.viewer_btn_create_press_black));
				createDrawable.addState(new int[]{}, mViewer.getResources().getDrawable(R.drawable.viewer_btn_create_black));
				findViewById(R.id.btn_memo_list_new).setBackgroundDrawable(createDrawable);
				((Button) findViewById(R.id.btn_memo_list_new)).setText("");
				
				StateListDrawable deleteDrawable = new StateListDrawable();
				deleteDrawable.addState(new int[]{android.R.attr.state_pressed}, mViewer.getResources().getDrawable(R.drawable.viewer_btn_delete_press_black)); 
				deleteDrawable.addState(new int[]{android.R.attr.state_focused}, mViewer.getResources().getDrawable(R.drawable.viewer_btn_delete_press_black));
				deleteDrawable.addState(new int[]{}, mViewer.getResources().getDrawable(R.drawable.viewer_btn_delete_black));
				findViewById(R.id.btn_memo_show_del).setBackgroundDrawable(deleteDrawable);
				
				((Button) findViewById(R.id.btn_memo_show_del)).setText("");
			} else {
				((TextView) findViewById(R.id.txt_memo_edit_title)).setTextColor(Color.WHITE);
				((TextView) findViewById(R.id.txt_memo_show_title)).setTextColor(Color.WHITE);
				((TextView) findViewById(R.id.txt_memo_list_title)).setTextColor(Color.WHITE);
				
				StateListDrawable editDrawable = new StateListDrawable();
				editDrawable.addState(new int[]{android.R.attr.state_pressed}, mViewer.getResources().getDrawable(R.drawable.my_books_btn_edit_press_other)); 
				editDrawable.addState(new int[]{android.R.attr.state_focused}, mViewer.getResources().getDrawable(R.drawable.my_books_btn_edit_press_other));
				editDrawable.addState(new int[]{}, mViewer.getResources().getDrawable(R.drawable.my_books_btn_edit_normal_other));
				findViewById(R.id.btn_memo_show_edit).setBackgroundDrawable(editDrawable);
				((Button) findViewById(R.id.btn_memo_show_edit)).setText("");
				
				StateListDrawable confirmDrawable = new StateListDrawable();
				confirmDrawable.addState(new int[]{android.R.attr.state_pressed}, mViewer.getResources().getDrawable(R.drawable.my_books_btn_confirm_press_other)); 
				confirmDrawable.addState(new int[]{android.R.attr.state_focused}, mViewer.getResources().getDrawable(R.drawable.my_books_btn_confirm_press_other));
				confirmDrawable.addState(new int[]{}, mViewer.getResources().getDrawable(R.drawable.my_books_btn_confirm_normal_other));
				findViewById(R.id.btn_memo_edit_done).setBackgroundDrawable(confirmDrawable);
				((Button) findViewById(R.id.btn_memo_edit_done)).setText("");
				
				StateListDrawable backDrawable = new StateListDrawable();
				backDrawable.addState(new int[]{android.R.attr.state_pressed}, mViewer.getResources().getDrawable(R.drawable.viewer_btn_back_press_s_other)); 
				backDrawable.addState(new int[]{android.R.attr.state_focused}, mViewer.getResources().getDrawable(R.drawable.viewer_btn_back_press_s_other));
				backDrawable.addState(new int[]{}, mViewer.getResources().getDrawable(R.drawable.viewer_btn_back_s_other));
				((Button) findViewById(R.id.btn_memo_edit_close)).setBackgroundDrawable(backDrawable);
				((Button) findViewById(R.id.btn_memo_list_close)).setBackgroundDrawable(backDrawable);
				((Button) findViewById(R.id.btn_memo_show_close)).setBackgroundDrawable(backDrawable);
				((Button) findViewById(R.id.btn_memo_edit_done)).setText("");
				((Button) findViewById(R.id.btn_memo_edit_close)).setText("");
				((Button) findViewById(R.id.btn_memo_list_close)).setText("");
				((Button) findViewById(R.id.btn_memo_show_close)).setText("");
				
				StateListDrawable createDrawable = new StateListDrawable();
				createDrawable.addState(new int[]{android.R.attr.state_pressed}, mViewer.getResources().getDrawable(R.drawable.viewer_btn_create_press_other)); 
				createDrawable.addState(new int[]{android.R.attr.state_focused}, mViewer.getResources().getDrawable(R.drawable.viewer_btn_create_press_other));
				createDrawable.addState(new int[]{}, mViewer.getResources().getDrawable(R.drawable.viewer_btn_create_other));
				findViewById(R.id.btn_memo_list_new).setBackgroundDrawable(createDrawable);
				((Button) findViewById(R.id.btn_memo_list_new)).setText("");
				
				StateListDrawable deleteDrawable = new StateListDrawable();
				deleteDrawable.addState(new int[]{android.R.attr.state_pressed}, mViewer.getResources().getDrawable(R.drawable.viewer_btn_delete_press_other)); 
				deleteDrawable.addState(new int[]{android.R.attr.state_focused}, mViewer.getResources().getDrawable(R.drawable.viewer_btn_delete_press_other));
				deleteDrawable.addState(new int[]{}, mViewer.getResources().getDrawable(R.drawable.viewer_btn_delete_other));
				findViewById(R.id.btn_memo_show_del).setBackgroundDrawable(deleteDrawable);
				((Button) findViewById(R.id.btn_memo_show_del)).setText("");
			}
		}
		// A null theme is mapped to "" because switching on a null String throws
		// NullPointerException. Values with no case, such as "base" or "", keep the layout's
		// default top bar background.
		String cr = EBookEnterpr.themeColor != null ? EBookEnterpr.themeColor : "";
		switch (cr) {
		case "black" : 
			findViewById(R.id.memo_layout_list_top).setBackgroundColor(Color.BLACK);
			findViewById(R.id.memo_layout_edit_top).setBackgroundColor(Color.BLACK);
			findViewById(R.id.memo_layout_show_top).setBackgroundColor(Color.BLACK);
			break;
		case "orange" : 
			findViewById(R.id.memo_layout_list_top).setBackgroundColor(Color.parseColor("#ff7a1d"));
			findViewById(R.id.memo_layout_edit_top).setBackgroundColor(Color.parseColor("#ff7a1d"));
			findViewById(R.id.memo_layout_show_top).setBackgroundColor(Color.parseColor("#ff7a1d"));
			break;
		case "walnut" : 
			findViewById(R.id.memo_layout_list_top).setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
			findViewById(R.id.memo_layout_edit_top).setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
			findViewById(R.id.memo_layout_show_top).setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
			break;
		case "ivory" : 
			findViewById(R.id.memo_layout_list_top).setBackgroundColor(Color.parseColor("#bf8b6c"));
			findViewById(R.id.memo_layout_edit_top).setBackgroundColor(Color.parseColor("#bf8b6c"));
			findViewById(R.id.memo_layout_show_top).setBackgroundColor(Color.parseColor("#bf8b6c"));
			break;
		case "white" : 
			findViewById(R.id.memo_layout_list_top).setBackgroundColor(Color.parseColor("#ffffff"));
			findViewById(R.id.memo_layout_edit_top).setBackgroundColor(Color.parseColor("#ffffff"));
			findViewById(R.id.memo_layout_show_top).setBackgroundColor(Color.parseColor("#ffffff"));
			break;
		case "green" : 
			findViewById(R.id.memo_layout_list_top).setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
			findViewById(R.id.memo_layout_edit_top).setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
			findViewById(R.id.memo_layout_show_top).setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
			break;
		case "blue" : 
			findViewById(R.id.memo_layout_list_top).setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
			findViewById(R.id.memo_layout_edit_top).setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
			findViewById(R.id.memo_layout_show_top).setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
			break;
		case "pink" : 
			findViewById(R.id.memo_layout_list_top).setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
			findViewById(R.id.memo_layout_edit_top).setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
			findViewById(R.id.memo_layout_show_top).setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
			break;
		case "skyblue" : 
			findViewById(R.id.memo_layout_list_top).setBackgroundColor(Color.parseColor("#47C4F0"));
			findViewById(R.id.memo_layout_edit_top).setBackgroundColor(Color.parseColor("#47C4F0"));
			findViewById(R.id.memo_layout_show_top).setBackgroundColor(Color.parseColor("#47C4F0"));
			break;

		}
	}

	/**
	 * Saves the editor text as a new memo in WRITE mode, or over the selected memo in any other
	 * mode. Save is only reachable from the edit panel, so that means EDIT.
	 */
	private void processMemoDone() {

		// Leading and trailing spaces are trimmed first. Text made only of spaces therefore counts
		// as empty, triggers the alert and leaves the user in the edit panel.
		String txt = mEditMemo.getText().toString().trim();
		if (txt == null || "".equals(txt)) {
			showAlertDialog(R.string.msg_memo_content);
			return;
		}
		
		// The keyboard is hidden before the panel changes, while the editor still has a window
		// token.
		hideKey();
		
		if (mMode == LAYOUT.WRITE) {
			// The insert returns the new row index, and the memo is read back by that index so the
			// list holds a full MemoData rather than one built locally.
			long idx = EBookViewerDBManager.getInstance(mViewer).insertMemo(
					mCode, mPage, txt);
			// 리스트에 추가
			MemoData memo = EBookViewerDBManager.getInstance(mViewer).getMemo(idx);
			mViewer.getMemoList().add(memo);
			// The contains check adds each page only once, even after several memos are written on
			// it.
			if (!mViewer.getMemoPageList().contains(mPage)) {
				mViewer.getMemoPageList().add(mPage);
			}
		} else {
			// The position comes from the show text tag set when the row was tapped. Updating the
			// in-memory object afterwards lets the list show the new text without reloading from
			// the database.
			int position = (Integer) mTxtShowMemo.getTag();
			EBookViewerDBManager.getInstance(mViewer).updateMemo(mViewer.getMemoList().get(position).getIdx(), txt);
			mViewer.getMemoList().get(position).setData(txt);
		}

		// Only a new memo changes the count. For example, with 2 memos, an edit leaves mCount at 2
		// and a new memo makes it 3.
		if (mMode == LAYOUT.WRITE)
			mCount++;

		mAdapter.notifyDataSetChanged();
		setLayout(LAYOUT.LIST);
		
		
	}
	
	
	/**
	 * Shows exactly one of the three panels and records the mode. Both editor modes also raise the
	 * keyboard. WRITE does not clear the editor, so the new-memo button clears it after calling
	 * this method.
	 */
	private void setLayout(LAYOUT mode) {

		switch (mode) {
		case EDIT:
			mLinShow.setVisibility(View.GONE);
			mLinList.setVisibility(View.GONE);
			mLinEdit.setVisibility(View.VISIBLE);
			mTxtEditTitle.setText(R.string.edit_memo);
			mMode = LAYOUT.EDIT;
			showKey();
			break;
		case SHOW:
			mLinShow.setVisibility(View.VISIBLE);
			mLinList.setVisibility(View.GONE);
			mLinEdit.setVisibility(View.GONE);
			mMode = LAYOUT.SHOW;
			break;
		case LIST:
			mLinShow.setVisibility(View.GONE);
			mLinList.setVisibility(View.VISIBLE);
			mLinEdit.setVisibility(View.GONE);
			mMode = LAYOUT.LIST;
			break;
		case WRITE:
			mLinShow.setVisibility(View.GONE);
			mLinList.setVisibility(View.GONE);
			mLinEdit.setVisibility(View.VISIBLE);
			mTxtEditTitle.setText(R.string.write_memo);
			mMode = LAYOUT.WRITE;
			showKey();
			break;

		}
	}
	
	
	
	private void showKey() {

		InputMethodManager imm = (InputMethodManager) mViewer
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED raises the soft keyboard even when the editor has not been tapped.
		imm.showSoftInput(mEditMemo, InputMethodManager.SHOW_FORCED);
	}
	
	private void hideKey(){
		InputMethodManager imm = (InputMethodManager) mViewer
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the editor's window token so the keyboard is dismissed for the dialog's window.
		imm.hideSoftInputFromWindow(mEditMemo.getWindowToken(), 0); // 항 키패드가 내려가게한다
	}
	
	
	/**
	 * Finishes the dialog by updating the viewer's shared state and handing the page back to the
	 * viewer.
	 */
	private void close(){
		
		if (mCount < 1) {
			// The index of the page number is found first because remove with an int argument
			// removes by position, not by value. For example, with pages [3, 7] and mPage 7,
			// indexOf returns 1 and remove(1) leaves [3].
			int idx = mViewer.getMemoPageList().indexOf(mPage);
			if (idx > -1) {
				mViewer.getMemoPageList().remove(idx);
			}
		}
		// Clearing the shared list means the next dialog loads fresh data for whichever page it
		// opens on.
		mViewer.getMemoList().clear();// 전역상태로  메모리 저장을 비워준다.
		mViewer.closeMemoDialog(mPage);// 메모에 대한 정보를 넘겨줬다.
	}
	
	
	/**
	 * Back steps up one level. EDIT returns to SHOW, which still shows the old text, so edits are
	 * not saved. SHOW returns to LIST, and LIST closes the dialog. WRITE closes the dialog when
	 * the page has no memos, because the list would be empty.
	 */
	private void backProcess() {
		switch (mMode) {
		case LIST:
			close();// 메모를 닫아준다
			break;
		case EDIT:
			hideKey();
			setLayout(LAYOUT.SHOW);
			break;
		case SHOW:
			setLayout(LAYOUT.LIST);
			break;
		case WRITE:
			hideKey();
			if (mCount < 1) {
				close();
			} else {
				setLayout(LAYOUT.LIST);
			}
			break;
		}
		
	}

	/**
	 * Back runs the panel steps instead of the Dialog default, so the close logic and the viewer
	 * callback always run.
	 */
	@Override
	public void onBackPressed() {
		backProcess();
	}
	
	/**
	 * Deletes the memo at the position stored in the show text tag, first from the database by its
	 * idx, then from the in-memory list.
	 */
	private void delProcess(){
		
		EBookViewerDBManager.getInstance(mViewer).delMemo(mViewer.getMemoList().get((Integer)mTxtShowMemo.getTag()).getIdx());
		int position = (Integer)mTxtShowMemo.getTag();
		// position is an int, so remove works by index here rather than by matching an object.
		mViewer.getMemoList().remove(position);// list에서 자신을 지워준다.
		mAdapter.notifyDataSetChanged();
		// When this brings mCount to 0, close will later drop the page from the viewer's memo page
		// list.
		mCount--;
		setLayout(LAYOUT.LIST);
	}
	
	private void showDelDialog() {//삭제하겠습니까 ? 다이얼 로그 
		
		// The confirmation cannot be cancelled by tapping outside it. The negative button has no
		// listener, so it only dismisses.
		new AlertDialog.Builder(mViewer).setCancelable(false)
				.setMessage(R.string.del_memo)
				.setPositiveButton(R.string.answer_y,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								delProcess();
							}
						}).setNegativeButton(R.string.answer_n, null).show();
		
	}
	
	/**
	 * A one-button message box, used here when Done is pressed with no memo text.
	 */
	public void showAlertDialog(int msgId) {
		new AlertDialog.Builder(mViewer).setCancelable(false)
		.setMessage(msgId)
		.setNegativeButton(R.string.yes, null).show();
	}
	
	/**
	 * Instance field initializers run before the rest of the constructor body, so this listener
	 * already exists when init attaches it to the buttons.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// Without a book code, the dialog closes with page -1 through the viewer and skips
			// close(), so the memo list and page list are left as they are.
			if(mCode == null || "".equals(mCode)){
				mViewer.closeMemoDialog(-1);
				return;
			}
			switch (v.getId()) {
			case R.id.btn_memo_edit_close:
			case R.id.btn_memo_list_close:
			case R.id.btn_memo_show_close:
				backProcess();
				break;

			case R.id.btn_memo_edit_done:
				processMemoDone();
				break;
			// Loads the selected memo's stored text into the editor before switching to EDIT, so
			// the user edits the saved text.
			case R.id.btn_memo_show_edit:{
				int position = (Integer) mTxtShowMemo.getTag();
				mEditMemo.setText(mViewer.getMemoList().get(position).getData());
				setLayout(LAYOUT.EDIT);
				break;
			}
			// The editor is cleared after switching panels, because setLayout does not clear it
			// and it may still hold text from an earlier edit.
			case R.id.btn_memo_list_new:
				setLayout(LAYOUT.WRITE);
				mEditMemo.setText("");
				break;

			case R.id.btn_memo_show_del:
				showDelDialog();
				break;
			}
		}
	};
	
	
	
	
	/**
	 * List adapter that reads MemoData straight from the list it was given. The item id is just
	 * the row position, and the memo's own idx is stored in each row's text view tag.
	 */
	class MemoAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		
		private Context context;
		
		private ArrayList<MemoData> list;
		
		public MemoAdapter(Context context, ArrayList<MemoData> list) {
			this.context = context;
			this.list = list;
			// The inflater is taken from the viewer context, which the dialog passes in as the
			// adapter context.
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row view is reused and only rebound, so every field set below must be set
			// on each call.
			if (v == null) {
				v = inflater.inflate(R.layout.memo_list, parent, false);
			}
			MemoData data = list.get(position);
			TextView txtMemo = (TextView) v.findViewById(R.id.txt_memo);
			// Each row's tag holds the memo's database idx. The item click handler uses the row
			// position instead.
			txtMemo.setTag(data.getIdx());
			txtMemo.setText(data.getData());
			return v;
		}
	}
	
	
	

}
