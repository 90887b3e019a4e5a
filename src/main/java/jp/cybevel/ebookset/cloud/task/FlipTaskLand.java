/*
 * Loads the landscape page two steps forward or back from the current one and shows it in the page
 * flipper. onPreExecute marks the flipper as flipping and clears the shown view's link rects and
 * audio. doInBackground picks the target index, may fetch a thumbnail in streaming mode and
 * publish it early, then loads the full bitmap. onPostExecute either reports the first or last
 * page, or installs the full image with its link and pen data, and then drops every reference the
 * task holds.
 */
package jp.cybevel.ebookset.cloud.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.PageFlipData;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;

public class FlipTaskLand extends AsyncTask<Integer, Integer, Integer>{

	private String TAG = "FlipTaskLand";
	
    private PageFlipData mFlipData = null;
    private int mIdx = 0;
    private Bitmap mThumb = null;
    private Bitmap mImage = null;
    
  //サムネイル使用の有無
    boolean mIsSkipThumbnail = true; 
    
    public FlipTaskLand(PageFlipData flipData) {
    	this.mFlipData = flipData;
    }
    
    @Override
    protected void onPreExecute() {
    	EBookUtil.LogI(TAG, "onPreExecute()");
    	mFlipData.getFlipper().setFlipping(true);
        mFlipData.getShowImg().setRects(null);
        mFlipData.getShowImg().setFirstAudio(null);
        mFlipData.getShowImg().setSecondAudio(null);
    	super.onPreExecute();
    }
    

	@Override
	protected Integer doInBackground(Integer... params) {

		int index = mFlipData.getShowPageIdx();
		
		int max = EBookDataViewer.getIns().getPageCount();
        // The highest valid index is pageCount - 1, so 11 pages give max 10.
        max = max - 1;
        
        int idx = 0;
        int ret = 1;
        // isIsLeft selects the forward direction here. Forward with max 10, index 8 or 9 lands on
        // 10, index 6 lands on 8, and index 10 gives 12 > max, so 2002 (last page) is returned.
        // Backward, index 2 or 3 lands on 1, index 5 on 3, and index 1 gives -1 < 1, so 2001
        // (first page) is returned.
        if (mFlipData.isIsLeft()) {
            //次ページ
            if (index == (max - 1) || index == (max - 2)) {
            	idx = max;
            } else {
                idx = index + 2;
            }

            if(idx > max){
            	return 2002;
            }
        } else {
            //戻るページ
            if (index == 2 || index == 3) {
                idx = 1;
            } else {
                idx = index - 2;
            }

            if(idx < 1){
            	return 2001;
            }
        }

        // The target index is kept as the view tag and in mIdx for the later UI-thread callbacks.
        mFlipData.getShowImg().setTag(idx);
        mIdx = idx;

        //ストリーミングかつサムネイル取得の場合
        //中央の縦の読み込み　画像と同じなので考慮しない
        if (EBookTask.isStream()) {
            String idstr = String.valueOf(mIdx);
            // Only pages missing from the cache, keyed by the index as a string, get a thumbnail.
            // A thumbnail failure ends the task with -1 before the full image is tried.
            if (!EBookDataViewer.getIns().getCache().containsKey(idstr)) {
            	mThumb = EBookTask.getThumbNailLand(mIdx);
                if (mThumb == null) {
                    //サムネイル取得NG
                    return -1;
                }

                // Lets the thumbnail appear while the full image is still loading.
                publishProgress(ret);
            }
        }
        
      //通常の画像読み込み
        try{
	        mImage = EBookTask.getBitmapLand(mIdx);        
        } catch (Exception e) {
            return -1;
        } catch ( OutOfMemoryError e ) {
            System.gc();
        	return -1;
        }
        if(mImage != null){
            return ret;
        }else{
            return -1;
        }  

	}

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values[0] == 1) {
        	//サムネイル切り替え
        	mFlipData.getShowImg().setImageBitmap(mThumb);

            mFlipData.getFlipper().setIsBlock(false);
            mFlipData.getFlipper().setDisplayedChild(mFlipData.getWhichChild());
            EBookUtil.checkBookmarkPage(mFlipData.getFlipper().getViewer().getBookmarkBtn(), mIdx);
            EBookUtil.checkMemoPage(mFlipData.getFlipper().getViewer().getMemoBtn(), mIdx, mFlipData.getFlipper().getViewer().getMemoPageList());
            mFlipData.getFlipper().setSeekProgress(mIdx);
            // Records that the page-change updates were already done here, so onPostExecute does
            // not repeat them.
            mIsSkipThumbnail = false;
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Integer result) {
    	EBookUtil.LogI(TAG, "onPostExecute()");
   try{
        	// Without a viewer instance nothing happens: no 2006 message is sent and no field is
        	// cleared.
        	if(EBookDataViewer.getIns() == null){
        		return;
        	}
        	
    		// Message 2006 goes to the flipper's handler 150 ms later on every path past the null
    		// check, including the first-page and last-page cases.
    		mFlipData.getFlipper().getHandler().sendEmptyMessageDelayed(2006, 150);
            // The shown view is emptied before the switch, so on -1, 2001 and 2002 this task
            // leaves it without an image.
            mFlipData.getShowImg().setImageBitmap(null);

            switch (result) {
	            case -1:
	                break;
	
	            case 2001:
	                //最初のページです
	                EBookCommonData.getViewer().showAlertDialog(R.string.msg_first_page);
	                break;
	
	            case 2002:
	                //最後のページです
                    EBookCommonData.getViewer().showAlertDialog(R.string.msg_last_page);
	                break;
	
	            case 1:
	            	
	            	
	            	// 1 ^ whichChild picks the other of children 0 and 1, the one not being shown,
	            	// and clears its link rects and audio.
	            	ViewTouchImage view = (ViewTouchImage)mFlipData.getFlipper().getChildAt(1 ^ mFlipData.getWhichChild());
	            	view.setRects(null);	
	            	view.setFirstAudio(null);
	            	view.setSecondAudio(null);
	            	
                    // x is half the bitmap width, e.g. 800 for a 1600-pixel-wide image. The same x
                    // goes to both checkLinkLand and checkPenLand.
                    float x = mImage.getWidth() / 2.0f;
                    
	                //リンクのチェック
	        		EBookDataViewer.getIns().checkLinkLand(mIdx, mFlipData.getShowImg(), x);
                    mFlipData.getShowImg().setImageBitmap(mImage);
		            //PEN用座標情報
		            mFlipData.getShowImg().checkPenLand(mIdx, x);
	                if (mIsSkipThumbnail) {
	                    mFlipData.getFlipper().setDisplayedChild(mFlipData.getWhichChild());
	                    EBookUtil.checkBookmarkPage(mFlipData.getFlipper().getViewer().getBookmarkBtn(), mIdx);
	                    EBookUtil.checkMemoPage(mFlipData.getFlipper().getViewer().getMemoBtn(), mIdx, mFlipData.getFlipper().getViewer().getMemoPageList());
	                    mFlipData.getFlipper().setSeekProgress(mIdx);
	                }
	                break;
	
	            default:
	                break;
            }
            
        	// The thumbnail is recycled only after the full image has replaced it in the view. All
        	// fields are then dropped, so the finished task holds no bitmaps or flip data.
        	if (mThumb != null) {
        	    mThumb.recycle();
        		mThumb = null;
        	}
        	mImage = null;
        	
            mFlipData = null;
            mIdx = 0;
            mThumb = null;
            mImage = null;
            
    		super.onPostExecute(result);
    		
        }catch(Exception e){
			EBookUtil.LogE(TAG, "onPostExecute error " + e.getMessage());
		}

    }
}
