package jp.cybevel.ebookset.app1.creatine7;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.ImageMenu2;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.task.EnterContactTask;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class EBookMainTop extends EBookBaseFragmentActivity implements
        EBookMenuInterface {

    private enum LAYOUT_TYPE {
        TOP, LIBRARY, MYLIB, MYLIB_EDIT, LINEUP, CATEGORY, SEARCH, MOVIE, BOARD, COMPANYINFO, REPRESENT, ENTERPRISE, QUICK, MEMBERSHIP, IMGMENU2, PRODUCTLIST,

    }

    private TextView mTxtEnterTitle;

    private ImageView mImageViewLogo;

    RelativeLayout layEnterprTop;

    private RelativeLayout layTopLogo;

    private LinearLayout layWebview;

    private ScrollView layEnterScv;

    private ImageView mLayTop;

    private GridView mGridView;

    private String previewTitle;

    private boolean mustInsideWebview = false;

    private Handler mBoardHandler;

    String beforeTelUrl;

    public int ViewWidth;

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
        switch (EBookEnterpr.themeColor) {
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

}
