/*
 * Supplies the endpoint URLs, request parameter strings and shared JSON key and value constants
 * used by the app's server calls, along with the fixed answer choices for the survey items. One
 * lazily created instance keeps the server base URL and user id read from EBookCommonData on first
 * access. Most getUrl methods append a path and that id to the base, and each matching getParam
 * method gives the text sent with it. Parameters are built by plain concatenation, so callers pass
 * values already in the form the request needs. A few methods keep state between calls: the board
 * list mode, the contact kind and the index set through setIndex.
 */
package jp.cybevel.ebookset.cloud.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.app1.creatine7.EBookEnterpr;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * URL, パラメータ, パラメータ値等を保持する単品データクラス
 * シングルトン
 */
public class EBookAddData {

    /** シングルトン */
    private static EBookAddData mIns;

    /**
     * Server base URL captured when the instance is built; nothing in this class changes it
     * afterwards, so every getUrl method that starts with it uses the same base for the whole run.
     */
    private String mUrl;
    /**
     * User id placed in most URL paths and in the uid and agent parameters. It starts as
     * EBookCommonData's user id and can be replaced through setUid, but getParamGcm reads the
     * common data's user id directly, so setUid does not affect that method.
     */
    private String mId;
    /**
     * Set only through setIndex and read only by getUrlPlaceIndex; it stays null until setIndex
     * runs.
     */
    private String mIndex;

    /**
     * Board list mode remembered by getUrlBoardList(int) for later calls to the no-argument
     * overload; the initial 1 selects the get_list_board endpoint.
     */
    private int newsNumber = 1;

    /**
     * Kind of the last URL handed out by getContactUrl: true for email, false for either telephone
     * kind. getContactResult only reports it, so the value means something only after
     * getContactUrl has run.
     */
    private boolean mContact;

    // タイトル部分(Key)
    public static final String KEY_IDX = "idx";
    public static final String KEY_ENABLE = "enable";
    public static final String KEY_LOGO = "logo";
    public static final String KEY_INFO = "info";
    public static final String KEY_STAMP = "stamp";
    public static final String KEY_TICKET_POINT = "ticket_point";
    public static final String KEY_USER_POINT = "user_point";
    public static final String KEY_NEWS = "news";
    public static final String KEY_NEWS2 = "news2";
    public static final String KEY_NEWS3 = "news3";
    public static final String KEY_NEWS4 = "news4";
    public static final String KEY_NEWS5 = "news5";
    public static final String KEY_BLOG = "blog";
    public static final String KEY_BLOG1 = "blog1";
    public static final String KEY_BLOG2 = "blog2";
    public static final String KEY_CATALOGUE = "catalogue";
    public static final String KEY_COUPON = "coupon";
    public static final String KEY_ACCESS = "access";
    public static final String KEY_COUPONS = "coupons";
    public static final String KEY_STAMPS = "stamps";
    public static final String KEY_NEW_COUPON = "new_coupon";
    public static final String KEY_TOP_LOGO = "top_logo";


    // タイトル部分(Key)
    public static final String KEY_DATE = "date";
    public static final String KEY_NAME = "name";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_AGE = "age";
    public static final String KEY_BIRTHDAY = "birthday";
    public static final String KEY_AREA = "area";
    public static final String KEY_MARRY = "marry";

    // 各データのキー文字列
    public static final String KEY_STORE_NAME = "store_name";
    public static final String KEY_STORE_INFO = "store_info";
    public static final String KEY_STORE_TEL = "store_tel";
    public static final String KEY_STORE_WEB = "store_web";
    public static final String KEY_STORE_ADDRESS = "store_address";
    public static final String KEY_ADDRESS_X = "address_x";
    public static final String KEY_ADDRESS_Y = "address_y";
    public static final String KEY_STORE_ACCESS = "store_access";
    public static final String KEY_STORE_BUSINESS_HOUR = "store_business_hour";
    public static final String KEY_IS_OPEN = "is_open";

    public static final String KEY_TARGET = "target";
    public static final String KEY_INDEX = "index";
    public static final String KEY_TYPE = "type";
    public static final String KEY_SAVE_DATE = "save_date";
    public static final String KEY_UPDATE_DATE = "update_date";

    // STAMPデータ用のキー文字列
    public static final String KEY_STAMP_TITLE = "stamp_title";
    public static final String KEY_MEMO = "memo";
    public static final String KEY_STAMP_POINT = "stamp_point";
    public static final String KEY_STAMP_BENEFIT = "stamp_benefit";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_STAMP_CODE = "stamp_code";
    public static final String KEY_STAMP_NUMOFUSE = "stamp_numofuse";
    public static final String KEY_REG_DATE = "reg_date";

    public static final String KEY_IS_FRI = "is_fri";
    public static final String KEY_FRI_POINT = "fri_point";
    public static final String KEY_S_TYPE = "s_type";
    public static final String KEY_S_POINT = "s_point";
    public static final String KEY_IS_DATE = "is_date";
    public static final String KEY_START_DATE = "start_date";
    public static final String KEY_END_DATE = "end_date";
    public static final String KEY_IS_DAY = "is_day";
    public static final String KEY_DAY_POINT = "day_point";
    public static final String KEY_DEFAULT = "default";
    public static final String KEY_BG_COLOR = "bg_color";
    public static final String KEY_CUSTOM = "custom";

    /**
     * Same string as KEY_UPTIME, so both names read and write the same uptime field.
     */
    public static final String KEY_COUPON_CONTENT = "uptime";
    /**
     * The catalogue content key is code, unlike the news, blog and stamp content keys below, which
     * use idx.
     */
    public static final String KEY_CATALOGUE_CONTENT = "code";
    public static final String KEY_COUPON_IDX = "coupon_idx";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_LATITUDE = "latitude";
    /**
     * Each of these content keys is the string idx, as are KEY_IDX, KEY_STAMP_CONTENT,
     * KEY_NEW_COUPON_CONTENT and KEY_PRODUCT_NOTIFI_LIST_CONTENT. Lookups through any of them hit
     * the same JSON field, and changing one constant leaves the others as they are.
     */
    public static final String KEY_NEWS_CONTENT = "idx";
    public static final String KEY_NEWS2_CONTENT = "idx";
    public static final String KEY_NEWS3_CONTENT = "idx";
    public static final String KEY_NEWS4_CONTENT = "idx";
    public static final String KEY_NEWS5_CONTENT = "idx";
    public static final String KEY_BLOG_CONTENT = "idx";
    public static final String KEY_BLOG1_CONTENT = "idx";
    public static final String KEY_BLOG2_CONTENT = "idx";

    // STAMP追加のキー
    public static final String KEY_STAMP_CONTENT = "idx"; // 登録 idx
    public static final String KEY_STAMP_BG = "bg_img"; // 背景画像
    public static final String KEY_STAMP_LANGUAGE = "stamp_language"; // スタンプの言語タイプ
    public static final String KEY_IMAGE_URL = "image_url"; // サーバーストレージのurl
    public static final String KEY_STAMP_TEMPLATE = "stamp_template"; // 切替タイプ
    public static final String KEY_STAMP_CAREFUL = "stamp_careful"; // スタンプは押したら戻れません。
    public static final String KEY_STAMP_ON_COUNT = "stamp_on_count"; // スタンプの押す数
    public static final String KEY_STAMP_ON_DATE = "stamp_on_date"; // スタンプを押したユーザーと時間
    public static final String KEY_ISSUED_DATE = "isseud_date"; // スタンプ発行された日
    public static final String KEY_MODIFIED_DATE = "modified_date"; // スタンプ変更された日
    public static final String KEY_IS_ENABLE = "is_enable"; // スタンプの発行を停止したのか、再開したのかを保存
    public static final String KEY_IS_STAMP = "is_stamp"; // おまけとなるスタンプか通常のスタンプか
    public static final String KEY_ANSWER_TYPE = "answer_type"; // 答えの種類
    public static final String KEY_ANSWER = "answer"; // 答え
    public static final String KEY_USE_COUNT = "use_count"; // 使った回数
    public static final String KEY_IS_USE = "is_use"; // このユーザがスタンプを使ったのかを判定
    public static final String KEY_USED_DATE = "used_date"; // スタンプを使用した日

    // COUPON追加のキー
    public static final String KEY_USE_LIMIT = "use_limit";
    public static final String KEY_POINT = "point";
    public static final String KEY_END = "end";
    public static final String KEY_START = "start";
    public static final String KEY_STATE = "state";
    public static final String KEY_BTN_TITLE = "btn_title";
    public static final String KEY_BTN_CNT = "btn_cnt";
    public static final String KEY_MAIN_CNT = "main_cnt";
    public static final String KEY_BG_TEMPLATE = "bg_template";
    public static final String KEY_POINT_PERCENT = "point_percent";

    // ADD PUSH メッセージ
    public static final String KEY_PUSH_MESSAGE = "push_message";
    public static final String KEY_PUSH_RANGE = "push_range";
    public static final String KEY_PUSH_END_DATE = "push_end_date";

    // 打ち合わせEdittextのキー
    public static final String KEY_B_TITLE = "b_title"; // 打ち合わせEdittext1の項目のテキスト
    public static final String KEY_B_CONTENT = "b_content"; // 打ち合わせEdittext1のデータ

    // TicketFlipperのKEY
    public static final String KEY_ITEM = "item"; // (obj)Item
    public static final String KEY_NUMOFUSE = "numofuse"; // (int)使用可能回数

    // SubContentsデータ用のキー文字列
    public static final String KEY_CONTENTS = "contents"; // 登録 JSONArray (Begin)
    public static final String KEY_TIME = "time"; // (string)時間 (yyyyMMddHHmmss)
    public static final String KEY_CONTENT = "content"; // (string)内容
    public static final String KEY_LISTS = "lists"; // (string)複数値 (A,B,C)
    public static final String KEY_MYLIST = "mylist"; // (arrayObj)MyList
    /**
     * Same text as KEY_COUPON and VALUE_COUPON, so all three names match the same coupon string.
     */
    public static final String KEY_STORE_COUPON = "coupon"; // (string)プランID
    public static final String KEY_RESULT = "result"; // (string)結果
    public static final String KEY_UUID = "uuid"; // (string)UUID

    // その他のキー
    public static final String KEY_AGENT = "agent";
    public static final String KEY_ANSWER_DATE = "answer_date";
    public static final String KEY_ANSWER_IDX = "answer_idx";
    public static final String KEY_BACK_COLOR = "back_color";
    public static final String KEY_FK_USER = "fk_user";
    public static final String KEY_IMG = "img";
    public static final String KEY_IMGS = "imgs";
    public static final String KEY_IMG_TEXT = "img_text";
    public static final String KEY_ISLIST = "islist";
    public static final String KEY_ISMYLIST = "ismylist";
    public static final String KEY_LINK = "link";
    public static final String KEY_LIST = "list";
    public static final String KEY_LOGIN_REGISTER = "register";
    public static final String KEY_MULTI = "multi";
    public static final String KEY_NEW_COUPON_CONTENT = "idx";
    public static final String KEY_PERSON = "person";
    public static final String KEY_PRODUCT_NOTIFI_LIST = "product_notifi";
    public static final String KEY_PRODUCT_NOTIFI_LIST_CONTENT = "idx";
    public static final String KEY_REQUIRED = "required";
    public static final String KEY_SUB_CONTENT = "sub_content";
    public static final String KEY_SUB_CONTENT_ALIGN = "sub_content_align";
    public static final String KEY_SUB_TITLE = "sub_title";
    public static final String KEY_SUB_TITLE_ALIGN = "sub_title_align";
    public static final String KEY_TARGET_ID = "target_id";
    public static final String KEY_TEL = "tel";
    public static final String KEY_TITLE = "title";
    public static final String KEY_UPTIME = "uptime";
    public static final String KEY_URL = "url";
    public static final String KEY_USE = "use";
    public static final String KEY_WTYPE = "wtype";

    // キーコード用値
    public static final String VALUE_COUPON2 = "success"; // (string)
    public static final String VALUE_DEFAULT = "default"; // (string)
    public static final String VALUE_DISABLE = "disable"; // (string)
    public static final String VALUE_LOGO = "logo"; // (string)
    public static final String VALUE_CENTER = "center"; // (string)
    public static final String VALUE_ORIGINAL = "original"; // (string)
    public static final String VALUE_COUPON = "coupon"; // (string)
    public static final String VALUE_YES = "yes"; // (string)
    public static final String VALUE_VAILD = "vaild_date"; // (string)
    public static final String VALUE_SUCCESS = "success"; // (string)
    public static final String VALUE_FAIL = "fail"; // (string)
    public static final String VALUE_LIMIT = "LIMIT"; // (string)
    public static final String VALUE_RIGHT = "right"; // (string)
    public static final String VALUE_LEFT = "left"; // (string)
    public static final String VALUE_BG_TEMPLATE2 = "bg_template2"; // (string)
    public static final String VALUE_BG_TEMPLATE3 = "bg_template3"; // (string)
    public static final String VALUE_BG_TEMPLATE4 = "bg_template4"; // (string)
    public static final String VALUE_STAMP_CUSTOM = "stamp_custom"; // (string)
    public static final String VALUE_STAMP_TEMPLATE2 = "stamp_template2"; // (string)
    public static final String VALUE_STAMP_TEMPLATE3 = "stamp_template3"; // (string)
    public static final String VALUE_STAMP_TEMPLATE4 = "stamp_template4"; // (string)
    public static final String VALUE_ENGLISH = "english"; // (string)
    public static final String VALUE_CHINA = "china"; // (string)
    public static final String VALUE_KOREA = "korea"; // (string)
    public static final String VALUE_JAPAN = "japan"; // (string)
    public static final String VALUE_ZERO = "zero"; // (string)
    /**
     * Lower case, while VALUE_LIMIT above is upper case. String.equals compares case, so the two
     * never match each other.
     */
    public static final String VALUE_LIMIT1 = "limit"; // (string)
    public static final String VALUE_LIMIT2 = "already"; // (string)
    /**
     * Starts with a capital letter, unlike VALUE_USE's neighbours and KEY_USE; a case-sensitive
     * comparison against use does not match it.
     */
    public static final String VALUE_USE = "Use"; // (string)
    public static final String VALUE_NON_EXISTENT = "nonExistent"; // (string)
    public static final String VALUE_EXIST_ID = "exist_id"; // (string)
    public static final String VALUE_EXIST_PW = "password"; // (string)
    public static final String VALUE_SUCCESS_BLOG = "blog1"; // (string)
    public static final String VALUE_N = "N"; // (string)
    public static final String VALUE_Y = "Y"; // (string)
    public static final String VALUE_OK = "ok"; // (string)
    public static final String VALUE_NO = "no"; // (string)
    public static final String VALUE_0 = "0"; // (string)
    public static final String VALUE_1 = "1"; // (string)
    public static final String VALUE_2 = "2"; // (string)
    public static final String VALUE_3 = "3"; // (string)
    public static final String VALUE_4 = "4"; // (string)
    public static final String VALUE_5 = "5"; // (string)
    public static final String VALUE_6 = "6"; // (string)

    // タグパラメータ
    public static final String SPLIT_REGEX_STAMP_ON_DATE = "@[|]@[|]";

    /**
     * Public length constant for user ids; nothing in this class reads it.
     */
    public static final int USER_ID_LENGTH = 6;

    /**
     * Separator for the survey choice lists built by getValueOfItem and split in the static block.
     * It is used as a regex, but # has no special meaning there, so it splits on the plain
     * character.
     */
    public static final String SPLIT_REGEX_ITEM = "#";
    /**
     * Regex for String.split: [|] is a character class matching a literal pipe, so the pattern
     * splits on the four characters @|@|. It is the same pattern as SPLIT_REGEX_STAMP_ON_DATE.
     */
    public static final String SPLIT_REGEX_GET_RESERVATIONINFO = "@[|]@[|]";
	/**
	 * Page length sent as rp by getParamBoard. Unlike the surrounding constants it is an instance
	 * field, though with a single instance the value is the same everywhere.
	 */
	final int BOARD_PAGE_LENGTH = 13;
    /**
     * Both count parameter prefixes name the device kind and end with code=, so the caller appends
     * the code value directly after them.
     */
    public static final String PARAM_COUNT_TAB = "device=android_tab&code=";
    public static final String PARAM_COUNT_PHONE = "device=android_phone&code=";

    /**
     * Maps each survey item key to its choice array. It is filled once in the static initializer
     * and afterwards only read, through getValuesOfAnswer, which hands out copies.
     */
    private static final Map<String, String[]> MAP_VALUES_OF_ANSWER;

    /**
     * アンケート各項目の選択肢を、区切り文字で連結された文字列から作成する。
     */
    static{
        // Runs at class load, before any getValuesOfAnswer call can happen. getValueOfItem is
        // usable here because the keys and separator are compile-time constants. split drops
        // trailing empty strings, so the trailing # on each list adds no empty choice: the gender
        // text 男性#女性# becomes the two-element array of 男性 and 女性.
        MAP_VALUES_OF_ANSWER = new HashMap<String, String[]>();
        MAP_VALUES_OF_ANSWER.put(KEY_NAME, getValueOfItem(KEY_NAME).split(SPLIT_REGEX_ITEM));
        MAP_VALUES_OF_ANSWER.put(KEY_GENDER, getValueOfItem(KEY_GENDER).split(SPLIT_REGEX_ITEM));
        MAP_VALUES_OF_ANSWER.put(KEY_AGE, getValueOfItem(KEY_AGE).split(SPLIT_REGEX_ITEM));
        MAP_VALUES_OF_ANSWER.put(KEY_BIRTHDAY, getValueOfItem(KEY_BIRTHDAY).split(SPLIT_REGEX_ITEM));
        MAP_VALUES_OF_ANSWER.put(KEY_AREA, getValueOfItem(KEY_AREA).split(SPLIT_REGEX_ITEM));
        MAP_VALUES_OF_ANSWER.put(KEY_MARRY, getValueOfItem(KEY_MARRY).split(SPLIT_REGEX_ITEM));
    }

    /**
     * Log tag used by getParamGcm's info and error messages.
     */
    final String TAG = "EBookAddData";

    /**
     * インスタンスを返す
     * @return インスタンス
     */
    public static EBookAddData getIns(){
        // The instance is created on the first call only. The base URL and user id are read from
        // EBookCommonData at that moment, so it must already hold them. Later changes there reach
        // this instance only through setUid.
        if(mIns == null){
            mIns = new EBookAddData(EBookCommonData.getIns().getUrlServer(),
                   EBookCommonData.getIns().getuserId());
        }
        return mIns;
    }

    /**
     * コンストラクタ
     * （シングルトンな為、privateにする）
     * @param url URL
     * @param id ID
     */
    private EBookAddData(String url, String id){
        mUrl = url;
        mId = id;
    }

    /**
     * ID設定
     * @param id ID文字列
     */
    public void setUid(String id){
        // Replaces the id used by every later URL and parameter built from mId. Strings built
        // earlier keep the old id.
        mId = id;
    }

    /**
     * セットインデックス
     * @param index
     */
    public void setIndex(String index){
        // Stores the index that getUrlPlaceIndex turns into a path segment.
        mIndex = index;
    }

    public String getUid(){
        return mId;
    }

    public boolean isSecretUser() {
        // Goes through getIns rather than this, which reads the same single instance. It is true
        // only when the current id equals the fixed literal exactly, and false when the id is
        // null, because equals on the literal returns false for null.
        return "creatine7".equals(EBookAddData.getIns().getUid());
    }

    ////////////////////////////////////////////////////////////////////////////
    // URL
    ////////////////////////////////////////////////////////////////////////////
    public String getUrlBooklist(){
        // Endpoints without the id in the path carry the user in their paired parameter string
        // instead, as uid=<id> from getParamBooklistNormal or getParamCategoryNormal.
        return mUrl + "/booklist";
    }
    public String getUrlBookSingle(){
        return mUrl + "/get_book";
    }
    public String getUrlFooterMenu(){
        // Endpoints ending in /<id> read mId at call time, so a setUid call takes effect on the
        // next URL built.
        return mUrl + "/hb_footerMenu_1/" + mId;
    }
    public String getUrlColorMenu(){
        // getUid returns mId, so this has the same shape as the footer URL, with the hb_template
        // path.
        return mUrl + "/hb_template/" + EBookAddData.getIns().getUid();
    }
    public String getUrlCategory(){
        return mUrl + "/category_list";
    }
    public String getUrlCount(){
        return mUrl + "/count";
    }
    public String getUrlRegiGcm(){
        return mUrl + "/insert_key";
    }
    public String getUrlUnregiGcm(){
        return mUrl + "/delete_key";
    }
    public String getUrlImgZip(){
        return mUrl + "/zip_download_img";
    }
    public String getUrlLogin(){
        return mUrl + "/check_login_agent";
    }
    public String getUrlLoginNew(){
        return mUrl + "/check_login_agent_new";
    }
    public String getUrlUserLog(){
        return mUrl + "/user_log";
    }
    public String getUrlAudioZip() {
        return mUrl + "/zip_download_audio";
    }
    public String getUrlSecret(){
        return mUrl + "/check_secret";
    }
    public String getUrlMovie(){
        return mUrl + "/get_list_movie";
    }
    public String getUrlBoardList(int mode){
        // Stores the mode before building the URL, so a later call to the no-argument overload
        // reuses it instead of the previous mode.
        newsNumber = mode;
        return getUrlBoardList();
    }
    public String getUrlBoardList(){
        // Modes 1 and 6 to 10 have named paths. Every other value falls to the default and is
        // appended as a number: mode 3 gives mUrl + /get_list_news3, and modes 2 to 5 cover news2
        // to news5.
        switch(newsNumber) {
			case 1:
				return mUrl + "/get_list_board";
            case 6:
                return mUrl + "/get_list_blog";
            case 7:
                return mUrl + "/get_list_blog1";
            case 8:
                return mUrl + "/get_list_blog2";
            case 9:
                return mUrl + "/get_list_product_notifi";
            case 10:
                return mUrl + "/get_cus_product_list";

			default:
				return mUrl + "/get_list_news" + newsNumber;
		}
    }
    public String getUrlSearch(){
        return mUrl + "/search";
    }
    public String getUrlComment(){
        return mUrl + "/get_comment_list";
    }
    public String getUrlCommentInsert(){
        return mUrl + "/insert_book_comment";
    }
    public String getUrlCommentMod(){
        return mUrl + "/update_book_comment";
    }
    public String getUrlCommentDel(){
        return mUrl + "/delete_book_comment";
    }
    /**
     * Paired with getParamMailRequest, which adds the current book code and a page value.
     */
    public String getUrlMailRequest(){ return mUrl + "/route"; }

	/**
	 * 企業概要
	 * @return
	 */
	public String getUrlCompanyInfo() {
		// The company, store, representative, philosophy, business, fee and menu info endpoints
		// below all follow one shape: base, a fixed path and the user id.
		return mUrl + "/company/" + mId;
	}

	/**
	 * 店舗情報
	 * @return
	 */
	public String getUrlStoreInfo() {
		return mUrl + "/hb_store/" + mId;
	}

    /**
     * 代表者一覧
     * 登録チェック/データチェック
     *
     * @return
     */
    public String getUrlRepresent() {
        return mUrl + "/ceo/" + mId;
    }

    /**
     * 企業理念
     *
     * @return
     */
    public String getUrlComThink() {
        return mUrl + "/philo/" + mId;
    }

    /**
     * 事業概要
     *
     * @return
     */
    public String getUrlBusinessInfo() {
        return mUrl + "/Intro/" + mId;
    }

    /**
     * 手数料
     *
     * @return
     */
    public String getUrlFeeInfo() {
        return mUrl + "/fee/" + mId;
    }

    /**
     * 機能説明1
     *
     * @return
     */
    public String getUrlMenu1Info() {
        return mUrl + "/hb_menu1/" + mId;
    }

    /**
     * 機能説明2
     *
     * @return
     */
    public String getUrlMenu2Info() {
        return mUrl + "/hb_menu2/" + mId;
    }

    /**
     * 機能説明3
     *
     * @return
     */
    public String getUrlMenu3Info() {
        return mUrl + "/hb_menu3/" + mId;
    }

    /**
     * 部屋更新情報
     *
     * @return
     */
    public String getUrlAccess() {
        return mUrl + "/hbaccess/" + mId;
    }

	/**
	 * パラメータ
	 *
	 * @param inds
	 * @return
	 */
	public String getParamAccess(String inds) {
		// Returns only the index parameter for the access endpoint; the value is inserted as
		// given, so 5 gives index=5.
		return "index=" + inds;
	}

    /**
     * 施工実績
     *
     * @return
     */
    public String getUrlComHistory() {
        return mUrl + "/pedi/" + mId;
    }
    /**
     * ホームページ
     *
     * @return
     */
    public String getUrlHp(DataManager.MENU hpType) {
        // Web menu kinds map to fixed paths under the id. The ten html kinds go to
        // getUrlHtmlviewlistJson with their number, so html3 gives /htmlviewlist_json/<id>/3. Any
        // kind not listed throws IllegalArgumentException, and a null hpType throws
        // NullPointerException when the switch reads it.
        switch(hpType){
            case hp:
                return mUrl + "/homepage/" + mId;
            case reser:
                return mUrl + "/reser/" + mId;
            case facebook:
                return mUrl + "/hb_facebook/" + mId;
            case twitter:
                return mUrl + "/hb_twitter/" + mId;
            case shopping_mall:
                return mUrl + "/hb_shopping_mall/" + mId;
            case shop:
                return mUrl + "/hb_shop/" + mId;
            case instagram:
                return mUrl + "/hb_instagram/" + mId;
            case webView1:
                return mUrl + "/hb_webView1/" + mId;
            case webView2:
                return mUrl + "/hb_webView2/" + mId;
            case webView3:
                return mUrl + "/hb_webView3/" + mId;
            case webView4:
                return mUrl + "/hb_webView4/" + mId;
            case webView5:
                return mUrl + "/hb_webView5/" + mId;
            case webView6:
                return mUrl + "/hb_webView6/" + mId;
            case registration:
                return mUrl + "/registration/" + mId;
            case inquiry:
                // These six kinds share the hb_url path and differ only in the segment after the
                // id.
                return mUrl + "/hb_url/" + mId + "/inquiry";
            case bookmark:
                return mUrl + "/hb_url/" + mId + "/bookmark";
            case categoryView:
                return mUrl + "/hb_url/" + mId + "/categoryView";
            case cart:
                return mUrl + "/hb_url/" + mId + "/cart";
            case rakutenM:
                return mUrl + "/hb_url/" + mId + "/rakutenM";
            case rakutenC:
                return mUrl + "/hb_url/" + mId + "/rakutenC";
            case html1:
                return getUrlHtmlviewlistJson(1);
            case html2:
                return getUrlHtmlviewlistJson(2);
            case html3:
                return getUrlHtmlviewlistJson(3);
            case html4:
                return getUrlHtmlviewlistJson(4);
            case html5:
                return getUrlHtmlviewlistJson(5);
            case html6:
                return getUrlHtmlviewlistJson(6);
            case html7:
                return getUrlHtmlviewlistJson(7);
            case html8:
                return getUrlHtmlviewlistJson(8);
            case html9:
                return getUrlHtmlviewlistJson(9);
            case html10:
                return getUrlHtmlviewlistJson(10);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * ホームページ用のパラメータ（今のところなし）
     *
     * @return
     */
    public String getParamHp(DataManager.MENU hpType) {
        // Mirrors the html cases of getUrlHp. Unlike that method, other kinds do not throw; they
        // get an empty parameter string. As written, both branches yield empty text, because
        // getParamHtmlviewlistJson returns empty.
        switch(hpType){
            case html1:
            case html2:
            case html3:
            case html4:
            case html5:
            case html6:
            case html7:
            case html8:
            case html9:
            case html10:
                return getParamHtmlviewlistJson();
            default:
                return "";
        }
    }

	/**
	 * 事業概要Url
	 *
	 * @return
	 */
	public String getUrlPlaceOfBusiness() {
		return mUrl + "/business/" + mId;
	}

	///////////////////////////////////////////////////////////////////////////

	public String getParamCommentFunc(String urlCode) {
        // Wraps the given code as the single param value.
        return "param=" + urlCode;
    }

    ////////////////////////////////////////////////////////////////////////////
    // パラメータ
    ////////////////////////////////////////////////////////////////////////////
    public String getParamBooklistNormal(){
        // The booklist and category variants all start with uid=<id>. The search, agent and
        // category forms end in =, so the caller appends the search term, agent code or category
        // straight after them.
        return "uid=" + mId;
    }
    public String getParamBooklistSortPopDesc(){
        return "uid=" + mId + "&sort=download_count&order=desc";
    }
    public String getParamBooklistSortDateDesc(){
        return "uid=" + mId + "&sort=registed_date&order=desc";
    }
    public String getParamBooklistSortTitleDesc(){
        // Sorts by title with order=asc.
        return "uid=" + mId + "&sort=title&order=asc";
    }
    public String getParamBooklistSearch(){
        return "uid=" + mId + "&search=";
    }
    public String getParamBooklistSearchId(){
        return "uid=" + mId + "&agent=";
    }
    public String getParamCategorySearch(){
        return "uid=" + mId + "&category=";
    }
    public String getParamCategoryNormal(){
        return "uid=" + mId;
    }
    public String getParamPlusAll(){
        // The plus parameters begin with &, so they are appended to a uid string such as
        // getParamBooklistNormal to choose the book mode, 3 for all and 2 for secret.
        return "&bookmode=3";
    }
    public String getParamPlusSecret(){
        return "&bookmode=2";
    }
    public String getParamComment(){
        // The code is EBookDataViewer's current code at call time, so the comment, mail request
        // and search parameters follow whichever code it holds when they are built.
        return "code=" + EBookDataViewer.getCurCode();
    }
    public String getParamMailRequest(String page)
    {
        return "code=" + EBookDataViewer.getCurCode() + "&page=" + page;
    }
    public String getParamCommentLastOne(){
        // Asks for comment page 1 with rp=1 for the current code.
        return "code=" + EBookDataViewer.getCurCode() + "&comment_page=1&rp=1";
    }

    public String getImageList() {
        // Image menu endpoint with a fixed trailing an segment after the id.
        return mUrl + "/imgMenu/" + mId + "/an";
    }

    public String getParamGcm(Context context, String regId) {
        // Looks up android_id through Settings.System first. A null or empty result falls back to
        // the ro.serialno system property, read through reflection on the SystemProperties class,
        // which is not part of the public SDK.
        String snStr = Settings.System.getString( context.getContentResolver(),"android_id" );
        if(snStr == null || snStr.equals("")){// ↑が取れなかったら↓
            try{
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                // For a static method, invoke ignores the receiver, so passing the Class object
                // works. Any reflection failure is logged and leaves snStr as it was, null or
                // empty.
                snStr = (String)get.invoke(c, "ro.serialno");
            }catch (Exception e) {
                EBookUtil.LogE(TAG, "serialno error " + e.getMessage());
            }
        }
        String param;
        // The sn parameter is added only when some serial text was found: regId R and serial S
        // give uid=<user>&device=android&key=R&sn=S. Otherwise the string stops after the key.
        if (snStr == null || "".equals(snStr)) {
            param = "uid=" + EBookCommonData.getIns().getuserId() + "&device=android&key=" + regId;
        } else {
            param = "uid=" + EBookCommonData.getIns().getuserId() + "&device=android&key=" + regId + "&sn=" + snStr;
        }
        EBookUtil.LogI(TAG, "serial number : " + snStr);
        return param;
    }
    public String getParamGcm(){
        // Same prefix as the two-argument form, with the key left empty for the caller to append
        // and no serial number.
        return "uid=" + EBookCommonData.getIns().getuserId() + "&device=android&key=";
    }
    public String getParamSecret(){
        // Ends in p= so the caller appends the secret value.
        return "uid=" + mId + "&p=";
    }
    public String getParamSearch(String key){
        return "uid=" + mId + "&code=" + EBookDataViewer.getCurCode() + "&keyword=" + key;
    }

    public String getParamEmId() {
        // The leading & lets the result be appended to another parameter string, as
        // getParamEstiMyCom does. A null id string from EBookDataViewer yields empty text, so
        // nothing is appended.
        String emIds = EBookDataViewer.getEmIdStr();
        if(emIds != null) {
            return "&employee_id=" + emIds;
        }else {
            return "";
        }
    }

    public String getParamImgZip(){
        return "uid=" + mId + "&code=";
    }
    public String getParamImage(){
        return "";
    }
    public String getParamLogin(String code){
        return "agent=" + code;
    }

    public String getParamLogin(String mGCMUid, String newPassword) {
        // Two-argument login form: the first value goes under agent and the second under
        // agent_code.
        return "agent=" + mGCMUid + "&agent_code=" + newPassword;
    }

    public String getParamPreview(String uid, String code){
        // Builds a path fragment uid/code rather than a key=value pair, so 12 and ab give 12/ab.
        return uid + "/" + code;
    }
    public String getParamMovie() {
        return "agent=" + mId;
    }

    public String getParamBoard(int page) {
        // Records the requested page in EBookData before returning, so building the parameters
        // also updates the current board page even if the request is never sent. The contents flag
        // follows EBookData.IS_BOARD_CONTENT: page 2 with the flag set gives
        // agent=<id>&page=2&contents=yes&rp=13.
        EBookData.setCurBoardPage(page);
        if(EBookData.IS_BOARD_CONTENT){
            return "agent=" + mId + "&page=" + page + "&contents=yes&rp=" + BOARD_PAGE_LENGTH;
        }else{
            return "agent=" + mId + "&page=" + page + "&contents=no&rp=" + BOARD_PAGE_LENGTH;
        }

    }

    // 自分の企業を見積もるURL
    public String getUrlEstiMyCom(){
        return mUrl + "/estimate_company";
    }
    // 自分の企業を見積もるParam
    public String getParamEstiMyCom(){
        // Appends the employee part from getParamEmId; with no employee ids the result is just
        // uid=<id>.
        return "uid=" + mId + getParamEmId();
    }
    // 商品から見積もるURL
    public String getUrlEstiItem(){
        return mUrl + "/estimate_product";
    }
    // 取引先から見積もるURL
    public String getUrlEstiCustomer(){
        return mUrl + "/estimate_customer";
    }

	/**
	 * BookSingleのコードを取得
	 * @param code コード
	 * @return パラメータ
	 */
	public String getParamBookSingle(String code) {
		return "code=" + code;
	}

    /**
     * CORE4新しい関数郡
     */
    public String getParamOnlyUptime() {
        return "onlyuptime=Y&agent=" + mId;
    }

    /**
     * @param newsNumber (int) どのお知らせの商品一覧か
     * @param context    context
     * @return
     */
    public String getParamProductList(int newsNumber, Context context) {
        // The parameter shadows the newsNumber field. Only 10, the mode getUrlBoardList maps to
        // get_cus_product_list, adds the device uuid, with a leading & so it can be appended.
        if (newsNumber == 10) {
            return "&uuid=" + EBookUtil.getDeviceSn(context);
        } else {
            return "";
        }
    }

    /**
     *  業種・マニュアルテスト用
     */
    public String getUrlPlaceOfBusinessTest() {
        return mUrl + "/business_an/" + mId;
    }
    public String getUrlPlaceIndex(){
        // Path fragment built from mIndex, so setIndex must run first; with no index set, string
        // concatenation yields /null.
        return "/" + mIndex;
    }

	/**
	* スタッフ紹介のURL
	* @return URL
	*/
	public String getUrlStaff() {
		return mUrl + "/employee_an/" + mId;
	}

    /**
     * メニュー一覧
     * @return URL
     */
    public String getMenuList() {
        return mUrl + "/hb_menu_survey/" + mId;
    }
    /**
     * 予約
     * @return URL
     */
    public String getUrlReservation() {
        return mUrl + "/reser/" + mId;
    }

	/**
	 * 現在の画像のURLを取得する
	 * @return URL
	 */
	public String getUrlTopImg(int deviceWidth) {
		String device = null;
		// Four device widths have a size segment: 480, 600, 720 and 800, each mapped to a fixed
		// width x height folder under /an. For example, 720 gives /top_screen/<id>/an/720x1157.
		switch(deviceWidth){
			case 480: device = "/an/480x700"; break;
			case 600: device = "/an/600x924"; break;
			case 720: device = "/an/720x1157"; break;
			case 800: device = "/an/800x1170"; break;
		}
		return mUrl + "/top_screen/" + mId + device;
	}

    public String getContactUrl(DataManager.MENU type) {
        // Sets mContact as a side effect before returning, so a later getContactResult tells
        // whether the returned URL was the email one. An unlisted type throws before mContact
        // changes.
        switch (type) {
            case tel:
                mContact = false;
                return mUrl + "/hb_tel/" + mId;
            case tel1:
                mContact = false;
                return mUrl + "/hb_tel1/" + mId;
            case email:
                mContact = true;
                return mUrl + "/hb_email/" + mId;
            default:
                throw new IllegalArgumentException();
        }
    }
    public boolean getContactResult() {
        return mContact;
    }

    public String getUrlLoginPreview() {
        return mUrl + "/check_login/";
    }
    
    /**
     * クーポン
     * @return URL
     */
    public String getUrlCoupon() {
        return mUrl + "/coupon/" + mId;
    }

    /**
     * 画像のURLを取得する
     * @return URL
     */
    public String getUrlImage(String name) {
        // Image URLs use EBookCommonData's getUrl as host, not the mUrl base used for API calls.
        // The name is the file name under the user's images folder.
        return  EBookCommonData.getIns().getUrl() + "/users/" + mId + "/images/" + name;

    }

    // //////////////////////////////////////////////////////////////////////////////////////
    //	STAMP
	// //////////////////////////////////////////////////////////////////////////////////////
    public String getUrlCheckLoginStampUserName() {
        return mUrl + "/check_login_stamp_user_name/" + mId;
    }

    public String getParamCheckLoginStampUserName(String userName, Context context) {
        // The device token comes from FirebaseInstanceId and the uuid from EBookUtil.getDeviceSn,
        // both read on each call, so the string reflects the device at the moment it is built.
        return  "user_id=" + userName + "&os=android&device_token=" + FirebaseInstanceId.getInstance().getToken() + "&uuid=" + EBookUtil.getDeviceSn(context);
    }

    public String getUrlGenerateStampUseridName() {
        return mUrl + "/generate_stamp_userid_name/" + mId;
    }

    public String getParamGenerateStampUseridName(Context context) {
        return "os=android&device_token=" + FirebaseInstanceId.getInstance().getToken() + "&uuid=" + EBookUtil.getDeviceSn(context);
    }

    public String getUrlHbStampList() {
        return mUrl + "/hb_stamp_list_date/" + mId;
    }

    // 新しいサーバーによるstamp2のデータ転送用
    public String getUrlHbStamp2List() {
        // The stamp2 endpoints append _stamp2 directly to the base with no slash, so they address
        // a sibling path rather than a child: a base ending in /api becomes
        // /api_stamp2/stamp2_list/<id>.
        return mUrl + "_stamp2/stamp2_list/" + mId;
    }

    public String getParamHbStampList() {
        return "";
    }

    public String getUrlCheckActivationStamp() {
        return mUrl + "/check_activation_stamp/" + mId;
    }

    public String getUrlCheckActivationStamp2() {
        return mUrl + "_stamp2/check_activation_stamp2/" + mId;
    }

    public String getParamCheckActivationStamp(String useridName, String stampCode) {
        // First-version activation sends the user id and stamp code only.
        return "user_id=" + useridName + "&stamp_code=" + stampCode;
    }

    public String getParamCheckActivationStamp2(String useridName, String stampCode, String idx) {    // 新しいサーバーのstamp2 活性化用
        // The stamp2 activation adds the entry's idx to the user id and stamp code used by the
        // first version.
        return "user_id=" + useridName + "&stamp_code=" + stampCode + "&idx=" + idx;
    }

    public String getUrlStampOn() {
        return mUrl + "/stamp_on/" + mId;
    }

    public String getParamStampOn(String stampCode, String useridName, String isLast) {
        // isLast is passed through as text, so the caller chooses its exact form.
        return "stamp_code=" + stampCode + "&user_id=" + useridName + "&is_last=" + isLast;
    }

    public String getParamStamp2On(String idx, String useridName) {     // 新しいサーバーのstamp2オン用
        // The stamp2 form identifies the stamp by idx instead of a stamp code, and has no last
        // flag.
        return "user_id=" + useridName + "&idx=" + idx;
    }

    public String getUrlUseStampCoupon() {
        return mUrl + "/use_stamp_coupon/" + mId;
    }

    public String getUrlUseStamp2Coupon() {
        return mUrl + "_stamp2/use_stamp_coupon/" + mId;
    }

    public String getParamUseStampCoupon(String stampCode, String useridName) {
        return "stamp_code=" + stampCode + "&user_id=" + useridName;
    }

    public String getUrlHbStampCoupon() {
        return mUrl + "/hb_stamp_coupon/" + mId;
    }

    public String getParamHbStampCoupon(String useridName) {
        return "user_id=" + useridName;
    }

    public String getUrlStampCustomImage(String stampCode, boolean isThumb) {
        if (isThumb) {
            // Custom stamp images are named after the stamp code: code A1 gives
            // A1_custom_thumb.png for a thumbnail and A1_custom.png otherwise, both in
            // getUrlImage's folder.
            return getUrlImage(stampCode + "_custom" + "_thumb.png");
        } else {
            return getUrlImage(stampCode + "_custom" + ".png");
        }
    }

    public String getParamStampCustomImage() {
        // Delegates to getParamImage, so custom stamp images are fetched with the same, empty,
        // parameter text as other images.
        return getParamImage();
    }

    public String getUrlAddPushCoupon() {
        return mUrl + "/add_new_coupon_push/" + mId;
    }

    public String getUrlInsertFcmUser() {
        return mUrl + "/insert_fcm_user/" + mId;
    }

    public String getParamInsertFcmUser(Context context) {
        // Builds the same text as getParamUpdateSurvey: os, the current Firebase token under
        // token_key, and the device uuid.
        return "os=android&token_key=" + FirebaseInstanceId.getInstance().getToken() + "&uuid=" + EBookUtil.getDeviceSn(context);
    }

    public String getParamInsertAddPushCoupon(Context context) {
        return "uuid=" + EBookUtil.getDeviceSn(context) + "&os=ios";
    }

    public String getUrlGetContent() {
        return mUrl + "/get_content/" + mId;
    }

    public String getParamGetContent(Context context) {
        // Asks for every content section in one request by setting each section flag to Y. The
        // flags match content keys above, such as KEY_STAMP, KEY_NEWS2 and KEY_TOP_LOGO.
        return "stamp=Y&news=Y&catalogue=Y&coupon=Y&access=Y&new_coupon=Y&point=Y&news2=Y&top_logo=Y" +
          "&news3=Y&news4=Y&news5=Y&blog=Y&blog1=Y&blog2=Y";
    }

    public String getUrlGetNewSurvey(Context context) {
        // The device serial is part of this path rather than a parameter, so the matching
        // getParamGetNewSurvey has nothing to add.
        return mUrl + "/get_new_survey/" + mId + "/" + EBookUtil.getDeviceSn(context);
    }

    public String getParamGetNewSurvey() {
        return "";
    }

    public String getUrlUpdateSurvey() {
        return mUrl + "/update_survey/" + mId;
    }

    public String getParamUpdateSurvey(Context context) {
        return "os=android&token_key=" + FirebaseInstanceId.getInstance().getToken() + "&uuid=" + EBookUtil.getDeviceSn(context);
    }

    public static String getValueOfTitle(String key) {
        // Display title for each of the six survey item keys. Any other key throws
        // IllegalArgumentException carrying the key, and a null key throws NullPointerException
        // from the string switch.
        switch (key) {
            case KEY_NAME: return "名前";
            case KEY_GENDER: return "性別";
            case KEY_AGE: return "年齢";
            case KEY_BIRTHDAY: return "お誕生日";
            case KEY_AREA: return "エリア";
            case KEY_MARRY: return "結婚";
            default: throw new IllegalArgumentException(key);
        }
    }

    public static String getValueOfItem(String key) {
        // Choice list for each item as one #-separated string with a trailing separator; the
        // static block splits these once at class load. Split this way, age gives four choices,
        // birthday twelve and area ten. Unknown keys throw as in getValueOfTitle.
        switch (key) {
            case KEY_NAME: return "";
            case KEY_GENDER: return "男性" + SPLIT_REGEX_ITEM + "女性" + SPLIT_REGEX_ITEM;
            case KEY_AGE: return "20代" + SPLIT_REGEX_ITEM + "30代" + SPLIT_REGEX_ITEM + "40代" + SPLIT_REGEX_ITEM + "50代以上" + SPLIT_REGEX_ITEM;
            case KEY_BIRTHDAY: return "1月" + SPLIT_REGEX_ITEM + "2月" + SPLIT_REGEX_ITEM + "3月" + SPLIT_REGEX_ITEM + "4月" + SPLIT_REGEX_ITEM + "5月" + SPLIT_REGEX_ITEM + "6月" + SPLIT_REGEX_ITEM + "7月" + SPLIT_REGEX_ITEM + "8月" + SPLIT_REGEX_ITEM + "9月" + SPLIT_REGEX_ITEM + "10月" + SPLIT_REGEX_ITEM + "11月" + SPLIT_REGEX_ITEM + "12月" + SPLIT_REGEX_ITEM;
            case KEY_AREA: return"北海道" + SPLIT_REGEX_ITEM + "東北" + SPLIT_REGEX_ITEM + "関東" + SPLIT_REGEX_ITEM
                    + "北陸" + SPLIT_REGEX_ITEM + "中部" + SPLIT_REGEX_ITEM + "近畿" + SPLIT_REGEX_ITEM
                    + "中国" + SPLIT_REGEX_ITEM + "四国" + SPLIT_REGEX_ITEM + "九州・沖縄" + SPLIT_REGEX_ITEM
                    + "海外" + SPLIT_REGEX_ITEM;
            case KEY_MARRY: return "既婚" + SPLIT_REGEX_ITEM + "未婚" + SPLIT_REGEX_ITEM;
            default: throw new IllegalArgumentException(key);
        }
    }

    public static String[] getValuesOfAnswer(String key) {
        // Returns a copy so callers cannot alter the shared arrays; the copy is shallow, but its
        // elements are immutable strings. A key outside the six items finds no entry, and clone on
        // the null result throws NullPointerException.
        return MAP_VALUES_OF_ANSWER.get(key).clone();
    }

    public String getUrlPhotogallery() {
        return  mUrl + "/photogallery/" + mId;
    }

    public String getUrlPhotogallerylist() {
        return mUrl + "/photogallerylist";
    }

    public String getParamPhotogallery() {
        return "";
    }

    public String getParamPhotogallerylist(String imgIdx) {
        // The agent id and the image idx select one gallery list.
        return "agent=" + mId + "&idx=" +imgIdx;
    }

    public String getUrlMenuSelectImage(EBookMenuImageData.Purpose purpose, int num){
        // Icons come from the EBookCommonData host, not mUrl. VERTICAL uses the side folder. Every
        // other purpose uses the foot folder with a colour chosen against the theme: theme white
        // and num 3 give .../images/icon_foot/black/3, and any other theme gives
        // .../images/icon_foot/white/3.
        String url = EBookCommonData.getIns().getUrl() + "/images/icon_";

        String pos;
        switch (purpose){
            case VERTICAL: pos = "side/";
                break;
            default: {
                // 白テーマでは黒のアイコンを使う
                pos = EBookEnterpr.themeColor.equals("white") ? "black/" : "white/";
                url = url + "foot/";
            }
        }
        return url + pos + num;
    }

    public String getParamMenuSelectImage(){
        return "";
    }

    public String getUrlGetHbSns() {
        return mUrl + "/get_hb_sns/" + mId;
    }
    public String getParamGetHbSns() {
        return "";
    }

    public String getUrlSnsLink() {
        // Uses the EBookCommonData host like getUrlImage, not the API base.
        return EBookCommonData.getIns().getUrl() + "/intro/" + mId;
    }

    public String getParamSnsLink() {
        return "";
    }

    public String getUrlHtmlviewlistJson(int number) {
        // Numbered html list endpoint used by getUrlHp for html1 to html10; number 4 gives
        // /htmlviewlist_json/<id>/4.
        return mUrl + "/htmlviewlist_json/" + mId + "/" +number;
    }

    public String getParamHtmlviewlistJson() {
        return "";
    }

    public String getUrlHtml(String name){
        // HTML files sit under the user's html folder on the EBookCommonData host, beside the
        // images folder used by getUrlImage.
        return EBookCommonData.getIns().getUrl() + "/users/" + mId + "/html/" + name;
    }

    public String getParamHtml(){
        return "";
    }

    public String getUrlGetNewCoupon() {
        return mUrl + "/get_new_coupon/" + mId;
    }

    public String getParamGetNewCoupon(Context context) {
        // The coupon, question and reservation parameters identify the device through
        // EBookUtil.getDeviceSn, sent as uuid.
        return "uuid=" + EBookUtil.getDeviceSn(context);
    }

    public String getUrlGetUserCoupon() {
        return mUrl + "/get_user_coupon/" + mId;
    }

    public String getParamGetUserCoupon(Context context, String couponIdx) {
        // Adds the coupon idx after the device uuid; getParamUpdateCoupon builds the same shape.
        return "uuid=" + EBookUtil.getDeviceSn(context) + "&idx=" + couponIdx;
    }

    public String getUrlUpdateCoupon() {
        return mUrl + "/update_coupon/" + mId;
    }

    public String getUrlUpdateStoreCoupon() {
        // Store2 coupon update: _store2 is appended directly to the base, like the stamp2
        // endpoints.
        return mUrl + "_store2/update_coupon/" + mId;
    }

    public String getParamUpdateCoupon(Context context, String couponIdx) {
        return "uuid=" + EBookUtil.getDeviceSn(context) + "&idx=" + couponIdx;
    }

    public String getUrlNewCeoIosJson() {
        return mUrl + "/new_ceo_ios_json/" + mId;
    }

    public String getParamNewCeoIosJson() {
        return "";
    }

    public String getUrlGetQna() {
        return mUrl + "/get_qna/" + mId;
    }

    public String getParamGetQna(Context context) {
        return "uuid=" + EBookUtil.getDeviceSn(context);
    }

    public String getUrlInsertQuestion() {
        return mUrl + "/insert_question/" + mId;
    }

    public String getParamInsertQuestion(Context context) {
        return "uuid=" + EBookUtil.getDeviceSn(context);
    }

    public String getUrlDeleteQuestion() {
        return mUrl + "/delete_question/" + mId;
    }

    public String getParamDeleteQuestion(Context context, String idx) {
        // Deletes the question with the given idx for this device's uuid.
        return "uuid=" + EBookUtil.getDeviceSn(context) + "&idx=" + idx;
    }

    // //////////////////////////////////////////////////////////////////////////////////
    //	打ち合わせ(改善版)
    // //////////////////////////////////////////////////////////////////////////////////
	public String getUrlTemplate(int num) {
		// The template number goes before the id: num 2 gives mUrl + _tp/template2/<id>.
		return mUrl +"_tp/template" + num +"/" +mId ;
	}

    public String getParamTemplate() {
        return "";
    }

    public static String getValueMain(int num) {
        // Key helpers for the numbered template fields: getValueMain(3) is main_3, while
        // getValueBtn(3) is btn3 with no underscore.
        return "main_" + num;
    }

    public static String getValueBtn(int num) {
        return "btn" + num;
    }

    public String getUrlGetReservation() {
        return mUrl + "_reservation/get_reservation/" + mId;
    }

    public String getParamGetReservation(Context context) {
        return "uuid=" + EBookUtil.getDeviceSn(context);
    }

    public String getUrlGetReservationinfo() {
        return mUrl + "_reservation/get_reservationinfo/" + mId;
    }

    public String getParamGetReservationinfo() {
        return "";
    }

    public String getUrlAddReservation() {
        return mUrl + "_reservation/add_reservation/" + mId;
    }

    public String getParamAddReservation(Context context, String name, String phone, String schedule, String number, String message) {
        // After the device uuid, the arguments map by position to name, tel, date, person and
        // content; each is inserted as given.
        return "uuid=" + EBookUtil.getDeviceSn(context)
                +"&name=" + name
                + "&tel=" + phone
                + "&date=" + schedule
                + "&person=" + number
                + "&content=" + message;
    }

    public String getParamMemberInsert(Context context, String inputId, String password, String name, String telNo, String address, String corp, String fab, String remark) {
        // Arguments land by position, not by name: after id, password and name, the fifth (telNo)
        // fills mb_phone and the sixth (address) fills mb_email, then corp, fab and remark fill
        // mb_addr, mb_comp and mb_note.
        return "uuid=" + EBookUtil.getDeviceSn(context)
                + "&token=" + FirebaseInstanceId.getInstance().getToken()
                + "&mb_id=" + inputId
                + "&mb_pw=" + password
                + "&mb_name=" + name
                + "&mb_email=" + address
                + "&mb_phone=" + telNo
                + "&mb_addr=" + corp
                + "&mb_comp=" + fab
                + "&mb_note=" + remark;
    }

    public String getParamMemberLogin(Context context, String inputId, String password) {
        // Reads stamp_user_id from the private preferences file named pref, with empty text when
        // it was never stored.
        SharedPreferences pref = context.getSharedPreferences("pref", Activity.MODE_PRIVATE);
        String stampId = pref.getString("stamp_user_id", "");
        if (stampId.equals("") && stampId.length() < 3) {
            stampId = "";
        }

        // stamp_user_id is sent as the device serial followed directly by the stored stamp id,
        // with os=2.
        return "uuid=" + EBookUtil.getDeviceSn(context)
                + "&token=" + FirebaseInstanceId.getInstance().getToken()
                + "&mb_id=" + inputId
                + "&mb_pw=" + password
                + "&uuid=" + EBookUtil.getDeviceSn(context)
                + "&token=" + FirebaseInstanceId.getInstance().getToken()
                + "&os=2" + "&stamp_user_id=" + EBookUtil.getDeviceSn(context) + stampId;
    }

    public String getUrlGetReservationTime() {
        return mUrl + "_reservation/get_reservation_time/" + mId;
    }

    public String getParamGetReservationTime(String date, String person) {
        // Date and party size for which reservation times are requested.
        return "date=" + date + "&person=" + person;
    }

    // //////////////////////////////////////////////////////////////////////////////////
    //	つながるクーポン
    // //////////////////////////////////////////////////////////////////////////////////
    public String getUrlGetStore2() {
        return mUrl + "_store2/get_store2/" + mId;
    }

    public String getParamGetStore2() {
        return "";
    }

    public String getUrlGetStore2Info() {
        return mUrl + "_store2/get_store2_info/" + mId;
    }

    public String getParamGetStore2Info(String storeId) {
        // The store is selected by its id, sent under idx.
        return "idx=" + storeId;
    }

    public String getUrlSavingPoint() {
        return mUrl + "_point/saving_point/" + mId;
    }

    public String getParamSavingPoint(String userId, String storeId) {
        // The store id is sent under the kind key, next to the user id.
        return  "user_id=" + userId + "&kind=" + storeId;
    }

    public String getUrlInsertUserName() {
        return mUrl + "/insert_user_name/" + mId;
    }

    public String getParamInsertUserName(String userName, String userId) {
        // Sends the name and id of the user being named.
        return "user_name=" + userName + "&user_id=" + userId;
    }

    public String getUrlGetUser() {
        return mUrl + "_point/get_user/" + mId;
    }

    public String getUrlGetImgMenu2() {
        return mUrl + "/imgMenu2_json/" + mId;
    }

    public String getParamGetUser(String userId) {
        return "user_id=" + userId;
    }

    public String getUrlGetTickets() {
        return mUrl + "_point/get_tickets/" + mId;
    }

    public String getParamGetTickets() {
        return "";
    }

    public String getUrlGetPointLog(){
        return mUrl + "_point/get_point_log/" + mId;
    }

    public String getParamGetPointLog(String userId) {
        return "user_id=" + userId;
    }

    public String getUrlGetDetailTicket() {
        return mUrl + "_point/get_detail_ticket/" + mId;
    }

    public String getParamGetDetailTicket(String idx, String userId) {
        // The ticket idx and the user id select one ticket's detail.
        return "idx=" + idx + "&user_id=" + userId;
    }

    public String getUrlGetProductList(Context context) {
        // Unlike the other pairs, the uuid query is built into the URL itself after ?, so no
        // separate parameter string is needed.
        String productListUrl = mUrl + "/get_cus_product_list" + "/" + mId + "?" + "uuid=" + EBookUtil.getDeviceSn(context);
        return productListUrl;
    }

    public String getUrlUseMemberLogin() {
        return mUrl + "/regis_member/check_member_login/" + mId;
    }

    public String getUrlGetListNews2Json() {
        return mUrl + "/get_list_news2_json/" + mId;
    }
    public String getParamGetListNews2Json() {
        return "";
    }

    public String getParamFooterMenu() {
        // Names only the device type; the user id is already in getUrlFooterMenu's path.
        return "device_type=android";
    }
}
