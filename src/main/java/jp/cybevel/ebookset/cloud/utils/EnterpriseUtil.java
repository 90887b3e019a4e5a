/*
 * Builds the enterprise content screens from lists of typed DataBase records. drawEnterpriseChild
 * clears the target LinearLayout and, for the given MENU_TYPE, inflates layouts, fills them from
 * record text or JSON, and wires clicks that pass an idx or a JSON string through static fields to
 * EBookMainTop scenes or to activities. Images are read from a private enterimages folder first
 * and fetched through EBookAddData URLs otherwise; helpers scale them to the viewer width and
 * recycle them later. Static fields keep state between calls: the idx array with indexValue, the
 * gallery list, the coupon pager position and the stamp codes still waiting for their animation.
 * StampTheme picks locale- and template-specific resources for the stamp coupon detail layout and
 * returns the display flags that control how each stamp slot is drawn.
 */
package jp.cybevel.ebookset.cloud.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.app1.creatine7.EBookEnterpr;
import jp.cybevel.ebookset.app1.creatine7.EBookMainTop;
import jp.cybevel.ebookset.app1.creatine7.EBookPhotogalleryActivity;
import jp.cybevel.ebookset.app1.creatine7.EBookPointHistoryTicketActivity;
import jp.cybevel.ebookset.app1.creatine7.EBookPointQrCodeActivity;
import jp.cybevel.ebookset.app1.creatine7.EBookReser2_1Activity;
import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.data.enterprise.DataSet;
import jp.cybevel.ebookset.cloud.data.enterprise.ImgFirstSet;
import jp.cybevel.ebookset.cloud.data.enterprise.LabelDate;
import jp.cybevel.ebookset.cloud.data.enterprise.LatLong;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.task.EnterpriseTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseUtil {

    private static final String TAG = "EnterpriseUtil";
    /**
     * Shared with getMenuList, which reassigns it on every non-empty call, so it only ever holds
     * the preferences opened by the last such call.
     */
    static SharedPreferences prefs;
    /**
     * Prefix for the preference keys written by getMenuList; the record's position in the list is
     * appended, so the record at index 3 is stored under menu_list_3.
     */
    public final static String KEY_MY_PREFERENCE = "menu_list_";
    /**
     * Editor for prefs, reassigned together with it in getMenuList; it is kept static but is used
     * only within that method.
     */
    static SharedPreferences.Editor editor;
    /**
     * Holds idx record values for the generic branch of drawEnterpriseChild. It is recreated with
     * 20 empty slots on each non-empty draw, and single_title buttons read the slot at the current
     * indexValue.
     */
    private static String[] idx;
    /**
     * Cursor into idx that persists across draws. It is not reset when idx is recreated; it only
     * wraps to 0 at 20 or past the array length, or is set to 0 by an address_xy record.
     */
    private static int indexValue = 0;

    /**
     * Last coordinates parsed from an address_xy record; they are copied into final locals before
     * the map callback is registered, so a later record cannot move a marker that is still waiting
     * for its map.
     */
    private static double mLat, mLongi;

    /**
     * Changes the gap subtracted from half the viewer width in getImgSetFirstParLay; only blocks
     * built after the call use the new value.
     */
    public static void setImgSetGap(int value) {
        mImgSetGap = value;
    }

    /**
     * Default gap in pixels; with a viewer width of 1080 the image column becomes 1080 / 2 - 30 =
     * 510.
     */
    private static int mImgSetGap = 30;

    /**
     * Changes the padding that getImgSetFirstParLay puts around each image-set picture; blocks
     * already built keep their old padding.
     */
    public static void setImgSetPadding(int value) {
        mImgSetPadding = value;
    }

    /**
     * Padding on every side of an image-set picture; the view grows by twice this value, so the
     * default 5 adds 10 to both its width and its height.
     */
    private static int mImgSetPadding = 5;

    /**
     * 画面幅に対するWebViewの幅の割合(%)
     */
    public static int getScale(WebView view, EBookMainTop top) {
        // Uses the width of the activity's default display, not of any parent view, as the 100%
        // reference.
        int displayWidth = ((WindowManager) top.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int viewWidth = view.getRight() - view.getLeft();
        // Truncates toward zero: a 540-pixel WebView on a 1080 display gives 50, and 359 of 1080
        // gives 33.24, so 33. A view that has not been laid out has right and left at 0 and gives
        // 0.
        return (int) ((double) viewWidth / (double) displayWidth * 100.0);
    }

    /**
     * 画像フォルダ内の画像ファイルを取得する
     */
    public static File getImgFile(Context mContext, String name) {
        // Images sit under the app's private files directory in enterimages; the folder is created
        // on first use, so callers can open or write the returned File without preparing the
        // folder themselves.
        File dir = new File(mContext.getFilesDir().getAbsolutePath() + "/enterimages");
        if (!dir.exists()) {
            dir.mkdir();
        }

        // The image file itself is not checked here; callers test exists() or rely on the
        // exception thrown when they open it.
        File imgFilePath = new File(dir, name);
        return imgFilePath;
    }

    /**
     * Deletes the cached copy of an image by name; a file that is not there is skipped without
     * error. The records that refer to it are dropped separately by removeImgFile.
     */
    public static void delImgFile(Context mContext, String name) {

        File file = getImgFile(mContext, name);

        if (file.exists()) {
            EBookUtil.LogI(TAG, "delImgFile " + name);
            file.delete();
        }

    }

    /**
     * 画像ファイルをBitmapで取得
     */
    public static Bitmap getImageBitmap(Context context, String name) {

        // A null or empty name returns null at once, without touching the disk or the network.
        if(TextUtils.isEmpty(name)) return null;

        Bitmap bitmap = null;
        // Tries the local cache first; a missing or unreadable file lands in the catch and leaves
        // bitmap null, which triggers the network fallback below.
        try {
            File dir = getImgFile(context, name);
            InputStream is = new FileInputStream(dir);
            bitmap = BitmapFactory.decodeStream(is, null, new BitmapFactory.Options());

            is.close();
        } catch (Exception err) {
            EBookUtil.LogE(TAG, "error getCoverImage() " + err.getMessage());
        }

        // Network fallback: EBookAddData turns the image name into a request URL and a parameter
        // string, and EBookUtil.getBitmapResponseFromThread performs the request; a failed
        // download leaves the result null.
        if (null == bitmap) {
            EBookAddData addData = EBookAddData.getIns();

            // リクエストURL作成
            String url = addData.getUrlImage(name);
            String param = addData.getParamImage();

            bitmap = EBookUtil.getBitmapResponseFromThread(url, param, null, true);
            if (null != bitmap) {
                // Only downloaded bitmaps are marked as having no alpha channel; a cached file
                // keeps whatever alpha the decoder gave it.
                bitmap.setHasAlpha(false);
            }
        }

        return bitmap;
    }



    /**
     * Returns the text after the last slash: "a/b/c.png" gives "c.png". A string without a slash
     * is returned whole, because lastIndexOf returns -1 and the start becomes 0. A null input
     * throws inside the try and yields the empty string.
     */
    public static String getOnlyFileName(String aMenuImgStr) {
        String result = "";
        try {
            int start1 = aMenuImgStr.lastIndexOf("/") + 1;
            result = aMenuImgStr.substring(start1);
        } catch (Exception err) {

        }
        return result;
    }

    /**
     * Clears the drawable's callback before removing it, so the drawable no longer points back at
     * this view. A null view, or a view without a drawable, is left unchanged.
     */
    private static void stripImageView(ImageView vImg) {
        if (null == vImg) return;

        if (null != vImg.getDrawable()) {
            vImg.getDrawable().setCallback(null);
            vImg.setImageDrawable(null);
            vImg.getResources().flushLayoutCache();
            vImg.destroyDrawingCache();

        }
    }

    /**
     * Recycles the bitmap behind a BitmapDrawable and then strips the view. The bitmap must not be
     * on screen anywhere else, because drawing a recycled bitmap fails. Drawables that are not
     * BitmapDrawables are only detached, not recycled.
     */
    public static void recycleImgs(ImageView imgView) {
        Drawable drawable = imgView.getDrawable();

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap b = bitmapDrawable.getBitmap();
            if (null != b && !b.isRecycled()) {
                b.recycle();
                EBookUtil.LogI(TAG, "bitmap recycle ");
            }
        }

        stripImageView(imgView);
    }

    /**
     * Walks the view tree depth first, recursing into every nested ViewGroup and recycling each
     * ImageView it finds at any depth; other views are skipped.
     */
    public static void recycleImgChild(ViewGroup layView) {

        int count = layView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = layView.getChildAt(i);
            if (view instanceof ViewGroup) {
                recycleImgChild((ViewGroup) view);
            } else if (view instanceof ImageView) {
                recycleImgs((ImageView) view);
            }
        }
    }

    /**
     * Drops from the shared enterprise data list one single_img or img_set_first record whose data
     * equals name. The file on disk is left in place, so callers that also want it removed call
     * delImgFile as well.
     */
    public static void removeImgFile(String name) {
        try {
            ArrayList<DataBase> list = EBookData.getIns().getEnterDataList();

            if (null == list) {
                return;
            }

            // Walking backwards keeps the remaining indices valid after a removal; because of the
            // break, the match nearest the end of the list is the one removed.
            for (int i = list.size() - 1; i > -1; i--) {
                DataBase data = list.get(i);

                if(data.getType() == DataManager.DATA_TYPE.single_img){
                    // A null name throws here; the exception is caught below and only logged.
                    if (name.equals(data.getData())) {
                        list.remove(i);
                        break;
                    }

                }else if(data.getType() == DataManager.DATA_TYPE.img_set_first){
                    ImgFirstSet data1 = (ImgFirstSet)data;
                    if (name.equals(data1.getData())) {
                        list.remove(i);
                        break;
                    }

                }


            }

        } catch (Exception err) {
            // Any failure, including a record whose type is img_set_first but which is not an
            // ImgFirstSet, ends the scan with only a log entry.
            EBookUtil.LogE(TAG, "removeImgFile " + err.getMessage());
        }

    }

    /**
     * Stores menu entries in the "pref" preferences: Status_size holds the whole list size, and
     * each single_name record is saved under menu_list_ plus its position. Positions of other
     * record types are skipped, so keys can have gaps: single_name records at 0 and 2 give
     * menu_list_0 and menu_list_2, with Status_size 3.
     */
    public static void getMenuList(EBookMainTop mContext, ArrayList<DataBase> aDataList) {

        if (null == aDataList) {
            return;
        }

        int size = aDataList.size();
        if (size < 1) {

            return;
        }

        prefs = mContext.getSharedPreferences("pref", mContext.MODE_PRIVATE);
        editor = prefs.edit();

        // Status_size is written to disk only by the commit inside the loop, so it is persisted
        // only if at least one single_name record is present.
        editor.putInt("Status_size", size); // Saving integer

        for (int i = 0; i < size; i++) {

            DataBase dataBase = aDataList.get(i);

            if (dataBase.getType() == DataManager.DATA_TYPE.single_name) {
                editor.putString(KEY_MY_PREFERENCE + i, dataBase.getData());
                editor.commit(); // commit changes

            }
        }
    }

    /**
     * Appends a membership card built from a JSON object. img_url is loaded asynchronously into
     * child 0, and the info object's mb_id, mb_name and mb_valid_date fill children 1 to 3 behind
     * fixed label prefixes. Any JSON or cast failure is swallowed without a log entry.
     */
    public static void drawEnterMembership(EBookMainTop mContext, LayoutInflater inf, LinearLayout layBody, JSONObject jArray) {

        try {
            ScrollView svParent = (ScrollView) layBody.getParent();

            final LinearLayout layCompanyInfo = (LinearLayout) inf.inflate(R.layout.lay_membership, null);

            String url = jArray.getString("img_url");

            final ImageView img = (ImageView) layCompanyInfo.getChildAt(0);

            // FIT_XY stretches the bitmap to the view's bounds without keeping its aspect ratio.
            img.setScaleType(ImageView.ScaleType.FIT_XY);

            // The request takes an empty parameter string; the callback sets the bitmap whenever
            // it arrives, which can be after the card is already on screen.
            EBookUtil.startThreadForBitmapResponse(url, "", null, new EBookUtil.RunnableWithBitmapResponse() {
                @Override
                public boolean run(Bitmap bitmap) {
                    img.setImageBitmap(bitmap);
                    return true;
                }
            }, true);
            //TextView
            JSONObject info = jArray.getJSONObject("info");
            TextView tv1 = (TextView) layCompanyInfo.getChildAt(1);
            TextView tv2 = (TextView) layCompanyInfo.getChildAt(2);
            TextView tv3 = (TextView) layCompanyInfo.getChildAt(3);


            tv1.setText("\u4f1a\u54e1\u756a\u53f7 : " + info.getString("mb_id"));
            tv2.setText("\u540d\u524d : " + info.getString("mb_name"));
            tv3.setText("\u6709\u52b9\u671f\u9650 : " + info.getString("mb_valid_date"));

            // The card is added only after all text fields are filled, so a missing info key
            // leaves layBody without a partial card, although the image request has already
            // started.
            layBody.addView(layCompanyInfo);

        } catch (Exception err) {


        }
    }

    /**
     * Main renderer. It hides the three WebView navigation buttons, then returns for a null or
     * empty list, showing a toast only for an empty coupon1_0 list. Otherwise it clears layBody
     * and builds views for the MENU_TYPE; the final else renders generic records one by one by
     * DATA_TYPE. Clicks pass data through static fields such as EnterpriseTask.paramData or
     * EBookMainTop.paramData, then call context.ENTERPRISE_SCENE_LIST.performNext or start an
     * activity.
     */
    public static void drawEnterpriseChild(EBookMainTop context, LayoutInflater inf, LinearLayout layBody, ArrayList<DataBase> dataList, DataManager.MENU_TYPE type, String title) {

        // Final copies let the anonymous listeners below capture the activity, the body and the
        // screen title.
        final EBookMainTop mContext = context;
        final LinearLayout lay = layBody;
        final String previewTitle = title;

        Button btnLeftWebView = (Button) mContext.findViewById(R.id.btn_left_webview);
        Button btnRightWebView = (Button) mContext.findViewById(R.id.btn_right_webview);
        Button btnReloadWebview = (Button) mContext.findViewById(R.id.btn_reload_webview);
        // The buttons are hidden before the empty checks, so they stay hidden even when nothing is
        // drawn.
        btnLeftWebView.setVisibility(View.GONE);
        btnRightWebView.setVisibility(View.GONE);
        btnReloadWebview.setVisibility(View.GONE);

        if (null == dataList) {
            return;
        }

        int size = dataList.size();
        if (size < 1) {
            // Only the coupon screen tells the user that the list is empty; because removeAllViews
            // comes later, every empty list leaves the previous views in layBody.
            if(type == DataManager.MENU_TYPE.coupon1_0) {
                context.showToast(R.string.coupon1_no_coupon);
            }
            return;
        }
        // Fresh 20-slot arrays on each draw; indexValue is not reset here, so the first idx of
        // this draw can land in a slot other than 0.
        idx = new String[20];
        mMenuList = new String[20];
        layBody.removeAllViews();


        // Only single_title records create views in this branch: a two-line company-info row from
        // the record's data and its second value. The single_data and single_img types are
        // accepted but add nothing.
        if (type == DataManager.MENU_TYPE.image_menu) {
            for (int i = 0; i < size; i++) {

                DataBase dataBase = dataList.get(i);
                DataManager.DATA_TYPE temType = dataBase.getType();

                if (temType == DataManager.DATA_TYPE.single_title) {
                    DataSet temp = (DataSet) dataBase;
                    LinearLayout layCompanyInfo = (LinearLayout) inf.inflate(R.layout.lay_page_companyinfo_inner, null);
                    LinearLayout layTv = (LinearLayout) layCompanyInfo.getChildAt(0);
                    TextView tv1 = (TextView) layTv.getChildAt(0);
                    TextView tv2 = (TextView) layTv.getChildAt(1);
                    tv1.setText(temp.getData());
                    tv2.setText(temp.getSecondData());
                    layBody.addView(layCompanyInfo);

                } else if (temType == DataManager.DATA_TYPE.single_data) {

                } else if (temType == DataManager.DATA_TYPE.single_img) {

                }// 이미지 타입

            }

        }// MENU_TYPE.image_menu
        else if(type == DataManager.MENU_TYPE.photogallery_0) {
            // Records come in groups that start with an idx record. The idx record inflates a new
            // gallery row and remembers its id, and the title and img records that follow fill
            // that row. A title or img record needs an earlier idx, because before it layLayout is
            // null.
            ViewGroup layLayout = null;
            String IDX = null;
            for(int i=0;i<size;i++) {
                DataBase dataBase = dataList.get(i);
                DataManager.DATA_TYPE dataType = dataBase.getType();
                if(dataType == DataManager.DATA_TYPE.idx) {
                    // Inflating with lay as root attaches the row, so the new row is lay's last
                    // child.
                    inf.inflate(R.layout.lay_photogallery_0, lay);
                    layLayout =(ViewGroup)lay.getChildAt(lay.getChildCount() - 1);
                    IDX = dataBase.getData();
                } else if(dataType == DataManager.DATA_TYPE.title) {
                    final TextView TEXT_VIEW_TITLE = (TextView) layLayout.findViewById(R.id.textViewTitle);
                    TEXT_VIEW_TITLE.setText(dataBase.getData());

                    // Each row's listener captures its own idx, so a tap opens the gallery for
                    // that row even after later rows are built.
                    final String IDX1 = IDX;
                    layLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row id travels through the static EnterpriseTask.paramData, set
                            // just before the next scene is opened, and the title shown in the row
                            // becomes that scene's title.
                            EnterpriseTask.paramData = IDX1;
                            context.ENTERPRISE_SCENE_LIST.performNext(DataManager.MENU_TYPE.photogallery_1, TEXT_VIEW_TITLE.getText().toString());
                        }
                    });
                } else if(dataType == DataManager.DATA_TYPE.img) {
                    String imgName = dataBase.getData();
                    // The thumbnail view is looked up inside the current row, so each img record
                    // fills the row opened by the nearest idx before it.
                    final ImageView IMAGE_VIEW = (ImageView)layLayout.findViewById(R.id.imageView);

                    EBookAddData addData = EBookAddData.getIns();
                    String url = addData.getUrlImage(imgName);
                    String param = addData.getParamImage();

                    // 非同期で画像取得
                    EBookUtil.startThreadForBitmapResponse(url, param, null,
                            new EBookUtil.RunnableWithBitmapResponse() {
                                @Override
                                public boolean run(Bitmap bitmap) {
                                    IMAGE_VIEW.setImageBitmap(bitmap);
                                    return true;
                                }
                            },
                            true);
                }
            }

        } else if(type == DataManager.MENU_TYPE.photogallery_1) {
            // Builds a thumbnail grid and fills photogalleryList in the same order, so the index
            // sent to EBookPhotogalleryActivity matches a list element. Each picture starts with
            // an img2 record and ends with image_url2, with image_url in between setting its
            // caption. viewType "1" gives each picture its own lay_photogallery_2 row; any other
            // value packs pictures into lay_photogallery_1 rows whose column count comes from the
            // inflated layout.
            ViewGroup layLayout = null, layImg = null;
            int elementIndex = 0;
            String viewType = "0";
            int imgCountColumn = 0;
            // Replaced on each draw of this screen, so elements from an earlier gallery are gone
            // before the activity can open them.
            photogalleryList = new ArrayList<>();
            for(int i=0;i<size;i++) {
                DataBase dataBase = dataList.get(i);
                DataManager.DATA_TYPE dataType = dataBase.getType();
                // These record types belong to the gallery list screen and carry nothing needed
                // here.
                if(dataType == DataManager.DATA_TYPE.idx || dataType == DataManager.DATA_TYPE.title ||
                        dataType == DataManager.DATA_TYPE.img) {

                } else if(dataType == DataManager.DATA_TYPE.view_type) {
                    viewType = dataBase.getData();
                } else if(dataType == DataManager.DATA_TYPE.image_url) {
                    // image_url must come after img2 and before image_url2 of the same picture: it
                    // reads the element at the current elementIndex and writes the caption into
                    // the most recent layImg.
                    PhotogalleryListElement element = photogalleryList.get(elementIndex);
                    element.text0 = dataBase.getData();
                    ((TextView)layImg.getChildAt(1)).setText(element.text0);
                } else if(dataType == DataManager.DATA_TYPE.image_url2) {
                    PhotogalleryListElement element = photogalleryList.get(elementIndex);
                    element.text1 = dataBase.getData();

                    // The index is captured before elementIndex advances. image_url2 completes an
                    // element, so each picture needs exactly one for the following indices to line
                    // up.
                    final int ELEMENT_INDEX = elementIndex;
                    layImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(
                                    new Intent(context, EBookPhotogalleryActivity.class).putExtra("index", ELEMENT_INDEX));
                        }
                    });
                    elementIndex++;
                } else if(dataType == DataManager.DATA_TYPE.img2) {
                    if(viewType.equals("1")) {
                        inf.inflate(R.layout.lay_photogallery_2, lay);
                        layLayout = (ViewGroup) lay.getChildAt(lay.getChildCount() - 1);
                        // The column count is read, but this layout only fills column 0, so each
                        // picture gets a row of its own.
                        imgCountColumn = ((ViewGroup) layLayout.getChildAt(0)).getChildCount();
                        layImg = (ViewGroup) ((ViewGroup) layLayout.getChildAt(0)).getChildAt(0);
                        final ImageView IMAGE_VIEW = (ImageView) layImg.getChildAt(0);
                        IMAGE_VIEW.post(new Runnable() {
                            @Override
                            public void run() {
                                ViewGroup.LayoutParams params = IMAGE_VIEW.getLayoutParams();
                                IMAGE_VIEW.setLayoutParams(params);
                            }
                        });
                        // 非同期で画像取得
                        final PhotogalleryListElement ELEMENT = new PhotogalleryListElement();
                        // The element is added at its index before the image arrives; the callback
                        // fills in the bitmap later, so the activity can find a null bitmap if it
                        // is opened early.
                        photogalleryList.add(elementIndex, ELEMENT);
                        EBookUtil.startThreadForBitmapResponse(dataBase.getData(), "", null,
                                new EBookUtil.RunnableWithBitmapResponse() {
                                    @Override
                                    public boolean run(Bitmap bitmap) {
                                        ELEMENT.bitmap = bitmap;
                                        IMAGE_VIEW.setImageBitmap(bitmap);
                                        return true;
                                    }
                                },
                                true);
                    } else {
                        // A new row starts at the first picture and whenever the index is a
                        // multiple of the column count: with 3 columns, pictures 0, 3 and 6 start
                        // rows, and picture 4 goes to column 4 % 3 = 1. The elementIndex == 0 test
                        // comes first because imgCountColumn is still 0 then, and the modulo would
                        // divide by zero.
                        if(elementIndex == 0 || elementIndex % imgCountColumn == 0) {
                            inf.inflate(R.layout.lay_photogallery_1, lay);
                            layLayout = (ViewGroup) lay.getChildAt(lay.getChildCount() - 1);
                            imgCountColumn = ((ViewGroup) layLayout.getChildAt(0)).getChildCount();
                        }
                        layImg = (ViewGroup) ((ViewGroup) layLayout.getChildAt(0)).getChildAt(elementIndex % imgCountColumn);
                        final ImageView IMAGE_VIEW = (ImageView) layImg.getChildAt(0);
                        // Runs after layout, when the width is known, and sets the height to that
                        // width so each thumbnail is square.
                        IMAGE_VIEW.post(new Runnable() {
                            @Override
                            public void run() {
                                ViewGroup.LayoutParams params = IMAGE_VIEW.getLayoutParams();
                                params.height = IMAGE_VIEW.getWidth();
                                IMAGE_VIEW.setLayoutParams(params);
                            }
                        });
                        // 非同期で画像取得
                        final PhotogalleryListElement ELEMENT = new PhotogalleryListElement();
                        photogalleryList.add(elementIndex, ELEMENT);
                        EBookUtil.startThreadForBitmapResponse(dataBase.getData(), "", null,
                                new EBookUtil.RunnableWithBitmapResponse() {
                                    @Override
                                    public boolean run(Bitmap bitmap) {
                                        ELEMENT.bitmap = bitmap;
                                        IMAGE_VIEW.setImageBitmap(bitmap);
                                        return true;
                                    }
                                },
                                true);
                    }
                }
            }
        } else  if(type == DataManager.MENU_TYPE.sns) {
            // Shows a panel with LINE, Twitter and Facebook buttons, scaled to the display width.
            // Each button stores itself in the dialog title's tag and opens one shared
            // confirmation dialog, whose OK button picks the service from that tag's id.
            inf.inflate(R.layout.lay_sns_select, lay);
            final ViewGroup LAYOUT_PARAM = (ViewGroup) lay.getChildAt(lay.getChildCount()-1);
            // The scaling is posted so that it runs once the panel has been attached and measured.
            LAYOUT_PARAM.post(new Runnable() {
                @Override
                public void run() {
                    int width = InfoDisplay.getIns().getDisplayWidth(context);
                    EBookUtil.fitViewScaleToTargetSize(LAYOUT_PARAM, width, true, -1);
                }
            });


            // A throwaway LinearLayout serves as the inflate root; because the view is attached to
            // it, inflate returns that root, and the dialog uses it as its content.
            LinearLayout layoutTemp = new LinearLayout(context);
            final ViewGroup LAYOUT_VIEW_GROUP = (ViewGroup)inf.inflate(R.layout.dialog_sns_send_before, layoutTemp);
            final TextView TEXT_VIEW_TITLE = (TextView)LAYOUT_VIEW_GROUP.findViewById(R.id.textViewTitle);
            final TextView TEXT_VIEW_CONTENT = (TextView)LAYOUT_VIEW_GROUP.findViewById(R.id.textViewContent);

            final Dialog DIALOG = new AlertDialog.Builder(context, R.style.pro_trans).setView(LAYOUT_VIEW_GROUP).create();

            // The message is a formatted resource string built from the first record's data,
            // followed by a newline and the share link from EBookAddData.
            String message = context.getString(R.string.sns_dialog_content, dataList.get(0).getData()) +
                    "\n" + EBookAddData.getIns().getUrlSnsLink();
            TEXT_VIEW_CONTENT.setText(message);

            LAYOUT_PARAM.findViewById(R.id.layout_line).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TEXT_VIEW_TITLE.setText(context.getString(R.string.sns_line));
                    // The tapped button is stored as the tag so that the OK handler can tell which
                    // service was chosen.
                    TEXT_VIEW_TITLE.setTag(view);
                    DIALOG.show();
                }
            });

            LAYOUT_PARAM.findViewById(R.id.layout_twitter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TEXT_VIEW_TITLE.setText(context.getString(R.string.sns_twitter));
                    TEXT_VIEW_TITLE.setTag(view);
                    DIALOG.show();
                }
            });

            LAYOUT_PARAM.findViewById(R.id.layout_facebook).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TEXT_VIEW_TITLE.setText(context.getString(R.string.sns_facebook));
                    TEXT_VIEW_TITLE.setTag(view);
                    DIALOG.show();
                }
            });

            LAYOUT_VIEW_GROUP.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DIALOG.cancel();
                }
            });

            LAYOUT_VIEW_GROUP.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String text = TEXT_VIEW_CONTENT.getText().toString();
                    // Only the three panel buttons show the dialog, and each one sets the tag
                    // first, so the tag holds one of their views; any other id throws
                    // IllegalArgumentException.
                    switch(((View)TEXT_VIEW_TITLE.getTag()).getId()) {
                        case R.id.layout_line:{
                            EBookUtil.sendMessageToLine(context, text);
                            break;
                        }
                        case R.id.layout_twitter:{
                            EBookUtil.sendMessageToTwitter(context, text);
                            break;
                        }
                        case R.id.layout_facebook:{
                            EBookUtil.sendMessageToFacebook(context, text);
                            break;
                        }
                        default:
                            throw new IllegalArgumentException();
                    }
                    DIALOG.cancel();
                }
            });

        } else if(type == DataManager.MENU_TYPE.coupon1_0) {
            // Shows coupons in a ViewPager styled as a 3D carousel. Each record's data is a JSON
            // coupon: idx and img build the page, while the dates, counts, title and content fill
            // the detail texts when a page is selected. With more than two coupons the pager uses
            // EBookUtil's infinite-scroll helpers to map virtual positions onto the list.
            inf.inflate(R.layout.lay_coupon1_0_layout, lay);

            // layBody was just cleared, so child 0 is the new layout; it is sized to the scroll
            // parent's current height, which is 0 if the parent has not been laid out yet.
            final ViewGroup LAYOUT_PARAM = (ViewGroup) lay.getChildAt(0);
            ViewGroup.LayoutParams params = LAYOUT_PARAM.getLayoutParams();
            params.height = ((View)lay.getParent()).getHeight();
            LAYOUT_PARAM.setLayoutParams(params);

            final ViewPager VIEW_PAGER = (ViewPager)LAYOUT_PARAM.findViewById(R.id.viewPager);
            // Keeps three pages alive on each side, so the neighbours stay ready as the carousel
            // turns.
            VIEW_PAGER.setOffscreenPageLimit(3);
            // A negative margin of 55% of the body width overlaps the pages: a 1000-pixel body
            // gives -550.
            VIEW_PAGER.setPageMargin(lay.getWidth() * -11 / 20);
            VIEW_PAGER.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    // position is 0 for the centred page and ±1 for its neighbours. The centre
                    // shows at scale 0.9, no rotation and alpha 1; at ±0.5 the scale is 0.9 -
                    // 0.125 = 0.775 and alpha is 0.25; at +1 the page is rotated -150 degrees, and
                    // alpha reaches 0 at |position| = 2/3.
                    page.setScaleX(0.9f - 0.5f * position * position);
                    page.setScaleY(0.9f - 0.5f * position * position);
                    page.setRotationY(-150f * position);
                    page.setAlpha(1f - Math.abs(position) * 1.5f);
                }
            });
            // A shallow copy, so the adapter keeps this list's size and order even if the caller's
            // list changes later; the records themselves are shared.
            ArrayList CLONED_LIST = (ArrayList)dataList.clone();
            // Infinite scrolling is used only for three or more coupons; one or two coupons use
            // plain positions.
            final boolean INFINITE_SCROLL = 2 < size;
            final int len = size;
            VIEW_PAGER.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return INFINITE_SCROLL ? EBookUtil.getCountOfInfiniteScroll() : len;
                }

                @Override
                public Object instantiateItem(final ViewGroup container, final int position) {
                    ImageView newView = new ImageView(context);
                    container.addView(newView);

                    // With infinite scroll, EBookUtil converts the virtual pager position into an
                    // index in 0..len-1 of the copied list.
                    int index = INFINITE_SCROLL ? EBookUtil.getPositionFromInfiniteScroll(position, len) : position;
                    final String COUPON_IDX, COUPON_IMG;
                    JSONObject obj;
                    try {
                        obj = new JSONObject(((DataBase)CLONED_LIST.get(index)).getData());
                        COUPON_IDX = obj.getString("idx");
                        COUPON_IMG = obj.getString("img");
                    } catch (JSONException e) {
                        EBookUtil.LogE(TAG, "error " + e.getMessage());
                        // A malformed coupon still returns its already-added empty view, so the
                        // pager's add and remove bookkeeping stays matched.
                        return newView;
                    }

                    final int INDEX = index;
                    newView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the centred page reacts to taps; tapping a visible neighbour
                            // does nothing until the user scrolls to it.
                            if(position != VIEW_PAGER.getCurrentItem()) return;
                            // Kept in a static field so the next draw of this screen reopens at
                            // the same coupon.
                            coupon1ViewPagerSelectedIndex = INDEX;
                            context.showUseCoupon1ConfirmDialog(COUPON_IDX);
                        }
                    });


                    // The bundled coupon image shows until the download replaces it.
                    newView.setImageResource(R.drawable.coupon);

                    // 画像取得
                    String url = EBookAddData.getIns().getUrlImage(COUPON_IMG);
                    String param = EBookAddData.getIns().getParamImage();

                    final ImageView IMAGE_VIEW = newView;

                    // 非同期で画像取得
                    EBookUtil.startThreadForBitmapResponse(url, param, null,
                            new EBookUtil.RunnableWithBitmapResponse() {
                                @Override
                                public boolean run(Bitmap bitmap) {
                                    IMAGE_VIEW.setImageBitmap(bitmap);
                                    return true;
                                }
                            },
                            true);

                    return newView;

                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    ((ViewPager)container).removeView((View)object);
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return (view == object);
                }
            });
            ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                @Override
                public void onPageSelected(int position) {
                    // Uses the same position-to-index mapping as instantiateItem, so the details
                    // always belong to the coupon on screen.
                    int index = INFINITE_SCROLL ? EBookUtil.getPositionFromInfiniteScroll(position, len) : position;
                    JSONObject obj;
                    try {
                        obj = new JSONObject(((DataBase)CLONED_LIST.get(index)).getData());
                        // A JSON null start_date or end_date shows the no-restriction text instead
                        // of a date.
                        String noRestriction = context.getString(R.string.coupon1_no_restriction);
                        ((TextView)LAYOUT_PARAM.findViewById(R.id.textViewStartDate)).
                                setText(obj.isNull("start_date") ? noRestriction : obj.getString("start_date"));
                        ((TextView)LAYOUT_PARAM.findViewById(R.id.textViewEndDate)).
                                setText(obj.isNull("end_date") ? noRestriction : obj.getString("end_date"));
                        String numOfUse = obj.getString("numofuse");
                        String useCount = obj.getString("use_count");
                        ((TextView)LAYOUT_PARAM.findViewById(R.id.textViewUseCount))
                                .setText(numOfUse.equals("0") ? useCount : "( " + useCount + " / " + numOfUse + " )");
                        ((TextView)LAYOUT_PARAM.findViewById(R.id.textViewTitle)).setText(obj.getString("title"));
                        ((TextView)LAYOUT_PARAM.findViewById(R.id.textViewDescription)).setText(obj.getString("content"));
                    } catch (JSONException e) {
                        EBookUtil.LogE(TAG, "error " + e.getMessage());
                    }
                }
                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };
            VIEW_PAGER.addOnPageChangeListener(listener);
            int selectedIndex = coupon1ViewPagerSelectedIndex;
            // Restores the last tapped coupon; with infinite scroll EBookUtil converts the list
            // index into a pager item.
            VIEW_PAGER.setCurrentItem(INFINITE_SCROLL ? EBookUtil.getItemOfInfiniteScroll(selectedIndex, size) : selectedIndex );
            // When the pager stays on item 0, no selection change is reported, so the details for
            // that page are filled in by calling the listener directly.
            if(VIEW_PAGER.getCurrentItem() == 0) listener.onPageSelected(0);
        }

        else if (type == DataManager.MENU_TYPE.qna_question) {
            // Inflates the question form and, once laid out, stretches it to the scroll parent's
            // height so the form fills the visible area.
            inf.inflate(R.layout.lay_qna_question, lay);
            final ViewGroup LAYOUT_PARAM = (ViewGroup) lay.getChildAt(lay.getChildCount() - 1);

            LAYOUT_PARAM.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = LAYOUT_PARAM.getLayoutParams();
                    params.height = ((View)lay.getParent()).getHeight();
                    LAYOUT_PARAM.setLayoutParams(params);
                }
            });
        }

        else if(type == DataManager.MENU_TYPE.reser2_0and1) {
            // Record 0 holds a JSON array of date strings; if the selected calendar date is among
            // them, only the cancel layout is shown and the method returns. Otherwise a
            // reservation button is shown for the selected day if it is today or later, and
            // records from index 3 onward are JSON reservations, listed when their start date
            // matches.
            try {
                String json = dataList.get(0).getData();
                JSONArray array = new JSONArray(json);
                int count = array.length();
                for (int i = 0; i < count; ++i) {
                    String dateString = array.getString(i);

                    // selectedReser2_0CalendarDateString has to be set before this screen is
                    // drawn; the order comparison below needs it to be non-null.
                    if(dateString.equals(EnterpriseUtil.selectedReser2_0CalendarDateString)) {
                        inf.inflate(R.layout.lay_reser2_0_reservation_cancel, lay);
                        return;
                    }
                }

                // Compares the strings in sort order, which matches date order only when both use
                // the same fixed-width, year-first format as the current-date string.
                if(EBookUtil.getCurrentDateString().compareTo(selectedReser2_0CalendarDateString) <= 0) {
                    // 予約 ボタン
                    inf.inflate(R.layout.lay_reser2_0_check_reservation_and_time, lay);
                    View layChild = lay.getChildAt(lay.getChildCount()-1);
                    layChild.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Request code 1030 identifies this result when it comes back to the
                            // activity.
                            context.startActivityForResult(new Intent(context, EBookReser2_1Activity.class), 1030);
                        }
                    });
                }

                // Records 1 and 2 are not read here; reservations start at index 3.
                for (int i = 3, dataCount = dataList.size(); i < dataCount; ++i) {
                    String json1 = dataList.get(i).getData();
                    JSONObject obj = new JSONObject(json1);
                    // The first 10 characters of start are compared with the selected date string,
                    // so start must begin with the date part in the same format.
                    String dateString = obj.getString("start").substring(0, 10);

                    if(selectedReser2_0CalendarDateString.equals(dateString)) {
                        inf.inflate(R.layout.lay_reser2_0_my_day, lay);
                        ViewGroup layDay = (ViewGroup) layBody.getChildAt(layBody.getChildCount()-1);
                        ViewAnimator viewAnimator = (ViewAnimator) layDay.findViewById(R.id.viewAnimatorMyDayState);
                        // State "1", "2" and "3" select animator children 0, 1 and 2. Any other
                        // value throws IllegalArgumentException, which the JSONException catch
                        // below does not stop.
                        switch(obj.getString("state")) {
                            case "1": {
                                viewAnimator.setDisplayedChild(0);
                                break;
                            }
                            case "2": {
                                viewAnimator.setDisplayedChild(1);
                                break;
                            }
                            case "3": {
                                viewAnimator.setDisplayedChild(2);
                                break;
                            }
                            default:
                                throw new IllegalArgumentException();
                        }
                        ((TextView)layDay.findViewById(R.id.textViewMyStartDateTime)).setText(obj.getString("start"));
                    }
                }
            } catch (JSONException e) {
                EBookUtil.LogE(TAG, "error " + e.getMessage());
            }
        }

        else if(type == DataManager.MENU_TYPE.store2_content) {
            // Adds one store card per record. Each record's JSON gives store_name, store_address,
            // img (loaded as a complete URL with no parameters) and idx. A JSON error still leaves
            // the inflated card in place, and its click then passes a null idx.
            for(int i=0,len=dataList.size();i<len;++i) {
                inf.inflate(R.layout.lay_store2_content, lay);
                String IDX;
                ViewGroup layout = (ViewGroup)lay.getChildAt(lay.getChildCount()-1);

                try {
                    String json = dataList.get(i).getData();
                    JSONObject jsonObject = new JSONObject(json);
                    String name = jsonObject.getString("store_name");
                    ((TextView)layout.findViewById(R.id.textViewStoreName)).setText(name);
                    String address = jsonObject.getString("store_address");
                    ((TextView)layout.findViewById(R.id.textViewStoreAddress)).setText(address);
                    final ImageView IMAGE_VIEW = (ImageView)layout.findViewById(R.id.imageView);

                    EBookUtil.startThreadForBitmapResponse(jsonObject.getString("img"), "", null,
                            new EBookUtil.RunnableWithBitmapResponse() {
                                @Override
                                public boolean run(Bitmap bitmap) {
                                    IMAGE_VIEW.setImageBitmap(bitmap);
                                    return true;
                                }
                            }, true);
                    IDX = jsonObject.getString("idx");
                } catch (JSONException e) {
                    EBookUtil.LogE(TAG, "error " + e.getMessage());
                    IDX = null;
                }

                // Each card captures its own idx for onClickStore2Content.
                final String IDX1 = IDX;
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.onClickStore2Content(IDX1);
                    }
                });
            }
        }

        else if(type == DataManager.MENU_TYPE.point_my_point) {
            // A point card sized to the scroll parent's height, coloured from back_color, showing
            // user_id and a point total that EBookUtil.setChangingNumberText animates up from 0.
            inf.inflate(R.layout.lay_point_my_point, lay);
            final ViewGroup LAYOUT_PARAM = (ViewGroup)lay.getChildAt(lay.getChildCount() - 1);

            ViewGroup.LayoutParams layoutParams = LAYOUT_PARAM.getLayoutParams();
            layoutParams.height = ((View)lay.getParent()).getHeight();
            LAYOUT_PARAM.setLayoutParams(layoutParams);

            try {
                String json = dataList.get(0).getData();
                JSONObject jsonObject = new JSONObject(json);

                // An empty back_color becomes "000000", which gives black once the # is added. A
                // value that is not a colour makes parseColor throw IllegalArgumentException,
                // which the JSONException catch does not handle.
                if(jsonObject.getString("back_color").isEmpty()) {
                    jsonObject.put("back_color", "000000");
                }
                LAYOUT_PARAM.setBackgroundColor(Color.parseColor("#" + jsonObject.getString("back_color")));
                long newPoint = jsonObject.getLong("point");
                TextView textViewPoint = (TextView)LAYOUT_PARAM.findViewById(R.id.textViewPoint);
                EBookUtil.setChangingNumberText(textViewPoint, 0, newPoint, 1000);
                String userId = jsonObject.getString("user_id");
                TextView textViewStampId = (TextView)LAYOUT_PARAM.findViewById(R.id.textViewStampId);
                textViewStampId.setText(userId);
            } catch (JSONException e) {
                EBookUtil.LogE(TAG, "error " + e.getMessage());
            }

            // The QR and history buttons are wired even when the JSON failed, so both stay usable.
            LAYOUT_PARAM.findViewById(R.id.buttonQrCode).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, EBookPointQrCodeActivity.class));
                }
            });
            LAYOUT_PARAM.findViewById(R.id.buttonHistoryTicket).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, EBookPointHistoryTicketActivity.class));
                }
            });
        }

        else if (type == DataManager.MENU_TYPE.menu1) {
            // Needs more than two records. From index 1, records are read in groups of four:
            // title, image name, link and content; record 0 is not read. The list size must be 1
            // plus a multiple of 4, because an incomplete last group makes get(i + 3) throw.
            if (dataList.size() > 2) {
                for (int i = 1; i < size; i += 4) {

                    DataBase titleObj = dataList.get(i);
                    DataBase imgObj = dataList.get(i + 1);
                    DataBase linkObj = dataList.get(i + 2);
                    DataBase contentObj = dataList.get(i + 3);


                    LinearLayout layMenu = new LinearLayout(mContext);
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layMenu.setOrientation(LinearLayout.VERTICAL);
                    layMenu.setLayoutParams(params1);

                    TextView tv = (TextView) inf.inflate(R.layout.lay_single_label, null);
                    tv.setText(titleObj.getData());
                    layMenu.addView(tv);

                    TextView tv2 = (TextView) inf.inflate(R.layout.lay_single_data, null);
                    tv2.setText(contentObj.getData());

                    // A group is added only when its image loads; without a bitmap the whole
                    // block, title and link included, is dropped.
                    Bitmap bitmap = getImageBitmap(mContext, imgObj.getData());
                    if (null != bitmap) {

                        try {
                            LinearLayout layImg = (LinearLayout) inf.inflate(R.layout.lay_single_img, null);
                            ImageView imgView = (ImageView) layImg.getChildAt(0);

                            // Images wider than the viewer are scaled down to its width; narrower
                            // ones are stretched up through layout params. In a 1080 viewer, a
                            // 2160×1000 bitmap becomes 1080×500, and a 400×300 bitmap is shown at
                            // 1080×810.
                            final int scrollWidth = EPubDataViewer.getWidth();

                            if (scrollWidth < bitmap.getWidth()) {
                                float scale = (float) scrollWidth / bitmap.getWidth();
                                int param1Height = (int) (bitmap.getHeight() * scale);


                                Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap,
                                        scrollWidth,
                                        param1Height, true);

                                // The original is recycled once the scaled copy exists; the catch
                                // below recycles only a bitmap that has not been recycled yet.
                                bitmap.recycle();

                                imgView.setImageBitmap(bitmap1);
                            } else {
                                float scale = (float) scrollWidth / bitmap.getWidth();
                                int param1Height = (int) (bitmap.getHeight() * scale);

                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(scrollWidth, param1Height);
                                imgView.setLayoutParams(lp);
                                imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                                imgView.setImageBitmap(bitmap);
                            }

                            layMenu.addView(layImg);
                        } catch (Exception err) {
                            if (null != bitmap) {
                                if (!bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                            }
                        }

                        layMenu.addView(tv2);

                        final String url = linkObj.getData();

                        // The whole block, not only the image, opens the link with an ACTION_VIEW
                        // intent.
                        layMenu.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            }
                        });
                        layBody.addView(layMenu);
                    }
                }
            }
        }

        else {


            // Generic rendering: each record adds views according to its DATA_TYPE, in list order.
            // idx and title records pair up through the idx array, address_xy adds a map, and the
            // types not listed above are parsed as JSON in the final else.
            for (int i = 0; i < size; i++) {

                DataBase dataBase = dataList.get(i);
                DataManager.DATA_TYPE temType = dataBase.getType();

                if (temType == DataManager.DATA_TYPE.data) {

                    DataSet temp = (DataSet) dataBase;
                    LinearLayout layCompanyInfo = (LinearLayout) inf.inflate(R.layout.lay_page_companyinfo_inner, null);
                    LinearLayout layTv = (LinearLayout) layCompanyInfo.getChildAt(0);
                    TextView tv1 = (TextView) layTv.getChildAt(0);
                    TextView tv2 = (TextView) layTv.getChildAt(1);
                    tv1.setText(temp.getData());
                    tv2.setText(temp.getSecondData());
                    layBody.addView(layCompanyInfo);

                } else if (temType == DataManager.DATA_TYPE.img_set_first) {
                    // img_set_first records are laid out by getImgSetFirstParLay, which sizes the
                    // image against half the viewer width.
                    layBody.addView(EnterpriseUtil.getImgSetFirstParLay(dataBase, inf, context));
                }
                else if (temType == DataManager.DATA_TYPE.single_data) {

                    TextView tv = (TextView) inf.inflate(R.layout.lay_single_data, null);
                    tv.setText(dataBase.getData());
                    layBody.addView(tv);

                    if(dataBase instanceof DataSet){
                        DataSet temp = (DataSet)dataBase;
                        // The second value selects left, center or right alignment; any other
                        // value keeps the gravity from the layout, and a null value makes the
                        // switch throw.
                        String align = temp.getSecondData();
                        switch (align){
                            case "left" : tv.setGravity(Gravity.LEFT);
                                break;
                            case "center" : tv.setGravity(Gravity.CENTER_HORIZONTAL);
                                break;
                            case "right" : tv.setGravity(Gravity.RIGHT);
                                break;

                        }
                    }


                } else if (temType == DataManager.DATA_TYPE.single_url) {

                    TextView tv = (TextView) inf.inflate(R.layout.lay_single_url, null);
                    tv.setText(dataBase.getData());
                    // Turns the web addresses in the text into tappable links.
                    Linkify.addLinks(tv, Linkify.WEB_URLS);
                    layBody.addView(tv);

                } else if (temType == DataManager.DATA_TYPE.single_idx) {

                    // Wraps before writing, so the write stays within the 20 slots.
                    if (indexValue == 20) {
                        indexValue = 0;
                    }
                    // Stores the idx at the cursor without moving it; the next single_title reads
                    // this slot and then moves the cursor on.
                    idx[indexValue] = dataBase.getData();
                } else if (temType == DataManager.DATA_TYPE.single_title) {
                    final Button txt = (Button) inf.inflate(R.layout.lay_single_button, null);
                    txt.setText(dataBase.getData());

                    if(idx.length<=indexValue){
                        indexValue = 0;
                    }
                    // The button carries the idx stored before it. With no idx in that slot the
                    // tag is null, and the click returns without doing anything.
                    txt.setTag(idx[indexValue]);
                    txt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(txt.getTag() == null){
                                return;
                            }

                            EBookUtil.LogE(TAG,txt.getTag().toString());
                            // The idx is handed to EBookAddData as the current index before the
                            // detail scene opens under this screen's title.
                            EBookAddData.getIns().setIndex(txt.getTag().toString());

                            context.ENTERPRISE_SCENE_LIST.performNext(DataManager.MENU_TYPE.place_of_business_testPage, previewTitle);

                            EBookUtil.LogE(TAG,"클릭됨");

                        }
                    });

                    if(type == DataManager.MENU_TYPE.place_of_business_test){
                        layBody.addView(txt);
                    }else {
                        layBody.addView(txt);
                    }
                    // Moving the cursor after each title pairs records as idx, title, idx, title;
                    // two titles in a row leave the second reading a slot that no idx filled in
                    // this order.
                    indexValue++;



                    // Alignment and theme styling apply only when the record is a DataSet.
                    if(dataBase instanceof DataSet){
                        DataSet temp = (DataSet)dataBase;
                        String align = temp.getSecondData();
                        switch (align){
                            case "left" : txt.setGravity(Gravity.LEFT);
                                break;
                            case "center" : txt.setGravity(Gravity.CENTER_HORIZONTAL);
                                break;
                            case "right" : txt.setGravity(Gravity.RIGHT);
                                break;

                        }


                        // Each theme maps to a bar drawable or a plain colour; blue, walnut and
                        // black also switch the text to white. An unknown theme value throws
                        // IllegalArgumentException while drawing.
                        switch (EBookEnterpr.themeColor) {
                            case "base":
                                txt.setBackgroundResource(R.drawable.viewer_back_bar_bottom);
                                break;
                            case "green":
                                txt.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
                                break;
                            case "blue":
                                txt.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
                                txt.setTextColor(Color.WHITE);
                                break;
                            case "pink":
                                txt.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
                                break;
                            case "walnut":
                                txt.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
                                txt.setTextColor(Color.WHITE);
                                break;
                            case "white":
                                txt.setBackgroundColor(Color.parseColor("#eeeeee"));
                                break;
                            case "skyblue":
                                txt.setBackgroundColor(Color.parseColor("#47C4F0"));
                                break;
                            case "orange":
                                txt.setBackgroundColor(Color.parseColor("#ff7a1d"));
                                break;
                            case "ivory":
                                txt.setBackgroundColor(Color.parseColor("#bf8b6c"));
                                break;
                            case "black":
                                txt.setBackgroundColor(Color.BLACK);
                                txt.setTextColor(Color.WHITE);
                                break;
                            default:
                                throw new IllegalArgumentException();
                        }
                    }
                } else if (temType == DataManager.DATA_TYPE.single_content1) {

                    TextView tv = (TextView) inf.inflate(R.layout.lay_single_data, null);
                    tv.setText(dataBase.getData());
                    layBody.addView(tv);

                } else if (temType == DataManager.DATA_TYPE.single_content2) {

                    TextView tv = (TextView) inf.inflate(R.layout.lay_single_data, null);
                    tv.setText(dataBase.getData());
                    layBody.addView(tv);

                } else if (temType == DataManager.DATA_TYPE.single_detail) {

                    TextView tv = (TextView) inf.inflate(R.layout.lay_single_data, null);
                    tv.setText(dataBase.getData());
                    layBody.addView(tv);

                } else if (temType == DataManager.DATA_TYPE.single_zip) {

                    TextView tv = (TextView) inf.inflate(R.layout.lay_single_data, null);
                    tv.setText(dataBase.getData());
                    layBody.addView(tv);

                } else if (temType == DataManager.DATA_TYPE.single_address) {

                    TextView tv = (TextView) inf.inflate(R.layout.lay_single_data, null);
                    tv.setText(dataBase.getData());
                    layBody.addView(tv);

                } else if (temType == DataManager.DATA_TYPE.single2_address) {

                    TextView tv = (TextView) inf.inflate(R.layout.lay_single_data2, null);
                    tv.setText(dataBase.getData());
                    layBody.addView(tv);

                } else if (temType == DataManager.DATA_TYPE.single_tel) {

                    TextView tv = (TextView) inf.inflate(R.layout.lay_single_data, null);
                    tv.setText(dataBase.getData());
                    // Turns phone numbers in the text into tappable dial links.
                    Linkify.addLinks(tv, Linkify.PHONE_NUMBERS);
                    layBody.addView(tv);

                } else if (temType == DataManager.DATA_TYPE.single_name) {

                } else if (temType == DataManager.DATA_TYPE.single_label) {

                    TextView tv = (TextView) inf.inflate(R.layout.lay_single_label, null);
                    tv.setText(dataBase.getData());
                    layBody.addView(tv);

                } else if (temType == DataManager.DATA_TYPE.single_img) {

                    String imageName = dataBase.getData();

                    // Same fit-to-viewer scaling as in menu1; an image that fails to load is
                    // skipped without a placeholder.
                    Bitmap bitmap = getImageBitmap(mContext, imageName);
                    if (null != bitmap) {

                        try {
                            LinearLayout layImg = (LinearLayout) inf.inflate(R.layout.lay_single_img, null);
                            ImageView imgView = (ImageView) layImg.getChildAt(0);

                            final int scrollWidth = EPubDataViewer.getWidth();

                            if (scrollWidth < bitmap.getWidth()) {
                                float scale = (float) scrollWidth / bitmap.getWidth();
                                int param1Height = (int) (bitmap.getHeight() * scale);


                                Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap,
                                        scrollWidth,
                                        param1Height, true);

                                bitmap.recycle();

                                imgView.setImageBitmap(bitmap1);
                            } else {
                                float scale = (float) scrollWidth / bitmap.getWidth();
                                int param1Height = (int) (bitmap.getHeight() * scale);

                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(scrollWidth, param1Height);
                                imgView.setLayoutParams(lp);
                                imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                                imgView.setImageBitmap(bitmap);
                            }

                            layBody.addView(layImg);
                        } catch (Exception err) {
                            if (null != bitmap) {
                                if (!bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                            }
                        }
                    }
                } else if (temType == DataManager.DATA_TYPE.label_date) {
                    // A label_date record is a LabelDate: the date goes into child 0 and the label
                    // into child 1 of the relative layout.
                    final LabelDate temp = (LabelDate) dataBase;
                    RelativeLayout layData = (RelativeLayout) inf.inflate(R.layout.lay_label_date, null);
                    TextView tv1 = (TextView) layData.getChildAt(0);
                    TextView tv2 = (TextView) layData.getChildAt(1);
                    tv1.setText(temp.getDate());
                    tv2.setText(temp.getLabel());
                    layBody.addView(layData);
                } else if (temType == DataManager.DATA_TYPE.address_text) {
                    TextView tv = (TextView) inf.inflate(R.layout.lay_single_label, null);
                    tv.setText(dataBase.getData());
                    layBody.addView(tv);
                } else if (temType == DataManager.DATA_TYPE.address2_text) {
                    TextView tv = (TextView) inf.inflate(R.layout.lay_single_label2, null);
                    tv.setText(dataBase.getData());
                    layBody.addView(tv);
                } else if (temType == DataManager.DATA_TYPE.tel) {

                    TextView tv = (TextView) inf.inflate(R.layout.lay_single_data, null);
                    tv.setText(dataBase.getData());
                    Linkify.addLinks(tv, Linkify.PHONE_NUMBERS);
                    layBody.addView(tv);
                } else if (temType == DataManager.DATA_TYPE.address_xy) {
                    // Resets the idx cursor, so idx and title pairs after a map start again at
                    // slot 0.
                    indexValue = 0;
                    LatLong temp = (LatLong) dataBase;
                    boolean error = false;
                    try {
                        // Both values must parse as doubles; if either fails, no map is added and
                        // only a log entry remains.
                        mLat = Double.parseDouble(temp.getLat());
                        mLongi = Double.parseDouble(temp.getLongi());
                    } catch (Exception err) {
                        error = true;
                        EBookUtil.LogE(TAG, "error address_xy " + err.getMessage());
                    }

                    if (!error) {
                        // The map box takes the viewer's full width and 40% of its height: a
                        // 1080×1920 viewer gives 1080×768.
                        float maxHeight = (float) EPubDataViewer.getHeight() * 0.4f;
                        int maxWidth = EPubDataViewer.getWidth();
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maxWidth, (int) (maxHeight));
                        LinearLayout linearLayout = (LinearLayout) inf.inflate(R.layout.lay_map, null);
                        linearLayout.setLayoutParams(params);

                        // The fragment needs a container id, so the container gets a random id
                        // from 1 to 1000000, letting several maps on one screen use separate
                        // containers.
                        linearLayout.setId(new Random().nextInt(1000000) + 1);
                        SupportMapFragment mapFragment = SupportMapFragment.newInstance();

                        // Keeps a reference to the fragment on its container view.
                        linearLayout.setTag(mapFragment);

                        FragmentTransaction transaction = mContext.getSupportFragmentManager().beginTransaction();
                        // commit runs the transaction later, by which time the container added to
                        // layBody below is part of the view hierarchy and can be found by its id.
                        transaction.add(linearLayout.getId(), mapFragment, "map");
                        transaction.commit();

                        // Copies the shared coordinates, so this map's callback keeps its own
                        // point even if a later record overwrites mLat and mLongi.
                        final double LAT = mLat, LONGI = mLongi;
                        mapFragment.getMapAsync(new OnMapReadyCallback() {
                            @Override
                            public void onMapReady(GoogleMap googleMap) {


                                googleMap.addMarker(new MarkerOptions().position(new LatLng(LAT, LONGI)).
                                        title("here"));
                                // Centres the camera on the marker at zoom 16.
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LONGI), 16.0f));

                            }
                        });

                        final ViewGroup svLayout = (ViewGroup) layBody.getParent().getParent();

                        if (type == DataManager.MENU_TYPE.place_of_business) {
                            layBody.addView(linearLayout);
                        } else {
                            if (temType.equals(DataManager.DATA_TYPE.address_xy)) {
                                layBody.addView(linearLayout);
                            } else {
                                layBody.addView(linearLayout, 1);
                            }
                        }
                    }

                } else {
                    // 以下のタイプはJSON形式のデータを持つ
                    try {
                        final JSONObject JSON_OBJECT = new JSONObject(dataBase.getData());

                        if (temType == DataManager.DATA_TYPE.stamp_coupon) {
                            inf.inflate(R.layout.lay_stamp_coupon, lay);
                            ViewGroup layout = (ViewGroup) lay.getChildAt(lay.getChildCount() - 1);
                            EBookUtil.getCurrentDateTimeString();
                            layout.setVisibility(View.VISIBLE);
                            final String SUB_PREVIEW_TITLE = JSON_OBJECT.getString("stamp_title");
                            ((TextView) layout.findViewById(R.id.textViewCouponName)).setText(SUB_PREVIEW_TITLE);
                            // An infinity value of "1" shows a fixed no-expiry text; otherwise the
                            // period is shown as "start_date ~ end_date".
                            if (JSON_OBJECT.getString("infinity").equals("1")) {
                                ((TextView) layout.findViewById(R.id.textViewExpDate))
                                        .setText("\u6709\u52b9\u671f\u9593\u306a\u3057");
                            } else {
                                String expDate = JSON_OBJECT.getString("start_date") + " ~ "
                                        + JSON_OBJECT.getString("end_date");
                                ((TextView) layout.findViewById(R.id.textViewExpDate)).setText(expDate);
                            }
                            layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The whole coupon JSON travels to the detail scene through
                                    // the static EBookMainTop.paramData.
                                    EBookMainTop.paramData = JSON_OBJECT.toString();
                                    context.ENTERPRISE_SCENE_LIST.performNext(DataManager.MENU_TYPE.stamp_coupon_detail, SUB_PREVIEW_TITLE);
                                }
                            });
                        } else if (temType == DataManager.DATA_TYPE.stamp_coupon2) {
                            inf.inflate(R.layout.lay_stamp2_coupon, lay);
                            ViewGroup layout = (ViewGroup) lay.getChildAt(lay.getChildCount() - 1);
                            EBookUtil.getCurrentDateTimeString();
                            layout.setVisibility(View.VISIBLE);
                            final String SUB_PREVIEW_TITLE = JSON_OBJECT.getString("stamp_title");
                            ((TextView) layout.findViewById(R.id.c_tv_title)).setText(SUB_PREVIEW_TITLE);
                            String startDate = JSON_OBJECT.getString("start_date");
                            ((TextView) layout.findViewById(R.id.c_tv_date)).setText(startDate);
                            // The background URL is built from a fixed host path, the current user
                            // id and bg_img; Glide loads it with a white placeholder.
                            String bgUrl = "http://cms.example/users/"
                                    + EBookCommonData.getIns().getuserId() + "/images/"
                                    + JSON_OBJECT.getString("bg_img");
                            ((RequestBuilder) Glide.with(EBookCommonData.getEBookMain().getApplicationContext()).load(bgUrl)
                                    .placeholder(new ColorDrawable(Color.WHITE)))
                                    .into((ImageView) layout.findViewById(R.id.c_img_bg));
                            layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // As with stamp_coupon, the detail scene receives the full
                                    // JSON through EBookMainTop.paramData.
                                    EBookMainTop.paramData = JSON_OBJECT.toString();
                                    context.ENTERPRISE_SCENE_LIST.performNext(DataManager.MENU_TYPE.stamp2_coupon_detail, SUB_PREVIEW_TITLE);
                                }
                            });
                        } else if (temType == DataManager.DATA_TYPE.stamp_coupon_detail) {
                            inf.inflate(R.layout.lay_stamp_coupon_detail, lay);
                            final ViewGroup LAYOUT_DETAIL = (ViewGroup) lay.getChildAt(lay.getChildCount() - 1);
                            // Stored in the static stampTheme. The constructor throws
                            // IllegalArgumentException for an unknown background, stamp template
                            // or language, which escapes the JSONException catch.
                            stampTheme = new StampTheme(context, JSON_OBJECT.getString("bg_template"),
                                    JSON_OBJECT.getString("stamp_template"), JSON_OBJECT.getString("stamp_language"),
                                    bitmapStampCustom);
                            // apply styles the layout and returns the display flags that the loop
                            // below reads through the StampTheme index constants.
                            Object[] displayRule = stampTheme.applyAboutStampCouponDetail(LAYOUT_DETAIL);
                            LAYOUT_DETAIL.post(new Runnable() {
                                @Override
                                public void run() {
                                    int width = InfoDisplay.getIns().getDisplayWidth(context);
                                    EBookUtil.fitViewScaleToTargetSize(LAYOUT_DETAIL, width, true, -1);
                                }
                            });
                            ViewGroup layoutStamps = (ViewGroup) LAYOUT_DETAIL.findViewById(R.id.layoutStamps);
                            int stampOnCount = JSON_OBJECT.getInt("stamp_on_count");
                            int stampSealCount = JSON_OBJECT.getInt("stamp_seal_count");
                            String stampCode = JSON_OBJECT.getString("stamp_code");
                            // Slots are numbered row by row from 0, stampIndex = row × columns +
                            // column, so with 5 columns, row 1 column 2 is slot 7. Slots at or
                            // beyond stamp_on_count are hidden; the others get a back image and a
                            // number, and those below stamp_seal_count also show a seal.
                            for (int row = layoutStamps.getChildCount() - 1; row >= 0; row--) {
                                ViewGroup layoutRow = (ViewGroup) layoutStamps.getChildAt(row);
                                int columnCount = layoutRow.getChildCount();
                                for (int column = columnCount - 1; column >= 0; column--) {
                                    int stampIndex = row * columnCount + column;
                                    ViewGroup layoutStamp = (ViewGroup) layoutRow.getChildAt(column);
                                    if (stampIndex < stampOnCount) {
                                        ViewGroup layoutNum = (ViewGroup) layoutStamp.getChildAt(0);
                                        ViewAnimator animatorBack = (ViewAnimator) layoutNum.getChildAt(0);
                                        // The first slot, the last slot and the middle slots each
                                        // follow their own flags for number text and back image
                                        // variant.
                                        if (stampIndex == 0) {
                                            animatorBack.setDisplayedChild(
                                                    (Boolean) displayRule[StampTheme.INDEX_BOOLEAN_STAMP_BACK_IMAGE_CHANGE_FIRST] ? 1 : 0);
                                            if ((Boolean) displayRule[StampTheme.INDEX_BOOLEAN_SHOW_STAMP_NUMBER_FIRST]) {
                                                ((TextView) ((ViewGroup) layoutNum.getChildAt(1)).getChildAt(0))
                                                        .setText("" + (stampIndex + 1));
                                            }
                                        } else if (stampIndex == stampOnCount - 1) {
                                            animatorBack.setDisplayedChild(
                                                    (Boolean) displayRule[StampTheme.INDEX_BOOLEAN_STAMP_BACK_IMAGE_CHANGE_LAST] ? 1 : 0);
                                            if ((Boolean) displayRule[StampTheme.INDEX_BOOLEAN_SHOW_STAMP_NUMBER_LAST]) {
                                                ViewGroup layoutNumText = (ViewGroup) layoutNum.getChildAt(1);
                                                ((TextView) layoutNumText.getChildAt(0)).setText((stampIndex + 1) + "");
                                                ((TextView) layoutNumText.getChildAt(1)).setVisibility(View.VISIBLE);
                                            }
                                        } else if ((Boolean) displayRule[StampTheme.INDEX_BOOLEAN_SHOW_STAMP_NUMBER_MIDDLE]) {
                                            ((TextView) ((ViewGroup) layoutNum.getChildAt(1)).getChildAt(0))
                                                    .setText("" + (stampIndex + 1));
                                        }
                                        if (stampIndex < stampSealCount) {
                                            ViewAnimator animatorSeal = (ViewAnimator) layoutStamp.getChildAt(1);
                                            animatorSeal.setVisibility(View.VISIBLE);
                                            // The seal uses variant 1 only on the first or last
                                            // slot, and only when that slot's flag is set; every
                                            // other slot uses variant 0.
                                            int sealChild = stampIndex == 0
                                                    ? ((Boolean) displayRule[StampTheme.INDEX_BOOLEAN_STAMP_SEAL_IAMGE_CHANGE_FIRST] ? 1 : 0)
                                                    : stampIndex == stampOnCount - 1
                                                    ? ((Boolean) displayRule[StampTheme.INDEX_BOOLEAN_STAMP_SEAL_IAMGE_CHANGE_LAST] ? 1 : 0)
                                                    : 0;
                                            // 新しく押されたスタンプだけアニメーションする
                                            if (stampCodeUpdated.remove(stampCode)) {
                                                animatorSeal.setInAnimation(context, R.anim.stamp_in);
                                                EBookMainTop.savingPointProcess(2);
                                            }
                                            animatorSeal.setDisplayedChild(sealChild);
                                        }
                                    } else {
                                        layoutStamp.setVisibility(View.GONE);
                                    }
                                }
                            }

                            // is_enable "1" enables the use button and disables the registration
                            // area; any other value does the reverse.
                            boolean isEnable = JSON_OBJECT.getString("is_enable").equals("1");
                            String currentDateTime = EBookUtil.getCurrentDateTimeString();
                            if (JSON_OBJECT.getString("start_date").replace('/', '-').compareTo(currentDateTime) < 0) {
                                JSON_OBJECT.getString("end_date").replace('/', '-').compareTo(currentDateTime);
                            }
                            View layoutRegistration = LAYOUT_DETAIL.findViewById(R.id.layoutStampRegistration);
                            layoutRegistration.setEnabled(!isEnable);
                            String endDate = JSON_OBJECT.getString("end_date");
                            // An infinity value of "1" shows the no-expiry text in both date
                            // fields; otherwise both show end_date.
                            if (JSON_OBJECT.getString("infinity").equals("1")) {
                                ((TextView) LAYOUT_DETAIL.findViewById(R.id.textViewDate1))
                                        .setText("\u6709\u52b9\u671f\u9593\u306a\u3057");
                                ((TextView) LAYOUT_DETAIL.findViewById(R.id.textViewDate2))
                                        .setText("\u6709\u52b9\u671f\u9593\u306a\u3057");
                            } else {
                                ((TextView) LAYOUT_DETAIL.findViewById(R.id.textViewDate1)).setText(endDate);
                                ((TextView) LAYOUT_DETAIL.findViewById(R.id.textViewDate2)).setText(endDate);
                            }
                            String benefit = JSON_OBJECT.getString("stamp_benefit");
                            ((TextView) LAYOUT_DETAIL.findViewById(R.id.textViewCouponBenefit)).setText(benefit);
                            String careful = JSON_OBJECT.getString("stamp_careful");
                            ((TextView) LAYOUT_DETAIL.findViewById(R.id.textViewCareful)).setText(careful);
                            View buttonMyCoupon = LAYOUT_DETAIL.findViewById(R.id.buttonMyCoupon);
                            buttonMyCoupon.setEnabled(isEnable);
                            layoutRegistration.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // On Android M and later, a denied camera permission is
                                    // requested with code 7001 and the scan does not start on this
                                    // tap; the scan starts only when the permission is already
                                    // granted or not needed.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                            && context.checkSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_DENIED) {
                                        context.requestPermissions(new String[]{"android.permission.CAMERA"}, 7001);
                                    } else {
                                        context.startQrCodeReadActivity();
                                    }
                                }
                            });
                            buttonMyCoupon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.showUseStampCouponConfirmDialog();
                                }
                            });
                        } else if (temType == DataManager.DATA_TYPE.stamp2_coupon_detail) {
                            // Uses a fixed theme (bg_template4 background, original stamp art,
                            // Japanese), loads the background from bg_img, and overlays each stamp
                            // in the list JSON at its scaled position.
                            inf.inflate(R.layout.lay_stamp2_coupon_detail, lay);
                            final ViewGroup LAYOUT_DETAIL = (ViewGroup) lay.getChildAt(lay.getChildCount() - 1);
                            stampTheme = new StampTheme(context, "bg_template4", "original", "japan", bitmapStampCustom);
                            String bgUrl = "http://cms.example/users/"
                                    + EBookCommonData.getIns().getuserId() + "/images/"
                                    + JSON_OBJECT.getString("bg_img");
                            ((RequestBuilder) Glide.with(EBookCommonData.getEBookMain().getApplicationContext()).load(bgUrl)
                                    .placeholder(new ColorDrawable(Color.WHITE)))
                                    .into((ImageView) LAYOUT_DETAIL.findViewById(R.id.c_img_bg2));
                            LAYOUT_DETAIL.post(new Runnable() {
                                @Override
                                public void run() {
                                    int width = InfoDisplay.getIns().getDisplayWidth(context);
                                    EBookUtil.fitViewScaleToTargetSize(LAYOUT_DETAIL, width, true, -1);
                                }
                            });
                            List<Stamp2Data> stampList = new ArrayList<>();
                            try {
                                JSONArray array = new JSONArray(JSON_OBJECT.getString("list"));
                                for (int j = 0; j < array.length(); j++) {
                                    // Each list entry is parsed by Gson into Stamp2Data, and the
                                    // coupon's own width and height are copied into every entry;
                                    // any failure empties the list, so no stamps are drawn.
                                    Stamp2Data stamp2Data = new Gson().fromJson(array.get(j).toString(), Stamp2Data.class);
                                    stamp2Data.bg_height = JSON_OBJECT.getString("height");
                                    stamp2Data.bg_width = JSON_OBJECT.getString("width");
                                    stampList.add(stamp2Data);
                                }
                            } catch (Exception e) {
                                stampList = new ArrayList<>();
                            }
                            // The use button is enabled only when stamp_on_count equals the number
                            // of stamps in the list, i.e. the card is full.
                            boolean enableUse = Integer.valueOf(JSON_OBJECT.getString("stamp_on_count")) == stampList.size();
                            View layoutRegistration = LAYOUT_DETAIL.findViewById(R.id.layoutStampRegistration);
                            String startDate = JSON_OBJECT.getString("start_date");
                            String endDate = JSON_OBJECT.getString("end_date");
                            ((TextView) LAYOUT_DETAIL.findViewById(R.id.textViewDate1)).setText(startDate);
                            ((TextView) LAYOUT_DETAIL.findViewById(R.id.textViewDate2)).setText(endDate);
                            String benefit = JSON_OBJECT.getString("stamp_benefit");
                            ((TextView) LAYOUT_DETAIL.findViewById(R.id.textViewCouponBenefit)).setText(benefit);
                            String careful = JSON_OBJECT.getString("stamp_careful");
                            ((TextView) LAYOUT_DETAIL.findViewById(R.id.textViewCareful)).setText(careful);
                            View buttonMyCoupon = LAYOUT_DETAIL.findViewById(R.id.buttonMyCoupon);
                            ((TextView) LAYOUT_DETAIL.findViewById(R.id.c_tv_stamp_scan))
                                    .setText("QR\u30b3\u30fc\u30c9\u8aad\u307f\u8fbc\u307f");
                            ((TextView) LAYOUT_DETAIL.findViewById(R.id.buttonMyCoupon))
                                    .setText("\u5229\u7528\u3059\u308b");
                            layoutRegistration.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                            && context.checkSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_DENIED) {
                                        context.requestPermissions(new String[]{"android.permission.CAMERA"}, 7001);
                                    } else {
                                        context.startQrCode2ReadActivity();
                                    }
                                }
                            });
                            // The use request parameters are built now from the stamp user id,
                            // stamp_code and idx, and handed to the confirmation dialog on tap.
                            final String USE_PARAMS = "user_id=" + EBookMainTop.getStampUserId(context)
                                    + "&stamp_code=" + JSON_OBJECT.getString("stamp_code")
                                    + "&idx=" + JSON_OBJECT.getString("idx");
                            buttonMyCoupon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.showUseStamp2CouponConfirmDialog(USE_PARAMS);
                                }
                            });
                            if (stampList.size() > 0) {
                                RelativeLayout layoutMark = (RelativeLayout) LAYOUT_DETAIL.findViewById(R.id.c_v_mark);
                                // A first stamp whose enable is "2" disables use even on a full
                                // card.
                                if (stampList.get(0).enable.equals("2")) {
                                    enableUse = false;
                                }
                                Display display = context.getWindowManager().getDefaultDisplay();
                                display.getSize(new Point());
                                double displayWidth = display.getWidth();
                                double bgWidth = Integer.valueOf(stampList.get(0).bg_width);
                                Integer.valueOf(stampList.get(0).bg_height);
                                // Scale maps the background width to the display width. For
                                // example, a 1080 background on a 720 display gives 720/1080 =
                                // 0.667, and a 360 background on a 720 display gives 720/360 = 2.
                                double scale = displayWidth / bgWidth;
                                // 押されたスタンプを背景画像上の位置に配置する
                                for (Stamp2Data stamp2Data : stampList) {
                                    // The stamp's size is scaled by the same factor as the
                                    // background.
                                    double markWidth = Double.valueOf(stamp2Data.width) * scale;
                                    double markHeight = Double.valueOf(stamp2Data.height) * scale;
                                    // x and y are scaled by the same factor: on a 1080 background
                                    // shown on a 720 display, a stamp at (100, 50) is placed at
                                    // (66, 33).
                                    double markX = Double.valueOf(stamp2Data.x);
                                    double markY = Double.valueOf(stamp2Data.y);
                                    ImageView markView = new ImageView(context);
                                    String markUrl = "http://cms.example/users/"
                                            + EBookCommonData.getIns().getuserId() + "/images/" + stamp2Data.img;
                                    RequestBuilder builder = Glide.with(context).load(markUrl);
                                    int width = (int) markWidth;
                                    int height = (int) markHeight;
                                    ((RequestBuilder) builder.override(width, height)).into(markView);
                                    RelativeLayout.LayoutParams markParams = new RelativeLayout.LayoutParams(width, height);
                                    markParams.leftMargin = (int) (markX * scale);
                                    markParams.topMargin = (int) (markY * scale);
                                    layoutMark.addView(markView, markParams);
                                }
                            }
                            buttonMyCoupon.setEnabled(enableUse);
                        } else if (temType == DataManager.DATA_TYPE.stamp_date_label) {
                            inf.inflate(R.layout.lay_stamp_date_label, lay);
                            ViewGroup layout = (ViewGroup) lay.getChildAt(lay.getChildCount() - 1);
                            String historyDate = JSON_OBJECT.getString("stamp_history_date");
                            ((TextView) layout.findViewById(R.id.textViewDate)).setText(historyDate);
                            String historyLabel = JSON_OBJECT.getString("stamp_history_label");
                            ((TextView) layout.findViewById(R.id.textViewLabel)).setText(historyLabel);
                        } else if (temType == DataManager.DATA_TYPE.stamp_my_coupon) {
                            inf.inflate(R.layout.lay_stamp_my_coupon, lay);
                            ViewGroup layout = (ViewGroup) lay.getChildAt(lay.getChildCount() - 1);
                            if (JSON_OBJECT.getString("infinity").equals("1")) {
                                ((TextView) layout.findViewById(R.id.textViewExpDate))
                                        .setText("\u6709\u52b9\u671f\u9593\u306a\u3057");
                            } else {
                                String expDate = JSON_OBJECT.getString("start_date") + " ~ "
                                        + JSON_OBJECT.getString("end_date");
                                ((TextView) layout.findViewById(R.id.textViewExpDate)).setText(expDate);
                            }
                            layout.findViewById(R.id.buttonUse).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    context.showUseStampCouponConfirmDialog();
                                }
                            });
                        } else if (temType == DataManager.DATA_TYPE.qna_content) {
                            inf.inflate(R.layout.lay_qna_content, lay);
                            ViewGroup layout = (ViewGroup) lay.getChildAt(lay.getChildCount() - 1);
                            String stateText;
                            int stateColor;
                            // is_open "0" and "1" both show the waiting text on blue, "2" the
                            // answered text on red; any other value throws
                            // IllegalArgumentException, which the JSONException catch does not
                            // stop.
                            switch (JSON_OBJECT.getString("is_open")) {
                                case "0":
                                case "1":
                                    stateText = context.getString(R.string.qna_waiting);
                                    stateColor = Color.BLUE;
                                    break;
                                case "2":
                                    stateText = context.getString(R.string.qna_answer);
                                    stateColor = Color.RED;
                                    break;
                                default:
                                    throw new IllegalArgumentException();
                            }
                            ((TextView) layout.findViewById(R.id.textViewWaitAnswer)).setText(stateText);
                            layout.findViewById(R.id.textViewWaitAnswer).setBackgroundColor(stateColor);
                            String questionTitle = JSON_OBJECT.getString("b_title");
                            ((TextView) layout.findViewById(R.id.textViewTitle)).setText(questionTitle);
                            String questionContent = JSON_OBJECT.getString("b_content");
                            ((TextView) layout.findViewById(R.id.textViewContent)).setText(questionContent);
                            String questionDate = JSON_OBJECT.getString("date");
                            ((TextView) layout.findViewById(R.id.textViewDate)).setText(questionDate);
                            // A JSON null answer hides the whole answer area.
                            if (JSON_OBJECT.isNull("answer")) {
                                layout.findViewById(R.id.layoutAnswer).setVisibility(View.GONE);
                            } else {
                                String answer = JSON_OBJECT.getString("answer");
                                ((TextView) layout.findViewById(R.id.textViewAnswer)).setText(answer);
                            }
                            final String IDX = JSON_OBJECT.getString("idx");
                            // A long press offers to delete the question by its idx; returning
                            // true consumes the press.
                            layout.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    context.showDeleteQuestionConfirmDialog(IDX);
                                    return true;
                                }
                            });
                        }
                    } catch (JSONException e) {
                        EBookUtil.LogE(TAG, "error " + e.getMessage());
                    }
                }

            }


        }


    }



    static int test;

    /**
     * Appends a drawable resource, decoded by its id, stretched to the size of the ScrollView
     * around layBody; that size is 0 before layout. Any failure, such as a parent that is not a
     * ScrollView, is swallowed.
     */
    public static void drawEnterpriseChildTemp(EBookMainTop mContext, LayoutInflater inf, LinearLayout layBody, int index) {
        try {
            ScrollView svParent = (ScrollView) layBody.getParent();

            LinearLayout layImg = (LinearLayout) inf.inflate(R.layout.lay_single_img, null);
            ImageView imgView = (ImageView) layImg.getChildAt(0);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(svParent.getWidth(),
                    svParent.getHeight());

            imgView.setLayoutParams(lp);
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            imgView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), index));

            layBody.addView(layImg);
        } catch (Exception err) {


        }
    }

    /**
     * Builds the image-and-label block for an img_set_first record. The target width is half the
     * viewer width minus mImgSetGap: wider bitmaps are scaled down to it, bitmaps narrower than
     * 65% of it are stretched up to that 65%, and sizes in between are kept. The view adds
     * mImgSetPadding on each side. If the image cannot be loaded, the catch logs it and only the
     * label is filled.
     */
    public static LinearLayout getImgSetFirstParLay(DataBase dataBase, LayoutInflater inf, Context mContext) {
        ImgFirstSet imgFirstSet = (ImgFirstSet) dataBase;
        LinearLayout layImg = (LinearLayout) inf.inflate(R.layout.lay_img_set_first, null);

        try {
            ViewGroup viewImg = (ViewGroup) layImg.getChildAt(0);
            ImageView imgView = (ImageView) viewImg.getChildAt(0);

            Bitmap bitmap = EnterpriseUtil.getImageBitmap(mContext, imgFirstSet.getData());

            // With a 1080 viewer and a gap of 30, viewWidth = 510 and viewWidth2 = (int)(510 ×
            // 0.65) = 331.
            int viewWidth = (int)(EPubDataViewer.getWidth()/2f - mImgSetGap);
            int viewWidth2 = (int)(viewWidth * 0.65f);

            // A null bitmap throws here, before any layout change; the catch then leaves the image
            // view as inflated.
            EBookUtil.LogI(TAG, "drawEnterpriseChild bit width " + bitmap.getWidth() + " max width " + viewWidth);

            if (viewWidth < bitmap.getWidth()) {

                int param1Width = viewWidth;

                float scale = (float) viewWidth / bitmap.getWidth();
                // A 1020×600 bitmap gets scale 0.5 and becomes 510×300; with padding 5 the view is
                // 520×310.
                int param1Height = (int) (bitmap.getHeight() * scale);

                Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap,
                        param1Width,
                        param1Height, true);

                // The scaled copy replaces the original, which is recycled straight away.
                bitmap.recycle();

                param1Width += mImgSetPadding * 2;
                param1Height += mImgSetPadding * 2;

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(param1Width, param1Height);
                imgView.setLayoutParams(lp);
                imgView.setScaleType(ImageView.ScaleType.FIT_XY);

                imgView.setPadding(mImgSetPadding, mImgSetPadding, mImgSetPadding, mImgSetPadding);

                imgView.setImageBitmap(bitmap1);
            } else {

                if (viewWidth2 > bitmap.getWidth()) {
                    int param1Width = viewWidth2;

                    // A 200×100 bitmap gets scale 331 / 200 = 1.655 and height 165; the view is
                    // 341×175, and FIT_XY stretches the original bitmap to fill it.
                    float scale = (float) viewWidth2 / bitmap.getWidth();
                    int param1Height = (int) (bitmap.getHeight() * scale);

                    param1Width += mImgSetPadding * 2;
                    param1Height += mImgSetPadding * 2;


                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(param1Width, param1Height);
                    imgView.setLayoutParams(lp);
                    imgView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imgView.setPadding(mImgSetPadding, mImgSetPadding, mImgSetPadding, mImgSetPadding);
                    imgView.setImageBitmap(bitmap);

                } else {
                    // Sizes between the two bounds keep the bitmap's own size plus padding: a
                    // 400×300 bitmap gives a 410×310 view.
                    int param1Width = bitmap.getWidth() + mImgSetPadding * 2;
                    int param1Height = bitmap.getHeight() + mImgSetPadding * 2;
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(param1Width, param1Height);
                    imgView.setLayoutParams(lp);
                    imgView.setScaleType(ImageView.ScaleType.FIT_XY);

                    imgView.setPadding(mImgSetPadding, mImgSetPadding, mImgSetPadding, mImgSetPadding);

                    imgView.setImageBitmap(bitmap);
                }

            }

        } catch (Exception err) {
            EBookUtil.LogE(TAG, "error drawEnterpriseChild img set " + err.getMessage());
        }

        // The label is set even when the image failed; it sits in child 1 of the inflated layout.
        TextView tv2 = (TextView) layImg.getChildAt(1);
        tv2.setText(imgFirstSet.getImgLabel());

        return layImg;
    }

    private static String[] mMenuList;

    /**
     * Optional custom stamp image passed to every StampTheme built in drawEnterpriseChild; when
     * set, it replaces the template's stamp images in every slot.
     */
    public static Bitmap bitmapStampCustom = null;


    /**
     * Gson target for one entry of a stamp2 coupon's list. All values are strings and are parsed
     * into numbers when stamps are positioned; bg_width and bg_height are copied from the coupon
     * itself, not read from the entry.
     */
    public class Stamp2Data {
       public String dt_idx;
       public String user_id;
       public String st_idx;
       public String x;
       public String y;
       public String width;
       public String height;
       public String enable;
       public String img;
       public String stamp_code;
       public String reg_date;
       public String idx;
       public String agent;
       public String bg_width;
       public String bg_height;
   }


    /**
     * Selected calendar day for the reser2_0and1 branch, compared by equality with the booked
     * dates and by sort order with today's date string.
     */
    public static String selectedReser2_0CalendarDateString;

    /**
     * Position of the last tapped coupon1 coupon, as a list index; it survives between draws so
     * the pager reopens there, starting at the first coupon.
     */
    private static int coupon1ViewPagerSelectedIndex = 0;

    /**
     * Stamp codes still due for a seal animation; drawEnterpriseChild removes one occurrence when
     * it draws the matching stamp.
     */
    public static List<String> stampCodeUpdated = new ArrayList<>();

    /**
     * Rebuilt by each photogallery_1 draw; the index passed to EBookPhotogalleryActivity refers to
     * a position in this list.
     */
    public static List<PhotogalleryListElement> photogalleryList;
    /**
     * One gallery picture: bitmap arrives asynchronously, text0 is the caption from image_url and
     * text1 holds the image_url2 value.
     */
    public static class PhotogalleryListElement {
        public Bitmap bitmap;
        public String text0, text1;
    }

    /**
     * The theme built by the last stamp detail draw.
     */
    public static StampTheme stampTheme;

    /**
     * Resolves the stamp-card resources for one background template, stamp art set and language,
     * and applies them to a lay_stamp_coupon_detail view tree. Resource ids are looked up by name
     * through a Resources object created for the chosen locale, and apply returns the flags that
     * decide how each slot is drawn.
     */
    public static class StampTheme {
        /**
         * Positions in the Object[] returned by apply; drawEnterpriseChild reads the entries at
         * these positions as Booleans.
         */
        public static final int INDEX_BOOLEAN_SHOW_STAMP_NUMBER_FIRST = 0;
        public static final int INDEX_BOOLEAN_SHOW_STAMP_NUMBER_MIDDLE = 1;
        public static final int INDEX_BOOLEAN_SHOW_STAMP_NUMBER_LAST = 2;

        public static final int INDEX_BOOLEAN_STAMP_BACK_IMAGE_CHANGE_FIRST = 3;
        public static final int INDEX_BOOLEAN_STAMP_BACK_IMAGE_CHANGE_LAST = 4;
        public static final int INDEX_BOOLEAN_STAMP_SEAL_IAMGE_CHANGE_FIRST = 5;
        public static final int INDEX_BOOLEAN_STAMP_SEAL_IAMGE_CHANGE_LAST = 6;

        private Context context;
        private Locale locale;
        private String defPackage;

        private ThemeLayout[] themeLayouts = new ThemeLayout[1];

        public StampTheme(Context context, String name_bg, String name_stamp_html, String name_language, Bitmap bitmapStampCustom) {
            this.context = context;
            // Language names map to locales; any other name throws, with the name as the message.
            switch (name_language) {
                case "korea"  : locale = Locale.KOREAN; break;
                case "japan"  : locale = Locale.JAPANESE; break;
                case "china"  : locale = Locale.CHINESE; break;
                case "english": locale = Locale.ENGLISH; break;
                default: throw new IllegalArgumentException(name_language);
            }
            defPackage = context.getPackageName();
            BitmapDrawable drawableStampCustomTemp = null;
            // The custom bitmap is wrapped into a drawable only when one is given; null keeps the
            // template's stamp art.
            if(bitmapStampCustom != null) {
                drawableStampCustomTemp = new BitmapDrawable(EBookUtil.createNewResources(context, locale), bitmapStampCustom);
            }
            final BitmapDrawable DRAWABLE_STAMP_CUSTOM = drawableStampCustomTemp;
            EBookUtil.createNewDefaultResources(context);

            // The background name is checked before the layout object is built, so a bad name
            // fails before any resource lookup.
            switch(name_bg) {
                case "original":
                case "bg_template2":
                case "bg_template3":
                case "bg_template4": break;
                default: throw new IllegalArgumentException(name_bg);
            }
            // Only one layout kind exists, kept in slot 0 of themeLayouts and used by
            // applyAboutStampCouponDetail.
            themeLayouts[0] = new lay_stamp_coupon_detail(this, name_bg, name_stamp_html, DRAWABLE_STAMP_CUSTOM);
        }

        public Object[] applyAboutStampCouponDetail(ViewGroup layout_stamp_coupon_detail) {
            return themeLayouts[0].apply(layout_stamp_coupon_detail);
        }

        /**
         * Base for per-layout theming; it keeps the theme's locale for use in apply, while
         * subclasses use the remaining constructor arguments.
         */
        private abstract static class ThemeLayout {
            private Locale locale;

            protected Locale getLocale() {
                return locale;
            }

            public ThemeLayout(StampTheme stampTheme, String name_bg, String name_stamp_html, Drawable drawableStampCustom) {
                locale = stampTheme.locale;
            }

            public abstract Object[] apply(ViewGroup layout);
        }

        /**
         * Looks the name up in this package's resources for the theme locale; a missing name
         * yields 0, and apply hides the parts whose drawable field is checked for 0.
         */
        public final int getResId(String name, String defType) {
            return EBookUtil.createNewResources(context, locale).getIdentifier(name, defType, defPackage);
        }

        /**
         * Holds the resource ids for every themed part of the stamp coupon detail screen. The
         * background picks colours, backgrounds and title images; the stamp art set picks number
         * backgrounds, stamp images and display flags.
         */
        private static class lay_stamp_coupon_detail extends ThemeLayout {
            /**
             * Defaults are fixed resource ids; the constructor overwrites most of them by name for
             * the chosen locale and template.
             */
            private int
                    color_stamp_background = R.color.stamp_background,
                    drawable_bg_top = R.drawable.bg_top,
                    drawable_bg_stamp = R.drawable.bg_stamp_vol04,
                    color_stamp_contents_box_background = R.color.stamp_contents_box_background,
                    drawable_bg_num = R.drawable.bg_num,
                    drawable_bg_num_done = R.drawable.bg_num_done,
                    color_stamp_number_text = R.color.stamp_number_text,
                    string_stamp_done = R.string.stamp_done,
                    drawable_stamp1 = R.drawable.stamp1,
                    drawable_stamp2 = R.drawable.stamp2,
                    drawable_bg_qr_butt = R.drawable.bg_qr_butt,
                    drawable_stamp_get = R.drawable.stamp_get,
                    string_stamp_get = R.string.stamp_get,
                    drawable_btn_butt_qr = R.drawable.btn_butt_qr,
                    drawable_img_qr = R.drawable.img_qr_vol04,
                    string_stamp_qr_code_read = R.string.stamp_qr_code_read,
                    drawable_tit_01 = R.drawable.tit_01,
                    drawable_img_tit = R.drawable.img_tit_vol04,
                    string_stamp_title1 = R.string.stamp_title1,
                    color_stamp_title123_text = R.color.stamp_title123_text,
                    string_stamp_date1_title = R.string.stamp_date1_title,
                    string_stamp_until = R.string.stamp_until,
                    string_stamp_date2_title = R.string.stamp_date2_title,
                    drawable_bg_normal = R.drawable.bg_normal,
                    drawable_tit_02 = R.drawable.tit_02,
                    string_stamp_title2 = R.string.stamp_title2,
                    drawable_btn_butt_use = R.drawable.btn_butt_use,
                    string_stamp_use = R.string.stamp_use,
                    drawable_tit_03 = R.drawable.tit_03,
                    string_stamp_title3 = R.string.stamp_title3,
                    drawable_bg_bottom = R.drawable.bg_bottom;
            /**
             * Set only for bg_template4; when set, the section headers also show their title text.
             */
            private boolean needTitle123String;

            /**
             * Flags returned by apply, chosen by the stamp art set.
             */
            private Object[] displayRule;
            private Drawable drawableStampCustom;

            public lay_stamp_coupon_detail(StampTheme stampTheme, String name_bg, String name_stamp_html, Drawable drawableStampCustom) {
                super(stampTheme, name_bg, name_stamp_html, drawableStampCustom);
                // Strings are resolved for every template, so the texts follow the theme language.
                string_stamp_done = stampTheme.getResId("stamp_done", "string");
                string_stamp_get = stampTheme.getResId("stamp_get", "string");
                string_stamp_title1 = stampTheme.getResId("stamp_title1", "string");
                string_stamp_date1_title = stampTheme.getResId("stamp_date1_title", "string");
                string_stamp_until = stampTheme.getResId("stamp_until", "string");
                string_stamp_date2_title = stampTheme.getResId("stamp_date2_title", "string");
                string_stamp_title2 = stampTheme.getResId("stamp_title2", "string");
                string_stamp_use = stampTheme.getResId("stamp_use", "string");
                string_stamp_title3 = stampTheme.getResId("stamp_title3", "string");

                switch(name_bg) {
                    case "original": {
                        color_stamp_background = stampTheme.getResId("stamp_background", "color");
                        drawable_bg_top = stampTheme.getResId("bg_top", "drawable");
                        // A 0 here makes apply hide the two stamp background images around the
                        // grid; only bg_template4 has one.
                        drawable_bg_stamp = 0;
                        color_stamp_contents_box_background = stampTheme.getResId("stamp_contents_box_background", "color");
                        drawable_bg_qr_butt = stampTheme.getResId("bg_qr_butt", "drawable");
                        drawable_stamp_get = stampTheme.getResId("stamp_get", "drawable");
                        drawable_btn_butt_qr = stampTheme.getResId("btn_butt_qr", "drawable");
                        drawable_img_qr = 0;
                        string_stamp_qr_code_read = stampTheme.getResId("stamp_qr_code_read", "string");
                        drawable_tit_01 = stampTheme.getResId("tit_01", "drawable");
                        drawable_img_tit = 0;
                        needTitle123String = false;
                        color_stamp_title123_text = stampTheme.getResId("stamp_title123_text", "color");
                        drawable_bg_normal = stampTheme.getResId("bg_normal", "drawable");
                        drawable_tit_02 = stampTheme.getResId("tit_02", "drawable");
                        drawable_btn_butt_use = stampTheme.getResId("btn_butt_use", "drawable");
                        drawable_tit_03 = stampTheme.getResId("tit_03", "drawable");
                        drawable_bg_bottom = stampTheme.getResId("bg_bottom", "drawable");

                        break;
                    }
                    case "bg_template2": {
                        color_stamp_background = stampTheme.getResId("stamp_background_vol02", "color");
                        drawable_bg_top = stampTheme.getResId("bg_top_vol02", "drawable");
                        drawable_bg_stamp = 0;
                        color_stamp_contents_box_background = stampTheme.getResId("stamp_contents_box_background_vol02", "color");
                        drawable_bg_qr_butt = stampTheme.getResId("bg_qr_butt_vol02", "drawable");
                        drawable_stamp_get = stampTheme.getResId("stamp_get_vol02", "drawable");
                        drawable_btn_butt_qr = stampTheme.getResId("btn_butt_qr_vol02", "drawable");
                        drawable_img_qr = 0;
                        string_stamp_qr_code_read = stampTheme.getResId("stamp_qr_code_read_vol02", "string");
                        drawable_tit_01 = stampTheme.getResId("tit_01_vol02", "drawable");
                        drawable_img_tit = 0;
                        needTitle123String = false;
                        color_stamp_title123_text = stampTheme.getResId("stamp_title123_text_vol02", "color");
                        drawable_bg_normal = stampTheme.getResId("bg_normal_vol02", "drawable");
                        drawable_tit_02 = stampTheme.getResId("tit_02_vol02", "drawable");
                        drawable_btn_butt_use = stampTheme.getResId("btn_butt_use_vol02", "drawable");
                        drawable_tit_03 = stampTheme.getResId("tit_03_vol02", "drawable");
                        drawable_bg_bottom = stampTheme.getResId("bg_bottom_vol02", "drawable");

                        break;
                    }
                    case "bg_template3": {
                        color_stamp_background = stampTheme.getResId("stamp_background_vol03", "color");
                        drawable_bg_top = stampTheme.getResId("bg_top_vol03", "drawable");
                        drawable_bg_stamp = 0;
                        color_stamp_contents_box_background = stampTheme.getResId("stamp_contents_box_background_vol03", "color");
                        drawable_bg_qr_butt = stampTheme.getResId("bg_qr_butt_vol03", "drawable");
                        drawable_stamp_get = stampTheme.getResId("stamp_get_vol03", "drawable");
                        drawable_btn_butt_qr = stampTheme.getResId("btn_butt_qr_vol03", "drawable");
                        drawable_img_qr = 0;
                        string_stamp_qr_code_read = stampTheme.getResId("stamp_qr_code_read_vol03", "string");
                        drawable_tit_01 = stampTheme.getResId("tit_01_vol03", "drawable");
                        drawable_img_tit = 0;
                        needTitle123String = false;
                        color_stamp_title123_text = stampTheme.getResId("stamp_title123_text_vol03", "color");
                        drawable_bg_normal = stampTheme.getResId("bg_normal_vol03", "drawable");
                        drawable_tit_02 = stampTheme.getResId("tit_02_vol03", "drawable");
                        drawable_btn_butt_use = stampTheme.getResId("btn_butt_use_vol03", "drawable");
                        drawable_tit_03 = stampTheme.getResId("tit_03_vol03", "drawable");
                        drawable_bg_bottom = stampTheme.getResId("bg_bottom_vol03", "drawable");

                        break;
                    }
                    case "bg_template4": {
                        color_stamp_background                  = stampTheme.getResId("stamp_background_vol04",                    "color");
                        drawable_bg_top                         = stampTheme.getResId("bg_top_vol04",                               "drawable");
                        drawable_bg_stamp                       = stampTheme.getResId("bg_stamp_vol04",                             "drawable");
                        color_stamp_contents_box_background     = stampTheme.getResId("stamp_contents_box_background_vol04",        "color");
                        drawable_bg_qr_butt                     = stampTheme.getResId("bg_qr_butt_vol04",                           "drawable");
                        // bg_template4 has no stamp_get image and no bottom image, so apply hides
                        // those parts.
                        drawable_stamp_get                      = 0;
                        drawable_btn_butt_qr                    = stampTheme.getResId("btn_butt_qr_vol04",                          "drawable");
                        drawable_img_qr                         = stampTheme.getResId("img_qr_vol04",                               "drawable");
                        string_stamp_qr_code_read               = stampTheme.getResId("stamp_qr_code_read_vol04",                   "string");
                        drawable_tit_01                         = stampTheme.getResId("tit_01_vol04",                               "drawable");
                        drawable_img_tit                        = stampTheme.getResId("img_tit_vol04",                              "drawable");
                        needTitle123String                      = true;
                        color_stamp_title123_text               = stampTheme.getResId("stamp_title123_text_vol04",                  "color");
                        drawable_bg_normal                      = stampTheme.getResId("bg_normal_vol04",                            "drawable");
                        drawable_tit_02                         = stampTheme.getResId("tit_02_vol04",                               "drawable");
                        drawable_btn_butt_use                   = stampTheme.getResId("btn_butt_use_vol04",                         "drawable");
                        drawable_tit_03                         = stampTheme.getResId("tit_03_vol04",                               "drawable");
                        drawable_bg_bottom                      = 0;

                        break;
                    }
                    default: throw new IllegalArgumentException(name_bg);
                }

                // stamp_custom uses the stamp art set matching the background, e.g. bg_template3
                // gives stamp_template3; the custom bitmap itself is applied later in apply.
                if(name_stamp_html.equals("stamp_custom")) {
                    switch(name_bg) {
                        case "original": name_stamp_html = "original"; break;
                        case "bg_template2": name_stamp_html = "stamp_template2"; break;
                        case "bg_template3": name_stamp_html = "stamp_template3"; break;
                        case "bg_template4": name_stamp_html = "stamp_template4"; break;
                        default: throw new IllegalArgumentException(name_bg);
                    }
                }
                switch(name_stamp_html) {
                    case "original": {
                        drawable_bg_num                         = stampTheme.getResId("bg_num",                                "drawable");
                        drawable_bg_num_done                    = stampTheme.getResId("bg_num_done",                           "drawable");
                        color_stamp_number_text                 = stampTheme.getResId("stamp_number_text",                     "color");
                        drawable_stamp1                         = stampTheme.getResId("stamp1",                                "drawable");
                        drawable_stamp2                         = stampTheme.getResId("stamp2",                                "drawable");
                        // Flags in index order: show number first, middle, last; change back image
                        // first, last; change seal first, last. Here only middle slots show
                        // numbers, and the first and last slots use the alternate back image.
                        displayRule = new Object[] {false, true, false, true, true, false, false, false};
                        break;
                    }
                    case "stamp_template2": {
                        drawable_bg_num                         = stampTheme.getResId("bg_num_vol02",                          "drawable");
                        drawable_bg_num_done                    = stampTheme.getResId("bg_num_done_vol02",                     "drawable");
                        color_stamp_number_text                 = stampTheme.getResId("stamp_number_text_vol02",               "color");
                        drawable_stamp1                         = stampTheme.getResId("stamp1_vol02",                          "drawable");
                        drawable_stamp2                         = stampTheme.getResId("stamp2_vol02",                          "drawable");
                        displayRule = new Object[] {true, true, true, false, true, true, false, false};
                        break;
                    }
                    case "stamp_template3": {
                        drawable_bg_num                         = stampTheme.getResId("bg_num_vol03",                          "drawable");
                        drawable_bg_num_done                    = stampTheme.getResId("bg_num_done_vol03",                     "drawable");
                        color_stamp_number_text                 = stampTheme.getResId("stamp_number_text_vol03",               "color");
                        drawable_stamp1                         = stampTheme.getResId("stamp1_vol03",                          "drawable");
                        drawable_stamp2                         = stampTheme.getResId("stamp2_vol03",                          "drawable");
                        displayRule = new Object[] {true, true, true, false, true, false, false, false};
                        break;
                    }
                    case "stamp_template4": {
                        drawable_bg_num                         = stampTheme.getResId("bg_num_vol04",                          "drawable");
                        drawable_bg_num_done                    = stampTheme.getResId("bg_num_done_vol04",                     "drawable");
                        color_stamp_number_text                 = stampTheme.getResId("stamp_number_text_vol04",               "color");
                        drawable_stamp1                         = stampTheme.getResId("stamp1_vol04",                          "drawable");
                        drawable_stamp2                         = stampTheme.getResId("stamp2_vol04",                          "drawable");
                        // Here the first and middle slots show numbers, only the last slot changes
                        // its back image, and no slot changes its seal.
                        displayRule = new Object[] {true, true, false, false, true, false, false, true};
                        break;
                    }
                    default: throw new IllegalArgumentException(name_stamp_html);
                }
                this.drawableStampCustom  = drawableStampCustom;
            }

            @Override
            @SuppressLint("NewApi")
            public Object[] apply(ViewGroup layout_stamp_coupon_detail) {
                // Paired with the createNewDefaultResources call just before the return.
                EBookUtil.createNewResources(layout_stamp_coupon_detail.getContext(), getLocale());
                ViewGroup layoutStampCouponDetail = layout_stamp_coupon_detail ,
                        layoutStamps, layoutChecks, layoutIndex, layoutNumDates;
                // The children of the detail layout are fixed by position: 0 the top, 1 and 3 the
                // stamp background images around 2 the stamp grid, 4 the QR area, 5, 7 and 9
                // content boxes, 6 and 8 separators, and 10 the bottom.
                layout_stamp_coupon_detail.setBackgroundResource(color_stamp_background);
                layout_stamp_coupon_detail.getChildAt(0).setBackgroundResource(drawable_bg_top);
                if(drawable_bg_stamp == 0) {
                    layout_stamp_coupon_detail.getChildAt(1).setVisibility(View.GONE);
                    layout_stamp_coupon_detail.getChildAt(3).setVisibility(View.GONE);
                }
                else {
                    layout_stamp_coupon_detail.getChildAt(1).setVisibility(View.VISIBLE);
                    ((ImageView)layout_stamp_coupon_detail.getChildAt(1)).setImageResource(drawable_bg_stamp);
                    // With a stamp background, the grid's top and bottom margins are set to 0 so
                    // it sits flush between the two images.
                    ViewGroup.MarginLayoutParams params =
                            ((ViewGroup.MarginLayoutParams)layout_stamp_coupon_detail.getChildAt(2).getLayoutParams());
                    params.topMargin = 0;
                    params.bottomMargin = 0;
                    layout_stamp_coupon_detail.getChildAt(2).setLayoutParams(params);
                    layout_stamp_coupon_detail.getChildAt(3).setVisibility(View.VISIBLE);
                    ((ImageView)layout_stamp_coupon_detail.getChildAt(3)).setImageResource(drawable_bg_stamp);
                }
                layoutStampCouponDetail = (ViewGroup)layout_stamp_coupon_detail.getChildAt(2);
                layoutStampCouponDetail.setBackgroundResource(color_stamp_contents_box_background);
                // Each row holds slots. In each slot, child 0 holds the two number backgrounds and
                // the number and done texts, and child 1 the two stamp images;
                // drawEnterpriseChild's displayed-child choices pick between these variants.
                for(int i=0,len=layoutStampCouponDetail.getChildCount();i<len;++i) {
                    layoutIndex = (ViewGroup)layoutStampCouponDetail.getChildAt(i);
                    for(int j=0,len2=layoutIndex.getChildCount();j<len2;++j) {
                        layoutNumDates = (ViewGroup)layoutIndex.getChildAt(j);
                        layoutStamps = (ViewGroup)layoutNumDates.getChildAt(0);
                        layoutChecks = (ViewGroup)layoutStamps.getChildAt(0);

                        layoutChecks.getChildAt(0).setBackgroundResource(drawable_bg_num);
                        layoutChecks.getChildAt(1).setBackgroundResource(drawable_bg_num_done);
                        layoutChecks = (ViewGroup)layoutStamps.getChildAt(1);
                        ((TextView)layoutChecks.getChildAt(0)).
                                setTextColor(EBookUtil.getColor(layout_stamp_coupon_detail.getContext(), color_stamp_number_text));
                        ((TextView) layoutChecks.getChildAt(1)).setText(string_stamp_done);
                        ((TextView) layoutChecks.getChildAt(1)).
                                setTextColor(EBookUtil.getColor(layout_stamp_coupon_detail.getContext(), color_stamp_number_text));
                        layoutStamps = (ViewGroup)layoutNumDates.getChildAt(1);
                        if(drawableStampCustom == null) {
                            layoutStamps.getChildAt(0).setBackgroundResource(drawable_stamp1);
                            layoutStamps.getChildAt(1).setBackgroundResource(drawable_stamp2);
                        }
                        else {
                            // The custom drawable is set after layout, with fixed params equal to
                            // the measured size, so a bitmap of another size does not resize the
                            // slot.
                            final View VIEW0 = layoutStamps.getChildAt(0), VIEW1 = layoutStamps.getChildAt(1);
                            VIEW0.post(new Runnable() {
                                @Override
                                public void run() {
                                    VIEW0.setLayoutParams(new FrameLayout.LayoutParams(VIEW0.getWidth(), VIEW0.getHeight()));
                                    VIEW1.setLayoutParams(new FrameLayout.LayoutParams(VIEW1.getWidth(), VIEW1.getHeight()));
                                    VIEW0.setBackground(drawableStampCustom);
                                    VIEW1.setBackground(drawableStampCustom);
                                }
                            });
                        }
                    }
                }

                layoutStampCouponDetail = (ViewGroup)layout_stamp_coupon_detail.getChildAt(4);
                layoutStampCouponDetail.setBackgroundResource(drawable_bg_qr_butt);
                layoutChecks = (ViewGroup)layoutStampCouponDetail.getChildAt(0);
                // A 0 id hides the stamp-get badge, as with bg_template4.
                if(drawable_stamp_get == 0) layoutChecks.setVisibility(View.GONE);
                else {
                    layoutChecks.setVisibility(View.VISIBLE);
                    layoutChecks.getChildAt(1).setBackgroundResource(drawable_stamp_get);
                    ((TextView)layoutChecks.getChildAt(1)).setText(string_stamp_get);
                }
                layoutStampCouponDetail.getChildAt(1).setBackgroundResource(drawable_btn_butt_qr);
                layoutChecks = (ViewGroup)layoutStampCouponDetail.getChildAt(1);
                // The QR icon shows only for templates that have one; the button text is set in
                // either case.
                if(drawable_img_qr == 0) layoutChecks.getChildAt(0).setVisibility(View.GONE);
                else {
                    layoutChecks.getChildAt(0).setVisibility(View.VISIBLE);
                    ((ImageView) layoutChecks.getChildAt(0)).setImageResource(drawable_img_qr);
                }
                ((TextView)layoutChecks.getChildAt(1)).setText(string_stamp_qr_code_read);

                layoutStampCouponDetail = (ViewGroup)layout_stamp_coupon_detail.getChildAt(5);
                layoutStampCouponDetail.setBackgroundResource(color_stamp_contents_box_background);
                // Section headers 1 to 3 share applyForTitle123Layout, which differs only in their
                // header image and title string.
                applyForTitle123Layout((ViewGroup)layoutStampCouponDetail.getChildAt(0), drawable_tit_01, string_stamp_title1);
                ((TextView)layoutStampCouponDetail.getChildAt(1)).setText(string_stamp_date1_title);
                layoutChecks = (ViewGroup)layoutStampCouponDetail.getChildAt(2);
                ((TextView)layoutChecks.getChildAt(1)).setText(string_stamp_until);
                ((TextView)layoutStampCouponDetail.getChildAt(3)).setText(string_stamp_date2_title);
                layoutChecks = (ViewGroup)layoutStampCouponDetail.getChildAt(4);
                ((TextView)layoutChecks.getChildAt(1)).setText(string_stamp_until);

                layout_stamp_coupon_detail.getChildAt(6).setBackgroundResource(drawable_bg_normal);
                layoutStampCouponDetail = (ViewGroup)layout_stamp_coupon_detail.getChildAt(7);
                layoutStampCouponDetail.setBackgroundResource(color_stamp_contents_box_background);
                applyForTitle123Layout((ViewGroup)layoutStampCouponDetail.getChildAt(0), drawable_tit_02, string_stamp_title2);
                layoutStampCouponDetail.getChildAt(2).setBackgroundResource(drawable_btn_butt_use);
                ((TextView)layoutStampCouponDetail.getChildAt(2)).setText(string_stamp_use);
                layout_stamp_coupon_detail.getChildAt(8).setBackgroundResource(drawable_bg_normal);
                layoutStampCouponDetail = (ViewGroup)layout_stamp_coupon_detail.getChildAt(9);
                layoutStampCouponDetail.setBackgroundResource(color_stamp_contents_box_background);
                applyForTitle123Layout((ViewGroup)layoutStampCouponDetail.getChildAt(0), drawable_tit_03, string_stamp_title3);

                // A 0 id hides the bottom image, as with bg_template4.
                if(drawable_bg_bottom == 0) layout_stamp_coupon_detail.getChildAt(10).setVisibility(View.GONE);
                else {
                    layout_stamp_coupon_detail.getChildAt(10).setVisibility(View.VISIBLE);
                    layout_stamp_coupon_detail.getChildAt(10).setBackgroundResource(drawable_bg_bottom);
                }
                EBookUtil.createNewDefaultResources(layout_stamp_coupon_detail.getContext());
                // Returns the flags for the chosen stamp art set; every call returns the same
                // array instance.
                return displayRule;
            }

            /**
             * Sets a section header's background, shows the title image only when the template has
             * one, and shows the title text in the title colour only when needTitle123String is
             * set.
             */
            private void applyForTitle123Layout(ViewGroup layoutTitle123, int img_tit, int string_title) {
                layoutTitle123.setBackgroundResource(img_tit);
                if(drawable_img_tit == 0) layoutTitle123.getChildAt(0).setVisibility(View.GONE);
                else {
                    layoutTitle123.getChildAt(0).setVisibility(View.VISIBLE);
                    ((ImageView)layoutTitle123.getChildAt(0)).setImageResource(drawable_img_tit);
                }
                if(needTitle123String) {
                    ((TextView) layoutTitle123.getChildAt(1)).setText(string_title);
                    ((TextView) layoutTitle123.getChildAt(1)).
                            setTextColor(EBookUtil.getColor(layoutTitle123.getContext(), color_stamp_title123_text));
                    layoutTitle123.getChildAt(1).setVisibility(View.VISIBLE);
                }
                else layoutTitle123.getChildAt(1).setVisibility(View.GONE);
            }
        }
    }
}
