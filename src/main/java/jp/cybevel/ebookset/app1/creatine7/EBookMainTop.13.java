package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.BlogData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.data.enterprise.ProductList;
import jp.cybevel.ebookset.cloud.task.CheckUptimeTask;
import jp.cybevel.ebookset.cloud.task.ImageMenuListTask;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.BillingManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface  {

	private Bitmap mMovieBitmap;

	/** 動画一覧 画像 **/
	private View.OnClickListener mMovieListener;

	private ListView mListViewBoard;

	/** 動画総ページ数 **/
	private int mMovieTotalPage;
	/** 動画画像ページめくり左ボタン **/
	private ImageButton mImgBtnPageLeft;
	/** 動画画像ページめくり右ボタン **/
	private ImageButton mImgBtnPageRight;
	private int mCurMoviePage;
	/** 画面モード (100: カバー, 101: アルバム, 102: 動画) **/
	private int mViewMode = 100;

	/** インフレーター **/
	private LayoutInflater mInflater;

	/** ライブラリーおすすめtop **/
	private LinearLayout mLinearLayLibrary;
	/** ライブラリーおすすめtop下部分リスト **/
	private LinearLayout mLinearLayLibraryList;

	/** ライブラリーおすすめtop下部分動画 **/
	private LinearLayout mLinearLayLibraryMovie;

	private View mLinBoardList;
	private View mLinBoardDetail;
	/** ボードリストのアダプター **/
	private BaseBoardAdapter mBoardAdapter;

	private String boardTitle;

	private boolean isBoard = true;
	private View mLinImageDetail;

	/** ボードの戻るボタン **/
	private View mBtnBoardBack;

	/** ライブラリー ブログボタン **/
	private LinearLayout layBlogCommentButton;
	/** ライブラリー ブログリスト表示 **/
	private LinearLayout layBlogComments;

	/** 選択したブログidx **/
	private int selectedBlogIdx;
	/** 選択したボードtype **/
	private int selectedBoardType;
	/** ブログコメント一覧 **/
	private ListView mListBlog;
	/** 商品リスト **/
	private ListView mListProductList;
	/** ボードリスト下ボタンレイアウト **/
	RelativeLayout mLayBoardBottom;
	/** ボードリスト上ボタンレイアウト **/
	RelativeLayout mLayBoardHeader;
	/** ブログコメントリスト **/
	public static ArrayList<BlogData> mBlogCommentAdapter;
	public static ArrayList<ProductList> mProdcutListAdapter;

	/** 定期購読ダイアログ **/
	Dialog mDialogBilling;
	/** アラートダイアログ **/
	Dialog mAlertDialog;
	/** 課金マネージャー **/
	private BillingManager billingManager;

	/** 画像メニューリストのハンドラー **/
	private Handler mImageMenuHandler;
	/** ボード前ページボタンのリスナー **/
	private View.OnClickListener mBoardUpListener;
	/** ボード次ページボタンのリスナー **/
	private View.OnClickListener mBoardDownListener;

	class ProductListContentAdapter extends ProductBaseBoardAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (isBoard) {
				if (mBoardList == null)
					return convertView;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.list_blog, parent, false);
				}
			}
			return convertView;
		}
	}

	private void initBoardBtn() {
		FrameLayout bottom = (FrameLayout) mInflater.inflate(R.layout.list_board_bottom, null, false);

		mLayBoardBottom = (RelativeLayout) bottom.getChildAt(0);
		mLayBoardBottom.getChildAt(0).setOnClickListener(mBoardDownListener);

		mLayBoardHeader = (RelativeLayout) findViewById(R.id.lay_board_top_btn);
		mLayBoardHeader.getChildAt(0).setOnClickListener(mBoardUpListener);

		mListViewBoard.addFooterView(bottom);
	}


	/** 画面レイアウトタイプ **/
	private enum LAYOUT_TYPE {
		/** ライブラリーおすすめtop **/
		TOP,
		/** マイライブラリー **/
		LIBRARY,
		/** マイライブラリー **/
		MYLIB,
		/** マイライブラリー新編集 **/
		MYLIB_EDIT,
		/** ショップ商品ライン **/
		LINEUP,
		/** ショップカテゴリー **/
		CATEGORY,
		/** ショップサーチ **/
		SEARCH,
		/** 動画 **/
		MOVIE,
		/** ボード **/
		BOARD,
		/** 会社概要 **/
		COMPANYINFO,
		/** 代替え **/
		REPRESENT,
		/** 法人詳細 **/
		ENTERPRISE,
		/** クイックガイド */
		QUICK,
		/** メンバーシップ */
		MEMBERSHIP,
		/** 画像メニュー2 */
		IMGMENU2,
		/** 商品リスト */
		PRODUCTLIST
	}

	/**
	 * 動画一覧おすすめを表示します.
	 *
	 * @param page
	 *            表示動画一覧ページ番号
	 */
	private void drawMovieList(int page) {
		// ページ番号が最初のページ未満または最後のページを超える場合ここで終了.
		if (page < 1) {
			return;
		}
		if (page > mMovieTotalPage) {
			return;
		}
		// オリジナル配下のレイアウトを非表示にします.
		mLinearLayLibrary.setVisibility(View.GONE);
		mLinearLayLibraryList.setVisibility(View.GONE);
		mLinearLayLibraryMovie.setVisibility(View.GONE);

		// ビューごとにリサイクルします.
		if (mViewMode == 101) {
			recycleListCover();
		} else if (mViewMode == 100) {
			recycleCover();
		} else {
			recycleMovie();
		}
		// 画面モードを動画にします.
		mViewMode = 102;
		// 画像ページめくりボタンを非表示にします.
		mImgBtnPageLeft.setVisibility(View.GONE);
		mImgBtnPageRight.setVisibility(View.GONE);

		mCurMoviePage = page;
		checkMovieList();
		ScrollView scView = (ScrollView) mLinearLayLibraryMovie.getChildAt(0);
		LinearLayout scLin = (LinearLayout) scView.getChildAt(0);
		scView.scrollTo(0, 0);
		ArrayList<String> admList = EBookData.getIns().getMovieIdxList();
		int totalSize = admList.size();
		// 1ページあたり5件
		int idx = (mCurMoviePage - 1) * 5;
		for (int i = 0; i < 5; i++) {
			// リストの大きさを越えた場合,表示しない.
			LinearLayout movieChild = (LinearLayout) ((LinearLayout) scLin.getChildAt(i)).getChildAt(0);
			if ((idx + i) < totalSize) {
				EBookUtil.LogI("EBookMainTop", "set movie list " + i);
				movieChild.setVisibility(View.VISIBLE);
				ImageView imgView = (ImageView) movieChild.getChildAt(0);
				LinearLayout infoLin = (LinearLayout) movieChild.getChildAt(1);
				TextView txtTitle = (TextView) infoLin.getChildAt(0);
				TextView txtDate = (TextView) infoLin.getChildAt(1);

				String key = admList.get(idx + i);
				// 動画サムネイル画像設定.
				try {
					Bitmap bmp = EBookData.getIns().getMovieThumb(this, key);
					if (bmp != null) {
						imgView.setImageBitmap(bmp);
					} else {
						imgView.setImageBitmap(mMovieBitmap);
					}
					// タグに動画IDを格納.
					imgView.setTag(key);
					imgView.setOnClickListener(mMovieListener);

				} catch (Exception e) {
					e.printStackTrace();
				}
				// 動画タイトル設定.
				txtTitle.setText((CharSequence) ((HashMap) EBookData.getIns().getMovieList().get(key)).get(EBookData.MovieElement.title.toString()));
				// 動画日付設定.
				txtDate.setText((CharSequence) ((HashMap) EBookData.getIns().getMovieList().get(key)).get(EBookData.MovieElement.date.toString()));
			} else {
				// 1つでも次の表示するものがなければ消す.
				EBookUtil.LogI("EBookMainTop", "disable movie list " + i);
				movieChild.setVisibility(View.INVISIBLE);
			}
		}
		// 動画レイアウトListを表示します.
		mLinearLayLibraryMovie.setVisibility(View.VISIBLE);
	}

	/**
	 * 動画一覧を表示します.
	 */
	public void showMovieList() {
		setLayout(LAYOUT_TYPE.MOVIE);
		drawMovieList(1);
	}

	/**
	 * 動画一覧アップチェック
	 */
	public void checkUptimeMovie() {
		new CheckUptimeTask(this, CheckUptimeTask.CheckType.MOVIE, EBookData.getUptimeMovie()).execute("");
	}

	private void dismissOrderDialog() {
		if (mDialogBilling != null && mDialogBilling.isShowing()) {
			mDialogBilling.dismiss();
		}
	}

	public void showSubscribeAlert() {
		mDialogBilling = new Dialog(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View mLayAlert = inflater.inflate(R.layout.dialog_subscribe, null);
		mLayAlert.findViewById(R.id.btn_subscribe_continue).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissOrderDialog();
				if (EBookMainTop.this.billingManager != null)
					EBookMainTop.this.billingManager.subscribe();
			}
		});
		mLayAlert.findViewById(R.id.btn_subscribe_restore).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (EBookMainTop.this.billingManager != null)
					EBookMainTop.this.billingManager.onPurchaseHistoryRestored();
			}
		});
		mLayAlert.findViewById(R.id.btn_subscribe_privacy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/privacypolicy.html"));
				EBookMainTop.this.startActivity(mBrowserIntent);
			}
		});
		mLayAlert.findViewById(R.id.btn_subscribe_termofservice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/Portals/0/images/termsofuse/terms_INOS.pdf"));
				EBookMainTop.this.startActivity(mBrowserIntent);
			}
		});
		mDialogBilling.setContentView(mLayAlert);

		mDialogBilling.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));

		WindowManager.LayoutParams params = mDialogBilling.getWindow()
				.getAttributes();

		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mDialogBilling.getWindow().setAttributes(params);
		mDialogBilling.setCancelable(true);
		mDialogBilling.show();
	}

	private void dismissAlertDialog() {
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
	}

	public void showPushAlertDialog() {
		getIntent().getStringExtra("link");
		getIntent().getStringExtra("link_title");
		String type = getIntent().getStringExtra("type");
		String title = getIntent().getStringExtra("title");
		String desc = getIntent().getStringExtra("body");
		String mediaUrl = getIntent().getStringExtra("mediaUrl");

		mAlertDialog = new Dialog(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View mLayAlert = inflater.inflate(R.layout.dialog_alert, null);
		TextView tv_title=mLayAlert.findViewById(R.id.tv_title);
		tv_title.setText(title);
		TextView tv_desc=mLayAlert.findViewById(R.id.tv_message);
		tv_desc.setText(desc);
		ImageView imageView=mLayAlert.findViewById(R.id.iv_image);
		EBookUtil.startThreadForBitmapResponse(mediaUrl,"",null, new EBookUtil.RunnableWithBitmapResponse() {
			@Override
			public boolean run(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
				return true;
			}
		},true);
		if (type.equals("coupon")) {
			Button btnOk=mLayAlert.findViewById(R.id.btn_ok);
			btnOk.setVisibility(View.VISIBLE);
			mLayAlert.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String idx = "&idx=" + getIntent().getStringExtra("idx");
					new JsonEnterpriseTask(EBookMainTop.this, null, "insertPushCoupon", idx, new JsonEnterpriseTask.RunnableOnPostExecute() {
						@Override
						public void run(JsonEnterpriseTask.FAILURE_CONTENT result) {

							if (result == null) {
								AlertDialog.Builder builder = new AlertDialog.Builder(EBookMainTop.this);
								builder.setTitle("お知らせ").setMessage("クーポンが登録されました。\nアプリのクーポンページでご確認下さい。");
								AlertDialog mAlertDialog = builder.create();
								mAlertDialog.show();
							}
							//表示後にダイアログを消す
							dismissAlertDialog();
						}
					}).execute();
				}
			});
		}else{
			Button btnOk=mLayAlert.findViewById(R.id.btn_ok);
			btnOk.setVisibility(View.GONE);
		}
		mLayAlert.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAlertDialog();

			}
		});
		mAlertDialog.setContentView(mLayAlert);

		mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));

		WindowManager.LayoutParams params = mAlertDialog.getWindow()
				.getAttributes();

		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mAlertDialog.getWindow().setAttributes(params);
		mAlertDialog.setCancelable(true);
		mAlertDialog.show();
	}

	/**
	 * ボードアップチェック
	 */
	public void checkUptimeBoard(String title, int type) {
		selectedBoardType = type;
		setBoardDetail(false);
		TextView txtBoardTitle = (TextView) findViewById(R.id.board_title);
		txtBoardTitle.setText(title);
		// ブログ1・ブログ2は定期購読者のみ閲覧可能
		if (selectedBoardType == 7 || selectedBoardType == 8) {
			if (EBookCommonData.getIns().getuserId().equals("sample_user")) {
				SharedPreferences prefs = getSharedPreferences("pref", Context.MODE_PRIVATE);
				Boolean isSubscribed = prefs.getBoolean("SHARED_KEY_USER_SUBSCRIBE", false);
				if (!isSubscribed) {
					DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showSubscribeAlert();
						}
					};
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(EBookMainTop.this);
					String str = "該当メニューは定期購読者のみ閲覧できます。" + "\n" + "NOTE,INOS onlyのメニューを閲覧できます。" + "\n" + "定期購読を申し込みますか？";
					alertDialog
							.setTitle("通知")
							.setMessage(str)
							.setPositiveButton("確認", dialogButtonClickListener)
							.setNegativeButton("取消", null)
							.show();
					return;
				}
				if (selectedBoardType == 7) {
					new JsonEnterpriseTask(this, null, "useLogin", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
						@Override
						public void run(JsonEnterpriseTask.FAILURE_CONTENT content) {
							if (content==null){
								startMemberLogin();
							}else {
								startSurveyActivity(false);
								findViewById(R.id.lay_member_login).setVisibility(View.GONE);
								CheckUptimeTask task = new CheckUptimeTask(EBookMainTop.this, CheckUptimeTask.CheckType.NEWS.setNumber(7), EBookData.getUptimeNews());
								task.execute("");
							}
						}
					}).execute();
					return;
				}
			}
		}
		if (selectedBoardType == 10) {
			new JsonEnterpriseTask(this, DataManager.MENU_TYPE.product_list, "get_cus_product_list", String.valueOf(selectedBlogIdx), new JsonEnterpriseTask.RunnableOnPostExecute() {
				@Override
				public void run(JsonEnterpriseTask.FAILURE_CONTENT content) {
					if (content == null) {
						if (mProdcutListAdapter != null && mProdcutListAdapter.size() > 0) {
							mListProductList.setAdapter(new BlogCommentAdapter());
							getListViewSize(mListProductList);
						}
					}
					showBoard(10);
				}
			}).execute();
		} else {
			CheckUptimeTask task = new CheckUptimeTask(this, CheckUptimeTask.CheckType.NEWS.setNumber(selectedBoardType), EBookData.getUptimeNews());
			task.execute("");
		}
	}

	public void imageMenuList(String title) {
		setBoardDetail(false);
		boardTitle = title;
		if (EBookData.IS_BOARD_CONTENT) {
			mBoardAdapter = new BoardContentAdapter();
		} else {
			mBoardAdapter = new BoardAdapter();
		}
		mListViewBoard.setAdapter(mBoardAdapter);
		isBoard = false;
		TextView txtBoardTitle = (TextView) findViewById(R.id.board_title);
		txtBoardTitle.setText(title);

		// 画像メニューリストAPI
		new ImageMenuListTask(this, mImageMenuHandler).execute(title);
	}

	private void setBoardDetail(boolean isDetail) {
		if (!isBoard) {
			TextView txtBoardTitle = (TextView) findViewById(R.id.board_title);
			txtBoardTitle.setText(boardTitle);
		}
		mLinImageDetail.setVisibility(View.GONE);
		if (isDetail) {
			mLinBoardDetail.setVisibility(View.VISIBLE);
			mLinBoardList.setVisibility(View.GONE);
			mBtnBoardBack.setVisibility(View.VISIBLE);
			// ブログ系(6〜8, 10)はコメントを表示
			if (selectedBoardType > 5 && selectedBoardType != 9) {
				layBlogComments.setVisibility(View.VISIBLE);
				layBlogCommentButton.setVisibility(View.VISIBLE);

				updateBlogComment();
			} else {
				layBlogComments.setVisibility(View.GONE);
				layBlogCommentButton.setVisibility(View.GONE);
			}
		} else {
			mLinBoardDetail.setVisibility(View.GONE);
			mLinBoardList.setVisibility(View.VISIBLE);
			mBtnBoardBack.setVisibility(View.GONE);
		}
	}

	private void updateBlogComment() {
		String apiName = "";
		switch (selectedBoardType) {
		case 6: {
			apiName = "get_comment";
			break;
		}
		case 7: {
			apiName = "get_comment1";
			break;
		}
		case 8: {
			apiName = "get_comment2";
			break;
		}
		default: {
			break;
		}
		}

		new JsonEnterpriseTask(this, null, apiName, String.valueOf(selectedBlogIdx), new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT content) {
				if (content == null) {
					if (mBlogCommentAdapter != null && mBlogCommentAdapter.size() > 0) {
						mListBlog.setAdapter(new BlogCommentAdapter());
						getListViewSize(mListBlog);
					}
				}
			}
		}).execute();
	}

	public void showBoard(int selectedType) {
		switch (selectedType) {
		case 1:
			setNewsContent();
			break;
		case 2:
			setNews2Content();
			break;
		case 3:
			setNews3Content();
			break;
		case 4:
			setNews4Content();
			break;
		case 5:
			setNews5Content();
			break;
		case 9:
			setProductNotiListContent();
			break;
		case 10:
			setProductListContent();
			break;
		case 6:
			setBlogContent();
			break;
		case 7:
			setBlog1Content();
			break;
		case 8:
			setBlog2Content();
			break;
		default:
			throw new IllegalArgumentException();
		}
		isBoard = true;
		if (EBookData.IS_BOARD_CONTENT) {
			if (selectedType == 6 || selectedType == 7 || selectedType == 8) {
				mBoardAdapter = new BlogContentAdapter();
			} else if (selectedType != 10) {
				mBoardAdapter = new BoardContentAdapter();
			}
		} else {
			mBoardAdapter = new BoardAdapter();
		}
		if (selectedType == 10) {
			mListViewBoard.setAdapter(new ProductListContentAdapter());
			setLayout(LAYOUT_TYPE.PRODUCTLIST);
		} else {
			mListViewBoard.setAdapter(mBoardAdapter);
			setLayout(LAYOUT_TYPE.BOARD);
		}
	}

	private void checkBoardBtn() {
		mLayBoardBottom.setVisibility(View.GONE);
		mLayBoardHeader.setVisibility(View.GONE);

		if (EBookData.getCurBoardPage() < EBookData.getTotalBoardPage()) {
			mLayBoardBottom.setVisibility(View.VISIBLE);
		}
		if (EBookData.getCurBoardPage() > 1) {
			mLayBoardHeader.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Save the stamp user id to sharedPreference
	 * @param context
	 * @param stamp_user_id
     */
	public static void setStampUserId(Context context, String stamp_user_id){
		SharedPreferences SP= context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		SP.edit().putString("stamp_user_id",stamp_user_id).apply();
	}

	/**
	 * Retrieve the stamp user id from shared pref
	 * @param context
	 * @return
     */
	public static String getStampUserId(Context context){
		SharedPreferences SP= context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		return SP.getString("stamp_user_id", "");
	}

	private String getMemberID(Context context){
		String key=EBookCommonData.getIns().getuserId()+"_member_id";
		return context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString(key,"");
	}
	private String getMemberPW(Context context){
		String key=EBookCommonData.getIns().getuserId()+"_member_pw";
		return context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString(key,"");
	}
	private void setMemberID(Context context,String member_id){
		String key=EBookCommonData.getIns().getuserId()+"_member_id";
		context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString(key,member_id).apply();
	}
	private void setMemberPW(Context context,String member_pw){
		String key=EBookCommonData.getIns().getuserId()+"_member_pw";
		context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString(key,member_pw).apply();
	}
}
