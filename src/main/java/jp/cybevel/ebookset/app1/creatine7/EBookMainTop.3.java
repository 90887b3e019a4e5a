package jp.cybevel.ebookset.app1.creatine7;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.BoardData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.FooterMenuData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;
import jp.cybevel.ebookset.cloud.task.BoardListTask;
import jp.cybevel.ebookset.cloud.task.BookListTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * Mainアクティビティ
 */
public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface {

	/** 企業データ */
	private ImageView btnMail, btnCategory, btnQuestion, btnOkaLineUp, btnOkaHomepage, btnOkaCustomer,
			btnOkaNews, btnNews;
	private LinearLayout layOka;
	private LinearLayout layYasu;

	private EditText mEditPageSearch;
	private ImageButton mImgBtnDisplay;
	RelativeLayout mLayBoardBottom;
	RelativeLayout mLayBoardHeader;
	private String mMyLibName;
	TextView mTxtMainTitle;
	public View.OnClickListener onClickListenerImageButtonConfirm;
	// 選択されているブログ
	private int selectedBlogIdx;
	private int selectedBoardType;

	/** フッター用 */
	private int footerIndex = -1;
	/**
	 * Holds the check views currently shown in My library edit mode.
	 */
	ArrayList<ImageView> mCheckList = null;

	// 表示モード
	private int mViewMode = 100;

	// ライブラリ表示モード
	private String mLibMode;
	// 検索文字列
	private String mSearchText = "";
	// 選択されているカテゴリーコード
	private String mCategoryId = null;
	// ラインナップ並び順番記憶
	private String mLineUpOrder = null;
	// 区分
	private enum LAYOUT_TYPE {
		TOP, LIBRARY, MYLIB, MYLIB_EDIT, LINEUP, CATEGORY, SEARCH, MOVIE, BOARD, COMPANYINFO, REPRESENT, ENTERPRISE, QUICK, MEMBERSHIP, IMGMENU2, PRODUCTLIST
	}
	/**
	 * The screen starts in LIBRARY mode. The My library listener acts only in MYLIB and MYLIB_EDIT
	 * modes.
	 */
	private LAYOUT_TYPE mLayoutMode = LAYOUT_TYPE.LIBRARY;
	// 現在表示されているページ数
	private int mCurPageList = 1;
	// 現在表示されているページ数
	private int mCurPage = 1;
	// 現在表示Myライブラリ
	private int mCurPageMyBook = 1;
	// 縦メニューが押されたか
	private boolean isVeticalMenu = false;
	// 1行あたりの表示数
	final int LIST_CNT = 5;
	private boolean mIsMesure = false;

	/**
	 * View.OnClickListener
	 */
	private View.OnClickListener mMyLibListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final ImageView imgDel = (ImageView) v.getTag();
			if (mLayoutMode == LAYOUT_TYPE.MYLIB) {
				String code;
				EBookDataViewer.setIsOffline(false);
				code = (String) ((ViewGroup) imgDel.getParent()).getTag();
				// The update placeholder tile is turned away before any database lookup, so it
				// never opens a viewer or a download.
				if (UPDATE_CODE.equals(code)) {
					showToast(R.string.msg_update_down);
					return;
				}
				String libName = "";
				// Builds the two-digit page prefix for the library name. For example, page 3 gives
				// "03" plus mMyLibName, and page 12 gives "12" plus mMyLibName. Pages from 100 up
				// are not cut back to two digits.
				if (mCurPageMyBook > 9) {
					libName = mCurPageMyBook + mMyLibName;
				} else {
					libName = "0" + mCurPageMyBook + mMyLibName;
				}
				EBookUtil.LogI("EBookMainTop", " code :  " + code);
				// The order of the checks decides which viewer wins. An imported EPUB comes first,
				// then a downloaded PDF, then an MS download, and only then the general
				// downloaded-content bridge. A code that matches more than one check opens only
				// the first one.
				if (EPubDBManager.getInstance(EBookMainTop.this).isImport(code)) {
					startEpubViewer(code, libName);
					return;
				}
				HashMap<String, String> bookList;
				// This can be null when the code is not in the current server book list. It is
				// checked before each use that depends on it, and the log request is skipped when
				// it is null.
				bookList = EBookData.getIns().getBookList().get(code);

				if (EBookDBManager.getInstance(EBookMainTop.this).isPdfDownload(code)) {
					if (bookList != null) {
						EBookUtil.requestLog(EBookMainTop.this, code);
					}
					showPdfViewer(code);
					return;
				}

				if (EBookDBManager.getInstance(EBookMainTop.this).isMsDownload(code)) {
					if (bookList != null) {
						EBookUtil.requestLog(EBookMainTop.this, code);
					}
					showMsViewer(code);
					return;
				}

				// 取得済みのコンテンツ
				if (EBookDBManager.getInstance(EBookMainTop.this).isDownload(code)) {
					Intent intent = new Intent(EBookMainTop.this, EBookBridge.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("bookcodekey", code);
					intent.putExtra("libnamekey", libName);
					intent.putExtra("libisdownkey", true);
					startActivity(intent);

				} else if (!EBookData.getIns().isNetwork(EBookMainTop.this)) {
					// ネットワークエラー
					showAlertDialog(R.string.msg_no_network);
				} else {
					// EBookDataからコンテンツのタイプを判断する
					if (bookList == null) {
						showAlertDialog(R.string.msg_no_book_login);
					} else if ("EPUB".equals(bookList.get(EBookData.BookListElement.bookType.toString()))) {
						EPubUtil.LogI("EBookMainTop", "epub type");
						showAlertDialog(R.string.msg_error_downinfo);
					} else if (!bookList.get(EBookData.BookListElement.bookType.toString()).equals("HTML")) {
						String pdfLink = bookList.get(EBookData.BookListElement.pdfLink.toString());
						if (pdfLink != null && !pdfLink.equals("")) {
							showAlertDialog(R.string.msg_need_download);
						} else {
							showAlertDialog(R.string.msg_error_downinfo);
						}

					} else {
						// Bridgeへ行く
						if (EBookData.getIns().isNetwork(EBookMainTop.this)) {
							Intent intent = new Intent(EBookMainTop.this, EBookBridge.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("bookcodekey", code);
							intent.putExtra("libnamekey", libName);
							intent.putExtra("libisdownkey", false);
							startActivity(intent);
						} else {
							showAlertDialog(R.string.msg_error_downinfo);
						}
					}
				}
				// Myライブラリ編集モード
			} else if (mLayoutMode == LAYOUT_TYPE.MYLIB_EDIT) {
				// In edit mode a tap toggles the check mark. mCheckList always holds exactly the
				// check views that are currently shown, and it is what the move and delete actions
				// use.
				if (!imgDel.isShown()) {
					imgDel.setVisibility(View.VISIBLE);
					mCheckList.add(imgDel);
				} else {
					imgDel.setVisibility(View.GONE);
					mCheckList.remove(imgDel);
				}
			}
		}
	};

	/* アップグレードコード */
	final String UPDATE_CODE = "!@update";

	/**
	 * This is public so it can be set from outside this class.
	 */
	public boolean ranOnActivityResult = false;
	/**
	 * View.OnClickListener
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The vertical-menu flag and the footer index are reset on every click. Only the fixed
			// footer cases set them again before calling goMenu.
			isVeticalMenu = false;
			footerIndex = -1;
			FooterMenuData data = (FooterMenuData) v.getTag();
			switch (v.getId()) {
				// about company
				case R.id.btnBusiness:
					EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.business_info,
							"アトリエコラボの家づくり");
					setLayout(LAYOUT_TYPE.ENTERPRISE);
					break;
				case R.id.btnokaBusiness:
					EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.company_think, "どんな会社？");
					setLayout(LAYOUT_TYPE.ENTERPRISE);
					break;
				case R.id.btnNews:
					EBookCommonData.getEBookMain().checkUptimeBoard(data.getTitle(), 1);
					// The news button hides layYasu. The Oka news button below hides both layOka
					// and layYasu before the enterprise layout is shown.
					layYasu.setVisibility(View.INVISIBLE);
					setLayout(LAYOUT_TYPE.ENTERPRISE);
					break;
				case R.id.btnCategory:
					EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.menu1, "ＲＣ造／木造");
					setLayout(LAYOUT_TYPE.ENTERPRISE);
					break;
				case R.id.btnOverview:
					EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.company_info, "会社概要");
					setLayout(LAYOUT_TYPE.ENTERPRISE);
					break;
				case R.id.btnQuestion:
					EBookCommonData.getEBookMain().requestLink(DataManager.MENU.shopping_mall, "お問い合わせ", true);
					setLayout(LAYOUT_TYPE.ENTERPRISE);
					break;

				case R.id.btnOkaNews:
					EBookCommonData.getEBookMain().checkUptimeBoard("ニュース", 1);
					layOka.setVisibility(View.INVISIBLE);
					layYasu.setVisibility(View.INVISIBLE);
					setLayout(LAYOUT_TYPE.ENTERPRISE);
					break;
				case R.id.btnOkaHomepage:
					EBookCommonData.getEBookMain().requestLink(DataManager.MENU.hp, "HP", true);
					setLayout(LAYOUT_TYPE.ENTERPRISE);
					break;
				case R.id.btnMail:
					EBookCommonData.getEBookMain().requestContact(DataManager.MENU.email);
					setLayout(LAYOUT_TYPE.ENTERPRISE);
					break;
				case R.id.btnOkaLineUp:
					EBookCommonData.getEBookMain().imageMenuList("住宅ラインナップ");
					setLayout(LAYOUT_TYPE.ENTERPRISE);
					break;
				case R.id.btnOkaQna:
					EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.menu2, "住まいのQ＆A");
					setLayout(LAYOUT_TYPE.ENTERPRISE);
					break;
				case R.id.btnOkaCustomer:
					EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.business_info, "お客様の声");
					setLayout(LAYOUT_TYPE.ENTERPRISE);
					break;
				// BLOGの詳細表示にてコメントを押下時
				case R.id.btn_blog_comment:
					String strSelectedBlogIdx = String.valueOf(selectedBlogIdx);
					String strSelectedBlogType = String.valueOf(selectedBoardType);
					Intent intentAttendEvent = new Intent(EBookMainTop.this, CommentActivity.class)
							.putExtra("SELECTED_IDX", strSelectedBlogIdx)
							.putExtra("SELECTED_BLOG", strSelectedBlogType);
					// The blog comment screen and the collection list both use request code 1001,
					// so a result cannot tell which one returned.
					startActivityForResult(intentAttendEvent, 1001);
					break;

				case R.id.imageButtonConfirm:
					// This calls onClickListenerImageButtonConfirm directly, so it must be set
					// before the confirm button can be tapped.
					onClickListenerImageButtonConfirm.onClick(v);
					break;
				case R.id.btn_left_webview:
				case R.id.btn_right_webview:
					break;
				case R.id.place_back_btn: // 「戻る」ボタンが押下された時
					// Going back moves one scene back in the enterprise scene list and also hides
					// the soft keyboard.
					ENTERPRISE_SCENE_LIST.performBack(1);
					EBookUtil.hideSoftKeyboard(EBookMainTop.this);
					break;

				case R.id.imgbtn_mybook_act_confirm:
					hideCheck();
					setLayout(LAYOUT_TYPE.MYLIB);
					break;
				case R.id.imgbtn_mybook_act_move:
					processMoveList();
					break;
				case R.id.imgbtn_mybook_act_del:
					showDelDialog();
					break;

				// 定型メニュー
				// home
				case R.id.lay_bottom_home:
					footerIndex = 0;
					isVeticalMenu = true;
					goMenu(data.getKey(), data.getTitle());
					break;

				// company info
				case R.id.lay_bottom_company_info:
					footerIndex = 1;
					isVeticalMenu = true;
					goMenu(data.getKey(), data.getTitle());
					break;

				// catalog
				case R.id.lay_bottom_catalog:
					footerIndex = 2;
					isVeticalMenu = true;
					goMenu(data.getKey(), data.getTitle());
					break;

				// my book
				case R.id.lay_bottom_mybook:
					footerIndex = 3;
					isVeticalMenu = true;
					goMenu(data.getKey(), data.getTitle());
					break;

				// @category/menu
				case R.id.lay_bottom_menu:
					checkShowMenu();
					break;
				// EBook Library
				// メニュー押下時ボタン設定
				case R.id.pageLibMenuBtnLineup: // Lineup
					setLayout(LAYOUT_TYPE.LINEUP);
					break;
				case R.id.pageLibMenuBtnCategory: // Category
					setLayout(LAYOUT_TYPE.CATEGORY);
					processCategory();
					break;
				case R.id.pageLibMenuBtnSearch: // search
					setLayout(LAYOUT_TYPE.SEARCH);
					break;
				case R.id.pageLibMenuBtnDisplay: // display change
					processBtnDisplay();
					break;
				case R.id.pageLibBtnMoveLeft: // move left
					processBtnMoveLeft();
					break;
				case R.id.pageLibBtnMoveRight: // move right
					processBtnMoveRight();
					break;
				case R.id.pageLibBtnMoveUp:
					processBtnMoveUp();
					break;
				case R.id.pageLibBtnMoveDown:
					processBtnMoveDown();
					break;
				// my book pageMyBooks
				case R.id.pageMyBooksBtnEdit:
					setLayout(LAYOUT_TYPE.MYLIB_EDIT);
					break;
				case R.id.pageMyBooksBtnCollection:
					Intent intent = new Intent(EBookMainTop.this, EBookCaseList.class);
					startActivityForResult(intent, 1001);
					break;
			}
		}
	};
	/**
	 * View.OnClickListener
	 */
	private View.OnClickListener mListenerSnd = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// 共通カテゴリーに戻るボタン
				case R.id.linlay_category_all:
					// The "base" theme shows the list state by swapping the button image. Other
					// themes use the button's selected state instead.
					if (EBookEnterpr.themeColor.equals("base")) {
						mImgBtnDisplay.setImageResource(R.drawable.lib_btn_display_list);
					} else {
						mImgBtnDisplay.setSelected(false);
					}
					setLayout(LAYOUT_TYPE.LIBRARY);
					// Going back to all categories redraws the library grid from page 1 and clears
					// the title.
					drawLibGrid(1);
					mTxtMainTitle.setText("");
					break;
				case R.id.btn_board_back:
					setBoardDetail(false);
					break;
				// category library
				// カテゴリー画面での戻るボタン
				case R.id.pageCategoryBtnBack:
					processCategoryBack();
					break;
				// Lineup library
				// ラインナップ画面への戻るボタン
				case R.id.pageLineupBtnBack:
					setLayout(LAYOUT_TYPE.LIBRARY);
					break;
				// ラインナップ画面での日付で並び替えボタン
				case R.id.pageLineupBtnDate:
					// The chosen sort order is stored in mLineUpOrder so that the detail screen
					// can be given the same line-up order.
					new BookListTask(EBookMainTop.this, mHandler).execute("date");
					mTxtMainTitle.setText("");
					mLineUpOrder = "date";
					break;
				// ラインナップ画面でのタイトルで並び替えボタン
				case R.id.pageLineupBtnTitle:
					new BookListTask(EBookMainTop.this, mHandler).execute("title");
					mTxtMainTitle.setText("");
					mLineUpOrder = "title";
					break;
				// ラインナップ画面での閲覧数で並び替えボタン
				case R.id.pageLineupBtnView:
					new BookListTask(EBookMainTop.this, mHandler).execute("pop");
					mTxtMainTitle.setText("");
					mLineUpOrder = "pop";
					break;
				// 検索画面での戻るボタン
				case R.id.pageSearchBtnBack:
					setLayout(LAYOUT_TYPE.LIBRARY);
					break;
				// 検索画面での検索ボタン
				case R.id.pageSearchBtnSearch:
					// The text is trimmed before the emptiness check, so input made only of spaces
					// starts no search and leaves mCurPage as it was.
					mSearchText = mEditPageSearch.getText().toString().trim();
					// 何も入力されていない場合は表示しない
					if (mSearchText.length() < 1) {
						return;
					}
					// The search mode prefix is added after the emptiness check, so the prefix
					// alone never counts as a search. The prefixed string is also what is later
					// sent to the detail screen.
					mSearchText = EBookDataViewer.SEARCH_MODE_NORMAL + mSearchText;
					new BookListTask(EBookMainTop.this, mHandler).execute("search", mSearchText);
					mCurPage = 1;
					// The keyboard is hidden only after a search has actually started.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEditPageSearch.getWindowToken(), 0);
					break;
			}
		}
	};
	/**
	 * View.OnClickListener
	 */
	private View.OnClickListener mListListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EBookUtil.LogI("EBookMainTop", "code : " + (String) v.getTag());
			if (UPDATE_CODE.equals((String) v.getTag())) {
				showToast(R.string.msg_update_down);
				return;
			}
			Intent intent = new Intent(EBookMainTop.this, EBookDetail.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The book type is read from the current book list using the tile's code. The update
			// placeholder code never reaches this point.
			intent.putExtra("bookType",
					(String) EBookData.getIns().getBookList().get((String) v.getTag())
							.get(EBookData.BookListElement.bookType.toString()));
			intent.putExtra("extraBookCode", (String) v.getTag());

			intent.putExtra("extra_lib", mLibMode);
			// View mode 101 keeps its own page counter, mCurPageList. Every other mode sends
			// mCurPage, and the list flag tells the detail screen which one it received.
			if (mViewMode == 101) {
				intent.putExtra("pageNum", mCurPageList);
				intent.putExtra("extra_lib_is_list", true);
			} else {
				intent.putExtra("pageNum", mCurPage);
				intent.putExtra("extra_lib_is_list", false);
			}
			// Only the extra for the current library mode is sent: the category id, the line-up
			// order or the search text. In any other mode none of them is added.
			if (mLibMode.equals("lib_category")) {
				intent.putExtra("category_id", mCategoryId);
			} else if (mLibMode.equals("lib_lineup")) {
				intent.putExtra("lineup_order", mLineUpOrder);
			} else if (mLibMode.equals("lib_search")) {
				intent.putExtra("search_text", mSearchText);
			}
			startActivity(intent);
		}
	};

	/** カテゴリー用 */
	final String CATEGORY_DEPTH_1 = "category_depth1";
	final String CATEGORY_DEPTH_2 = "category_depth2";
	AdapterView.OnItemClickListener mCategoryItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			EBookUtil.LogI("EBookMainTop", "on click : " + position);
			processCategory((String) v.getTag());
		}
	};
	/** 動画リスナー */
	private View.OnClickListener mMovieListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EBookUtil.LogI("EBookMainTop", "code : " + (String) v.getTag());
			// The movie entry is looked up by the code in the view's tag and is used without a
			// null check.
			HashMap<String, String> map = EBookData.getIns().getMovieList().get((String) v.getTag());
			String url = map.get(EBookData.MovieElement.url.toString());
			// A movie with no URL, or an empty one, is ignored. Otherwise the URL is handed to an
			// ACTION_VIEW intent.
			if (url != null && !"".equals(url)) {
				startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
			}
		}
	};
	/** 現在表示されているページ数 */
	private int mCurMoviePage = 1;
	private int mMovieTotalPage = 1;

	private boolean mustInsideWebview = false;

	/**
	 * Handlerクラス（非同期処理：イメージメニュー情報取得）
	 */
	private ArrayList<HashMap<String, String>> mImageMenuList;
	private BaseBoardAdapter mBoardAdapter;
	private Handler mImageMenuHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 20001:
					EBookMainTop.this.setLayout(LAYOUT_TYPE.BOARD);
					final int size = EBookData.getIns().getEnterDataList().size();
					ArrayList<String> titleList = new ArrayList<String>();
					ArrayList<String> dataList = new ArrayList<String>();
					ArrayList<String> imgList = new ArrayList<String>();
					for (int i = 0; i < size; i++) {
						DataBase data = EBookData.getIns().getEnterDataList().get(i);
						DataManager.DATA_TYPE type = data.getType();
						if (type == DataManager.DATA_TYPE.single_title) {
							titleList.add(data.getData());
						} else if (type == DataManager.DATA_TYPE.single_data) {
							dataList.add(data.getData());
						} else if (type == DataManager.DATA_TYPE.single_img) {
							imgList.add(data.getData());
						}
					}

					// The list is replaced rather than cleared before the adapter is told that the
					// data changed.
					mImageMenuList = new ArrayList<HashMap<String, String>>();
					HashMap<String, String> map = null;
					// The entries are paired by position: the i-th title goes with the i-th image
					// and the i-th data value. The title count decides how many menu rows are
					// built.
					for (int i = 0; i < titleList.size(); i++) {
						map = new HashMap<String, String>();
						map.put("single_title", titleList.get(i));
						map.put("single_img", imgList.get(i));
						map.put("single_data", dataList.get(i));
						mImageMenuList.add(map);
					}
					mBoardAdapter.notifyDataSetChanged();
					break;

				case 50009:
					showAlertDialog(R.string.msg_bad_network_board);
					break;
			}
		}
	};

	private ArrayList<BoardData> mBoardList;
	private Handler mBoardHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 50008 is the blog list success message and 50009 the failure message. Both read
				// the board list from EBookData.
				case 50008:
					// Blog List API成功
					mBoardList = EBookData.getIns().getBoardList();
					checkBoardBtn();
					mBoardAdapter.notifyDataSetChanged();
					break;
				case 50009:
					// Blog List API失敗
					mBoardList = EBookData.getIns().getBoardList();
					// On failure the page state is reset to page 0 of 1. With these values the
					// check below always passes, so the bottom bar is shown and the header stays
					// hidden.
					EBookData.setCurBoardPage(0);
					EBookData.setTotalBoardPage(1);
					mLayBoardBottom.setVisibility(View.GONE);
					mLayBoardHeader.setVisibility(View.GONE);
					if (EBookData.getCurBoardPage() < EBookData.getTotalBoardPage()) {
						mLayBoardBottom.setVisibility(View.VISIBLE);
					}
					mBoardAdapter.notifyDataSetChanged();
					showAlertDialog(R.string.msg_bad_network_board);
					break;
			}
		}
	};

	private View.OnClickListener mBoardUpListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EBookUtil.LogI("EBookMainTop", "mBoardUpListener");
			// Blog List API「前のページへ」押下
			if (EBookData.getCurBoardPage() > 1 && EBookData.getIns().isNetwork(EBookMainTop.this)) {
				new BoardListTask(EBookMainTop.this, mBoardHandler).execute(EBookData.getCurBoardPage() - 1);
			}
		}
	};

	private View.OnClickListener mBoardDownListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EBookUtil.LogI("EBookMainTop", "mBoardDownListener");
			// Blog List API「次のページへ」押下
			if (EBookData.getCurBoardPage() < EBookData.getTotalBoardPage() && EBookData.getIns().isNetwork(EBookMainTop.this)) {
				new BoardListTask(EBookMainTop.this, mBoardHandler).execute(EBookData.getCurBoardPage() + 1);
			}
		}
	};

	final public EnterpriseSceneList ENTERPRISE_SCENE_LIST = new EnterpriseSceneList(this);

}
