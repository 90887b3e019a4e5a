package jp.cybevel.ebookset.app1.creatine7;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashMap;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EBookMyLib;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubtask.EPubTask;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.BillingManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;
import org.json.JSONException;
import org.json.JSONObject;

public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface{

	private enum LAYOUT_TYPE {
		TOP, LIBRARY, MYLIB, MYLIB_EDIT, LINEUP, CATEGORY, SEARCH, MOVIE, BOARD, COMPANYINFO, REPRESENT, ENTERPRISE, QUICK
		, MEMBERSHIP, IMGMENU2, PRODUCTLIST
	};
	private enum LIB_TYPE { LIB_DEFAULT, LIB_LIGHT, LIB_MY };

	//Layout
	private LinearLayout mLinearLayLibrary;
	private LinearLayout mLinearLayLibraryList;

	TextView mTxtMyLibTitle;

	ArrayList<ImageView> mCheckList = null;

    private EBookDialogMoveList mDialogMoveList;
	private String mMyLibName;
    private String previewTitle;

	private int mViewMode = 100;

	//my library
	private LIB_TYPE mLibType = LIB_TYPE.LIB_DEFAULT;
	private int mTotalPageMyBook = 1;
	private int mCurPageMyBook = 1;
	private View.OnClickListener mMyLibListener;

	//page up
	private ImageButton mImgBtnPageUp;
	//page down
	private ImageButton mImgBtnPageDown;

	public static String paramData;
	public boolean ranOnActivityResult;
    private BillingManager billingManager;

    void drawMyBooks(int page) {

        mLinearLayLibrary.setVisibility(View.GONE);
        mLinearLayLibraryList.setVisibility(View.GONE);

        mImgBtnPageUp.setVisibility(View.GONE);
        mImgBtnPageDown.setVisibility(View.GONE);

        mLibType = LIB_TYPE.LIB_MY;

        if(mViewMode == 101) recycleListCover();
        else if(mViewMode == 100) recycleCover();
        else recycleMovie();

        mViewMode = 100;

        mTxtMyLibTitle.setText(mMyLibName);

        mCheckList.clear();

        // number of grid rows; one page shows count * count books
        final int count = mLinearLayLibrary.getChildCount();

        LinearLayout lineTmp;
        LinearLayout convLay;
        FrameLayout convLayCoverMask;

        TextView txtViewTitle;

        int mylibCount, indexNum;
        EBookMyLib myLib = null;
        String boodCd = null;

        ArrayList<EBookMyLib> books = EBookDBManager.getInstance(EBookMainTop.this).getMyLibList(mMyLibName);

        mylibCount = 0;
        if(books != null) mylibCount = books.size(); 

        // One page holds count * count books, e.g. 3 rows give 9 per page, so 10 books give
        // ceil(10 / 9) = 2 pages.
        final int mylibCountOnePage = count * count;
        mTotalPageMyBook = (int)Math.ceil((double)mylibCount / (double)mylibCountOnePage);
        // An empty or missing list still yields one page, so the page clamp below always has a
        // valid upper bound.
        if(mTotalPageMyBook < 1) mTotalPageMyBook = 1;
        // Out-of-range requests are clamped instead of rejected: page 0 shows page 1, page 5 of 2
        // shows page 2.
        if(page < 1) page = 1;
        else if(page > mTotalPageMyBook) page = mTotalPageMyBook;
        mCurPageMyBook = page;

        // Runs after mCurPageMyBook and mTotalPageMyBook are set, since the page buttons depend on
        // both.
        checkPageMyBook();

        // Index of the first book on the current page, e.g. page 2 with 9 per page starts at 8.
        final int pageStart = (mCurPageMyBook - 1) * mylibCountOnePage;
        for(int line = 0;line < count; ++line) {
            lineTmp = (LinearLayout)mLinearLayLibrary.getChildAt(line);

            final int num = lineTmp.getChildCount();
            for(int culum = 0;culum < num;++culum){

                // Cells are filled row by row using count as the row width, so this index matches
                // the page size only when each row holds count cells.
                indexNum = pageStart + count * line + culum;

                convLay = (LinearLayout)lineTmp.getChildAt(culum);
                // Each cell is expected to hold the title at child 0 and the cover frame at child
                // 1; the frame holds the cover, its tag view, the update marker at 2 and the
                // downloaded marker at 4.
                convLayCoverMask = (FrameLayout)convLay.getChildAt(1);
                txtViewTitle = (TextView)convLay.getChildAt(0);

                EBookUtil.LogI("EBookMainTop", "drawGrid " + line + " " + culum);

                ImageView imgViewCover = (ImageView)convLayCoverMask.getChildAt(0);
                ImageView imgViewCoverTag = (ImageView)convLayCoverMask.getChildAt(1);

                if(indexNum < mylibCount){

                    myLib = null;
                    boodCd = null;
                    try{
                        myLib = books.get(indexNum);
                        boodCd = myLib.getBookCode();
                        // The book code is stored on the tag view and the frame so click and
                        // selection handlers can find the book from the view.
                        imgViewCoverTag.setTag(boodCd);
                        convLayCoverMask.setTag(boodCd);
                        imgViewCover.setImageBitmap(EBookData.getIns().getCoverImage(this, boodCd));
                        // The cover carries its tag view as its tag, linking the clicked cover to
                        // the view holding the book code.
                        imgViewCover.setTag(imgViewCoverTag);

                        imgViewCover.setVisibility(View.VISIBLE);

                        txtViewTitle.setText(myLib.getTitle());
                        txtViewTitle.setVisibility(View.VISIBLE);
                    }
                    catch(Exception e){
                        e.printStackTrace();

                        imgViewCover.setVisibility(View.INVISIBLE);
                        txtViewTitle.setVisibility(View.GONE);
                    }

                    //refresh down file
                    HashMap<String, String> bookInfo = (HashMap<String, String>) EBookData.getIns().getBookList().get(boodCd);
                    try{

                        String downTime = bookInfo.get(EBookData.BookListElement.updowntime.toString());
                        if(downTime != null){
                            EBookUtil.LogI("EBookMainTop", "downTime " + downTime + " code " + boodCd);
                            // A download time that differs from the server file time marks the
                            // book as outdated.
                            if(!downTime.equals(bookInfo.get(EBookData.BookListElement.upfiletime.toString())))
                            {
                                convLayCoverMask.getChildAt(2).setVisibility(View.VISIBLE);
                                EBookUtil.LogI("EBookMainTop", "refresh down file " + boodCd);
                                // The frame tag is replaced with a marker string so a later tap
                                // can tell an update is pending rather than open the book.
                                convLayCoverMask.setTag("!@update");
                            }
                        }

                    }
                    catch(Exception e){ }

                    // myLib can still be null here if books.get failed above, which would throw
                    // out of this method.
                    if(myLib.isDown() == 1)convLayCoverMask.getChildAt(4).setVisibility(View.VISIBLE);

                    imgViewCover.setOnClickListener(mMyLibListener);
                }
                else{
                    imgViewCover.setVisibility(View.INVISIBLE);
                    txtViewTitle.setVisibility(View.GONE);
                }
            }	
        }

        // The list is freed after drawing because each call reloads it from the database.
        if(books != null){
            books.clear();
            books.trimToSize();
        }

        mLinearLayLibrary.setVisibility(View.VISIBLE);
    
    }


    /**
     * ActivityResult
     *
     * @param requestCode
     * @param resultCode   OK, CANCEL, etc
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base handler has already run; this second call happens only when billing is present
        // and does not claim the result.
        if (billingManager != null && !billingManager.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // For request 1001 a new library name comes back; the grid is redrawn on page 1 only when
        // the name really changed.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            String bookCd = mMyLibName;

            // On a RESULT_OK for 1001, data must be non-null, as must the intents returned for
            // 1002 and 1009.
            mMyLibName = data.getStringExtra("libname");
            if (mMyLibName != null && !mMyLibName.equals(bookCd)) {
                this.drawMyBooks(1);
            }
        } else if (requestCode == 1001) {
            // Any non-OK result of 1001 refreshes blog comments instead.
            updateBlogComment();
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            //read a QR Code
            String qrCodeText = data.getStringExtra("qrCodeText");
            //get the coupon detail
            JsonEnterpriseTask getBenefitCouponDetailTask =
                    new JsonEnterpriseTask(this, DataManager.MENU_TYPE.stamp_coupon_detail, paramData, null,
                            new JsonEnterpriseTask.RunnableOnPostExecute() {
                                @Override
                                public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
                                    if (failureContent == null) {
                                        EBookMainTop.this.showEnterprise(DataManager.MENU_TYPE.stamp_coupon_detail);
                                    } else {
                                        switch (failureContent) {
                                            case WRONG_ACCESS:
                                                EBookMainTop.this.showToastLong(EnterpriseUtil.stampTheme.getResId("stamp_access_refusal", "string"));
                                                EBookUtil.createNewDefaultResources(EBookMainTop.this);
                                                break;
                                            case ALREADY_PROCESSED_DATA:
                                                // An already used coupon shows the usage limit, read
                                                // from paramData.
                                                EBookMainTop.this.showStampLimitDialog();
                                                break;
                                            default:
                                                EBookMainTop.this.showToast(R.string.msg_get_company_fail);
                                                break;
                                        }
                                    }
                                }
                            }

                    );
            getBenefitCouponDetailTask.execute(qrCodeText);
        } else if (requestCode == 1009 && resultCode == RESULT_OK) {
            //read a QR Code
            String qrCodeText = data.getStringExtra("qrCodeText");

                //get the coupon detail
                JsonEnterpriseTask getBenefitCouponDetailTask =
                        new JsonEnterpriseTask(this, DataManager.MENU_TYPE.stamp2_coupon_detail, paramData, null,
                                new JsonEnterpriseTask.RunnableOnPostExecute() {
                                    @Override
                                    public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
                                        EBookUtil.LogI("EBookMainTop", "REQUEST_QR_CODE2_READ_ACTIVITY ");
                                        if (failureContent == null) {
                                            EBookMainTop.this.showEnterprise(DataManager.MENU_TYPE.stamp2_coupon_detail);
                                        } else {
                                            switch (failureContent) {
                                                case WRONG_ACCESS:
                                                    Toast.makeText(EBookMainTop.this, "拒绝访问", 0).show();
                                                    EBookUtil.createNewDefaultResources(EBookMainTop.this);
                                                    break;
                                                case ALREADY_PROCESSED_DATA:
                                                    // For the second stamp type an already processed
                                                    // coupon is ignored silently.
                                                    break;
                                                default:
                                                    EBookMainTop.this.showToast(R.string.msg_get_company_fail);
                                                    break;
                                            }
                                        }
                                    }
                                }

                        );
                getBenefitCouponDetailTask.execute(qrCodeText);
        } else if (requestCode == 1010) {
            // Back from the permission screen, the scanner reopens only if camera access is now
            // granted; before Android M nothing happens.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    this.startQrCodeReadActivity();
                }
            }
        } else if (requestCode == 1020) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // The write-settings result is queried but not used.
                Settings.System.canWrite(this);
            }
        } else if (requestCode == 1030) {
            this.goMenu(DataManager.MENU.reser2, previewTitle, true);
        }

        // Set after every result, handled or not, so other code can tell this callback has run.
        ranOnActivityResult = true;
    }

    public void startQrCodeReadActivity() {
        Intent intent = new Intent(this, EBookQrCodeReadActivity.class);
        intent.putExtra("title", "スタンプQRコードをスキャンしてください。");
        // Result arrives in onActivityResult as request 1002; the second scanner below uses 1009.
        this.startActivityForResult(intent, 1002);
        EBookUtil.createNewDefaultResources(this);
    }

    public void startQrCode2ReadActivity() {
        Intent intent = new Intent(this, EBookQrCodeReadActivity.class);
        intent.putExtra("title", "スタンプQRコードをスキャンしてください。");
        this.startActivityForResult(intent, 1009);
        EBookUtil.createNewDefaultResources(this);
    }

    public void showStampLimitDialog() {
        int usenum = 0;
        try {
            JSONObject jsonObject = new JSONObject(paramData);
            // Missing, invalid or null paramData makes the dialog show a use count of 0; a null
            // string raises NullPointerException, which is not caught here.
            usenum = jsonObject.getInt("stamp_numofuse");
        } catch (JSONException e) {
            EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
            usenum = 0;
        }
        new AlertDialog.Builder(EBookMainTop.this)
                .setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"))
                .setMessage(getString(EnterpriseUtil.stampTheme.getResId("stamp_limit", "string"), usenum))
                .show();
        EBookUtil.createNewDefaultResources(EBookMainTop.this);
    }

    public void onCouponIssue() {
        new AlertDialog.Builder(this)
                .setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"))
                .setMessage(EnterpriseUtil.stampTheme.getResId("stamp_success_coupon_issue", "string"))
                .show();
        EBookUtil.createNewDefaultResources(this);
    }

    public void setMyLibName(String name) {
		mMyLibName = name;
	}

	/**
	 * Returns to the plain my-library layout and drops any selection.
	 */
	void setDefaultMode() {
		setLayout(LAYOUT_TYPE.MYLIB);
		hideCheck();
	}

	void hideCheck() {

		final int num = mCheckList.size();
		for(int i = 0;i < num;++i) {
			mCheckList.get(i).setVisibility(View.GONE);
		}
		// Clearing after hiding keeps mCheckList holding only views whose checks are visible.
		mCheckList.clear();

	}

	private void processMoveList() {

		// Reset first so an empty selection leaves no stale dialog behind.
		mDialogMoveList = null; 

		final int len = mCheckList.size();
		if(len < 1) return;

		String[] arr = new String[len];
		for(int i= 0;i < len;++i) {
			// Each checked view's tag is the book code of its cell.
			arr[i] = (String)(mCheckList.get(i).getTag());
		}

		mDialogMoveList = new EBookDialogMoveList(this, arr);
		mDialogMoveList.show();

	}

	void closeMoveList() {

		// Requires a shown move dialog; calling this when processMoveList returned early would
		// throw because the field is null.
		mDialogMoveList.dismiss();

		setDefaultMode();
		drawMyBooks(1);

	}

	private void showDelDialog() {

		final int len = mCheckList.size();
		if(len < 1) return;

		// Not cancelable, so the user must answer yes or no.
		new AlertDialog.Builder(this)
		   .setCancelable(false)
		   .setMessage(R.string.del_mybook)
           .setPositiveButton(R.string.answer_y, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int whichButton) {

           		// len is captured when the dialog opens; the selection must not shrink before the
           		// user confirms.
           		String[] arr = new String[len];
           		
           		for(int i= 0;i < len;++i) {
           			arr[i] = (String)(mCheckList.get(i).getTag());
           			// Image, EPUB, PDF and the files removed by delMs are all deleted for each
           			// book, then its download fields are cleared in memory.
           			EBookUtil.delDir(EBookTask.getImgDir(EBookMainTop.this, arr[i])); 
           			EBookUtil.delDir(EPubTask.getEpubDir(EBookMainTop.this, arr[i])); 
           			EBookUtil.delPdf(arr[i]); 
           			EBookUtil.delMs(arr[i]); 
           			
           			HashMap<String, String> bookInfo = (HashMap<String, String>) EBookData.getIns().getBookList().get(arr[i]);
           			// Each put is guarded separately, so a book missing from the book list only
           			// logs an error.
           			try{
           				bookInfo.put(EBookData.BookListElement.updowntime.toString(), null);
           			}
           			catch(Exception e){ 
           				EBookUtil.LogE("EBookMainTop", "error updown put null " + arr[i] + " " + e.getMessage());
           			}

           			try{
           				bookInfo.put(EBookData.BookListElement.isdown.toString(), null);
           			}
           			catch(Exception e){ 
           				EBookUtil.LogE("EBookMainTop", "error put isdown null " + arr[i] + " " + e.getMessage());
           			}

           		}

           		// The DB deletes come after the loop so arr is complete; setDefaultMode already
           		// clears the selection.
           		setDefaultMode();
           		mCheckList.clear();

           		EBookDBManager.getInstance(EBookMainTop.this).deleteMyLib(arr);

           		EBookCaseList.afterDeleteOrUpdateEBook(EBookMainTop.this, mMyLibName);

           		EPubDBManager.getInstance(EBookMainTop.this).deleteMyLib(arr);

           		// Redraws from page 1 since the current page may no longer exist.
           		drawMyBooks(1);

               }
           })
           .setNegativeButton(R.string.answer_n, null)
           .show();

	}

	private void goMenu(String menuCode, String param)
    {
        goMenu(EBookUtil.getMenuValueOf(menuCode), param, true);
    }

}
