package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;
import java.util.ArrayList;
import java.util.Map;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookApplication;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookData.FooterMenuElement;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.EBookMenuImageData;
import jp.cybevel.ebookset.cloud.data.FooterMenuData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager.MENU;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.BillingManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EBookUtil.RunnableWithBitmapResponse;
import jp.cybevel.ebookset.cloud.utils.InfoDisplay;
import org.json.JSONException;
import org.json.JSONObject;

public class EBookMainTop extends EBookBaseFragmentActivity
        implements EBookMenuInterface {
    private static int homeTemplateNumber = -1;
    private ImageView imgMenu1;
    private ImageView imgMenu2;
    private ImageView imgMenu3;
    private ImageView imgMenu4;

    ArrayList<ImageView> mCheckList = null;
    private boolean mShouldTop = true;
    boolean mIsFromDetail = false;

    private BillingManager billingManager;

    private int mCurPageList = 1;
    private int mCurPage = 1;
    private int mCurPageMyBook = 1;

    public boolean ranOnCreate = false;
    public boolean ranOnActivityResult ;

    private boolean mIsMesure;
    private String mMyLibName;
    private String mLibMode;
    FooterMenuData footerMenuData1;
    FooterMenuData footerMenuData2;
    FooterMenuData footerMenuData3;
    FooterMenuData footerMenuData4;
    public static boolean[] areEnableSavingPoint = new boolean[4];
    public static CharSequence[] savingPoints = new CharSequence[4];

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
}
