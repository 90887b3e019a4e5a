package jp.cybevel.ebookset.app1.creatine7;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewAnimator;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookApplication;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.BlogData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.data.enterprise.ProductList;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.task.BookListTask;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.BillingManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface {

	public static ArrayList<ProductList> mProdcutListAdapter;
	public static ArrayList<BlogData> mBlogCommentAdapter;

	private static JSONArray jsonArrayStampContent;	// STAMP
	private static JSONArray jsonArrayNewsContent;
	private static JSONArray jsonArrayNews2Content;
	private static JSONArray jsonArrayNews3Content;
	private static JSONArray jsonArrayNews4Content;
	private static JSONArray jsonArrayNews5Content;
	private static JSONArray jsonArrayProductListContent;
	private static JSONArray jsonArrayProductNotifiListContent;
	private static JSONArray jsonArrayBlogContent;
	private static JSONArray jsonArrayBlog1Content;
	private static JSONArray jsonArrayBlog2Content;
	private static JSONArray jsonArrayCatalogueContent;
	private static JSONArray jsonArrayStamp2Content;
	private static JSONArray jsonArrayCouponContent;
	private static JSONArray jsonArrayNewCouponContent;

	private BillingManager billingManager;

	private String filename = null;
	private ViewAnimator mLayHome;
	private ImageView mLayTop;
	private int mTopimgWidth;
	private LinearLayout layYasu;
	private LinearLayout layOka;
	private boolean isIntro;
	public boolean ranOnCreate = false;
	public int ViewWidth;
	public int ViewHeight;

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

}
