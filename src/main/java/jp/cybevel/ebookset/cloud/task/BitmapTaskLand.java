/*
 * Landscape counterpart of the page loader: on a worker thread it fetches the landscape bitmap for
 * the index given to execute. When streaming, it first publishes a landscape thumbnail, so that
 * thumbnail shows early and unblocks the flipper. On the UI thread the result is tagged with the
 * index, and the link and pen checks receive half the bitmap width. Bookmark, memo and seek state
 * are updated, the thumbnail is recycled and the viewer handler receives 2007. Unlike the portrait
 * task, no search-mode message is sent, and the flipping flag set in onPreExecute is cleared in
 * finally.
 */
package jp.cybevel.ebookset.cloud.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import jp.cybevel.ebook3.commonactivity.EBookViewerInterface;
import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.view.ImgFlipper;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;

/**
 * Task that loads a landscape page bitmap in the background and shows it
 *
 */
public class BitmapTaskLand extends AsyncTask<Integer, Integer, Bitmap> {

	private String TAG = BitmapTaskLand.class.getSimpleName();
	private ImgFlipper mFlipper = null;
	private ViewTouchImage mImage = null;
	private EBookViewerInterface mViewer = null;
	private Bitmap mThumb = null;
	int mIdx;
	
	public BitmapTaskLand(ImgFlipper flipper, ViewTouchImage image, EBookViewerInterface viewer) {
		mFlipper = flipper;
		mImage = image;
		mViewer = viewer;
	}
	
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		mFlipper.setFlipping(true);
		mImage.setRects(null);
		mImage.setFirstAudio(null);
		mImage.setSecondAudio(null);
		super.onPreExecute();
	}

	@Override
	protected Bitmap doInBackground(Integer... params) {
		// params[0] is required; the index is read again on the UI thread in onPostExecute.
		mIdx = params[0];
		if (EBookTask.isStream()) {
			mThumb = EBookTask.getThumbNailLand(mIdx);
			if (mThumb != null) {
				publishProgress(new Integer[]{1});
			}
		}
		
		return EBookTask.getBitmapLand(mIdx);
	}

	@Override
    protected void onProgressUpdate(Integer... values) {
        if (values[0] == 1) {
        	mImage.setImageBitmap(mThumb);
        	mFlipper.setIsBlock(false);
        }
        super.onProgressUpdate(values);
    }
	
	protected void onPostExecute(Bitmap result) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		// Returning here skips the finally block, so the flipper keeps its flipping flag on this
		// path.
		if (EBookDataViewer.getIns() == null) {
			return;
		}
		try {
			// check background result
			if (result != null) {
				mImage.setTag(mIdx);
				
				// Half of the full width is passed to both the link and the pen checks, so both
				// use the same value; for example, a 2048 px wide result gives 1024.0F.
				float imgWidth = result.getWidth() / 2.0F;
				EBookDataViewer.getIns().checkLinkLand(mIdx, mImage, imgWidth);
				EBookUtil.checkBookmarkPage(mViewer.getBookmarkBtn(), mIdx);
				EBookUtil.checkMemoPage(mViewer.getMemoBtn(), mIdx, mViewer.getMemoPageList());
				EBookCommonData.getViewer().setSeekProgress(mIdx);

				mImage.setImageBitmap(result);
				
				// pen check
				mImage.checkPenLand(mIdx, imgWidth);
									
			} else {									
				mImage.setImageBitmap(null);
			}
			
			// The thumbnail is recycled only after the view has been given the full bitmap or
			// null.
			if (mThumb != null) {
				mThumb.recycle();
				mThumb = null;
			}
			
			mImage = null;
			EBookCommonData.getViewer().getHandler().sendEmptyMessage(2007);
			mViewer = null;
			
			super.onPostExecute(result);			
		} catch(Exception ex){
			EBookUtil.LogE(TAG, "onPostExecute error " + ex.getMessage());
		} finally{
			mFlipper.setFlipping(false);
			mFlipper = null;
		}
	}
}
