/*
 * Defines the menu and data-type enumerations used to tag enterprise content, plus a lazily
 * created singleton that holds two uptime strings. The link, web-type and contact values are
 * static fields instead. Callers read and set them without an instance, and they survive closeIns.
 * The DATA_TYPE values are the tags that the DataBase subclasses in this package carry.
 */
package jp.cybevel.ebookset.cloud.data.enterprise;

public class DataManager {

    /**
     * Each constant records whether its screen needs a stamp user id at start. Only stamp_coupon,
     * stamp_coupon2 and point_my_point pass true; every other constant gets false through the
     * no-argument constructor.
     */
    public enum MENU_TYPE {
        company_info,
        store,
        represent,
        company_think,
        company_history,
        business_info,
        access,
        fee,
        menu1,
        menu2,
        menu3,
        place_of_business,          // 事業所
        place_of_business_test,     // test
        place_of_business_testPage,     // test

        staff,
        menu_list,
        reservation,
        top_480,
        top_600,
        top_720,
        top_800,
        hb_tel,
        hb_email,
        web,
        coupon,
        image_menu,
        img_menu2,
        product_list,
        stamp_coupon(true),
        stamp_coupon2(true),
        stamp_coupon_detail,
        stamp2_coupon_detail,
        stamp2_on,
        stamp_show_history,
        stamp_my_coupon,

        photogallery_0,
        photogallery_1,
        access2,
        access3,
        access4,
        access5,
        sns,
        coupon1_0,
        ceo1,
        qna_content,
        qna_question,
        home_tp,
        reser2_0and1,
        store2_content,
        point_my_point(true)
        ;

        /**
         * Set once per constant when the enum class loads, and final, so it cannot change
         * afterward.
         */
        public final boolean START_NEED_STAMP_USER_ID;
        /**
         * Delegates to the boolean constructor so the default false is assigned in one place.
         */
        MENU_TYPE() {
            this(false);
        }
        MENU_TYPE(boolean stampNeedId) {
            START_NEED_STAMP_USER_ID = stampNeedId;
        }
    }

    /**
     * Menu entries grouped by the section banners below. Unlike MENU_TYPE, these constants take no
     * arguments but carry two mutable image id arrays.
     */
    public enum MENU {
        /*************
         * DASHBOARD
           */
        hp,
        ceo,
        employee,
        philo,
        intro,
        fee,
        pedi,
        access,
        business,
        news,
        movie,

        facebook,
        twitter,
        instagram,

        tel,
        email,
        shop,
        shopping_mall,
        reser,

        /**********
         * MENU1
         */
        imgMenu,

        stamp,
        stamp2,
        menu1,
        menu2,
        menu3,
        webView1,
        registration,

        /**********
         * MENU2
         */
        webView2,
        membership,
        coupon,
        staff,
        company,
        mybook,
        make,
        catalogue_cloud,
        galleryphoto,

        /***********
         * WebView
         */
        home,

        inquiry,

        bookmark,
        /***********
         * simple
         */
        categoryView,

        /***********
         * RakutenView
         */
        cart,
        rakutenM,
        rakutenC,

        /***********
         * StoreViewer
         */
        store,

        /***********
         * multi access
         */
        access2,        // access1 is access(swipe page)
        access3,
        access4,
        access5,

        /**************
         * multi web
         */
        webView3,
        webView4,
        webView5,
        webView6,

        sns,

        html1,
        html2,
        html3,
        html4,
        html5,
        html6,
        html7,
        html8,
        html9,
        html10,

        survey,

        coupon1,
        ceo1,

        qna,
        home_0,
        home_1,
        home_2,
        home_3,
        home_4,
        home_5,
        home_6,
        home_7,
        home_8,
        home_9,
        home_10,
        tel1,
        reser2,

        store2,

        point,

        news2,
        news3,
        news4,
        news5,
        blog,
        blog1,
        blog2,
        imgMenu2,

        product_notifi,
        product_list,
        ;

        /**
         * Public, non-final and per constant. An array assigned here is seen by every user of that
         * constant for the life of the process, and both arrays stay null until some code sets
         * them.
         */
        public int[] imageResIds;
        public int[] newImageResIds;
    }

    /**
     * The tag decides how a DataBase instance's strings are read. For address_xy, a LatLong keeps
     * latitude first and longitude second; for label_date, a LabelDate keeps the label first and
     * the date second.
     */
    public enum DATA_TYPE {

        /**
         * first data member
         */
        single_label,    // String : servicetest
        single_data,     // String : servicetest
        data,            // List < <AddrSet> <String : servicetest, address> >
        single_img,      // String image full url
        address_text,    // List < <AddrSet> <String : single/english/address/ja/service address, address> >
        address2_text,    // List < <AddrSet> <String : single/english/address2/ja/service address, text> >
        address_xy,      // List < <LatLong> <String : lat, long> >
        img_set_first,   // List < <ImgFirstSet> <String : single/english/image/imageset, imagsetName> >
        label_date,      // List < <LabelDate>   <String : servicetest, date>, >
        label,           // String : servicetest
        content ,        // String : servicetest
        uptime,          // uptime only one
        img,             // String : image url
        img_text,        // String : IMG(title/caption)
        date,            // String : date

        // sub
        latitude,        // String : 35.12
        longitude,       // String : 35.12

        single_url,
        single_title,
        single_zip,
        single_address,
        single2_address,
        single_tel,
        single_lat,
        single_lng,
        single_idx,
        single_name,

        key_name,
        // product notifi detail and product notifi
        name,
        list,
        single_content1,
        single_content2,
        /**
         * endsub category
         */
        single_detail,


        tel,

        icon,

        // stamp
        stamp_coupon,
        stamp_coupon2,
        stamp_coupon_list_bottom,
        stamp_coupon_detail,
        stamp2_coupon_detail,
        stamp_date_label,
        stamp_my_coupon,

        // stamp
        idx,
        title,
        img2,
        image_url,      // top image

        image_url2,

        view_type,

        qna_content
        ;
    }

    /**
     * Public, so it can be read directly, but only getIns creates it.
     */
    public static DataManager mIns;
    private DataManager() {}
    /**
     * Creates the instance on the first call and hands back that same object on later calls until
     * closeIns clears the reference.
     */
    public static DataManager getIns() {
        if (mIns == null) {
            mIns = new DataManager();
        }
        return mIns;
    }
    /**
     * Drops the instance, so the next getIns builds a fresh one with both uptime fields back to
     * null. The static link, web type and contact values are left as they were.
     */
    public static void closeIns() {
        mIns = null;
    }

    /**
     * Instance state, null until set and lost when closeIns discards the instance.
     */
    private String mUptimeCompanyInfo = null;
    private String mUptimeRepresent = null;

    public String getUptimeCompanyInfo() { return mUptimeCompanyInfo; }
    public void setUptimeCompanyInfo(String value) { mUptimeCompanyInfo = value; }
    public String getUptimeRepresent() { return mUptimeRepresent; }
    public void setUptimeRepresent(String value) { mUptimeRepresent = value; }

    /**
     * Static, so one value is shared by all callers and outlives closeIns.
     */
    private static String mLinkHp = "";
    public static void setLinkHp(String linkhpif) { mLinkHp = linkhpif; }
    public static String getLinkHp() { return mLinkHp; }

    /**
     * The stored web type starts as a value equal to neither constant, so a check for either one
     * fails until setWebType is called. The setter accepts any string.
     */
    public static final String WEB_TYPE_INSIDE_WEBVIEW = "0";
    public static final String WEB_TYPE_OUTSIDE_WEBVIEW = "1";
    private static String mWebType = "";
    public static void setWebType(String webType) { mWebType = webType; }
    public static String getWebType() { return mWebType; }

    /**
     * Unlike the two static fields above, this has no initializer, so getContact returns null
     * before setContact runs.
     */
    private static String mContact;
    public static void setContact(String contact) { mContact = contact; }
    public static String getContact() { return mContact; }
}
