package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.task.BookListTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EBookMainTop extends EBookBaseFragmentActivity implements
		EBookMenuInterface {

	private enum LIB_TYPE {
		LIB_DEFAULT, LIB_LIGHT, LIB_MY
	};

	private enum LAYOUT_TYPE {
		TOP, LIBRARY, MYLIB, MYLIB_EDIT, LINEUP,
		CATEGORY, SEARCH, MOVIE, BOARD, COMPANYINFO, REPRESENT, ENTERPRISE, QUICK,
		MEMBERSHIP, IMGMENU2, PRODUCTLIST
	};

	private int mViewMode = 100;
	private boolean mIsLibList = false;
	private String mLibMode;

	// --- category ---
	private String mCategoryId = null;
	// ---

	private LinearLayout mLinearLayLibrary;
	private LinearLayout mLinearLayLibraryList;
	private LIB_TYPE mLibType = LIB_TYPE.LIB_DEFAULT;
	private int mTotalPageList = 1;
	private int mTotalPageListLight = 1;
	private int mCurPageList = 1;
	private int mTotalPageLight = 1;
	private int mCurPage = 1;
	private int mCurMoviePage;
	private int mMovieTotalPage;


	// --- category ---
	private ImageButton mImgBtnPageLeft;
	private ImageButton mImgBtnPageRight;
	private ImageButton mImgBtnPageUp;
	private ImageButton mImgBtnPageDown;
	TextView mTxtMainTitle;

	String mCateState;
	TextView mTxtCateTitle;
	private ListView mListViewCategory;
	private LinearLayout mLinCateAll;

	private HashMap<String, String> mCategoryAdapterList;
	private ArrayList<String> mCategoryAdapterOrder;
	private CategotyAdapter mCategoryAdapter;

	private void drawLibGridLight(int page) {

		int cellCount = 0;
		int totalPage = 0;
		int intStartRecNo = 0;
		ArrayList<String> lstCode;

		mLinearLayLibrary.setVisibility(View.GONE);
		mLinearLayLibraryList.setVisibility(View.GONE);
		mImgBtnPageUp.setVisibility(View.GONE);
		mImgBtnPageDown.setVisibility(View.GONE);

		// The previous screen's bitmaps are released according to the old mode before mViewMode is
		// overwritten below. Reordering these steps would recycle the wrong view.
		if (mViewMode == 101) {
			recycleListCover();
		} else if (mViewMode == 100) {
			recycleCover();
		}else{
			recycleMovie();
		}

		mLibType = LIB_TYPE.LIB_LIGHT;
		mViewMode = 100;
		mIsLibList = false;

		if (EBookDataViewer.isSecretMode() == true) {
			lstCode = EBookData.getIns().getBookListLightSecretCodeTable();
		} else {
			lstCode = EBookData.getIns().getBookListLightCodeTable();
		}

		cellCount = mLinearLayLibrary.getChildCount();
		int recCount = lstCode.size();
		// The grid is taken to be square: the row count is used for the column count too. With 3
		// rows a page holds 9 books. A row with fewer children only leaves its last record numbers
		// unshown.
		int pageRecCount = cellCount * cellCount;

		// 総ページ数を求める
		mTotalPageLight = (int) Math.ceil((double) recCount / pageRecCount);
		if (mTotalPageLight < 1) {
			mTotalPageLight = 1;
		}
		// Out-of-range requests are clamped, not rejected, so callers may pass mCurPage + 1 or - 1
		// freely.
		if (page > mTotalPageLight) {
			mCurPage = mTotalPageLight;
		} else if (page < 1) {
			mCurPage = 1;
		} else {
			mCurPage = page;
		}

		checkPageLight();

		totalPage = mCurPage;
		intStartRecNo = pageRecCount * (totalPage - 1);

		LinearLayout lineLay;
		LinearLayout cellLay;
		ImageView imgvCover;
		TextView txtTitle;
		int num = 0;
		Bitmap bimg;
		ArrayList<String> excList = EBookData.getIns().getNewExcCodeTable();
		for (int gap = 0; gap < cellCount; gap++) {
			lineLay = (LinearLayout) mLinearLayLibrary.getChildAt(gap);
			int cellcnt = lineLay.getChildCount();
			for (int cel = 0; cel < cellcnt; cel++) {
				// Cell index is row-major. A row uses cellCount slots, so with 3 rows and page 2
				// (start 9) the cell at row 1, column 2 maps to record 9 + 3 + 2 = 14.
				num = (gap * cellCount) + cel + intStartRecNo;
				cellLay = (LinearLayout) lineLay.getChildAt(cel);
				FrameLayout frm1 = (FrameLayout) cellLay.getChildAt(1);
				txtTitle = (TextView) cellLay.getChildAt(0);
				imgvCover = (ImageView) frm1.getChildAt(0);
				EBookUtil.LogI("EBookMainTop", "drawGrid " + gap + " " + cel);

				String downtime = null;
				if (num < recCount) {
					String code = null;
					HashMap<String, String> bookMap = null;
					// If the code has no entry in the book list, bookMap stays null, the cell is
					// hidden here, and each try block below fails silently. A missing book
					// therefore never aborts the page.
					try {
						code = lstCode.get(num);
						bookMap = (HashMap<String, String>) EBookData.getIns().getBookList().get(code);
						bimg = EBookData.getIns().getCoverImage(EBookMainTop.this, code);
						imgvCover.setImageBitmap(bimg);

						setListListener(imgvCover, code);

						imgvCover.setVisibility(View.VISIBLE);

						txtTitle.setText(bookMap
								.get(EBookData.BookListElement.title.toString()));
						txtTitle.setVisibility(View.VISIBLE);

						EBookUtil.LogI("EBookMainTop",
								"set image drawGrid " + gap + " " + cel + " "
										+ ((bimg == null) ? "null" : "not null"));
					} catch (Exception e) {
						EBookUtil.LogE("EBookMainTop", "ERROR set image drawGrid " + gap
								+ " " + cel);
						imgvCover.setVisibility(View.INVISIBLE);
						txtTitle.setVisibility(View.GONE);
					}

					try {
						downtime = bookMap
								.get(EBookData.BookListElement.updowntime
										.toString());

						if (downtime != null) {
							EBookUtil.LogI("EBookMainTop", "downTime " + downtime + " code " + code);
							// The update badge shows when the local download time differs from the
							// server file time. The "!@update" tag marks the cover so its listener
							// can treat a tap as a refresh.
							if (!downtime.equals(bookMap
									.get(EBookData.BookListElement.upfiletime
											.toString()))) {
								// Badge overlays are found by position inside the cover frame: 2
								// is update, 3 is new and 4 is downloaded. The layout must keep
								// this child order.
								frm1.getChildAt(2).setVisibility(View.VISIBLE);
								EBookUtil.LogI("EBookMainTop", "refresh down file " + code);
								imgvCover.setTag("!@update");
							}
						}
					} catch (Exception e) {
					}

					try {
						// The "new" badge is suppressed for codes in the exclusion table even when
						// the flag is "Y".
						if ("Y".equals(bookMap
								.get(EBookData.BookListElement.isnew.toString()))
								&& (excList.contains(code) == false)) {
							frm1.getChildAt(3).setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
					}

					try {
						String strDownloaded = (String) bookMap
								.get(EBookData.BookListElement.isdown
										.toString());
						if ("Y".equals(strDownloaded)) {
							frm1.getChildAt(4).setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
					}

				} else {
					imgvCover.setVisibility(View.INVISIBLE);
					txtTitle.setVisibility(View.GONE);
				}

			}

		}

		mLinearLayLibrary.setVisibility(View.VISIBLE);
	}

	private void drawLibList(int page) {

		// リスト
		processPageList();
		// Clamps to the last page first and then to 1. With zero pages the result is 1.
		mCurPageList = (page > mTotalPageList ? mTotalPageList : page);
		if (mCurPageList < 1) {
			mCurPageList = 1;
		}
		checkPageList();

		// 前画面を破棄
		if (mViewMode == 101) {
			recycleListCover();
		} else if (mViewMode == 100) {
			recycleCover();
		}else{
			recycleMovie();
		}

		mIsLibList = true;
		mViewMode = 101;
		mLibMode = "lib_normal";
		mLibType = LIB_TYPE.LIB_DEFAULT;

		// This is called again after mViewMode and mLibType change. It repeats the earlier call,
		// which ran before the recycle.
		checkPageList();

		mLinearLayLibrary.setVisibility(View.GONE);
		mLinearLayLibraryList.setVisibility(View.GONE);
		mImgBtnPageLeft.setVisibility(View.GONE);
		mImgBtnPageRight.setVisibility(View.GONE);

		ScrollView scrlList = (ScrollView) mLinearLayLibraryList.getChildAt(0);
		LinearLayout gridLibraryLList = (LinearLayout) scrlList.getChildAt(0);

		ArrayList<String> lstCode;
		if (EBookDataViewer.isSecretMode() == true) {
			lstCode = EBookData.getIns().getBookListSecretCodeTable();
		} else {
			lstCode = EBookData.getIns().getBookListCodeTable();
		}
		int recCount = lstCode.size();
		scrlList.fullScroll(ScrollView.FOCUS_UP);
		int num = 0;
		ArrayList<String> excList = EBookData.getIns().getNewExcCodeTable();
		for (int cnt = 0; cnt < 5; cnt++) {
			// The list view has five fixed rows per page. For example, page 3 shows records 10
			// through 14. Rows past the end are made INVISIBLE rather than GONE, so the layout
			// height stays constant.
			num = (5 * (mCurPageList - 1)) + cnt;
			LinearLayout linList = (LinearLayout) gridLibraryLList
					.getChildAt(cnt);
			LinearLayout linLinfo = (LinearLayout) linList.getChildAt(0);
			if (num < recCount) {

				ImageView imgList;
				FrameLayout frm0 = (FrameLayout) linLinfo.getChildAt(0);
				imgList = (ImageView) frm0.getChildAt(0);
				LinearLayout linRTitle = (LinearLayout) linLinfo.getChildAt(1);

				TextView txtTitle0 = (TextView) linRTitle.getChildAt(0);

				TextView txtPublisher = (TextView) ((LinearLayout) linRTitle
						.getChildAt(1)).getChildAt(1);

				TextView txtAuthor = (TextView) ((LinearLayout) linRTitle
						.getChildAt(2)).getChildAt(1);

				// Unlike the grid, this lookup sits outside any try block. Only failures in the
				// cover and badge steps are caught.
				String code = lstCode.get(num);
				HashMap<String, String> bookMap = (HashMap<String, String>) EBookData.getIns().getBookList().get(code);
				try {
					Bitmap bimg = EBookData.getIns().getCoverImage(EBookMainTop.this, code);
					imgList.setImageBitmap(bimg);
					setListListener(imgList, code);
					String downtime = bookMap
							.get(EBookData.BookListElement.updowntime
									.toString());

					if (downtime != null) {
						EBookUtil.LogI("EBookMainTop", "downTime " + downtime + " code " + code);
						if (!downtime.equals(bookMap
								.get(EBookData.BookListElement.upfiletime
										.toString()))) {
							// In list rows the frame indices are shifted by one from the grid: 1
							// is update, 2 is new and 3 is downloaded.
							frm0.getChildAt(1).setVisibility(View.VISIBLE);
							EBookUtil.LogI("EBookMainTop", "refresh down file " + code);
							imgList.setTag("!@update");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();

				}

				try {
					if ("Y".equals(bookMap
							.get(EBookData.BookListElement.isnew.toString()))
							&& (excList.contains(code) == false)) {
						frm0.getChildAt(2).setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
				}

				try {
					String strDownloaded = (String) bookMap
							.get(EBookData.BookListElement.isdown
									.toString());
					if ("Y".equals(strDownloaded)) {
						frm0.getChildAt(3).setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
				}

				// These setText calls run outside any try block, so a code missing from the book
				// list fails here.
				txtTitle0.setText(bookMap
						.get(EBookData.BookListElement.title.toString()));

				txtPublisher.setText(bookMap
						.get(EBookData.BookListElement.publisher.toString()));

				txtAuthor.setText(bookMap
						.get(EBookData.BookListElement.author.toString()));

				linLinfo.setVisibility(View.VISIBLE);
			} else {
				linLinfo.setVisibility(View.INVISIBLE);
			}

		}
		mLinearLayLibraryList.setVisibility(View.VISIBLE);

	}

	/**
	 * This is the same five-row paging as drawLibList but over the light code tables. It sets no
	 * new badge and does not touch mLibMode.
	 */
	private void drawLibListLight(int page) {

		// リスト
		processPageListLight();
		mCurPageList = (page > mTotalPageListLight ? mTotalPageListLight : page);
		if (mCurPageList < 1) {
			mCurPageList = 1;
		}
		checkPageListLight();

		// 前画面を破棄
		if (mViewMode == 101) {
			recycleListCover();
		} else if (mViewMode == 100) {
			recycleCover();
		}else{
			recycleMovie();
		}

		mIsLibList = true;
		mViewMode = 101;
		mLibType = LIB_TYPE.LIB_LIGHT;

		mLinearLayLibrary.setVisibility(View.GONE);
		mLinearLayLibraryList.setVisibility(View.GONE);
		mImgBtnPageLeft.setVisibility(View.GONE);
		mImgBtnPageRight.setVisibility(View.GONE);

		ScrollView scrlList = (ScrollView) mLinearLayLibraryList.getChildAt(0);
		LinearLayout gridLibraryLList = (LinearLayout) scrlList.getChildAt(0);
		ArrayList<String> lstCode;
		if (EBookDataViewer.isSecretMode() == true) {
			lstCode = EBookData.getIns().getBookListLightSecretCodeTable();
		} else {
			lstCode = EBookData.getIns().getBookListLightCodeTable();
		}
		int recCount = lstCode.size();
		scrlList.fullScroll(ScrollView.FOCUS_UP);
		int num = 0;
		for (int cnt = 0; cnt < 5; cnt++) {
			num = (5 * (mCurPageList - 1)) + cnt;
			LinearLayout linList = (LinearLayout) gridLibraryLList
					.getChildAt(cnt);
			LinearLayout linLinfo = (LinearLayout) linList.getChildAt(0);

			if (num < recCount) {

				ImageView imgList;
				FrameLayout frm0 = (FrameLayout) linLinfo.getChildAt(0);
				imgList = (ImageView) frm0.getChildAt(0);
				LinearLayout linRTitle = (LinearLayout) linLinfo.getChildAt(1);
				TextView txtTitle0 = (TextView) linRTitle.getChildAt(0);
				TextView txtPublisher = (TextView) ((LinearLayout) linRTitle
						.getChildAt(1)).getChildAt(1);
				TextView txtAuthor = (TextView) ((LinearLayout) linRTitle
						.getChildAt(2)).getChildAt(1);

				String code = lstCode.get(num);
				HashMap<String, String> bookMap = (HashMap<String, String>) EBookData.getIns().getBookList().get(code);
				try {
					Bitmap bimg = EBookData.getIns().getCoverImage(EBookMainTop.this, code);
					imgList.setImageBitmap(bimg);
					setListListener(imgList, code);
					String downtime = bookMap
							.get(EBookData.BookListElement.updowntime
									.toString());

					if (downtime != null) {
						EBookUtil.LogI("EBookMainTop", "downTime " + downtime + " code " + code);
						if (!downtime.equals(bookMap
								.get(EBookData.BookListElement.upfiletime
										.toString()))) {
							frm0.getChildAt(1).setVisibility(View.VISIBLE);
							EBookUtil.LogI("EBookMainTop", "refresh down file " + code);
							imgList.setTag("!@update");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// ダウンロード済バナー
				try {
					String strDownloaded = (String) bookMap
							.get(EBookData.BookListElement.isdown
									.toString());
					if ("Y".equals(strDownloaded)) {
						frm0.getChildAt(3).setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
				}

				txtTitle0.setText(bookMap
						.get(EBookData.BookListElement.title.toString()));

				txtPublisher.setText(bookMap
						.get(EBookData.BookListElement.publisher.toString()));

				txtAuthor.setText(bookMap
						.get(EBookData.BookListElement.author.toString()));

				linLinfo.setVisibility(View.VISIBLE);
			} else {
				linLinfo.setVisibility(View.INVISIBLE);
			}

		}
		mLinearLayLibraryList.setVisibility(View.VISIBLE);

	}

	public void showAlertDialog(int id) {

		new AlertDialog.Builder(this).setCancelable(
				false).setMessage(id).setNegativeButton(R.string.yes, null)
				.show();
	}

	private void processCategory() {
		mTxtCateTitle.setText(R.string.title_cate);
		mLinCateAll.setVisibility(View.VISIBLE);
		mCateState = "category_depth1";
		mCategoryAdapterList = EBookData.getIns()
				.getCategoryAdapterListDept1();
		mCategoryAdapterOrder = EBookData.getIns().getCategoryOderList1();
		// The adapter is attached once and then only notified. It reads mCategoryAdapterList and
		// mCategoryAdapterOrder, so those two fields must be assigned before the notify.
		if (mListViewCategory.getAdapter() == null) {
			mListViewCategory.setAdapter(mCategoryAdapter);
		}
		mCategoryAdapter.notifyDataSetChanged();
	}

	private void processCategory(String cateId) {
		// A child category's depth is its parent's depth plus one. Depth 2 means returning goes to
		// the top level. Deeper levels store the parent index in mCateState, so the back button
		// can redraw that parent.
		int depth = Integer
				.parseInt((String) ((HashMap<String, String>) EBookData.getIns()
						.getCategoryList().get(cateId))
						.get(EBookData.CategoryElement.depth.toString())) + 1;
		if (depth == 2) {
			mCateState = "category_depth2";
		} else {
			mCateState = (String) ((HashMap<String, String>) EBookData.getIns()
					.getCategoryList().get(cateId))
					.get(EBookData.CategoryElement.parent_idx.toString());
		}
		mCategoryAdapterList = EBookData.getIns().getCategoryAdapterListDept(
				depth, cateId);
		// With subcategories, the list is drilled into. With none, the books of this category are
		// fetched instead, and the state is left as set above for the back button.
		if (mCategoryAdapterList != null && mCategoryAdapterList.size() > 0) {
			mLinCateAll.setVisibility(View.GONE);
			mTxtCateTitle.setText((CharSequence) ((HashMap<String, String>) EBookData
					.getIns().getCategoryList().get(cateId))
					.get(EBookData.CategoryElement.name.toString()));
			mCategoryAdapterOrder = EBookData.getIns().getCategoryOrderList(
					depth, cateId);
			if (mListViewCategory.getAdapter() == null) {
				mListViewCategory.setAdapter(mCategoryAdapter);
			}
			mCategoryAdapter.notifyDataSetChanged();
		} else {
			// 下位カテゴリがなければ書籍一覧を取得する
			new BookListTask(this, mHandler).execute(new String[] {
					"category", cateId });
			mCategoryId = cateId;

			if (EBookDataViewer.isLargeScreen() == true) {
				mTxtMainTitle
						.setText((CharSequence) ((HashMap<String, String>) EBookData
								.getIns().getCategoryList().get(cateId))
								.get(EBookData.CategoryElement.name.toString()));
			}
		}

	}

	private void processCategoryBack() {
		// mCateState acts as a back stack of depth one. "category_depth1" leaves the category
		// screen, "category_depth2" redraws the top categories, and any other value is treated as
		// a parent category id.
		if (mCateState.equals("category_depth1")) {
			((EBookMainTop) this).setLayout(LAYOUT_TYPE.LIBRARY);
			mTxtMainTitle.setText("");
			mLinearLayLibrary.setVisibility(View.GONE);
			mLinearLayLibraryList.setVisibility(View.GONE);
			// This restores whichever library view was active before the category screen, using
			// mViewMode (101 means list, otherwise grid).
			if (mViewMode == 101) {
				mLinearLayLibraryList.setVisibility(View.VISIBLE);
				mImgBtnPageLeft.setVisibility(View.GONE);
				mImgBtnPageRight.setVisibility(View.GONE);
			} else {
				mLinearLayLibrary.setVisibility(View.VISIBLE);
			}
		} else if (mCateState.equals("category_depth2")) {
			processCategory();
		} else {
			processCategory(mCateState);
		}
	}

	private void processMovieList(){
		int cnt = EBookData.getIns().getMovieList().size();
		// Five movies per page. For example, 12 movies gives 3 pages, and an empty list gives 0.
		mMovieTotalPage = (int)Math.ceil((double)cnt / 5);
	}

	private void checkMovieList(){
		// Up shows on every page after the first and down on every page before the last. A single
		// page hides both. Pages outside these cases leave the buttons as they were.
		if((mCurMoviePage > 1)&&(mCurMoviePage < mMovieTotalPage)){
			mImgBtnPageUp.setVisibility(View.VISIBLE);
			mImgBtnPageDown.setVisibility(View.VISIBLE);
		}else
		if((mCurMoviePage == 1)&&(mMovieTotalPage > 1)){
			mImgBtnPageUp.setVisibility(View.GONE);
			mImgBtnPageDown.setVisibility(View.VISIBLE);
		}else
		if(mCurMoviePage == 1){
			mImgBtnPageUp.setVisibility(View.GONE);
			mImgBtnPageDown.setVisibility(View.GONE);
		}else
		if(mCurMoviePage == mMovieTotalPage){
			mImgBtnPageUp.setVisibility(View.VISIBLE);
			mImgBtnPageDown.setVisibility(View.GONE);
		}
	}

}
