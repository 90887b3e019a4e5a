/*
 * Runs one server request off the UI thread and turns the JSON reply into shared app state. The
 * constructor stores a menu type, a request key and a body. doInBackground does one of two things:
 * for list-building menu types it clears the shared enterprise list and dispatches on the menu
 * type; with no menu type, or an unlisted one, it dispatches on the request key in
 * doInBackgroundEtc. Each branch calls EBookUtil.connectServerForStringResponse with a callback
 * that parses the reply into EBookData lists or static activity fields, and sets failureContent
 * before returning false. A null result means success, and onPostExecute routes it to the caller's
 * callback or to EBookMainTop.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.app1.creatine7.EBookMainTop;
import jp.cybevel.ebookset.app1.creatine7.EBookPointHistoryTicketActivity;
import jp.cybevel.ebookset.app1.creatine7.EBookPointTicketDetailActivity;
import jp.cybevel.ebookset.app1.creatine7.EBookReser2_1Activity;
import jp.cybevel.ebookset.app1.creatine7.EBookStore2DetailActivity;
import jp.cybevel.ebookset.app1.creatine7.EBookSurveyActivity;
import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.base.EBookApplication;
import jp.cybevel.ebookset.cloud.data.BlogData;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.ImageMenu2;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.data.enterprise.DataSet;
import jp.cybevel.ebookset.cloud.data.enterprise.ImgFirstSet;
import jp.cybevel.ebookset.cloud.data.enterprise.ProductList;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;
import jp.cybevel.ebookset.cloud.utils.HomeTemplateUtil;
import jp.cybevel.ebookset.cloud.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * サーバーからJSON形式でデータを受け取るプログラム
 *
 * @see EnterpriseUtil
 */
public class JsonEnterpriseTask extends AsyncTask<String, String, JsonEnterpriseTask.FAILURE_CONTENT> {

    /**
     * Failure kinds returned by doInBackground; success is reported as null, not as a constant.
     * COMMON is the starting value of failureContent, so any failing path that never picks a kind
     * reports COMMON. Those paths are a JSON parse error, a connection failure, or a callback that
     * returns false without assigning. VAILD is assigned only for a "vaild_date" reply from the
     * member login and member info requests.
     */
    public enum FAILURE_CONTENT {
        COMMON,
        INVALID_PARAMETER,
        ALREADY_PROCESSED_DATA,
        WRONG_ACCESS,
        VAILD,
    }

    /**
     * Log tag passed to EBookUtil.LogE in every JSON parse error handler of this task.
     */
    private static final String TAG = "JsonEnterpriseTask";

    /**
     * Request keys compared with equals against mParamData in doInBackgroundEtc. The blog comment
     * keys are also inserted into the request URL path, so their text must match the server's path
     * segments.
     */
    public static final String PARAM_DATA_GET_PRODUCT_LIST = "get_cus_product_list";
    public static final String PARAM_DATA_IMGMENU2 = "imgMenu2";
    public static final String PARAM_DATA_GET_STORE2_INFO = "getStore2Info";
    public static final String PARAM_DATA_UPDATE_SURVEY = "updateSurvey";
    public static final String PARAM_DATA_GET_SURVEY = "getSurvey";
    public static final String PARAM_DATA_GET_BLOG_COMMENT = "get_comment";
    public static final String PARAM_DATA_GET_BLOG_COMMENT1 = "get_comment1";
    public static final String PARAM_DATA_GET_BLOG_COMMENT2 = "get_comment2";
    public static final String PARAM_DATA_REQUEST_COMMENT = "add_comment";
    public static final String PARAM_DATA_REQUEST_COMMENT1 = "add_comment1";
    public static final String PARAM_DATA_REQUEST_COMMENT2 = "add_comment2";
    public static final String PARAM_DATA_QNA_INSERT = "qnaInsert";
    public static final String PARAM_DATA_QNA_DELETE = "qnaDelete";
    public static final String PARAM_DATA_ADD_RESERVATION = "addReservation";
    public static final String PARAM_DATA_ADD_PUSH_COUPON = "insertPushCoupon";
    public static final String PARAM_DATA_GET_RESERVATION_TIME = "getReservationTime";
    public static final String PARAM_DATA_SAVING_POINT = "savingPoint";
    public static final String PARAM_DATA_GET_DETAIL_TICKET = "getDetailTicket";
    public static final String PARAM_DATA_GET_TICKETS = "getTickets";
    public static final String PARAM_DATA_GET_POINT_LOG = "getPointLog";
    public static final String PARAM_DATA_INSERT_FCM_USER = "insertFcmUser";
    public static final String PARAM_DATA_INSERT_USER_NAME = "insertUserName";
    public static final String PARAM_DATA_GET_UPDATED_CONTENT = "getUpdatedContent";
    public static final String PARAM_DATA_USE_COUPON = "useCoupon";
    public static final String PARAM_DATA_USE_COUPON1 = "useCoupon1";
    public static final String PARAM_DATA_USE_SOTRE_COUPON1 = "useStoreCoupon1";
    public static final String PARAM_DATA_USE_COUPON2 = "useCoupon2";
    public static final String PARAM_DATA_CREATE_STAMP_ID = "createStampId";
    public static final String PARAM_DATA_MEMBERSHIP = "getmemberinfo";
    public static final String PARAM_DATA_MEMBER_LOGIN = "memberLogin";
    public static final String PARAM_DATA_MEMBER_INSERT = "memberInsert";
    public static final String PARAM_DATA_USE_MEMBER_LOGIN = "useLogin";
    /**
     * Keys of JSON built by this task. KEY_STAMP_SEAL_COUNT is added to the stamp detail record.
     * The history date and label keys make up each entry created by
     * doInBackgroundStampShowHistory.
     */
    public static final String KEY_STAMP_HISTORY_DATE = "stamp_history_date";
    public static final String KEY_STAMP_HISTORY_LABEL = "stamp_history_label";
    public static final String KEY_STAMP_SEAL_COUNT = "stamp_seal_count";
    /**
     * Static, so the values outlive one task instance. The stamp detail branches write stampCode
     * and stampIDX here, and later tasks for history, my coupons and coupon use read them back.
     * Every instance shares them, so the most recent detail request decides which stamp those
     * later requests filter on.
     */
    private static String stampCode;
    private static String stampIDX;
    /**
     * Registration dates of the current stamp. The activation check in
     * doInBackgroundStampCouponDetail saves them, and doInBackgroundStampShowHistory merges them
     * in date order. The field is null until a first-type detail request has passed that check.
     */
    private static JSONArray stampOnDate;


    /**
     * Callback run on the UI thread with the value doInBackground returned: null on success,
     * otherwise the failure kind.
     */
    public interface RunnableOnPostExecute {
        void run(FAILURE_CONTENT failureContent);
    }

    /**
     * Doubles as the UI owner. When it is an Activity a spinner is shown, and many branches cast
     * it to EBookMainTop or EBookSurveyActivity, so callers must pass the activity type each
     * branch expects.
     */
    private Context mContext;
    /**
     * Selects the data branch in doInBackground; null sends every request through
     * doInBackgroundEtc, keyed by mParamData.
     */
    private DataManager.MENU_TYPE mMenuType;
    /**
     * For the stamp detail and stamp registration branches this is the stamp record as JSON text
     * and is parsed there. For doInBackgroundEtc it is the request key compared against the
     * PARAM_DATA_ constants.
     */
    private String mParamData;
    /**
     * Passed as the body of server calls. Some branches also fold it into the parameter string.
     * The blog comment branches move it into the parameters and then set it to an empty string
     * before connecting.
     */
    private String mBody;
    /**
     * When null, onPostExecute falls back to EBookMainTop handling for both success and failure.
     */
    private RunnableOnPostExecute mRunnableOnPostExecute;
    /**
     * Failure kind reported when a step fails; callbacks overwrite it with a more specific kind
     * before returning false. Nothing resets it, so a kind stored by one callback is still
     * reported if a later failing step leaves it untouched.
     */
    private FAILURE_CONTENT failureContent = FAILURE_CONTENT.COMMON;
    /**
     * Created only when mContext is an Activity; onPostExecute dismisses it under the same check.
     */
    private ProgressDialog mProgress;

    /**
     * @param runnableOnPostExecute 成功すれば null が返される。
     */
    public JsonEnterpriseTask(Context context, DataManager.MENU_TYPE menuType,
                              String paramData, String body, RunnableOnPostExecute runnableOnPostExecute) {
        // Only stores the arguments; the work starts with execute, after which AsyncTask calls
        // onPreExecute, doInBackground and onPostExecute in that order.
        mContext = context;
        mMenuType = menuType;
        mParamData = paramData;
        mBody = body;
        mRunnableOnPostExecute = runnableOnPostExecute;
    }

    /**
     * Runs on the UI thread before the background work. The spinner is not cancelable, so it stays
     * up until onPostExecute dismisses it and blocks input while the request runs.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A context that is not an Activity cannot host the dialog, so no spinner is shown and
        // mProgress stays null.
        if (mContext instanceof Activity) {
            mProgress = new ProgressDialog(mContext, R.style.pro_trans);
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgress.setCancelable(false);
            mProgress.show();
        }
    }

    /**
     * Runs on a worker thread and returns null on success or the failure kind. Menu types that
     * rebuild their list first empty the shared enterprise list, so entries from an earlier
     * request cannot mix with new ones. Other menu types leave the list as it is.
     */
    @Override
    protected FAILURE_CONTENT doInBackground(String... params) {

        // Returning here keeps the menu switches below from ever being reached with a null menu
        // type.
        if (mMenuType == null) {
            return doInBackgroundEtc(params);
        } else {
            // 一覧を取得しなおすメニューでは一旦クリア
            switch (mMenuType) {
                case stamp_coupon:
                case stamp_coupon2:
                case stamp_coupon_detail:
                case stamp2_coupon_detail:
                case stamp_show_history:
                case stamp_my_coupon:
                case sns:
                case coupon1_0:
                case qna_content:
                case ceo1:
                case reser2_0and1:
                case store2_content:
                case point_my_point:
                case img_menu2:
                    // getIns may return null, in which case nothing is cleared before the branch
                    // runs.
                    EBookData instance = EBookData.getIns();
                    if (instance != null) {
                        instance.getEnterDataList().clear();
                    }
                    break;
            }
        }

        // stamp2_on, home_tp and product_list reach this switch without the clearing step above.
        // Any menu type not listed goes to doInBackgroundEtc with the same params.
        switch (mMenuType) {
            case stamp_coupon:
                return doInBackgroundStampCoupon();
            case stamp_coupon2:
                return doInBackgroundStamp2Coupon();
            case stamp_coupon_detail:
                return doInBackgroundStampCouponDetail(params);
            case stamp2_coupon_detail:
                return doInBackgroundStamp2CouponDetail(params);
            case stamp2_on:
                return doInBackgroundStamp2On(params);
            case stamp_show_history:
                return doInBackgroundStampShowHistory();
            case stamp_my_coupon:
                return doInBackgroundStampMyCoupon();
            case sns:
                return doInBackgroundSns();
            case coupon1_0:
                return doInBackgroundCoupon1_0();
            case qna_content:
                return doInBackgroundQnaContent();
            case ceo1:
                return doInBackgroundCeo1();
            case home_tp:
                return doInBackgroundHomeTp();
            case reser2_0and1:
                return doInBackgroundReser2_0And1();
            case store2_content:
                return doInBackgroundStore2Content();
            case point_my_point:
                return doInBackgroundPointMyPoint();
            case img_menu2:
                return doInBackgroundImageMenu2();
            case product_list:
                return doInBackgroundProductList();

            default:
                return doInBackgroundEtc(params);
        }
    }

    /**
     * Asks the server whether the stamp user id held by EBookMainTop is logged in, and copies the
     * returned name into EBookMainTop.userName. Returns false on any result other than "Y"
     * (storing INVALID_PARAMETER), on a JSON error, or when the connection helper fails. Requires
     * mContext to be an EBookMainTop, since both the id and the name live there. The stamp list
     * and point branches call it first and stop when it fails.
     */
    private boolean connectServerForCheckLoginStampUserName() {
        EBookAddData data = EBookAddData.getIns();
        String url = data.getUrlCheckLoginStampUserName();
        String param = data.getParamCheckLoginStampUserName(
                ((EBookMainTop) mContext).newStampUserId, mContext);

        // mBody is passed through unchanged as the body here, as in most branches of this task.
        return EBookUtil.connectServerForStringResponse(url, param, mBody,
                new EBookUtil.RunnableWithStringResponse() {
                    @Override
                    public boolean run(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String result = json.getString("result");
                            if (result.equals("Y")) {
                                // isNull is true both for a missing key and for JSON null, so
                                // either case leaves an empty name instead of the text null.
                                if(json.isNull("name")){
                                    ((EBookMainTop) mContext).userName = "";
                                }else{
                                    ((EBookMainTop) mContext).userName = json.getString("name");
                                }
                                return true;
                            } else {
                                // Any result other than "Y" counts as not logged in, so the caller
                                // stops before loading its list.
                                failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                return false;
                            }
                        } catch (JSONException e) {
                            EBookUtil.LogE(TAG, "error " + e.getMessage());
                            return false;
                        }
                    }
                });
    }

    /**
     * Runs the login check first and returns its failure kind if it fails. It then loads the stamp
     * list and adds each stamp as a stamp_coupon entry holding that stamp's JSON text, in reply
     * order.
     */
    private FAILURE_CONTENT doInBackgroundStampCoupon() {

        if (!connectServerForCheckLoginStampUserName()) {
            return failureContent;
        }

        EBookAddData data = EBookAddData.getIns();
        String url = data.getUrlHbStampList();
        String param = data.getParamHbStampList();
        if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                new EBookUtil.RunnableWithStringResponse() {
                    @Override
                    public boolean run(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONArray stamps;
                            // A missing or null stamps key is read as an empty list, so the
                            // request succeeds with no entries instead of failing.
                            if (json.isNull("stamps")) {
                                stamps = new JSONArray();
                            } else {
                                stamps = json.getJSONArray("stamps");
                            }
                            int count = stamps.length();
                            for (int i = 0; i < count; i++) {
                                JSONObject stamp = stamps.getJSONObject(i);
                                String stampJson = stamp.toString();
                                EBookData.getIns().getEnterDataList().add(
                                        new DataBase(DataManager.DATA_TYPE.stamp_coupon, stampJson));
                            }

                            return true;
                        } catch (JSONException e) {
                            EBookUtil.LogE(TAG, "error " + e.getMessage());
                            return false;
                        }
                    }
                })) {
            // This callback never assigns a kind, so a parse error or connection failure reports
            // COMMON here.
            return failureContent;
        }
        return null;
    }


    /**
     * Same flow as doInBackgroundStampCoupon against the second stamp list URL. It reuses the
     * first list's parameter builder and tags each entry stamp_coupon2.
     */
    private FAILURE_CONTENT doInBackgroundStamp2Coupon() {

        if (!connectServerForCheckLoginStampUserName()) {
            return failureContent;
        }

        EBookAddData data = EBookAddData.getIns();
        String url = data.getUrlHbStamp2List();
        String param = data.getParamHbStampList();
        if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                new EBookUtil.RunnableWithStringResponse() {
                    @Override
                    public boolean run(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONArray stamps;
                            if (json.isNull("stamps")) {
                                stamps = new JSONArray();
                            } else {
                                stamps = json.getJSONArray("stamps");
                            }
                            int count = stamps.length();
                            for (int i = 0; i < count; i++) {
                                JSONObject stamp = stamps.getJSONObject(i);
                                String stampJson = stamp.toString();
                                EBookData.getIns().getEnterDataList().add(
                                        new DataBase(DataManager.DATA_TYPE.stamp_coupon2, stampJson));
                            }

                            return true;
                        } catch (JSONException e) {
                            EBookUtil.LogE(TAG, "error " + e.getMessage());
                            return false;
                        }
                    }
                })) {
            return failureContent;
        }
        return null;
    }


    /**
     * Loads one first-type stamp's detail and, when a code is given, registers a stamp first.
     * mParamData must be the stamp record JSON with stamp_code and stamp_template, and params[0],
     * when present, must equal stamp_code. Steps run in order: optional stamp registration, then
     * the activation check that adds the stamp_coupon_detail entry, then the custom image for the
     * stamp_custom template. A failing step returns at once, so no later step runs after a
     * failure. mContext must be an EBookMainTop.
     */
    private FAILURE_CONTENT doInBackgroundStampCouponDetail(String... params) {


        final boolean loadImage;
        try {
            JSONObject json = new JSONObject(mParamData);
            // Kept in the static field so later history, my-coupon and coupon-use requests filter
            // on this same stamp.
            stampCode = json.getString("stamp_code");
            // Only the stamp_custom template downloads an image; any other template clears the
            // shared custom image further down.
            loadImage = json.getString("stamp_template").equals("stamp_custom");
        } catch (JSONException e) {
            EBookUtil.LogE(TAG, "error " + e.getMessage());
            return failureContent;
        }

        EBookAddData data = EBookAddData.getIns();

        boolean success = true;
        if (params.length > 0 && params[0] != null) {
            // A code that differs from the shown stamp is rejected before any server call.
            // WRONG_ACCESS is both stored in the field and returned.
            if (!stampCode.equals(params[0])) {
                return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            }

            // stamp_on_count と stamp_seal_count の差が1なら "Y" を送る
            final int updateFlag;
            try {
                JSONObject json = new JSONObject(mParamData);
                int stampOnCount = json.getInt("stamp_on_count");
                int stampSealCount = json.getInt("stamp_seal_count");
                // updateFlag is 1 only when stamp_on_count exceeds stamp_seal_count by exactly
                // one. For example, 5 and 4 give 1 and send "Y", while 5 and 5, or 6 and 4, give 0
                // and send "N".
                updateFlag = (stampOnCount - stampSealCount) == 1 ? 1 : 0;
            } catch (JSONException e) {
                EBookUtil.LogE(TAG, "error " + e.getMessage());
                return failureContent;
            }

            String url = data.getUrlStampOn();
            String param = data.getParamStampOn(stampCode, ((EBookMainTop) mContext).getStampUserId(mContext), updateFlag != 0 ? "Y" : "N");
            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("result");
                                // Both "Y" and "coupon" count as a registered stamp and add the
                                // code to EnterpriseUtil.stampCodeUpdated. "coupon" also triggers
                                // EBookMainTop.onCouponIssue, posted through runOnUiThread rather
                                // than called directly from this callback. "LIMIT" maps to
                                // ALREADY_PROCESSED_DATA and any other result to
                                // INVALID_PARAMETER.
                                if (result.equals("Y")) {
                                    // 完了
                                    EnterpriseUtil.stampCodeUpdated.add(stampCode);
                                    return true;
                                } else if (result.equals("coupon")) {
                                    // クーポン発行あり
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((EBookMainTop) mContext).onCouponIssue();
                                        }
                                    });
                                    EnterpriseUtil.stampCodeUpdated.add(stampCode);
                                    return true;
                                } else if (result.equals("LIMIT")) {
                                    failureContent = FAILURE_CONTENT.ALREADY_PROCESSED_DATA;
                                    return false;
                                } else {
                                    failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                    return false;
                                }
                            } catch (JSONException e) {
                                EBookUtil.LogE(TAG, "error " + e.getMessage());
                                return false;
                            }
                        }
                    })) {
                // success stays true when no code was given, so a plain detail view goes straight
                // to the activation check.
                success = false;
            }
        }

        if (!success) {
            return failureContent;
        }

        // Runs with or without a registration, so the record always carries the server's current
        // count for this user and stamp.
        String url = data.getUrlCheckActivationStamp();
        String param = data.getParamCheckActivationStamp(
                ((EBookMainTop) mContext).getStampUserId(mContext), stampCode);
        if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                new EBookUtil.RunnableWithStringResponse() {
                    @Override
                    public boolean run(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            int stampOnCount = json.getInt("stamp_on_count");
                            // get throws when stamp_on_date is missing, which fails the callback.
                            // A present value that is not a JSON array becomes an empty array, so
                            // the history merge always has an array to read.
                            Object stampOn = json.get("stamp_on_date");
                            if (stampOn instanceof JSONArray) {
                                stampOnDate = (JSONArray) stampOn;
                            } else {
                                stampOnDate = new JSONArray();
                            }

                            String isEnable = json.getString("is_enable");
                            // The incoming record is copied, with the server's stamp_on_count
                            // stored under KEY_STAMP_SEAL_COUNT and is_enable added. The same text
                            // is assigned to EBookMainTop.paramData and added as the
                            // stamp_coupon_detail entry, so both hold the updated record.
                            JSONObject newJson = new JSONObject(mParamData);
                            newJson.put(KEY_STAMP_SEAL_COUNT, stampOnCount);
                            newJson.put("is_enable", isEnable);
                            String newParam = newJson.toString();
                            ((EBookMainTop) mContext).paramData = newParam;
                            EBookData.getIns().getEnterDataList().add(
                                    new DataBase(DataManager.DATA_TYPE.stamp_coupon_detail, newParam));
                            return true;
                        } catch (JSONException e) {
                            EBookUtil.LogE(TAG, "error " + e.getMessage());
                            return false;
                        }
                    }
                })) {
            return failureContent;
        }

        // The custom image sits in a static EnterpriseUtil field shared by all stamps, so it is
        // set to null whenever the template has no custom image.
        if (!loadImage) {
            EnterpriseUtil.bitmapStampCustom = null;
        } else {
            // The callback only stores the bitmap and always returns true, so a failure at this
            // step comes from the bitmap connection helper and reports the current failure kind.
            if (!EBookUtil.connectServerForBitmapResponse(
                    data.getUrlStampCustomImage(stampCode, false),
                    data.getParamStampCustomImage(), mBody,
                    new EBookUtil.RunnableWithBitmapResponse() {
                        @Override
                        public boolean run(Bitmap bitmap) {
                            EnterpriseUtil.bitmapStampCustom = bitmap;
                            return true;
                        }
                    }, true)) {
                return failureContent;
            }
        }

        return null;
    }

    /**
     * Second-type stamp detail. mParamData must carry stamp_code and idx, which are both stored in
     * the static fields. When params[0] is given it is used as a base URL with the user id
     * appended, and the stamp is registered there first; unlike the first type, no code comparison
     * is made. The activation check then adds the reply's list to the record and stores it as a
     * stamp2_coupon_detail entry and in EBookMainTop.paramData.
     */
    private FAILURE_CONTENT doInBackgroundStamp2CouponDetail(String... params) {


        try {
            JSONObject json = new JSONObject(mParamData);
            stampCode = json.getString("stamp_code");
            stampIDX = json.getString("idx");
        } catch (JSONException e) {
            EBookUtil.LogE(TAG, "error " + e.getMessage());
            return failureContent;
        }

        EBookAddData data = EBookAddData.getIns();

        boolean success = true;
        if (params.length > 0 && params[0] != null) {

            try {
                // Only confirms mParamData still parses; the parsed object is discarded.
                new JSONObject(mParamData);
            } catch (JSONException e) {
                EBookUtil.LogE(TAG, "error " + e.getMessage());
                return failureContent;
            }
            // The base URL from params[0] and the user id from EBookCommonData are joined with a
            // slash; for example "A" and "12" give "A/12".
            String url = params[0] + "/" + EBookCommonData.getIns().getuserId();
            String param = data.getParamStamp2On(stampIDX, ((EBookMainTop) mContext).getStampUserId(mContext));
            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("result");
                                // "success" passes, "already" maps to ALREADY_PROCESSED_DATA, and
                                // anything else to INVALID_PARAMETER.
                                if (result.equals("success")) {
                                    // 完了
                                    return true;
                                } else if (result.equals("already")) {
                                    failureContent = FAILURE_CONTENT.ALREADY_PROCESSED_DATA;
                                    return false;
                                } else {
                                    failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                    return false;
                                }
                            } catch (JSONException e) {
                                EBookUtil.LogE(TAG, "error " + e.getMessage());
                                return false;
                            }
                        }
                    })) {
                success = false;
            }
        }

        if (!success) {
            return failureContent;
        }

        String url = data.getUrlCheckActivationStamp2();
        String param = data.getParamCheckActivationStamp2(
                ((EBookMainTop) mContext).getStampUserId(mContext), stampCode, stampIDX);
        if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                new EBookUtil.RunnableWithStringResponse() {
                    @Override
                    public boolean run(String response) {
                        try {

                            JSONObject json = new JSONObject(response);
                            // getString turns a non-string list value into its JSON text, so the
                            // record always stores list as a string. The entry and paramData are
                            // written before result is checked, so they are already set when the
                            // callback returns false for a non-success result.
                            String list = json.getString("list");
                            String result = json.getString("result");
                            JSONObject newJson = new JSONObject(mParamData);
                            newJson.put("list", list);

                            String newParam = newJson.toString();
                            ((EBookMainTop) mContext).paramData = newParam;
                            EBookData.getIns().getEnterDataList().add(
                                    new DataBase(DataManager.DATA_TYPE.stamp2_coupon_detail, newParam));

                            if (result.equals("success")) {
                                // 完了
                                return true;
                            }

                            return false;

                        } catch (JSONException e) {
                            EBookUtil.LogE(TAG, "error " + e.getMessage());
                            return false;
                        }
                    }
                })) {
            return failureContent;
        }

        return null;
    }

    /**
     * Registers a second-type stamp without reloading its detail. params[0] is the base URL and is
     * required; without it the method returns WRONG_ACCESS and makes no request. Reply handling
     * matches the detail variant: "success" passes, "already" gives ALREADY_PROCESSED_DATA, and
     * other results INVALID_PARAMETER. A parse error keeps whatever kind is already stored.
     */
    private FAILURE_CONTENT doInBackgroundStamp2On(String... params) {


        try {
            JSONObject json = new JSONObject(mParamData);
            stampCode = json.getString("stamp_code");
            stampIDX = json.getString("idx");
        } catch (JSONException e) {
            EBookUtil.LogE(TAG, "error " + e.getMessage());
            return failureContent;
        }

        EBookAddData data = EBookAddData.getIns();

        if (params.length > 0 && params[0] != null) {

            try {
                new JSONObject(mParamData);
            } catch (JSONException e) {
                EBookUtil.LogE(TAG, "error " + e.getMessage());
                return failureContent;
            }
            String url = params[0] + "/" + EBookCommonData.getIns().getuserId();
            String param = data.getParamStamp2On(stampIDX, ((EBookMainTop) mContext).getStampUserId(mContext));
            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("result");
                                if (result.equals("success")) {
                                    // 完了
                                    return true;
                                } else if (result.equals("already")) {
                                    failureContent = FAILURE_CONTENT.ALREADY_PROCESSED_DATA;
                                } else {
                                    failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                }
                            } catch (JSONException e) {
                                EBookUtil.LogE(TAG, "error " + e.getMessage());
                            }
                            return false;
                        }
                    })) {
                return failureContent;
            }

        } else {
            return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
        }

        return null;
    }

    /**
     * Builds the stamp history as dated, labelled entries. It reads the static stampCode and
     * stampOnDate left by the last first-type detail request, together with the user's coupon
     * list. Issue dates are read from the "isseud_date" key as the reply spells it. A use date is
     * taken only when is_use is "1".
     */
    private FAILURE_CONTENT doInBackgroundStampShowHistory() {
        EBookAddData data = EBookAddData.getIns();
        String url = data.getUrlHbStampCoupon();
        String param = data.getParamHbStampCoupon(((EBookMainTop) mContext).getStampUserId(mContext));

        if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                new EBookUtil.RunnableWithStringResponse() {
                    @Override
                    public boolean run(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONArray coupons;
                            if (json.isNull("coupons")) {
                                coupons = new JSONArray();
                            } else {
                                coupons = json.getJSONArray("coupons");
                            }
                            List<String> isseudDates = new ArrayList<>();
                            List<String> usedDates = new ArrayList<>();
                            int count1 = coupons.length();
                            for (int i = 0; i < count1; i++) {
                                JSONObject coupon = coupons.getJSONObject(i);
                                String stampCode2 = coupon.getString("stamp_code");
                                // The coupon request is keyed by user only, so coupons of other
                                // stamp codes are dropped here.
                                if (!stampCode2.equals(stampCode)) {
                                    continue;
                                }
                                String issuedDate = coupon.getString("isseud_date");
                                isseudDates.add(issuedDate);

                                String isUsed = coupon.getString("is_use");
                                if (isUsed.equals("1")) {
                                    String usedDate = coupon.getString("used_date");
                                    usedDates.add(usedDate);
                                }
                            }


                            // 登録日・発行日・使用日を古い順に並べる
                            int indexFirst = 0;
                            int indexIssued = 0;
                            int indexUsed = 0;
                            while (true) {

                                final String registeredDate;
                                // Read from the static field, so registrations belong to whichever
                                // stamp was last loaded in detail, the same stamp the coupon
                                // filter above uses.
                                if (indexFirst < stampOnDate.length()) {
                                    registeredDate = stampOnDate.getString(indexFirst);
                                } else {
                                    registeredDate = null;
                                }

                                String issuedDate = null;
                                if (indexIssued < isseudDates.size()) {
                                    issuedDate = isseudDates.get(indexIssued);
                                }

                                String usedDate = null;
                                if (indexUsed < usedDates.size()) {
                                    usedDate = usedDates.get(indexUsed);
                                }

                                String[] dates = new String[3];
                                dates[0] = registeredDate;
                                dates[1] = issuedDate;
                                dates[2] = usedDate;

                                // Picks the smallest non-null of the three heads. For example,
                                // heads "b", "a" and null choose "a" at index 1. On a tie the
                                // earlier slot wins, because a candidate replaces the current pick
                                // only when the current one is strictly greater.
                                String onlyDate = dates[0];
                                int onlyDateIndex = 0;
                                int length = dates.length;
                                for (int i = 1; i < length; i++) {
                                    if (onlyDate == null) {
                                        onlyDate = dates[i];
                                        onlyDateIndex = i;
                                    } else {
                                        String date = dates[i];
                                        if (date != null && onlyDate.compareTo(date) > 0) {
                                            onlyDate = date;
                                            onlyDateIndex = i;
                                        }
                                    }
                                }
                                // All lists exhausted ends the loop; each pass advances exactly
                                // one index, so the loop runs once per date overall.
                                if (onlyDate == null) {
                                    break;
                                }

                                JSONObject stamp = new JSONObject();
                                stamp.put(KEY_STAMP_HISTORY_DATE, onlyDate);
                                // The label comes from string resources chosen by the winning
                                // slot. Only that slot's index moves, so the other two heads are
                                // compared again on the next pass.
                                switch (onlyDateIndex) {
                                    case 0:
                                        stamp.put(KEY_STAMP_HISTORY_LABEL, mContext.getString(R.string.stamp_registered));
                                        indexFirst++;
                                        break;
                                    case 1:
                                        stamp.put(KEY_STAMP_HISTORY_LABEL, mContext.getString(R.string.stamp_coupon_issued));
                                        indexIssued++;
                                        break;
                                    case 2:
                                        stamp.put(KEY_STAMP_HISTORY_LABEL, mContext.getString(R.string.stamp_coupon_used));
                                        indexUsed++;
                                        break;
                                }

                                String stampJson = stamp.toString();
                                EBookData.getIns().getEnterDataList().add(
                                        new DataBase(DataManager.DATA_TYPE.stamp_date_label, stampJson));
                            }

                            return true;
                        } catch (JSONException e) {
                            EBookUtil.LogE(TAG, "error " + e.getMessage());
                            return false;
                        }
                    }
                })) {
            return failureContent;
        }
        return null;
    }

    /**
     * Lists unused coupons, those with is_use "0", of the stamp in the static stampCode. It uses
     * the same coupon request as the history and adds each coupon's JSON as a stamp_my_coupon
     * entry.
     */
    private FAILURE_CONTENT doInBackgroundStampMyCoupon() {
        EBookAddData data = EBookAddData.getIns();
        String url = data.getUrlHbStampCoupon();
        String param = data.getParamHbStampCoupon(((EBookMainTop) mContext).getStampUserId(mContext));

        if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                new EBookUtil.RunnableWithStringResponse() {
                    @Override
                    public boolean run(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            JSONArray coupons;
                            if (json.isNull("coupons")) {
                                coupons = new JSONArray();
                            } else {
                                coupons = json.getJSONArray("coupons");
                            }
                            int count1 = coupons.length();
                            for (int i = 0; i < count1; i++) {
                                JSONObject coupon = coupons.getJSONObject(i);
                                String stampCode2 = coupon.getString("stamp_code");
                                if (!stampCode2.equals(stampCode)) {
                                    continue;
                                }
                                String isUsed = coupon.getString("is_use");
                                if (isUsed.equals("0")) {
                                    String couponJson = coupon.toString();
                                    EBookData.getIns().getEnterDataList().add(
                                            new DataBase(DataManager.DATA_TYPE.stamp_my_coupon, couponJson));
                                }
                            }
                            return true;
                        } catch (JSONException e) {
                            EBookUtil.LogE(TAG, "error " + e.getMessage());
                            return false;
                        }
                    }
                })) {
            return failureContent;
        }
        return null;
    }

    /**
     * SNS data: every result other than "fail" is itself stored as the entry text, with a null
     * data type.
     */
    private FAILURE_CONTENT doInBackgroundSns() {
        EBookAddData data = EBookAddData.getIns();
        String url = data.getUrlGetHbSns();
        String param = data.getParamGetHbSns();

        if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                new EBookUtil.RunnableWithStringResponse() {
                    @Override
                    public boolean run(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String result = json.getString("result");
                            if (result.equals("fail")) {
                                failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                return false;
                            }

                            EBookData.getIns().getEnterDataList().add(
                                    new DataBase(null, result));
                            return true;
                        } catch (JSONException e) {
                            EBookUtil.LogE(TAG, "error " + e.getMessage());
                            return false;
                        }
                    }
                })) {
            return failureContent;
        }
        return null;
    }

    /**
     * New coupons: "fail" gives INVALID_PARAMETER. Otherwise list is required, and each element's
     * JSON text becomes an entry with a null data type, in reply order.
     */
    private FAILURE_CONTENT doInBackgroundCoupon1_0() {
        EBookAddData data = EBookAddData.getIns();
        String url = data.getUrlGetNewCoupon();
        String param = data.getParamGetNewCoupon(mContext);

        if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                new EBookUtil.RunnableWithStringResponse() {
                    @Override
                    public boolean run(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String result = json.getString("result");
                            if (result.equals("fail")) {
                                failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                return false;
                            }

                            JSONArray list = json.getJSONArray("list");
                            int count = list.length();
                            for (int i = 0; i < count; i++) {
                                JSONObject couponJson = list.optJSONObject(i);
                                EBookData.getIns().getEnterDataList().add(
                                        new DataBase(null, couponJson.toString()));
                            }

                            return true;
                        } catch (JSONException e) {
                            EBookUtil.LogE(TAG, "error " + e.getMessage());
                            return false;
                        }
                    }
                })) {
            return failureContent;
        }
        return null;
    }


    /**
     * QnA list. Every list element becomes a qna_content entry. With a "fail" reply no entries are
     * added, yet the request still reports success, so the screen shows an empty list.
     */
    private FAILURE_CONTENT doInBackgroundQnaContent() {
        EBookAddData data = EBookAddData.getIns();
        String url = data.getUrlGetQna();
        String param = data.getParamGetQna(mContext);

        if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                new EBookUtil.RunnableWithStringResponse() {
                    @Override
                    public boolean run(String response) {
                        try {

                            JSONObject json = new JSONObject(response);
                            String result = json.getString("result");
                            if (result.equals("fail")) {
                                // fail でもエラーにしない
                                return true;
                            }

                            JSONArray list = json.getJSONArray("list");
                            int count = list.length();
                            for (int i = 0; i < count; i++) {
                                EBookData.getIns().getEnterDataList().add(
                                        new DataBase(DataManager.DATA_TYPE.qna_content,
                                                list.getJSONObject(i).toString()));
                            }


                            return true;
                        } catch (JSONException e) {
                            EBookUtil.LogE(TAG, "error " + e.getMessage());
                            return false;
                        }
                    }
                })) {
            return failureContent;
        }
        return null;
    }

    /**
     * Builds the CEO page: one img_set_first entry from the image's file name and caption, then a
     * single_title and single_data pair per subtitle. The four arrays are read in parallel up to
     * the subtitle count, so a shorter align or content array ends the callback with a JSON error.
     * For example, two subtitles yield five entries: image, title, body, title, body.
     */
    private FAILURE_CONTENT doInBackgroundCeo1() {
        EBookAddData data = EBookAddData.getIns();
        String url = data.getUrlNewCeoIosJson();
        String param = data.getParamNewCeoIosJson();

        if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                new EBookUtil.RunnableWithStringResponse() {
                    @Override
                    public boolean run(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String result = json.getString("result");
                            if (result.equals("fail")) {
                                failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                return false;
                            }

                            JSONObject list = json.getJSONObject("list");
                            List<DataBase> dataManagers = EBookData.getIns().getEnterDataList();
                            dataManagers.add(new ImgFirstSet(
                                    DataManager.DATA_TYPE.img_set_first,
                                    EnterpriseUtil.getOnlyFileName(list.getString("img")),
                                    list.getString("img_text")
                            ));

                            JSONArray subTitleAligns = list.getJSONArray("sub_title_align");
                            JSONArray subTitles = list.getJSONArray("sub_title");
                            JSONArray subContentAligns = list.getJSONArray("sub_content_align");
                            JSONArray subContents = list.getJSONArray("sub_content");

                            int count = subTitles.length();

                            for (int i = 0; i < count; i++) {
                                dataManagers.add(new DataSet(
                                        DataManager.DATA_TYPE.single_title,
                                        subTitles.getString(i),
                                        subTitleAligns.getString(i)
                                ));
                                dataManagers.add(new DataSet(
                                        DataManager.DATA_TYPE.single_data,
                                        subContents.getString(i),
                                        subContentAligns.getString(i)
                                ));
                            }

                            return true;
                        } catch (JSONException e) {
                            EBookUtil.LogE(TAG, "error " + e.getMessage());
                            return false;
                        }
                    }
                })) {
            return failureContent;
        }
        return null;
    }

    /**
     * Home template. Number 1 needs no download, and HomeTemplateUtil.ready is called with null.
     * Any other number downloads that template, and the whole reply text is passed to ready once
     * result is not "fail". A JSON error from ready fails the task in either path.
     */
    private FAILURE_CONTENT doInBackgroundHomeTp() {

        int no = EBookMainTop.getHomeTemplateNumber();
        if (no != 1) {
            EBookAddData data = EBookAddData.getIns();
            String url = data.getUrlTemplate(no);
            String param = data.getParamTemplate();

            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("result");
                                if (result.equals("fail")) {
                                    failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                    return false;
                                }

                                HomeTemplateUtil.ready(response);
                                return true;
                            } catch (JSONException e) {
                                EBookUtil.LogE(TAG, "error " + e.getMessage());
                                return false;
                            }
                        }
                    })) {
                return failureContent;
            }

        } else {
            try {
                HomeTemplateUtil.ready(null);
            } catch (JSONException e) {
                EBookUtil.LogE(TAG, "error " + e.getMessage());
                return failureContent;
            }
        }
        return null;
    }

    /**
     * Reservation data built from two requests into fixed slots. Slot 0 holds the reservation
     * list, slots 1 and 2 hold time and staff, and my-reservation entries follow from slot 3. The
     * second request fills slots 1 and 2 with set. That relies on the list being cleared in
     * doInBackground before this runs, so the slots start at index 0.
     */
    private FAILURE_CONTENT doInBackgroundReser2_0And1() {
        EBookAddData data = EBookAddData.getIns();
        String url = data.getUrlGetReservation();
        String param = data.getParamGetReservation(mContext);

        if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                new EBookUtil.RunnableWithStringResponse() {
                    @Override
                    public boolean run(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String statusCode = json.getString("result");

                            if (statusCode.equals("fail")) {
                                failureContent = FAILURE_CONTENT.INVALID_PARAMETER;

                                return false;
                            }

                            List<DataBase> dataManagers
                                    = EBookData.getIns().getEnterDataList();

                            JSONArray reserArray;
                            // Any islist value other than "yes" yields an empty array, so slot 0
                            // always holds array text.
                            if (json.getString("islist").equals("yes")) {
                                reserArray = json.getJSONArray("list");
                            } else {
                                reserArray = new JSONArray();
                            }


                            //RESER2_0(予約一覧)
                            dataManagers.add(new DataBase(null, reserArray.toString()));
                            //RESER2_1(時間)
                            dataManagers.add(null);
                            //RESER2_2(スタッフ)
                            dataManagers.add(null);
                            //RESER2_0(マイ予約)
                            if (json.getString("ismylist").equals("yes") == true) {
                                // Each my-reservation object becomes its own entry from slot 3
                                // onward; with ismylist not "yes", none are added.
                                JSONArray mylist = json.getJSONArray("mylist");
                                int count = mylist.length();
                                for (int i = 0; i < count; i++) {
                                    JSONObject mJsonObject = mylist.getJSONObject(i);
                                    dataManagers.add(new DataBase(null, mJsonObject.toString()));
                                }
                            }


                            return true;
                        } catch (JSONException e) {
                            EBookUtil.LogE(TAG, "error " + e.getMessage());
                            return false;
                        }
                    }
                })) {
            return failureContent;
        }

        // Runs only after the first request succeeded, since any failure above has already
        // returned.
        String url_info = data.getUrlGetReservationinfo();
        String param_info = data.getParamGetReservationinfo();

        if (!EBookUtil.connectServerForStringResponse(url_info, param_info, mBody,
                new EBookUtil.RunnableWithStringResponse() {
                    @Override
                    public boolean run(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String statusCode = json.getString("result");

                            if (statusCode.equals("fail")) {
                                failureContent = FAILURE_CONTENT.INVALID_PARAMETER;

                                return false;
                            }

                            List<DataBase> dataManagers
                                    = EBookData.getIns().getEnterDataList();

                            //RESER2_1(時間)
                            //RESER2_2(スタッフ)

                            JSONObject json_time = json.getJSONObject("time");
                            JSONArray timeArray;
                            // Both time and person objects are required in the reply. A use value
                            // other than "yes" falls back to the defaults below.
                            if (json_time.getString("use").equals("yes")) {
                                timeArray = json_time.getJSONArray("list");
                            } else {
                                timeArray = new JSONArray();
                                // With time booking off, the slot holds a fixed array of seven
                                // "disable" strings instead of the server's list.
                                for (int i = 0; i < 7; i++) {
                                    timeArray.put("disable");
                                }
                            }
                            // set replaces the placeholder in slot 1; the placeholder order above
                            // must stay in step with these indexes.
                            dataManagers.set(1, new DataBase(null, timeArray.toString()));

                            JSONObject json_person = json.getJSONObject("person");
                            JSONArray personArray;
                            if (json_person.getString("use").equals("yes")) {
                                personArray = json_person.getJSONArray("list");
                            } else {
                                // With staff selection off, slot 2 holds an empty array.
                                personArray = new JSONArray();
                            }
                            dataManagers.set(2, new DataBase(null, personArray.toString()));


                            return true;
                        } catch (JSONException e) {
                            EBookUtil.LogE(TAG, "error " + e.getMessage());
                            return false;
                        }
                    }
                })) {
            return failureContent;
        }


        return null;
    }

    /**
     * Store list: "fail" is an error, "zero" succeeds with no entries, and any other result reads
     * the lists array. Each store becomes an entry with a null type.
     */
    private FAILURE_CONTENT doInBackgroundStore2Content() {
        EBookAddData data = EBookAddData.getIns();
        String url = data.getUrlGetStore2();
        String param = data.getParamGetStore2();

        if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                new EBookUtil.RunnableWithStringResponse() {
                    @Override
                    public boolean run(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String result = json.getString("result");
                            switch (result) {
                                case "fail":
                                    failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                    return false;
                                case "zero":
                                    // エラーにしないため
                                    return true;
                                default:
                                    JSONArray list1 = json.getJSONArray("lists");
                                    List<DataBase> dataManagers = EBookData.getIns().getEnterDataList();
                                    int count1 = list1.length();
                                    for (int i = 0; i < count1; i++) {
                                        JSONObject reserJson = list1.getJSONObject(i);
                                        dataManagers.add(new DataBase(null, reserJson.toString()));
                                    }
                                    return true;
                            }

                        } catch (JSONException e) {
                            EBookUtil.LogE(TAG, "error " + e.getMessage());
                            return false;
                        }
                    }
                })) {
            return failureContent;
        }

        return null;
    }

    /**
     * Point page. After the login check it loads the user record for EBookMainTop.newStampUserId.
     * Only "success" passes, storing the list object as one entry; every other result gives
     * INVALID_PARAMETER.
     */
    private FAILURE_CONTENT doInBackgroundPointMyPoint() {
        if (!connectServerForCheckLoginStampUserName()) {
            return failureContent;
        }

        EBookAddData data = EBookAddData.getIns();
        String url = data.getUrlGetUser();
        String param = data.getParamGetUser(((EBookMainTop) mContext).newStampUserId);

        if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                new EBookUtil.RunnableWithStringResponse() {
                    @Override
                    public boolean run(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String result = json.getString("result");
                            switch (result) {
                                case "fail":
                                    failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                    return false;
                                case "success":
                                    JSONObject list = json.getJSONObject("list");
                                    EBookData.getIns().getEnterDataList()
                                            .add(new DataBase(null, list.toString()));
                                    return true;
                                default:
                                    failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                    return false;
                            }
                        } catch (JSONException e) {
                            EBookUtil.LogE(TAG, "error " + e.getMessage());
                            return false;
                        }
                    }
                })) {
            return failureContent;
        }


        return null;
    }

    /**
     * Image menu request, sent with null parameters. On "success" it empties EBookData's image
     * menu list and rebuilds it from list. A "fail" reply leaves the previous items, because
     * clearing happens only inside the success case. A parse error partway through the array
     * leaves the items added so far.
     */
    private FAILURE_CONTENT doInBackgroundImageMenu2() {

        EBookAddData data = EBookAddData.getIns();
        String url = data.getUrlGetImgMenu2();

        if (!EBookUtil.connectServerForStringResponse(url, null, mBody,
                new EBookUtil.RunnableWithStringResponse() {
                    @Override
                    public boolean run(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String result = json.getString("result");
                            switch (result) {
                                case "fail":
                                    failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                    return false;
                                case "success":

                                    JSONArray list = json.getJSONArray("list");

                                    EBookData.getIns().getImageMenu2List().clear();
                                    for (int i = 0; i < list.length(); i++) {
                                        EBookData.getIns()
                                                .getImageMenu2List().add(new ImageMenu2(list.getJSONObject(i)));
                                    }

                                    return true;
                                default:
                                    failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                    return false;
                            }
                        } catch (JSONException e) {
                            EBookUtil.LogE(TAG, "error " + e.getMessage());
                            return false;
                        }
                    }
                })) {
            return failureContent;
        }


        return null;
    }

    /**
     * Product list, handled like the image menu: ProductList items rebuild EBookData's product
     * list. The URL comes from the context, and no parameters are sent.
     */
    private FAILURE_CONTENT doInBackgroundProductList() {

        EBookAddData data = EBookAddData.getIns();
        String url = data.getUrlGetProductList(mContext);

        if (!EBookUtil.connectServerForStringResponse(url, null, mBody,
                new EBookUtil.RunnableWithStringResponse() {
                    @Override
                    public boolean run(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            String result = json.getString("result");
                            switch (result) {
                                case "fail":
                                    failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                    return false;
                                case "success":

                                    JSONArray list = json.getJSONArray("list");

                                    EBookData.getIns().getProductList().clear();
                                    for (int i = 0; i < list.length(); i++) {
                                        EBookData.getIns()
                                                .getProductList().add(new ProductList(list.getJSONObject(i)));
                                    }

                                    return true;
                                default:
                                    failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                    return false;
                            }
                        } catch (JSONException e) {
                            EBookUtil.LogE(TAG, "error " + e.getMessage());
                            return false;
                        }
                    }
                })) {
            return failureContent;
        }


        return null;
    }


    /**
     * Handles action requests chosen by mParamData, using params as arguments. A null key, or one
     * matching no branch, returns the current failure kind without making a request. Several
     * branches first check the argument count and nulls and return WRONG_ACCESS before connecting.
     * Most replies pass only on "success" and map "fail" or unknown results to INVALID_PARAMETER.
     */
    private FAILURE_CONTENT doInBackgroundEtc(String... params) {
        if (mParamData == null) {
            return failureContent;
        }

        EBookAddData data = EBookAddData.getIns();
        if (mParamData.equals(PARAM_DATA_GET_BLOG_COMMENT) ||
                mParamData.equals(PARAM_DATA_GET_BLOG_COMMENT1) ||
                mParamData.equals(PARAM_DATA_GET_BLOG_COMMENT2)) {

            // The URL is built from the server URL, the request key and the user id. mBody carries
            // the post index and is sent as b_idx, for example "7" becomes b_idx=7. mBody is then
            // set to an empty string, so the empty string is what goes out as the body.
            String url = EBookCommonData.getIns().getUrlServer()
                    + "/" + mParamData + "/" + EBookCommonData.getIns().getuserId();

            String param = "b_idx=" + mBody;
            mBody = "";
            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("result");
                                // Only a success reply updates the adapter. Any other well-formed
                                // reply still returns true, so the caller sees success while the
                                // old comments stay shown.
                                if (result.equals("success")) {
                                    JSONArray list = json.getJSONArray("list");
                                    if (list != null) {
                                        final List<BlogData> blogDataList = new ArrayList<>();
                                        int count = list.length();
                                        for (int i = 0; i < count; i++) {
                                            JSONObject listjson = list.getJSONObject(i);
                                            // Each comment needs name, content, status and
                                            // reg_date. One missing key fails the whole reply, and
                                            // the adapter is left unchanged.
                                            BlogData blgData = new BlogData(listjson.getString("name"), listjson.getString("content"), listjson.getString("status"), listjson.getString("reg_date"));
                                            blogDataList.add(blgData);
                                        }
                                        // The list is built fully on the worker thread and
                                        // captured as final. The adapter is only cleared and
                                        // refilled inside the main-thread runnable.
                                        Utils.runOnMainUi(new Runnable() {
                                            @Override
                                            public void run() {
                                                EBookMainTop.mBlogCommentAdapter.clear();
                                                for (BlogData blogData : blogDataList) {
                                                    EBookMainTop.mBlogCommentAdapter.add(blogData);
                                                }
                                            }
                                        });
                                    }
                                }
                                return true;
                            } catch (JSONException e) {
                                EBookUtil.LogE(TAG, "error " + e.getMessage());
                                return false;
                            }
                        }
                    })) {
                return failureContent;
            }
        } else if (mParamData.equals(PARAM_DATA_REQUEST_COMMENT) ||
                mParamData.equals(PARAM_DATA_REQUEST_COMMENT1) ||
                mParamData.equals(PARAM_DATA_REQUEST_COMMENT2)) {

            // Posting a comment: mBody becomes the parameter string and is then set to an empty
            // string for the body. Any well-formed reply counts as success whatever its result.
            // Only an unparseable reply or a connection failure fails.
            String url = EBookCommonData.getIns().getUrlServer()
                    + "/" + mParamData + "/" + EBookCommonData.getIns().getuserId();
            String param = mBody;

            mBody = "";
            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("result");
                                if (result.equals("success")) {

                                }
                                return true;
                            } catch (JSONException e) {
                                EBookUtil.LogE(TAG, "error " + e.getMessage());
                                return false;
                            }
                        }
                    })) {
                return failureContent;
            }
        } else if (mParamData.equals(PARAM_DATA_USE_COUPON2)) {

            // Second-type coupon use: mBody is sent both as the parameters and as the body; only
            // "success" passes.
            String url = data.getUrlUseStamp2Coupon();
            String param = mBody;

            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("result");
                                if (result.equals("success")) {
                                    return true;
                                } else {
                                    failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                    return false;
                                }
                            } catch (JSONException e) {
                                EBookUtil.LogE(TAG, "error " + e.getMessage());
                                return false;
                            }
                        }
                    })) {
                return failureContent;
            }
        } else if (mParamData.equals(PARAM_DATA_USE_COUPON)) {

            // First-type coupon use depends on the static stampCode left by the last stamp detail
            // request and on the stamp user id. "Use" passes, "nonExistent" maps to
            // ALREADY_PROCESSED_DATA, and others to INVALID_PARAMETER.
            String url = data.getUrlUseStampCoupon();
            String param = data.getParamUseStampCoupon(stampCode, ((EBookMainTop) mContext).getStampUserId(mContext));

            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("result");
                                if (result.equals("Use")) {
                                    return true;
                                } else if (result.equals("nonExistent")) {
                                    failureContent = FAILURE_CONTENT.ALREADY_PROCESSED_DATA;
                                    return false;
                                } else {
                                    failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                    return false;
                                }
                            } catch (JSONException e) {
                                EBookUtil.LogE(TAG, "error " + e.getMessage());
                                return false;
                            }
                        }
                    })) {
                return failureContent;
            }
        } else if (mParamData.equals(PARAM_DATA_INSERT_FCM_USER)) {
            // With no FCM token yet, the branch returns WRONG_ACCESS before any request. The token
            // is not passed to the parameter builder, which takes only the context. The reply is
            // ignored, and any response counts as success.
            String token = FirebaseInstanceId.getInstance().getToken();
            if (token == null) {
                return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            }
            String url = data.getUrlInsertFcmUser();
            String param = data.getParamInsertFcmUser(mContext);
            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            return true;
                        }
                    })) {
                return failureContent;
            }
        } else if (mParamData.equals(PARAM_DATA_ADD_PUSH_COUPON)) {

            // Same token check as the FCM user branch. Only a "success" result passes; other
            // results keep the current kind, COMMON unless something earlier set it.
            String token = FirebaseInstanceId.getInstance().getToken();
            if (token == null) {
                return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            }

            String url = data.getUrlAddPushCoupon();
            String param = data.getParamInsertAddPushCoupon(mContext);
            // Plain concatenation: if the builder yields "a=1" and mBody is "&b=2", the parameters
            // become "a=1&b=2". mBody must therefore bring its own separator, and it is also sent
            // as the body.
            param += mBody;
            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("result");
                                return result.equals("success");
                            } catch (JSONException e) {
                                EBookUtil.LogE(TAG, "error " + e.getMessage());
                                return false;
                            }
                        }
                    })) {
                return failureContent;
            }
        } else if (mParamData.equals(PARAM_DATA_GET_UPDATED_CONTENT)) {

            // Updated content: the raw reply goes to two EBookMainTop static setters. This
            // callback parses nothing itself and always returns true.
            String url = data.getUrlGetContent();
            String param = data.getParamGetContent(mContext);

            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            EBookMainTop.setValueForGetUpdatedContent(response);
                            EBookMainTop.setPointValuesForGetContent(response);
                            return true;
                        }
                    })) {
                return failureContent;
            }
        } else if (mParamData.equals(PARAM_DATA_GET_SURVEY)) {

            // Survey load, which requires an EBookSurveyActivity context, fills activity.elements
            // with the questions to show. In isOnly mode every enabled question is listed.
            // Otherwise only questions whose id is not in the stored answered set appear. The
            // stored set is replaced by the ids that now count as answered. The survey uptime is
            // saved only when no required question remains.
            String url = data.getUrlGetNewSurvey(mContext);
            String param = data.getParamGetNewSurvey();

            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            EBookSurveyActivity activity = (EBookSurveyActivity) mContext;
                            List<EBookSurveyActivity.ElementOfListViewContents> contents
                                    = new ArrayList<>();
                            try {

                                JSONObject json = new JSONObject(response);
                                JSONObject def = json.getJSONObject("default");

                                // When disabled, elements becomes an empty array and the call
                                // still succeeds, so the screen has nothing to ask.
                                String enable = def.getString("enable");
                                if (enable.equals("0")) {
                                    // アンケートが有効に設定されていない場合
                                    activity.elements = new EBookSurveyActivity
                                            .ElementOfListViewContents[0];
                                    return true;
                                }

                                // アンケートのタイトル
                                String title = def.getString("title");
                                // The title is copied only when non-empty; an empty title keeps
                                // the activity's existing value.
                                if (!title.isEmpty() || !title.equals("")) {
                                    activity.Surveytitle = title;
                                }
                                int uptime = def.getInt("uptime");
                                // For example, stored uptime 3 with server uptime 3 lists nothing
                                // outside isOnly mode, while server uptime 4 lists the questions
                                // again.
                                if (activity.getSurveyUptime() == uptime
                                        && !activity.isOnly) {
                                    // すでに回答済
                                    activity.elements = new EBookSurveyActivity
                                            .ElementOfListViewContents[0];
                                    return true;
                                }

                                Set<String> validAnswerIdSet = activity.getSurveyContentSet();

                                // 回答済みとして扱う項目のID
                                Set<String> answeredIds = new HashSet<>();

                                boolean isAnswerNeeded = false;

                                // Fixed profile questions are read from the default object. A
                                // value of "0" turns a question off. Each key and its required_
                                // counterpart must be present, or getString throws and the whole
                                // load fails.
                                String[] defaultContents = new String[]{"name", "gender", "age",
                                        "birthday", "area", "marry"};
                                for (String content : defaultContents) {
                                    String s = def.getString(content);
                                    if (s.equals("0")) {
                                        continue;
                                    }

                                    EBookSurveyActivity.ElementOfListViewContents element
                                            = new EBookSurveyActivity.ElementOfListViewContents(content);
                                    String keyNeedAnswer = "required_" + content;
                                    String needAnswer = def.getString(keyNeedAnswer);
                                    element.setRequiredValue(needAnswer);

                                    // "1" only enables the question; any other non-empty value is
                                    // also taken as its preset answer. For example, area "1" asks
                                    // with no answer, while area "x" asks with x filled in.
                                    if (!def.getString(content).equals("1")) {
                                        if (def.getString(content).length() > 0) {
                                            element.answer = def.getString(content);
                                        }
                                    }

                                    // 包括リスト
                                    if (activity.isOnly) {
                                        contents.add(element);
                                    }

                                    // An id already in the stored set stays answered. A new
                                    // optional question is marked answered too, while a new
                                    // required one sets isAnswerNeeded. The result: only open
                                    // required questions keep the survey pending.
                                    if (validAnswerIdSet.contains(element.SURVEY_CONTENT_ID)) {
                                        answeredIds.add(element.SURVEY_CONTENT_ID);
                                    } else {
                                        if (!activity.isOnly) {
                                            contents.add(element);
                                        }

                                        // 必須項目の有無を保持
                                        if (element.NEED_ANSWER) {
                                            isAnswerNeeded = true;
                                        } else {
                                            answeredIds.add(element.SURVEY_CONTENT_ID);
                                        }
                                    }

                                }

                                // Custom questions follow the same rules; a missing or null custom
                                // key means there are none.
                                JSONArray custom;
                                if (json.isNull("custom")) {
                                    custom = new JSONArray();
                                } else {
                                    custom = json.getJSONArray("custom");
                                }
                                int count2 = custom.length();
                                for (int i = 0; i < count2; i++) {
                                    JSONObject customJson = custom.getJSONObject(i);

                                    EBookSurveyActivity.ElementOfListViewContents contents2 =
                                            new EBookSurveyActivity.ElementOfListViewContents(customJson);

                                    if (activity.isOnly) {
                                        contents.add(contents2);
                                    }

                                    if (validAnswerIdSet.contains(contents2.SURVEY_CONTENT_ID)) {
                                        answeredIds.add(contents2.SURVEY_CONTENT_ID);
                                    } else {
                                        if (!activity.isOnly) {
                                            contents.add(contents2);
                                        }

                                        // 必須項目の有無を保持
                                        if (contents2.NEED_ANSWER) {
                                            isAnswerNeeded = true;
                                        } else {
                                            answeredIds.add(contents2.SURVEY_CONTENT_ID);
                                        }
                                    }

                                    customJson.getString("enable");
                                }

                                // The stored set is replaced, not merged, so ids no longer sent by
                                // the server drop out of it.
                                activity.setSurveyContentSet(answeredIds);

                                // The uptime is saved only when nothing required is left, which
                                // makes the uptime check return early on the next load. With a
                                // required question still open, the survey is listed again next
                                // time.
                                if (!isAnswerNeeded) {
                                    activity.setSurveyUptime(uptime);
                                }

                                // activity.uptime always receives the server value, even when the
                                // stored uptime is left unchanged.
                                activity.uptime = uptime;

                            } catch (JSONException e) {
                                EBookUtil.LogE(TAG, "error " + e.getMessage());
                                return false;
                            }

                            // Reached only after a full parse. A JSON error returns false before
                            // this line, leaving the previous elements array in place.
                            activity.elements = contents.toArray(
                                    new EBookSurveyActivity.ElementOfListViewContents[0]);
                            return true;
                        }
                    })) {
                return failureContent;
            }
        }else if (mParamData.equals(PARAM_DATA_UPDATE_SURVEY)) {

            // Survey answers: the parameters come from the context alone; only "success" passes.
            String url = data.getUrlUpdateSurvey();
            String param = data.getParamUpdateSurvey(mContext);

            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("result");
                                if (result.equals("success")) {
                                    return true;
                                } else {
                                    failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                    return false;
                                }
                            } catch (JSONException e) {
                                EBookUtil.LogE(TAG, "error " + e.getMessage());
                                return false;
                            }
                        }
                    })) {
                return failureContent;
            }
        } else if (mParamData.equals(PARAM_DATA_USE_COUPON1)) {

            // Coupon use needs the coupon key in params[0]. The store variant below differs only
            // in its URL and shares this parameter builder.
            if (params.length == 0 || params[0] == null) {
                return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            }

            String url = data.getUrlUpdateCoupon();
            String param = data.getParamUpdateCoupon(mContext, params[0]);

            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("result");
                                switch (result) {
                                    case "fail":
                                        failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                        return false;
                                    case "success":
                                        // 成功
                                        return true;
                                    default:
                                        failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                        return false;
                                }
                            } catch (JSONException e) {
                                EBookUtil.LogE(TAG, "error " + e.getMessage());
                                return false;
                            }
                        }
                    })) {
                return failureContent;
            }
        } else if (mParamData.equals(PARAM_DATA_USE_SOTRE_COUPON1)) {

            if (params.length == 0 || params[0] == null) {
                return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            }

            String url = data.getUrlUpdateStoreCoupon();
            String param = data.getParamUpdateCoupon(mContext, params[0]);

            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("result");
                                switch (result) {
                                    case "fail":
                                        failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                        return false;
                                    case "success":
                                        // 成功
                                        return true;
                                    default:
                                        failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                        return false;
                                }
                            } catch (JSONException e) {
                                EBookUtil.LogE(TAG, "error " + e.getMessage());
                                return false;
                            }
                        }
                    })) {
                return failureContent;
            }
        } else if (mParamData.equals(PARAM_DATA_QNA_INSERT)) {


            // QnA insert builds its parameters from the context alone, while QnA delete below
            // needs the question key in params[0].
            String url = data.getUrlInsertQuestion();
            String param = data.getParamInsertQuestion(mContext);
            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("result");
                                switch (result) {
                                    case "fail":
                                        failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                        return false;
                                    case "success":
                                        // 成功
                                        return true;
                                    default:
                                        failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                        return false;
                                }
                            } catch (JSONException e) {
                                EBookUtil.LogE(TAG, "error " + e.getMessage());
                                return false;
                            }
                        }
                    })) {
                return failureContent;
            }
        } else if (mParamData.equals(PARAM_DATA_QNA_DELETE)) {

            if (params.length == 0 || params[0] == null) {
                return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            }

            String url = data.getUrlDeleteQuestion();
            String param = data.getParamDeleteQuestion(mContext, params[0]);
            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("result");
                                switch (result) {
                                    case "fail":
                                        failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                        return false;
                                    case "success":
                                        // 成功
                                        return true;
                                    default:
                                        failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                        return false;
                                }
                            } catch (JSONException e) {
                                EBookUtil.LogE(TAG, "error " + e.getMessage());
                                return false;
                            }
                        }
                    })) {
                return failureContent;
            }
        } else if (mParamData.equals(PARAM_DATA_ADD_RESERVATION)) {
            // Needs at least five arguments, passed in order to getParamAddReservation. Extra
            // arguments are ignored, but the null check loops over all of them, so none may be
            // null.
            if (params.length < 5) {
                return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            } else {
                for (String param1 : params) {
                    if (param1 == null) {
                        return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
                    }
                }
            }

            String url = data.getUrlAddReservation();
            String param = data.getParamAddReservation(
                    mContext, params[0], params[1], params[2], params[3], params[4]);
            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("result");
                                switch (result) {
                                    case "fail":
                                        failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                        return false;
                                    case "success":
                                        // 成功
                                        return true;
                                    default:
                                        failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                        return false;
                                }
                            } catch (JSONException e) {
                                EBookUtil.LogE(TAG, "error " + e.getMessage());
                                return false;
                            }
                        }
                    })) {
                return failureContent;
            }
        } else if (mParamData.equals(PARAM_DATA_GET_RESERVATION_TIME)) {
            if (params.length < 2) {
                return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            } else {
                for (String param1 : params) {
                    if (param1 == null) {
                        return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
                    }
                }
            }

            String url = data.getUrlGetReservationTime();
            // When params[1] equals this fixed label it is replaced by ALL_PERSON before the
            // parameters are built. The replacement writes into the caller's array.
            if (params[1].equals("担当者未設定")) {
                params[1] = "ALL_PERSON";
            }
            String param = data.getParamGetReservationTime(params[0], params[1]);
            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            try {

                                JSONObject json = new JSONObject(response);
                                String result = json.getString("result");
                                switch (result) {
                                    case "fail":
                                        failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                        return false;
                                    case "success":
                                        // 成功
                                        runOnSuccess(json);
                                        return true;
                                    default:
                                        failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                        return false;
                                }
                            } catch (JSONException e) {
                                EBookUtil.LogE(TAG, "error " + e.getMessage());
                                return false;
                            }
                        }

                        // Stores the reply's list in a static field of EBookReser2_1Activity. The
                        // time value is read as a string and parsed twice: first the outer time
                        // object, then a time object inside it. That inner object's use flag
                        // decides whether the per-person time array is stored. When use is not
                        // "yes", only the flag is set false and the old array stays.
                        private void runOnSuccess(JSONObject json) throws JSONException {
                            EBookReser2_1Activity.jsonArrayReservationTime = json.getJSONArray("list");

                            JSONObject json_time = new JSONObject(json.getString("time"));
                            JSONObject json_person = new JSONObject(json_time.getString("time"));
                            if (json_person.get("use").equals("yes")) {
                                EBookReser2_1Activity.isReservationPersonTime = true;
                                EBookReser2_1Activity.jsonArrayReservationPersonTime = json_person.getJSONArray("list");
                            } else {
                                EBookReser2_1Activity.isReservationPersonTime = false;
                            }
                        }
                    })) {
                return failureContent;
            }

        } else if (mParamData.equals(PARAM_DATA_GET_STORE2_INFO)) {


            if (params.length == 0 || params[0] == null) {
                return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            }


            // Store detail: params[0] selects the store. A success reply without an info object is
            // turned into INVALID_PARAMETER. Otherwise the info object is kept in
            // EBookStore2DetailActivity.jsonObjectInfo.
            String url = data.getUrlGetStore2Info();
            String param = data.getParamGetStore2Info(params[0]);

            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("result");
                                switch (result) {
                                    case "fail":
                                        failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                        return false;
                                    case "success":
                                        // 成功
                                        if (json.isNull("info")) {
                                            failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                            return false;
                                        }

                                        EBookStore2DetailActivity.jsonObjectInfo = json.getJSONObject("info");

                                        return true;
                                    default:
                                        failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                        return false;
                                }
                            } catch (JSONException e) {
                                EBookUtil.LogE(TAG, "error " + e.getMessage());
                                return false;
                            }
                        }
                    })) {
                return failureContent;
            }
        } else if (mParamData.equals(PARAM_DATA_SAVING_POINT)) {
            if (params.length < 2) {
                return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            } else {
                for (String param1 : params) {
                    if (param1 == null) {
                        return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
                    }
                }
            }

            // Point saving needs two non-null arguments. Every non-success result, including
            // "limit" and "fail", maps to ALREADY_PROCESSED_DATA rather than INVALID_PARAMETER.
            String url = data.getUrlSavingPoint();
            String param = data.getParamSavingPoint(params[0], params[1]);
            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("result");
                                switch (result) {
                                    case "fail":
                                        failureContent = FAILURE_CONTENT.ALREADY_PROCESSED_DATA;
                                        return false;
                                    case "success":
                                        // 成功
                                        return true;
                                    case "limit":
                                        // 上限に達した場合
                                        failureContent = FAILURE_CONTENT.ALREADY_PROCESSED_DATA;
                                        return false;
                                    default:
                                        failureContent = FAILURE_CONTENT.ALREADY_PROCESSED_DATA;
                                        return false;
                                }
                            } catch (JSONException e) {
                                EBookUtil.LogE(TAG, "error " + e.getMessage());
                                return false;
                            }
                        }
                    })) {
                return failureContent;
            }
        } else if (mParamData.equals(PARAM_DATA_INSERT_USER_NAME)) {
            if (params.length < 2) {
                return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            } else {
                for (String param1 : params) {
                    if (param1 == null) {
                        return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
                    }
                }
            }

            // User name insert needs two non-null arguments; the reply is ignored, and any
            // response counts as success.
            String url = data.getUrlInsertUserName();
            String param = data.getParamInsertUserName(params[0], params[1]);
            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            return true;
                        }
                    })) {
                return failureContent;
            }

        } else if (mParamData.equals(PARAM_DATA_GET_TICKETS)) {


            // Ticket list, sent with parameters from its own builder and no arguments; only
            // "success" passes.
            String url = data.getUrlGetTickets();
            String param = data.getParamGetTickets();
            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("result");
                                switch (result) {
                                    case "fail":
                                        failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                        return false;
                                    case "success":
                                        // 成功
                                        runOnSuccess(json);
                                        return true;
                                    default:
                                        failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                        return false;
                                }
                            } catch (JSONException e) {
                                EBookUtil.LogE(TAG, "error " + e.getMessage());
                                return false;
                            }
                        }

                        // The array is sized to the reply's list and filled in order, so slot i
                        // matches list element i.
                        private void runOnSuccess(JSONObject json) throws JSONException {
                            JSONArray jsonArray = json.getJSONArray("list");
                            EBookPointHistoryTicketActivity.listViewTicketElements = new EBookPointHistoryTicketActivity.ListViewTicketElement[jsonArray.length()];

                            int count = jsonArray.length();
                            for (int i = 0; i < count; i++) {
                                EBookPointHistoryTicketActivity
                                        .listViewTicketElements[i] =
                                        new EBookPointHistoryTicketActivity.ListViewTicketElement(jsonArray.getJSONObject(i));
                            }
                        }
                    })) {
                return failureContent;
            }
        } else if (mParamData.equals(PARAM_DATA_GET_POINT_LOG)) {

            if (params.length == 0 || params[0] == null) {
                return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            }

            // Point log needs params[0]. History elements are built and stored the same way as
            // tickets, in listViewHistoryElements.
            String url = data.getUrlGetPointLog();
            String param = data.getParamGetPointLog(params[0]);
            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("result");
                                switch (result) {
                                    case "fail":
                                        failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                        return false;
                                    case "success":
                                        // 成功
                                        runOnSuccess(json);
                                        return true;
                                    default:
                                        failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                        return false;
                                }
                            } catch (JSONException e) {
                                EBookUtil.LogE(TAG, "error " + e.getMessage());
                                return false;
                            }
                        }

                        private void runOnSuccess(JSONObject json) throws JSONException {
                            JSONArray jsonArray = json.getJSONArray("list");
                            EBookPointHistoryTicketActivity
                                    .listViewHistoryElements
                                    = new EBookPointHistoryTicketActivity.ListViewHistoryElement[jsonArray.length()];
                            int count = jsonArray.length();
                            for (int i = 0; i < count; i++) {
                                EBookPointHistoryTicketActivity
                                        .listViewHistoryElements[i] =
                                        new EBookPointHistoryTicketActivity.ListViewHistoryElement(jsonArray.getJSONObject(i));
                            }
                        }
                    })) {
                return failureContent;
            }
        } else if (mParamData.equals(PARAM_DATA_GET_DETAIL_TICKET)) {
            if (params.length < 2) {
                return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
            } else {
                for (String param1 : params) {
                    if (param1 == null) {
                        return failureContent = FAILURE_CONTENT.WRONG_ACCESS;
                    }
                }
            }

            // Ticket detail needs two non-null arguments. On success the raw reply is put into an
            // Intent for EBookPointTicketDetailActivity and kept in a static field; the Intent is
            // not started here.
            String url = data.getUrlGetDetailTicket();
            String param = data.getParamGetDetailTicket(params[0], params[1]);
            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("result");
                                switch (result) {
                                    case "fail":
                                        failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                        return false;
                                    case "success":
                                        // 成功
                                        EBookPointHistoryTicketActivity.intent = new Intent(mContext, EBookPointTicketDetailActivity.class)
                                                .putExtra("response", response);
                                        return true;
                                    default:
                                        failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                        return false;
                                }
                            } catch (JSONException e) {
                                EBookUtil.LogE(TAG, "error " + e.getMessage());
                                return false;
                            }
                        }
                    })) {
                return failureContent;
            }
        } else if (mParamData.equals(PARAM_DATA_CREATE_STAMP_ID)) {
            // Stores the returned user_id in EBookMainTop.newStampUserId. That field is what the
            // login check and the point request read, so this must run before them. A reply
            // without user_id fails with COMMON.
            String url = data.getUrlGenerateStampUseridName();
            String param = data.getParamGenerateStampUseridName(mContext);
            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String userId = json.getString("user_id");
                                EBookMainTop.newStampUserId = userId;
                                return true;
                            } catch (JSONException e) {
                                EBookUtil.LogE(TAG, "error " + e.getMessage());
                                return false;
                            }
                        }
                    })) {
                return failureContent;
            }
        } else if (mParamData.equals(PARAM_DATA_USE_MEMBER_LOGIN)) {
            // Member login check sends empty parameters and an empty body. "success" and "blog1"
            // both store the register object in EBookMainTop.memberLoginInfo; every other result
            // gives INVALID_PARAMETER.
            String url = "https://members.example/regis_member/check_member_login/" + data.getUid();
            String param = "";
            if (!EBookUtil.connectServerForStringResponse(url, param, "",
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("result");

                                switch (result) {
                                    case "success":
                                    case "blog1":
                                        runOnSuccess(json);
                                        break;
                                    case "fail":
                                    default:
                                        failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                        return false;
                                }
                            } catch (JSONException e) {
                                EBookUtil.LogE(TAG, "error " + e.getMessage());
                                return false;
                            }
                            return true;
                        }

                        private void runOnSuccess(JSONObject json) throws JSONException {
                            EBookMainTop.memberLoginInfo = json.getJSONObject("register");
                        }
                    })) {
                return failureContent;
            }
        } else if (mParamData.equals(PARAM_DATA_MEMBER_INSERT)) {
            // Reads params[0] through params[7] in order with no count check, so callers must pass
            // at least eight arguments. "exist_id" sets the kind to COMMON, and other non-success
            // results give INVALID_PARAMETER.
            String param = data.getParamMemberInsert(
                    mContext, params[0], params[1], params[2]
                    , params[3], params[4], params[5]
                    , params[6], params[7]);

            String url = "https://members.example/regis_member/insert_member/" + data.getUid();
            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("result");

                                switch (result) {
                                    case "success":
                                        return true;
                                    case "exist_id":
                                        failureContent = FAILURE_CONTENT.COMMON;
                                        return false;
                                    case "fail":
                                    default:
                                        failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                        return false;
                                }
                            } catch (JSONException e) {
                                EBookUtil.LogE(TAG, "error " + e.getMessage());
                                return false;
                            }
                        }
                    })) {
                return failureContent;
            }

        } else if (mParamData.equals(PARAM_DATA_MEMBER_LOGIN)) {
            // Reads params[0] and params[1], so callers must pass at least two arguments. The
            // returned user_id is written to the stamp_user_id preference before result is
            // checked, so the preference changes even when the login fails.
            String param = data.getParamMemberLogin(mContext, params[0], params[1]);

            String url = "https://members.example/regis_member/login/" + data.getUid();
            if (!EBookUtil.connectServerForStringResponse(url, param, mBody,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            try {
                                JSONObject json = new JSONObject(response);

                                String result = json.getString("result");
                                String userId = json.getString("user_id");

                                // An id of three characters or fewer is stored as empty; for
                                // example "abc" becomes empty, while "abcd" is kept.
                                if (userId.equals("") || userId.length() <= 3) {
                                    EBookApplication.getInstance()
                                            .getSharedPreferences("pref", Context.MODE_PRIVATE)
                                            .edit()
                                            .putString("stamp_user_id","")
                                            .apply();
                                } else {

                                    EBookApplication.getInstance()
                                            .getSharedPreferences("pref", Context.MODE_PRIVATE)
                                            .edit()
                                            .putString("stamp_user_id", userId)
                                            .apply();
                                }

                                // "ok" passes, "vaild_date" maps to VAILD, "password" to COMMON,
                                // and anything else to INVALID_PARAMETER.
                                switch (result) {
                                    case "ok":
                                        return true;
                                    case "vaild_date":
                                        failureContent = FAILURE_CONTENT.VAILD;
                                        return false;
                                    case "password":
                                        failureContent = FAILURE_CONTENT.COMMON;
                                        return false;
                                    case "fail":
                                    default:
                                        failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                        return false;
                                }
                            } catch (JSONException e) {
                                EBookUtil.LogE(TAG, "error " + e.getMessage());
                                return false;
                            }
                        }
                    })) {
                return failureContent;
            }

        } else if (mParamData.equals(PARAM_DATA_MEMBERSHIP)) {
            // mBody is used both as the parameters and as the URL query string, with a null body;
            // for example mBody "k=v" makes the URL end in "?k=v". "success" stores the whole
            // reply object in EBookMainTop.memberShipInfo, and other results map as in member
            // login.
            String param = mBody;
            String url = "https://members.example/regis_member/get_member_info/" + data.getUid() + "?" + mBody;
            if (!EBookUtil.connectServerForStringResponse(url, param, null,
                    new EBookUtil.RunnableWithStringResponse() {
                        @Override
                        public boolean run(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                String result = json.getString("result");
                                switch (result) {
                                    case "success":
                                        runOnSuccess(json);
                                        return true;
                                    case "vaild_date":
                                        failureContent = FAILURE_CONTENT.VAILD;
                                        return false;
                                    case "password":
                                        failureContent = FAILURE_CONTENT.COMMON;
                                        return false;
                                    case "fail":
                                    default:
                                        failureContent = FAILURE_CONTENT.INVALID_PARAMETER;
                                        return false;
                                }
                            } catch (JSONException e) {
                                EBookUtil.LogE(TAG, "error " + e.getMessage());
                                return false;
                            }
                        }

                        private void runOnSuccess(JSONObject memberShipInfo) throws JSONException {
                            EBookMainTop.memberShipInfo = memberShipInfo;
                        }
                    })) {
                return failureContent;
            }
        } else {
            // An unknown key makes no request and reports the current failure kind.
            return failureContent;
        }
        // Every branch that gets here had its reply accepted, so null reports success.
        return null;
    }

    /**
     * Runs on the UI thread with the value doInBackground returned. Without a callback the context
     * must be an EBookMainTop: success shows the screen for mMenuType, and failure shows a toast.
     * With a callback, the result is passed on unchanged. The spinner is dismissed last, after the
     * callback or screen change has run.
     */
    @Override
    protected void onPostExecute(FAILURE_CONTENT failureContent) {
        super.onPostExecute(failureContent);

        if (mRunnableOnPostExecute == null) {
            if (failureContent == null) {
                ((EBookMainTop) mContext).showEnterprise(mMenuType);
            } else {
                ((EBookMainTop) mContext).showToast(R.string.msg_get_company_fail);
            }
        } else {
            mRunnableOnPostExecute.run(failureContent);
        }

        if (mContext instanceof Activity) {

            // mProgress was created under the same Activity check in onPreExecute, so it is set
            // whenever this line runs.
            mProgress.dismiss();
        }
    }
}
