package jp.cybevel.ebookset.app1.creatine7;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookApplication;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.BlogData;
import jp.cybevel.ebookset.cloud.data.BoardData;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData.FooterMenuElement;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.EBookMenuImageData;
import jp.cybevel.ebookset.cloud.data.FooterMenuData;
import jp.cybevel.ebookset.cloud.data.ImageMenu2;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager.MENU;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.data.enterprise.ProductList;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EBookMyLib;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;
import jp.cybevel.ebookset.cloud.task.BoardListTask;
import jp.cybevel.ebookset.cloud.task.BookListTask;
import jp.cybevel.ebookset.cloud.task.CheckUptimeTask;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.task.EnterContactTask;
import jp.cybevel.ebookset.cloud.task.EnterHpTask;
import jp.cybevel.ebookset.cloud.task.EnterpriseTask;
import jp.cybevel.ebookset.cloud.task.ImageMenuListTask;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.BillingManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil.RunnableWithBitmapResponse;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;
import jp.cybevel.ebookset.cloud.utils.HomeTemplateUtil;
import jp.cybevel.ebookset.cloud.utils.ImageLoader;
import jp.cybevel.ebookset.cloud.utils.InfoDisplay;
import jp.cybevel.ebookset.cloud.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mainアクティビティ
 *
 * Top screen of the catalogue app. It holds the library, line-up, category, search, board, movie
 * and enterprise pages in one layout and switches between them. It also applies the footer menu
 * and theme colour taken from static fields on EBookEnterpr.
 */
public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface
{
    static final String EXTRA_LIB_NAME = "libname";
    /**
     * These three view-mode values are consecutive (100, 101, 102) and are compared against
     * mViewMode.
     */
    public static final int VIEW_GRID = 100;
    public static final int VIEW_LIST = 101;
    public static final int VIEW_MOVIE = 102;

    /**
     * This flag is static, so once it is set it stays set for the life of the process, not per
     * activity.
     */
    public static boolean isRefreshdFirebaseToken = false;
    /**
     * The public keys can be read from other classes, so renaming them affects those readers as
     * well.
     */
    public static final String SHARED_KEY_USER_SUBSCRIBE = "SHARED_KEY_USER_SUBSCRIBE";
    public static final String SHARED_KEY_JSON_ARRAY_TOPLOGO_CONTENT = "jsonArrayTopLogoContent";
    public static final String SHARED_KEY_JSON_ARRAY_ACCESS_CONTENT = "jsonArrayAccessContent";
    /**
     * These are SharedPreferences key names. Changing any string means values stored under the old
     * key are no longer found.
     */
    private final static String SHARED_KEY_NEWS_CONTENTS = "news_contents";

    private final static String SHARED_KEY_NEWS2_CONTENTS = "news2_contents";

    private final static String SHARED_KEY_NEWS3_CONTENTS = "news3_contents";
    private final static String SHARED_KEY_NEWS4_CONTENTS = "news4_contents";

    private final static String SHARED_KEY_NEWS5_CONTENTS = "news5_contents";
    private final static String SHARED_KEY_CATALOGUE_CONTENTS = "catalogue_contents";
    private final static String SHARED_KEY_COUPON_CONTENTS = "coupon_contents";
    private final static String SHARED_KEY_STAMP_CONTENTS = "stamp_contents";
    private final static String SHARED_KEY_STAMP2_CONTENTS = "stamp2_contents";

    private final static String SHARED_KEY_STAMP_USER_ID = "stamp_user_id";
    private final static String SHARED_KEY_BLOG_CONTENTS = "blog_contents";
    private final static String SHARED_KEY_BLOG1_CONTENTS = "blog1_contents";

    private final static String SHARED_KEY_BLOG2_CONTENTS = "blog2_contents";
    private final static String SHARED_KEY_NEW_COUPON_CONTENTS = "new_coupon_contents";
    private final static String SHARED_KEY_PRODUCT_LIST_CONTENTS = "product_list_contents";
    private static final String SHARED_KEY_PRODUCT_NOTIFI_LIST_CONTENTS = "product_notifi_list_contents";

    /**
     * These cached arrays are static, so they outlive a single activity instance and are shared by
     * all instances. Each one stays null until it is loaded, so readers must check for null before
     * use.
     */
    private static JSONArray jsonArrayBlogContent = null;
    private static JSONArray jsonArrayBlog1Content = null;
    private static JSONArray jsonArrayBlog2Content = null;
    private static JSONArray jsonArrayNewsContent = null;
    private static JSONArray jsonArrayNewCouponContent = null;
    private static JSONArray jsonArrayNews2Content = null;
    private static JSONArray jsonArrayNews3Content = null;
    private static JSONArray jsonArrayNews4Content = null;
    private static JSONArray jsonArrayNews5Content = null;
    private static JSONArray jsonArrayCatalogueContent = null;
    private static JSONArray jsonArrayCouponContent = null;
    private static JSONArray jsonArrayStampContent = null;
    private static JSONArray jsonArrayStamp2Content = null;
    private static JSONArray jsonArrayProductListContent = null;
    private static JSONArray jsonArrayProductNotifiListContent = null;
    public static String newStampUserId;

    /**
     * These login and membership objects are static, so they survive across activity instances.
     * Each stays null until it is set.
     */
    public static JSONObject memberLoginInfo;
    public static JSONObject memberShipInfo;

    static final public String MENU_KEY = "MENU_KEY";

    public String userName;

    /**
     * This static value starts as null and keeps whatever was last assigned to it across
     * instances.
     */
    public static String paramData = null;



    /**
     * This list is static and shared with other classes. It stays null until something assigns it.
     */
    public static ArrayList<ProductList> mProdcutListAdapter;

    private enum LIB_TYPE
    {
        LIB_DEFAULT,
        LIB_LIGHT,
        LIB_MY,
    }

    /**
     * This flag is static and shared across instances, and it starts as false.
     */
    public static boolean isMenuFlipper = false;
    private boolean guide = false;
    private boolean isIntro = false;
    private boolean isFirst = false;
    /**
     * Starts at -1, which lies outside every valid list index.
     */
    private int footerIndex = -1;
    private boolean isFirstMenu;
    private boolean isBoard = true;


    public int ViewHeight;
    public int ViewWidth;

    private EBookMenuDialog mMenuDialog;
    private RelativeLayout layTopLogo;
    private ImageView imgMenu1;
    private ImageView imgMenu2;
    private ImageView imgMenu3;
    private ImageView imgMenu4;

    private ImageView imgMenu5;
    private LinearLayout layWebview;
    private TextView tvMenu1;
    private TextView tvMenu2;
    private TextView tvMenu3;
    private TextView tvMenu4;

    FooterMenuData footerMenuData1;
    FooterMenuData footerMenuData2;
    FooterMenuData footerMenuData3;
    FooterMenuData footerMenuData4;
    /**
     * This is static and starts at -1, a value that cannot be a valid template index. It keeps its
     * value across activity instances for as long as the process lives.
     */
    private static int homeTemplateNumber = -1;


    public View.OnClickListener onClickListenerImageButtonConfirm;



    private ArrayList<HashMap<String, String>> mImageMenuList;
    private ArrayList<BoardData> mBoardList;
    private ArrayList<BlogData> mBlogList;
    private ListView mListBlog;
    private ListView mListViewCategory;
    private ListView mListProductList;

    private ArrayList<String>   mCategoryAdapterOrder;
    private HashMap<String, String> mCategoryAdapterList;

    private View mRelLibTopMenu;
    private View mRelMyLibTopMenu;
    private View mRelMyLibTopMenuEdit;
    private ListView mListViewBoard;
    private Button  mBtnCategory;


    TextView mTxtMainTitle;
    RelativeLayout mLayBoardHeader;
    RelativeLayout mLayBoardBottom;
    private View mBtnBoardBack;
    private String boardTitle;
    private BaseBoardAdapter mBoardAdapter;
    private CategotyAdapter mCategoryAdapter;
    private ScrollView mSvBoardContent;
    private TextView mTxtBoardTitle;
    private TextView mTxtBoardDate;
    private TextView mTxtBoardContent;
    private LinearLayout layBlogComments;

    /**
     * This list is static and shared, and it stays null until something assigns it.
     */
    public static ArrayList<BlogData> mBlogCommentAdapter; // ブログのコメント
    private int selectedBlogIdx;
    private int  selectedBoardType;

    private Bitmap mMovieBitmap;



    private LayoutInflater mInflater;

    private LinearLayout mLinLayEnterContent;
    private ScrollView layEnterScv;
    private TextView mTxtEnterTitle;
    RelativeLayout layEnterprTop;


    private LinearLayout mLinearLayLibrary;
    private LinearLayout mLinearLayLibraryList;
    private LinearLayout mLinearLayLibraryMovie;

    ArrayList<ImageView> mCheckList = null;
    /**
     * Starts at 100, the same value as VIEW_GRID, so the library opens in grid mode; it is meant
     * to hold one of VIEW_GRID, VIEW_LIST or VIEW_MOVIE.
     */
    private int mViewMode = 100;

    private TextView mTxtImageContent;

    private View mLinBoardDetail;
    private View mLinBoardList;
    private View mLinImageDetail;

    private ImageButton mImgBtnPlaceBack;
    private ImageButton mImgBtnDisplay;

    private ImageButton mImgBtnPageRight;
    private ImageButton mImgBtnPageDown;
    private ImageButton mImgBtnPageUp;
    private ImageButton mImgBtnPageLeft;

    private GridView mGridView;

    private HashMap<String, Object> mapThemeColor;

    private ImageView mImgImage;

    private ImageView mImageViewLogo;


    /**
     * These density constants take the consecutive values 10 to 13.
     */
    public static final int HDPI = 10;
    public static final int LARGE_HDPI = 11;
    public static final int XHDPI = 12;
    public static final int XLARGE_MDPI = 13;

    private int mTopimgWidth;

    /**
     * The page counters start at 1 rather than 0, so page numbering here is one-based. A total of
     * 1 means there is a single page.
     */
    private int mTotalPageList = 1;
    private int mTotalPageListLight = 1;
    private int mCurPageList = 1;

    private int mTotalPage = 1;
    private int mTotalPageLight = 1;
    private int mCurPage = 1;
    private int mTotalPageMyBook = 1;
    private int mCurPageMyBook = 1;
    private String filename = null;





    private final static String TAG = "EBookMainTop";

    String beforeTelUrl;

    private View mLayCate;
    private View mLayMove;
    private View mLayMovie;
    private View mLayBoard;
    private View mLayLineUp;


    TextView mTxtCateTitle;
    private LinearLayout mLinCateAll;


    private View mBtnBottomMenu;
    private View mBtnBottomHome;
    private View mBtnBottomMyBook;
    private View mBtnBottomLib;
    private View mBtnBottomCompanyInfo;

    private View mLayBack;

    private ImageView mLayTop;

    private LinearLayout mLaySubTop;

    private LinearLayout mLaySubBottom;

    TextView mTxtMyLibTitle;

    private EBookDialogMoveList mDialogMoveList;

    private ViewAnimator mLayHome;

    private View mLayLib;

    private View mLayEnterprise;


    String mCateState;

    private boolean mIsLibList = false;

    /**
     * Starts as an empty string rather than null, so string methods can be called on it before any
     * search has run.
     */
    private String mSearchText = "";

    private ImageView btnCategory;
    private ImageView btnOverView;
    private ImageView btnNews;
    private ImageView btnBussiness;
    private ImageView btnQuestion;
    private ImageView btnMail;

    private ImageView btnOkaHomepage;
    private ImageView btnOkaNews;
    private ImageView btnOkaBussiness;
    private ImageView btnOkaLineUp;

    private ImageView btnOkaQuestion;
    private ImageView btnOkaCustomer;

    private String mCategoryId = null;



    private View mLayImgMenu2;



    private LinearLayout layBoardContent;

    private View mLaySearch;


    private String mLineUpOrder = null;


    /**
     * These request codes are used to match results and permission callbacks to the request that
     * produced them.
     */
    public static final int REQUEST_QR_CODE_READ_ACTIVITY = 1002;
    static final int REQUEST_BLOG_COMMENT = 1001;


    /**
     * The screen starts in the LIBRARY layout, not TOP, until other code switches it.
     */
    private LAYOUT_TYPE mLayoutMode = LAYOUT_TYPE.LIBRARY;
    private String mBlogCommentCountParams = "";

    private LinearLayout layYasu;

    private LinearLayout layOka;
    /**
     * Both arrays are fixed at four slots and are static, so every instance of this activity
     * shares them. Indexes run from 0 to 3, and any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean[] areEnableSavingPoint = new boolean[4];
    public static CharSequence[] savingPoints = new CharSequence[4];

    public static final int REQUEST_QR_CODE2_READ_ACTIVITY = 1009;
    public static final int REQUEST_APPLICATION_DETAILS_SETTINGS_FOR_PERMISSION_CAMERA = 1010;
    public static final int REQUEST_ACTION_MANAGE_WRITE_SETTINGS = 1020;

    /**
     * The permission request codes sit in the 7000 range, apart from the activity request codes in
     * the 1000 range.
     */
    public static final int REQUEST_PERMISSION_ACCESS_FINE_LOCATION = 7000;
    public static final int REQUEST_PERMISSION_CAMERA = 7001;
    public static final int REQUEST_PERMISSION_READ_CONTACTS = 7002;

    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    private String previewTitle;
    private boolean mShouldTop = true;
    /**
     * Both the current and previous library types start at LIB_DEFAULT, so they compare equal
     * until one of them changes.
     */
    private LIB_TYPE mLibType = LIB_TYPE.LIB_DEFAULT;
    private LIB_TYPE mPreLibType = LIB_TYPE.LIB_DEFAULT;
    private String mMyLibName;

    static final int REQUEST_BOOKCASE = 1001;
    public static final int REQUEST_RESER2_1_ACTIVITY = 1030;
    private String mLibMode;
    private ImageButton mImgBtnConfirm;

    private ImageButton mImgBtnSearch;

    private LinearLayout layBlogCommentButton;
    private Button btnBlogComment;
    private EditText mEditPageSearch;

    private boolean isVeticalMenu = false;

    boolean mIsFromDetail = false;
    private BillingManager billingManager;
    /**
     * Starts as false and is public, so other code can check whether onCreate has already run for
     * this instance.
     */
    public boolean ranOnCreate = false;


    Dialog mAlertDialog;

    Dialog mDialogBilling;



    private enum LAYOUT_TYPE
    {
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
        PRODUCTLIST,

    }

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

	public void showToast(int aResId) {
		Toast.makeText(this, aResId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int aResId, Object... aObjects) {
		Toast.makeText(this, getString(aResId, aObjects), Toast.LENGTH_SHORT).show();
	}

	public void showToastLong(int aResId) {
		Toast.makeText(this, aResId, Toast.LENGTH_LONG).show();
	}

	public void showToastLong(int aResId, Object... aObjects) {
		Toast.makeText(this, getString(aResId, aObjects), Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns true when the permission is not yet granted and a request was started (possibly
	 * after a rationale dialog). It returns false below API 23, below aTargetVersionCode, or when
	 * the permission is already granted.
	 */
	private boolean processForPermissionIfDenied(int aTargetVersionCode, final String aPermission, final int aRequestCode, final Runnable aRunnableOnRequestPermissionsIfDenied, int aMsgResId, Runnable aRunnableAfterShouldShowRequestPermissionRationale) {
		if (Build.VERSION.SDK_INT < 23) return false;
		if (Build.VERSION.SDK_INT < aTargetVersionCode) return false;

		if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(aPermission)) {
			AlertDialog.OnDismissListener listener = new AlertDialog.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface aDialogInterface) {
					// The listener can run later from the dialog, so the platform guard for
					// requestPermissions is repeated here.
					if (Build.VERSION.SDK_INT < 23) return;
					EBookMainTop.this.requestPermissions(new String[]{aPermission}, aRequestCode);
					if (aRunnableOnRequestPermissionsIfDenied != null) aRunnableOnRequestPermissionsIfDenied.run();
				}
			};
			if(shouldShowRequestPermissionRationale(aPermission)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setMessage(aMsgResId)
						.setOnDismissListener(listener);
				builder.show();
			} else {
				// With no rationale to show, the permission is requested straight away by calling
				// the listener directly; the null argument is never read.
				listener.onDismiss(null);
			}
			// This runs right after the dialog is shown, not after it is dismissed, so it can run
			// before the user has answered the dialog.
			if (aRunnableAfterShouldShowRequestPermissionRationale != null) aRunnableAfterShouldShowRequestPermissionRationale.run();
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main_top);
		EBookUtil.LogI("EBookMainTop", "onCreate");

		// バッジをクリアする
		EBookUtil.setBadge(this, 0);

		// Request code 7000 must match the code checked by whatever handles the permission result.
		processForPermissionIfDenied(23, Manifest.permission.ACCESS_FINE_LOCATION, 7000, null, R.string.permission_gps_0, null);

		mLayTop = (ImageView) findViewById(R.id.lay_top);
		mLayHome = (ViewAnimator) findViewById(R.id.page_home);

		Intent intent = getIntent();
		// getIntent is normally non-null for a launched activity, so isIntro is effectively always
		// true here; the footer lookup throws if footerList is empty or the key is unknown.
		if (null != intent) {
			DataManager.MENU.valueOf(EBookEnterpr.footerList.get(0).get(EBookData.FooterMenuElement.key_name.toString()));
			intent.getStringExtra("MENU_KEY");
			isIntro=true;
		}
		initData();
		layYasu = (LinearLayout) findViewById(R.id.lay_yasu);
		layOka = (LinearLayout) findViewById(R.id.lay_oka);

		if(EBookCommonData.getIns().getuserId().equals("sampleuser1")){
			layYasu.setVisibility(View.VISIBLE);
		}else{
			layYasu.setVisibility(View.INVISIBLE);
		}
		if(EBookCommonData.getIns().getuserId().equals("sampleuser2")){
			layOka.setVisibility(View.VISIBLE);
		}else{
			layOka.setVisibility(View.INVISIBLE);
		}

		TopImageGet();
		initView();
		if(isIntro){
			// Message 31000000 is sent after a 500 ms delay to mHandler, which is expected to
			// handle that code.
			mHandler.sendEmptyMessageDelayed(31000000, 500);
		}else {
			BookListTask bookListTask = new BookListTask(this, mHandler);
			bookListTask.execute("normal");
		}

		// Set only after the layout, views and initial load have been started, so other code can
		// check that setup finished.
		ranOnCreate = true;

		if(EBookCommonData.getIns().getuserId().equals("sampleuser3")) {
			// Billing is set up only for this one user id; billingManager stays null for every
			// other user.
			billingManager = new BillingManager(this).init(new BillingManager.BillingCallback() {
				@Override
				public void onPurchased(String productId) {
					if (productId.equals("jp.cybevel.app1.sampleuser3.product")) {
						Toast.makeText(EBookApplication.getInstance(), "定期購読決済が完了しました。", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onUpdatePrice(Double price) {
					try {
						EBookMainTop.this.getSharedPreferences("pref", MODE_PRIVATE).getBoolean("SHARED_KEY_USER_SUBSCRIBE", false);
					} catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}

		/** 幅・高さ */
		ViewWidth = 0;
		ViewHeight = 0;
	}

	public void TopImageGet() {

		// 画面の幅
		mTopimgWidth = EPubDataViewer.getWidth();

		// 画像ファイルディレクトリの設定
		String AbsoluteFilePath = getFilesDir().getAbsolutePath() + "/enterimages/" + filename;
	}

	// 保存済みの値に含まれない項目が一つでもあれば更新ありとする（JSON解析に失敗した場合は null）
	private static Boolean isUpdatedContent(final Context aContext, final JSONArray aJsonArrayContent, final String aKey, final String aJsonObjectKey) {
		// Boxed Boolean because the method has three outcomes: true (some item is new), false (all
		// items were seen before, or there is no list yet) and null (an item could not be read).
		Boolean isUpdated = false;

		SharedPreferences sp = aContext.getSharedPreferences("pref", 0);
		Set<String> contents = sp.getStringSet(aKey, new HashSet<String>());

		// With no fetched list, nothing counts as updated, even if the stored set is empty; this
		// holds until setValueForGetUpdatedContent has filled the static arrays.
		if (null == aJsonArrayContent) return isUpdated;
		int length = aJsonArrayContent.length();
		for (int i = 0 ; i < length ; i++) {
			String content = "";
			try {
				content = aJsonArrayContent.getJSONObject(i).getString(aJsonObjectKey);
			} catch (JSONException e) {
				EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
				// Returns null rather than false so callers can tell a failed parse apart from "no
				// change"; the content stays unsaved, so a later check runs the comparison again.
				return null;
			}

			// Only additions count. With a stored set of {"1","2"}, a list of ["2"] gives false
			// and ["2","3"] gives true; removed items never mark an update.
			if (!contents.contains(content)) {
				isUpdated = true;
				break;
			}
		}
		return isUpdated;
	}

	/**
	 * Replaces the stored set with the ids of the current list, so isUpdatedContent reports false
	 * for the same list afterwards. A null list stores an empty set, which makes every item of a
	 * later list count as new.
	 */
	private static void setContent(final Context aContext, final JSONArray aJsonArrayContent, final String aKey, final String aJsonObjectKey) {
		Set<String> contents = new HashSet<>();
		JSONArray jsonArrayContent = null == aJsonArrayContent ? new JSONArray() : aJsonArrayContent;
		try {
			int length = jsonArrayContent.length();
			for (int i=0 ;i < length ; i++) {
				contents.add(jsonArrayContent.getJSONObject(i).getString(aJsonObjectKey));
			}
		} catch (JSONException e) {
			EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
		}
		// The key and JSON field passed here must match those passed to isUpdatedContent for the
		// same content, or the update check compares against the wrong set.
		aContext.getSharedPreferences("pref", 0).edit().putStringSet(aKey, contents).apply();
	}

	public static JSONArray getJsonArrayAccessContent(final Context aContext) {
		final SharedPreferences sp = aContext.getSharedPreferences("pref", 0);
		// Falls back to an empty array when nothing is stored or the stored text is not valid
		// JSON, so callers never get null.
		String  jsonStr = sp.getString("jsonArrayAccessContent", new JSONArray().toString());
		try {
			return new JSONArray(jsonStr);
		} catch (JSONException e) {
			EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
			return new JSONArray();
		}
	}
	public static void setJsonArrayAccessContent(final Context aContext, final JSONArray aJsonArrayContent) {
		final SharedPreferences sp = aContext.getSharedPreferences("pref", 0);
		sp.edit().putString("jsonArrayAccessContent", aJsonArrayContent.toString()).apply();
	}

	///** オリジナルロゴ保存 */
	public static JSONObject getJsonArrayTopLogoContent(final Context aContext) {
		final SharedPreferences sp = aContext.getSharedPreferences("pref", 0);
		// Same fallback as the access content, but this value is a JSONObject despite the method
		// name.
		String  jsonStr = sp.getString("jsonArrayTopLogoContent", new JSONObject().toString());
		try {
			return new JSONObject(jsonStr);
		} catch (JSONException e) {
			EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
			return new JSONObject();
		}
	}
	public static void setJsonArrayTopLogoContent(final Context aContext, final JSONObject aJsonArrayContent) {
		final SharedPreferences sp = aContext.getSharedPreferences("pref", 0);
		sp.edit().putString("jsonArrayTopLogoContent", aJsonArrayContent.toString()).apply();
	}
	/** STAMP */
	public Boolean isUpdatedStampContent() {
		return isUpdatedContent(this, jsonArrayStampContent, "stamp_contents", "idx");
	}
	/** STAMP2 */
	public Boolean isUpdatedStamp2Content() {
		return isUpdatedContent(this, jsonArrayStamp2Content, "stamp2_contents", "idx");
	}
	public Boolean isUpdatedNewsContent() {
		return isUpdatedContent(this, jsonArrayNewsContent, "news_contents", "idx");
	}
	public Boolean isUpdatedNews2Content() {
		return isUpdatedContent(this, jsonArrayNews2Content, "news2_contents", "idx");
	}
	public Boolean isUpdatedNews3Content() {
		return isUpdatedContent(this, jsonArrayNews3Content, "news3_contents", "idx");
	}
	public Boolean isUpdatedNews4Content() {
		return isUpdatedContent(this, jsonArrayNews4Content, "news4_contents", "idx");
	}
	public Boolean isUpdatedNews5Content() {
		return isUpdatedContent(this, jsonArrayNews5Content, "news5_contents", "idx");
	}
	public Boolean isUpdatedProductNotifiListContent() {
		return isUpdatedContent(this, jsonArrayProductNotifiListContent, "product_notifi_list_contents", "idx");
	}
	public Boolean isUpdatedBlogContent() {
		return isUpdatedContent(this, jsonArrayBlogContent, "blog_contents", "idx");
	}
	public Boolean isUpdatedBlog1Content() {
		return isUpdatedContent(this, jsonArrayBlog1Content, "blog1_contents", "idx");
	}
	public Boolean isUpdatedBlog2Content() {
		return isUpdatedContent(this, jsonArrayBlog2Content, "blog2_contents", "idx");
	}
	public Boolean isUpdatedCatalogueContent() {
		// Catalogue items are tracked by "code" and coupons by "uptime", not "idx"; the matching
		// set methods must use the same field.
		return isUpdatedContent(this, jsonArrayCatalogueContent, "catalogue_contents", "code");
	}
	public Boolean isUpdatedCouponContent() {
		return isUpdatedContent(this, jsonArrayCouponContent, "coupon_contents", "uptime");
	}
	public Boolean isUpdatedNewCouponContent() {
		return isUpdatedContent(this, jsonArrayNewCouponContent, "new_coupon_contents", "idx");
	}

	public void setStampContent() {
		setContent(this, jsonArrayStampContent, "stamp_contents", "idx");
		showUpdatedContent();
	}
	public void setStamp2Content() {
		setContent(this, jsonArrayStamp2Content, "stamp2_contents", "idx");
		showUpdatedContent();
	}
	public void setNewsContent() {
		setContent(this, jsonArrayNewsContent, "news_contents", "idx");
		showUpdatedContent();
	}
	public void setNews2Content() {
		setContent(this, jsonArrayNews2Content, "news2_contents", "idx");
		showUpdatedContent();
	}
	public void setNews3Content() {
		setContent(this, jsonArrayNews3Content, "news3_contents", "idx");
		showUpdatedContent();
	}
	public void setNews4Content() {
		setContent(this, jsonArrayNews4Content, "news4_contents", "idx");
		showUpdatedContent();
	}
	public void setNews5Content() {
		setContent(this, jsonArrayNews5Content, "news5_contents", "idx");
		showUpdatedContent();
	}
	public void setProductNotiListContent() {
		setContent(this, jsonArrayProductNotifiListContent, "product_notifi_list_contents", "idx");
		showUpdatedContent();
	}
	/**
	 * product_list_contents is written here but has no isUpdated counterpart in this class.
	 */
	public void setProductListContent() {
		setContent(this, jsonArrayProductListContent, "product_list_contents", "idx");
		showUpdatedContent();
	}
	public void setBlogContent() {
		setContent(this, jsonArrayBlogContent, "blog_contents", "idx");
		showUpdatedContent();
	}
	public void setBlog1Content() {
		setContent(this, jsonArrayBlog1Content, "blog1_contents", "idx");
		showUpdatedContent();
	}
	public void setBlog2Content() {
		setContent(this, jsonArrayBlog2Content, "blog2_contents", "idx");
		showUpdatedContent();
	}

	public void setCatalogueContent() {
		setContent(this, jsonArrayCatalogueContent, "catalogue_contents", "code");
		showUpdatedContent();
	}
	public void setCouponContent() {
		setContent(this, jsonArrayCouponContent, "coupon_contents", "uptime");
		showUpdatedContent();
	}
	public void setNewCouponContent() {
		setContent(this, jsonArrayNewCouponContent, "new_coupon_contents", "idx");
		showUpdatedContent();
	}

	/**
	 * Resets the shared static lists, then starts the fetch whose response is expected to be
	 * handled by setValueForGetUpdatedContent. A toast appears only when the task reports a
	 * failure; a null failure means success.
	 */
	public static void checkUpdatedContent() {
		mBlogCommentAdapter = new ArrayList<BlogData>();
		mProdcutListAdapter = new ArrayList<ProductList>();

		JsonEnterpriseTask.RunnableOnPostExecute runnableRunOnUI = new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT aFailureContent) {
				if (null == aFailureContent) return;
				Toast.makeText(EBookApplication.getInstance(), R.string.msg_get_company_fail, Toast.LENGTH_SHORT).show();
			}
		};
		new JsonEnterpriseTask(EBookApplication.getInstance(), null, "getUpdatedContent", null, runnableRunOnUI).execute();
	}

	/**
	 * "getUpdatedContent" の応答を解析し、各コンテンツの一覧を保持する
	 * @param aJsonString 応答のJSON文字列
	 */
	public static void setValueForGetUpdatedContent(final String aJsonString) {
		// Every section key from "stamp" to "top_logo" is read with getJSONObject, so if any one
		// is missing the whole response is dropped: none of the arrays below change and
		// showUpdatedContent is not called.
		try {
			JSONObject jsonObject = new JSONObject(aJsonString);
			JSONObject jsonObjectStamp = jsonObject.getJSONObject("stamp");
			JSONObject jsonObjectNews = jsonObject.getJSONObject("news");
			JSONObject jsonObjectNews2 = jsonObject.getJSONObject("news2");
			JSONObject jsonObjectNews3 = jsonObject.getJSONObject("news3");
			JSONObject jsonObjectNews4 = jsonObject.getJSONObject("news4");
			JSONObject jsonObjectNews5 = jsonObject.getJSONObject("news5");
			JSONObject jsonObjectBlog = jsonObject.getJSONObject("blog");
			JSONObject jsonObjectBlog1 = jsonObject.getJSONObject("blog1");
			JSONObject jsonObjectBlog2 = jsonObject.getJSONObject("blog2");
			JSONObject jsonObjectCatalogue = jsonObject.getJSONObject("catalogue");
			JSONObject jsonObjectCoupon = jsonObject.getJSONObject("coupon");
			JSONObject jsonObjectNewCoupon = jsonObject.getJSONObject("new_coupon");
			JSONObject jsonObjectAccess = jsonObject.getJSONObject("access");
			JSONObject jsonObjectTopLogo = jsonObject.getJSONObject("top_logo");
			// A section whose result is not "Y" becomes an empty array. isUpdatedContent reports
			// false for that section, but a later set call stores an empty set for it.
			jsonArrayStampContent = jsonObjectStamp.getString("result").equals("Y") ? jsonObjectStamp.getJSONArray("list") : new JSONArray();
			jsonArrayNewsContent = jsonObjectNews.getString("result").equals("Y") ? jsonObjectNews.getJSONArray("list") : new JSONArray();
			jsonArrayNews2Content = jsonObjectNews2.getString("result").equals("Y") ? jsonObjectNews2.getJSONArray("list") : new JSONArray();
			jsonArrayNews3Content = jsonObjectNews3.getString("result").equals("Y") ? jsonObjectNews3.getJSONArray("list") : new JSONArray();
			jsonArrayNews4Content = jsonObjectNews4.getString("result").equals("Y") ? jsonObjectNews4.getJSONArray("list") : new JSONArray();
			jsonArrayNews5Content = jsonObjectNews5.getString("result").equals("Y") ? jsonObjectNews5.getJSONArray("list") : new JSONArray();
			jsonArrayBlogContent = jsonObjectBlog.getString("result").equals("Y") ? jsonObjectBlog.getJSONArray("list") : new JSONArray();
			jsonArrayBlog1Content = jsonObjectBlog1.getString("result").equals("Y") ? jsonObjectBlog1.getJSONArray("list") : new JSONArray();
			jsonArrayBlog2Content = jsonObjectBlog2.getString("result").equals("Y") ? jsonObjectBlog2.getJSONArray("list") : new JSONArray();
			jsonArrayCatalogueContent = jsonObjectCatalogue.getString("result").equals("Y") ? jsonObjectCatalogue.getJSONArray("list") : new JSONArray();
			jsonArrayCouponContent = jsonObjectCoupon.getString("result").equals("Y") ? jsonObjectCoupon.getJSONArray("list") : new JSONArray();
			jsonArrayNewCouponContent = jsonObjectNewCoupon.getString("result").equals("Y") ? jsonObjectNewCoupon.getJSONArray("list") : new JSONArray();
			// top_logo holds an object under "list", while the other sections hold arrays.
			JSONObject jsonObjectTopLogo2 = jsonObjectTopLogo.getString("result").equals("Y") ? jsonObjectTopLogo.getJSONObject("list") : new JSONObject();
			setJsonArrayTopLogoContent(EBookApplication.getInstance(), jsonObjectTopLogo2);
			JSONArray jsonArrayAccess = jsonObjectAccess.getString("result").equals("Y") ? jsonObjectAccess.getJSONArray("list") : new JSONArray();
			setJsonArrayAccessContent(EBookApplication.getInstance(), jsonArrayAccess);
			// Parsing may run off the UI thread, so the view refresh is posted to the main thread.
			// It is skipped when no main activity is registered, but the static arrays and stored
			// prefs are updated either way.
			final EBookMainTop activity = EBookCommonData.getEBookMain();
			if (null != activity) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.showUpdatedContent();
					}
				});
			}
		} catch (JSONException e) {
			EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
		}
	}

    // アップデートマークの表示
    private void showUpdatedContent() {
        FooterMenuData[] footerMenuDatas = {
                footerMenuData1,
                footerMenuData2,
                footerMenuData3,
                footerMenuData4,
        };

        ImageView[] views = {
                imgMenu1,
                imgMenu2,
                imgMenu3,
                imgMenu4,
        };
        int length = footerMenuDatas.length;
        for (int i = 0; i < length; i++) {
            final FooterMenuData FOOTER_MENU_DATA = footerMenuDatas[i];
            String icon = FOOTER_MENU_DATA.getIcon();

            // A non-empty icon that is a number picks a selectable stock image; any other
            // non-empty text is taken as the name of an uploaded image. Null or empty sets neither
            // flag.
            boolean isNumericIcon = false, isUploadedIcon = false;
            int nIcon = 0;
            if (icon != null &&
                    !icon.isEmpty()) {
                try {
                    nIcon = Integer.parseInt(icon);
                    isNumericIcon = true;
                } catch (NumberFormatException ex) {
                    isUploadedIcon = true;
                }
            }

            MENU menu = EBookUtil.getMenuValueOf(
                    FOOTER_MENU_DATA.getKey());

            boolean isUpdated = false;
            // A null menu still falls through with isUpdated false and gets redrawn from the basic
            // image.
            if (menu != null) {
                switch (menu) {
                    case product_notifi:
                    case product_list :
                        isUpdated = isUpdatedProductNotifiListContent();
                        break;
                    case blog:
                        isUpdated = isUpdatedBlogContent();
                        break;
                    case blog1:
                        isUpdated = isUpdatedBlog1Content();
                        break;
                    case blog2:
                        isUpdated = isUpdatedBlog2Content();
                        break;
                    case stamp:
                        isUpdated = isUpdatedStampContent();
                        break;
                    case stamp2:
                        isUpdated = isUpdatedStamp2Content();
                        break;
                    case news:
                        isUpdated = isUpdatedNewsContent();
                        break;
                    case news2:
                        isUpdated = isUpdatedNews2Content();
                        break;
                    case news3:
                        isUpdated = isUpdatedNews3Content();
                        break;
                    case news4:
                        isUpdated = isUpdatedNews4Content();
                        break;
                    case news5:
                        isUpdated = isUpdatedNews5Content();
                        break;
                    case make:
                        isUpdated = isUpdatedCatalogueContent();
                        break;
                    case coupon:
                        isUpdated = isUpdatedCouponContent();
                        break;
                    case coupon1:
                        isUpdated = isUpdatedNewCouponContent();
                        break;
                    // Menus with no update badge keep their current images; continue skips the
                    // rest of this pass for that slot.
                    default:
                        continue;
                }
            }

            final ImageView imgMenu = views[i];
            RunnableWithBitmapResponse normalImageCallback = new RunnableWithBitmapResponse() {
                @Override
                public boolean run(Bitmap bitmap) {
                    FOOTER_MENU_DATA.setNomalDrawble(
                            new BitmapDrawable(EBookMainTop.this.getResources(), bitmap));
                    imgMenu.setImageDrawable(FOOTER_MENU_DATA.getNomalDrawble());

                    return true;
                }
            };

            RunnableWithBitmapResponse overImageCallback = new RunnableWithBitmapResponse() {
                @Override
                public boolean run(Bitmap bitmap) {
                    FOOTER_MENU_DATA.setOvDrawble(new BitmapDrawable(EBookMainTop.this.getResources(), bitmap));
                    return true;
                }
            };

            Bitmap drawableNormal = null, drawableOv = null;
            if (isNumericIcon) {
                drawableNormal = EBookMenuImageData.getMenuSelectImageBitmap(nIcon,
                        EBookMenuImageData.Purpose.LOWER, isUpdated);
                drawableOv = EBookMenuImageData.getMenuSelectImageBitmap(nIcon,
                        EBookMenuImageData.Purpose.LOWER_OV, isUpdated);
            }

            // When no cached select image exists, the basic image is shown at once and both images
            // are fetched in the background; the callbacks swap them in once they arrive.
            if (drawableNormal == null) {
                drawableNormal = EBookMenuImageData.getMenuBasicImageBitmap(menu,
                        EBookMenuImageData.Purpose.LOWER, isUpdated);
                drawableOv = EBookMenuImageData.getMenuBasicImageBitmap(menu,
                        EBookMenuImageData.Purpose.LOWER_OV, isUpdated);

                if (isNumericIcon) {
                    EBookMenuImageData.startThreadForMenuSelectImage(nIcon,
                            EBookMenuImageData.Purpose.LOWER, isUpdated,
                            normalImageCallback);
                    EBookMenuImageData.startThreadForMenuSelectImage(nIcon,
                            EBookMenuImageData.Purpose.LOWER_OV, isUpdated,
                            overImageCallback);
                }
            }

            // Uploaded icons are always reloaded with the current update flag, and the basic image
            // set below shows until they arrive.
            if (isUploadedIcon) {
                EBookMenuImageData.startThreadForMenuUploadImage(icon,
                        EBookMenuImageData.Purpose.LOWER, isUpdated,
                        normalImageCallback);
                EBookMenuImageData.startThreadForMenuUploadImage(icon,
                        EBookMenuImageData.Purpose.LOWER_OV, isUpdated,
                        overImageCallback);
            }

            // Runs after the threads start, so a callback that fires first can be overwritten here
            // by the placeholder.
            FOOTER_MENU_DATA.setNomalDrawble(new BitmapDrawable(getResources(), drawableNormal));
            FOOTER_MENU_DATA.setOvDrawble(new BitmapDrawable(getResources(), drawableOv));
            imgMenu.setImageDrawable(FOOTER_MENU_DATA.getNomalDrawble());
        }
    }
    // ポイント利用可否情報セット
    public static void setPointValuesForGetContent(String jsondata){
        JSONObject pointObj = null;
        try {
            JSONObject postResultObj = new JSONObject(jsondata);
            pointObj = postResultObj.getJSONObject("point");
            // Any result other than "Y", or a null list, leaves the previous point settings
            // untouched.
            if (pointObj.getString("result").equals("Y")) {
                if (pointObj.isNull("list")) {
                    pointObj = null;
                } else {
                    pointObj = pointObj.getJSONObject("list");
                }
            } else {
                pointObj = null;
            }
            if (pointObj == null) {
                return;
            }

            areEnableSavingPoint[1] =
                    pointObj.getString("is_day").equals("1");
            savingPoints[1] =
                    pointObj.getString("day_point");

            areEnableSavingPoint[2] =
                    pointObj.getString("is_stamp").equals("1");
            savingPoints[2] =
                    pointObj.getString("stamp_point");

            areEnableSavingPoint[3] =
                    pointObj.getString("is_fri").equals("1");
            savingPoints[3] =
                    pointObj.getString("fri_point");
        } catch (JSONException e) {
            EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
        }

        // The day point is always offered after parsing, even when parsing failed, using whatever
        // flag slot 1 then holds.
        savingPointProcess(1);
    }
    // 利用可能なら登録処理を
    public static void savingPointProcess(final int kind){
        // kind must be 1 to 3 in practice; it indexes both arrays and also picks the dialog child
        // view.
        if( !areEnableSavingPoint[kind] )return;

        new JsonEnterpriseTask(EBookApplication.getInstance(), null, "savingPoint", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
            @Override
            public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
                if (failureContent == null) {
                    // The dialog needs a live main screen; if none is registered the point is
                    // still registered but no notice is shown.
                    EBookMainTop eBookMainTop = EBookCommonData.getEBookMain();
                    if( eBookMainTop != null )eBookMainTop.showDialogPointNotice(kind, savingPoints[kind]);
                } else switch (failureContent) {
                    default: break;
                }
            }
        }).execute(getStampUserId(EBookApplication.getInstance()), kind+"");
    }
    // 登録内容のお知らせダイヤログ表示
    private void showDialogPointNotice(int kind, CharSequence point) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate( R.layout.dialog_point_notice,
                new LinearLayout(this));

        // The dialog is shown before its views are filled in; this works because setView keeps the
        // same layout object.
        new AlertDialog.Builder(this, R.style.pro_trans)
                .setView(layout)
                .show();

        ((ViewAnimator)layout.findViewById(R.id.viewAnimatorKind)).setDisplayedChild(kind);
        ((TextView)layout.findViewById(R.id.textViewPoint)).setText(point);
    }

    @Override
    public void onResume() {
        // The billing manager is resumed before super.onResume, and only once it has been created.
        if( billingManager != null )billingManager.onResume();
        super.onResume();

        // Skips the update check on the resume that directly follows onCreate or onActivityResult,
        // since those paths handle it; both flags are then cleared so the next resume checks
        // again.
        if (!(ranOnCreate || ranOnActivityResult)) {
            checkUpdatedContent();
        }

        if( ranOnCreate ) ranOnCreate = false;
        if( ranOnActivityResult) ranOnActivityResult = false;
    }

    private void initData() {
        EBookData.initIns();
        EBookData.getIns().init();
        EPubDataViewer.initIns();
        Display display = getWindowManager().getDefaultDisplay();
        EPubDataViewer.setWidth(display.getWidth());
        EPubDataViewer.setHeight(display.getHeight());

        // DisplayMetrics によって画面寸法を取得
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // xdpi and ydpi are the physical pixels per inch on each axis, passed alongside the
        // bucketed densityDpi.
        float density = metrics.xdpi;
        float densityY = metrics.ydpi;
        EPubDataViewer.setDensity( metrics.densityDpi, density, densityY );

		EPubUtil.LogI("EBookMainTop",  "def width : " + EPubDataViewer.getWidth() + " height : " + EPubDataViewer.getHeight() );
		EPubUtil.LogI("EBookMainTop",  "DisplayMetrics width : " + metrics.widthPixels + " height : " + metrics.heightPixels + " dpi " + metrics.densityDpi );

        EBookCommonData.setEBookMain(this);
        EBookDataViewer.initIns();
        EBookDataViewer.getIns().setFileDir(this);

        EBookDBManager.getInstance(this).initNewExcList();

        // API 11 and lower count as LOW, API 13 and lower as MEDIUM, everything later as HIGH.
        if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB ){
            EPubDataViewer.setOsLevel(EPubDataViewer.OS_LEVEL.LOW);
        }else if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2 ){
            EPubDataViewer.setOsLevel(EPubDataViewer.OS_LEVEL.MEDIUM);
        }else{
            EPubDataViewer.setOsLevel(EPubDataViewer.OS_LEVEL.HIGH);
        }

        if( InfoDisplay.getIns().getScreenLayoutSize(this) == Configuration.SCREENLAYOUT_SIZE_XLARGE ){
            EBookDataViewer.setLargeScreen(true);
            EPubDataViewer.setLargeScreen(true);
            EBookUtil.LogI("EBookMainTop",  "large screen");
        }else{
            EBookDataViewer.setLargeScreen(false);
            EPubDataViewer.setLargeScreen(false);
            EBookUtil.LogI("EBookMainTop",  "normal screen");
        }

        EBookCommonData.setCurMenuInterface(this);

        NotificationManager notificationManager = (NotificationManager) EBookMainTop.this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the notification posted under id 1234 when the main screen starts.
        notificationManager.cancel(1234);

        mCurPage = 1;
        mCurPageList = 1;
        mCurPageMyBook = 1;
        mMyLibName = "MyBook1";
        mLibMode = "lib_normal";
        mIsFromDetail = false;
        mCheckList = new ArrayList<>();

        // Only an intent extra set to true makes the screen open at the top.
        mShouldTop = false;
        Intent intent = getIntent();
        if (intent != null) {
            mShouldTop = intent.getBooleanExtra("should_top", false);
        }

        EBookData.setUptimeNews(null);
        EBookData.setUptimeMovie(null);
        mIsMesure = false;
    }

    /**
     * Builds one footer entry from a menu row; the images shown right away may be replaced later
     * when a background load calls back.
     */
    private FooterMenuData getFooterMenu(Map<String, String> menuData) {
        final String keyName = menuData.get(FooterMenuElement.key_name.toString());
        String title = menuData.get(FooterMenuElement.name.toString());
        String icon = menuData.get(FooterMenuElement.icon.toString());
        MENU menu = EBookUtil.getMenuValueOf(keyName);
        Bitmap drawableNormal = null, drawableOv = null;
        if (icon != null &&
                !icon.isEmpty()) {
            boolean isNumericIcon = false;
            int nIcon = 0;
            try {
                nIcon = Integer.parseInt(icon);
                isNumericIcon = true;
            } catch (NumberFormatException ex) { }

            RunnableWithBitmapResponse normalImageCallback = new RunnableWithBitmapResponse() {
                @Override
                public boolean run(Bitmap bitmap) {
                    FooterMenuData[] footerMenuDatas = {
                            footerMenuData1,
                            footerMenuData2,
                            footerMenuData3,
                            footerMenuData4,
                    };

                    ImageView[] views = {
                            imgMenu1,
                            imgMenu2,
                            imgMenu3,
                            imgMenu4,
                    };

                    int length = footerMenuDatas.length;
                    FooterMenuData footerMenuData = null;
                    ImageView imgMenu = null;
                    for (int i = 0; i < length; i++) {
                        footerMenuData = footerMenuDatas[i];
                        // The callback finds its slot by key at the time the image arrives, not
                        // when it was requested, so it follows the menu even if the footer order
                        // changed; no match leaves imgMenu null at the end of the loop.
                        if (!footerMenuData.getKey().equals(keyName)) continue;

                        imgMenu = views[i];
                        break;
                    }

                    // One drawable serves as both normal and pressed image, so an uploaded or
                    // downloaded icon shows no press feedback in this path.
                    BitmapDrawable drawable = new BitmapDrawable(EBookMainTop.this.getResources(), bitmap);
                    footerMenuData.setNomalDrawble(drawable);
                    footerMenuData.setOvDrawble(drawable);
                    imgMenu.setImageDrawable(drawable);

                    return true;
                }
            };

            if (isNumericIcon) {
                drawableNormal = EBookMenuImageData.getMenuSelectImageBitmap(nIcon, EBookMenuImageData.Purpose.LOWER, false);
                drawableOv = EBookMenuImageData.getMenuSelectImageBitmap(nIcon, EBookMenuImageData.Purpose.LOWER_OV, false);
                // A missing cached numeric image triggers a background fetch, but until it returns
                // the basic image for the menu below is shown instead.
                if (drawableNormal == null) {
                    EBookMenuImageData.startThreadForMenuSelectImage(nIcon, EBookMenuImageData.Purpose.LOWER, false, normalImageCallback);
                }
            } else {
                EBookMenuImageData.startThreadForMenuUploadImage(icon, EBookMenuImageData.Purpose.LOWER, false, normalImageCallback);
            }
        }

        // Covers a missing or empty icon, a failed numeric lookup, and an uploaded icon whose
        // download is still pending.
        if (drawableNormal == null) {
            drawableNormal = EBookMenuImageData.getMenuBasicImageBitmap(menu, EBookMenuImageData.Purpose.LOWER, false);
            drawableOv = EBookMenuImageData.getMenuBasicImageBitmap(menu, EBookMenuImageData.Purpose.LOWER_OV, false);
        }

        FooterMenuData footerMenuData = new FooterMenuData();
        footerMenuData.setKey(keyName);
        footerMenuData.setTitle(title);
        footerMenuData.setIcon(icon);
        footerMenuData.setNomalDrawble(new BitmapDrawable(getResources(), drawableNormal));
        footerMenuData.setOvDrawble(new BitmapDrawable(getResources(), drawableOv));

        // getMenuValueOf is checked first because MENU.valueOf throws IllegalArgumentException for
        // a key with no enum constant.
        if (EBookUtil.getMenuValueOf(keyName) != null) {
            setHomeTemplateNumber(MENU.valueOf(keyName));
        }

        return footerMenuData;
    }

    public static int getHomeTemplateNumber() {
        return homeTemplateNumber;
    }

    public static void setHomeTemplateNumber(MENU menuVal) {
        String menuKey = menuVal.toString();
        // Only menu keys starting with "home" set the template number; every other key leaves the
        // last value in place, so the most recent home menu built wins.
        if (menuKey.length() < 4 ||
                !menuKey.substring(0, 4).equals("home")) {
            return;
        }

        try {
            // The numeric part is read from index 5, after a one-character separator; "home_3"
            // gives 3, while a key that is exactly "home" or has a non-numeric tail gives 0
            // through the catch, and getHomeTemplateNumber stays -1 until a home menu is seen.
            homeTemplateNumber = Integer.parseInt(menuKey.substring(5));
        } catch (Exception e) {
            homeTemplateNumber = 0;
        }
    }

  /**
   * Binds every view and applies the footer menu and theme. It must run after the content view is
   * set, because every findViewById here assumes those ids exist. It must also run after
   * mListener, mListenerSnd and mCategoryItemListener are assigned. The listener fields are read
   * at call time, so a null field registers no handler.
   */
  private void initView() {
    // layout
    layEnterScv = (ScrollView) findViewById(R.id.layEnterScv);
    layWebview = (LinearLayout) findViewById(R.id.layWebview);
    layTopLogo = (RelativeLayout) findViewById(R.id.layTopLogo);
    mImageViewLogo = (ImageView) findViewById(R.id.imageViewLogo);
    mapThemeColor = new HashMap<String, Object>();
    ArrayList<HashMap<String, String>> footerMenuList = null;

    // The footer list is the static EBookEnterpr.footerList. It is only used when the activity has
    // an intent, so a null intent leaves the footer with its layout defaults.
    footerMenuList = this.getIntent() != null ? EBookEnterpr.footerList : null;

    mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

    // 下メニュー表示
    mBtnBottomHome = findViewById(R.id.lay_bottom_home);
    // If mListener is still null here, this call clears the click handler instead of adding one.
    // The same holds for every setOnClickListener below.
    mBtnBottomHome.setOnClickListener(mListener);
    mBtnBottomCompanyInfo = findViewById(R.id.lay_bottom_company_info);
    mBtnBottomCompanyInfo.setOnClickListener(mListener);
    mBtnBottomLib = findViewById(R.id.lay_bottom_catalog);
    mBtnBottomLib.setOnClickListener(mListener);
    mBtnBottomMyBook = findViewById(R.id.lay_bottom_mybook);
    mBtnBottomMyBook.setOnClickListener(mListener);
    mBtnBottomMenu = findViewById(R.id.lay_bottom_menu);
    mBtnBottomMenu.setOnClickListener(mListener);

    if (footerMenuList != null) {
      // The footer list must hold at least four entries. Any entries past the fourth are ignored,
      // and fewer than four throws IndexOutOfBoundsException.
      footerMenuData1 = this.getFooterMenu(footerMenuList.get(0));
      footerMenuData2 = this.getFooterMenu(footerMenuList.get(1));
      footerMenuData3 = this.getFooterMenu(footerMenuList.get(2));
      footerMenuData4 = this.getFooterMenu(footerMenuList.get(3));

      // Each button's tag carries its FooterMenuData. The touch listener below reads the tag to
      // swap icons, so the tag and the listener must be set together.
      mBtnBottomHome.setTag(footerMenuData1);
      mBtnBottomCompanyInfo.setTag(footerMenuData2);
      mBtnBottomLib.setTag(footerMenuData3);
      mBtnBottomMyBook.setTag(footerMenuData4);

      View.OnTouchListener ontouchListener = new View.OnTouchListener() {
          @Override public boolean onTouch(View v, MotionEvent event) {
            // This assumes the button is a ViewGroup whose first child is the icon ImageView.
            ImageView img = (ImageView) ((ViewGroup) v).getChildAt(0);
            FooterMenuData menuData = (FooterMenuData) v.getTag();
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
              img.setImageDrawable(menuData.getOvDrawble());
              break;
            case MotionEvent.ACTION_UP:
              img.setImageDrawable(menuData.getNomalDrawble());
              break;
            }
            // Returning false leaves the event unconsumed, so the click listener on the same view
            // still fires after the icon swap.
            return false;
          }
        };

      mBtnBottomHome.setOnTouchListener(ontouchListener);
      mBtnBottomCompanyInfo.setOnTouchListener(ontouchListener);
      mBtnBottomLib.setOnTouchListener(ontouchListener);
      mBtnBottomMyBook.setOnTouchListener(ontouchListener);

      // The footer image and text fields are assigned only inside this branch. The white theme
      // later sets imgMenu5 and tvMenu1 to tvMenu4 directly, so that theme relies on the footer
      // list being present.
      imgMenu1 = (ImageView) findViewById(R.id.img_bottom_menu1);
      imgMenu1.setImageDrawable(footerMenuData1.getNomalDrawble());

      imgMenu2 = (ImageView) findViewById(R.id.img_bottom_menu2);
      imgMenu2.setImageDrawable(footerMenuData2.getNomalDrawble());

      imgMenu3 = (ImageView) findViewById(R.id.img_bottom_menu3);
      imgMenu3.setImageDrawable(footerMenuData3.getNomalDrawble());

      imgMenu4 = (ImageView) findViewById(R.id.img_bottom_menu4);
      imgMenu4.setImageDrawable(footerMenuData4.getNomalDrawble());

      // The fifth footer slot gets no drawable or title from the footer data. Only the white theme
      // changes its icon.
      imgMenu5 = (ImageView) findViewById(R.id.img_bottom_menu5);


      tvMenu1 = (TextView) findViewById(R.id.tv_bottom_menu1);
      tvMenu1.setText(footerMenuData1.getTitle());

      tvMenu2 = (TextView) findViewById(R.id.tv_bottom_menu2);
      tvMenu2.setText(footerMenuData2.getTitle());

      tvMenu3 = (TextView) findViewById(R.id.tv_bottom_menu3);
      tvMenu3.setText(footerMenuData3.getTitle());

      tvMenu4 = (TextView) findViewById(R.id.tv_bottom_menu4);
      tvMenu4.setText(footerMenuData4.getTitle());
    }

    mLayLib = findViewById(R.id.lay_lib);
    mLayLineUp = findViewById(R.id.lay_lineup);
    mLayCate = findViewById(R.id.lay_category);
    mLayImgMenu2 = findViewById(R.id.lay_imgMenu2);
    mLaySearch = findViewById(R.id.lay_search);
    mLayMove = findViewById(R.id.lay_move);
    mLayMovie = findViewById(R.id.page_movie);
    mLayBoard = findViewById(R.id.page_board);
    mLayEnterprise = findViewById(R.id.page_enterprise);
    mLayBack = findViewById(R.id.lay_back);

    mLinearLayLibrary = (LinearLayout) findViewById(R.id.linear_library);
    mLinearLayLibraryList = (LinearLayout) findViewById(R.id.linear_library_list);
    mLinearLayLibraryMovie = (LinearLayout) findViewById(R.id.linear_library_movie);
    // The movie cover is decoded once here and kept for the lifetime of the activity.
    mMovieBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.movie_cover);
    mLinLayEnterContent = (LinearLayout) findViewById(R.id.lay_enterprise_content);
    mLaySubTop = (LinearLayout) findViewById(R.id.lay_sub_top);
    mLaySubBottom = (LinearLayout) findViewById(R.id.lay_sub_bottom);
    mTxtEnterTitle = (TextView) findViewById(R.id.txt_enterprise_title);
    mGridView = (GridView) findViewById(R.id.gridView);
    mTxtCateTitle = (TextView) findViewById(R.id.txt_cate_title);
    mTxtMainTitle = (TextView) findViewById(R.id.txt_main_title);
    mTxtMyLibTitle = (TextView) findViewById(R.id.txt_title_mybook);
    mRelMyLibTopMenuEdit = findViewById(R.id.rellay_mybook_act_menu_edit);
    mRelMyLibTopMenu = findViewById(R.id.rellay_mybook_act_menu_default);
    mRelLibTopMenu = findViewById(R.id.rel_Lib_top_menu);
    findViewById(R.id.pageMyBooksBtnEdit).setOnClickListener(mListener);
    findViewById(R.id.imgbtn_mybook_act_confirm).setOnClickListener(mListener);
    findViewById(R.id.imgbtn_mybook_act_move).setOnClickListener(mListener);
    findViewById(R.id.imgbtn_mybook_act_del).setOnClickListener(mListener);
    findViewById(R.id.pageMyBooksBtnCollection).setOnClickListener(mListener);
    mBtnCategory = (Button) findViewById(R.id.pageLibMenuBtnCategory);
    mBtnCategory.setOnClickListener(mListener);
    findViewById(R.id.pageLibMenuBtnLineup).setOnClickListener(mListener);
    mImgBtnDisplay = (ImageButton) findViewById(R.id.pageLibMenuBtnDisplay);
    mImgBtnDisplay.setOnClickListener(mListener);
    mImgBtnSearch = (ImageButton) findViewById(R.id.pageLibMenuBtnSearch);
    mImgBtnSearch.setOnClickListener(mListener);

    mImgBtnPageLeft = (ImageButton) findViewById(R.id.pageLibBtnMoveLeft);
    mImgBtnPageRight = (ImageButton) findViewById(R.id.pageLibBtnMoveRight);
    mImgBtnPageUp = (ImageButton) findViewById(R.id.pageLibBtnMoveUp);
    mImgBtnPageDown = (ImageButton) findViewById(R.id.pageLibBtnMoveDown);
    mImgBtnPlaceBack = (ImageButton) findViewById(R.id.place_back_btn);
    mImgBtnConfirm = (ImageButton) findViewById(R.id.imageButtonConfirm);

    mImgBtnPageLeft.setOnClickListener(mListener);
    mImgBtnPageRight.setOnClickListener(mListener);
    mImgBtnPageUp.setOnClickListener(mListener);
    mImgBtnPageDown.setOnClickListener(mListener);
    mImgBtnPlaceBack.setOnClickListener(mListener);
    mImgBtnConfirm.setOnClickListener(mListener);
    // lineup
    findViewById(R.id.pageLineupBtnBack).setOnClickListener(mListenerSnd);
    findViewById(R.id.pageLineupBtnView).setOnClickListener(mListenerSnd);
    findViewById(R.id.pageLineupBtnDate).setOnClickListener(mListenerSnd);
    findViewById(R.id.pageLineupBtnTitle).setOnClickListener(mListenerSnd);

    // category
    mListViewCategory = (ListView) findViewById(R.id.list_category);
    findViewById(R.id.pageCategoryBtnBack).setOnClickListener(mListenerSnd);
    mLinCateAll = (LinearLayout) findViewById(R.id.linlay_category_all);

    mLinCateAll.setOnClickListener(mListenerSnd);

    // The category adapter is created here but not attached to mListViewCategory in this method.
    mCategoryAdapter = new CategotyAdapter();
    mListViewCategory.setOnItemClickListener(mCategoryItemListener);

    // search
    mEditPageSearch = (EditText) findViewById(R.id.pageSearchTxtSearch);
    findViewById(R.id.pageSearchBtnSearch).setOnClickListener(mListenerSnd);
    findViewById(R.id.pageSearchBtnBack).setOnClickListener(mListenerSnd);

    // お知らせ
    mTxtBoardTitle = (TextView) findViewById(R.id.txt_board_detail_title);
    mTxtBoardDate = (TextView) findViewById(R.id.txt_board_detail_date);
    mTxtBoardContent = (TextView) findViewById(R.id.txt_board_content);
    mSvBoardContent = (ScrollView) findViewById(R.id.sv_board_content);
    mTxtImageContent = (TextView) findViewById(R.id.txt_image_content);
    mImgImage = (ImageView) findViewById(R.id.img_image_img);

    mLinBoardDetail = findViewById(R.id.lin_board_detail);
    mLinImageDetail = findViewById(R.id.lin_image_detail);
    mLinBoardList = findViewById(R.id.lay_board_list);
    mBtnBoardBack = findViewById(R.id.btn_board_back);
    mBtnBoardBack.setOnClickListener(mListenerSnd);
    mListViewBoard = (ListView) findViewById(R.id.list_board);
    layBoardContent = (LinearLayout) findViewById(R.id.lay_board_content);
    layBlogCommentButton = (LinearLayout) findViewById(R.id.lay_blog_comment_button);
    btnBlogComment = (Button) findViewById(R.id.btn_blog_comment);
    layBlogComments = (LinearLayout) findViewById(R.id.lay_blog_comments);
    mListBlog = (ListView) findViewById(R.id.blog_list);
    btnBlogComment.setOnClickListener(mListener);
    btnBussiness = (ImageView) findViewById(R.id.btnBusiness);
    btnQuestion = (ImageView) findViewById(R.id.btnQuestion);
    btnCategory = (ImageView) findViewById(R.id.btnCategory);
    btnNews = (ImageView) findViewById(R.id.btnNews);
    btnMail = (ImageView) findViewById(R.id.btnMail);
    btnOverView = (ImageView) findViewById(R.id.btnOverview);
    btnOkaBussiness = (ImageView) findViewById(R.id.btnokaBusiness);
    btnOkaLineUp = (ImageView) findViewById(R.id.btnOkaLineUp);
    btnOkaQuestion = (ImageView) findViewById(R.id.btnOkaQna);
    btnOkaNews = (ImageView) findViewById(R.id.btnOkaNews);
    btnOkaCustomer = (ImageView) findViewById(R.id.btnOkaCustomer);
    btnOkaHomepage = (ImageView) findViewById(R.id.btnOkaHomepage);
    btnBussiness.setOnClickListener(mListener);
    btnQuestion.setOnClickListener(mListener);
    btnCategory.setOnClickListener(mListener);
    btnNews.setOnClickListener(mListener);
    btnMail.setOnClickListener(mListener);
    btnOverView.setOnClickListener(mListener);
    btnOkaBussiness.setOnClickListener(mListener);
    btnOkaLineUp.setOnClickListener(mListener);
    btnOkaQuestion.setOnClickListener(mListener);
    btnOkaNews.setOnClickListener(mListener);
    btnOkaCustomer.setOnClickListener(mListener);
    btnOkaHomepage.setOnClickListener(mListener);
    initBoardBtn();

    // The static EBookData.IS_BOARD_CONTENT flag decides which adapter type backs the board list.
    // Both must extend BaseBoardAdapter.
    if (EBookData.IS_BOARD_CONTENT) {
      mBoardAdapter = new BoardContentAdapter();
    } else {
      mBoardAdapter = new BoardAdapter();
    }

    // 記事（ブログ）をクリックした時の挙動を設定
    mListViewBoard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
          // isBoard selects what a row tap means. When true, position indexes mBoardList. When
          // false, it indexes mImageMenuList. The list adapter must be backed by the matching
          // collection, or the index points at the wrong item.
          if (isBoard) {
            // This relies on the row layout: child 0 is the title TextView and child 1 is the date
            // TextView. The title's tag holds the article body as a String.
            LinearLayout boardLinearLayout = (LinearLayout) v;
            TextView txtTitle = (TextView) boardLinearLayout.getChildAt(0);
            TextView txtDate = (TextView) boardLinearLayout.getChildAt(1);
            mTxtBoardTitle.setText(txtTitle.getText());
            mTxtBoardDate.setText(txtDate.getText());
            // 見出しにhtml形式のテキストが設定されていた場合はhtmlとして表示し
            // そうでなければそのまま表示する
            String htmlText = EBookUtil.getHtmlText((String) txtTitle.getTag());
            // A null result from getHtmlText means the body is plain text. Only the plain-text
            // path resets the scroll to the top.
            if (htmlText == null) {
              mTxtBoardContent.setText((String) txtTitle.getTag());
              mSvBoardContent.scrollTo(0, 0);
            } else {
              mTxtBoardContent.setText(Html.fromHtml(htmlText));
              // LinkMovementMethod makes links inside the HTML body tappable. The plain-text path
              // does not set it.
              mTxtBoardContent.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // Clearing the container drops the images from the previously opened article. The body
            // TextView is then added back first, so it always sits above the images.
            layBoardContent.removeAllViews();
            layBoardContent.addView(mTxtBoardContent);
            // selectedBlogIdx keeps the server-side idx of the opened article, not the list
            // position.
            selectedBlogIdx = mBoardList.get(position).getIdx();
            // Each entry in getImage() adds one ImageView, in list order.
            for (int i = 0; i < mBoardList.get(position).getImage().size(); i++) {
              // This matches ".pdf" anywhere in the path, not only at the end. For example,
              // "a.pdf?x=1" counts as a PDF.
              final boolean isPdf = mBoardList.get(position).getImage().get(i).contains(".pdf");
              ImageView imageContent = new ImageView(layBoardContent.getContext());
              LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
              // These margins are raw pixels, not dp, so their visual size varies with screen
              // density.
              imageLayoutParams.setMargins(10, 5, 10, 5);
              imageContent.setLayoutParams(imageLayoutParams);

              // A new ImageLoader is built for each image. Any cache it shares is up to
              // ImageLoader itself.
              ImageLoader imgLoader = new ImageLoader(getApplicationContext());
              String src = mBoardList.get(position).getImage().get(i);
              if (isPdf) {
                // PDFs get a fixed placeholder icon instead of a download.
                imageContent.setImageResource(R.drawable.img_pdf);
              } else {
                imgLoader.DisplayImage(mBoardList.get(position).getImage().get(i), 0, imageContent);
              }

              layBoardContent.addView(imageContent);

              List<String> imageUrls = mBoardList.get(position).getImageUrl();
              // getImageUrl() may be shorter than getImage(). An image without a matching link
              // entry, or with an empty one, is shown without a tap action.
              if (imageUrls.size() <= i) {
                continue;
              }
              final String imageUrl = imageUrls.get(i);
              if (imageUrl.isEmpty()) {
                continue;
              }
              String[] protocol = imageUrl.split("://");
              // Because && binds tighter than ||, this reads as (a scheme with a non-empty rest)
              // or isPdf. A PDF only needs a non-empty link entry to reach this point.
              if (protocol.length >= 2 && !protocol[1].isEmpty() || isPdf) {
                final Intent intent = new Intent();
                if (isPdf) {
                  // A PDF opens through the Google Docs viewer. The viewer is given src, the image
                  // path, not the link entry.
                  intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse("https://docs.google.com/viewer?url=" + src));
                } else {
                  // The scheme comparison is case-sensitive. "HTTP" or any scheme other than http,
                  // https, tel and sms leaves the intent with no action set.
                  switch (protocol[0]) {
                  case "http":
                  case "https":
                    // The full original link is passed for http and https, not just the part after
                    // "://".
                    intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(imageUrl));
                    break;
                  case "tel":
                    intent.setAction(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + protocol[1]));
                    break;
                  case "sms":
                    // The SMS recipient is passed as the "address" extra on the SMS MIME type, not
                    // as URI data.
                    intent.setAction(Intent.ACTION_VIEW).setType("vnd.android-dir/mms-sms").putExtra("address", protocol[1]);
                    break;
                  }
                }
                // 画像のクリック時の処理を設定。
                imageContent.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                      // Each listener captures its own final intent, so every image opens its own
                      // link.
                      startActivity(intent);
                    }
                  });
              }
            }
            // The detail view is shown only after all images have been added.
            setBoardDetail(true);
          } else {
            mLinBoardDetail.setVisibility(View.GONE);
            mLinImageDetail.setVisibility(View.VISIBLE);
            mLinBoardList.setVisibility(View.GONE);
            mBtnBoardBack.setVisibility(View.VISIBLE);
            // Image-menu entries are maps read by the keys "single_data", "single_img" and
            // "single_title". A missing key yields null text or a null image path.
            HashMap<String, String> image = mImageMenuList.get(position);
            mTxtImageContent.setText(image.get("single_data"));
            ImageLoader il = new ImageLoader(getApplicationContext());
            il.DisplayImage(image.get("single_img"), 0, mImgImage);
            // In image-menu mode, the board header title is reused to show the entry's title.
            TextView txt = (TextView) findViewById(R.id.board_title);
            txt.setText(image.get("single_title"));
          }
        }
      });

    if (EBookDataViewer.isLargeScreen()) {
      mTxtMainTitle.setVisibility(View.VISIBLE);
      // On large screens the main title is made visible but blank. Text is expected to be set
      // elsewhere.
      mTxtMainTitle.setText("");
    } else {
      mTxtMainTitle.setVisibility(View.GONE);
    }

    /** 色変更 **/
    RelativeLayout layCateTop = (RelativeLayout) findViewById(R.id.lay_cate_top);
    RelativeLayout laySearchTop = (RelativeLayout) findViewById(R.id.lay_search_top);
    RelativeLayout layLineUpTop = (RelativeLayout) findViewById(R.id.lay_lineup_top);
    LinearLayout layMainBottom = (LinearLayout) findViewById(R.id.lay_main_bottom);
    RelativeLayout layBoardTop = (RelativeLayout) findViewById(R.id.lay_board_top);
    RelativeLayout layImgMenu2Top = (RelativeLayout) findViewById(R.id.lay_imgMenu2_top);
    layEnterprTop = (RelativeLayout) findViewById(R.id.lay_enterpr_top);
    RelativeLayout layMovieTop = (RelativeLayout) findViewById(R.id.lay_movie_top);
    FrameLayout layMybookTop = (FrameLayout) findViewById(R.id.lay_mybook_top);
    TextView txt_board_title = (TextView) findViewById(R.id.board_title);
    TextView txt_menuImg2_title = (TextView) findViewById(R.id.menu_img2_title);
    TextView txt_movie_title = (TextView) findViewById(R.id.movie_title);
    // This brown is the default movie title colour. Every theme except "base" replaces it.
    txt_movie_title.setTextColor(Color.parseColor("#FF9C5007"));
    // A null themeColor leaves all bars and buttons with their layout defaults. A value matching
    // no case skips the colour switch but still runs the button-drawable block below.
    if (EBookEnterpr.themeColor != null) {
      switch (EBookEnterpr.themeColor) {
      case "orange":
        layMainBottom.setBackgroundColor(Color.parseColor("#ff7a1d"));
        layLineUpTop.setBackgroundColor(Color.parseColor("#ff7a1d"));
        mBtnBottomMyBook.setBackgroundColor(Color.parseColor("#ff7a1d"));
        layMybookTop.setBackgroundColor(Color.parseColor("#ff7a1d"));
        layMovieTop.setBackgroundColor(Color.parseColor("#ff7a1d"));
        // mapThemeColor "color" stores the highlight colour for the theme. In this case it equals
        // the home button's background.
        mapThemeColor.put("color", "#DF7028");
        // 他メニュースレッド色変更
        layCateTop.setBackgroundColor(Color.parseColor("#ff7a1d"));
        laySearchTop.setBackgroundColor(Color.parseColor("#ff7a1d"));
        // layMainBottom is set twice in each theme case. The second call wins.
        layMainBottom.setBackgroundColor(Color.parseColor("#ff7a1d"));
        layBoardTop.setBackgroundColor(Color.parseColor("#ff7a1d"));
        layImgMenu2Top.setBackgroundColor(Color.parseColor("#ff7a1d"));
        layEnterprTop.setBackgroundColor(Color.parseColor("#ff7a1d"));
        mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
        txt_board_title.setTextColor(Color.WHITE);
        txt_menuImg2_title.setTextColor(Color.WHITE);
        txt_movie_title.setTextColor(Color.WHITE);
        // Only the home button is highlighted at start. Clearing the others also overrides the
        // MyBook background set a few lines above.
        mBtnBottomHome.setBackgroundColor(Color.parseColor("#DF7028"));
        mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);

        mRelLibTopMenu.setBackgroundColor(Color.parseColor("#ff7a1d"));
        break;
      case "base":
        // The "base" theme changes only the bottom bar and the footer highlight. It keeps every
        // top bar and button drawable from the layout.
        layMainBottom.setBackgroundResource(R.drawable.viewer_back_bar_bottom);
        mapThemeColor.put("color", "#ffba6711");
        //ルートメニュー色変更、その時、他のボタンのcolor色を消す
        mBtnBottomHome.setBackgroundColor(Color.parseColor("#ffba6711"));
        mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
        break;
      case "walnut":
        layMainBottom.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
        layLineUpTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
        mBtnBottomMyBook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
        layMybookTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
        layMovieTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
        mapThemeColor.put("color", "#623520");
        // 他メニュースレッド色変更
        layCateTop.setBackgroundResource(R.drawable.viewer_back_bar_top_walnut);
        laySearchTop.setBackgroundResource(R.drawable.viewer_back_bar_top_walnut);
        // The walnut, blue, green and pink themes end with the top-bar drawable on layMainBottom,
        // because this later call replaces the bottom-bar drawable set first.
        layMainBottom.setBackgroundResource(R.drawable.viewer_back_bar_top_walnut);
        layBoardTop.setBackgroundResource(R.drawable.viewer_back_bar_top_walnut);
        layImgMenu2Top.setBackgroundResource(R.drawable.viewer_back_bar_top_walnut);
        layEnterprTop.setBackgroundResource(R.drawable.viewer_back_bar_top_walnut);
        mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
        txt_board_title.setTextColor(Color.WHITE);
        txt_menuImg2_title.setTextColor(Color.WHITE);
        txt_movie_title.setTextColor(Color.WHITE);
        mBtnBottomHome.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
        mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);

        mRelLibTopMenu.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
        break;
      case "blue":
        layMainBottom.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
        layLineUpTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
        mBtnBottomMyBook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
        layMybookTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
        layMovieTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
        mapThemeColor.put("color", "#0F83BF");
        // 他メニュースレッド色変更
        layCateTop.setBackgroundResource(R.drawable.viewer_back_bar_top_blue);
        laySearchTop.setBackgroundResource(R.drawable.viewer_back_bar_top_blue);
        layMainBottom.setBackgroundResource(R.drawable.viewer_back_bar_top_blue);
        layBoardTop.setBackgroundResource(R.drawable.viewer_back_bar_top_blue);
        layImgMenu2Top.setBackgroundResource(R.drawable.viewer_back_bar_top_blue);
        layEnterprTop.setBackgroundResource(R.drawable.viewer_back_bar_top_blue);
        mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
        txt_board_title.setTextColor(Color.WHITE);
        txt_menuImg2_title.setTextColor(Color.WHITE);
        txt_movie_title.setTextColor(Color.WHITE);
        mBtnBottomHome.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
        mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);

        mRelLibTopMenu.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
        break;
      case "skyblue":
        layMainBottom.setBackgroundColor(Color.parseColor("#47C4F0"));
        layLineUpTop.setBackgroundColor(Color.parseColor("#47C4F0"));
        mBtnBottomMyBook.setBackgroundColor(Color.parseColor("#47C4F0"));
        layMybookTop.setBackgroundColor(Color.parseColor("#47C4F0"));
        layMovieTop.setBackgroundColor(Color.parseColor("#47C4F0"));
        mapThemeColor.put("color", "#3BC2E6");
        // 他メニュースレッド色変更
        layCateTop.setBackgroundColor(Color.parseColor("#47C4F0"));
        laySearchTop.setBackgroundColor(Color.parseColor("#47C4F0"));
        layMainBottom.setBackgroundColor(Color.parseColor("#47C4F0"));
        layBoardTop.setBackgroundColor(Color.parseColor("#47C4F0"));
        layImgMenu2Top.setBackgroundColor(Color.parseColor("#47C4F0"));
        layEnterprTop.setBackgroundColor(Color.parseColor("#47C4F0"));
        mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
        txt_board_title.setTextColor(Color.WHITE);
        txt_menuImg2_title.setTextColor(Color.WHITE);
        txt_movie_title.setTextColor(Color.WHITE);
        mBtnBottomHome.setBackgroundColor(Color.parseColor("#3BC2E6"));
        mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);

        mRelLibTopMenu.setBackgroundColor(Color.parseColor("#47C4F0"));
        break;
      case "green":
        layMainBottom.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
        layLineUpTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
        mBtnBottomMyBook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
        layMybookTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
        layMovieTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
        mapThemeColor.put("color", "#439F75");
        // 他メニュースレッド色変更
        layCateTop.setBackgroundResource(R.drawable.viewer_back_bar_top_green);
        laySearchTop.setBackgroundResource(R.drawable.viewer_back_bar_top_green);
        layMainBottom.setBackgroundResource(R.drawable.viewer_back_bar_top_green);
        layBoardTop.setBackgroundResource(R.drawable.viewer_back_bar_top_green);
        layImgMenu2Top.setBackgroundResource(R.drawable.viewer_back_bar_top_green);
        layEnterprTop.setBackgroundResource(R.drawable.viewer_back_bar_top_green);
        mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
        txt_board_title.setTextColor(Color.WHITE);
        txt_menuImg2_title.setTextColor(Color.WHITE);
        txt_movie_title.setTextColor(Color.WHITE);
        mBtnBottomHome.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
        mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);

        mRelLibTopMenu.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
        break;
      case "black":
        layMainBottom.setBackgroundColor(Color.BLACK);
        layLineUpTop.setBackgroundColor(Color.BLACK);
        mBtnBottomMyBook.setBackgroundColor(Color.BLACK);
        // The black theme uses solid colours, not drawables. Its movie bar is set with the other
        // top bars below.
        layMybookTop.setBackgroundColor(Color.BLACK);
        // 他メニュースレッド色変更
        mapThemeColor.put("color", "#4C4D4F");
        layCateTop.setBackgroundColor(Color.parseColor("#000000"));
        laySearchTop.setBackgroundColor(Color.parseColor("#000000"));
        layMainBottom.setBackgroundColor(Color.parseColor("#000000"));
        layBoardTop.setBackgroundColor(Color.parseColor("#000000"));
        layImgMenu2Top.setBackgroundColor(Color.parseColor("#000000"));
        layEnterprTop.setBackgroundColor(Color.parseColor("#000000"));
        layMovieTop.setBackgroundColor(Color.parseColor("#000000"));
        mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
        txt_board_title.setTextColor(Color.WHITE);
        txt_menuImg2_title.setTextColor(Color.WHITE);
        txt_movie_title.setTextColor(Color.WHITE);
        mBtnBottomHome.setBackgroundColor(Color.parseColor("#4C4D4F"));
        mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);

        mRelLibTopMenu.setBackgroundColor(Color.parseColor("#000000"));
        break;
      case "pink":
        layMainBottom.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
        layLineUpTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
        mBtnBottomMyBook.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
        layMybookTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
        layMovieTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
        mapThemeColor.put("color", "#D37499");
        // 他メニュースレッド色変更
        layCateTop.setBackgroundResource(R.drawable.viewer_back_bar_top_pink);
        laySearchTop.setBackgroundResource(R.drawable.viewer_back_bar_top_pink);
        layMainBottom.setBackgroundResource(R.drawable.viewer_back_bar_top_pink);
        layBoardTop.setBackgroundResource(R.drawable.viewer_back_bar_top_pink);
        layImgMenu2Top.setBackgroundResource(R.drawable.viewer_back_bar_top_pink);
        layEnterprTop.setBackgroundResource(R.drawable.viewer_back_bar_top_pink);
        mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
        txt_board_title.setTextColor(Color.WHITE);
        txt_menuImg2_title.setTextColor(Color.WHITE);
        txt_movie_title.setTextColor(Color.WHITE);
        mBtnBottomHome.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
        mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);

        mRelLibTopMenu.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
        break;
      case "ivory":
        layMainBottom.setBackgroundColor(Color.parseColor("#bf8b6c"));
        layLineUpTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
        mBtnBottomMyBook.setBackgroundColor(Color.parseColor("#bf8b6c"));
        layMybookTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
        layMovieTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
        // In the ivory theme the stored highlight (#B87A55) differs slightly from the home
        // button's background (#B67854).
        mapThemeColor.put("color", "#B87A55");
        // 他メニュースレッド色変更
        layCateTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
        laySearchTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
        layMainBottom.setBackgroundColor(Color.parseColor("#bf8b6c"));
        layBoardTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
        layImgMenu2Top.setBackgroundColor(Color.parseColor("#bf8b6c"));
        layEnterprTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
        mRelLibTopMenu.setBackgroundColor(Color.parseColor("#bf8b6c"));
        mTxtEnterTitle.setTextColor(Color.parseColor("#ffffff"));
        txt_board_title.setTextColor(Color.WHITE);
        txt_menuImg2_title.setTextColor(Color.WHITE);
        txt_movie_title.setTextColor(Color.WHITE);
        mBtnBottomHome.setBackgroundColor(Color.parseColor("#B67854"));
        mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);
        break;
      case "white":
        // 他メニュースレッド色変更
        layMainBottom.setBackgroundColor(Color.parseColor("#ffffff"));
        layLineUpTop.setBackgroundColor(Color.parseColor("#ffffff"));
        mBtnBottomMyBook.setBackgroundColor(Color.parseColor("#ffffff"));
        layMybookTop.setBackgroundColor(Color.parseColor("#ffffff"));
        layMovieTop.setBackgroundColor(Color.parseColor("#ffffff"));
        // White is the only theme with dark text and icons, so the footer labels and the fifth
        // icon are switched to black here.
        mapThemeColor.put("color", "#E2E3E7");
        layCateTop.setBackgroundColor(Color.parseColor("#ffffff"));
        laySearchTop.setBackgroundColor(Color.parseColor("#ffffff"));
        layMainBottom.setBackgroundColor(Color.parseColor("#ffffff"));
        layBoardTop.setBackgroundColor(Color.parseColor("#ffffff"));
        layImgMenu2Top.setBackgroundColor(Color.parseColor("#ffffff"));
        layEnterprTop.setBackgroundColor(Color.parseColor("#ffffff"));
        mRelLibTopMenu.setBackgroundColor(Color.parseColor("#ffffff"));
        mTxtEnterTitle.setTextColor(Color.parseColor("#000000"));
        txt_board_title.setTextColor(Color.BLACK);
        txt_menuImg2_title.setTextColor(Color.BLACK);
        txt_movie_title.setTextColor(Color.BLACK);
        mBtnBottomHome.setBackgroundColor(Color.parseColor("#E2E3E7"));
        mBtnBottomCompanyInfo.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomLib.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMyBook.setBackgroundColor(Color.TRANSPARENT);
        mBtnBottomMenu.setBackgroundColor(Color.TRANSPARENT);

        //メニューボタンの部分色変更
        imgMenu5.setImageResource(R.drawable.more_black);

        tvMenu1.setTextColor(Color.BLACK);
        tvMenu2.setTextColor(Color.BLACK);
        tvMenu3.setTextColor(Color.BLACK);
        tvMenu4.setTextColor(Color.BLACK);
        ((TextView) findViewById(R.id.tv_bottom_menu5)).setTextColor(Color.BLACK);
        break;
      }

      // Every theme except "base" replaces the button drawables. White uses the "_black" set and
      // every other value uses the "_other" set. This includes unknown values.
      if (!EBookEnterpr.themeColor.equals("base")) {
        if (EBookEnterpr.themeColor.equals("white")) {
          /* ここでapi色変更時、それに関するのボタン状態の色も変える */
          /* 「カテゴリー」ボタン */
          StateListDrawable drawableMove = new StateListDrawable();
          // In each StateListDrawable the empty state set must be added last. The first matching
          // state wins, and an empty set matches everything.
          drawableMove.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.lib_btn_category_press_black));
          drawableMove.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.lib_btn_category_press_black));
          drawableMove.addState(new int[]{},
                                getResources().getDrawable(R.drawable.lib_btn_category_normal_black));
          mBtnCategory.setBackgroundDrawable(drawableMove);
          /* end*/

          StateListDrawable lineupDrawable = new StateListDrawable();
          lineupDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.lib_btn_lineup_press_black));
          lineupDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.lib_btn_lineup_press_black));
          lineupDrawable.addState(new int[]{},
                                  getResources().getDrawable(R.drawable.lib_btn_lineup_normal_black));
          findViewById(R.id.pageLibMenuBtnLineup).setBackgroundDrawable(lineupDrawable);
          //表示切替ボタン
          StateListDrawable displayDrawable = new StateListDrawable();

          // The display toggle keys on state_selected, not pressed. The selected state shows the
          // grid icon and the default shows the list icon, so whoever toggles the layout must also
          // toggle setSelected on this button.
          displayDrawable.addState(new int[]{
              android.R.attr.state_selected
            }, getResources().getDrawable(R.drawable.lib_btn_display_grid_normal_black));
          displayDrawable.addState(new int[]{},
                                   getResources().getDrawable(R.drawable.lib_btn_display_list_normal_black));
          mImgBtnDisplay.setImageDrawable(displayDrawable);

          //「検索」ボタン
          StateListDrawable searchDrawable = new StateListDrawable();
          searchDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.lib_btn_search_press_black));
          searchDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.lib_btn_search_press_black));
          searchDrawable.addState(new int[]{},
                                  getResources().getDrawable(R.drawable.lib_btn_search_normal_black));
          mImgBtnSearch.setImageDrawable(searchDrawable);
          ((ImageButton) findViewById(R.id.pageSearchBtnSearch)).setImageDrawable(searchDrawable);

          // 「戻る」ボタン（探す・カテゴリー・ライン）
          StateListDrawable backDrawable = new StateListDrawable();
          backDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.viewer_btn_back_press_black));
          backDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.viewer_btn_back_press_black));
          backDrawable.addState(new int[]{},
                                getResources().getDrawable(R.drawable.viewer_btn_back_normal_black));
          ((ImageButton) findViewById(R.id.pageSearchBtnBack)).setImageDrawable(backDrawable);
          ((ImageButton) findViewById(R.id.pageCategoryBtnBack)).setImageDrawable(backDrawable);
          ((ImageButton) findViewById(R.id.pageLineupBtnBack)).setImageDrawable(backDrawable);
          ((ImageButton) mBtnBoardBack).setImageDrawable(backDrawable);
          // One back drawable instance is shared by the search, category, line-up, board and
          // place-back buttons.
          mImgBtnPlaceBack.setImageDrawable(backDrawable);

          mTxtCateTitle.setTextColor(Color.BLACK);
          mTxtMainTitle.setTextColor(Color.BLACK);
          mTxtMyLibTitle.setTextColor(Color.BLACK);
          // 独自ライン
          ((TextView) findViewById(R.id.txt_lib_line_title)).setTextColor(Color.BLACK);

          /** マイブック編集ボタン **/

          StateListDrawable confirmDrawable = new StateListDrawable();
          confirmDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.my_books_btn_confirm_press_black));
          confirmDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.my_books_btn_confirm_press_black));
          confirmDrawable.addState(new int[]{},
                                   getResources().getDrawable(R.drawable.my_books_btn_confirm_normal_black));
          ((ImageButton) findViewById(R.id.imgbtn_mybook_act_confirm)).setImageDrawable(confirmDrawable);


          StateListDrawable deleteDrawable = new StateListDrawable();
          deleteDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.my_books_btn_delete_press_black));
          deleteDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.my_books_btn_delete_press_black));
          deleteDrawable.addState(new int[]{},
                                  getResources().getDrawable(R.drawable.my_books_btn_delete_normal_black));
          ((ImageButton) findViewById(R.id.imgbtn_mybook_act_del)).setImageDrawable(deleteDrawable);


          StateListDrawable moveDrawable = new StateListDrawable();
          moveDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.my_books_btn_book_move_press_black));
          moveDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.my_books_btn_book_move_press_black));
          moveDrawable.addState(new int[]{},
                                getResources().getDrawable(R.drawable.my_books_btn_book_move_normal_black));
          ((ImageButton) findViewById(R.id.imgbtn_mybook_act_move)).setImageDrawable(moveDrawable);

          StateListDrawable collectionDrawable = new StateListDrawable();
          collectionDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.my_books_btn_collection_press_black));
          // Unlike the other white-theme buttons, the collection button's focused state uses its
          // normal image, not its pressed image.
          collectionDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.my_books_btn_collection_normal_black));
          collectionDrawable.addState(new int[]{},
                                      getResources().getDrawable(R.drawable.my_books_btn_collection_normal_black));
          ((ImageButton) findViewById(R.id.pageMyBooksBtnCollection)).setImageDrawable(collectionDrawable);


          StateListDrawable editDrawable = new StateListDrawable();
          editDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.my_books_btn_edit_press_black));
          editDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.my_books_btn_edit_press_black));
          editDrawable.addState(new int[]{},
                                getResources().getDrawable(R.drawable.my_books_btn_edit_normal_black));
          ((ImageButton) findViewById(R.id.pageMyBooksBtnEdit)).setImageDrawable(editDrawable);

          StateListDrawable imgBtnConfirmDrawable = new StateListDrawable();
          imgBtnConfirmDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.my_books_btn_confirm_press_black));
          imgBtnConfirmDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.my_books_btn_confirm_press_black));
          imgBtnConfirmDrawable.addState(new int[]{},
                                         getResources().getDrawable(R.drawable.my_books_btn_confirm_normal_black));
          // mImgBtnConfirm gets its own drawable with the same images as the MyBook confirm
          // button.
          mImgBtnConfirm.setImageDrawable(imgBtnConfirmDrawable);

          /** end **/
        } else {
          /* ここでapi色変更時、それに関するのボタン状態の色も変える */
          /* 「カテゴリー」ボタン */
          StateListDrawable drawableMove = new StateListDrawable();
          drawableMove.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.lib_btn_category_press_other));
          drawableMove.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.lib_btn_category_press_other));
          drawableMove.addState(new int[]{},
                                getResources().getDrawable(R.drawable.lib_btn_category_normal_other));
          mBtnCategory.setBackgroundDrawable(drawableMove);
          /* end*/

          StateListDrawable lineupDrawable = new StateListDrawable();
          lineupDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.lib_btn_lineup_press_other));
          lineupDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.lib_btn_lineup_press_other));
          lineupDrawable.addState(new int[]{},
                                  getResources().getDrawable(R.drawable.lib_btn_lineup_normal_other));
          findViewById(R.id.pageLibMenuBtnLineup).setBackgroundDrawable(lineupDrawable);
          //表示切替ボタン
          StateListDrawable displayDrawable = new StateListDrawable();
          displayDrawable.addState(new int[]{
              android.R.attr.state_selected
            }, getResources().getDrawable(R.drawable.lib_btn_display_grid_normal_other));
          displayDrawable.addState(new int[]{},
                                   getResources().getDrawable(R.drawable.lib_btn_display_list_normal_other));
          mImgBtnDisplay.setImageDrawable(displayDrawable);
          //「検索」ボタン
          StateListDrawable searchDrawable = new StateListDrawable();
          searchDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.lib_btn_search_press_other));
          searchDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.lib_btn_search_press_other));
          searchDrawable.addState(new int[]{},
                                  getResources().getDrawable(R.drawable.lib_btn_search_normal_other));
          mImgBtnSearch.setImageDrawable(searchDrawable);
          ((ImageButton) findViewById(R.id.pageSearchBtnSearch)).setImageDrawable(searchDrawable);


          // 「戻る」ボタン（探す・カテゴリー・ライン）
          StateListDrawable backDrawable = new StateListDrawable();
          backDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.viewer_btn_back_press_other));
          backDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.viewer_btn_back_press_other));
          backDrawable.addState(new int[]{},
                                getResources().getDrawable(R.drawable.viewer_btn_back_normal_other));
          ((ImageButton) findViewById(R.id.pageSearchBtnBack)).setImageDrawable(backDrawable);
          ((ImageButton) findViewById(R.id.pageCategoryBtnBack)).setImageDrawable(backDrawable);
          ((ImageButton) findViewById(R.id.pageLineupBtnBack)).setImageDrawable(backDrawable);
          ((ImageButton) mBtnBoardBack).setImageDrawable(backDrawable);
          mImgBtnPlaceBack.setImageDrawable(backDrawable);

          /** マイブック編集ボタン **/

          StateListDrawable confirmDrawable = new StateListDrawable();
          confirmDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.my_books_btn_confirm_press_other));
          confirmDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.my_books_btn_confirm_press_other));
          confirmDrawable.addState(new int[]{},
                                   getResources().getDrawable(R.drawable.my_books_btn_confirm_normal_other));
          ((ImageButton) findViewById(R.id.imgbtn_mybook_act_confirm)).setImageDrawable(confirmDrawable);


          StateListDrawable deleteDrawable = new StateListDrawable();
          deleteDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.my_books_btn_delete_press_other));
          deleteDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.my_books_btn_delete_press_other));
          deleteDrawable.addState(new int[]{},
                                  getResources().getDrawable(R.drawable.my_books_btn_delete_normal_other));
          ((ImageButton) findViewById(R.id.imgbtn_mybook_act_del)).setImageDrawable(deleteDrawable);


          StateListDrawable moveDrawable = new StateListDrawable();
          moveDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.my_books_btn_book_move_press_other));
          moveDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.my_books_btn_book_move_press_other));
          moveDrawable.addState(new int[]{},
                                getResources().getDrawable(R.drawable.my_books_btn_book_move_normal_other));
          ((ImageButton) findViewById(R.id.imgbtn_mybook_act_move)).setImageDrawable(moveDrawable);

          StateListDrawable collectionDrawable = new StateListDrawable();
          collectionDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.my_books_btn_collection_press_other));
          collectionDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.my_books_btn_collection_press_other));
          collectionDrawable.addState(new int[]{},
                                      getResources().getDrawable(R.drawable.my_books_btn_collection_normal_other));
          ((ImageButton) findViewById(R.id.pageMyBooksBtnCollection)).setImageDrawable(collectionDrawable);


          StateListDrawable editDrawable = new StateListDrawable();
          editDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.my_books_btn_edit_press_other));
          editDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.my_books_btn_edit_press_other));
          editDrawable.addState(new int[]{},
                                getResources().getDrawable(R.drawable.my_books_btn_edit_normal_other));
          ((ImageButton) findViewById(R.id.pageMyBooksBtnEdit)).setImageDrawable(editDrawable);


          StateListDrawable imgBtnConfirmDrawable = new StateListDrawable();
          imgBtnConfirmDrawable.addState(new int[]{
              android.R.attr.state_pressed
            }, getResources().getDrawable(R.drawable.my_books_btn_confirm_press_other));
          imgBtnConfirmDrawable.addState(new int[]{
              android.R.attr.state_focused
            }, getResources().getDrawable(R.drawable.my_books_btn_confirm_press_other));
          imgBtnConfirmDrawable.addState(new int[]{},
                                         getResources().getDrawable(R.drawable.my_books_btn_confirm_normal_other));
          mImgBtnConfirm.setImageDrawable(imgBtnConfirmDrawable);

          // The non-white themes use white titles on coloured bars, mirroring the black titles set
          // in the white branch.
          mTxtCateTitle.setTextColor(Color.WHITE);
          mTxtMainTitle.setTextColor(Color.WHITE);
          mTxtMyLibTitle.setTextColor(Color.WHITE);
          /** end **/

          //独自ライン
          TextView txt_lib_line_title = (TextView) findViewById(R.id.txt_lib_line_title);
          txt_lib_line_title.setTextColor(Color.WHITE);
        }
      }
    }
  }

	// Requests the top image size matching the screen mode
	private void getTopImg(int screenmode) {
		switch(screenmode){
		case 10:
			EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.top_480, "");
			break;
		case 11:
			EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.top_600, "");
			break;
		case 12:
			EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.top_720, "");
			break;
		case 13:
			EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.top_800, "");
			break;
		default: break;
		}
		// The bundled top drawable is always registered after the request. Screen modes other than
		// 10 to 13 request nothing and rely only on it.
		EBookData.getIns().setEnterTopDraw(R.drawable.top);
	}

	public void drawTopImage() {
		Bitmap bitmap = EnterpriseUtil.getImageBitmap(EBookMainTop.this, filename);
		BitmapDrawable drawable = null;
		try{
			drawable = new BitmapDrawable(bitmap);
			mLayTop.setBackgroundDrawable(drawable);
		}catch (Exception e) {
			// If wrapping or applying the bitmap fails, the bitmap is recycled so its memory is
			// freed rather than left unattached.
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
	}

	@Override
	public void onBackPressed() {
		showQuesMsg();
	}

	private void showQuesMsg() {
		// Not cancelable, so back or an outside tap cannot dismiss it. Only Yes or No close it.
		AlertDialog quesExitDialog = new AlertDialog.Builder(
				EBookMainTop.this).setCancelable(false)
				.setMessage(R.string.quit_question_msg)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Secret mode is switched off before finishing, so the next entry starts
						// in normal mode.
						EBookDataViewer.setSecretMode(false);
						EBookMainTop.this.finish();
					}
				}).setNegativeButton(R.string.no,null).create();
		quesExitDialog.show();
	}

	private void recycleMovie(){
		// The movie and list panels are expected to nest as ScrollView, then LinearLayout, then
		// one LinearLayout per book. Any other structure makes these casts fail.
		ScrollView movieScrollView = (ScrollView)mLinearLayLibraryMovie.getChildAt(0);
		LinearLayout movieLinearLayCover = (LinearLayout)movieScrollView.getChildAt(0);
		int totalBook = movieLinearLayCover.getChildCount();
		for(int i=0; i<totalBook; i ++){
			LinearLayout movieLinearLay1Cover = (LinearLayout)movieLinearLayCover.getChildAt(i);
			LinearLayout movieLinearLay2Cover = (LinearLayout)movieLinearLay1Cover.getChildAt(0);
			ImageView movieImgViewCover = (ImageView)movieLinearLay2Cover.getChildAt(0);
			Drawable drawable = movieImgViewCover.getDrawable();
			if(drawable != null && drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
				Bitmap logoBitmap = bitmapDrawable.getBitmap();
				// mMovieBitmap is shared across the movie covers and is deliberately kept. Only
				// the per-cover bitmaps are recycled, so recycling it here would break every view
				// still drawing it.
				if(logoBitmap != null && !logoBitmap.isRecycled() && logoBitmap != mMovieBitmap)  {
					logoBitmap.recycle();
					EBookUtil.LogI("EBookMainTop", "bitmap recycle "+i);
				}
			}
			stripImageView(movieImgViewCover);
		}
		System.gc();
	}

	private void recycleCover(){
		int totalRow = mLinearLayLibrary.getChildCount();
		for(int i=0; i<totalRow; i ++){
			LinearLayout linearLayRow = (LinearLayout)mLinearLayLibrary.getChildAt(i);
			int totalBook = linearLayRow.getChildCount();
			for(int j=0; j<totalBook; j++){
				LinearLayout linearLayCover = (LinearLayout)linearLayRow.getChildAt(j);
				FrameLayout frameCover = (FrameLayout)linearLayCover.getChildAt(1);

				ImageView imgviewCover = (ImageView)frameCover.getChildAt(0);
				Drawable drawable = imgviewCover.getDrawable();
				if(drawable != null && drawable instanceof BitmapDrawable){
					BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
					Bitmap logoBitmap = bitmapDrawable.getBitmap();
					if(logoBitmap != null && !logoBitmap.isRecycled())  {
						logoBitmap.recycle();
						EBookUtil.LogI("EBookMainTop", "bitmap recycle "+j);
					}
				}
				stripImageView(imgviewCover);

				// Children 2 to 4 of each cover frame are overlays. They are hidden so a recycled
				// slot shows no stale state. This relies on a fixed child order in the frame.
				frameCover.getChildAt(2).setVisibility(View.GONE);
				frameCover.getChildAt(3).setVisibility(View.GONE);
				frameCover.getChildAt(4).setVisibility(View.GONE);
			}
		}
		System.gc();
	}

	private void recycleListCover(){
		ScrollView movieScrollView = (ScrollView)mLinearLayLibraryList.getChildAt(0);
		LinearLayout listLinearLayCover = (LinearLayout)movieScrollView.getChildAt(0);
		int totalBook = listLinearLayCover.getChildCount();
		for(int i=0; i<totalBook; i ++){
			LinearLayout listLinearLay1Cover = (LinearLayout)listLinearLayCover.getChildAt(i);
			LinearLayout listLinearLay2Cover = (LinearLayout)listLinearLay1Cover.getChildAt(0);
			FrameLayout frameCover = (FrameLayout)listLinearLay2Cover.getChildAt(0);
			ImageView listImgViewCover = (ImageView)frameCover.getChildAt(0);
			// In list rows the frame's overlays are children 1 to 3, one lower than in the grid
			// layout.
			frameCover.getChildAt(1).setVisibility(View.GONE);
			frameCover.getChildAt(2).setVisibility(View.GONE);
			frameCover.getChildAt(3).setVisibility(View.GONE);

			Drawable drawable = listImgViewCover.getDrawable();
			if(drawable != null && drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
				Bitmap logoBitmap = bitmapDrawable.getBitmap();
				if(logoBitmap != null && !logoBitmap.isRecycled())  {
					logoBitmap.recycle();
					EBookUtil.LogI("EBookMainTop", "bitmap recycle "+i);
				}
			}
			stripImageView(listImgViewCover);
		}
		System.gc();
	}

	/**
	 * The drawable's callback is cleared and the view's reference is dropped, so the drawable no
	 * longer holds the view. It does nothing when there is no drawable.
	 */
	void stripImageView(ImageView imageView) {
		if(imageView != null && imageView.getDrawable() != null){
			Drawable drawable = imageView.getDrawable();
			drawable.setCallback(null);
			imageView.setImageDrawable(null);
			Resources res = imageView.getResources();
			res.flushLayoutCache();
			imageView.destroyDrawingCache();
		}
	}

	private void initCover(){

		// Cover layout is sized only once. After it succeeds, mIsMesure stops any later call from
		// recomputing and reapplying the params.
		if(mIsMesure)return;
		int totalRow = mLinearLayLibrary.getChildCount();
		// This assumes at least one row with at least one cover, and uses that first cell as the
		// size reference for every row.
		LinearLayout linearLayTest = (LinearLayout)((LinearLayout)mLinearLayLibrary.getChildAt(0)).getChildAt(0);
		EBookUtil.LogI("EBookMainTop", "width : "+linearLayTest.getWidth() );
		// A width below 1 means the first cover has not been laid out yet. The method returns
		// without setting mIsMesure, so a later call can retry once sizes are known.
		if(linearLayTest.getWidth() < 1) return;
		int viewHeight = linearLayTest.getHeight();
		int viewWidth = linearLayTest.getWidth();
		LinearLayout.LayoutParams params_lLay = null;
		LinearLayout.LayoutParams params_text = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

		int padding = 0;
		int paddingImg = 0;
		if(EBookDataViewer.isLargeScreen()){
			// On large screens a cover is 60% of the sample cell width, with height 1.33 times
			// that. For example, a width of 500 gives 500 - 200 = 300 wide and 399 high.
			int delta2 = viewWidth-((int)(viewWidth/2.5f));
			params_lLay = new LinearLayout.LayoutParams(delta2,(int)((delta2)*1.33f));
			padding = (int)((float)(viewHeight)/8.5f);
			int padding2 = (int)((float)(viewWidth)/7f);
			paddingImg = (int)((float)(delta2)/12.5f);
			params_text.setMargins((int)(0.1f*delta2), 0, (int)(0.12f*delta2), 0);

			for(int i=0;i<totalRow;i++){
				LinearLayout linearLay = (LinearLayout)mLinearLayLibrary.getChildAt(i);
				linearLay.setPadding(padding2, 0, padding2, padding);
				int totalNumCover = linearLay.getChildCount();
				for(int j=0;j<totalNumCover;j++){
					LinearLayout linearLay2 = (LinearLayout)linearLay.getChildAt(j);
					TextView txtview = (TextView)linearLay2.getChildAt(0);
					txtview.setLayoutParams(params_text);
					FrameLayout frameLay = (FrameLayout)linearLay2.getChildAt(1);
					frameLay.setLayoutParams(params_lLay);
					ImageView imgCover = (ImageView)frameLay.getChildAt(0);
					imgCover.setPadding(paddingImg, paddingImg, paddingImg, paddingImg);
				}
			}
		}else{
			// On other screens a cover is about 71% of the cell width, with height 1.37 times
			// that. For example, a width of 350 gives 350 - 100 = 250 wide and 342 high.
			int delta2 = viewWidth-((int)(viewWidth/3.5f));
			params_lLay = new LinearLayout.LayoutParams(delta2,(int)((delta2)*1.37f));
			padding = (int)((float)(viewHeight)/9f);
			int padding2 = (int)((float)(viewWidth)/7.5f);
			paddingImg = (int)((float)(delta2)/13f);
			params_text.setMargins((int)(0.05f*delta2), (int)(0.05f*delta2), (int)(0.06f*delta2), 0);

			for(int i=0;i<totalRow;i++){
				LinearLayout linearLay = (LinearLayout)mLinearLayLibrary.getChildAt(i);
				linearLay.setPadding(padding2, 0, padding2, padding);
				int totalNumCover = linearLay.getChildCount();
				for(int j=0;j<totalNumCover;j++){
					LinearLayout linearLay2 = (LinearLayout)linearLay.getChildAt(j);
					TextView txtview = (TextView)linearLay2.getChildAt(0);
					txtview.setLayoutParams(params_text);
					FrameLayout frameLay = (FrameLayout)linearLay2.getChildAt(1);
					frameLay.setLayoutParams(params_lLay);
					ImageView imgCover = (ImageView)frameLay.getChildAt(0);
					imgCover.setPadding(paddingImg, paddingImg, paddingImg, paddingImg);
				}
			}
		}

		RelativeLayout.LayoutParams btn_params = new RelativeLayout.LayoutParams((int)(viewWidth/4f), (int)(viewWidth/4f));
		btn_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btn_params.addRule(RelativeLayout.CENTER_VERTICAL);
		mImgBtnPageLeft.setLayoutParams(btn_params);

		btn_params = new RelativeLayout.LayoutParams((int)(viewWidth/4f), (int)(viewWidth/4f));
		btn_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btn_params.addRule(RelativeLayout.CENTER_VERTICAL);
		mImgBtnPageRight.setLayoutParams(btn_params);

		mIsMesure = true;
	}

	
	private void processPageLight(){
		int totalCoverBook = EBookDataViewer.isSecretMode()?EBookData.getIns().getBookListLightSecretCodeTable().size():EBookData.getIns().getBookListLightCodeTable().size();
		int totalPageSetting = mLinearLayLibrary.getChildCount();
		// A grid page holds rows squared covers, so the grid is treated as square. For example, 3
		// rows give 9 per page, and 20 books give ceil(20/9) = 3 pages. With 0 books the total is
		// 0.
		int totalCoverSetting = totalPageSetting*totalPageSetting;
		mTotalPageLight = (int)Math.ceil((double)totalCoverBook/totalCoverSetting);
	}

	private void checkPage() {
		// Buttons follow the page position: the left button shows when there is a page before, the
		// right when there is a page after. If the total is 0 or 1 and the current page is 1, both
		// are hidden.
		if (mCurPage > 1 && mCurPage < mTotalPage) {
			mImgBtnPageLeft.setVisibility(View.VISIBLE);
			mImgBtnPageRight.setVisibility(View.VISIBLE);
		} else if (mCurPage == 1 && mTotalPage > 1) {
			mImgBtnPageLeft.setVisibility(View.GONE);
			mImgBtnPageRight.setVisibility(View.VISIBLE);
		} else if (mCurPage == 1) {
			mImgBtnPageLeft.setVisibility(View.GONE);
			mImgBtnPageRight.setVisibility(View.GONE);
		} else if (mCurPage == mTotalPage) {
			mImgBtnPageLeft.setVisibility(View.VISIBLE);
			mImgBtnPageRight.setVisibility(View.GONE);
		}
	}
	
	private void checkPageLight() {
		// The light page count is recomputed before checking, so the buttons reflect the current
		// secret mode and list size.
		processPageLight();
		if (mCurPage > 1 && mCurPage < mTotalPageLight) {
			mImgBtnPageLeft.setVisibility(View.VISIBLE);
			mImgBtnPageRight.setVisibility(View.VISIBLE);
		} else if (mCurPage == 1 && mTotalPageLight > 1) {
			mImgBtnPageLeft.setVisibility(View.GONE);
			mImgBtnPageRight.setVisibility(View.VISIBLE);
		} else if (mCurPage == 1) {
			mImgBtnPageLeft.setVisibility(View.GONE);
			mImgBtnPageRight.setVisibility(View.GONE);
		} else if (mCurPage == mTotalPageLight) {
			mImgBtnPageLeft.setVisibility(View.VISIBLE);
			mImgBtnPageRight.setVisibility(View.GONE);
		}
	}

	private void processPageList() {
		int totalCoverBook = EBookDataViewer.isSecretMode()?EBookData.getIns().getBookListSecretCodeTable().size():EBookData.getIns().getBookListCodeTable().size();
		int totalCoverSetting = 5;
		// The list view shows 5 books per page. For example, 12 books give ceil(12/5) = 3 pages,
		// and 0 books give 0 pages.
		mTotalPageList = (int) Math.ceil((double) totalCoverBook / totalCoverSetting);
	}
	
	private void processPageListLight(){
		int totalCoverBook = EBookDataViewer.isSecretMode()?EBookData.getIns().getBookListLightSecretCodeTable().size():EBookData.getIns().getBookListLightCodeTable().size();
		int totalCoverSetting = 5;
		mTotalPageListLight = (int) Math.ceil((double) totalCoverBook / totalCoverSetting);
	}

	private void checkPageList() {
		if (mCurPageList > 1 && mCurPageList < mTotalPageList) {
			mImgBtnPageUp.setVisibility(View.VISIBLE);
			mImgBtnPageDown.setVisibility(View.VISIBLE);
		} else if (mCurPageList == 1 && mTotalPageList > 1) {
			mImgBtnPageUp.setVisibility(View.GONE);
			mImgBtnPageDown.setVisibility(View.VISIBLE);
		} else if (mCurPageList == 1) {
			mImgBtnPageUp.setVisibility(View.GONE);
			mImgBtnPageDown.setVisibility(View.GONE);
		} else if (mCurPageList == mTotalPageList) {
			mImgBtnPageUp.setVisibility(View.VISIBLE);
			mImgBtnPageDown.setVisibility(View.GONE);
		}
	}
	
	private void checkPageListLight() {
		if (mCurPageList > 1 && mCurPageList < mTotalPageListLight) {
			mImgBtnPageUp.setVisibility(View.VISIBLE);
			mImgBtnPageDown.setVisibility(View.VISIBLE);
		} else if (mCurPageList == 1 && mTotalPageListLight > 1) {
			mImgBtnPageUp.setVisibility(View.GONE);
			mImgBtnPageDown.setVisibility(View.VISIBLE);
		} else if (mCurPageList == 1) {
			mImgBtnPageUp.setVisibility(View.GONE);
			mImgBtnPageDown.setVisibility(View.GONE);
		} else if (mCurPageList == mTotalPageListLight) {
			mImgBtnPageUp.setVisibility(View.VISIBLE);
			mImgBtnPageDown.setVisibility(View.GONE);
		}
	}


	private void checkPageMyBook() {
		if (mCurPageMyBook > 1 && mCurPageMyBook < mTotalPageMyBook) {
			mImgBtnPageLeft.setVisibility(View.VISIBLE);
			mImgBtnPageRight.setVisibility(View.VISIBLE);
		} else if (mCurPageMyBook == 1 && mTotalPageMyBook > 1) {
			mImgBtnPageLeft.setVisibility(View.GONE);
			mImgBtnPageRight.setVisibility(View.VISIBLE);
		} else if (mCurPageMyBook == 1) {
			mImgBtnPageLeft.setVisibility(View.GONE);
			mImgBtnPageRight.setVisibility(View.GONE);
		} else if (mCurPageMyBook == mTotalPageMyBook) {
			mImgBtnPageLeft.setVisibility(View.VISIBLE);
			mImgBtnPageRight.setVisibility(View.GONE);
		}
	}

	private void startEpubViewer(String BookCode,String Libname) {
		Intent intent = new Intent(this, EBookBridge.class);
		// CLEAR_TOP reuses an existing EBookBridge in the task instead of stacking another one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("bookcodekey", BookCode);
		intent.putExtra("libnamekey", Libname);
		intent.putExtra("bookType", "EPUB");
		EBookMainTop.this.startActivity(intent);
	}

	private void showPdfViewer(String bookCode){
		File filePdf = EBookUtil.getPdfFile(bookCode);
		// When the PDF is missing, the book is marked as not downloaded and removed from the local
		// library, and the user is told the download failed.
		if(filePdf.exists()){

			Uri uri = Uri.fromFile(filePdf);
			Intent intentPdf = new Intent(Intent.ACTION_VIEW);
			intentPdf.setDataAndType(uri, "application/pdf");
			intentPdf.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try{
				startActivity(intentPdf);
			}catch (ActivityNotFoundException anf){
				showAlertDialog(R.string.msg_no_pdf_app);
			}
		}else{
			EBookDBManager.getInstance(EBookMainTop.this).insertPdf(bookCode, false);
			EBookDBManager.getInstance(EBookMainTop.this).deleteMyLib(bookCode);
			showAlertDialog(R.string.msg_download_error);
		}
	}
	
	public String getExtension(String file) {
		// Without a dot, lastIndexOf gives -1 and the whole string is returned. For example,
		// "a.b.docx" gives "docx".
		return file.substring(file.lastIndexOf(".") + 1, file.length());
	}

	private void showMsViewer(String bookCode){
		boolean isExist = true;
		File baseDirFile = null;
		String fileName = EBookDBManager.getInstance(this).getFileMs(bookCode);
		// A null or empty stored name is treated the same as a missing file.
		if(fileName == null||"".equals(fileName)){
			isExist = false;
		}else{
			baseDirFile = EBookUtil.getMsFileOriginal(bookCode, fileName);
			isExist = baseDirFile.exists();
		}

		if(!isExist)	{
			EBookDBManager.getInstance(this).insertMs(bookCode, false);
			EBookDBManager.getInstance(this).deleteMyLib(bookCode);
			showAlertDialog(R.string.msg_download_error);
		}else{
			Intent intent2 = new Intent(Intent.ACTION_VIEW);
			intent2.addCategory(Intent.CATEGORY_DEFAULT);
			// baseDirFile is non-null here, because isExist can only be true when it was assigned.
			String ext = getExtension(baseDirFile.getAbsolutePath());
			if(ext.equalsIgnoreCase("doc") || ext.equalsIgnoreCase("docx")){
				intent2.setDataAndType(Uri.fromFile(baseDirFile), "application/msword");
			}else if(ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("xlsx")){
				intent2.setDataAndType(Uri.fromFile(baseDirFile), "application/vnd.ms-excel");
			}else if(ext.equalsIgnoreCase("ppt") || ext.equalsIgnoreCase("pptx")){
				intent2.setDataAndType(Uri.fromFile(baseDirFile), "application/vnd.ms-powerpoint");
			}else if(ext.equalsIgnoreCase("pdf")){
				intent2.setDataAndType(Uri.fromFile(baseDirFile), "application/pdf");
			}else if(ext.equalsIgnoreCase("hwp")){
				intent2.setDataAndType(Uri.fromFile(baseDirFile), "application/haansofthwp");
			}

			PackageManager manager = getPackageManager();
			// An empty result means no installed app can open this file, so the user only gets a
			// toast and no activity is started, which avoids an ActivityNotFoundException.
			List<ResolveInfo> infos = manager.queryIntentActivities(intent2, 0x00000080);
			if (infos.size()== 0) {
				Toast.makeText(this," could not file Application in this device for this file, " + fileName+" please install Application for this file",
						Toast.LENGTH_SHORT).show();
			}else{
				startActivity(intent2);
			}
		}
	}

    void drawMyBooks(int page) {

        mLinearLayLibrary.setVisibility(View.GONE);
        mLinearLayLibraryList.setVisibility(View.GONE);

        mImgBtnPageUp.setVisibility(View.GONE);
        mImgBtnPageDown.setVisibility(View.GONE);

        mLibType = LIB_TYPE.LIB_MY;

        if(mViewMode == 101) recycleListCover();
        else if(mViewMode == 100) recycleCover();
        else recycleMovie();

        mViewMode = 100;

        mTxtMyLibTitle.setText(mMyLibName);

        mCheckList.clear();

        // number of grid rows; one page shows count * count books
        final int count = mLinearLayLibrary.getChildCount();

        LinearLayout lineTmp;
        LinearLayout convLay;
        FrameLayout convLayCoverMask;

        TextView txtViewTitle;

        int mylibCount, indexNum;
        EBookMyLib myLib = null;
        String boodCd = null;

        ArrayList<EBookMyLib> books = EBookDBManager.getInstance(EBookMainTop.this).getMyLibList(mMyLibName);

        mylibCount = 0;
        if(books != null) mylibCount = books.size(); 

        // One page holds count * count books, e.g. 3 rows give 9 per page, so 10 books give
        // ceil(10 / 9) = 2 pages.
        final int mylibCountOnePage = count * count;
        mTotalPageMyBook = (int)Math.ceil((double)mylibCount / (double)mylibCountOnePage);
        // An empty or missing list still yields one page, so the page clamp below always has a
        // valid upper bound.
        if(mTotalPageMyBook < 1) mTotalPageMyBook = 1;
        // Out-of-range requests are clamped instead of rejected: page 0 shows page 1, page 5 of 2
        // shows page 2.
        if(page < 1) page = 1;
        else if(page > mTotalPageMyBook) page = mTotalPageMyBook;
        mCurPageMyBook = page;

        // Runs after mCurPageMyBook and mTotalPageMyBook are set, since the page buttons depend on
        // both.
        checkPageMyBook();

        // Index of the first book on the current page, e.g. page 2 with 9 per page starts at 8.
        final int pageStart = (mCurPageMyBook - 1) * mylibCountOnePage;
        for(int line = 0;line < count; ++line) {
            lineTmp = (LinearLayout)mLinearLayLibrary.getChildAt(line);

            final int num = lineTmp.getChildCount();
            for(int culum = 0;culum < num;++culum){

                // Cells are filled row by row using count as the row width, so this index matches
                // the page size only when each row holds count cells.
                indexNum = pageStart + count * line + culum;

                convLay = (LinearLayout)lineTmp.getChildAt(culum);
                // Each cell is expected to hold the title at child 0 and the cover frame at child
                // 1; the frame holds the cover, its tag view, the update marker at 2 and the
                // downloaded marker at 4.
                convLayCoverMask = (FrameLayout)convLay.getChildAt(1);
                txtViewTitle = (TextView)convLay.getChildAt(0);

                EBookUtil.LogI("EBookMainTop", "drawGrid " + line + " " + culum);

                ImageView imgViewCover = (ImageView)convLayCoverMask.getChildAt(0);
                ImageView imgViewCoverTag = (ImageView)convLayCoverMask.getChildAt(1);

                if(indexNum < mylibCount){

                    myLib = null;
                    boodCd = null;
                    try{
                        myLib = books.get(indexNum);
                        boodCd = myLib.getBookCode();
                        // The book code is stored on the tag view and the frame so click and
                        // selection handlers can find the book from the view.
                        imgViewCoverTag.setTag(boodCd);
                        convLayCoverMask.setTag(boodCd);
                        imgViewCover.setImageBitmap(EBookData.getIns().getCoverImage(this, boodCd));
                        // The cover carries its tag view as its tag, linking the clicked cover to
                        // the view holding the book code.
                        imgViewCover.setTag(imgViewCoverTag);

                        imgViewCover.setVisibility(View.VISIBLE);

                        txtViewTitle.setText(myLib.getTitle());
                        txtViewTitle.setVisibility(View.VISIBLE);
                    }
                    catch(Exception e){
                        e.printStackTrace();

                        imgViewCover.setVisibility(View.INVISIBLE);
                        txtViewTitle.setVisibility(View.GONE);
                    }

                    //refresh down file
                    HashMap<String, String> bookInfo = (HashMap<String, String>) EBookData.getIns().getBookList().get(boodCd);
                    try{

                        String downTime = bookInfo.get(EBookData.BookListElement.updowntime.toString());
                        if(downTime != null){
                            EBookUtil.LogI("EBookMainTop", "downTime " + downTime + " code " + boodCd);
                            // A download time that differs from the server file time marks the
                            // book as outdated.
                            if(!downTime.equals(bookInfo.get(EBookData.BookListElement.upfiletime.toString())))
                            {
                                convLayCoverMask.getChildAt(2).setVisibility(View.VISIBLE);
                                EBookUtil.LogI("EBookMainTop", "refresh down file " + boodCd);
                                // The frame tag is replaced with a marker string so a later tap
                                // can tell an update is pending rather than open the book.
                                convLayCoverMask.setTag("!@update");
                            }
                        }

                    }
                    catch(Exception e){ }

                    // myLib can still be null here if books.get failed above, which would throw
                    // out of this method.
                    if(myLib.isDown() == 1)convLayCoverMask.getChildAt(4).setVisibility(View.VISIBLE);

                    imgViewCover.setOnClickListener(mMyLibListener);
                }
                else{
                    imgViewCover.setVisibility(View.INVISIBLE);
                    txtViewTitle.setVisibility(View.GONE);
                }
            }	
        }

        // The list is freed after drawing because each call reloads it from the database.
        if(books != null){
            books.clear();
            books.trimToSize();
        }

        mLinearLayLibrary.setVisibility(View.VISIBLE);
    
    }


    /**
     * ActivityResult
     *
     * @param requestCode
     * @param resultCode   OK, CANCEL, etc
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base handler has already run; this second call happens only when billing is present
        // and does not claim the result.
        if (billingManager != null && !billingManager.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // For request 1001 a new library name comes back; the grid is redrawn on page 1 only when
        // the name really changed.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            String bookCd = mMyLibName;

            // On a RESULT_OK for 1001, data must be non-null, as must the intents returned for
            // 1002 and 1009.
            mMyLibName = data.getStringExtra("libname");
            if (mMyLibName != null && !mMyLibName.equals(bookCd)) {
                this.drawMyBooks(1);
            }
        } else if (requestCode == 1001) {
            // Any non-OK result of 1001 refreshes blog comments instead.
            updateBlogComment();
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            //read a QR Code
            String qrCodeText = data.getStringExtra("qrCodeText");
            //get the coupon detail
            JsonEnterpriseTask getBenefitCouponDetailTask =
                    new JsonEnterpriseTask(this, DataManager.MENU_TYPE.stamp_coupon_detail, paramData, null,
                            new JsonEnterpriseTask.RunnableOnPostExecute() {
                                @Override
                                public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
                                    if (failureContent == null) {
                                        EBookMainTop.this.showEnterprise(DataManager.MENU_TYPE.stamp_coupon_detail);
                                    } else {
                                        switch (failureContent) {
                                            case WRONG_ACCESS:
                                                EBookMainTop.this.showToastLong(EnterpriseUtil.stampTheme.getResId("stamp_access_refusal", "string"));
                                                EBookUtil.createNewDefaultResources(EBookMainTop.this);
                                                break;
                                            case ALREADY_PROCESSED_DATA:
                                                // An already used coupon shows the usage limit, read
                                                // from paramData.
                                                EBookMainTop.this.showStampLimitDialog();
                                                break;
                                            default:
                                                EBookMainTop.this.showToast(R.string.msg_get_company_fail);
                                                break;
                                        }
                                    }
                                }
                            }

                    );
            getBenefitCouponDetailTask.execute(qrCodeText);
        } else if (requestCode == 1009 && resultCode == RESULT_OK) {
            //read a QR Code
            String qrCodeText = data.getStringExtra("qrCodeText");

                //get the coupon detail
                JsonEnterpriseTask getBenefitCouponDetailTask =
                        new JsonEnterpriseTask(this, DataManager.MENU_TYPE.stamp2_coupon_detail, paramData, null,
                                new JsonEnterpriseTask.RunnableOnPostExecute() {
                                    @Override
                                    public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
                                        EBookUtil.LogI("EBookMainTop", "REQUEST_QR_CODE2_READ_ACTIVITY ");
                                        if (failureContent == null) {
                                            EBookMainTop.this.showEnterprise(DataManager.MENU_TYPE.stamp2_coupon_detail);
                                        } else {
                                            switch (failureContent) {
                                                case WRONG_ACCESS:
                                                    Toast.makeText(EBookMainTop.this, "拒绝访问", 0).show();
                                                    EBookUtil.createNewDefaultResources(EBookMainTop.this);
                                                    break;
                                                case ALREADY_PROCESSED_DATA:
                                                    // For the second stamp type an already processed
                                                    // coupon is ignored silently.
                                                    break;
                                                default:
                                                    EBookMainTop.this.showToast(R.string.msg_get_company_fail);
                                                    break;
                                            }
                                        }
                                    }
                                }

                        );
                getBenefitCouponDetailTask.execute(qrCodeText);
        } else if (requestCode == 1010) {
            // Back from the permission screen, the scanner reopens only if camera access is now
            // granted; before Android M nothing happens.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    this.startQrCodeReadActivity();
                }
            }
        } else if (requestCode == 1020) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // The write-settings result is queried but not used.
                Settings.System.canWrite(this);
            }
        } else if (requestCode == 1030) {
            this.goMenu(DataManager.MENU.reser2, previewTitle, true);
        }

        // Set after every result, handled or not, so other code can tell this callback has run.
        ranOnActivityResult = true;
    }

    public void startQrCodeReadActivity() {
        Intent intent = new Intent(this, EBookQrCodeReadActivity.class);
        intent.putExtra("title", "スタンプQRコードをスキャンしてください。");
        // Result arrives in onActivityResult as request 1002; the second scanner below uses 1009.
        this.startActivityForResult(intent, 1002);
        EBookUtil.createNewDefaultResources(this);
    }

    public void startQrCode2ReadActivity() {
        Intent intent = new Intent(this, EBookQrCodeReadActivity.class);
        intent.putExtra("title", "スタンプQRコードをスキャンしてください。");
        this.startActivityForResult(intent, 1009);
        EBookUtil.createNewDefaultResources(this);
    }

    public void showStampLimitDialog() {
        int usenum = 0;
        try {
            JSONObject jsonObject = new JSONObject(paramData);
            // Missing, invalid or null paramData makes the dialog show a use count of 0; a null
            // string raises NullPointerException, which is not caught here.
            usenum = jsonObject.getInt("stamp_numofuse");
        } catch (JSONException e) {
            EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
            usenum = 0;
        }
        new AlertDialog.Builder(EBookMainTop.this)
                .setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"))
                .setMessage(getString(EnterpriseUtil.stampTheme.getResId("stamp_limit", "string"), usenum))
                .show();
        EBookUtil.createNewDefaultResources(EBookMainTop.this);
    }

    public void onCouponIssue() {
        new AlertDialog.Builder(this)
                .setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"))
                .setMessage(EnterpriseUtil.stampTheme.getResId("stamp_success_coupon_issue", "string"))
                .show();
        EBookUtil.createNewDefaultResources(this);
    }

    public void setMyLibName(String name) {
		mMyLibName = name;
	}

	/**
	 * Returns to the plain my-library layout and drops any selection.
	 */
	void setDefaultMode() {
		setLayout(LAYOUT_TYPE.MYLIB);
		hideCheck();
	}

	void hideCheck() {

		final int num = mCheckList.size();
		for(int i = 0;i < num;++i) {
			mCheckList.get(i).setVisibility(View.GONE);
		}
		// Clearing after hiding keeps mCheckList holding only views whose checks are visible.
		mCheckList.clear();

	}

	private void processMoveList() {

		// Reset first so an empty selection leaves no stale dialog behind.
		mDialogMoveList = null; 

		final int len = mCheckList.size();
		if(len < 1) return;

		String[] arr = new String[len];
		for(int i= 0;i < len;++i) {
			// Each checked view's tag is the book code of its cell.
			arr[i] = (String)(mCheckList.get(i).getTag());
		}

		mDialogMoveList = new EBookDialogMoveList(this, arr);
		mDialogMoveList.show();

	}

	void closeMoveList() {

		// Requires a shown move dialog; calling this when processMoveList returned early would
		// throw because the field is null.
		mDialogMoveList.dismiss();

		setDefaultMode();
		drawMyBooks(1);

	}

	private void showDelDialog() {

		final int len = mCheckList.size();
		if(len < 1) return;

		// Not cancelable, so the user must answer yes or no.
		new AlertDialog.Builder(this)
		   .setCancelable(false)
		   .setMessage(R.string.del_mybook)
           .setPositiveButton(R.string.answer_y, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int whichButton) {

           		// len is captured when the dialog opens; the selection must not shrink before the
           		// user confirms.
           		String[] arr = new String[len];
           		
           		for(int i= 0;i < len;++i) {
           			arr[i] = (String)(mCheckList.get(i).getTag());
           			// Image, EPUB, PDF and the files removed by delMs are all deleted for each
           			// book, then its download fields are cleared in memory.
           			EBookUtil.delDir(EBookTask.getImgDir(EBookMainTop.this, arr[i])); 
           			EBookUtil.delDir(EPubTask.getEpubDir(EBookMainTop.this, arr[i])); 
           			EBookUtil.delPdf(arr[i]); 
           			EBookUtil.delMs(arr[i]); 
           			
           			HashMap<String, String> bookInfo = (HashMap<String, String>) EBookData.getIns().getBookList().get(arr[i]);
           			// Each put is guarded separately, so a book missing from the book list only
           			// logs an error.
           			try{
           				bookInfo.put(EBookData.BookListElement.updowntime.toString(), null);
           			}
           			catch(Exception e){ 
           				EBookUtil.LogE("EBookMainTop", "error updown put null " + arr[i] + " " + e.getMessage());
           			}

           			try{
           				bookInfo.put(EBookData.BookListElement.isdown.toString(), null);
           			}
           			catch(Exception e){ 
           				EBookUtil.LogE("EBookMainTop", "error put isdown null " + arr[i] + " " + e.getMessage());
           			}

           		}

           		// The DB deletes come after the loop so arr is complete; setDefaultMode already
           		// clears the selection.
           		setDefaultMode();
           		mCheckList.clear();

           		EBookDBManager.getInstance(EBookMainTop.this).deleteMyLib(arr);

           		EBookCaseList.afterDeleteOrUpdateEBook(EBookMainTop.this, mMyLibName);

           		EPubDBManager.getInstance(EBookMainTop.this).deleteMyLib(arr);

           		// Redraws from page 1 since the current page may no longer exist.
           		drawMyBooks(1);

               }
           })
           .setNegativeButton(R.string.answer_n, null)
           .show();

	}

	private void goMenu(String menuCode, String param)
    {
        goMenu(EBookUtil.getMenuValueOf(menuCode), param, true);
    }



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
            if(mLibType == LIB_TYPE.LIB_LIGHT){
                drawLibGridLight(1);
            } else {
                drawLibGrid(1);
            }
        }
        mTxtMainTitle.setText("");
    }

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

	/**
	 * 各リスナー設置
	 * 
	 * @param priority
	 */
	private void setListListener(View view, String priority) {
		view.setTag(priority);
		view.setOnClickListener(mListListener);
	}
	
	public void startMemberLogin() {
		findViewById(R.id.lay_main_bottom).setVisibility(View.GONE);
		findViewById(R.id.lay_main).setVisibility(View.GONE);
		findViewById(R.id.lay_member_login).setVisibility(View.VISIBLE);
		findViewById(R.id.lay_member_join).setVisibility(View.GONE);


		try {
			Log.d("EBookMainTop", getMemberID(this).toString());
			
			// Stored credentials are pushed into the form and submitted straight away only when
			// both the ID and password are non-empty.
			String m_id = getMemberID(this).toString();
			String m_pw = getMemberPW(this).toString();
			
			
			// An "app_register" value of "1" hides the join link. memberLoginInfo must be set
			// before this call: a JSONException skips the rest of the block, but the login button
			// below is still wired.
			if (memberLoginInfo.getString("app_register").equals("1")) {
				findViewById(R.id.tv_join).setVisibility(View.GONE);
			} else {
				findViewById(R.id.tv_join).setVisibility(View.VISIBLE);
				findViewById(R.id.tv_join).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The listener checks memberLoginInfo again because it runs later,
								// when the static field may have changed.
								if (memberLoginInfo != null) {
									startLogin();
								}
							}
						});
			}
			
			if (!m_id.equals("") && !m_pw.equals("")) {
				((EditText) findViewById(R.id.et_id)).setText(m_id);
				((EditText) findViewById(R.id.et_pw)).setText(m_pw);
				startMemberLoginAction();
			}

		} catch (JSONException e) {
		}
		
		findViewById(R.id.btn_login).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startMemberLoginAction();
					}
				});
	}

	public void startLogin() {
		findViewById(R.id.lay_member_login).setVisibility(View.GONE);
		findViewById(R.id.lay_member_join).setVisibility(View.VISIBLE);

		// Each optional form row ("email", "phone", "addr", "comp", "note") is shown only when its
		// flag is the string "1". Any failure stops the remaining rows from being updated.
		try {
			if (EBookMainTop.memberLoginInfo.getString("email").equals("1")) {
				findViewById(R.id.ll_mb_email).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.ll_mb_email).setVisibility(View.GONE);
			}

			if (EBookMainTop.memberLoginInfo.getString("phone").equals("1")) {
				findViewById(R.id.ll_mb_tel).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.ll_mb_tel).setVisibility(View.GONE);
			}

			if (EBookMainTop.memberLoginInfo.getString("addr").equals("1")) {
				findViewById(R.id.ll_mb_addr).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.ll_mb_addr).setVisibility(View.GONE);
			}

			if (EBookMainTop.memberLoginInfo.getString("comp").equals("1")) {
				findViewById(R.id.ll_mb_comp_name).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.ll_mb_comp_name).setVisibility(View.GONE);
			}

			if (EBookMainTop.memberLoginInfo.getString("note").equals("1")) {
				findViewById(R.id.ll_mb_etc).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.ll_mb_etc).setVisibility(View.GONE);
			}
		} catch (Exception ex) {

		}

		findViewById(R.id.iv_mb_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						findViewById(R.id.lay_member_login).setVisibility(
								View.VISIBLE);
						findViewById(R.id.lay_member_join).setVisibility(
								View.GONE);						
					}
				});
		
		findViewById(R.id.btn_member_join).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						EditText edt_id = (EditText) findViewById(R.id.mb_edt_id);
						EditText edt_name = (EditText) findViewById(R.id.mb_edt_name);
						EditText edt_pw = (EditText) findViewById(R.id.mb_edt_pw1);
						EditText edt_pw1 = (EditText) findViewById(R.id.mb_edt_pw2);
						EditText edt_email = (EditText) findViewById(R.id.mb_edt_email);
						EditText edt_tel = (EditText) findViewById(R.id.mb_edt_tel);
						EditText edt_addr = (EditText) findViewById(R.id.mb_edt_addr);
						EditText edt_comp = (EditText) findViewById(R.id.mb_edt_comp_name);
						EditText edt_etc = (EditText) findViewById(R.id.mb_edt_etc);

						String pw = edt_pw.getText().toString();
						String pw2 = edt_pw1.getText().toString();

						String id = edt_id.getText().toString();
						String name = edt_name.getText().toString();
						String email = edt_email.getText().toString();
						String tel = edt_tel.getText().toString();
						String addr = edt_addr.getText().toString();
						String etc = edt_etc.getText().toString();
						String comp = edt_comp.getText().toString();						

						// These checks only show a toast, and the registration request below is
						// sent whatever they find.
						if (id.equals("") || id.length() < 2) {
							Toast.makeText(EBookMainTop.this, "idを確認してください。",
									Toast.LENGTH_SHORT).show();
						}

						if (edt_pw.equals("") || edt_pw.length() < 2) {
							Toast.makeText(EBookMainTop.this, "パスワードを確認してください。",
									Toast.LENGTH_SHORT).show();
						}
						if (edt_pw1.equals("") || edt_pw1.length() < 2) {
							Toast.makeText(EBookMainTop.this, "パスワードを確認してください。",
									Toast.LENGTH_SHORT).show();
						}

						if (!pw.equals(pw2)) {
							Toast.makeText(EBookMainTop.this, "パスワードを確認してください。",
									Toast.LENGTH_SHORT).show();
						}

						if (name.equals("") || name.length() < 2) {
							Toast.makeText(EBookMainTop.this, "名前を確認してください。",
									Toast.LENGTH_SHORT).show();
						}

						// A required field needs at least 4 characters, but only when both its
						// display flag and its matching "_required" flag are "1".
						try {
							if (EBookMainTop.memberLoginInfo.getString("phone").equals("1")) {
								if (EBookMainTop.memberLoginInfo.getString("phone_required").equals("1")) {
									if (tel.equals("") || tel.length() < 4) {
										Toast.makeText(EBookMainTop.this,
												"電話番号を確認してください。",
												Toast.LENGTH_SHORT).show();
									}
								}
							}

							if (EBookMainTop.memberLoginInfo.getString("addr").equals("1")) {
								if (EBookMainTop.memberLoginInfo.getString("addr_required").equals("1")) {
									if (addr.equals("") || addr.length() < 4) {
										Toast.makeText(EBookMainTop.this,
												"住所を確認してください。",
												Toast.LENGTH_SHORT).show();
									}
								}
							}

							if (EBookMainTop.memberLoginInfo.getString("comp").equals("1")) {
								if (EBookMainTop.memberLoginInfo.getString("comp_required").equals("1")) {
									if (comp.equals("") || comp.length() < 4) {
										Toast.makeText(EBookMainTop.this,
												"会社名を確認してください。", Toast.LENGTH_SHORT).show();
									}
								}
							}

							if (EBookMainTop.memberLoginInfo.getString("email").equals("1")) {
								if (EBookMainTop.memberLoginInfo.getString("email_required").equals("1")) {
									if (email.equals("") || email.length() < 4) {
										Toast.makeText(EBookMainTop.this,
												"メールを確認してください。", Toast.LENGTH_SHORT).show();
									}
								}
							}

							if (EBookMainTop.memberLoginInfo.getString("note").equals("1")) {
								if (EBookMainTop.memberLoginInfo.getString("note_required").equals("1")) {
									if (etc.equals("") || etc.length() < 4) {
										Toast.makeText(EBookMainTop.this,
												"備考を確認してください。", Toast.LENGTH_SHORT).show();
									}
								}
							}

							JsonEnterpriseTask task = new JsonEnterpriseTask(
									EBookMainTop.this, null, "memberInsert",
									null, new JsonEnterpriseTask.RunnableOnPostExecute() {

										@Override
										public void run(
												JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
											if (failureContent == null) {
												Toast.makeText(
														EBookMainTop.this,
														"会員登録が完了しました。",
														Toast.LENGTH_SHORT)
														.show();
												findViewById(R.id.lay_member_login).setVisibility(View.VISIBLE);
												findViewById(R.id.lay_member_join).setVisibility(View.GONE);
											} else {
												// 原因を表示する
												switch (failureContent) {
												// A COMMON failure is reported as an ID that is
												// already in use; every other failure gets a general
												// message.
												case COMMON:
													Toast.makeText(
															EBookMainTop.this,
															"既に利用中のIDです。",
															Toast.LENGTH_SHORT)
															.show();
													break;

												default:
													Toast.makeText(
															EBookMainTop.this,
															"会員情報を確認してください。",
															Toast.LENGTH_SHORT)
															.show();
													break;
												}
											}
										}
									});
							// The argument order must match what the "memberInsert" task expects:
							// id, pw, name, tel, email, addr, comp, etc.
							task.execute(id, pw, name, tel, email, addr, comp, etc);
						} catch (Exception ex) {
						}
					}
				});
	}

	// メニューを一時的に閉じるアニメ付き
	@Override
	public void closeMenuDialogAni() {
		if (mMenuDialog != null) {
			// The guide flag read in checkShowMenu is passed to the closing animation, so
			// checkShowMenu should run before this.
			mMenuDialog.closeMenuAni(guide);
			mMenuDialog = null;
		}
	}

	/**
	 * メニューを閉じる
	 */
	@Override
	public void closeMenuDialog() {
		if (mMenuDialog != null) {
			mMenuDialog.dismiss();
			mMenuDialog = null;
		}
	}

	/**
	 * メニューを開く
	 */
	@Override
	public void openMenuDialog() {

		// メニューを閉じる
		closeMenuDialog();

		// メニューが生成されていない場合
		if (mMenuDialog == null) {
			mMenuDialog = new EBookMenuDialog(this, false);
		}

		mMenuDialog.show();
		mMenuDialog.showMenu(false);
	}

	private void checkShowMenu() {

		// The "Guide" preference defaults to true when it has never been saved.
		pref = getSharedPreferences("pref", MODE_PRIVATE);
		guide = pref.getBoolean("Guide", true);

		// The menu opens only when none is showing, so calling this again does not rebuild an open
		// menu.
		if (mMenuDialog == null || !mMenuDialog.isShowing()) {
			openMenuDialog();
		}

	}

	/** 終了時に各リソースを解放する */
	@Override
	protected void onDestroy() {
		if (billingManager != null)
			billingManager.onDestroy();

		EBookUtil.LogI("EBookMainTop", "onDestroy()");

		// インターフェイスを元に戻す
		EBookCommonData.setCurMenuInterface(null);

		EBookCommonData.setEBookMain(null);

		// 画像メモリ解放
		if ( mViewMode == 101 ){
			recycleListCover();
		}
		else if ( mViewMode == 100 ){
			recycleCover();
		} 
		else {
			recycleMovie();
		}

		// カレントを元に戻す
		if (EBookData.getIns() != null) {
			EBookData.getIns().clearAllData();

			EBookData.setInsNull();
		}

		// 企業用親クラス解放
		clearEnterprise();

		EnterpriseUtil.recycleImgChild(mLinLayEnterContent);
		
		// mCheckList and mMovieBitmap are used here with no null check, so both must be set before
		// the activity is destroyed.
		mCheckList.clear();
		mCheckList.trimToSize();
		mCheckList = null;
		EPubDBManager.destroy();
		EBookDBManager.destroy();

		mMovieBitmap.recycle();

		DataManager.closeIns();
		// Shared managers are closed before super.onDestroy() so that the base class tears down
		// last.
		super.onDestroy();
	}

	
	/**
	 * ライブラリー画面を描画する
	 * <p>
	 * 1ページ当りのグリッドサイズからページ数を割り出す。 ページの上ボタン下ボタンの制御を同時に行う。
	 */
	private void drawLibGrid(int userSetPage) {
		// Everything is hidden while the grid is rebuilt and only the library grid is shown again
		// at the end; the list view and page buttons stay hidden unless checkPage shows them.
		mLinearLayLibrary.setVisibility(View.GONE);
		mLinearLayLibraryList.setVisibility(View.GONE);
		mImgBtnPageUp.setVisibility(View.GONE);
		mImgBtnPageDown.setVisibility(View.GONE);

		// 画像メモリ解放
		if (mViewMode == 101) {
			recycleListCover();
		} else if (mViewMode == 100) {
			recycleCover();
		} else {
			recycleMovie();
		}

		ArrayList<String> codeTable = null;

		// シークレットモード時
		if (EBookDataViewer.isSecretMode()) {
			codeTable = EBookData.getIns().getBookListSecretCodeTable();

		} else {
			codeTable = EBookData.getIns().getBookListCodeTable();

		}
				
		// The previous mode's images are released above before mViewMode is reset here; setting
		// the mode first would make the release step pick the wrong recycle method.
		mViewMode = 100;
		mIsLibList = false;

		// グリッドのサイズ
		// 現状は正方形とする
		int gridSize = mLinearLayLibrary.getChildCount();
		int size = codeTable.size();

		// ページ数の計算
		int pageMax = gridSize * gridSize;
		// Page count is the book count over the grid capacity, rounded up: 10 books on a 3x3 grid
		// (9 per page) give ceil(10/9) = 2 pages. An empty list gives 0, which is raised to 1 so
		// there is always one page to show.
		mTotalPage = (int) Math.ceil((double) size / (double) pageMax);
		if (mTotalPage < 1) {
			mTotalPage = 1;
		}
		
		// The requested page is clamped into 1..mTotalPage, so callers may pass any value,
		// including one left over from a longer list.
		if (userSetPage > mTotalPage) {
			userSetPage = mTotalPage;
		} else if (userSetPage < 1) {
			userSetPage = 1;
		}

		mLibMode = "lib_normal";
		mLibType = LIB_TYPE.LIB_DEFAULT;
		
		mCurPage = userSetPage;

		// Nextを制御
		checkPage();
		
		// 表紙を描画する位置を算出
		int startPage = pageMax * (mCurPage - 1);
		
		ArrayList<String> excCodeTable = EBookData.getIns().getNewExcCodeTable();
		
		// 全グリッドをループ(マスを縦にループする)
		for (int i = 0; i < gridSize; i++) {

			// 縦方向のリニアレイアウト
			LinearLayout linLayRow = (LinearLayout) mLinearLayLibrary.getChildAt(i);

			// 列の数だけループ
			int column = linLayRow.getChildCount();
			for (int j = 0; j < column; j++) {
				// 表示する本の番号
				int bookNo = gridSize * i + j + startPage;

				// 1冊をまとめるリニアレイアウト
				LinearLayout linLayOne = (LinearLayout) linLayRow.getChildAt(j);

				// 一冊の中のTextViewを取得(1つ目のchildAt)
				TextView txtBook = (TextView) linLayOne.getChildAt(0);

				// 描画先の画像View
				FrameLayout frmLay = (FrameLayout) linLayOne.getChildAt(1);

				// フレームの子　インデックス0はImageView
				ImageView imgBook = (ImageView) frmLay.getChildAt(0);
				
				EBookUtil.LogI("EBookMainTop", "drawGrid " + i + " " + j );

				// 残りが存在する
				if (bookNo < size) {
					String code = null;
					HashMap<String, String> bookData = null;

					// 現在の表紙を取得
					try {
						code = codeTable.get(bookNo);

						bookData = EBookData.getIns().getBookList().get(code);

						// 表紙画像を取得
						Bitmap bm = EBookData.getIns().getCoverImage(this, code);

						imgBook.setImageBitmap(bm);

						// コードなどのリスナー
						setListListener(imgBook, code);

						// 表紙の表示
						imgBook.setVisibility(View.VISIBLE);

						// テキストの表示
						txtBook.setText(bookData.get(EBookData.BookListElement.title.toString()));
						txtBook.setVisibility(View.VISIBLE);
						
						EBookUtil.LogI("EBookMainTop", "set image drawGrid " + i + " " + j + " " + (bm ==null ? "null" : "not null") );

					} catch (Exception e) {
						EBookUtil.LogE("EBookMainTop", "ERROR set image drawGrid " + i + " " + j);
						
						imgBook.setVisibility(View.INVISIBLE);
						txtBook.setVisibility(View.INVISIBLE);						
					}
					
					// Each badge step has its own try block, so one missing field or child view
					// hides only that badge and the other cells still draw. If the lookup above
					// threw, bookData or code may be null here and the block is skipped by its
					// catch.
					try {
						String downTime = bookData.get(EBookData.BookListElement.updowntime.toString());
						if (downTime != null) {
							EBookUtil.LogI("EBookMainTop", "downTime " + downTime + " code "+ code );
							if (!downTime.equals(bookData.get(EBookData.BookListElement.upfiletime.toString()))
							) {

								// 本棚に存在する情報とサーバーの情報が異なる場合、本棚の情報をアップデートするようメッセージを表示
								View downLay = frmLay.getChildAt(2);
								downLay.setVisibility(View.VISIBLE);
								
								EBookUtil.LogI("EBookMainTop", "refresh down file " + code );
								// The "!@update" tag replaces the book code set by
								// setListListener, so the click listener sees this marker instead
								// of the code for books whose server file time differs.
								imgBook.setTag("!@update");
							}
						}
					} catch (Exception e) {
					}
					
					try {
						// NEW表記
						if ("Y".equals(bookData.get(EBookData.BookListElement.isnew.toString()))) {
							// 除外表紙リストに含まれていない場合に有効
							if (!excCodeTable.contains(code)) {
								View downLay = frmLay.getChildAt(3);
								downLay.setVisibility(View.VISIBLE);	
							}								
						}
					} catch (Exception e) {
					}
					
					try {
						// ダウンロードフラグが立っているなら、表示
						if ("Y"
								.equals((String) bookData.get(EBookData.BookListElement.isdown.toString()))) {
							
							View downLay = frmLay.getChildAt(4);
							downLay.setVisibility(View.VISIBLE);					
						}
					} catch (Exception e) {

					}

				} else {

					// 表紙を非表示に
					imgBook.setVisibility(View.INVISIBLE);
					txtBook.setVisibility(View.INVISIBLE);

				}
			}
		}

		mLinearLayLibrary.setVisibility(View.VISIBLE);
	}

	private void drawLibGridLight(int page) {

		int cellCount = 0;
		int totalPage = 0;
		int intStartRecNo = 0;
		ArrayList<String> lstCode;

		mLinearLayLibrary.setVisibility(View.GONE);
		mLinearLayLibraryList.setVisibility(View.GONE);
		mImgBtnPageUp.setVisibility(View.GONE);
		mImgBtnPageDown.setVisibility(View.GONE);

		// The previous screen's bitmaps are released according to the old mode before mViewMode is
		// overwritten below. Reordering these steps would recycle the wrong view.
		if (mViewMode == 101) {
			recycleListCover();
		} else if (mViewMode == 100) {
			recycleCover();
		}else{
			recycleMovie();
		}

		mLibType = LIB_TYPE.LIB_LIGHT;
		mViewMode = 100;
		mIsLibList = false;

		if (EBookDataViewer.isSecretMode() == true) {
			lstCode = EBookData.getIns().getBookListLightSecretCodeTable();
		} else {
			lstCode = EBookData.getIns().getBookListLightCodeTable();
		}

		cellCount = mLinearLayLibrary.getChildCount();
		int recCount = lstCode.size();
		// The grid is taken to be square: the row count is used for the column count too. With 3
		// rows a page holds 9 books. A row with fewer children only leaves its last record numbers
		// unshown.
		int pageRecCount = cellCount * cellCount;

		// 総ページ数を求める
		mTotalPageLight = (int) Math.ceil((double) recCount / pageRecCount);
		if (mTotalPageLight < 1) {
			mTotalPageLight = 1;
		}
		// Out-of-range requests are clamped, not rejected, so callers may pass mCurPage + 1 or - 1
		// freely.
		if (page > mTotalPageLight) {
			mCurPage = mTotalPageLight;
		} else if (page < 1) {
			mCurPage = 1;
		} else {
			mCurPage = page;
		}

		checkPageLight();

		totalPage = mCurPage;
		intStartRecNo = pageRecCount * (totalPage - 1);

		LinearLayout lineLay;
		LinearLayout cellLay;
		ImageView imgvCover;
		TextView txtTitle;
		int num = 0;
		Bitmap bimg;
		ArrayList<String> excList = EBookData.getIns().getNewExcCodeTable();
		for (int gap = 0; gap < cellCount; gap++) {
			lineLay = (LinearLayout) mLinearLayLibrary.getChildAt(gap);
			int cellcnt = lineLay.getChildCount();
			for (int cel = 0; cel < cellcnt; cel++) {
				// Cell index is row-major. A row uses cellCount slots, so with 3 rows and page 2
				// (start 9) the cell at row 1, column 2 maps to record 9 + 3 + 2 = 14.
				num = (gap * cellCount) + cel + intStartRecNo;
				cellLay = (LinearLayout) lineLay.getChildAt(cel);
				FrameLayout frm1 = (FrameLayout) cellLay.getChildAt(1);
				txtTitle = (TextView) cellLay.getChildAt(0);
				imgvCover = (ImageView) frm1.getChildAt(0);
				EBookUtil.LogI("EBookMainTop", "drawGrid " + gap + " " + cel);

				String downtime = null;
				if (num < recCount) {
					String code = null;
					HashMap<String, String> bookMap = null;
					// If the code has no entry in the book list, bookMap stays null, the cell is
					// hidden here, and each try block below fails silently. A missing book
					// therefore never aborts the page.
					try {
						code = lstCode.get(num);
						bookMap = (HashMap<String, String>) EBookData.getIns().getBookList().get(code);
						bimg = EBookData.getIns().getCoverImage(EBookMainTop.this, code);
						imgvCover.setImageBitmap(bimg);

						setListListener(imgvCover, code);

						imgvCover.setVisibility(View.VISIBLE);

						txtTitle.setText(bookMap
								.get(EBookData.BookListElement.title.toString()));
						txtTitle.setVisibility(View.VISIBLE);

						EBookUtil.LogI("EBookMainTop",
								"set image drawGrid " + gap + " " + cel + " "
										+ ((bimg == null) ? "null" : "not null"));
					} catch (Exception e) {
						EBookUtil.LogE("EBookMainTop", "ERROR set image drawGrid " + gap
								+ " " + cel);
						imgvCover.setVisibility(View.INVISIBLE);
						txtTitle.setVisibility(View.GONE);
					}

					try {
						downtime = bookMap
								.get(EBookData.BookListElement.updowntime
										.toString());

						if (downtime != null) {
							EBookUtil.LogI("EBookMainTop", "downTime " + downtime + " code " + code);
							// The update badge shows when the local download time differs from the
							// server file time. The "!@update" tag marks the cover so its listener
							// can treat a tap as a refresh.
							if (!downtime.equals(bookMap
									.get(EBookData.BookListElement.upfiletime
											.toString()))) {
								// Badge overlays are found by position inside the cover frame: 2
								// is update, 3 is new and 4 is downloaded. The layout must keep
								// this child order.
								frm1.getChildAt(2).setVisibility(View.VISIBLE);
								EBookUtil.LogI("EBookMainTop", "refresh down file " + code);
								imgvCover.setTag("!@update");
							}
						}
					} catch (Exception e) {
					}

					try {
						// The "new" badge is suppressed for codes in the exclusion table even when
						// the flag is "Y".
						if ("Y".equals(bookMap
								.get(EBookData.BookListElement.isnew.toString()))
								&& (excList.contains(code) == false)) {
							frm1.getChildAt(3).setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
					}

					try {
						String strDownloaded = (String) bookMap
								.get(EBookData.BookListElement.isdown
										.toString());
						if ("Y".equals(strDownloaded)) {
							frm1.getChildAt(4).setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
					}

				} else {
					imgvCover.setVisibility(View.INVISIBLE);
					txtTitle.setVisibility(View.GONE);
				}

			}

		}

		mLinearLayLibrary.setVisibility(View.VISIBLE);
	}

	private void drawLibList(int page) {

		// リスト
		processPageList();
		// Clamps to the last page first and then to 1. With zero pages the result is 1.
		mCurPageList = (page > mTotalPageList ? mTotalPageList : page);
		if (mCurPageList < 1) {
			mCurPageList = 1;
		}
		checkPageList();

		// 前画面を破棄
		if (mViewMode == 101) {
			recycleListCover();
		} else if (mViewMode == 100) {
			recycleCover();
		}else{
			recycleMovie();
		}

		mIsLibList = true;
		mViewMode = 101;
		mLibMode = "lib_normal";
		mLibType = LIB_TYPE.LIB_DEFAULT;

		// This is called again after mViewMode and mLibType change. It repeats the earlier call,
		// which ran before the recycle.
		checkPageList();

		mLinearLayLibrary.setVisibility(View.GONE);
		mLinearLayLibraryList.setVisibility(View.GONE);
		mImgBtnPageLeft.setVisibility(View.GONE);
		mImgBtnPageRight.setVisibility(View.GONE);

		ScrollView scrlList = (ScrollView) mLinearLayLibraryList.getChildAt(0);
		LinearLayout gridLibraryLList = (LinearLayout) scrlList.getChildAt(0);

		ArrayList<String> lstCode;
		if (EBookDataViewer.isSecretMode() == true) {
			lstCode = EBookData.getIns().getBookListSecretCodeTable();
		} else {
			lstCode = EBookData.getIns().getBookListCodeTable();
		}
		int recCount = lstCode.size();
		scrlList.fullScroll(ScrollView.FOCUS_UP);
		int num = 0;
		ArrayList<String> excList = EBookData.getIns().getNewExcCodeTable();
		for (int cnt = 0; cnt < 5; cnt++) {
			// The list view has five fixed rows per page. For example, page 3 shows records 10
			// through 14. Rows past the end are made INVISIBLE rather than GONE, so the layout
			// height stays constant.
			num = (5 * (mCurPageList - 1)) + cnt;
			LinearLayout linList = (LinearLayout) gridLibraryLList
					.getChildAt(cnt);
			LinearLayout linLinfo = (LinearLayout) linList.getChildAt(0);
			if (num < recCount) {

				ImageView imgList;
				FrameLayout frm0 = (FrameLayout) linLinfo.getChildAt(0);
				imgList = (ImageView) frm0.getChildAt(0);
				LinearLayout linRTitle = (LinearLayout) linLinfo.getChildAt(1);

				TextView txtTitle0 = (TextView) linRTitle.getChildAt(0);

				TextView txtPublisher = (TextView) ((LinearLayout) linRTitle
						.getChildAt(1)).getChildAt(1);

				TextView txtAuthor = (TextView) ((LinearLayout) linRTitle
						.getChildAt(2)).getChildAt(1);

				// Unlike the grid, this lookup sits outside any try block. Only failures in the
				// cover and badge steps are caught.
				String code = lstCode.get(num);
				HashMap<String, String> bookMap = (HashMap<String, String>) EBookData.getIns().getBookList().get(code);
				try {
					Bitmap bimg = EBookData.getIns().getCoverImage(EBookMainTop.this, code);
					imgList.setImageBitmap(bimg);
					setListListener(imgList, code);
					String downtime = bookMap
							.get(EBookData.BookListElement.updowntime
									.toString());

					if (downtime != null) {
						EBookUtil.LogI("EBookMainTop", "downTime " + downtime + " code " + code);
						if (!downtime.equals(bookMap
								.get(EBookData.BookListElement.upfiletime
										.toString()))) {
							// In list rows the frame indices are shifted by one from the grid: 1
							// is update, 2 is new and 3 is downloaded.
							frm0.getChildAt(1).setVisibility(View.VISIBLE);
							EBookUtil.LogI("EBookMainTop", "refresh down file " + code);
							imgList.setTag("!@update");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();

				}

				try {
					if ("Y".equals(bookMap
							.get(EBookData.BookListElement.isnew.toString()))
							&& (excList.contains(code) == false)) {
						frm0.getChildAt(2).setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
				}

				try {
					String strDownloaded = (String) bookMap
							.get(EBookData.BookListElement.isdown
									.toString());
					if ("Y".equals(strDownloaded)) {
						frm0.getChildAt(3).setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
				}

				// These setText calls run outside any try block, so a code missing from the book
				// list fails here.
				txtTitle0.setText(bookMap
						.get(EBookData.BookListElement.title.toString()));

				txtPublisher.setText(bookMap
						.get(EBookData.BookListElement.publisher.toString()));

				txtAuthor.setText(bookMap
						.get(EBookData.BookListElement.author.toString()));

				linLinfo.setVisibility(View.VISIBLE);
			} else {
				linLinfo.setVisibility(View.INVISIBLE);
			}

		}
		mLinearLayLibraryList.setVisibility(View.VISIBLE);

	}

	/**
	 * This is the same five-row paging as drawLibList but over the light code tables. It sets no
	 * new badge and does not touch mLibMode.
	 */
	private void drawLibListLight(int page) {

		// リスト
		processPageListLight();
		mCurPageList = (page > mTotalPageListLight ? mTotalPageListLight : page);
		if (mCurPageList < 1) {
			mCurPageList = 1;
		}
		checkPageListLight();

		// 前画面を破棄
		if (mViewMode == 101) {
			recycleListCover();
		} else if (mViewMode == 100) {
			recycleCover();
		}else{
			recycleMovie();
		}

		mIsLibList = true;
		mViewMode = 101;
		mLibType = LIB_TYPE.LIB_LIGHT;

		mLinearLayLibrary.setVisibility(View.GONE);
		mLinearLayLibraryList.setVisibility(View.GONE);
		mImgBtnPageLeft.setVisibility(View.GONE);
		mImgBtnPageRight.setVisibility(View.GONE);

		ScrollView scrlList = (ScrollView) mLinearLayLibraryList.getChildAt(0);
		LinearLayout gridLibraryLList = (LinearLayout) scrlList.getChildAt(0);
		ArrayList<String> lstCode;
		if (EBookDataViewer.isSecretMode() == true) {
			lstCode = EBookData.getIns().getBookListLightSecretCodeTable();
		} else {
			lstCode = EBookData.getIns().getBookListLightCodeTable();
		}
		int recCount = lstCode.size();
		scrlList.fullScroll(ScrollView.FOCUS_UP);
		int num = 0;
		for (int cnt = 0; cnt < 5; cnt++) {
			num = (5 * (mCurPageList - 1)) + cnt;
			LinearLayout linList = (LinearLayout) gridLibraryLList
					.getChildAt(cnt);
			LinearLayout linLinfo = (LinearLayout) linList.getChildAt(0);

			if (num < recCount) {

				ImageView imgList;
				FrameLayout frm0 = (FrameLayout) linLinfo.getChildAt(0);
				imgList = (ImageView) frm0.getChildAt(0);
				LinearLayout linRTitle = (LinearLayout) linLinfo.getChildAt(1);
				TextView txtTitle0 = (TextView) linRTitle.getChildAt(0);
				TextView txtPublisher = (TextView) ((LinearLayout) linRTitle
						.getChildAt(1)).getChildAt(1);
				TextView txtAuthor = (TextView) ((LinearLayout) linRTitle
						.getChildAt(2)).getChildAt(1);

				String code = lstCode.get(num);
				HashMap<String, String> bookMap = (HashMap<String, String>) EBookData.getIns().getBookList().get(code);
				try {
					Bitmap bimg = EBookData.getIns().getCoverImage(EBookMainTop.this, code);
					imgList.setImageBitmap(bimg);
					setListListener(imgList, code);
					String downtime = bookMap
							.get(EBookData.BookListElement.updowntime
									.toString());

					if (downtime != null) {
						EBookUtil.LogI("EBookMainTop", "downTime " + downtime + " code " + code);
						if (!downtime.equals(bookMap
								.get(EBookData.BookListElement.upfiletime
										.toString()))) {
							frm0.getChildAt(1).setVisibility(View.VISIBLE);
							EBookUtil.LogI("EBookMainTop", "refresh down file " + code);
							imgList.setTag("!@update");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// ダウンロード済バナー
				try {
					String strDownloaded = (String) bookMap
							.get(EBookData.BookListElement.isdown
									.toString());
					if ("Y".equals(strDownloaded)) {
						frm0.getChildAt(3).setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
				}

				txtTitle0.setText(bookMap
						.get(EBookData.BookListElement.title.toString()));

				txtPublisher.setText(bookMap
						.get(EBookData.BookListElement.publisher.toString()));

				txtAuthor.setText(bookMap
						.get(EBookData.BookListElement.author.toString()));

				linLinfo.setVisibility(View.VISIBLE);
			} else {
				linLinfo.setVisibility(View.INVISIBLE);
			}

		}
		mLinearLayLibraryList.setVisibility(View.VISIBLE);

	}

	public void showAlertDialog(int id) {

		new AlertDialog.Builder(this).setCancelable(
				false).setMessage(id).setNegativeButton(R.string.yes, null)
				.show();
	}

	private void processCategory() {
		mTxtCateTitle.setText(R.string.title_cate);
		mLinCateAll.setVisibility(View.VISIBLE);
		mCateState = "category_depth1";
		mCategoryAdapterList = EBookData.getIns()
				.getCategoryAdapterListDept1();
		mCategoryAdapterOrder = EBookData.getIns().getCategoryOderList1();
		// The adapter is attached once and then only notified. It reads mCategoryAdapterList and
		// mCategoryAdapterOrder, so those two fields must be assigned before the notify.
		if (mListViewCategory.getAdapter() == null) {
			mListViewCategory.setAdapter(mCategoryAdapter);
		}
		mCategoryAdapter.notifyDataSetChanged();
	}

	private void processCategory(String cateId) {
		// A child category's depth is its parent's depth plus one. Depth 2 means returning goes to
		// the top level. Deeper levels store the parent index in mCateState, so the back button
		// can redraw that parent.
		int depth = Integer
				.parseInt((String) ((HashMap<String, String>) EBookData.getIns()
						.getCategoryList().get(cateId))
						.get(EBookData.CategoryElement.depth.toString())) + 1;
		if (depth == 2) {
			mCateState = "category_depth2";
		} else {
			mCateState = (String) ((HashMap<String, String>) EBookData.getIns()
					.getCategoryList().get(cateId))
					.get(EBookData.CategoryElement.parent_idx.toString());
		}
		mCategoryAdapterList = EBookData.getIns().getCategoryAdapterListDept(
				depth, cateId);
		// With subcategories, the list is drilled into. With none, the books of this category are
		// fetched instead, and the state is left as set above for the back button.
		if (mCategoryAdapterList != null && mCategoryAdapterList.size() > 0) {
			mLinCateAll.setVisibility(View.GONE);
			mTxtCateTitle.setText((CharSequence) ((HashMap<String, String>) EBookData
					.getIns().getCategoryList().get(cateId))
					.get(EBookData.CategoryElement.name.toString()));
			mCategoryAdapterOrder = EBookData.getIns().getCategoryOrderList(
					depth, cateId);
			if (mListViewCategory.getAdapter() == null) {
				mListViewCategory.setAdapter(mCategoryAdapter);
			}
			mCategoryAdapter.notifyDataSetChanged();
		} else {
			// 下位カテゴリがなければ書籍一覧を取得する
			new BookListTask(this, mHandler).execute(new String[] {
					"category", cateId });
			mCategoryId = cateId;

			if (EBookDataViewer.isLargeScreen() == true) {
				mTxtMainTitle
						.setText((CharSequence) ((HashMap<String, String>) EBookData
								.getIns().getCategoryList().get(cateId))
								.get(EBookData.CategoryElement.name.toString()));
			}
		}

	}

	private void processCategoryBack() {
		// mCateState acts as a back stack of depth one. "category_depth1" leaves the category
		// screen, "category_depth2" redraws the top categories, and any other value is treated as
		// a parent category id.
		if (mCateState.equals("category_depth1")) {
			((EBookMainTop) this).setLayout(LAYOUT_TYPE.LIBRARY);
			mTxtMainTitle.setText("");
			mLinearLayLibrary.setVisibility(View.GONE);
			mLinearLayLibraryList.setVisibility(View.GONE);
			// This restores whichever library view was active before the category screen, using
			// mViewMode (101 means list, otherwise grid).
			if (mViewMode == 101) {
				mLinearLayLibraryList.setVisibility(View.VISIBLE);
				mImgBtnPageLeft.setVisibility(View.GONE);
				mImgBtnPageRight.setVisibility(View.GONE);
			} else {
				mLinearLayLibrary.setVisibility(View.VISIBLE);
			}
		} else if (mCateState.equals("category_depth2")) {
			processCategory();
		} else {
			processCategory(mCateState);
		}
	}

	private void processMovieList(){
		int cnt = EBookData.getIns().getMovieList().size();
		// Five movies per page. For example, 12 movies gives 3 pages, and an empty list gives 0.
		mMovieTotalPage = (int)Math.ceil((double)cnt / 5);
	}

	private void checkMovieList(){
		// Up shows on every page after the first and down on every page before the last. A single
		// page hides both. Pages outside these cases leave the buttons as they were.
		if((mCurMoviePage > 1)&&(mCurMoviePage < mMovieTotalPage)){
			mImgBtnPageUp.setVisibility(View.VISIBLE);
			mImgBtnPageDown.setVisibility(View.VISIBLE);
		}else
		if((mCurMoviePage == 1)&&(mMovieTotalPage > 1)){
			mImgBtnPageUp.setVisibility(View.GONE);
			mImgBtnPageDown.setVisibility(View.VISIBLE);
		}else
		if(mCurMoviePage == 1){
			mImgBtnPageUp.setVisibility(View.GONE);
			mImgBtnPageDown.setVisibility(View.GONE);
		}else
		if(mCurMoviePage == mMovieTotalPage){
			mImgBtnPageUp.setVisibility(View.VISIBLE);
			mImgBtnPageDown.setVisibility(View.GONE);
		}
	}

	private void initBoardBtn() {
		FrameLayout bottom = (FrameLayout) mInflater.inflate(R.layout.list_board_bottom, null, false);

		mLayBoardBottom = (RelativeLayout) bottom.getChildAt(0);
		mLayBoardBottom.getChildAt(0).setOnClickListener(mBoardDownListener);

		mLayBoardHeader = (RelativeLayout) findViewById(R.id.lay_board_top_btn);
		mLayBoardHeader.getChildAt(0).setOnClickListener(mBoardUpListener);

		mListViewBoard.addFooterView(bottom);
	}

	/**
	 * 動画一覧おすすめを表示します.
	 *
	 * @param page
	 *            表示動画一覧ページ番号
	 */
	private void drawMovieList(int page) {
		// ページ番号が最初のページ未満または最後のページを超える場合ここで終了.
		if (page < 1) {
			return;
		}
		if (page > mMovieTotalPage) {
			return;
		}
		// オリジナル配下のレイアウトを非表示にします.
		mLinearLayLibrary.setVisibility(View.GONE);
		mLinearLayLibraryList.setVisibility(View.GONE);
		mLinearLayLibraryMovie.setVisibility(View.GONE);

		// ビューごとにリサイクルします.
		if (mViewMode == 101) {
			recycleListCover();
		} else if (mViewMode == 100) {
			recycleCover();
		} else {
			recycleMovie();
		}
		// 画面モードを動画にします.
		mViewMode = 102;
		// 画像ページめくりボタンを非表示にします.
		mImgBtnPageLeft.setVisibility(View.GONE);
		mImgBtnPageRight.setVisibility(View.GONE);

		mCurMoviePage = page;
		checkMovieList();
		ScrollView scView = (ScrollView) mLinearLayLibraryMovie.getChildAt(0);
		LinearLayout scLin = (LinearLayout) scView.getChildAt(0);
		scView.scrollTo(0, 0);
		ArrayList<String> admList = EBookData.getIns().getMovieIdxList();
		int totalSize = admList.size();
		// 1ページあたり5件
		int idx = (mCurMoviePage - 1) * 5;
		for (int i = 0; i < 5; i++) {
			// リストの大きさを越えた場合,表示しない.
			LinearLayout movieChild = (LinearLayout) ((LinearLayout) scLin.getChildAt(i)).getChildAt(0);
			if ((idx + i) < totalSize) {
				EBookUtil.LogI("EBookMainTop", "set movie list " + i);
				movieChild.setVisibility(View.VISIBLE);
				ImageView imgView = (ImageView) movieChild.getChildAt(0);
				LinearLayout infoLin = (LinearLayout) movieChild.getChildAt(1);
				TextView txtTitle = (TextView) infoLin.getChildAt(0);
				TextView txtDate = (TextView) infoLin.getChildAt(1);

				String key = admList.get(idx + i);
				// 動画サムネイル画像設定.
				try {
					Bitmap bmp = EBookData.getIns().getMovieThumb(this, key);
					if (bmp != null) {
						imgView.setImageBitmap(bmp);
					} else {
						imgView.setImageBitmap(mMovieBitmap);
					}
					// タグに動画IDを格納.
					imgView.setTag(key);
					imgView.setOnClickListener(mMovieListener);

				} catch (Exception e) {
					e.printStackTrace();
				}
				// 動画タイトル設定.
				txtTitle.setText((CharSequence) ((HashMap) EBookData.getIns().getMovieList().get(key)).get(EBookData.MovieElement.title.toString()));
				// 動画日付設定.
				txtDate.setText((CharSequence) ((HashMap) EBookData.getIns().getMovieList().get(key)).get(EBookData.MovieElement.date.toString()));
			} else {
				// 1つでも次の表示するものがなければ消す.
				EBookUtil.LogI("EBookMainTop", "disable movie list " + i);
				movieChild.setVisibility(View.INVISIBLE);
			}
		}
		// 動画レイアウトListを表示します.
		mLinearLayLibraryMovie.setVisibility(View.VISIBLE);
	}

	/**
	 * 動画一覧を表示します.
	 */
	public void showMovieList() {
		setLayout(LAYOUT_TYPE.MOVIE);
		drawMovieList(1);
	}

	/**
	 * 動画一覧アップチェック
	 */
	public void checkUptimeMovie() {
		new CheckUptimeTask(this, CheckUptimeTask.CheckType.MOVIE, EBookData.getUptimeMovie()).execute("");
	}

	private void dismissOrderDialog() {
		if (mDialogBilling != null && mDialogBilling.isShowing()) {
			mDialogBilling.dismiss();
		}
	}

	public void showSubscribeAlert() {
		mDialogBilling = new Dialog(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View mLayAlert = inflater.inflate(R.layout.dialog_subscribe, null);
		mLayAlert.findViewById(R.id.btn_subscribe_continue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissOrderDialog();
				if (EBookMainTop.this.billingManager != null)
					EBookMainTop.this.billingManager.subscribe();
			}
		});
		mLayAlert.findViewById(R.id.btn_subscribe_restore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (EBookMainTop.this.billingManager != null)
					EBookMainTop.this.billingManager.onPurchaseHistoryRestored();
			}
		});
		mLayAlert.findViewById(R.id.btn_subscribe_privacy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/privacypolicy.html"));
				EBookMainTop.this.startActivity(mBrowserIntent);
			}
		});
		mLayAlert.findViewById(R.id.btn_subscribe_termofservice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/Portals/0/images/termsofuse/terms_INOS.pdf"));
				EBookMainTop.this.startActivity(mBrowserIntent);
			}
		});
		mDialogBilling.setContentView(mLayAlert);

		mDialogBilling.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));

		WindowManager.LayoutParams params = mDialogBilling.getWindow()
				.getAttributes();

		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mDialogBilling.getWindow().setAttributes(params);
		mDialogBilling.setCancelable(true);
		mDialogBilling.show();
	}

	private void dismissAlertDialog() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
	}

	public void showPushAlertDialog() {
		getIntent().getStringExtra("link");
		getIntent().getStringExtra("link_title");
		String type = getIntent().getStringExtra("type");
		String title = getIntent().getStringExtra("title");
		String desc = getIntent().getStringExtra("body");
		String mediaUrl = getIntent().getStringExtra("mediaUrl");

		mAlertDialog = new Dialog(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View mLayAlert = inflater.inflate(R.layout.dialog_alert, null);
		TextView tv_title=mLayAlert.findViewById(R.id.tv_title);
		tv_title.setText(title);
		TextView tv_desc=mLayAlert.findViewById(R.id.tv_message);
		tv_desc.setText(desc);
		ImageView imageView=mLayAlert.findViewById(R.id.iv_image);
		EBookUtil.startThreadForBitmapResponse(mediaUrl,"",null, new EBookUtil.RunnableWithBitmapResponse() {
			@Override
			public boolean run(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
				return true;
			}
		},true);
		if (type.equals("coupon")) {
			Button btnOk=mLayAlert.findViewById(R.id.btn_ok);
			btnOk.setVisibility(View.VISIBLE);
			mLayAlert.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String idx = "&idx=" + getIntent().getStringExtra("idx");
					new JsonEnterpriseTask(EBookMainTop.this, null, "insertPushCoupon", idx, new JsonEnterpriseTask.RunnableOnPostExecute() {
						@Override
						public void run(JsonEnterpriseTask.FAILURE_CONTENT result) {

							if (result == null) {
								AlertDialog.Builder builder = new AlertDialog.Builder(EBookMainTop.this);
								builder.setTitle("お知らせ").setMessage("クーポンが登録されました。\nアプリのクーポンページでご確認下さい。");
								AlertDialog mAlertDialog = builder.create();
								mAlertDialog.show();
							}
							//表示後にダイアログを消す
							dismissAlertDialog();
						}
					}).execute();
				}
			});
		}else{
			Button btnOk=mLayAlert.findViewById(R.id.btn_ok);
			btnOk.setVisibility(View.GONE);
		}
		mLayAlert.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAlertDialog();

			}
		});
		mAlertDialog.setContentView(mLayAlert);

		mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));

		WindowManager.LayoutParams params = mAlertDialog.getWindow()
				.getAttributes();

		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mAlertDialog.getWindow().setAttributes(params);
		mAlertDialog.setCancelable(true);
		mAlertDialog.show();
	}

	/**
	 * ボードアップチェック
	 */
	public void checkUptimeBoard(String title, int type) {
		selectedBoardType = type;
		setBoardDetail(false);
		TextView txtBoardTitle = (TextView) findViewById(R.id.board_title);
		txtBoardTitle.setText(title);
		// ブログ1・ブログ2は定期購読者のみ閲覧可能
		if (selectedBoardType == 7 || selectedBoardType == 8) {
			if (EBookCommonData.getIns().getuserId().equals("sample_user")) {
				SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
				Boolean isSubscribed = prefs.getBoolean("SHARED_KEY_USER_SUBSCRIBE", false);
				if (!isSubscribed) {
					DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showSubscribeAlert();
						}
					};
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(EBookMainTop.this);
					String str = "該当メニューは定期購読者のみ閲覧できます。" + "\n" + "NOTE,INOS onlyのメニューを閲覧できます。" + "\n" + "定期購読を申し込みますか？";
					alertDialog
							.setTitle("通知")
							.setMessage(str)
							.setPositiveButton("確認", dialogButtonClickListener)
							.setNegativeButton("取消", null)
							.show();
					return;
				}
				if (selectedBoardType == 7) {
					new JsonEnterpriseTask(this, null, "useLogin", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
						@Override
						public void run(JsonEnterpriseTask.FAILURE_CONTENT content) {
							if (content==null){
								startMemberLogin();
							}else {
								startSurveyActivity(false);
								findViewById(R.id.lay_member_login).setVisibility(View.GONE);
								CheckUptimeTask task = new CheckUptimeTask(EBookMainTop.this, CheckUptimeTask.CheckType.NEWS.setNumber(7), EBookData.getUptimeNews());
								task.execute("");
							}
						}
					}).execute();
					return;
				}
			}
		}
		if (selectedBoardType == 10) {
			new JsonEnterpriseTask(this, DataManager.MENU_TYPE.product_list, "get_cus_product_list", String.valueOf(selectedBlogIdx), new JsonEnterpriseTask.RunnableOnPostExecute() {
				@Override
				public void run(JsonEnterpriseTask.FAILURE_CONTENT content) {
					if (content == null) {
						mProdcutListAdapter = EBookData.getIns().getProductList();
					}
					showBoard(10);
				}
			}).execute();
		} else {
			CheckUptimeTask task = new CheckUptimeTask(this, CheckUptimeTask.CheckType.NEWS.setNumber(selectedBoardType), EBookData.getUptimeNews());
			task.execute("");
		}
	}

	public void imageMenuList(String title) {
		setBoardDetail(false);
		boardTitle = title;
		if (EBookData.IS_BOARD_CONTENT) {
			mBoardAdapter = new BoardContentAdapter();
		} else {
			mBoardAdapter = new BoardAdapter();
		}
		mListViewBoard.setAdapter(mBoardAdapter);
		isBoard = false;
		TextView txtBoardTitle = (TextView) findViewById(R.id.board_title);
		txtBoardTitle.setText(title);

		// 画像メニューリストAPI
		new ImageMenuListTask(this, mImageMenuHandler).execute(title);
	}

	private void setBoardDetail(boolean isDetail) {
		if (!isBoard) {
			TextView txtBoardTitle = (TextView) findViewById(R.id.board_title);
			txtBoardTitle.setText(boardTitle);
		}
		mLinImageDetail.setVisibility(View.GONE);
		if (isDetail) {
			mLinBoardDetail.setVisibility(View.VISIBLE);
			mLinBoardList.setVisibility(View.GONE);
			mBtnBoardBack.setVisibility(View.VISIBLE);
			// ブログ系(6〜8, 10)はコメントを表示
			if (selectedBoardType > 5 && selectedBoardType != 9) {
				layBlogComments.setVisibility(View.VISIBLE);
				layBlogCommentButton.setVisibility(View.VISIBLE);

				updateBlogComment();
			} else {
				layBlogComments.setVisibility(View.GONE);
				layBlogCommentButton.setVisibility(View.GONE);
			}
		} else {
			mLinBoardDetail.setVisibility(View.GONE);
			mLinBoardList.setVisibility(View.VISIBLE);
			mBtnBoardBack.setVisibility(View.GONE);
		}
	}

	private void updateBlogComment() {
		String apiName = "";
		switch (selectedBoardType) {
		case 6: {
			apiName = "get_comment";
			break;
		}
		case 7: {
			apiName = "get_comment1";
			break;
		}
		case 8: {
			apiName = "get_comment2";
			break;
		}
		default: {
			break;
		}
		}

		new JsonEnterpriseTask(this, null, apiName, String.valueOf(selectedBlogIdx), new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT content) {
				if (content == null) {
					if (mBlogCommentAdapter != null && mBlogCommentAdapter.size() > 0) {
						mListBlog.setAdapter(new BlogCommentAdapter());
						getListViewSize(mListBlog);
					}
				}
			}
		}).execute();
	}

	public void showBoard(int selectedType) {
		switch (selectedType) {
		case 1:
			setNewsContent();
			break;
		case 2:
			setNews2Content();
			break;
		case 3:
			setNews3Content();
			break;
		case 4:
			setNews4Content();
			break;
		case 5:
			setNews5Content();
			break;
		case 9:
			setProductNotiListContent();
			break;
		case 10:
			setProductListContent();
			break;
		case 6:
			setBlogContent();
			break;
		case 7:
			setBlog1Content();
			break;
		case 8:
			setBlog2Content();
			break;
		default:
			throw new IllegalArgumentException();
		}
		isBoard = true;
		if (EBookData.IS_BOARD_CONTENT) {
			if (selectedType == 6 || selectedType == 7 || selectedType == 8) {
				mBoardAdapter = new BlogContentAdapter();
			} else if (selectedType != 10) {
				mBoardAdapter = new BoardContentAdapter();
			}
		} else {
			mBoardAdapter = new BoardAdapter();
		}
		if (selectedType == 10) {
			mListViewBoard.setAdapter(new ProductListContentAdapter());
			setLayout(LAYOUT_TYPE.PRODUCTLIST);
		} else {
			mListViewBoard.setAdapter(mBoardAdapter);
			setLayout(LAYOUT_TYPE.BOARD);
		}
	}

	private void checkBoardBtn() {
		mLayBoardBottom.setVisibility(View.GONE);
		mLayBoardHeader.setVisibility(View.GONE);

		if (EBookData.getCurBoardPage() < EBookData.getTotalBoardPage()) {
			mLayBoardBottom.setVisibility(View.VISIBLE);
		}
		if (EBookData.getCurBoardPage() > 1) {
			mLayBoardHeader.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Save the stamp user id to sharedPreference
	 * @param context
	 * @param stamp_user_id
     */
	public static void setStampUserId(Context context, String stamp_user_id){
		SharedPreferences SP= context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		SP.edit().putString("stamp_user_id",stamp_user_id).apply();
	}

	/**
	 * Retrieve the stamp user id from shared pref
	 * @param context
	 * @return
     */
	public static String getStampUserId(Context context){
		SharedPreferences SP= context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		return SP.getString("stamp_user_id", "");
	}

	private String getMemberID(Context context){
		String key=EBookCommonData.getIns().getuserId()+"_member_id";
		return context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString(key,"");
	}
	private String getMemberPW(Context context){
		String key=EBookCommonData.getIns().getuserId()+"_member_pw";
		return context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString(key,"");
	}
	private void setMemberID(Context context,String member_id){
		String key=EBookCommonData.getIns().getuserId()+"_member_id";
		context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString(key,member_id).apply();
	}
	private void setMemberPW(Context context,String member_pw){
		String key=EBookCommonData.getIns().getuserId()+"_member_pw";
		context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString(key,member_pw).apply();
	}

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

    private void onSuccessInsertQuestion() {
        // Steps back one scene before the success dialog, so the dialog shows over the screen the
        // user returns to.
        ENTERPRISE_SCENE_LIST.performBack(1);
        showDialogQnaSuccessful();
    }

    private void showDialogQnaSuccessful() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.qna_notice);
        builder.setMessage(R.string.qna_successful);

        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Asks for confirmation first; deleteQuestion is only reached through the positive button.
     */
    public void showDeleteQuestionConfirmDialog(final String idx) {
        // <-- create new Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.qna_delete);
        builder.setMessage(R.string.qna_do_you_want_to_delete);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                deleteQuestion(idx);
            }
        };
        builder.setPositiveButton(R.string.qna_ok, listener);
        builder.setNegativeButton(R.string.qna_cancel, null);
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
        // new Dialog -->
    }

    private void deleteQuestion(String idx) {
        //jsonEnterpriseTaskの処理
        new JsonEnterpriseTask(EBookMainTop.this, null, "qnaDelete", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
            @Override
            public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
                if (failureContent == null) {
                    //正常に処理をしたなら
                    ENTERPRISE_SCENE_LIST.performRefresh();
                    showDialogQnaSuccessful();
                } else {
                    switch (failureContent) {
                        // ALREADY_PROCESSED_DATA has no break of its own and falls through to the
                        // generic failure toast.
                        case ALREADY_PROCESSED_DATA:

                        default:
                            showToast(R.string.msg_get_company_fail);
                    }
                }
            }
        }).execute(idx);
    }

    /**
     * First of two confirmations; the coupon is used only after the second dialog is also
     * accepted. Texts come from the stamp theme's resource IDs, not from R.string.
     */
    public void showUseStampCouponConfirmDialog() {
        // <-- create new Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"));
        builder.setMessage(EnterpriseUtil.stampTheme.getResId("stamp_would_you_like_to_use_coupon", "string"));

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showUseStampCouponConfirmAgainDialog();
            }
        };
        builder.setPositiveButton(EnterpriseUtil.stampTheme.getResId("stamp_ok", "string"), listener);
        builder.setNegativeButton(EnterpriseUtil.stampTheme.getResId("stamp_cancel", "string"), null);
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
        // new Dialog -->
        EBookUtil.createNewDefaultResources(this);
    }

    /**
     * Same two-step flow as showUseStampCouponConfirmDialog, but params is carried through to the
     * useCoupon2 request.
     */
    public void showUseStamp2CouponConfirmDialog(final String params) {
        // <-- create new Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"));
        builder.setMessage(EnterpriseUtil.stampTheme.getResId("stamp_would_you_like_to_use_coupon", "string"));

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showUseStamp2CouponConfirmAgainDialog(params);
            }
        };
        builder.setPositiveButton(EnterpriseUtil.stampTheme.getResId("stamp_ok", "string"), listener);
        builder.setNegativeButton(EnterpriseUtil.stampTheme.getResId("stamp_cancel", "string"), null);
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
        // new Dialog -->
        EBookUtil.createNewDefaultResources(this);
    }

    private void showUseStampCouponConfirmAgainDialog() {
        // <-- create new Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"));
        builder.setMessage(EnterpriseUtil.stampTheme.getResId("stamp_do_you_really_use_conpon", "string"));

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                useStampCoupon();
            }
        };
        builder.setPositiveButton(EnterpriseUtil.stampTheme.getResId("stamp_ok_again", "string"), listener);
        builder.setNegativeButton(EnterpriseUtil.stampTheme.getResId("stamp_cancel_again", "string"), null);
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
        // new Dialog -->
        EBookUtil.createNewDefaultResources(this);
    }

    private void showUseStamp2CouponConfirmAgainDialog(final String params) {
        // <-- create new Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"));
        builder.setMessage(EnterpriseUtil.stampTheme.getResId("stamp_do_you_really_use_conpon", "string"));

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                useStamp2Coupon(params);
            }
        };
        builder.setPositiveButton(EnterpriseUtil.stampTheme.getResId("stamp_ok_again", "string"), listener);
        builder.setNegativeButton(EnterpriseUtil.stampTheme.getResId("stamp_cancel_again", "string"), null);
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
        // new Dialog -->
        EBookUtil.createNewDefaultResources(this);
    }

    /**
     * Sends "useCoupon" with no arguments. On success the result dialog is shown before the scene
     * list refreshes.
     */
    private void useStampCoupon() {
        //jsonEnterpriseTaskの処理
        new JsonEnterpriseTask(EBookMainTop.this, null, "useCoupon", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
            @Override
            public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
                if (failureContent == null) {
                    //正常に処理をしたなら
                    AlertDialog.Builder builder = new AlertDialog.Builder(EBookMainTop.this);
                    builder.setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"));
                    builder.setMessage(EnterpriseUtil.stampTheme.getResId("stamp_success_use_coupon", "string"));
                    // create and show the alert dialog
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    ENTERPRISE_SCENE_LIST.performRefresh();
                } else {
                    switch (failureContent) {
                        // A coupon already used gets its own longer message rather than the
                        // generic failure toast.
                        case ALREADY_PROCESSED_DATA:
                            showToastLong(EnterpriseUtil.stampTheme.getResId("stamp_already_used_coupon", "string"));
                            break;
                        default:
                            showToast(R.string.msg_get_company_fail);
                    }
                }
                // Runs on both success and failure after the themed resources have been used.
                EBookUtil.createNewDefaultResources(EBookMainTop.this);
            }
        }).execute();
    }

    /**
     * Same as useStampCoupon, but the request type is "useCoupon2" and params is passed to the
     * task constructor instead of to execute().
     */
    private void useStamp2Coupon(String params) {
        //jsonEnterpriseTaskの処理
        new JsonEnterpriseTask(EBookMainTop.this, null, "useCoupon2", params, new JsonEnterpriseTask.RunnableOnPostExecute() {
            @Override
            public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
                if (failureContent == null) {
                    //正常に処理をしたなら
                    AlertDialog.Builder builder = new AlertDialog.Builder(EBookMainTop.this);
                    builder.setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"));
                    builder.setMessage(EnterpriseUtil.stampTheme.getResId("stamp_success_use_coupon", "string"));
                    // create and show the alert dialog
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    ENTERPRISE_SCENE_LIST.performRefresh();
                } else {
                    switch (failureContent) {
                        case ALREADY_PROCESSED_DATA:
                            showToastLong(EnterpriseUtil.stampTheme.getResId("stamp_already_used_coupon", "string"));
                            break;
                        default:
                            showToast(R.string.msg_get_company_fail);
                    }
                }
                EBookUtil.createNewDefaultResources(EBookMainTop.this);
            }
        }).execute();

    }
    /**
     * Builds the reservation calendar in vg. The data list is read in a fixed layout: entry 0
     * holds the dates that cannot be booked, and entries from index 3 onward hold records whose
     * start days are dotted.
     */
    private void addReser2_0CalendarView(ViewGroup vg) {
        final MaterialCalendarView calendarView = new MaterialCalendarView(EBookMainTop.this);
        vg.addView(calendarView);

        // Today is selected first so that getSelectedDate() at the end of this method returns a
        // day rather than null.
        calendarView.setDateSelected(CalendarDay.today(), true);
        // Alpha 0x66 keeps the red selection translucent over the day text.
        calendarView.setSelectionColor(0x66ff0000);

        calendarView.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout so getHeight() is nonzero; 2/21 of the view height per tile,
                // e.g. a 1050px view gives 100px tiles. Integer math truncates before the setter
                // sees it.
                calendarView.setTileHeight(calendarView.getHeight() * 2 / 21);
            }
        });
        // Decorators are applied in the order listed, so later spans such as the red and blue dots
        // add to the size and weekday colour set earlier.
        calendarView.addDecorators(
                new DayViewDecorator() {
                    @Override
                    public boolean shouldDecorate(CalendarDay day) {
                        return true;
                    }

                    @Override
                    public void decorate(DayViewFacade view) {
                        view.addSpan(new RelativeSizeSpan(1.4f));
                    }
                },
                new DayViewDecorator() {
                    @Override
                    public boolean shouldDecorate(CalendarDay day) {
                        return day.getCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
                    }

                    @Override
                    public void decorate(DayViewFacade view) {
                        view.addSpan(new ForegroundColorSpan(Color.RED));
                    }
                },
                new DayViewDecorator() {
                    @Override
                    public boolean shouldDecorate(CalendarDay day) {
                        return day.getCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
                    }

                    @Override
                    public void decorate(DayViewFacade view) {
                        view.addSpan(new ForegroundColorSpan(Color.BLUE));
                    }
                },

                new DayViewDecorator() {
                    @Override
                    public boolean shouldDecorate(CalendarDay day) {
                        return CalendarDay.today().equals(day);
                    }

                    @Override
                    public void decorate(DayViewFacade view) {
                        // A fresh 300x300 bitmap is allocated each time the today tile is
                        // decorated; the oval fills it, and the tile scales it as its background.
                        final Bitmap bm = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(bm);
                        Paint paint = new Paint();
                        // Alpha 0x33 keeps the blue circle translucent so the day number stays
                        // readable.
                        paint.setColor(0x330000ff);
                        c.drawOval(new RectF(0, 0, bm.getWidth(), bm.getHeight()), paint);
                        view.setBackgroundDrawable(new BitmapDrawable(getResources(),bm));
                    }

                },
                new DayViewDecorator() {
                    // 4件目以降のデータの開始日
                    private final CalendarDay[] myDays;

                    {
                        List<DataBase> dataList = EBookData.getIns().getEnterDataList();
                        int length = dataList.size();
                        // Entries from index 3 onward are treated as reservation records; with
                        // fewer than 3 entries the array size goes negative and the constructor
                        // throws NegativeArraySizeException. With exactly 3 the array is empty and
                        // no day gets a dot.
                        myDays = new CalendarDay[length-3];

                        try {
                            for (int i = 3; i < length; i++) {
                                // Each record's data must be a JSON object with a "start"
                                // date-time string. If one record fails to parse, the loop stops
                                // and the remaining slots stay null, so shouldDecorate would hit a
                                // null element.
                                JSONObject jsonObject = new JSONObject(dataList.get(i).getData());
                                myDays[i-3] = CalendarDay.from(EBookUtil.parseFromDateTimeString(jsonObject.getString("start")));
                            }
                        } catch (JSONException e) {
                            EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
                        }
                    }

                    @Override
                    public boolean shouldDecorate(CalendarDay day) {
                        // Linear scan over all record start days; the library calls this once per
                        // visible day tile, so cost grows with the record count times the days
                        // shown.
                        for (CalendarDay myDay : myDays) {
                            if (myDay.equals(day)) {
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public void decorate(DayViewFacade view) {
                        view.addSpan(new DotSpan(10, Color.BLUE));
                    }
                },
                new DayViewDecorator() {
                    // 予約不可の日付
                    private CalendarDay[] impossibleDays;

                    {
                        try {
                            // Entry 0 is expected to hold a JSON array of date strings marking
                            // days that cannot be reserved. If the parse fails here,
                            // impossibleDays stays null and shouldDecorate throws on iteration.
                            JSONArray jsonArray = new JSONArray(EBookData.getIns().getEnterDataList().get(0).getData());
                            impossibleDays = new CalendarDay[jsonArray.length()];
                            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                                impossibleDays[i] = CalendarDay.from(EBookUtil.parseFromDateString(jsonArray.getString(i)));
                            }
                        } catch (JSONException e) {
                            EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
                        }
                    }
                    @Override
                    public boolean shouldDecorate(CalendarDay day) {
                        for (CalendarDay impossibleDay : impossibleDays) {
                            if (impossibleDay.equals(day)) {
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public void decorate(DayViewFacade view) {
                        view.addSpan(new DotSpan(10, Color.RED));
                    }
                });
        // 日付をクリックしたときの処理
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // The selected date is kept in a static field on EnterpriseUtil;
                // drawEnterpriseChild is expected to read it when it redraws the reservation list
                // for that day.
                EnterpriseUtil.selectedReser2_0CalendarDateString = EBookUtil.getDateString(date.getDate());
                EnterpriseUtil.drawEnterpriseChild(EBookMainTop.this, mInflater, mLinLayEnterContent, EBookData.getIns().getEnterDataList(), DataManager.MENU_TYPE.reser2_0and1, previewTitle);
            }
        });

        // Seeds the shared selected date before any tap, so the first child list drawn matches the
        // preselected day.
        EnterpriseUtil.selectedReser2_0CalendarDateString = EBookUtil.getDateString(calendarView.getSelectedDate().getDate());
    }

    public void onClickStore2Content(final String idx) {

        // idx goes to execute(); on success the detail activity is opened without extras, so it
        // must get its data from whatever state this task fills in.
        new JsonEnterpriseTask(EBookMainTop.this, null, "getStore2Info", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
            @Override
            public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
                if (failureContent == null) {
                    //正常に処理をしたなら
                    Intent intent = new Intent(EBookMainTop.this, EBookStore2DetailActivity.class);
                    startActivity(intent);
                } else {
                    switch (failureContent) {
                        // Falls through to the same generic failure toast as every other failure.
                        case ALREADY_PROCESSED_DATA:

                        default:
                            showToast(R.string.msg_get_company_fail);
                    }
                }
            }
        }).execute(idx);
    }

    /**
     * The flag is set after execute() is called; this works only if the task reads
     * mustInsideWebview once its result comes back, not before.
     */
    public void requestLink(DataManager.MENU type, String url, boolean prMustInsideWebview) {
        new EnterHpTask(EBookMainTop.this, url).execute(type.toString());
        mustInsideWebview = prMustInsideWebview;
    }

    public void showLink(final String title, boolean isShowTopLogo) {
        Log.d("url ", DataManager.getLinkHp());

        // LINE links are opened in the LINE app
        if (DataManager.getLinkHp().startsWith("http://line.me/ti/p/")
                || DataManager.getLinkHp().startsWith("https://line.me/ti/p/")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DataManager.getLinkHp()))
                        .setPackage("jp.naver.line.android"));
            } catch (ActivityNotFoundException ex) {
                EBookUtil.startApplicationMarket(this, "jp.naver.line.android");
            }
            return;
        }

        // Web type "1" sends the link to the external browser; mustInsideWebview overrides this
        // for a single call, because it is reset to false just below.
        if (!mustInsideWebview && DataManager.getWebType().equals("1")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DataManager
                    .getLinkHp())));
            return;
        }
        mustInsideWebview = false;

        //Enterprehiseレイアウト
        clearEnterprise();
        setLayout(LAYOUT_TYPE.ENTERPRISE);

        mTxtEnterTitle.setText(title);

        layEnterprTop.setVisibility(View.VISIBLE);

        layWebview.setVisibility(View.VISIBLE);
        layEnterScv.setVisibility(View.GONE);

        // Toolbar
        final Button btnLeftWebview = (Button) findViewById(R.id.btn_left_webview);
        final Button btnLeftWebview1 = (Button) findViewById(R.id.btn_left_webview1);
        final Button btnRightWebview = (Button) findViewById(R.id.btn_right_webview);
        final Button btnReloadWebview = (Button) findViewById(R.id.btn_reload_webview);
        btnLeftWebview.setVisibility(View.VISIBLE);
        btnRightWebview.setVisibility(View.VISIBLE);
        btnReloadWebview.setVisibility(View.VISIBLE);
        btnLeftWebview1.setVisibility(View.VISIBLE);


        mImageViewLogo.setScaleType(ImageView.ScaleType.FIT_XY);
        if (isShowTopLogo) {
            try {
                JSONObject jsonTopLogo = getJsonArrayTopLogoContent(getApplicationContext());
                // "enable" "1" replaces the title bar with the top_logo2 image and picks a white
                // or black back arrow from "arrow_color". "2" keeps the title bar, shows top_logo
                // and hides the second back button. Any other value, or a parse error, hides the
                // logo bar.
                if (jsonTopLogo.getString("enable").equals("1")) {
                    layEnterprTop.setVisibility(View.GONE);
                    layTopLogo.setVisibility(View.VISIBLE);
                    final EBookAddData eAd = EBookAddData.getIns();
                    // The bitmap arrives through a callback, so the logo may appear after the page
                    // has started loading.
                    EBookUtil.startThreadForBitmapResponse(eAd.getUrlImage("top_logo2"), eAd.getParamImage(),
                            null,
                            new EBookUtil.RunnableWithBitmapResponse() {
                                @Override
                                public boolean run(Bitmap bitmap) {
                                    mImageViewLogo.setImageBitmap(bitmap);
                                    return true;
                                }
                            }, true);
                    if (jsonTopLogo.getString("arrow_color").equals("1")) {
                        btnLeftWebview1.setTextColor(Color.WHITE);
                    } else {
                        btnLeftWebview1.setTextColor(Color.BLACK);
                    }
                } else if (jsonTopLogo.getString("enable").equals("2")) {
                    layTopLogo.setVisibility(View.VISIBLE);
                    btnLeftWebview1.setVisibility(View.GONE);
                    final EBookAddData eAd = EBookAddData.getIns();
                    EBookUtil.startThreadForBitmapResponse(eAd.getUrlImage("top_logo"), eAd.getParamImage(), null,
                            new EBookUtil.RunnableWithBitmapResponse() {
                                @Override
                                public boolean run(Bitmap bitmap) {
                                    mImageViewLogo.setImageBitmap(bitmap);
                                    return true;
                                }
                            }, true);
                } else {
                    layTopLogo.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                layTopLogo.setVisibility(View.GONE);
                e.printStackTrace();
            }
        } else {
            layTopLogo.setVisibility(View.GONE);
        }
        String COLOR_DISABLE = "#818181";
        String COLOR_ENABLE;
        // Dark themes "black" and "walnut" use white for enabled arrows. Every other theme uses
        // black. Disabled arrows are always grey "#818181".
        switch (EBookEnterpr.themeColor == null ? "" : EBookEnterpr.themeColor) {
            case "black":
            case "walnut":
                COLOR_ENABLE = "#ffffff";
                break;
            default:
                COLOR_ENABLE = "#000000";
                break;
        }
        final String ENABLE_BACKGROUND = "#ffffff";
        layWebview.setBackgroundColor(Color.parseColor(ENABLE_BACKGROUND));

        // Removing old children keeps exactly one web view in the container per call.
        layWebview.removeAllViews();
        // When this returns true the method stops here. The first Runnable only records the title,
        // and the second builds the same web view as the code below, minus the tel handling and
        // the white background.
        if (processForPermissionIfDenied(
                26,
                Manifest.permission.READ_CONTACTS,
                7002,
                new Runnable() {
                    @Override
                    public void run() {
                        previewTitle = title;
                    }
                },
                R.string.permission_web_view_0,
                new Runnable() {
                    @Override
                    public void run() {
                        //Webview
                        final WebView webView1WithPermission = new WebView(EBookMainTop.this);

                        layWebview.addView(webView1WithPermission);

                        WebSettings webSettings = webView1WithPermission.getSettings();
                        webSettings.setJavaScriptEnabled(true);
                        webSettings.setUseWideViewPort(true);
                        webSettings.setDomStorageEnabled(true);
                        webSettings.setLoadWithOverviewMode(true);
                        webSettings.setBuiltInZoomControls(true);
                        webSettings.setDisplayZoomControls(false);

                        webView1WithPermission.getSettings().setMediaPlaybackRequiresUserGesture(false);

                        webView1WithPermission.setWebChromeClient(new WebChromeClient() {
                            @Override
                            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                                return super.onJsAlert(view, url, message, result);
                            }
                        });
                        webView1WithPermission.getSettings().setDomStorageEnabled(true);


                        webView1WithPermission.setWebViewClient(new WebViewClient() {
                            ProgressDialog prDialog;

                            //ページロード開始
                            @Override
                            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                                Log.e("EBookMainTop", "onPageStarted + " + url);
                                if(prDialog == null){
                                    prDialog = new ProgressDialog(EBookMainTop.this, R.style.pro_trans);
                                }
                                prDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                prDialog.show();
                                setBtnLeftRightWebViewColor(view, btnLeftWebview, btnRightWebview, COLOR_ENABLE, COLOR_DISABLE);
                            }
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                prDialog.dismiss();
                                setBtnLeftRightWebViewColor(view, btnLeftWebview, btnRightWebview, COLOR_ENABLE, COLOR_DISABLE);
                            }

                            //Hyperlink
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
                                String strURL = Uri.parse(view.getUrl()).toString();
                                Log.e("EBookMainTop", "shouldOverrideUrlLoading + " + strURL);
                                if(strURL != null && strURL.startsWith("intent://")) {
                                    try {
                                        Intent intent = Intent.parseUri(strURL, Intent.URI_INTENT_SCHEME);
                                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                        intent.setComponent(null);
                                        intent.setSelector(null);
                                        if (getPackageManager()
                                                .getLaunchIntentForPackage(intent.getPackage()) != null) {
                                            startActivity(intent);

                                        } else {
                                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                            marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                                            startActivity(marketIntent);
                                        }
                                        return true;

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        return super.shouldOverrideUrlLoading(view, url);
                                    }
                                }
                                else if (strURL.endsWith(".mp3")) {
                                    Intent intenter = new Intent(Intent.ACTION_VIEW);
                                    intenter.setDataAndType(Uri.parse(strURL), "audio/*");
                                    view.getContext().startActivity(intenter);
                                    return true;
                                } else if(strURL.endsWith(".mp4") || strURL.endsWith(".3gp")) {
                                    Intent intenter = new Intent(Intent.ACTION_VIEW);
                                    intenter.setDataAndType(Uri.parse(strURL), "video/*");
                                    view.getContext().startActivity(intenter);
                                    return true;
                                }
                                return super.shouldOverrideUrlLoading(view, strURL);
                            }

                        });


                        webView1WithPermission.loadUrl(DataManager.getLinkHp());


                        // Remote content debugging is switched on only for debuggable builds, on
                        // API 19 and above.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                                WebView.setWebContentsDebuggingEnabled(true);
                            }
                        }
                        btnLeftWebview.setTextColor(Color.parseColor(COLOR_DISABLE));
                        btnLeftWebview.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                webView1WithPermission.goBack();
                            }
                        });
                        btnLeftWebview1.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                webView1WithPermission.goBack();
                            }
                        });
                        btnRightWebview.setTextColor(Color.parseColor(COLOR_DISABLE));

                        btnRightWebview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                webView1WithPermission.goForward();
                            }
                        });
                        btnReloadWebview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                webView1WithPermission.reload();
                            }
                        });

                    }
                }))
            return;
        //Webview
        final WebView webView1WithPermission = new WebView(this);
        webView1WithPermission.setBackgroundColor(Color.parseColor(ENABLE_BACKGROUND));
        webView1WithPermission.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layWebview.addView(webView1WithPermission);
        webView1WithPermission.getSettings();
        webView1WithPermission.getSettings().setJavaScriptEnabled(true);
        webView1WithPermission.getSettings().setUseWideViewPort(true);
        webView1WithPermission.getSettings().setDomStorageEnabled(true);
        webView1WithPermission.getSettings().setLoadWithOverviewMode(true);
        webView1WithPermission.getSettings().setBuiltInZoomControls(true);
        webView1WithPermission.getSettings().setDisplayZoomControls(false);
        webView1WithPermission.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView1WithPermission.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        // Reset on every showLink, so a tel link met before any in-page navigation reloads an
        // empty URL.
        beforeTelUrl = "";
        webView1WithPermission.setWebViewClient(new WebViewClient() {
            ProgressDialog prDialog;
            //ページロード開始
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("EBookMainTop", "onPageStarted + " + url);
                // A single dialog is created per client and reused for every load. onPageFinished
                // dismisses it, so this assumes a start is always seen before a finish.
                if (prDialog == null) {
                    prDialog = new ProgressDialog(EBookMainTop.this, R.style.pro_trans);
                }
                prDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                prDialog.show();
                setBtnLeftRightWebViewColor(view, btnLeftWebview, btnRightWebview, COLOR_ENABLE, COLOR_DISABLE);
                if (url != null && url.startsWith("intent://")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);

                        if (getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
                            startActivity(intent);
                        } else {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                            startActivity(marketIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (url != null && url.contains("tel:")) {
                    if (url != null) {
                        try {
                            if (!"".equals(url)) {
                                Uri uri = Uri.parse(url);

                                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                                startActivity(intent);
                                // go back to the page shown before the tel link
                                webView1WithPermission.loadUrl(beforeTelUrl);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }

            //Hyperlink
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
                // The URL tested is the one the view currently shows, taken from view.getUrl(),
                // not the request's URL.
                String strURL = Uri.parse(view.getUrl()).toString();
                Log.e("EBookMainTop", "shouldOverrideUrlLoading + " + strURL);
                if (strURL != null && strURL.startsWith("intent://")) {
                    try {
                        Intent intent = Intent.parseUri(strURL, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector removes any explicit target from the
                        // parsed URI, so the intent resolves only by its action, data and the
                        // browsable category.
                        intent.setComponent(null);
                        intent.setSelector(null);

                        if (getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
                            startActivity(intent);
                        } else {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                            marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                            startActivity(marketIntent);
                        }
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If parsing or launching fails, the load is left to the default
                        // WebViewClient handling.
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                } else if (strURL.endsWith(".mp3")) {
                    Intent intenter = new Intent(Intent.ACTION_VIEW);
                    intenter.setDataAndType(Uri.parse(strURL), "audio/*");
                    view.getContext().startActivity(intenter);
                    return true;
                } else if (strURL.endsWith(".mp4") || strURL.endsWith(".3gp")) {
                    Intent intenter = new Intent(Intent.ACTION_VIEW);
                    intenter.setDataAndType(Uri.parse(strURL), "video/*");
                    view.getContext().startActivity(intenter);
                    return true;
                }
                // Only URLs that were not handed to another app are recorded, so a tel link always
                // returns to a page that rendered in this view.
                beforeTelUrl = strURL;
                return super.shouldOverrideUrlLoading(view, strURL);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                // The back and forward colours are refreshed on both start and finish, because
                // history state can change between the two.
                prDialog.dismiss();
                setBtnLeftRightWebViewColor(view, btnLeftWebview, btnRightWebview, COLOR_ENABLE, COLOR_DISABLE);
            }
        });

        webView1WithPermission.loadUrl(DataManager.getLinkHp());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // Both arrows start grey, because a freshly loaded view has no history to move through.
        btnLeftWebview.setTextColor(Color.parseColor(COLOR_DISABLE));
        btnRightWebview.setTextColor(Color.parseColor(COLOR_DISABLE));
        btnLeftWebview.setTextColor(Color.parseColor(COLOR_DISABLE));


        // Both back buttons step back in the same view. Which one is visible depends on the top
        // logo mode.
        btnLeftWebview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                webView1WithPermission.goBack();
            }
        });
        btnLeftWebview1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                webView1WithPermission.goBack();
            }
        });
        btnRightWebview.setTextColor(Color.parseColor(COLOR_DISABLE));
        btnRightWebview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView1WithPermission.goForward();
            }
        });
        btnReloadWebview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView1WithPermission.reload();
            }
        });

    }

    public void finishFromTop() {
        finish();
    }


    public Handler getBoardHandler() {
        return mBoardHandler;
    }


    /**
     * The id must be a drawable resource. It replaces the background, not the image.
     */
    public void DrawLocalTopimage(final int id) {
        mLayTop.setBackgroundResource(id);

    }


    private void startSurveyActivity(boolean isOnly) {
        startActivity(new Intent(this, EBookSurveyActivity.class)
                .putExtra("isOnly", isOnly));
    }

    private void startImgMenu2Detail(int index, String folderName) {
        ArrayList<ImageMenu2> list = EBookData.getIns().getImageMenu2List();
        // POSITION is sent as a string, so the receiver must parse it. The whole list goes along
        // with it.
        startActivity(new Intent(this, ImgMenu2Activity.class).putExtra("TITLE", folderName).putExtra("POSITION", String.valueOf(index)).putExtra("LIST", list));
    }

    private void startImgMenu2(final String title) {
        // The sample user sees this menu only after subscribing, which is read from the
        // "SHARED_KEY_USER_SUBSCRIBE" preference. Otherwise a dialog offers the subscription.
        if (EBookCommonData.getIns().getuserId().equals("sample_user") && !Boolean.valueOf(getSharedPreferences("pref", MODE_PRIVATE).getBoolean("SHARED_KEY_USER_SUBSCRIBE", false))) {
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showSubscribeAlert();

                }
            };
            new AlertDialog.Builder(EBookMainTop.this)
                    .setTitle("通知")
                    .setMessage("該当メニューは定期購読者のみ閲覧できます。\nNOTE,INOS onlyのメニューを閲覧できます。\n定期購読を申し込みますか？")
                    .setPositiveButton("確認", okListener)
                    .setNegativeButton("取消", null)
                    .show();
        } else {

            final TextView txtMenuImg2Title = (TextView) findViewById(R.id.menu_img2_title);
            txtMenuImg2Title.setText(title);
            setBoardDetail(false);
            setLayout(LAYOUT_TYPE.IMGMENU2);
            final GridListAdapter listAdapter = new GridListAdapter();
            // The width is read before the adapter is set. ViewWidth is public, so other code can
            // read it.
            mGridView.measure(0, 0);
            ViewWidth = mGridView.getWidth();
            // The task fills EBookData's image menu list. A null failure means success, and only
            // then are items added and clicks wired.
            new JsonEnterpriseTask(this, DataManager.MENU_TYPE.img_menu2, " ", " ", new JsonEnterpriseTask.RunnableOnPostExecute() {
                @Override
                public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
                    if (failureContent == null) {
                        for (ImageMenu2 r : EBookData.getIns().getImageMenu2List()) {
                            listAdapter.addItem(r);
                        }

                        mGridView.setAdapter(listAdapter);

                        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                startImgMenu2Detail(i, title);
                            }
                        });
                    } else {
                        showToast(R.string.msg_get_company_fail);
                    }
                }
            }).execute();
        }
    }

    /**
     * Only a WebView argument updates the buttons. An arrow that can move is bold in the theme
     * colour, and one that cannot is normal weight and grey.
     */
    private void setBtnLeftRightWebViewColor(ViewGroup v, Button btnLeftWebview, Button btnRightWebview, String enableColor, String disableColor) {
        if (v instanceof WebView) {
            WebView webView = (WebView) v;
            boolean enableLeft = webView.canGoBack();
            boolean enableRight = webView.canGoForward();
            btnLeftWebview.setTextColor(Color.parseColor(enableLeft ? enableColor : disableColor));
            btnLeftWebview.setTypeface(Typeface.defaultFromStyle(enableLeft ? Typeface.BOLD : Typeface.NORMAL));
            btnRightWebview.setTextColor(Color.parseColor(enableRight ? enableColor : disableColor));
            btnRightWebview.setTypeface(Typeface.defaultFromStyle(enableRight ? Typeface.BOLD : Typeface.NORMAL));

        } else {
            // Any other view is only logged, and the buttons keep their current look.
            EBookUtil.LogE("EBookMainTop", "error setBtnLeftRightWebViewColor " + v);
        }
    }

    /** 電話アプリを起動
     */
    public void exeContactTel(){
        try {
            // An empty or null contact does nothing. Any failure, such as having no dialer, is
            // silently ignored.
            String contacttel = DataManager.getContact();
            if(contacttel !=null && !"".equals(contacttel))
            {
                Uri uri = Uri.parse("tel:"+ contacttel);
                Intent intent = new Intent(Intent.ACTION_DIAL,uri);
                startActivity(intent);
            }

        } catch (Exception e) {
        }
    }

    /** メールアプリを起動
     */
    public void exeContactMail(){
        try {
            // The same contact value is used as a mail address here, with the same empty and
            // failure handling as the dialer.
            String contacttel = DataManager.getContact();
            if(contacttel !=null && !"".equals(contacttel))
            {
                Uri uri = Uri.parse("mailto:"+ contacttel);
                Intent intent = new Intent(Intent.ACTION_SENDTO,uri);
                startActivity(intent);
            }

        } catch (Exception e) {
        }
    }

    /**
     * The menu's name is the task's only argument, so it must match what EnterContactTask expects.
     */
    public void requestContact(DataManager.MENU menu) {
        new EnterContactTask(EBookMainTop.this)
                .execute(menu.toString());
    }

	public class GridListAdapter extends BaseAdapter {
		Context context;
		ArrayList<ImageMenu2> items = new ArrayList<ImageMenu2>();

		public void addItem(ImageMenu2 it) {
			items.add(it);
		}

		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			context = parent.getContext();
			ImageMenu2 cont = items.get(position);

			//각 아이템 레이아웃 보여주기...
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_imgmenu2_item, parent, false);
			}
			final ImageView imgView = ((ImageView)convertView.findViewById(R.id.imageView));

			// 이미지 자리채움 스타일로 변경
			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// 이미지 다운로드
			EBookUtil.startThreadForBitmapResponse(cont.getSingle_img(), "", null,
					new EBookUtil.RunnableWithBitmapResponse() {
						@Override
						public boolean run(Bitmap bitmap) {
							imgView.setImageBitmap(bitmap);
							return true;
						}
					}, true
			);

			// 뷰의 높이 지정
			ViewGroup.LayoutParams params = convertView.getLayoutParams();
			if (params == null) params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Each row is one third of ViewWidth, e.g. 1080 gives 360. ViewWidth must be set
			// before the list draws, or rows get height 0.
			params.height = ViewWidth/3;
			convertView.setLayoutParams(params);

			return convertView;
		}
	}

	public void showUseCoupon1ConfirmDialog(final String idx) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				useCoupon1(idx);
			}
		};
		new AlertDialog.Builder(this)
				.setTitle(R.string.coupon1_use_of_coupon)
				.setMessage(R.string.coupon1_use_description_before)
				.setPositiveButton(R.string.coupon1_use, listener)
				.setNegativeButton(R.string.coupon1_cancel, null).show();
	}

	public void useCoupon1(final String idx) {
		new JsonEnterpriseTask(this, null, "useCoupon1", null,
				new JsonEnterpriseTask.RunnableOnPostExecute() {
					@Override
					public void run(JsonEnterpriseTask.FAILURE_CONTENT fc) {
						// A null failure content means the coupon was used. Reloading the coupon
						// menu then shows its new state.
						if (fc == null) {
							// 쿠폰 사용 완료 메시지 표시
							new AlertDialog.Builder(EBookMainTop.this)
									.setTitle(R.string.coupon1_notice)
									.setMessage(R.string.coupon1_thanks).show();

							// 쿠폰 정보 새로고침
							goMenu(DataManager.MENU.coupon1, previewTitle, false);
						} else {
							showToast(R.string.msg_get_company_fail);
						}
					}
				}).execute(idx);
	}

	public void startCatalogCloudApplication() {
		Intent intent;

		// Opens the companion app when it is installed. Otherwise the user is asked and sent to
		// the market page for it.
		intent = getPackageManager().getLaunchIntentForPackage("kr.global.ebookset.cloud");
		if (intent != null) {
			startActivity(intent);
		} else {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					EBookUtil.startApplicationMarket(EBookMainTop.this, "kr.global.ebookset.cloud");
				}
			};
			new AlertDialog.Builder(this)
					.setMessage(R.string.need_install_catalog_cloud_do_you_install)
					.setPositiveButton(R.string.yes, listener)
					.setNegativeButton(R.string.no, null).show();
		}
	}

	private class CategotyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (mCategoryAdapterOrder == null) {
				return 0;
			} else {
				return mCategoryAdapterOrder.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (mCategoryAdapterOrder == null) {
				return null;
			} else {
				return mCategoryAdapterOrder.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.category_list_content, parent, false);
			}

			TextView name = (TextView) convertView.findViewById(R.id.txt_category_list_name);

			// The tag holds the category key, and the label is looked up by it in
			// mCategoryAdapterList. A key missing from that map gives a null label.
			convertView.setTag(mCategoryAdapterOrder.get(position));

			name.setText(mCategoryAdapterList.get(convertView.getTag()));

			return convertView;
		}

	}

	class ProductListContentAdapter extends ProductBaseBoardAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (isBoard) {
				if (mBoardList == null) {
					return convertView;
				} else {
					if (convertView == null) {
						convertView = mInflater.inflate(R.layout.list_blog,	parent, false);
					}
					((TextView) convertView.findViewById(R.id.c_tv_title)).setText(mProdcutListAdapter.get(position).getTitle());
					((TextView) convertView.findViewById(R.id.c_tv_date)).setText(mProdcutListAdapter.get(position).getDate());
				}
			}
			return convertView;
		}

	}

	class ProductBaseBoardAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (mProdcutListAdapter == null ) {
				return 0;
			} else {
				return mProdcutListAdapter.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (mProdcutListAdapter == null) {
				return null;
			}else{
				return mProdcutListAdapter.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return convertView;
		}

	}

	class BlogCommentAdapter extends BlogAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mBlogCommentAdapter == null) {
				return convertView;
			} else {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.list_blog_comment, parent, false);
				}

				BlogData blog_data = (BlogData) mBlogCommentAdapter.get(position);

				TextView comtId = (TextView) convertView.findViewById(R.id.tv_id);
				TextView comtRegDate = (TextView) convertView.findViewById(R.id.tv_regdate);
				TextView comtContent = (TextView) convertView.findViewById(R.id.tv_comment);
				ImageView statusImg = (ImageView) convertView.findViewById(R.id.iv_status);

				comtId.setText(blog_data.getName());
				comtContent.setText(blog_data.getContent());
				comtRegDate.setText(blog_data.getRegDate());
				// Only status "Y" shows the filled star. A null status throws here.
				statusImg.setImageDrawable(blog_data.getStatus().equals("Y") ?
						getResources().getDrawable(R.drawable.star_on) :
						getResources().getDrawable(R.drawable.star_off));


			}

			return convertView;
		}

	}

	class BlogAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (mBlogCommentAdapter == null) {
				return 0;
			} else {
				return mBlogCommentAdapter.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (mBlogCommentAdapter == null) {
				return null;
			} else {
				return mBlogCommentAdapter.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return convertView;
		}

	}

	class BlogContentAdapter extends BaseBoardAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (isBoard) {
				if (mBoardList == null) {
					return convertView;
				} else {
					if (convertView == null) {
						convertView = mInflater.inflate(R.layout.list_blog,	parent, false);
					}

                    ViewGroup tmpView = (ViewGroup) convertView;

					TextView title = (TextView) tmpView.findViewById(R.id.c_tv_title);
					TextView date = (TextView) tmpView.findViewById(R.id.c_tv_date);
					TextView comment = (TextView) tmpView.findViewById(R.id.c_tv_comment_cnt);

					title.setText(mBoardList.get(position).getTitle());
					date.setText(mBoardList.get(position).getDate());
					title.setTag(mBoardList.get(position).getContent());
					comment.setText(mBoardList.get(position).getCommentCnt());

                    // The "idx" extra opens one board entry automatically: when the row with that
                    // idx is bound, the list's click listener is fired for it. Removing the extra
                    // keeps the click from repeating when the row is bound again.
                    String idx = getIntent().getStringExtra("idx");
                    String bdIdx = "" + mBoardList.get(position).getIdx();
                    if (bdIdx.equals(idx)) {
                        // Passes null as the AdapterView, so the listener must not rely on its
                        // parent argument. It also needs a listener set on mListViewBoard, or this
                        // throws.
                        mListViewBoard.getOnItemClickListener()
                                .onItemClick(null, convertView, position, 0);
                        getIntent().removeExtra("idx"); // 한번 만 작동하므로 삭제
                    }

					LinearLayout imageLayout = (LinearLayout) convertView.findViewById(R.id.c_v_imgs);

					// Images are added only when the child count differs from the URL count and
					// the list is not empty. A recycled view that already holds as many images
					// keeps them unchanged. Empty URLs are skipped but still counted, so such a
					// row is filled again on each bind.
					if (!(imageLayout.getChildCount() == mBoardList.get(position).getImage().size() || mBoardList.get(position).getImage().size() == 0)) {
						for (String uri : mBoardList.get(position).getImage()) {
							Log.d("Blog Image URL : " ,  uri);

							if (!(uri.equals(""))) {
								ImageView image = new ImageView(convertView.getContext());
								image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
								image.setAdjustViewBounds(true);

								imageLayout.addView(image);
								// image view
								new ImageLoader(getApplicationContext()).DisplayImage(uri, 0, image);
							}
						}
					}
				}
			}
			return convertView;
		}
	}


	class BoardContentAdapter extends BaseBoardAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (isBoard) {
				if (mBoardList == null) {
					return convertView;
				} else {
					if (convertView == null) {
						convertView = mInflater.inflate(R.layout.list_board,
								parent, false);
					}

					ViewGroup v = (ViewGroup) convertView;
					// Depends on list_board putting the title TextView at child 0 and the date at
					// child 1.
					TextView title = (TextView) v.getChildAt(0);
					TextView date = (TextView) v.getChildAt(1);
					title.setText(mBoardList.get(position).getTitle());
					date.setText(mBoardList.get(position).getDate());
					title.setTag(mBoardList.get(position).getContent());

                    String idx = getIntent().getStringExtra("idx");
                    String bdIdx = "" + mBoardList.get(position).getIdx();
                    if (bdIdx.equals(idx)) {
                        mListViewBoard.getOnItemClickListener()
                                .onItemClick(null, convertView, position, 0);
                        getIntent().removeExtra("idx"); // 한번 만 작동하므로 삭제
                    }
				}
			} else {
				if (mImageMenuList == null) {
					return convertView;
				}
				else{
					if (convertView == null) {
						convertView = mInflater.inflate(R.layout.list_image,
								parent, false);
					}

					TextView titleTV = (TextView) convertView.findViewById(R.id.tvImageMenuTitle);
					ImageView img = (ImageView) convertView.findViewById(R.id.ivImageMenuImg);
					HashMap<String, String> hash = mImageMenuList.get(position);

					titleTV.setText(hash.get("single_title"));
					new ImageLoader(getApplicationContext()).DisplayImage(hash.get("single_img"), 0, img);
				}
			}
			return convertView;
		}
	}

	class BaseBoardAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// isBoard picks the data source: the board list when true, the image menu list when
			// false. A null list counts as zero rows.
			if (isBoard) {
				if (mBoardList == null) {
					return 0;
				} else {
					return mBoardList.size();
				}
			} else {
				if (mImageMenuList == null){
					return 0;
				}
				else{
					return mImageMenuList.size();
				}
			}
		}

		@Override
		public Object getItem(int position) {
			if (isBoard) {
				if (mBoardList == null) {
					return null;
				} else {
					// Returns from mCategoryAdapterOrder, not from the list that getCount counts.
					// A position past that order list throws.
					return mCategoryAdapterOrder.get(position);
				}
			} else {
				if (mImageMenuList == null){
					return null;
				}
				else{
					return mCategoryAdapterOrder.get(position);
				}
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return convertView;
		}
	}

	class BoardAdapter extends BaseBoardAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (isBoard) {
				if (mBoardList == null) {
					return convertView;
				} else {
					if (convertView == null) {
						convertView = mInflater.inflate(R.layout.list_board,
								parent, false);
					}

					ViewGroup v = (ViewGroup) convertView;
					TextView title = (TextView) v.getChildAt(0);
					TextView date = (TextView) v.getChildAt(1);
					title.setText(mBoardList.get(position).getTitle());
					date.setText(mBoardList.get(position).getDate());
				}
			} else {
				if (mImageMenuList == null) {
					return convertView;
				} else {
					if (convertView == null) {
						convertView = mInflater.inflate(R.layout.list_image,
								parent, false);
					}

					ViewGroup v = (ViewGroup) convertView;
					// In list_image, child 1 takes the title text.
					TextView date = (TextView) v.getChildAt(1);
					HashMap<String, String> hash = mImageMenuList.get(position);
					date.setText(hash.get("single_title"));
				}
			}
			return convertView;
		}

	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// An empty result can arrive when the request is interrupted; it is treated as neither
		// granted nor denied.
		if (grantResults.length == 0)
			return;

		// Only the first permission of the request decides the outcome.
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			switch (requestCode) {
			case 7001: // camera
				onGrantedPermissionCamera();
				break;

			case 7000: // fine location
				onGrantedPermissionAccessFineLocation();
				break;

			case 7002: // read contacts
				onGrantedPermissionReadContacts();
				break;

			// Request codes other than 7000, 7001 and 7002 throw, so a new request code needs a
			// case in both switches.
			default:
				throw new IllegalArgumentException();
			}

		} else {

			switch (requestCode) {
			case 7001: // camera
				onDeniedPermissionCamera();
				break;

			case 7000: // fine location
				onDeniedPermissionAccessFineLocation();
				break;

			case 7002: // read contacts
				onDeniedPermissionReadContacts();
				break;

			default:
				throw new IllegalArgumentException();
			}
		}
	}

	private void onGrantedPermissionCamera() {
		// the stamp2 card asks for the camera with the same request code; its reader answers as 1009
		if (ENTERPRISE_SCENE_LIST.get(ENTERPRISE_SCENE_LIST.size() - 1).menuType == DataManager.MENU_TYPE.stamp2_coupon_detail) {
			startQrCode2ReadActivity();
			return;
		}
		startQrCodeReadActivity();
	}

	private void onDeniedPermissionCamera() {
		// 1010 comes back as the request code when the settings screen returns through
		// startActivityForResult.
		leadToGrantPermission(1010,
				R.string.permission_stamp_0, R.string.permission_stamp_1);
	}

	private void onGrantedPermissionAccessFineLocation() {
		// nothing to do
	}

	private void onGrantedPermissionReadContacts() {
		showLink(previewTitle, false);
	}

	private void onDeniedPermissionReadContacts() {
		// The rationale check exists only from Android M onward. Before that no toast is shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
				showToastLong(R.string.permission_web_view_2);
			}
		}
	}

	private void onDeniedPermissionAccessFineLocation() {
		// nothing to do
	}

	// asks the user to enable the permission in the app's settings screen
	private void leadToGrantPermission(final int requestCode, final int messageResId,
			final int toastResId) {

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				startActivityForResult(new Intent(
								Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
								.setData(Uri.parse("package:" + getPackageName())),
						requestCode);

				// Shows the toast one second after the settings screen was launched, so it appears
				// on top of that screen.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						showToastLong(toastResId);
					}
				}, 1000L);
			}
		};
		new AlertDialog.Builder(this).setMessage(messageResId)
				.setPositiveButton(R.string.permission_activate, listener)
				.setNegativeButton(R.string.permission_cancel, null).show();
	}

	/**
	 * Back stack of enterprise menu scenes, newest last, plus at most one pending change (a next
	 * scene or a back index) that applySuccess commits.
	 */
	public static class EnterpriseSceneList extends ArrayList<EnterpriseScene> {

		private EBookMainTop context;
		private EnterpriseScene nextEnterpriseScene;
		private int backIndex;

		public EnterpriseSceneList(EBookMainTop context) {
			super();
			this.context = context;
		}

		public void performStart(DataManager.MENU_TYPE type, String title) {
			// Empties the stack before queuing, so after applySuccess the new scene is the only
			// entry.
			clear();
			performNext(type, title);
		}

		/** same as performStart, without connecting to the server */
		public void performStartNoConnect(DataManager.MENU_TYPE type, String title) {
			clear();
			performNextNoConnect(type, title);
		}

		public void performNext(DataManager.MENU_TYPE type, String title) {
			// The scene is only queued here; it joins the list when applySuccess is called, so a
			// failed request leaves the stack unchanged.
			nextEnterpriseScene = new EnterpriseScene(type, title, true);
			context.requestEnterprise(type, title);
		}

		/** same as performNext, without connecting to the server */
		public void performNextNoConnect(DataManager.MENU_TYPE type, String title) {
			// Marked as not connecting, so a later performBack to this scene redraws it locally
			// instead of asking the server again.
			nextEnterpriseScene = new EnterpriseScene(type, title, false);
			context.previewTitle = title;
			context.showEnterprise(type);
		}

		public void performRefresh() {
			performBack(0);
		}

		public void performBack(int index) {
			// Clears the pending forward scene so that applySuccess trims the stack instead of
			// pushing onto it.
			nextEnterpriseScene = null;
			backIndex = index;
			EnterpriseScene sc;
			// Walks back from the newest scene: index 0 re-shows the last scene (used by
			// performRefresh), index 1 the one before it. With five scenes and index 1, get(3) is
			// shown. An index at or above size() throws.
			sc = get(size() - 1 - backIndex);
			if (sc.connect)
				context.requestEnterprise(sc.menuType, sc.title);
			else {
				context.previewTitle = sc.title;
				context.showEnterprise(sc.menuType);
			}
		}

		/** commits the pending next scene, or drops the scenes stepped back over */
		public void applySuccess() {
			// A pending next scene wins over any back step, because performNext and performBack
			// each reset the other's state before a request starts.
			if (nextEnterpriseScene != null) {
				add(nextEnterpriseScene);
			} else {
				// Removes the top backIndex scenes once the back navigation succeeded. With five
				// scenes and backIndex 2, removeRange(3, 5) leaves three, so the shown scene
				// becomes the top again. With backIndex 0 (a refresh) nothing is removed.
				removeRange(size() - backIndex, size());
			}
			nextEnterpriseScene = null;
			backIndex = 0;
		}

	}

	private static class EnterpriseScene {

		public DataManager.MENU_TYPE menuType;
		public String title;
		boolean connect;

		public EnterpriseScene(DataManager.MENU_TYPE type, String title, boolean connect) {
			this.menuType = type;
			this.title = title;
			this.connect = connect;
		}

	}
}
