/*
 * Fills a store detail screen from the static jsonObjectInfo, which must be assigned before this
 * activity starts. setViews reads every field inside one try block and keeps the coordinates,
 * website and phone number in fields for the button handlers. If the JSON flags a coupon, it also
 * shows that coupon and loads its image. When the coupon is in use, a tap on its image runs a
 * confirmation dialog and then useCoupon1. Image URLs are collected into an array that a
 * PagerAdapter later pages through, loading each image on a background thread.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//店舗詳細画面
public class EBookStore2DetailActivity extends EBookBaseLayoutActivity {
	private static final String TAG = "EBookStore2DetailActivity";
	
	/**
	 * Static so the caller can hand over the store record before the launch; setViews reads it
	 * without a null check.
	 */
	public static JSONObject jsonObjectInfo;
	
	/**
	 * Filled in setViews and used later by the route, web and phone handlers. If parsing fails
	 * early, they keep their defaults: 0.0 for the coordinates and null for the strings.
	 */
	private double latitude;
	private double longitude;
	private String webUrl;
	private String tel;
	
	/**
	 * Coupon state captured in setViews; mIdxCoupon is what the tap on the coupon image sends to
	 * the use-coupon request.
	 */
	private String mIdxCoupon;
	private String mTitleCoupon;
	private ImageView mImgCoupon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store2_detail);
		setViews();
	}
	
	private void setViews() {
		final String[] IMAGE_URLS;
		
		// Any missing key throws JSONException, which ends setViews; views filled before the
		// failing key keep their text.
		try {
			latitude = jsonObjectInfo.getDouble("latitude");
			longitude = jsonObjectInfo.getDouble("longitude");
			
			webUrl = jsonObjectInfo.getString("store_web");
			tel = jsonObjectInfo.getString("store_tel");
			
			//ビューページャーへの画像の表示をするための準備
			JSONArray js = jsonObjectInfo.getJSONArray("imgs");
			IMAGE_URLS = new String[js.length()];
			for (int i = 0, length = IMAGE_URLS.length; i < length; ++i) {
				// Each entry is appended to the common base URL with a slash, so an entry "a.jpg"
				// becomes base + "/a.jpg".
				IMAGE_URLS[i] = EBookCommonData.getIns().getUrl() + "/" + js.getString(i);
			}
			
			//店舗名
			String storeName = jsonObjectInfo.getString("store_name");
			setViewsForTheme(storeName);
			//店舗情報
			String storeInfo = jsonObjectInfo.getString("store_info");
			TextView textViewInformation = (TextView) findViewById(R.id.textViewInformation);
			textViewInformation.setText(storeInfo);
			
			//営業時間
			String nearNameValue = jsonObjectInfo.getString("store_business_hour");
			TextView textView = (TextView) findViewById(R.id.textViewBusinessHour);
			textView.setText(nearNameValue);

            //アクセス
            String storeAccess = jsonObjectInfo.getString("store_access");
            textView = (TextView) findViewById(R.id.textViewAccess);
            textView.setText(storeAccess);

			//住所
			String address = jsonObjectInfo.getString("store_address");
			textView = (TextView) findViewById(R.id.textViewAddress);
			textView.setText(address);
			//ホームページ
			String webOfficial = webUrl;			
			textView = (TextView) findViewById(R.id.textViewWeb);
			textView.setText(webOfficial);
			
			//電話番号
			String storeTel = tel;
			textView = (TextView) findViewById(R.id.textViewTel);
			textView.setText(storeTel);

			//クーポン1の設定(店舗のクーポンを表示)
			LinearLayout mLLCoupon = (LinearLayout)findViewById(R.id.ll_coupon);
			String useCoupon = jsonObjectInfo.getString("coupon");
			// The coupon section is shown only when "coupon" is exactly the string "1"; any other
			// value hides it.
			if(useCoupon != null && useCoupon.equals("1"))
			{
				mLLCoupon.setVisibility(View.VISIBLE);
				//mIdxCoupon 店舗クーポンのidx
				mIdxCoupon = jsonObjectInfo.getString("idx");
                String strNoRestriction = getString(R.string.coupon1_no_restriction);
				//開始日 start_date
				textView = (TextView)findViewById(R.id.textViewStartDate);
				String applyTime = "";
                // A JSON null start or end date is shown as the no-restriction text instead of the
                // literal value.
                if(jsonObjectInfo.isNull("start_date")){
                    applyTime = strNoRestriction;
                }else{
				    applyTime = jsonObjectInfo.getString("start_date");
                }
				textView.setText(applyTime);
				//終了日 end_date
				textView = (TextView)findViewById(R.id.textViewEndDate);
				String expTime = "";
                if(jsonObjectInfo.isNull("end_date")){
                    expTime = strNoRestriction;
                }else{
				    expTime = jsonObjectInfo.getString("end_date");
                }
				textView.setText(expTime);
				//利用回数 numofuse, use_count
				textView = (TextView)findViewById(R.id.textViewUseCount);
				String numofuse = jsonObjectInfo.getString("numofuse");//最大回数が0の場合は無制限
				String used = jsonObjectInfo.getString("use_count");
				// A numofuse of "0" means unlimited, so only the used count appears; otherwise,
				// used 2 of 5 shows as "( 2 / 5 )".
				if(numofuse.equals("0")) textView.setText(used);
				else textView.setText("( " + used + " / " + numofuse + " )");
				//クーポン1内容
				//①クーポン1のタイトル
				mTitleCoupon = "";
				String titleCoupon = jsonObjectInfo.getString("coupon_title");
				mTitleCoupon = titleCoupon;//クーポンタイトルを設定
				textView = (TextView)findViewById(R.id.textViewTitle1);
				textView.setText(titleCoupon);
				//②クーポン1の説明
				String contentCoupon = jsonObjectInfo.getString("coupon_content");
				textView = (TextView)findViewById(R.id.textViewDescription1);
				textView.setText(contentCoupon);
				//クーポン画像1
				final String cpImg = jsonObjectInfo.getString("cp_img");
				// With no coupon image, nothing is loaded and no tap listener is attached, so the
				// coupon cannot be used from this screen.
				if(cpImg == null || cpImg.equals(""))
				{
				}
				else
				{
					EBookAddData ebookAddData = EBookAddData.getIns();
					String url = ebookAddData.getUrlImage(cpImg);
					String params = ebookAddData.getParamImage();
					mImgCoupon = (ImageView)findViewById(R.id.ImageView_coupon1);

					// The coupon image uses the parameters and URL builder from EBookAddData,
					// unlike the pager images, which pass an empty parameter string.
					EBookUtil.startThreadForBitmapResponse(url, params, null, new EBookUtil.RunnableWithBitmapResponse() {
						@Override
						public boolean run(Bitmap bitmap) {
							mImgCoupon.setImageBitmap(bitmap);
							return true;
						}
					}, true);
					
					String isUsing = jsonObjectInfo.getString("isUsing");
					// The tap-to-use listener is attached only when isUsing is "1"; otherwise the
					// image is display-only.
					if(isUsing.equals("1"))
					{
						mImgCoupon.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showUseCoupon1ConfirmDialog(mIdxCoupon);
							}
						});
					}
				}
				
			}
			else //クーポンを利用しない場合、非表示とする
			{
				mLLCoupon.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			// On a parse error, setViews returns before building the image pager.
			EBookUtil.LogE(TAG, "error " + e.getMessage());
			return;
		}

		//画像
		FrameLayout frameLayoutViewpagerAndRadiogroup = (FrameLayout) findViewById(R.id.layoutViewpagerAndRadiogroup);
		// The adapter closes over IMAGE_URLS, so the page count equals the number of entries in
		// the "imgs" array.
		EBookUtil.applyViewPagerAndRadioGroup(frameLayoutViewpagerAndRadiogroup, new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(container.getContext());
				applyImageView(imageView, IMAGE_URLS[position]);
				container.addView(imageView);
				return imageView;
			}
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself, so the page view and its key
				// object are the same instance.
				return view == object;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
			
			@Override
			public int getCount() {
				return IMAGE_URLS.length;
			}
		}, 5000);
		
	}
	
	/**
	 * Shows the store2 drawable as a placeholder until the background download delivers a bitmap
	 * to replace it.
	 */
	private static void applyImageView(final ImageView imageView, String imageUrl) {
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(R.drawable.store2);
		
		EBookUtil.startThreadForBitmapResponse(imageUrl, "", null, new EBookUtil.RunnableWithBitmapResponse() {
			@Override
			public boolean run(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
				return true;
			}
		}, true);
	}
	
	//ルート検索ボタン
	public void onClickButtonRouteSearch(View v) {
		//店舗の位置へナビゲーション
		startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("google.navigation:q=" + latitude + "," + longitude)));
	}
	//ホームページボタン
	public void onClickButtonWebpage(View v) {
		//保存したHPのリンク
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
	}
	
	//電話アイコンクリック
	public void onClickButtonTel(View v)
	{
		// The contact is stored first, so it already holds this store's number when exeContactTel
		// is invoked on the main object.
		DataManager.setContact(tel);
		EBookCommonData.getEBookMain().exeContactTel();
	}

	//クーポン1を利用する際の確認ダイアログ表示
	public void showUseCoupon1ConfirmDialog(final String idx) {
		// Confirming runs useCoupon1 with the idx captured when the dialog was built.
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				useCoupon1(idx);
			}
		};

		new AlertDialog.Builder(this).setTitle(R.string.coupon1_use_of_coupon)
				.setMessage(R.string.coupon1_use_description_before).setPositiveButton(R.string.coupon1_use, okListener)
				.setNegativeButton(R.string.coupon1_cancel, null).show();
	}
	
	//クーポン1を利用
	public void useCoupon1(String idx)
	{
		// Sends the coupon idx as the single parameter of the useStoreCoupon1 request.
		JsonEnterpriseTask task = new JsonEnterpriseTask(this, null, "useStoreCoupon1", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
				// Any failure shows the same toast; a null failureContent means success and opens
				// the thank-you dialog. The use-count text on screen is not refreshed here.
				if (failureContent != null) {
					switch (failureContent) {
						default:
							showToast(R.string.msg_get_company_fail);
							break;
					}
				} else {
					new AlertDialog.Builder(EBookStore2DetailActivity.this).setTitle(R.string.coupon1_notice)
						.setMessage(R.string.coupon1_thanks).show();
				}
			}

		});
		task.execute(new String[] { idx });
	}
	
	/**
	 * Short toast helper that takes a string resource id.
	 */
	public void showToast(int res) {
		Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
	}
}
