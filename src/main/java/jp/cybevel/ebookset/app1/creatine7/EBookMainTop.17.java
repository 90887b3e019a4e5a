package jp.cybevel.ebookset.app1.creatine7;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.BlogData;
import jp.cybevel.ebookset.cloud.data.BoardData;
import jp.cybevel.ebookset.cloud.data.ImageMenu2;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.data.enterprise.ProductList;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.ImageLoader;

public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface {

	public int ViewWidth;
	private ArrayList<HashMap<String,String>> mImageMenuList;
	private ArrayList<BoardData> mBoardList;
	private HashMap<String, String> mCategoryAdapterList;
	private ArrayList<String> mCategoryAdapterOrder;
	private LayoutInflater mInflater;
	private ListView mListViewBoard;
	private String previewTitle;
	private boolean isBoard = true;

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

	public static ArrayList<BlogData> mBlogCommentAdapter;
	public static ArrayList<ProductList> mProdcutListAdapter;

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

	private enum LIB_TYPE {
		LIB_DEFAULT,
		LIB_LIGHT,
		LIB_MY
	}

	private enum LAYOUT_TYPE {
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
		PRODUCTLIST
	}
}
