package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;

public class EBookMainTop extends EBookBaseFragmentActivity implements EBookMenuInterface{

	private Bitmap mMovieBitmap;
	private boolean mIsMesure;

	private int mCurPageList = 1, mTotalPageList = 1, mTotalPageListLight = 1;
	private int mCurPage = 1, mTotalPage = 1, mTotalPageLight = 1;
	private int mCurPageMyBook = 1, mTotalPageMyBook = 1;

	private ImageView mLayTop;

	private String filename  = null;
	
	private ImageButton mImgBtnPageLeft;
	private ImageButton mImgBtnPageRight;
	private ImageButton mImgBtnPageUp;
	private ImageButton mImgBtnPageDown;

	private LinearLayout mLinearLayLibrary;
	private LinearLayout mLinearLayLibraryList;
	private LinearLayout mLinearLayLibraryMovie;

	// Requests the top image size matching the screen mode
	private void getTopImg(int screenmode) {
		switch(screenmode){
		case 10:
			EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.top_480, "");
			break;
		case 11:
			EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.top_600, "");
			break;
		case 12:
			EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.top_720, "");
			break;
		case 13:
			EBookCommonData.getEBookMain().requestEnterprise(DataManager.MENU_TYPE.top_800, "");
			break;
		default: break;
		}
		// The bundled top drawable is always registered after the request. Screen modes other than
		// 10 to 13 request nothing and rely only on it.
		EBookData.getIns().setEnterTopDraw(R.drawable.top);
	}

	public void drawTopImage() {
		Bitmap bitmap = EnterpriseUtil.getImageBitmap(EBookMainTop.this, filename);
		BitmapDrawable drawable = null;
		try{
			drawable = new BitmapDrawable(bitmap);
			mLayTop.setBackgroundDrawable(drawable);
		}catch (Exception e) {
			// If wrapping or applying the bitmap fails, the bitmap is recycled so its memory is
			// freed rather than left unattached.
			if(bitmap != null && !bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
	}

	@Override
	public void onBackPressed() {
		showQuesMsg();
	}

	private void showQuesMsg() {
		// Not cancelable, so back or an outside tap cannot dismiss it. Only Yes or No close it.
		AlertDialog quesExitDialog = new AlertDialog.Builder(
				EBookMainTop.this).setCancelable(false)
				.setMessage(R.string.quit_question_msg)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Secret mode is switched off before finishing, so the next entry starts
						// in normal mode.
						EBookDataViewer.setSecretMode(false);
						EBookMainTop.this.finish();
					}
				}).setNegativeButton(R.string.no,null).create();
		quesExitDialog.show();
	}

	private void recycleMovie(){
		// The movie and list panels are expected to nest as ScrollView, then LinearLayout, then
		// one LinearLayout per book. Any other structure makes these casts fail.
		ScrollView movieScrollView = (ScrollView)mLinearLayLibraryMovie.getChildAt(0);
		LinearLayout movieLinearLayCover = (LinearLayout)movieScrollView.getChildAt(0);
		int totalBook = movieLinearLayCover.getChildCount();
		for(int i=0; i<totalBook; i ++){
			LinearLayout movieLinearLay1Cover = (LinearLayout)movieLinearLayCover.getChildAt(i);
			LinearLayout movieLinearLay2Cover = (LinearLayout)movieLinearLay1Cover.getChildAt(0);
			ImageView movieImgViewCover = (ImageView)movieLinearLay2Cover.getChildAt(0);
			Drawable drawable = movieImgViewCover.getDrawable();
			if(drawable != null && drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
				Bitmap logoBitmap = bitmapDrawable.getBitmap();
				// mMovieBitmap is shared across the movie covers and is deliberately kept. Only
				// the per-cover bitmaps are recycled, so recycling it here would break every view
				// still drawing it.
				if(logoBitmap != null && !logoBitmap.isRecycled() && logoBitmap != mMovieBitmap)  {
					logoBitmap.recycle();
					EBookUtil.LogI("EBookMainTop", "bitmap recycle "+i);
				}
			}
			stripImageView(movieImgViewCover);
		}
		System.gc();
	}

	private void recycleCover(){
		int totalRow = mLinearLayLibrary.getChildCount();
		for(int i=0; i<totalRow; i ++){
			LinearLayout linearLayRow = (LinearLayout)mLinearLayLibrary.getChildAt(i);
			int totalBook = linearLayRow.getChildCount();
			for(int j=0; j<totalBook; j++){
				LinearLayout linearLayCover = (LinearLayout)linearLayRow.getChildAt(j);
				FrameLayout frameCover = (FrameLayout)linearLayCover.getChildAt(1);

				ImageView imgviewCover = (ImageView)frameCover.getChildAt(0);
				Drawable drawable = imgviewCover.getDrawable();
				if(drawable != null && drawable instanceof BitmapDrawable){
					BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
					Bitmap logoBitmap = bitmapDrawable.getBitmap();
					if(logoBitmap != null && !logoBitmap.isRecycled())  {
						logoBitmap.recycle();
						EBookUtil.LogI("EBookMainTop", "bitmap recycle "+j);
					}
				}
				stripImageView(imgviewCover);

				// Children 2 to 4 of each cover frame are overlays. They are hidden so a recycled
				// slot shows no stale state. This relies on a fixed child order in the frame.
				frameCover.getChildAt(2).setVisibility(View.GONE);
				frameCover.getChildAt(3).setVisibility(View.GONE);
				frameCover.getChildAt(4).setVisibility(View.GONE);
			}
		}
		System.gc();
	}

	private void recycleListCover(){
		ScrollView movieScrollView = (ScrollView)mLinearLayLibraryList.getChildAt(0);
		LinearLayout listLinearLayCover = (LinearLayout)movieScrollView.getChildAt(0);
		int totalBook = listLinearLayCover.getChildCount();
		for(int i=0; i<totalBook; i ++){
			LinearLayout listLinearLay1Cover = (LinearLayout)listLinearLayCover.getChildAt(i);
			LinearLayout listLinearLay2Cover = (LinearLayout)listLinearLay1Cover.getChildAt(0);
			FrameLayout frameCover = (FrameLayout)listLinearLay2Cover.getChildAt(0);
			ImageView listImgViewCover = (ImageView)frameCover.getChildAt(0);
			// In list rows the frame's overlays are children 1 to 3, one lower than in the grid
			// layout.
			frameCover.getChildAt(1).setVisibility(View.GONE);
			frameCover.getChildAt(2).setVisibility(View.GONE);
			frameCover.getChildAt(3).setVisibility(View.GONE);

			Drawable drawable = listImgViewCover.getDrawable();
			if(drawable != null && drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
				Bitmap logoBitmap = bitmapDrawable.getBitmap();
				if(logoBitmap != null && !logoBitmap.isRecycled())  {
					logoBitmap.recycle();
					EBookUtil.LogI("EBookMainTop", "bitmap recycle "+i);
				}
			}
			stripImageView(listImgViewCover);
		}
		System.gc();
	}

	/**
	 * The drawable's callback is cleared and the view's reference is dropped, so the drawable no
	 * longer holds the view. It does nothing when there is no drawable.
	 */
	void stripImageView(ImageView imageView) {
		if(imageView != null && imageView.getDrawable() != null){
			Drawable drawable = imageView.getDrawable();
			drawable.setCallback(null);
			imageView.setImageDrawable(null);
			Resources res = imageView.getResources();
			res.flushLayoutCache();
			imageView.destroyDrawingCache();
		}
	}

	private void initCover(){

		// Cover layout is sized only once. After it succeeds, mIsMesure stops any later call from
		// recomputing and reapplying the params.
		if(mIsMesure)return;
		int totalRow = mLinearLayLibrary.getChildCount();
		// This assumes at least one row with at least one cover, and uses that first cell as the
		// size reference for every row.
		LinearLayout linearLayTest = (LinearLayout)((LinearLayout)mLinearLayLibrary.getChildAt(0)).getChildAt(0);
		EBookUtil.LogI("EBookMainTop", "width : "+linearLayTest.getWidth() );
		// A width below 1 means the first cover has not been laid out yet. The method returns
		// without setting mIsMesure, so a later call can retry once sizes are known.
		if(linearLayTest.getWidth() < 1) return;
		int viewHeight = linearLayTest.getHeight();
		int viewWidth = linearLayTest.getWidth();
		LinearLayout.LayoutParams params_lLay = null;
		LinearLayout.LayoutParams params_text = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

		int padding = 0;
		int paddingImg = 0;
		if(EBookDataViewer.isLargeScreen()){
			// On large screens a cover is 60% of the sample cell width, with height 1.33 times
			// that. For example, a width of 500 gives 500 - 200 = 300 wide and 399 high.
			int delta2 = viewWidth-((int)(viewWidth/2.5f));
			params_lLay = new LinearLayout.LayoutParams(delta2,(int)((delta2)*1.33f));
			padding = (int)((float)(viewHeight)/8.5f);
			int padding2 = (int)((float)(viewWidth)/7f);
			paddingImg = (int)((float)(delta2)/12.5f);
			params_text.setMargins((int)(0.1f*delta2), 0, (int)(0.12f*delta2), 0);

			for(int i=0;i<totalRow;i++){
				LinearLayout linearLay = (LinearLayout)mLinearLayLibrary.getChildAt(i);
				linearLay.setPadding(padding2, 0, padding2, padding);
				int totalNumCover = linearLay.getChildCount();
				for(int j=0;j<totalNumCover;j++){
					LinearLayout linearLay2 = (LinearLayout)linearLay.getChildAt(j);
					TextView txtview = (TextView)linearLay2.getChildAt(0);
					txtview.setLayoutParams(params_text);
					FrameLayout frameLay = (FrameLayout)linearLay2.getChildAt(1);
					frameLay.setLayoutParams(params_lLay);
					ImageView imgCover = (ImageView)frameLay.getChildAt(0);
					imgCover.setPadding(paddingImg, paddingImg, paddingImg, paddingImg);
				}
			}
		}else{
			// On other screens a cover is about 71% of the cell width, with height 1.37 times
			// that. For example, a width of 350 gives 350 - 100 = 250 wide and 342 high.
			int delta2 = viewWidth-((int)(viewWidth/3.5f));
			params_lLay = new LinearLayout.LayoutParams(delta2,(int)((delta2)*1.37f));
			padding = (int)((float)(viewHeight)/9f);
			int padding2 = (int)((float)(viewWidth)/7.5f);
			paddingImg = (int)((float)(delta2)/13f);
			params_text.setMargins((int)(0.05f*delta2), (int)(0.05f*delta2), (int)(0.06f*delta2), 0);

			for(int i=0;i<totalRow;i++){
				LinearLayout linearLay = (LinearLayout)mLinearLayLibrary.getChildAt(i);
				linearLay.setPadding(padding2, 0, padding2, padding);
				int totalNumCover = linearLay.getChildCount();
				for(int j=0;j<totalNumCover;j++){
					LinearLayout linearLay2 = (LinearLayout)linearLay.getChildAt(j);
					TextView txtview = (TextView)linearLay2.getChildAt(0);
					txtview.setLayoutParams(params_text);
					FrameLayout frameLay = (FrameLayout)linearLay2.getChildAt(1);
					frameLay.setLayoutParams(params_lLay);
					ImageView imgCover = (ImageView)frameLay.getChildAt(0);
					imgCover.setPadding(paddingImg, paddingImg, paddingImg, paddingImg);
				}
			}
		}

		RelativeLayout.LayoutParams btn_params = new RelativeLayout.LayoutParams((int)(viewWidth/4f), (int)(viewWidth/4f));
		btn_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		btn_params.addRule(RelativeLayout.CENTER_VERTICAL);
		mImgBtnPageLeft.setLayoutParams(btn_params);

		btn_params = new RelativeLayout.LayoutParams((int)(viewWidth/4f), (int)(viewWidth/4f));
		btn_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btn_params.addRule(RelativeLayout.CENTER_VERTICAL);
		mImgBtnPageRight.setLayoutParams(btn_params);

		mIsMesure = true;
	}

	
	private void processPageLight(){
		int totalCoverBook = EBookDataViewer.isSecretMode()?EBookData.getIns().getBookListLightSecretCodeTable().size():EBookData.getIns().getBookListLightCodeTable().size();
		int totalPageSetting = mLinearLayLibrary.getChildCount();
		// A grid page holds rows squared covers, so the grid is treated as square. For example, 3
		// rows give 9 per page, and 20 books give ceil(20/9) = 3 pages. With 0 books the total is
		// 0.
		int totalCoverSetting = totalPageSetting*totalPageSetting;
		mTotalPageLight = (int)Math.ceil((double)totalCoverBook/totalCoverSetting);
	}

	private void checkPage() {
		// Buttons follow the page position: the left button shows when there is a page before, the
		// right when there is a page after. If the total is 0 or 1 and the current page is 1, both
		// are hidden.
		if (mCurPage > 1 && mCurPage < mTotalPage) {
			mImgBtnPageLeft.setVisibility(View.VISIBLE);
			mImgBtnPageRight.setVisibility(View.VISIBLE);
		} else if (mCurPage == 1 && mTotalPage > 1) {
			mImgBtnPageLeft.setVisibility(View.GONE);
			mImgBtnPageRight.setVisibility(View.VISIBLE);
		} else if (mCurPage == 1) {
			mImgBtnPageLeft.setVisibility(View.GONE);
			mImgBtnPageRight.setVisibility(View.GONE);
		} else if (mCurPage == mTotalPage) {
			mImgBtnPageLeft.setVisibility(View.VISIBLE);
			mImgBtnPageRight.setVisibility(View.GONE);
		}
	}
	
	private void checkPageLight() {
		// The light page count is recomputed before checking, so the buttons reflect the current
		// secret mode and list size.
		processPageLight();
		if (mCurPage > 1 && mCurPage < mTotalPageLight) {
			mImgBtnPageLeft.setVisibility(View.VISIBLE);
			mImgBtnPageRight.setVisibility(View.VISIBLE);
		} else if (mCurPage == 1 && mTotalPageLight > 1) {
			mImgBtnPageLeft.setVisibility(View.GONE);
			mImgBtnPageRight.setVisibility(View.VISIBLE);
		} else if (mCurPage == 1) {
			mImgBtnPageLeft.setVisibility(View.GONE);
			mImgBtnPageRight.setVisibility(View.GONE);
		} else if (mCurPage == mTotalPageLight) {
			mImgBtnPageLeft.setVisibility(View.VISIBLE);
			mImgBtnPageRight.setVisibility(View.GONE);
		}
	}

	private void processPageList() {
		int totalCoverBook = EBookDataViewer.isSecretMode()?EBookData.getIns().getBookListSecretCodeTable().size():EBookData.getIns().getBookListCodeTable().size();
		int totalCoverSetting = 5;
		// The list view shows 5 books per page. For example, 12 books give ceil(12/5) = 3 pages,
		// and 0 books give 0 pages.
		mTotalPageList = (int) Math.ceil((double) totalCoverBook / totalCoverSetting);
	}
	
	private void processPageListLight(){
		int totalCoverBook = EBookDataViewer.isSecretMode()?EBookData.getIns().getBookListLightSecretCodeTable().size():EBookData.getIns().getBookListLightCodeTable().size();
		int totalCoverSetting = 5;
		mTotalPageListLight = (int) Math.ceil((double) totalCoverBook / totalCoverSetting);
	}

	private void checkPageList() {
		if (mCurPageList > 1 && mCurPageList < mTotalPageList) {
			mImgBtnPageUp.setVisibility(View.VISIBLE);
			mImgBtnPageDown.setVisibility(View.VISIBLE);
		} else if (mCurPageList == 1 && mTotalPageList > 1) {
			mImgBtnPageUp.setVisibility(View.GONE);
			mImgBtnPageDown.setVisibility(View.VISIBLE);
		} else if (mCurPageList == 1) {
			mImgBtnPageUp.setVisibility(View.GONE);
			mImgBtnPageDown.setVisibility(View.GONE);
		} else if (mCurPageList == mTotalPageList) {
			mImgBtnPageUp.setVisibility(View.VISIBLE);
			mImgBtnPageDown.setVisibility(View.GONE);
		}
	}
	
	private void checkPageListLight() {
		if (mCurPageList > 1 && mCurPageList < mTotalPageListLight) {
			mImgBtnPageUp.setVisibility(View.VISIBLE);
			mImgBtnPageDown.setVisibility(View.VISIBLE);
		} else if (mCurPageList == 1 && mTotalPageListLight > 1) {
			mImgBtnPageUp.setVisibility(View.GONE);
			mImgBtnPageDown.setVisibility(View.VISIBLE);
		} else if (mCurPageList == 1) {
			mImgBtnPageUp.setVisibility(View.GONE);
			mImgBtnPageDown.setVisibility(View.GONE);
		} else if (mCurPageList == mTotalPageListLight) {
			mImgBtnPageUp.setVisibility(View.VISIBLE);
			mImgBtnPageDown.setVisibility(View.GONE);
		}
	}


	private void checkPageMyBook() {
		if (mCurPageMyBook > 1 && mCurPageMyBook < mTotalPageMyBook) {
			mImgBtnPageLeft.setVisibility(View.VISIBLE);
			mImgBtnPageRight.setVisibility(View.VISIBLE);
		} else if (mCurPageMyBook == 1 && mTotalPageMyBook > 1) {
			mImgBtnPageLeft.setVisibility(View.GONE);
			mImgBtnPageRight.setVisibility(View.VISIBLE);
		} else if (mCurPageMyBook == 1) {
			mImgBtnPageLeft.setVisibility(View.GONE);
			mImgBtnPageRight.setVisibility(View.GONE);
		} else if (mCurPageMyBook == mTotalPageMyBook) {
			mImgBtnPageLeft.setVisibility(View.VISIBLE);
			mImgBtnPageRight.setVisibility(View.GONE);
		}
	}

	private void startEpubViewer(String BookCode,String Libname) {
		Intent intent = new Intent(this, EBookBridge.class);
		// CLEAR_TOP reuses an existing EBookBridge in the task instead of stacking another one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("bookcodekey", BookCode);
		intent.putExtra("libnamekey", Libname);
		intent.putExtra("bookType", "EPUB");
		EBookMainTop.this.startActivity(intent);
	}

	private void showPdfViewer(String bookCode){
		File filePdf = EBookUtil.getPdfFile(bookCode);
		// When the PDF is missing, the book is marked as not downloaded and removed from the local
		// library, and the user is told the download failed.
		if(filePdf.exists()){

			Uri uri = Uri.fromFile(filePdf);
			Intent intentPdf = new Intent(Intent.ACTION_VIEW);
			intentPdf.setDataAndType(uri, "application/pdf");
			intentPdf.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try{
				startActivity(intentPdf);
			}catch (ActivityNotFoundException anf){
				showAlertDialog(R.string.msg_no_pdf_app);
			}
		}else{
			EBookDBManager.getInstance(EBookMainTop.this).insertPdf(bookCode, false);
			EBookDBManager.getInstance(EBookMainTop.this).deleteMyLib(bookCode);
			showAlertDialog(R.string.msg_download_error);
		}
	}
	
	public String getExtension(String file) {
		// Without a dot, lastIndexOf gives -1 and the whole string is returned. For example,
		// "a.b.docx" gives "docx".
		return file.substring(file.lastIndexOf(".") + 1, file.length());
	}

	private void showMsViewer(String bookCode){
		boolean isExist = true;
		File baseDirFile = null;
		String fileName = EBookDBManager.getInstance(this).getFileMs(bookCode);
		// A null or empty stored name is treated the same as a missing file.
		if(fileName == null||"".equals(fileName)){
			isExist = false;
		}else{
			baseDirFile = EBookUtil.getMsFileOriginal(bookCode, fileName);
			isExist = baseDirFile.exists();
		}

		if(!isExist)	{
			EBookDBManager.getInstance(this).insertMs(bookCode, false);
			EBookDBManager.getInstance(this).deleteMyLib(bookCode);
			showAlertDialog(R.string.msg_download_error);
		}else{
			Intent intent2 = new Intent(Intent.ACTION_VIEW);
			intent2.addCategory(Intent.CATEGORY_DEFAULT);
			// baseDirFile is non-null here, because isExist can only be true when it was assigned.
			String ext = getExtension(baseDirFile.getAbsolutePath());
			if(ext.equalsIgnoreCase("doc") || ext.equalsIgnoreCase("docx")){
				intent2.setDataAndType(Uri.fromFile(baseDirFile), "application/msword");
			}else if(ext.equalsIgnoreCase("xls") || ext.equalsIgnoreCase("xlsx")){
				intent2.setDataAndType(Uri.fromFile(baseDirFile), "application/vnd.ms-excel");
			}else if(ext.equalsIgnoreCase("ppt") || ext.equalsIgnoreCase("pptx")){
				intent2.setDataAndType(Uri.fromFile(baseDirFile), "application/vnd.ms-powerpoint");
			}else if(ext.equalsIgnoreCase("pdf")){
				intent2.setDataAndType(Uri.fromFile(baseDirFile), "application/pdf");
			}else if(ext.equalsIgnoreCase("hwp")){
				intent2.setDataAndType(Uri.fromFile(baseDirFile), "application/haansofthwp");
			}

			PackageManager manager = getPackageManager();
			// An empty result means no installed app can open this file, so the user only gets a
			// toast and no activity is started, which avoids an ActivityNotFoundException.
			List<ResolveInfo> infos = manager.queryIntentActivities(intent2, 0x00000080);
			if (infos.size()== 0) {
				Toast.makeText(this," could not file Application in this device for this file, " + fileName+" please install Application for this file",
						Toast.LENGTH_SHORT).show();
			}else{
				startActivity(intent2);
			}
		}
	}
}
