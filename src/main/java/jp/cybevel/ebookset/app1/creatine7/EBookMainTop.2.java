package jp.cybevel.ebookset.app1.creatine7;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.BoardData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.FooterMenuData;
import jp.cybevel.ebookset.cloud.task.BookListTask;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface {

	// Firebaseトークン更新後、サーバへの登録が必要かどうか
	public static boolean isRefreshdFirebaseToken;

	public boolean ranOnActivityResult;

	TextView mTxtMainTitle;

	// 遷移判断用フラグ(false:通常 true:詳細画面戻り)
	boolean mIsFromDetail = false;
	// 現在表示しているページ（MyLibraryのみ）
	private int mCurPageMyBook = 1;

	/** 遷移判断用 */
	private String mLibMode;
	private String mSearchText = "";
	private String mCategoryId = null;
	private String mLineUpOrder = null;
	private boolean mShouldTop = true;
	FooterMenuData footerMenuData1;
	private boolean mustInsideWebview;

	/** 初回遷移先フラグ */
	private boolean isIntro;

	// 掲示板
	private ListView mListViewBoard;
	private BaseBoardAdapter mBoardAdapter;
	private ArrayList<BoardData> mBoardList;

	private ImageButton mImgBtnDisplay;
	private Button mBtnCategory;

	final String CATEGORY_DEPTH_1;
	final String CATEGORY_DEPTH_2;

	final String UPDATE_CODE;

	final int LIST_CNT;

	public final EnterpriseSceneList ENTERPRISE_SCENE_LIST;

	/**
	 * Screen states passed to setLayout.
	 */
	private enum LAYOUT_TYPE {
		TOP, LIBRARY, MYLIB, MYLIB_EDIT, LINEUP, CATEGORY, SEARCH, MOVIE, BOARD, COMPANYINFO, REPRESENT, ENTERPRISE, QUICK,
		MEMBERSHIP, IMGMENU2, PRODUCTLIST
	}

	private Handler mImageMenuHandler;

	private Handler mBoardHandler;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Draws the covers and then requests the normal book list, whose result comes back to
			// this same handler.
			case 31000000:
				initCover();
				new BookListTask(EBookMainTop.this, mHandler).execute("normal");
				break;
			case 10001:
				if (isIntro) {
					// カテゴリボタンの制御
					if (EBookDataViewer.getIns().isCategory(EBookMainTop.this)) {
						// カテゴリがある時のみボタン表示
						mBtnCategory.setVisibility(View.VISIBLE);
					} else {
						mBtnCategory.setVisibility(View.GONE);
					}

					// start MyLibrary
					Intent intent = getIntent();
					String libMode = null;
					if (intent != null) {
						libMode = intent.getStringExtra("extra_lib");
					}

					// MyLibraryの編集から詳細画面→戻るを考慮
					String myLibName = EBookDataViewer.getIns().getFromMyLibName(EBookMainTop.this);
					if (myLibName != null && !myLibName.equals("")
							&& !myLibName.equals(EBookDataViewer.SHARED_VALUE_EMPTY_FROM_MY_LIB)) {
						// The stored name is reset to the empty marker before it is used, so a
						// later return to this screen does not reopen the same MyLibrary page
						// again.
						EBookDataViewer.getIns().setFromMyLibName(EBookMainTop.this, EBookDataViewer.SHARED_VALUE_EMPTY_FROM_MY_LIB);
						// 先頭2桁がページ番号、残りがMyLibrary名
						String myLibNameKey = myLibName.substring(2, myLibName.length());
						mCurPageMyBook = Integer.parseInt(myLibName.substring(0, 2));
						mIsFromDetail = false;
						// MyLibrary設定
						setMyLibName(myLibNameKey);
						setLayout(LAYOUT_TYPE.MYLIB);
						// MyLibrary描画
						drawMyBooks(mCurPageMyBook);
					} else {
						// libMode = null
						if (libMode == null) {
							mIsFromDetail = false;

							setLayout(LAYOUT_TYPE.LIBRARY);

							drawLibGrid(1);
						} else {
							// 詳細画面戻り時
							setLayout(LAYOUT_TYPE.LIBRARY);
							mIsFromDetail = true;

							// 何頁目だったかを前画面から取得して設定
							int curPage = intent.getIntExtra("pageNum", 1);

							String strValue = null;
							if (libMode.equals("lib_category")) {
								mLibMode = "lib_category";
								// カテゴリ指定IDを取得します。
								strValue = intent.getStringExtra("category_id");

								new BookListTask(EBookMainTop.this, mHandler).execute("category", strValue);

								// カテゴリIDを保持しておく.
								mCategoryId = strValue;
								// カテゴリ名設定
								if (EBookDataViewer.isLargeScreen()) {
									// The category list entry for mCategoryId is cast to a HashMap
									// and read without a null check; an unknown category id throws
									// here.
									mTxtMainTitle.setText((CharSequence) ((HashMap) EBookData.getIns().getCategoryList().get(mCategoryId)).get(EBookData.CategoryElement.name.toString()));
								}

							} else if (libMode.equals("lib_lineup")) {
								// LineUp商品の取得とレイアウト設定
								mLibMode = "lib_lineup";
								strValue = intent.getStringExtra("lineup_order");
								// A lineup order that is missing or empty falls back to the first
								// page of the plain grid, since there is no order to request.
								if (strValue != null && !"".equals(strValue)) {
									mLineUpOrder = strValue;
									new BookListTask(EBookMainTop.this, mHandler).execute(strValue);
								} else {
									// lineupの場合orderが取得出来ない時は普通にグリッド表示
									mIsFromDetail = false;
									drawLibGrid(1);
								}
								mTxtMainTitle.setText("");

							} else if (libMode.equals("lib_search")) {
								// Searchの取得とレイアウト設定
								mLibMode = "lib_search";
								strValue = intent.getStringExtra("search_text");
								// With no search text no request is sent, and mSearchText keeps
								// its previous value.
								if (strValue != null && !strValue.equals("")) {
									mSearchText = strValue;
									// テキスト検索結果の設定
									new BookListTask(EBookMainTop.this, mHandler).execute("search", strValue);
								}
								mTxtMainTitle.setText("");

							} else {
								// グリッド/リストの表示
								mIsFromDetail = false;
								// "base" theme shows the list state by swapping the button image;
								// other themes use the button's selected state instead.
								if (intent.getBooleanExtra("extra_lib_is_list", false)) {
									if (EBookEnterpr.themeColor.equals("base")) {
										mImgBtnDisplay.setImageResource(R.drawable.lib_btn_display_grid);
									} else {
										mImgBtnDisplay.setSelected(true);
									}
									// ListMode
									drawLibList(curPage);
								} else {
									// Grid
									drawLibGrid(curPage);
								}
							}

							EBookUtil.LogI("EBookMainTop", "lib extra : " + libMode + " cur page : " + curPage + " value : "
									+ strValue);
						}
					}
					// end MyLibrary

					// ライブラリのページャを設定
					processPageList();

					// ムービーページャを設定
					processMovieList();

					// 掲示板
					mBoardList = EBookData.getIns().getBoardList();
					checkBoardBtn();
					mListViewBoard.setAdapter(mBoardAdapter);
					// Message 51000001 is queued one second later; this switch has no case for it,
					// so another handler path must consume it.
					mHandler.sendEmptyMessageDelayed(51000001, 1 * 1000);

					// The TOP layout is set last so it replaces the LIBRARY or MYLIB layout chosen
					// above when mShouldTop is true.
					if (mShouldTop) {
						setLayout(LAYOUT_TYPE.TOP);
					}

				}

				// This block runs on every 10001 message, not only when isIntro is set, so a link
				// or push extra in the intent is handled each time.
				String defaultLink = getIntent().getStringExtra("link");
				String linkName = getIntent().getStringExtra("link_title");
				String pushType = getIntent().getStringExtra("type");
				getIntent().getStringExtra("idx");

		        if (defaultLink != null) {
		        	goMenu(defaultLink, linkName);
		        } else {
		        	// A missing "type" extra makes pushType null and the equals call throws; the
		        	// catch then opens the first footer menu, the same as any non-coupon,
		        	// non-image type.
		        	try {
			        	  if (pushType.equals("coupon") || pushType.equals("image"))
			        		  showPushAlertDialog();
			        	  else{
								goMenu(footerMenuData1.getKey(), footerMenuData1.getTitle());
			        	  }
			          }catch(Exception e){
						goMenu(footerMenuData1.getKey(), footerMenuData1.getTitle());
			          }
		        }

		        // The flag is cleared only in the callback, after the insertFcmUser task has run,
		        // so a token refresh keeps the flag set until that task reports back.
		        if(isRefreshdFirebaseToken == true) {
					JsonEnterpriseTask.RunnableOnPostExecute callback = new JsonEnterpriseTask.RunnableOnPostExecute() {
						@Override
						public void run(JsonEnterpriseTask.FAILURE_CONTENT failer_content) {
							isRefreshdFirebaseToken = false;
						}
					};
					new JsonEnterpriseTask(EBookMainTop.this, null, "insertFcmUser", null, callback).execute();
				}

				break;
			case 10002:

				setLayout(LAYOUT_TYPE.LIBRARY);

				if (mIsFromDetail) {
					// ページIndexを保持
					int pageIndex = 1;
					boolean isList = false;
					Intent intent = getIntent();

					// 何頁目だったかを前画面から取得して設定
					if (intent != null) {
						pageIndex = intent.getIntExtra("pageNum", 1);
						isList = intent.getBooleanExtra("extra_lib_is_list", false);
						// Clearing the intent keeps a later 10002 message from reusing the page
						// number and list flag from the detail screen.
						setIntent(null);
					}

					// The button shows the mode that a tap would switch to, so list mode shows the
					// grid image and grid mode shows the list image.
					if (isList) {
						// リスト形式をセット
						if (EBookEnterpr.themeColor.equals("base")) {
							mImgBtnDisplay.setImageResource(R.drawable.lib_btn_display_grid);
						} else {
							mImgBtnDisplay.setSelected(true);
						}

						drawLibListLight(pageIndex);
					} else {
						// グリッド形式をセット
						if (EBookEnterpr.themeColor.equals("base")) {
							mImgBtnDisplay.setImageResource(R.drawable.lib_btn_display_list);
						} else {
							mImgBtnDisplay.setSelected(false);
						}

						drawLibGridLight(pageIndex);
					}
					mIsFromDetail = false;
				} else {
					// デフォルトはグリッド形式
					if (EBookEnterpr.themeColor.equals("base")) {
						mImgBtnDisplay.setImageResource(R.drawable.lib_btn_display_list);
					} else {
						mImgBtnDisplay.setSelected(false);
					}

					drawLibGridLight(1);
				}
				break;
			case 10003:
				// With no network a toast is shown; otherwise a server error dialog is shown.
				if (!EBookData.getIns().isNetwork(EBookMainTop.this)) {
					showToast(R.string.msg_no_network_mylib);
				} else {
					showAlertDialog(R.string.msg_server_fail);
				}

				// MyLibraryのエラー時に編集から詳細画面遷移の場合は編集に戻す
				String myLibName = EBookDataViewer.getIns().getFromMyLibName(EBookMainTop.this);
				if(myLibName != null  && !myLibName.equals("") && !myLibName.equals(EBookDataViewer.SHARED_VALUE_EMPTY_FROM_MY_LIB)) {
					EBookDataViewer.getIns().setFromMyLibName(EBookMainTop.this, EBookDataViewer.SHARED_VALUE_EMPTY_FROM_MY_LIB);
					// Same layout as on first start: the first two characters are the page number
					// and the rest is the MyLibrary key.
					String myLibNameKey = myLibName.substring(2, myLibName.length());
					mCurPageMyBook = Integer.parseInt(myLibName.substring(0, 2));
					mIsFromDetail = false;
					// MyLibrary設定
					setMyLibName(myLibNameKey);
					setLayout(LAYOUT_TYPE.MYLIB);
					// MyLibrary描画
					drawMyBooks(mCurPageMyBook);
					// Returns instead of breaking so the default MyLibrary page 1 drawing below
					// does not overwrite the restored edit page.
					return;
				}

				setLayout(LAYOUT_TYPE.MYLIB);
				drawMyBooks(1);
				break;
			}

		}
	};

	// MOVIE用
	// 総ページ数
	private int mMovieTotalPage;
	// 現在表示しているページ
	private int mCurMoviePage;
	private View.OnClickListener mMovieListener;

	// 掲示板アイテム 上
	private View.OnClickListener mBoardUpListener;

	// 掲示板アイテム 下
	private View.OnClickListener mBoardDownListener;

	private View.OnClickListener mListListener;

	private View.OnClickListener mListener;

	private View.OnClickListener mListenerSnd;

	AdapterView.OnItemClickListener mCategoryItemListener;

	// MyLibrary
	private View.OnClickListener mMyLibListener;

	private boolean mIsMesure;
}
