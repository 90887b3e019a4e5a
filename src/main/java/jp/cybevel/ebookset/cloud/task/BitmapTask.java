/*
 * Loads the page bitmap for the index given to execute on a worker thread and shows it in the
 * touch image view, with the flipper marked as flipping for the whole run. When EBookTask reports
 * streaming, a thumbnail is fetched first and sent through publishProgress, so it appears and
 * unblocks the flipper before the full bitmap arrives. On the UI thread, onPostExecute tags the
 * view with the index and refreshes link, bookmark, memo, seek and pen state for that page. It
 * then recycles the thumbnail, messages the viewer handler with 2007 and clears the flipping flag
 * in finally.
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
 * Task that loads a page bitmap in the background and shows it
 *
 */
public class BitmapTask extends AsyncTask<Integer, Integer, Bitmap> {

	private String TAG = BitmapTask.class.getSimpleName();
	private ImgFlipper mFlipper = null;
	private ViewTouchImage mImage = null;
	private EBookViewerInterface mViewer = null;
	/**
	 * Holds the streaming thumbnail from the worker thread until onProgressUpdate shows it and
	 * onPostExecute recycles it.
	 */
	private Bitmap mThumb = null;
	int mIdx;
	
	public BitmapTask(ImgFlipper flipper, ViewTouchImage image, EBookViewerInterface viewer) {
		mFlipper = flipper;
		mImage = image;
		mViewer = viewer;
	}
	
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		mFlipper.setFlipping(true);
		// Rects and both audio slots are cleared before loading, so state from the previous page
		// does not carry over while this one loads.
		mImage.setRects(null);
		mImage.setFirstAudio(null);
		mImage.setSecondAudio(null);
		super.onPreExecute();
	}

	@Override
	protected Bitmap doInBackground(Integer... params) {
		// params[0] is required; mIdx is written here on the worker thread and read later on the
		// UI thread by onPostExecute.
		mIdx = params[0];
		if (EBookTask.isStream()) {		
			mThumb = EBookTask.getThumbNail(mIdx, EBookDataViewer.getIns().getBitmapOptPort());
			if (mThumb != null) {
				publishProgress(new Integer[]{1});
			}
		}
		
		return EBookTask.getBitmap(mIdx);
	}

	@Override
    protected void onProgressUpdate(Integer... values) {
        // 1 is the only progress code this task publishes, and it means mThumb holds a non-null
        // thumbnail.
        if (values[0] == 1) {
        	mImage.setImageBitmap(mThumb);
        	mFlipper.setIsBlock(false);
        }
        super.onProgressUpdate(values);
    }
	
	protected void onPostExecute(Bitmap result) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		// This return comes before the try, so the finally block is skipped and setFlipping(false)
		// is not called on this path.
		if (EBookDataViewer.getIns() == null) {
			return;
		}
		try {
			// check background result
			if (result != null) {
				// The tag records which page index the view now shows.
				mImage.setTag(mIdx);
				
				EBookDataViewer.getIns().checkLink(mIdx, mImage);
				EBookUtil.checkBookmarkPage(mViewer.getBookmarkBtn(), mIdx);
				EBookUtil.checkMemoPage(mViewer.getMemoBtn(), mIdx, mViewer.getMemoPageList());
				EBookCommonData.getViewer().setSeekProgress(mIdx);
									
				mImage.setImageBitmap(result);
				
				// pen check
				mImage.checkPen(mIdx);
									
				if (EBookDataViewer.getIns().isSearchMode()) {
					EBookDataViewer.getIns().getImgHandler().sendEmptyMessage(8003);
				}	
			
			} else {										
				// A null result clears the view, replacing any thumbnail shown during progress.
				mImage.setImageBitmap(null);				
			}
			
			// Recycling comes after setImageBitmap has replaced the thumbnail in the view, so the
			// view is not left drawing a recycled bitmap.
			if (mThumb != null) {
				mThumb.recycle();
				mThumb = null;
			}
			
			// Dropping the references lets the view and viewer be collected, since AsyncTask
			// allows only one execute per instance.
			mImage = null;
			mViewer = null;
			
			EBookCommonData.getViewer().getHandler().sendEmptyMessage(2007);
				
			super.onPostExecute(result);			
		} catch(Exception ex){
			EBookUtil.LogE(TAG, "onPostExecute error " + ex.getMessage());
		} finally{
			mFlipper.setFlipping(false);
			mFlipper = null;
		}
	}
}
