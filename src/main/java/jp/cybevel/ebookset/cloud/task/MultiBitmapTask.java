/*
 * Loads one page of a paged image viewer: if the page is cached it is shown at once, otherwise a
 * thumbnail is shown and the full page is downloaded over HTTP as five strips stacked top to
 * bottom, each painted into one bitmap as it arrives. Control runs from startFlip to mThumbRun on
 * a worker pool, then updateThumb on the view's thread, then mCheckDbl, which starts strips 0 to
 * 2; the handler starts strips 3 and 4 as earlier strips report through checkImageDone. Failed
 * strips get one more try each, one after another, through startReTry, the handler and checkRetry,
 * and imageDone finishes and caches the page. Worker threads and the view's thread share the
 * result bitmap, canvas, counters and the mIsInterrupt flag, which the steps test so that
 * intgerrupt can stop the work and recycle the bitmaps.
 */
package jp.cybevel.ebookset.cloud.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import jp.cybevel.ebook3.commonactivity.EBookViewerInterface;
import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.view.ImgFlipper;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;

public class MultiBitmapTask implements MultiFlipInterface{

	private String TAG = "MultiBitmapTask";

	private ImgFlipper mFlipper = null;

	private ViewTouchImage mImage = null;

	private EBookViewerInterface mViewer = null;


	/*
	thumbnail of the current page
	 */
	private Bitmap mThumb = null;

	/*
	full page image assembled from the five strips
	 */

	private Bitmap mResultBit = null;


	/**
	 * Strip 4 when it decodes before any other strip has sized mResultBit; imageDone draws it
	 * later at y = mSHeight * 4.
	 */
	private Bitmap mFinalSubBitmap = null;
	/**
	 * Draws strips into mResultBit; created together with it by the first decoded strip other than
	 * strip 4.
	 */
	private Canvas mReBitCanvas = null;

	/**
	 * Set once mResultBit and mReBitCanvas exist; MultiImage reads and sets it under the lock on
	 * this task.
	 */
	private boolean mIsResultSet = false;

	/**
	 * Sum of the 1-based numbers of strips that finished their first attempt; each number is added
	 * once, so it reaches 15 (1+2+3+4+5) only when all five have reported.
	 */
	private int mResultIdx = 0;

	/**
	 * Height of one strip, taken from the strip that sized mResultBit; strip n is drawn at y =
	 * mSHeight * n.
	 */
	private int mSHeight = 0;

	/**
	 * Page URL with its last four characters dropped; strip n is fetched from mAdd + "/" + (n + 1)
	 * + ".jpg".
	 */
	private String mAdd = null;

	/**
	 * Page index loaded by this task; its string form is the cache key.
	 */
	int mIdx;

	/**
	 * Set by intgerrupt, or when mCheckDbl fails; workers, handler and callbacks stop at their
	 * next test of it.
	 */
	private boolean mIsInterrupt = false;

	private boolean mIsDbl = false;

	/**
	 * Index of the next strip to start: mCheckDbl starts 0 to 2, the handler starts 3 and 4 on
	 * message 1002.
	 */
	private int mSplitIdx = 0;

	/**
	 * 0-based indices of strips whose first attempt failed; taken from the front, removed by
	 * checkRetry whether or not the retry worked, and set to null by closeBitmapForInterrupt.
	 */
	private ArrayList<Integer> mReTryList = null;
	
	/**
	 * Marks thumbnail and image loading as in progress in the shared EBookDataViewer before any
	 * flip starts.
	 */
	public MultiBitmapTask(ImgFlipper imgFlipper, ViewTouchImage image,
			EBookViewerInterface viewer, boolean isDbl){

		try{
			mFlipper 	= 	imgFlipper;
			mImage 		= 	image;
			mViewer		=   viewer;
			mThumb		=   null;
			mIsDbl		= 	isDbl;

			mIsResultSet = false;
			mResultIdx  = 0;
			mAdd = null;

			mSplitIdx = 0;

			mReTryList = new ArrayList<Integer>();
		}catch(Exception e){}

		try{
			EBookDataViewer.getIns().setGettingThumb(true);
			EBookDataViewer.getIns().setGettingImg(true);
			mIsInterrupt = false;
		}catch(Exception e){}
	}

	@Override
	public void preFlip() {

		// Marks the flipper as flipping and clears the previous page's rects and audio from the
		// view before the new page loads.
		try {
			mFlipper.setFlipping(true);
			mImage.setRects(null);

			mImage.setFirstAudio(null);
			mImage.setSecondAudio(null);

			EBookDataViewer.getIns().setGettingImg(true);

		} catch (Exception e) {

		}
	}

	@Override
	public int checkFlip() {

		// Always reports 0.
		return 0;
	}

	@Override
	public void startFlip(int idx) {
		try{
			// mIdx must be set before mThumbRun and updateThumb run, since both read it for the
			// thumbnail and the page URL.
			mIdx = idx;
			mImage.setTag(Integer.valueOf(mIdx));

			String key = String.valueOf(mIdx);

			// Cache hit: mResultBit becomes the cached object itself, so closeBitmapForInterrupt
			// later recycles it and removes the entry together.
			if(EBookDataViewer.getIns().getCache().containsKey(key)){
				EBookTask.checkPreMulti();

				mResultBit = (Bitmap)EBookDataViewer
						.getIns().getCache().get(key);

				imageDone(2);

				mFlipper.setBlockDblFlip(false);
				EBookDataViewer.getIns().setGettingThumb(false);
			}else{
				// Cache miss: sets up the shared multi-page executor with argument 3 and fetches
				// the thumbnail on it.
				EBookDataViewer.setMultiPageExcutor(3);
				EBookDataViewer.getMultiPageExcutor().execute(mThumbRun);

			}
		}catch(Exception e){}
	}

	/**
	 * Gets the thumbnail for mIdx, reusing the one NextThumbRun prefetches when it is for this
	 * page, then hands off to updateThumb.
	 */
	Runnable mThumbRun = new Runnable(){

		@Override
		public void run() {

			try{
				if(NextThumbRun.isGetting()){
					// The prefetch is loading this very page: poll every 50 ms until it stops,
					// then take its bitmap if the index still matches; otherwise mThumb keeps its
					// value.
					if(NextThumbRun.getGettingIdx() == mIdx ){
						boolean isDone = false;
						while(isDone == false){
							try{
								Thread.sleep(50);
							}catch(Exception e){}
							if(!NextThumbRun.isGetting()){
								isDone = true;

								if(EBookTask.getNextThumb().getIdx() == mIdx){
									mThumb = EBookTask.getNextThumb().getBitmap();

									EBookUtil.LogI(TAG, "NEXTTHUMB  continue !! next thumb");

								}

							}
						}
					}else{
						// The prefetch is busy with another page, so this page's thumbnail is
						// loaded directly.
						EBookUtil.LogE(TAG, "NEXTTHUMB  interrupt next thumb");
						EBookTask.checkPreMulti();
						mThumb = EBookTask.getThumbNail(mIdx,
								EBookDataViewer.getIns().getBitmapOptPort());
					}
				}else{
					if(EBookTask.getNextThumb().getIdx() == mIdx){
						mThumb = EBookTask.getNextThumb().getBitmap();

					}else{
						mThumb = EBookTask.getThumbNail(mIdx,
								EBookDataViewer.getIns().getBitmapOptPort());
					}
				}
			}catch(Exception e){}

			try{
				// updateThumb touches views, so it is posted to mImage instead of running on this
				// worker.
				mImage.post(new Runnable(){
					@Override
					public void run(){
						updateThumb();
					}
				});
				EBookUtil.LogI(TAG, "end ThumbRun "+mIdx);
			}catch(Exception e){}
		}
	};

	private void updateThumb(){

		try{
			EBookUtil.LogI(TAG, "start updateThumb() "+mIdx);
			// Only a live thumbnail is shown; drawing a recycled bitmap throws.
			if(mThumb != null && !mThumb.isRecycled()){
				//Set Matrix scale const value

				Matrix matrix = new Matrix();
				//Set default value
				matrix.setScale(1, 1);
				mImage.setImageBitmap(mThumb, matrix, 0.5f, 5f);

				EBookCommonData.getViewer().getThumbImg().setImageBitmap(mThumb);
				EBookCommonData.getViewer().getThumbImg().setVisibility(View.VISIBLE);
			}

			mFlipper.setIsBlock(false);

			String sl = "";
			// Offline and online modes take the full-size page URL from different sources.
			if(EBookDataViewer.isOffline()){
				sl = EBookDataViewer.getIns().getCurrentAgentXLImgUrl(mIdx);
			}else{
				sl = EBookDataViewer.getIns().getCurrentXLImgUrl(mIdx);
			}

			// Example: a URL ending "/page.jpg" becomes ".../page", and strip 3 is fetched from
			// ".../page/3.jpg"; a URL shorter than four characters throws here and no strip is
			// started.
			mAdd = sl.substring(0, sl.length() - 4);

			// mCheckDbl may sleep, so it runs on the pool instead of here.
			EBookDataViewer.getMultiPageExcutor().execute(mCheckDbl);

			EBookUtil.LogI(TAG, "end updateThumb() "+mIdx);
		}catch(Exception e){}



	}

	Runnable mCheckDbl = new Runnable()
	{

		@Override
		public void run() {
			try{
				// When mIsDbl is set, strip loading waits for the slide delay first.
				if(mIsDbl){
					Thread.sleep(EBookDataViewer.getIns().getSlideDelay());
				}
			}catch (Exception e) {
				EBookUtil.LogE(TAG, "error mCheckDbl sleep : "+e.getMessage());
			}

			// If clearing the thumb flag or unblocking the flipper throws, the task marks itself
			// interrupted and loads no strips.
			try{
				EBookDataViewer.getIns().setGettingThumb(false);

				mFlipper.setBlockDblFlip(false);
			}catch(Exception e){
				mIsInterrupt = true;
				return;
			}


			try{
				if(mIsInterrupt){
					return;
				}

					mSplitIdx = 0;

					// Starts strips 0, 1 and 2 with delay 350; MultiImage sleeps delay times
					// index, so they start after about 0, 350 and 700 ms. The loop leaves
					// mSplitIdx at 3 for the handler.
					for(; mSplitIdx < 3; mSplitIdx++){
						if(mIsInterrupt){
							return;
						}

						EBookDataViewer.getMultiPageExcutor().execute(
								new MultiImage(mSplitIdx, 350,
										EBookDataViewer.getIns().getBitmapOptPort()));
					}

			}catch(Exception e){}

		}

	};

	@Override
	public void intgerrupt(){
		try{
			EBookUtil.LogI(TAG, "interrupt "+mIdx);

			// The flag is set before the bitmaps and retry list are released, so workers and
			// callbacks that test it afterwards skip them.
			mIsInterrupt = true;

			closeBitmapForInterrupt();
		}catch(Exception e){}
	}
	
	/**
	 * Called after each retry finishes. An empty list finishes the page; otherwise a success
	 * repaints the partial page and message 1001 starts the next retry on the handler.
	 */
	private void checkRetry(final int idx, boolean isSuccess){
		
		try{
			EBookUtil.LogI(TAG, "start checkRetry "+mIdx);
			
			if(mIsInterrupt){
				return;
			}
			
			// Integer.valueOf picks remove(Object), deleting the strip number rather than the
			// entry at position idx; with remove(int), list [3] and idx 3 would be out of range.
			// The strip is removed even on failure, so each is retried once.
			mReTryList.remove(Integer.valueOf(idx));
			
			if (mReTryList.size() < 1) {
				
				mImage.post(new Runnable() {

					@Override
					public void run() {
		
								imageDone(1);

					}
				});

				return;
	
			}
			
			if (isSuccess) {
				mImage.post(new Runnable() {

					@Override
					public void run() {

						mImage.setImageBitmap(mResultBit);
					}
				});
			}
			
			Message msg = Message.obtain();
			msg.what = 1001;
			msg.obj = mReTryList.get(0);
			mHandler.sendMessage(msg);
			
		}catch(Exception e){}
		
	}
	
	/**
	 * Starts the first listed retry with no delay; checkRetry chains the rest, so only one retry
	 * runs at a time.
	 */
	private void startReTry(){
		try{
			EBookUtil.LogI(TAG, "start startReTry "+mIdx);
			
			Integer idx = mReTryList.get(0);
			
			EBookUtil.LogE(TAG, "startReTry size : "+mReTryList.size());
			
			if(mIsInterrupt){
				return;
			}
			
			EBookDataViewer.getMultiPageExcutor().execute(new MultiImageRe(idx, 0, EBookDataViewer.getIns().getBitmapOptPort()));
		}catch(Exception e){}
	}

	/**
	 * Gathers first-attempt results, idx being the 1-based strip number; synchronized because
	 * strips finish on several pool threads and all update mResultIdx and mReTryList.
	 */
	private synchronized void checkImageDone(final int idx, boolean isSuccess) {


		try {
			
			EBookUtil.LogI(TAG, "checkImageDone start "+idx +" "+isSuccess+" "+mIdx);
			
			if (mIsInterrupt) {
				return;
			}
						
			
			if(!isSuccess){
				// Stored 0-based, as MultiImageRe expects: strip number 3 failing stores 2.
				mReTryList.add(Integer.valueOf(idx - 1));
			}
			
			mResultIdx += idx;
			
			EBookUtil.LogI(TAG, "checkImageDone "+idx+" "+isSuccess);
		
			
			
			// 1+2+3+4+5: every strip has reported back
			if (mResultIdx == 5 + 10) {
				
								

				// Failed strips are retried before finishing; checkRetry then finishes the page.
				if (mReTryList.size() > 0) {
					
					startReTry();

				} else {
					mImage.post(new Runnable() {

						@Override
						public void run() {
			
									imageDone(1);

						}
					});

				}

				return;
			}
			

			
			// Repaints the partly filled page so strips appear as they arrive.
			if (isSuccess) {
				mImage.post(new Runnable() {

					@Override
					public void run() {
	
						if (mIsInterrupt) {
							return;
						}
						
						mImage.setImageBitmap(mResultBit);
					}
				});
			}
			
					

			if (mIsInterrupt) {
				return;
			}
			

			// Each non-final report, success or not, asks for the next strip; the first two such
			// messages start strips 3 and 4, after which mSplitIdx is 5 and later ones do nothing.
			mHandler.sendEmptyMessage(1002);
			
		} catch (Exception e) {
		}
	}

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread constructing
	 * this task, and messages 1001 (retry) and 1002 (next strip) run on that thread.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {


			try{
				switch(msg.what){
				case 1001: // retry
					if(mIsInterrupt){
						return;
					}

					EBookDataViewer.getMultiPageExcutor().execute(
							new MultiImageRe((Integer)msg.obj, 0, EBookDataViewer.getIns().getBitmapOptPort()));

					break;

				case 1002: // load the next strip
					// mSplitIdx is also advanced by mCheckDbl on a pool thread; here it only
					// starts strips 3 and 4.
					if(mSplitIdx < 5){

						if(mIsInterrupt){
							return;
						}

						EBookDataViewer.getMultiPageExcutor().execute(
								new MultiImage(mSplitIdx, 0, EBookDataViewer.getIns().getBitmapOptPort()));
							mSplitIdx++;
						}


					break;
				}
			}catch(Exception e){}
		}
	};

	/**
	 * Shows the finished page: imgNum 2 is a cache hit, 1 a page built from strips. Both update
	 * links, pen, bookmark and memo buttons and seek position, send 8003 in search mode, hide and
	 * recycle the thumbnail, then ask EBookTask for the next thumbnail.
	 */
	private void imageDone(int imgNum) {

		try {
			EBookUtil.LogI(TAG, "onPostExecute()");

			if(EBookDataViewer.getIns() == null){
				return;
			}

			try {

				mImage.setImageBitmap(null);

				switch (imgNum) {

				case 2: // page taken from the cache
					EBookDataViewer.getIns().checkLink(mIdx, mImage);
					mImage.setImageBitmap(mResultBit);
					mImage.checkPen(mIdx);
					mImage.setTag(Integer.valueOf(mIdx));

					EBookUtil.checkBookmarkPage(mViewer.getBookmarkBtn(), mIdx);
					EBookUtil.checkMemoPage(mViewer.getMemoBtn(), mIdx, mViewer.getMemoPageList());

					mFlipper.setSeekProgress(mIdx);

					if (EBookDataViewer.getIns().isSearchMode()) {
						EBookDataViewer.getIns().getImgHandler().sendEmptyMessage(8003);
					}

					EBookCommonData.getViewer().getThumbImg().setVisibility(View.GONE);
					// The thumb view is hidden first, so the bitmap recycled here is no longer
					// shown.
					if(mThumb != null){
						mThumb.recycle();
						mThumb = null;
					}

					if(mIsInterrupt){
						return;
					}

					// The next-thumbnail prefetch is skipped once interrupted.
					EBookTask.beginNextThumbOnly(mIdx);

					break;

				case 1: // page assembled from the downloaded strips

					if(mIsInterrupt){
						EBookDataViewer.getIns().setGettingImg(false);
						return;
					}

					// Strip 4 decoded before the result existed, so it is drawn now: 200-pixel
					// strips put it at y = 800.
					if(mFinalSubBitmap != null){
						mReBitCanvas.drawBitmap(mFinalSubBitmap, 0, mSHeight*4, null);
						mFinalSubBitmap.recycle();
						mFinalSubBitmap = null;
					}

					try{
					if(mResultBit != null){
						EBookDataViewer.getIns().checkLink(mIdx, mImage);
						mImage.setImageBitmap(mResultBit);
						mImage.checkPen(mIdx);
						mImage.setTag(Integer.valueOf(mIdx));

						EBookUtil.checkBookmarkPage(mViewer.getBookmarkBtn(), mIdx);
						EBookUtil.checkMemoPage(mViewer.getMemoBtn(), mIdx, mViewer.getMemoPageList());

						EBookCommonData.getViewer().setSeekProgress(mIdx);

						if (EBookDataViewer.getIns().isSearchMode()) {
							EBookDataViewer.getIns().getImgHandler().sendEmptyMessage(8003);
						}
					}else{
						mImage.setImageBitmap(null);
					}

					EBookCommonData.getViewer().getThumbImg().setVisibility(View.GONE);
					EBookCommonData.getViewer().getThumbImg().setImageBitmap(null);
					if(mThumb != null){
						mThumb.recycle();
						mThumb = null;
					}

					if(mIsInterrupt){

						return;
					}

					 // Caches the same bitmap that stays on screen; closeBitmapForInterrupt
					 // removes this entry when it recycles it.
					 EBookDataViewer.getIns().getCache().put(String.valueOf(mIdx), mResultBit);
					EBookCommonData.getViewer().getHandler().sendEmptyMessage(2007);
					EBookTask.beginNextThumbOnly(mIdx);
					}catch(Exception e){
						EBookUtil.LogE(TAG, "onPostExecute error "+e.getMessage());
					}
					break;
				}

			} catch (Exception e) {
				EBookUtil.LogE(TAG, "onPostExecute error " + e.getMessage());
			}finally{
				// Runs even after the early interrupt return above, so flipping and gettingImg are
				// cleared on those paths too.
				try{
				mFlipper.setFlipping(false);

				EBookDataViewer.getIns().setGettingImg(false);
				}catch(Exception e){}
			}

		} catch (Exception e) {}

		try{
			EBookDataViewer.getIns().setGettingImg(false);

			// An interrupt that arrived while the page was being finished releases the bitmaps
			// here.
			if(mIsInterrupt){
				closeBitmapForInterrupt();
			}
		}catch(Exception e){}

	}

	/**
	 * Releases what the task holds: the retry list, the held strip, the full page, and this page's
	 * cache entry, which holds the same mResultBit object when the page came from or went into the
	 * cache.
	 */
	private void closeBitmapForInterrupt(){

		try{

			if(mReTryList != null){
				mReTryList.clear();
				mReTryList = null;
			}

			if(mFinalSubBitmap != null){
				mFinalSubBitmap.recycle();
				mFinalSubBitmap = null;
			}
			if(mResultBit != null){
				mResultBit.recycle();
				mResultBit = null;
			}

			String key = String.valueOf(mIdx);

			if(EBookDataViewer.getIns().getCache().containsKey(key)){
				EBookDataViewer.getIns().getCache().remove(key);
			}

			EBookUtil.LogI(TAG, "closeBitmapForInterrupt() "+mIdx);
		}catch(Exception e){}

	}

	/**
	 * First attempt at one strip: waits delay times index, downloads and decodes it, paints it
	 * into the shared page and reports to checkImageDone.
	 */
	class MultiImage implements Runnable{

		int mSubIdx = -1;

		BitmapFactory.Options mOpt;

		boolean mIsSuccess = false;
		
		int mDelay = 0;
		
		MultiImage(int subIdx, int delay, BitmapFactory.Options opt){
			try{
			mSubIdx = subIdx;
			mOpt = opt;
			mIsSuccess = false;
			mDelay = delay;
			}catch(Exception e){}
		}

		@Override
		public void run() {

			try {
				EBookUtil.LogI(TAG, "MultiImage start thread " + mSubIdx+" "+mIdx);

					if (mIsInterrupt) {
						return;
					}



				String imgUrl = mAdd + "/" + (mSubIdx + 1) + ".jpg";

				try{
					// Delay 350 with index 2 sleeps 700 ms; the handler passes delay 0.
					Thread.sleep(mDelay * mSubIdx);
				}catch (Exception e) {
					EBookUtil.LogE(TAG, "MultiImage sleep error : "+e.getMessage());
				}

				if (mIsInterrupt) {
					return;
				}

				InputStream istm = null;

				EBookUtil.LogI(TAG, "img url : " + imgUrl);

				HttpURLConnection conn = EBookDataViewer.getIns().makeConnection(imgUrl, "GET");

				Bitmap subBitmap = null;

				// A null connection counts as a failure and is reported at once.
				if (conn == null) {

					EBookUtil.LogE(TAG, "MultiImage num "+mSubIdx+" " + mSubIdx + " conn is null ");

					mIsSuccess = false;
					checkImageDone(mSubIdx + 1, mIsSuccess);

				}else{

					try{

						if (mIsInterrupt) {
							return;
						}

						conn.connect();

						if (mIsInterrupt) {
							return;
						}

						if (conn.getResponseCode() == 200) {

							if (mIsInterrupt) {
								return;
							}

							istm = conn.getInputStream();

							if (mIsInterrupt) {
								return;
							}

							subBitmap = BitmapFactory.decodeStream(istm, null, mOpt);

							istm.close();
							conn.disconnect();

							// Locked on the task because several strips may arrive together and
							// mResultBit must be created only once.
							synchronized (MultiBitmapTask.this) {
							if (mSubIdx == 4 && !mIsResultSet) {
								mFinalSubBitmap = subBitmap;
							} else if (!mIsResultSet) {
								// The first other strip sizes the page: 600x200 strips give a
								// 600x1000 result and strip 2 goes at y = 400. Later strips are
								// drawn at mSHeight times index without their own sizes being
								// checked; a stream that fails to decode yields null, so getHeight
								// throws and the strip counts as failed.
								mIsResultSet = true;
								mSHeight = subBitmap.getHeight();
								int width = subBitmap.getWidth();
								int height = mSHeight * 5;

								mResultBit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
								mReBitCanvas = new Canvas(mResultBit);

								mReBitCanvas.drawBitmap(subBitmap, 0, mSHeight * mSubIdx, null);
								subBitmap.recycle();

								EBookUtil.LogI(TAG, "MultiImage set result bitmap ");

							} else {
								mReBitCanvas.drawBitmap(subBitmap, 0, mSHeight * mSubIdx, null);
								subBitmap.recycle();
							}
							}
							mIsSuccess = true;

						}else{
							EBookUtil.LogE(TAG, "MultiImage img " + mSubIdx + " error : ");

							mIsSuccess = false;
						}


					}catch(Exception ioe){
						EBookUtil.LogE(TAG, "MultiImage error : "+ioe.getMessage());
						mIsSuccess = false;
					}finally{
						// On interrupt the strip and shared bitmaps are recycled, and returning
						// from finally drops any pending exception and skips the report, so
						// mResultIdx never reaches 15 for this task.
						if (mIsInterrupt) {

							if(subBitmap != null){
								subBitmap.recycle();
							}
							if (mFinalSubBitmap != null) {
								if (!mFinalSubBitmap.isRecycled()) {
									mFinalSubBitmap.recycle();
								}
								mFinalSubBitmap = null;
							}
							if (mResultBit != null) {
								if (!mResultBit.isRecycled()) {
									mResultBit.recycle();
								}
							}
							EBookUtil.LogI(TAG, "recycle MultiImage");
							return;
						}
					}

					// Reached after success, HTTP error or caught exception; each strip reports
					// once.
					checkImageDone(mSubIdx + 1, mIsSuccess);

				}

				// An interrupt during the report releases the rest of the task's bitmaps.
				if (mIsInterrupt) {

					if(subBitmap != null && !subBitmap.isRecycled()){
						subBitmap.recycle();
					}
					EBookUtil.LogI(TAG, "recycle MultiImage bottom");
					closeBitmapForInterrupt();
				}

				EBookUtil.LogI(TAG, "MultiImage end thread " + mSubIdx +" "+mIdx);


			} catch (Exception e) {
			}

		}

	}

	/**
	 * Second attempt at one strip, like MultiImage but with a plain delay and results sent to
	 * checkRetry. It takes no lock: it starts only after all five first attempts have reported,
	 * and retries run one at a time.
	 */
	class MultiImageRe implements Runnable{

		int mSubIdx = -1;

		BitmapFactory.Options mOpt;

		boolean mIsSuccess = false;
		
		int mDelay = 0;
		
		MultiImageRe(int subIdx, int delay, BitmapFactory.Options opt){
			
			try{
			mSubIdx = subIdx ;
			mOpt = opt;
			mIsSuccess = false;
			mDelay = delay;
			}catch(Exception e){}

		}

		@Override
		public void run() {

			try {
				EBookUtil.LogI(TAG, "start MultiImageRe " + mSubIdx+" "+mIdx);

				String imgUrl = mAdd + "/" + (mSubIdx + 1) + ".jpg";

				try{
					Thread.sleep(mDelay);
				}catch (Exception e) {
					EBookUtil.LogE(TAG, "MultiImageRe sleep error : "+e.getMessage());
				}
				
				if (mIsInterrupt) {
					return;
				}

				HttpURLConnection conn = EBookDataViewer.getIns().makeConnection(imgUrl, "GET");

				if (conn == null) {

					EBookUtil.LogE(TAG, "MultiImageRe num "+mSubIdx+" " + mSubIdx + " conn is null ");

					mIsSuccess = false;
					// Reported as failed; checkRetry still drops the strip from the list, so it is
					// not tried again.
					checkRetry(mSubIdx, mIsSuccess);

				}else{

					InputStream istm = null;
					Bitmap subBitmap = null;

					try{

						if (mIsInterrupt) {
							return;
						}

						conn.connect();

						if (mIsInterrupt) {
							return;
						}

						if (conn.getResponseCode() == 200) {

							if (mIsInterrupt) {
								return;
							}

							istm = conn.getInputStream();

							if (mIsInterrupt) {
								return;
							}

							subBitmap = BitmapFactory.decodeStream(istm, null, mOpt);

							istm.close();
							conn.disconnect();

							if (mSubIdx == 4 && !mIsResultSet) {
								mFinalSubBitmap = subBitmap;
							} else if (!mIsResultSet) {
								mIsResultSet = true;
								mSHeight = subBitmap.getHeight();
								int width = subBitmap.getWidth();
								int height = mSHeight * 5;

								mResultBit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
								mReBitCanvas = new Canvas(mResultBit);

								mReBitCanvas.drawBitmap(subBitmap, 0, mSHeight * mSubIdx, null);
								subBitmap.recycle();

								EBookUtil.LogI(TAG, "MultiImageRe set result bitmap ");

							} else {
								mReBitCanvas.drawBitmap(subBitmap, 0, mSHeight * mSubIdx, null);
								subBitmap.recycle();
							}
							mIsSuccess = true;

						}else{
							EBookUtil.LogE(TAG, "MultiImageRe img " + mSubIdx + " error : ");

							mIsSuccess = false;
						}

					}catch(Exception ioe){
						EBookUtil.LogE(TAG, "MultiImageRe error : "+ioe.getMessage());
						mIsSuccess = false;
					}finally {

						if (mIsInterrupt) {

							if (subBitmap != null) {
								subBitmap.recycle();
							}
							if (mFinalSubBitmap != null) {
								if (!mFinalSubBitmap.isRecycled()) {
									mFinalSubBitmap.recycle();
								}
								mFinalSubBitmap = null;
							}
							if (mResultBit != null) {
								if (!mResultBit.isRecycled()) {
									mResultBit.recycle();
								}
							}
							EBookUtil.LogI(TAG, "recycle MultiImage");
							return;
						}
					}

					// Unlike MultiImage, an interrupt here returns before reporting.
					if (mIsInterrupt) {

						if(subBitmap != null && !subBitmap.isRecycled()){
							subBitmap.recycle();
						}
						EBookUtil.LogI(TAG, "recycle MultiImage bottom");
						closeBitmapForInterrupt();

						return;
					}

					checkRetry(mSubIdx, mIsSuccess);

				}

				EBookUtil.LogI(TAG, "end MultiImageRe " + mSubIdx+" "+mIdx);


			} catch (Exception e) {
			}

		}


	}
	
}
