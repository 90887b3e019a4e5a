package jp.cybevel.ebookset.app1.creatine7;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;
import java.util.ArrayList;
import java.util.HashMap;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.BlogData;
import jp.cybevel.ebookset.cloud.data.BoardData;
import jp.cybevel.ebookset.cloud.data.FooterMenuData;
import jp.cybevel.ebookset.cloud.data.enterprise.ProductList;
import jp.cybevel.ebookset.cloud.utils.BillingManager;

import org.json.JSONArray;
import org.json.JSONObject;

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
}
