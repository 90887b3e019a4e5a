/*
 * Loads the page image for a flip, either from the viewer's bitmap cache or by first showing a
 * thumbnail and then downloading the page as five horizontal strips that are stitched into one
 * tall bitmap. The expected call order is preFlip to reset per-flip state, checkFlip to choose the
 * target index, then startFlip, which either finishes at once through imageDone(2) or runs
 * mThumbRun. mThumbRun posts updateThumb to the UI thread; updateThumb builds the strip base URL
 * and starts mCheckDbl, which queues the first three strip downloads. Each finished strip reports
 * to checkImageDone, which queues the next strip through mHandler until all five have reported.
 * Failed strips are then retried one at a time through checkRetry before imageDone(1) shows and
 * caches the result, while mIsInterrupt, set by intgerrupt, stops the download stages and frees
 * their bitmaps.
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

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.PageFlipData;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;

public class MultiFlipTask implements MultiFlipInterface {
	private final String TAG = "MultiFlipTask";
	private final int MSG_RETRY = 1001;
	private final int MSG_NEXT = 1002;
	/**
	 * Shared with the flipper; its getShowImg() view is the one that receives the thumbnail, the
	 * progressive strips and the final bitmap.
	 */
	private PageFlipData mFlipData;
	/**
	 * Page index being loaded, set by startFlip and used as the cache key and as the page for the
	 * bookmark, memo and seek updates.
	 */
	private int mIdx;
	/**
	 * Image URL with its last four characters removed; strips are fetched from this base plus
	 * "/1.jpg" through "/5.jpg".
	 */
	private String mAdd;
	/**
	 * Zero-based indices of strips whose first download failed; it is emptied as checkRetry works
	 * through it and set to null by closeBitmapForInterrupt.
	 */
	private ArrayList<Integer> mReTryList;

	/**
	 * Next zero-based strip index to queue. mCheckDbl leaves it at 3, and each MSG_NEXT raises it
	 * by one until it reaches 5.
	 */
	private int mSplitIdx;
	private Bitmap mThumb;
	/**
	 * True once a strip other than the fifth has arrived and mResultBit and mReBitCanvas have been
	 * allocated at five times the strip height.
	 */
	private boolean mIsResultSet;
	/**
	 * Stays true until updateThumb runs; imageDone(1) checks it to decide whether it must still
	 * switch the flipper child and refresh the bookmark and memo buttons itself.
	 */
	private boolean mIsSkipThumbnail = true;
	/**
	 * Running sum of the 1-based numbers of strips that have reported; all five strips give
	 * 1+2+3+4+5 = 15.
	 */
	private int mResultIdx;

	private Bitmap mResultBit;
	/**
	 * Holds the fifth strip when it arrives before any other strip has allocated the canvas;
	 * imageDone(1) draws it at y = mSHeight * 4.
	 */
	private Bitmap mFinalSubBitmap;
	private Canvas mReBitCanvas;
	/**
	 * Height of one strip, taken from the first strip drawn; strip n is drawn at y = mSHeight * n.
	 */
	private int mSHeight;
	private boolean mIsInterrupt;
	private boolean mIsDbl;

	/**
	 * Marks the viewer as busy fetching both thumbnail and image; these flags are cleared later by
	 * mCheckDbl or startFlip, and by imageDone.
	 */
	public MultiFlipTask(PageFlipData flipData, boolean isDbl) {
		try {
			EBookDataViewer.getIns().setGettingThumb(true);
			EBookDataViewer.getIns().setGettingImg(true);
			mFlipData = flipData;
			mIsDbl = isDbl;
			mIsInterrupt = false;
		} catch (Exception e) {
		}
	}

	/**
	 * Clears the shown view's link rects and audio and resets every per-flip counter and flag, so
	 * a task object can be reused for the next flip; the retry list is recreated here because
	 * closeBitmapForInterrupt nulls it.
	 */
	@Override
	public void preFlip() {
		try {
			EBookUtil.LogI(TAG, "startFlip()");
			mFlipData.getFlipper().setFlipping(true);
			mFlipData.getShowImg().setRects(null);
			mFlipData.getShowImg().setFirstAudio(null);
			mFlipData.getShowImg().setSecondAudio(null);
			mIsResultSet = false;
			mResultIdx = 0;
			mIsSkipThumbnail = true;
			mAdd = null;
			mSplitIdx = 0;
			mReTryList = new ArrayList<Integer>();
			EBookDataViewer.getIns().setGettingImg(true);
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on the page executor after updateThumb. When isDbl is set it first waits for the
	 * viewer's slide delay, then releases the thumbnail-busy and double-flip blocks and queues
	 * strips 0 to 2, unless an interrupt has been flagged by then.
	 */
	Runnable mCheckDbl = new Runnable() {
		@Override
		public void run() {
			try {
				if (mIsDbl) {
					Thread.sleep(EBookDataViewer.getIns().getSlideDelay());
				}
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error mCheckDbl sleep : " + e.getMessage());
			}
			try {
				EBookDataViewer.getIns().setGettingThumb(false);
				mFlipData.getFlipper().setBlockDblFlip(false);
			} catch (Exception e) {
				mIsInterrupt = true;
				return;
			}
			try {
				if (mIsInterrupt) {
					return;
				}
				mSplitIdx = 0;
				// Only three strips start here; the remaining two are queued one per completed
				// strip by MSG_NEXT in mHandler.
				while (mSplitIdx < 3) {
					if (mIsInterrupt) {
						return;
					}
					EBookDataViewer.getMultiPageExcutor().execute(
							new MultiImage(mSplitIdx, 100, EBookDataViewer.getIns().getBitmapOptPort()));
					mSplitIdx++;
				}
				EBookUtil.LogI(TAG, "end mCheckDbl() " + mIdx);
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error mCheckDbl multi image " + e.getMessage());
			}
		}
	};

	/**
	 * Obtains mThumb on a worker thread by one of three routes, then always posts updateThumb,
	 * even when fetching the thumbnail threw, so the strip download still starts.
	 */
	Runnable mThumbRun = new Runnable() {
		@Override
		public void run() {
			try {
				// In double mode the prefetched next thumbnail is never used: a white placeholder
				// is shown and the thumbnail is fetched directly.
				if (mIsDbl) {
					mFlipData.getShowImg().post(new Runnable() {
						@Override
						public void run() {
							try {
								Matrix matrix = new Matrix();
								matrix.setScale(1, 1);
								mFlipData.getShowImg().setImageBitmap(EBookDataViewer.getThumbWhite(), matrix, 0.5f, 5.0f);
								mFlipData.getFlipper().setDisplayedChild(mFlipData.getWhichChild());
							} catch (Exception e) {
								EBookUtil.LogE(TAG, "error set blank thumbnail " + e.getMessage());
							}
						}
					});
					EBookUtil.LogI(TAG, "mThumbRun isDbl true!!!");
					EBookTask.checkPreMulti();
					mThumb = EBookTask.getThumbNail(mIdx, EBookDataViewer.getIns().getBitmapOptPort());
				} else if (NextThumbRun.isGetting()) {
					EBookUtil.LogI(TAG, "mThumbRun NextThumbRun.isGetting()");
					mFlipData.getShowImg().post(new Runnable() {
						@Override
						public void run() {
							try {
								Matrix matrix = new Matrix();
								matrix.setScale(1, 1);
								mFlipData.getShowImg().setImageBitmap(EBookDataViewer.getThumbWhite(), matrix, 0.5f, 5.0f);
								mFlipData.getFlipper().setDisplayedChild(mFlipData.getWhichChild());
							} catch (Exception e) {
								EBookUtil.LogE(TAG, "error set blank thumbnail " + e.getMessage());
							}
						}
					});
					// If that fetch is for this page, this thread waits for it instead of starting
					// a second request; otherwise it fetches this page's thumbnail directly.
					if (NextThumbRun.getGettingIdx() == mIdx) {
						EBookUtil.LogI(TAG, "mThumbRun NextThumbRun.isGetting() getting current thumbnail image");
						boolean isWait = false;
						// Polls every 50 ms until NextThumbRun reports it is no longer getting.
						// The bitmap is taken only if the finished thumbnail's index still
						// matches, so mThumb can stay null.
						while (!isWait) {
							try {
								Thread.sleep(50);
							} catch (Exception e) {
							}
							if (!NextThumbRun.isGetting()) {
								if (EBookTask.getNextThumb().getIdx() == mIdx) {
									mThumb = EBookTask.getNextThumb().getBitmap();
									EBookUtil.LogI(TAG, "NEXTTHUMB continue !! next thumb");
								}
								isWait = true;
							}
						}
					} else {
						EBookUtil.LogE(TAG, "NEXTTHUMB interrupt next thumb");
						EBookTask.checkPreMulti();
						mThumb = EBookTask.getThumbNail(mIdx, EBookDataViewer.getIns().getBitmapOptPort());
					}
				} else {
					EBookUtil.LogI(TAG, "mThumbRun No NextThumbRun.isGetting()");
					// The prefetched next thumbnail already matches this page, so it is shown at
					// once without a request.
					if (EBookTask.getNextThumb().getIdx() == mIdx) {
						EBookUtil.LogI(TAG, "mThumbRun No NextThumbRun.isGetting() get next thumb");
						mThumb = EBookTask.getNextThumb().getBitmap();
						mFlipData.getShowImg().post(new Runnable() {
							@Override
							public void run() {
								try {
									Matrix matrix = new Matrix();
									matrix.setScale(1, 1);
									mFlipData.getShowImg().setImageBitmap(mThumb, matrix, 0.5f, 5.0f);
									mFlipData.getFlipper().setDisplayedChild(mFlipData.getWhichChild());
								} catch (Exception e) {
									EBookUtil.LogE(TAG, "error set next thumbnail " + e.getMessage());
								}
							}
						});
					} else {
						mFlipData.getShowImg().post(new Runnable() {
							@Override
							public void run() {
								try {
									Matrix matrix = new Matrix();
									matrix.setScale(1, 1);
									mFlipData.getShowImg().setImageBitmap(EBookDataViewer.getThumbWhite(), matrix, 0.5f, 5.0f);
									mFlipData.getFlipper().setDisplayedChild(mFlipData.getWhichChild());
								} catch (Exception e) {
									EBookUtil.LogE(TAG, "error set blank thumbnail " + e.getMessage());
								}
							}
						});
						EBookUtil.LogI(TAG, "mThumbRun get thumbnail from server");
						mThumb = EBookTask.getThumbNail(mIdx, EBookDataViewer.getIns().getBitmapOptPort());
					}
				}
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error mThumbRun get thumbnail " + e.getMessage());
			}
			try {
				mFlipData.getShowImg().post(new Runnable() {
					@Override
					public void run() {
						updateThumb();
					}
				});
				EBookUtil.LogI(TAG, "end ThumbRun " + mIdx);
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error mThumbRun updateThumb() " + e.getMessage());
			}
		}
	};

	/**
	 * Runs on the UI thread. It shows the thumbnail if one is usable, unblocks the flipper,
	 * refreshes the bookmark, memo and seek state for mIdx, derives the strip base URL and hands
	 * off to mCheckDbl.
	 */
	private void updateThumb() {
		try {
			EBookUtil.LogI(TAG, "start updateThumb() " + mIdx);
			Matrix matrix = new Matrix();
			matrix.setScale(1, 1);
			// A null or recycled thumbnail is skipped, so the placeholder posted by mThumbRun
			// stays on screen.
			if (mThumb == null || mThumb.isRecycled()) {
			} else {
				mFlipData.getShowImg().setImageBitmap(mThumb, matrix, 0.5f, 5.0f);
				EBookCommonData.getViewer().getThumbImg().setImageBitmap(mThumb);
				EBookCommonData.getViewer().getThumbImg().setVisibility(View.VISIBLE);
			}
			mFlipData.getFlipper().setIsBlock(false);
			EBookUtil.checkBookmarkPage(mFlipData.getFlipper().getViewer().getBookmarkBtn(), mIdx);
			EBookUtil.checkMemoPage(mFlipData.getFlipper().getViewer().getMemoBtn(), mIdx, mFlipData.getFlipper().getViewer().getMemoPageList());
			mFlipData.getFlipper().setSeekProgress(mIdx);
			// From here on imageDone(1) knows the child switch and the button updates have already
			// been done.
			mIsSkipThumbnail = false;
			String imgStr = null;
			if (EBookDataViewer.isOffline()) {
				imgStr = EBookDataViewer.getIns().getCurrentAgentXLImgUrl(mIdx);
			} else {
				imgStr = EBookDataViewer.getIns().getCurrentXLImgUrl(mIdx);
			}
			// Drops the last four characters of the XL image URL, for example "…/page12.jpg"
			// becomes "…/page12", and the strips are then read from "…/page12/1.jpg" and so on.
			mAdd = imgStr.substring(0, imgStr.length() - 4);
			EBookDataViewer.getMultiPageExcutor().execute(mCheckDbl);
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "error updateThumb " + e.getMessage());
		}
	}

	/**
	 * Shows the finished page on the UI thread: type 1 is the stitched download and type 2 is a
	 * cache hit. Both clear the other flipper child's links and audio, attach links and pen data
	 * to the shown view and start the next-thumbnail prefetch, and the busy flag is cleared at the
	 * end.
	 */
	private void imageDone(int type) {
		try {
			EBookUtil.LogI(TAG, "onPostExecute()");
			if (EBookDataViewer.getIns() == null) {
				return;
			}
		} catch (Exception e) {
		}

		try {
			EBookUtil.LogI(TAG, "imageDone sendEmptyMessageDelayed MSG_FLIP_TOUCH_HOLD_OFF");
			// Message 2006 goes to the flipper's handler after 150 ms, on both paths.
			mFlipData.getFlipper().getHandler().sendEmptyMessageDelayed(2006, 150);
			mFlipData.getShowImg().setImageBitmap(null);
			switch (type) {
			case 1:// image assembled from the downloaded parts
				// An interrupt before this point leaves the bitmaps to the interrupt cleanup, so
				// nothing is drawn or cached.
				if (mIsInterrupt) {
					EBookDataViewer.getIns().setGettingImg(false);
					return;
				}
				// The fifth strip was decoded before the canvas existed, so it is drawn now into
				// the bottom fifth of the result.
				if (mFinalSubBitmap != null) {
					mReBitCanvas.drawBitmap(mFinalSubBitmap, 0, mSHeight * 4, null);
					mFinalSubBitmap.recycle();
					mFinalSubBitmap = null;
				}

				// Selects the flipper child that is not getWhichChild(): 0 selects child 1, and
				// any other value selects child 0.
				ViewTouchImage img = (ViewTouchImage) mFlipData.getFlipper().getChildAt(
						((mFlipData.getWhichChild() == 0) ? 1 : 0));
				img.setRects(null);
				img.setFirstAudio(null);
				img.setSecondAudio(null);
				EBookDataViewer.getIns().checkLink(mIdx, mFlipData.getShowImg());
				mFlipData.getShowImg().setImageBitmap(mResultBit);
				mFlipData.getShowImg().checkPen(mIdx);
				// Only needed when updateThumb never ran for this flip; otherwise the child switch
				// and button refresh have already been done.
				if (mIsSkipThumbnail) {
					mFlipData.getFlipper().setDisplayedChild(mFlipData.getWhichChild());
					EBookUtil.checkBookmarkPage(mFlipData.getFlipper().getViewer().getBookmarkBtn(), mIdx);
					EBookUtil.checkMemoPage(mFlipData.getFlipper().getViewer().getMemoBtn(), mIdx, mFlipData.getFlipper().getViewer()
							.getMemoPageList());
				}
				mFlipData.getFlipper().setSeekProgress(mIdx);
				EBookCommonData.getViewer().getThumbImg().setVisibility(View.GONE);
				EBookCommonData.getViewer().getThumbImg().setImageBitmap(null);
				if (mThumb != null) {
					mThumb.recycle();
					mThumb = null;
				}
				EBookUtil.LogI(TAG, "imageDone() img stream " + mIdx);
				// Checked again because the interrupt flag can be set from another thread while
				// the page is being shown.
				if (mIsInterrupt) {
					return;
				}
				// The cache now holds the same object as mResultBit, which is why
				// closeBitmapForInterrupt removes this key after recycling that bitmap.
				EBookDataViewer.getIns().getCache().put(String.valueOf(mIdx), mResultBit);
				EBookTask.beginNextThumb(mIdx);
				if (EBookDataViewer.getIns().isSearchMode()) {
					EBookDataViewer.getIns().getImgHandler().sendEmptyMessage(8003);
				}
				break;

			// A cache hit shows no thumbnail, so this path always switches the flipper child and
			// refreshes the buttons itself.
			case 2:// image taken from the cache
				EBookCommonData.getViewer().getThumbImg().setVisibility(View.GONE);
				ViewTouchImage img2 = (ViewTouchImage) mFlipData.getFlipper().getChildAt(
						((mFlipData.getWhichChild() == 0) ? 1 : 0));
				img2.setRects(null);
				img2.setFirstAudio(null);
				img2.setSecondAudio(null);
				EBookDataViewer.getIns().checkLink(mIdx, mFlipData.getShowImg());
				mFlipData.getShowImg().setImageBitmap(mResultBit);
				mFlipData.getShowImg().checkPen(mIdx);
				mFlipData.getFlipper().setDisplayedChild(mFlipData.getWhichChild());
				EBookUtil.checkBookmarkPage(mFlipData.getFlipper().getViewer().getBookmarkBtn(), mIdx);
				EBookUtil.checkMemoPage(mFlipData.getFlipper().getViewer().getMemoBtn(), mIdx, mFlipData.getFlipper().getViewer().getMemoPageList());
				mFlipData.getFlipper().setSeekProgress(mIdx);
				if (mThumb != null) {
					mThumb.recycle();
					mThumb = null;
				}
				if (mIsInterrupt) {
					return;
				}
				EBookTask.beginNextThumb(mIdx);
				EBookUtil.LogI(TAG, "imageDone() img cache " + mIdx);
				if (EBookDataViewer.getIns().isSearchMode()) {
					EBookDataViewer.getIns().getImgHandler().sendEmptyMessage(8003);
				}
				break;
			}
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "imageDone() error " + e.getMessage() + " " + mIdx);
		}
		try {
			EBookDataViewer.getIns().setGettingImg(false);
			// An interrupt that arrived during display recycles mResultBit and drops its cache
			// entry here.
			if (mIsInterrupt) {
				closeBitmapForInterrupt();
			}
			EBookUtil.LogI(TAG, "end imageDone " + mIdx);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the page index to flip to, or 2002 past the last page and 2001 before the first,
	 * including when an exception is thrown.
	 */
	@Override
	public int checkFlip() {
		try {
			EBookUtil.LogI(TAG, "start checkFlip");
			int idx = 0;
			// Example: showing page 5 of 6 with isIsLeft true gives 6, which is greater than 6 -
			// 1, so 2002 is returned. Going back from page 1 gives 0, which is below 1, so page 0
			// is never a target.
			if (mFlipData.isIsLeft()) {
				idx = mFlipData.getShowPageIdx() + 1;
				if (idx > EBookDataViewer.getIns().getPageCount() - 1) {
					return 2002;// もう最後ページ
				}
			} else {
				idx = mFlipData.getShowPageIdx() - 1;
				if (idx < 1) {
					return 2001;// もう最初のページ
				}
			}
			EBookUtil.LogI(TAG, "end checkFlip");
			return idx;
		} catch (Exception e) {
			return 2001;// もう最初のページ
		}
	}

	/**
	 * Tags the shown view with idx and records mIdx. On a cache hit the page is shown
	 * synchronously; otherwise the thumbnail and strip pipeline starts on a three-worker executor.
	 */
	@Override
	public void startFlip(int idx) {
		EBookUtil.LogI(TAG, "start startFlip " + idx);
		try {
			mFlipData.getShowImg().setTag(idx);
			mIdx = idx;
			// The cached bitmap becomes mResultBit, so an interrupt during this flip recycles the
			// cached object and removes its entry.
			if (EBookDataViewer.getIns().getCache().containsKey(String.valueOf(mIdx))) {
				EBookTask.checkPreMulti();
				mResultBit = (Bitmap) EBookDataViewer.getIns().getCache().get(String.valueOf(mIdx));
				imageDone(2);
				EBookDataViewer.getIns().setGettingThumb(false);
				mFlipData.getFlipper().setBlockDblFlip(false);
			} else {
				// The executor is set to three workers before mThumbRun is queued; mThumbRun,
				// mCheckDbl and the strip downloads all run on it.
				EBookDataViewer.setMultiPageExcutor(3);
				EBookDataViewer.getMultiPageExcutor().execute(mThumbRun);
			}
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "error startFlip " + e.getMessage());
		}
		EBookUtil.LogI(TAG, "end startFlip " + idx);
	}

	/**
	 * Downloads one strip, draws it into the shared result bitmap and reports it to checkImageDone
	 * with its 1-based number. A null connection reports failure without any attempt.
	 */
	class MultiImage implements Runnable {
		int mSubIdx;
		BitmapFactory.Options mOpt;
		boolean mIsSuccess;
		int mDelay;

		MultiImage(int subIdx, int delay, BitmapFactory.Options o) {
			try {
				mSubIdx = subIdx;
				mOpt = o;
				mIsSuccess = false;
				mDelay = delay;
			} catch (Exception e) {
			}
		}

		@Override
		public void run() {
			try {
				EBookUtil.LogI(TAG, "MultiImage start thread " + mSubIdx + " " + mIdx);
				if (mIsInterrupt) {
					return;
				}
				String url = mAdd + "/" + (mSubIdx + 1) + ".jpg";
				Bitmap result = null;
				try {
					// Staggers the starts by 100 ms per index: strips 0 to 2 wait 0, 100 and 200
					// ms, and strips 3 and 4, queued later, wait 300 and 400 ms.
					Thread.sleep(mDelay * mSubIdx);
				} catch (Exception e) {
					EBookUtil.LogE(TAG, "MultiImage sleep error : " + e.getMessage() + " " + mIdx);
				}
				if (mIsInterrupt) {
					return;
				}
				EBookUtil.LogI(TAG, "img url : " + url);
				HttpURLConnection connection = EBookDataViewer.getIns().makeConnection(url, "GET");
				if (connection == null) {
					EBookUtil.LogE(TAG, "MultiImage num " + mSubIdx + " " + mSubIdx + " conn is null ");
					mIsSuccess = false;
					checkImageDone(mSubIdx + 1, mIsSuccess);
				} else {
					try {
						if (mIsInterrupt) {
							return;
						}
						connection.connect();
						if (mIsInterrupt) {
							return;
						}
						if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
							if (mIsInterrupt) {
								return;
							}
							InputStream inStream = connection.getInputStream();
							if (mIsInterrupt) {
								return;
							}
							result = BitmapFactory.decodeStream(inStream, null, mOpt);
							inStream.close();
							connection.disconnect();
							// Locks the same monitor as the synchronized checkImageDone, so
							// allocating the canvas and drawing cannot interleave between
							// concurrent strips.
							synchronized (MultiFlipTask.this) {
							// The fifth strip cannot size the canvas, so if it arrives first it is
							// kept aside. The first other strip to arrive sets the strip height
							// and allocates width × 5·height, for example 800 × 5·240 = 800 ×
							// 1200.
							if (mSubIdx == 4 && !mIsResultSet) {
								mFinalSubBitmap = result;
							} else if (!mIsResultSet) {
								mIsResultSet = true;
								mSHeight = result.getHeight();
								int sWidth = result.getWidth();
								int whole = mSHeight * 5;
								mResultBit = Bitmap.createBitmap(sWidth, whole, Bitmap.Config.ARGB_8888);
								mReBitCanvas = new Canvas(mResultBit);
								mReBitCanvas.drawBitmap(result, 0, mSHeight * mSubIdx, null);
								result.recycle();
								EBookUtil.LogI(TAG, "MultiImage set result bitmap  " + mIdx);
							} else {
								mReBitCanvas.drawBitmap(result, 0, mSHeight * mSubIdx, null);
								result.recycle();
							}
							}
							mIsSuccess = true;
						} else {
							EBookUtil.LogE(TAG, "MultiImage img " + mSubIdx + " error :  " + mIdx);
							mIsSuccess = false;
							result = null;
						}
						EBookUtil.LogI(TAG, "MultiImage end thread " + mSubIdx + " " + mIdx);
					} catch (Exception e) {
						EBookUtil.LogE(TAG, "MultiImage error : " + e.getMessage() + " " + mIdx);
						mIsSuccess = false;
					} finally {
						// On interrupt the partly built bitmaps are recycled here and nothing is
						// reported, so checkImageDone is not reached for this strip.
						if (mIsInterrupt) {
							if (result != null) {
								result.recycle();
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
							EBookUtil.LogI(TAG, "recycle MultiImage " + mIdx);
							return;
						}
					}
					// Reached with mIsSuccess false for non-200 responses and for exceptions, so
					// the strip still counts toward the sum of 15 and is added to the retry list.
					checkImageDone(mSubIdx + 1, mIsSuccess);
				}
				if (mIsInterrupt) {
					if (result != null && !result.isRecycled()) {
						result.recycle();
					}
					EBookUtil.LogI(TAG, "recycle MultiImage bottom " + mIdx);
					closeBitmapForInterrupt();
				}
				EBookUtil.LogI(TAG, "MultiImage end thread " + mSubIdx + " " + mIdx);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Retry download for one strip. It draws the same way as MultiImage, but without the lock, and
	 * reports to checkRetry instead of checkImageDone.
	 */
	class MultiImageRe implements Runnable {
		int mSubIdx;
		BitmapFactory.Options mOpt;
		boolean mIsSuccess;
		int mDelay;

		MultiImageRe(int subIdx, int delay, BitmapFactory.Options o) {
			try {
				mSubIdx = subIdx;
				mOpt = o;
				mIsSuccess = false;
				mDelay = delay;
			} catch (Exception e) {
			}
		}

		@Override
		public void run() {
			try {
				EBookUtil.LogI(TAG, "start MultiImageRe " + mSubIdx + " " + mIdx);
				String url = mAdd + "/" + (mSubIdx + 1) + ".jpg";
				Bitmap result = null;
				try {
					// Created with a delay of 0 by both startReTry and MSG_RETRY, so retries start
					// at once.
					Thread.sleep(mDelay);
				} catch (Exception e) {
					EBookUtil.LogE(TAG, "MultiImageRe sleep error : " + e.getMessage());
				}
				if (mIsInterrupt) {
					return;
				}
				HttpURLConnection connection = EBookDataViewer.getIns().makeConnection(url, "GET");
				if (connection == null) {
					EBookUtil.LogE(TAG, "MultiImageRe num " + mSubIdx + " " + mSubIdx + " conn is null ");
					mIsSuccess = false;
					checkRetry(mSubIdx, mIsSuccess);
				} else {
					try {
						if (mIsInterrupt) {
							return;
						}
						connection.connect();
						if (mIsInterrupt) {
							return;
						}
						if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
							if (mIsInterrupt) {
								return;
							}
							InputStream inStream = connection.getInputStream();
							if (mIsInterrupt) {
								return;
							}
							result = BitmapFactory.decodeStream(inStream, null, mOpt);
							inStream.close();
							connection.disconnect();
							// A retried fifth strip can still reach the canvas late: if no other
							// strip has succeeded, it is kept aside for imageDone(1) to draw.
							if (mSubIdx == 4 && !mIsResultSet) {
								mFinalSubBitmap = result;
							} else if (!mIsResultSet) {
								mIsResultSet = true;
								mSHeight = result.getHeight();
								int sWidth = result.getWidth();
								int whole = mSHeight * 5;
								mResultBit = Bitmap.createBitmap(sWidth, whole, Bitmap.Config.ARGB_8888);
								mReBitCanvas = new Canvas(mResultBit);
								mReBitCanvas.drawBitmap(result, 0, mSHeight * mSubIdx, null);
								result.recycle();
								EBookUtil.LogI(TAG, "MultiImageRe set result bitmap ");
							} else {
								mReBitCanvas.drawBitmap(result, 0, mSHeight * mSubIdx, null);
								result.recycle();
							}
							mIsSuccess = true;
						} else {
							EBookUtil.LogE(TAG, "MultiImageRe img " + mSubIdx + " error : ");
							mIsSuccess = false;
							result = null;
						}
					} catch (Exception e) {
						EBookUtil.LogE(TAG, "MultiImageRe error : " + e.getMessage());
						mIsSuccess = false;
					} finally {
						if (mIsInterrupt) {
							if (result != null) {
								result.recycle();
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
					if (mIsInterrupt) {
						if (result != null && !result.isRecycled()) {
							result.recycle();
						}
						EBookUtil.LogI(TAG, "recycle MultiImage bottom");
						closeBitmapForInterrupt();
						return;
					}
					// Reached after both success and failure, so each completed retry moves on to
					// the next queued strip.
					checkRetry(mSubIdx, mIsSuccess);
				}
				EBookUtil.LogI(TAG, "end MultiImageRe " + mSubIdx + " " + mIdx);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Called after each retry. It removes that strip from the list whether or not it succeeded, so
	 * a strip is retried at most once this way. It finishes with imageDone(1) when the list is
	 * empty, otherwise it requests a retry of the next entry.
	 */
	private void checkRetry(int subIdx, boolean isSuccess) {
		try {
			EBookUtil.LogI(TAG, "start checkRetry " + mIdx);
			if (mIsInterrupt) {
				return;
			}
			if (mReTryList != null) {
				// Removes by value, not by position, because an Integer is passed; for example [1,
				// 3] minus 3 leaves [1].
				mReTryList.remove(Integer.valueOf(subIdx));
				if (mReTryList.size() < 1) {
					mFlipData.getShowImg().post(new Runnable() {
						@Override
						public void run() {
							imageDone(1);
						}
					});
					return;
				}
				if (isSuccess) {
					mFlipData.getShowImg().post(new Runnable() {
						@Override
						public void run() {
							mFlipData.getShowImg().setImageBitmap(mResultBit);
						}
					});
				}
				// Retries run one after another: the next one is queued only after this one has
				// reported.
				Message msg = Message.obtain();
				msg.what = MSG_RETRY;
				msg.obj = mReTryList.get(0);
				mHandler.sendMessage(msg);
			}
			EBookUtil.LogI(TAG, "end checkRetry " + mIdx);
		} catch (Exception e) {
		}
	}

	/**
	 * Starts the first retry only; later ones are chained through checkRetry and MSG_RETRY.
	 */
	private void startReTry() {
		try {
			EBookUtil.LogI(TAG, "start startReTry " + mIdx);
			if (mIsInterrupt) {
				return;
			}
			if (mReTryList != null) {
				Integer num = mReTryList.get(0);
				EBookDataViewer.getMultiPageExcutor().execute(
						new MultiImageRe(num, 0, EBookDataViewer.getIns().getBitmapOptPort()));
			}
			EBookUtil.LogI(TAG, "end startReTry " + mIdx);
		} catch (Exception e) {
		}
	}

	/**
	 * Counts strip completions under the task's monitor. When the sum reaches 15, either retries
	 * begin or the page is finished; before that, each report shows progress and asks mHandler for
	 * the next strip.
	 */
	private synchronized void checkImageDone(final int i, boolean isSuccess) {
		try {
			EBookUtil.LogI(TAG, "checkImageDone start " + i + " " + isSuccess + " " + mIdx);
			if (mIsInterrupt) {
				return;
			}
			try {
				if (!isSuccess) {
					if (mReTryList != null) {
						// i is 1-based, so i - 1 records the strip's zero-based index, which is
						// the value used for retry URLs.
						mReTryList.add(i - 1);
					}
				}
			} catch (Exception e) {
			}
			// The sum reaches 15 only once all five strips have reported exactly once; a strip
			// that throws before reporting keeps it below 15.
			mResultIdx += i;
			EBookUtil.LogI(TAG, "checkImageDone " + i + " " + isSuccess + " plus idx = " + mResultIdx);
			if (mResultIdx == 15) {
				try {
					if (mReTryList.size() > 0) {
						startReTry();
					} else {
						mFlipData.getShowImg().post(new Runnable() {
							@Override
							public void run() {
								imageDone(1);
							}
						});
					}
					return;
				} catch (Exception e) {
					return;
				}
			}
			// Posts the partly filled result to the view so strips appear as they arrive; unfilled
			// areas are drawn with the bitmap's initial pixels.
			if (isSuccess) {
				mFlipData.getShowImg().post(new Runnable() {
					@Override
					public void run() {
						if (mIsInterrupt) {
							return;
						}
						mFlipData.getShowImg().setImageBitmap(mResultBit);
					}
				});
			}
			if (mIsInterrupt) {
				return;
			}
			// Sent even after a failed strip, so one completion always queues at most one more
			// strip until mSplitIdx reaches 5.
			mHandler.sendEmptyMessage(MSG_NEXT);
			EBookUtil.LogI(TAG, "checkImageDone end " + i + " " + isSuccess + " " + mIdx);
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the no-argument Handler constructor, so messages are handled on the Looper of the
	 * thread that created this task. MSG_RETRY starts the retry of the strip index in msg.obj, and
	 * MSG_NEXT queues the next unqueued strip.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case MSG_RETRY:
					if (mIsInterrupt) {
						return;
					}
					EBookDataViewer.getMultiPageExcutor().execute(
							new MultiImageRe((Integer) msg.obj, 0, EBookDataViewer.getIns().getBitmapOptPort()));
					break;
				case MSG_NEXT:
					// With three strips already queued, only the first two MSG_NEXT messages queue
					// anything (strips 3 and 4); later ones fall through.
					if (mSplitIdx < 5) {
						if (mIsInterrupt) {
							return;
						}
						EBookDataViewer.getMultiPageExcutor().execute(
								new MultiImage(mSplitIdx, 100, EBookDataViewer.getIns().getBitmapOptPort()));
						mSplitIdx++;
					}
					break;
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Frees everything a flip holds: it drops the retry list and recycles the stitched and
	 * fifth-strip bitmaps.
	 */
	private void closeBitmapForInterrupt() {
		try {
			if (mReTryList != null) {
				mReTryList.clear();
				mReTryList = null;
			}
			if (mFinalSubBitmap != null) {
				mFinalSubBitmap.recycle();
				mFinalSubBitmap = null;
			}
			if (mResultBit != null) {
				mResultBit.recycle();
				mResultBit = null;
			}
			// The cache entry for mIdx may be the very bitmap just recycled, either put there by
			// imageDone(1) or read from it by startFlip, so it is removed.
			String key = String.valueOf(mIdx);
			if (EBookDataViewer.getIns().getCache().containsKey(key)) {
				EBookDataViewer.getIns().getCache().remove(key);
			}
			EBookUtil.LogI(TAG, "closeBitmapForInterrupt() " + mIdx);
		} catch (Exception e) {
		}
	}

	/**
	 * Sets the flag that the download stages poll, then frees the bitmaps at once; stages already
	 * running see the flag and stop at their next check.
	 */
	@Override
	public void intgerrupt() {
		try {
			EBookUtil.LogI(TAG, "interrupt " + mIdx);
			mIsInterrupt = true;
			closeBitmapForInterrupt();

		} catch (Exception e) {
		}
	}
}
