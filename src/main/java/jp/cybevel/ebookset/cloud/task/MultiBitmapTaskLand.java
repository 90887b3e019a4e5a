/*
 * Builds a landscape two-page spread by downloading each page as five horizontal strips and
 * drawing them into one bitmap that is two columns wide and five strips tall. startFlip either
 * shows a cached spread at once or queues mThumbRun, which gets a thumbnail in the background and
 * posts updateThumb to the view's thread. updateThumb shows the thumbnail, works out the two page
 * addresses and queues mCheckDbl, which starts the first three strip downloads. Each finished
 * strip reports to checkImageDone, which shows the partial spread and, through mHandler, starts
 * one more strip until all have reported. Failed strips are then fetched again one at a time by
 * MultiImageRe and checkRetry, and imageDone shows and caches the result, while an interrupt flag
 * checked throughout stops the work and recycles the bitmaps.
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

/**
 * Sub-indexes 0 to 4 are the strips of the first page and 5 to 9 those of the second; strip n goes
 * to column 0 at row n for the first page, or column 1 at row n - 5 for the second.
 */
public class MultiBitmapTaskLand implements MultiFlipInterface {
	private final String TAG             = "MultiBitmapTaskLand"; //$NON-NLS-1$
	private final int MSG_RETRY          = 1001;
	private final int MSG_NEXT           = 1002;
	/**
	 * Page being loaded; it is also the cache key, as a string, and the tag set on the image view.
	 */
	private int mIdx                     = 0;
	private Bitmap mThumb                = null;
	/**
	 * Composite spread; mReBitCanvas draws into it once it has been created from the first strip
	 * that sizes it.
	 */
	private Bitmap mResultBit            = null;
	/**
	 * Bottom-row strips (sub-index 4 and 9) that arrive before the composite exists are kept here
	 * and drawn at row 4 by imageDone(1).
	 */
	private Bitmap mFirstFinalSubBitmap  = null;
	private Bitmap mSecondFinalSubBitmap = null;
	private boolean mIsResultSet         = false;
	private Canvas mReBitCanvas          = null;
	/**
	 * Size of one strip, taken from the strip that creates the composite; every other strip is
	 * placed by multiples of it.
	 */
	private int mSHeight                 = 0;
	private int mSWidth                  = 0;
	/**
	 * Running sum of sub-index + 1 over every strip that has reported, successful or not; it
	 * equals mResultSum once all strips have reported.
	 */
	private int mResultIdx               = 0;
	private int mResultSum               = 0;
	/**
	 * Exclusive upper bound for mSplitIdx, the next sub-index that MSG_NEXT will start.
	 */
	private int mIdxLilit                = 0;
	private int mSplitIdx                = 0;
	/**
	 * Page address without its last four characters; strip file n is fetched from this + "/" + n +
	 * ".jpg". Null when that side has no page.
	 */
	private String mFirstAdd             = null;
	private String mSecondAdd            = null;
	private ImgFlipper mFlipper          = null;
	private ViewTouchImage mImage        = null;
	private EBookViewerInterface mViewer = null;
	/**
	 * Sub-indexes of failed strips, retried in list order after every strip has reported.
	 */
	private ArrayList<Integer> mReTryList = null;
	/**
	 * Set by intgerrupt, or by mCheckDbl when it cannot reach the viewer; workers check it before
	 * each costly step.
	 */
	private boolean mIsInterrupt          = false;
	/**
	 * When true, mCheckDbl waits the viewer's landscape slide delay before starting downloads.
	 */
	private boolean mIsDbl                = false;

	/**
	 * Marks the shared viewer data as busy with both a thumbnail and an image; mCheckDbl or a
	 * startFlip cache hit clears the thumbnail flag, and imageDone clears the image flag.
	 */
	public MultiBitmapTaskLand(ImgFlipper flipper, ViewTouchImage img, EBookViewerInterface context, boolean isDbl) {
		try {
			mFlipper  = flipper;
			mImage    = img;
			mViewer   = context;
			EBookDataViewer.getIns().setGettingThumb(true);
			EBookDataViewer.getIns().setGettingImg(true);
			mIsInterrupt = false;  
			mIsDbl = isDbl;
		} catch(Exception e) {
		}
	}

	/**
	 * Resets per-flip state and creates a fresh retry list; it has to run before startFlip,
	 * because checkImageDone adds to that list and an exception from a null list would be
	 * swallowed.
	 */
	@Override
	public void preFlip() {
		EBookUtil.LogI(TAG, "startFlip()"); //$NON-NLS-1$
		try {
			mFlipper.setFlipping(true);
			mImage.setRects(null);
			mImage.setFirstAudio(null);
			mImage.setSecondAudio(null);
			mIsResultSet = false;
			mResultIdx = 0;
			
			mFirstAdd = null;
			mSecondAdd = null;
			mSplitIdx = 0;
			mReTryList = new ArrayList<Integer>();
			EBookDataViewer.getIns().setGettingImg(true);
		} catch(Exception e) {
			
		} 
		
	}

	/**
	 * 画像読み込み開始時処理
	 * 
	 */
	@Override
	public void startFlip(int idx) {
		// On a cache hit the spread is shown through imageDone(2) with no download; otherwise the
		// thumbnail step is queued and the download chain follows from it.
		try {
			mIdx = idx;
			mImage.setTag(mIdx);
			//画像キャッシュ中
			String key=String.valueOf(mIdx);
			if(EBookDataViewer.getIns().getCache().containsKey(key)==true){
				EBookTask.checkPreMulti();
				mResultBit = (Bitmap) EBookDataViewer.getIns().getCache().get(key);
				imageDone(2);
				EBookDataViewer.getIns().setGettingThumb(false);
				mFlipper.setBlockDblFlip(false);
			}
			else {
				// Prepared before the first execute, since every later task in the chain
				// (mThumbRun, mCheckDbl, MultiImage, MultiImageRe) is queued on this same
				// executor.
				EBookDataViewer.setMultiPageExcutor(3);
				
				EBookDataViewer.getMultiPageExcutor().execute(mThumbRun);
				
			}
		} catch(Exception e) {
		}
	}

	/**
	 * Runs on the view's thread after mThumbRun: shows the thumbnail, lets the flipper respond
	 * again, refreshes the bookmark and memo buttons, then resolves the two page indexes and
	 * queues mCheckDbl.
	 */
	private void updateThumb() {

		try {
			EBookUtil.LogI(TAG, "start updateThumb() " + mIdx); //$NON-NLS-1$
			Matrix m = new Matrix();
			m.setScale(1.0f, 1.0f);
			mImage.setImageBitmap(mThumb, m, 0.5f, 5.0f);
			EBookCommonData.getViewer().getThumbImg().setImageBitmap(mThumb);
			EBookCommonData.getViewer().getThumbImg().setVisibility(View.VISIBLE);
			mFlipper.setIsBlock(false);
	
			EBookUtil.checkBookmarkPage(mFlipper.getViewer().getBookmarkBtn(), mIdx);
			EBookUtil.checkMemoPage(mFlipper.getViewer().getMemoBtn(), mIdx, mFlipper.getViewer().getMemoPageList());
			
			int[] idxs = EBookTask.getLandIdx(mIdx);
			mFirstAdd = null;
			mSecondAdd = null;
			EBookUtil.LogI(TAG, "first idx " + idxs[0] + " second idx " + idxs[1]); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
			// An index of -1 leaves that address null, and mCheckDbl then loads only the other
			// side.
			if (idxs[0] != -1) {
				if (EBookDataViewer.isOffline() == true) {
					mFirstAdd = EBookDataViewer.getIns().getCurrentAgentXLImgUrl(idxs[0]);
				} else {
					mFirstAdd = EBookDataViewer.getIns().getCurrentXLImgUrl(idxs[0]);
				}
				mFirstAdd = mFirstAdd.substring(0, mFirstAdd.length() - 4);
			} 
			if (idxs[1] != -1) {
				if (EBookDataViewer.isOffline() == true) {
					mSecondAdd = EBookDataViewer.getIns().getCurrentAgentXLImgUrl(idxs[1]);
				} else {
					mSecondAdd = EBookDataViewer.getIns().getCurrentXLImgUrl(idxs[1]);
				}
				mSecondAdd = mSecondAdd.substring(0, mSecondAdd.length() - 4);
			} 
			EBookDataViewer.getMultiPageExcutor().execute(mCheckDbl);
			EBookUtil.LogI(TAG, "end updateThumb() " + mIdx); //$NON-NLS-1$
		} catch(Exception e) {
		}
	}

	/*
	 * 画像解析結果通知
	 * 
	 */
	private void imageDone(int tpye) {
		// Called on the view's thread with 1 once every strip of a downloaded spread has been
		// handled, or with 2 for a spread from the cache. Both show mResultBit, set up links and
		// pen marks, move the seek bar, recycle the thumbnail and, unless interrupted, start
		// prefetching the next thumbnail; only type 1 stores the spread in the cache.
		try {
			EBookUtil.LogI(TAG, "onPostExecute()"); //$NON-NLS-1$
			// This return happens before the finally block below, so the flipping and image flags
			// are left set in that case.
			if (EBookDataViewer.getIns() == null) return;
		} catch (Exception e1) {
		}

		try {
			mImage.setImageBitmap(null);
			
				if (tpye==1) {
					if (mIsInterrupt == true) {
						EBookDataViewer.getIns().setGettingImg(false);
						return;
					}
					
					
					// Held bottom-row strips are drawn now at y = 4 strip heights, with x = 0 for
					// the first page and one strip width for the second.
					if (mFirstFinalSubBitmap != null) {
						mReBitCanvas.drawBitmap(mFirstFinalSubBitmap, 0, (mSHeight * 4), null);
						mFirstFinalSubBitmap.recycle();
						mFirstFinalSubBitmap = null;
					}
					if (mSecondFinalSubBitmap != null) {
						mReBitCanvas.drawBitmap(mSecondFinalSubBitmap, (mSWidth), (mSHeight * 4), null);
						mSecondFinalSubBitmap.recycle();
						mSecondFinalSubBitmap = null;
					}

	
					
					float devide = 2F;
		
					// Half the composite width, which is one page column: for 600-pixel strips the
					// composite is 1200 wide and the ratio is 600.
					float ngRatio = (float)mResultBit.getWidth() /devide;
					EBookDataViewer.getIns().checkLinkLand(mIdx, mImage, ngRatio);
					mImage.setImageBitmap(mResultBit);
					mImage.setTag(mIdx);
					mImage.checkPenLand(mIdx, ngRatio);
					mFlipper.setSeekProgress(mIdx);
					
					EBookCommonData.getViewer().getThumbImg().setVisibility(View.GONE);
					EBookCommonData.getViewer().getThumbImg().setImageBitmap(null);
					if(mThumb!=null){
						mThumb.recycle();
						mThumb=null;
					}

					if(mIsInterrupt==true)
					{
						return;
					} 
					else {
						//キャッシュへビットマップを保存
						String key = String.valueOf(mIdx);
						// Cached only when not interrupted, since an interrupt recycles
						// mResultBit.
						EBookDataViewer.getIns().getCache().put(key,mResultBit);

						EBookTask.beginNextThumbLandOnly(mIdx);
					}
				}
				else if (tpye==2) {
					// updateThumb did not run on the cache path, so the bookmark and memo buttons
					// are refreshed here instead.
					EBookCommonData.getViewer().getThumbImg().setVisibility(View.GONE);
					
		
					float devide = 2F;

					float ngRatio = (float)mResultBit.getWidth() / devide;
					EBookDataViewer.getIns().checkLinkLand(mIdx, mImage, ngRatio);
					mImage.setImageBitmap(mResultBit);
					mImage.setTag(mIdx);
					mImage.checkPenLand(mIdx, ngRatio);
					EBookUtil.checkBookmarkPage(mFlipper.getViewer().getBookmarkBtn(), mIdx);
					EBookUtil.checkMemoPage(mFlipper.getViewer().getMemoBtn(), mIdx, mFlipper.getViewer().getMemoPageList());
					mFlipper.setSeekProgress(mIdx);
					if(mThumb!=null){
						mThumb.recycle();
						mThumb=null;
					}
					if(mIsInterrupt==true)
					{
						return;
					} else {
						EBookTask.beginNextThumbLandOnly(mIdx);
					}
				}
			} catch(Exception e) {
				EBookUtil.LogE(TAG, "onPostExecute error " + e.getMessage()); //$NON-NLS-1$
			} finally {
				try {
					// Runs for both types, including an early return on interruption, so the
					// flipper always leaves the flipping state.
					mFlipper.setFlipping(false);
					EBookDataViewer.getIns().setGettingImg(false);
				} catch (Exception e) {}
			}

			try {
				EBookDataViewer.getIns().setGettingImg(false);
				// A late interrupt still releases every bitmap and drops the cache entry.
				if (mIsInterrupt == true) {
					closeBitmapForInterrupt();
				}
				EBookUtil.LogI(TAG, "end imageDone " + mIdx); //$NON-NLS-1$
			} catch (Exception e) {
			}
	}

	/**
	 * Downloads one strip after waiting mDelay × mSubIdx milliseconds, draws it into the composite
	 * and reports through checkImageDone. With delay 300, strips 0, 1 and 2 start after 0, 300 and
	 * 600 ms, and a second-only spread starts 5, 6 and 7 after 1500, 1800 and 2100 ms; strips
	 * started by MSG_NEXT use delay 0.
	 */
	class MultiImage implements Runnable {

		int mSubIdx               = 0;
		BitmapFactory.Options mOpt = null;
		boolean mIsSuccess        = false;
		int mDelay                = 0;

		MultiImage(int subIdx, int delay, BitmapFactory.Options opt) {
			try {
				mSubIdx = subIdx;
				mOpt = opt;
				mIsSuccess = false;
				mDelay = delay;
			} catch(Exception e) {
			}
		} // end MultiImage

		public void run() {
			Bitmap ret = null;
			try {
				EBookUtil.LogI(TAG, "MultiImage start thread " + mSubIdx + " " + mIdx); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				EBookUtil.LogI(TAG, "MultiImage " + mSubIdx); //$NON-NLS-1$
				String url = null;
				boolean isSecond = false;
				// Above 4 maps to file n - 4 of the second page (5 to 1, 9 to 5); otherwise to
				// file n + 1 of the first page (0 to 1, 4 to 5).
				if (mSubIdx > 4) {
					url = mSecondAdd + "/" + (mSubIdx - 4) + ".jpg"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					isSecond = true;
				} else {
					url = mFirstAdd + "/" + (mSubIdx + 1) + ".jpg"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				} 

				try {
					Thread.sleep(mDelay * mSubIdx);
				} catch (Exception e) {
					EBookUtil.LogE(TAG, "MultiImage sleep error : " + e.getMessage()); //$NON-NLS-1$
				}

				HttpURLConnection conn = EBookDataViewer.getIns().makeConnection(url, "GET"); //$NON-NLS-1$
				// A missing connection counts as a failed strip, so the sum still advances and the
				// strip goes on the retry list.
				if (conn == null) {
					EBookUtil.LogE(TAG, "MultiImage num " + mSubIdx + " " + mSubIdx + " conn is null "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					mIsSuccess = false;
					checkImageDone((mSubIdx + 1), mIsSuccess);

				} else {
					try {
						if (mIsInterrupt == true) return;
					    conn.connect();
					    if (mIsInterrupt == true) return;
					    int res = conn.getResponseCode();
					    if (res != HttpURLConnection.HTTP_OK) {
							EBookUtil.LogE(TAG, "MultiImage img " + mSubIdx + " error : "); //$NON-NLS-1$ //$NON-NLS-2$
							mIsSuccess = false;
					    } else {
						    if (mIsInterrupt == true) return;
						    InputStream in = conn.getInputStream();
						    if (mIsInterrupt == true) return;
						    ret = BitmapFactory.decodeStream(in, null, mOpt);
						    in.close();
						    conn.disconnect();

						    // Creating the composite and drawing into it happen under the outer
						    // instance lock, so two strips cannot both create mResultBit.
						    synchronized (MultiBitmapTaskLand.this) {
						    // Bottom-row strips are held rather than allowed to size the
						    // composite. The first other strip sets the strip size and a canvas of
						    // 2 × 5 strips: a 600 × 160 strip gives a 1200 × 800 composite, and
						    // strip 7 is then drawn at (600, 320).
						    if (!mIsResultSet && mSubIdx == 4) {
						    	mFirstFinalSubBitmap = ret;
						    } else if (!mIsResultSet && mSubIdx == 9) {
						    	mSecondFinalSubBitmap = ret;
						    } else {
							    if (!mIsResultSet) {
							    	mIsResultSet = true;
							    	mSHeight = ret.getHeight();
							    	mSWidth = ret.getWidth();
							    	int w  = mSWidth * 2;
							    	int h = mSHeight * 5;
							    	mResultBit = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888); 
							    	mReBitCanvas = new Canvas(mResultBit);
							    	if (isSecond) {
								    	mReBitCanvas.drawBitmap(ret, (mSWidth), (mSHeight * (mSubIdx - 5)), null);
							    	} else {
								    	mReBitCanvas.drawBitmap(ret, 0, (mSHeight * mSubIdx), null);
							    	}
							    	// The strip is recycled once drawn; the composite keeps its
							    	// pixels.
							    	ret.recycle();
									EBookUtil.LogI(TAG, "MultiImage set result bitmap "); //$NON-NLS-1$
							    } else {
							    	if (isSecond) {
							    		mReBitCanvas.drawBitmap(ret, (mSWidth), (mSHeight * (mSubIdx - 5)), null);
							    	} else {
							    		mReBitCanvas.drawBitmap(ret, 0, (mSHeight * mSubIdx), null);
							    	}
							    	ret.recycle();
							    } 
						    } // end if !mIsResultSet
						    }
		
						    mIsSuccess = true;
					    }
					} catch(Exception e) {
						EBookUtil.LogE(TAG, "MultiImage error : " + e.getMessage()); //$NON-NLS-1$
						mIsSuccess = false;
					} finally {
						// On interruption every bitmap this task can reach is recycled and it
						// returns without reporting, so checkImageDone never counts the strip.
						if (mIsInterrupt == true) {
							try {
								if (ret != null) ret.recycle();
								if (mFirstFinalSubBitmap != null) {
									if (!mFirstFinalSubBitmap.isRecycled()) mFirstFinalSubBitmap.recycle();
									mFirstFinalSubBitmap=null;
								}
								if (mSecondFinalSubBitmap != null) {
									if (!mSecondFinalSubBitmap.isRecycled()) mSecondFinalSubBitmap.recycle();
									mSecondFinalSubBitmap=null;
								}
								if (mResultBit != null) {
									if (!mResultBit.isRecycled()) mResultBit.recycle();
								} 
								EBookUtil.LogI(TAG, "recycle MultiImage"); //$NON-NLS-1$
							} catch(Exception e) {
								
							}
							
							return;
						}
					}
					checkImageDone((mSubIdx + 1), mIsSuccess);
				} // end if conn != null

				EBookUtil.LogI(TAG, "MultiImage end thread " + mSubIdx + " " + mIdx); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// An interrupt arriving after the report still releases the shared bitmaps.
				if (mIsInterrupt == true) {
					try {
						if (ret != null) {
							if (!ret.isRecycled()) ret.recycle();
							
						}
						EBookUtil.LogI(TAG, "recycle MultiImage bottom"); //$NON-NLS-1$
						closeBitmapForInterrupt();
						EBookUtil.LogI(TAG, "MultiImage end thread " + mSubIdx + " " + mIdx); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					} catch(Exception e) {
						
					}
					return;
				}
			} catch(Exception e) {
			}
		} // end run
	}

	/**
	 * Same download and drawing as MultiImage, but with no delay, and it reports through
	 * checkRetry so the retry list drives the next attempt.
	 */
	class MultiImageRe implements Runnable {
		int mSubIdx               = 0;
		BitmapFactory.Options mOpt = null;
		boolean mIsSuccess        = false;

		MultiImageRe(int subIdx, BitmapFactory.Options opt) {
			try {
				mSubIdx = subIdx;
				mOpt = opt;
				mIsSuccess = false;
			} catch(Exception e) {
			}
		} // end MultiImageRe

		public void run() {
			Bitmap ret = null;
			try {
				EBookUtil.LogI(TAG, "start MultiImageRe " + mSubIdx + " " + mIdx); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				String url = null;
				boolean isSecond = false;
				if (mSubIdx > 4) {
					url = mSecondAdd + "/" + (mSubIdx - 4) + ".jpg"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					isSecond = true;
				} else {
					url = mFirstAdd + "/" + (mSubIdx + 1) + ".jpg"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				} 

				HttpURLConnection conn = EBookDataViewer.getIns().makeConnection(url, "GET"); //$NON-NLS-1$
				if (conn == null) {
					EBookUtil.LogE(TAG, "MultiImageRe num " + mSubIdx + " " + mSubIdx + " conn is null "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					mIsSuccess = false;
					checkRetry(mSubIdx, mIsSuccess);

				} else {
					try {
					   	if (mIsInterrupt == true) return;
					    conn.connect();
					    if (mIsInterrupt == true) return;
					    int res = conn.getResponseCode();
					    if (res != HttpURLConnection.HTTP_OK) {
							EBookUtil.LogE(TAG, "MultiImageRe img " + mSubIdx + " error : "); //$NON-NLS-1$ //$NON-NLS-2$
							mIsSuccess = false;
					    } else {
						    if (mIsInterrupt == true) return;
						    InputStream in = conn.getInputStream();
						    if (mIsInterrupt == true) return;
						    ret = BitmapFactory.decodeStream(in, null, mOpt);
						    in.close();
						    conn.disconnect();

						    if (!mIsResultSet && mSubIdx == 4) {
						    	mFirstFinalSubBitmap = ret;
						    } else if (!mIsResultSet && mSubIdx == 9) {
						    	mSecondFinalSubBitmap = ret;
						    } else {
							    if (!mIsResultSet) {
							    	mIsResultSet = true;
							    	mSHeight = ret.getHeight();
							    	mSWidth = ret.getWidth();
							    	int w  = mSWidth * 2;
							    	int h = mSHeight * 5;
							    	mResultBit = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888); 
							    	mReBitCanvas = new Canvas(mResultBit);
	
							    	if (isSecond) {
								    	mReBitCanvas.drawBitmap(ret, (mSWidth), (mSHeight * (mSubIdx - 5)), null);
							    	} else {
								    	mReBitCanvas.drawBitmap(ret, 0, (mSHeight * mSubIdx), null);
							    	}
							    	ret.recycle();
									EBookUtil.LogI(TAG, "MultiImageRe set result bitmap "); //$NON-NLS-1$
							    } else {
							    	if (isSecond) {
							    		mReBitCanvas.drawBitmap(ret, (mSWidth), (mSHeight * (mSubIdx - 5)), null);
							    	} else {
							    		mReBitCanvas.drawBitmap(ret, 0, (mSHeight * mSubIdx), null);
							    	}
							    	ret.recycle();
							    } 
						    } // end if !mIsResultSet
		
						    mIsSuccess = true;
					    }
					} catch(Exception e) {
						EBookUtil.LogE(TAG, "MultiImageRe error : " + e.getMessage()); //$NON-NLS-1$
						mIsSuccess = false;
					} finally {
						if (mIsInterrupt == true) {
							try {
								if (ret != null) ret.recycle();
								if (mFirstFinalSubBitmap != null) {
									if (!mFirstFinalSubBitmap.isRecycled()) mFirstFinalSubBitmap.recycle();
									mFirstFinalSubBitmap=null;
								}
								if (mSecondFinalSubBitmap != null) {
									if (!mSecondFinalSubBitmap.isRecycled()) mSecondFinalSubBitmap.recycle();
									mSecondFinalSubBitmap=null;
								}
								if (mResultBit != null) {
									if (!mResultBit.isRecycled()) mResultBit.recycle();
								} 
								EBookUtil.LogI(TAG, "recycle MultiImage"); //$NON-NLS-1$
							} catch(Exception e) {
								
							}
							
							return ;
						}
					}
					if (mIsInterrupt == true) {
						if (ret != null) {
							if (!ret.isRecycled()) ret.recycle();
						}
						EBookUtil.LogI(TAG, "recycle MultiImage bottom"); //$NON-NLS-1$
						closeBitmapForInterrupt();
						return ;
					}
					// Reached only when not interrupted; checkRetry decides whether another retry
					// or the final imageDone follows.
					checkRetry(mSubIdx, mIsSuccess);
				} // end if conn != null

				EBookUtil.LogI(TAG, "end MultiImageRe " + mSubIdx + " " + mIdx); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} catch(Exception e) {
			}
		} // end run
	}
	
	/**
	 * Starts the retry chain with the first failed sub-index; later entries are started one at a
	 * time by checkRetry through MSG_RETRY.
	 */
	private void startReTry() {
		try {
			EBookUtil.LogI(TAG, "start startReTry " + mIdx); //$NON-NLS-1$
			Integer idx = mReTryList.get(0);
			EBookUtil.LogE(TAG, "startReTry size : " + mReTryList.size()); //$NON-NLS-1$
			if (mIsInterrupt == true) return;
			EBookDataViewer.getMultiPageExcutor().execute(new MultiImageRe(idx, EBookDataViewer.getIns().getBitmapOptLand()));
		} catch(Exception e) {
		}
	}
	
	/**
	 * Runs on the executor after updateThumb. It clears the thumbnail flag and unblocks double
	 * flips, then sets the target sum, bound and start index for the sides that have addresses and
	 * starts the first three strips. Failing to reach the viewer or flipper is treated as an
	 * interrupt.
	 */
	Runnable mCheckDbl = new Runnable() {
		
		@Override
		public void run() {
			try {
				if (mIsDbl == true) {					    	
					Thread.sleep(EBookDataViewer.getIns().getSlideDelayLand());
				}
			} catch(Exception e) {
				EBookUtil.LogE(TAG, "error mCheckDbl sleep : " + e.getMessage()); //$NON-NLS-1$
			}
			
			try {
			EBookDataViewer.getIns().setGettingThumb(false);
			mFlipper.setBlockDblFlip(false);
			} catch(Exception e) {
				mIsInterrupt = true;
				return ;
			}
			try {
					if (mIsInterrupt == true) {
						return;
					}
		
					if (mFirstAdd != null) {
						if (mSecondAdd != null) {
							// 両方あり
							mResultSum = 55;
							mIdxLilit = 10;
							mSplitIdx = 0;
							
							for (mSplitIdx = 0; mSplitIdx < 3; mSplitIdx++) {
								if (mIsInterrupt == true) {
									return;
								}
								
								EBookDataViewer.getMultiPageExcutor().execute(new MultiImage(mSplitIdx, 300, EBookDataViewer.getIns().getBitmapOptLand()));
							} // end for
						} else {
							// firstのみ
							mResultSum = 15;
							mIdxLilit = 5;
							mSplitIdx = 0;
							
							for (mSplitIdx = 0; mSplitIdx < 3; mSplitIdx++) {
								if (mIsInterrupt == true) {
									return;
								}
		
								EBookDataViewer.getMultiPageExcutor().execute(new MultiImage(mSplitIdx, 300, EBookDataViewer.getIns().getBitmapOptLand()));
							} // end for
						} // end if second == null
					} else { // if first == null
						if (mSecondAdd != null) {
				    		// secondのみ
							mResultSum = 40;
							mIdxLilit = 10;
							mSplitIdx = 5;
							for (mSplitIdx = 5; mSplitIdx < 8; mSplitIdx++) {
								EBookDataViewer.getMultiPageExcutor().execute(new MultiImage(mSplitIdx, 300, EBookDataViewer.getIns().getBitmapOptLand()));
							} // end for
						} else {
							// 両方なし！
							EBookUtil.LogE(TAG, "error no first, second url"); //$NON-NLS-1$
						} // end if second != null
					} // end if first != null
			} catch(Exception e) {
				
			}
			
		}
	};
	/**
	 * Removes the finished sub-index whether or not it succeeded, so each failed strip gets one
	 * retry. With the list empty imageDone(1) is posted; otherwise a success refreshes the partial
	 * view and MSG_RETRY starts the next listed strip.
	 */
	private void checkRetry(int idx, final boolean isSuccess) {
		try {
			EBookUtil.LogI(TAG, "start checkRetry " + mIdx); //$NON-NLS-1$
			mReTryList.remove(Integer.valueOf(idx));
			if (mReTryList.size() < 1) {
				mImage.post(new Runnable() {
					public void run() {
						imageDone(1);
					}
				});
					
					
				return;
			}
			
			if (isSuccess) {
				mImage.post(new Runnable() {
					public void run() {
						mImage.setImageBitmap(mResultBit);
					}
				});
			} 
			Message msg = Message.obtain();
			msg.what = MSG_RETRY;
			msg.obj = mReTryList.get(0);
			mHandler.sendMessage(msg);
			EBookUtil.LogI(TAG, "end checkRetry " + mIdx); //$NON-NLS-1$
		} catch(Exception e) {
		}
	}
	
	/**
	 * Synchronized so concurrent workers update mResultIdx and the retry list one at a time. idx
	 * is sub-index + 1, so a failure is stored as idx - 1; for a first-only spread where strip 2
	 * fails, reports 1 to 5 still sum to 15 and the list holds [2]. At the target sum the retry
	 * chain starts, or imageDone(1) is posted; before that, each report sends MSG_NEXT so the next
	 * strip takes its place.
	 */
	private synchronized void checkImageDone(int idx, final boolean isSuccess) {
		try {
			EBookUtil.LogI(TAG, "checkImageDone start " + idx + " " + isSuccess + " " + mIdx); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			if (mIsInterrupt == true) return;
			if (!isSuccess){
				mReTryList.add(Integer.valueOf(idx - 1));
			}
			
			mResultIdx = mResultIdx + idx;
			EBookUtil.LogI(TAG, "checkImageDone idx : " + idx + " " + isSuccess + " result " + mResultIdx + " sum " + mResultSum); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			if (mResultIdx == mResultSum) {
				if (mReTryList.size() > 0) {
					startReTry();
				} else {
					mImage.post(new Runnable() {
						public void run() {
							imageDone(1);
						}
					});
				}
				return;
			}
			if (isSuccess) {
				mImage.post(new Runnable() {
					public void run() {
						if(mIsInterrupt==true){return;}
						mImage.setImageBitmap(mResultBit);
					}
				});
			} 
			if (mIsInterrupt == true) return;
			mHandler.sendEmptyMessage(MSG_NEXT);
			EBookUtil.LogI(TAG, "checkImageDone end " + idx + " " + isSuccess + " " + mIdx); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		} catch(Exception e) {
		}
	}

	/**
	 * Gets the thumbnail off the view's thread. If NextThumbRunLand is loading this page it polls
	 * every 50 ms until that ends and takes the prefetched bitmap if its index matches; if it is
	 * loading another page, or no prefetch matches, it loads the thumbnail directly. updateThumb
	 * is posted even when no thumbnail was found.
	 */
	Runnable mThumbRun = new Runnable() {
		
		@Override
		public void run() {
			
			try {
				EBookUtil.LogI(TAG, "start ThumbRun " + mIdx); //$NON-NLS-1$
				if(NextThumbRunLand.isGetting()==true){
					//別スレッドでロード中
					if(NextThumbRunLand.getGettingIdx()==mIdx){
						//ロード中なので待機
						boolean isThread=false;
						while (isThread==false) {
							try {
								Thread.sleep(50);
							} catch (Exception e) {
								
							}
							if(NextThumbRunLand.isGetting()==false){
								isThread=true;
								// If the finished prefetch is for another page, mThumb is left
								// unchanged.
								if (EBookTask.getNextThumb().getIdx() == mIdx) {
									mThumb = EBookTask.getNextThumb().getBitmap();
									EBookUtil.LogI(TAG, "NEXTTHUMB continue !! next thumb"); //$NON-NLS-1$
								} 	
							}
						}
					
					}
					else 
					{
						EBookTask.checkPreMulti();
						mThumb = EBookTask.getThumbNailLand(mIdx);
					}
				} else {
					if (EBookTask.getNextThumb().getIdx() == mIdx) {
						mThumb = EBookTask.getNextThumb().getBitmap();
						EBookUtil.LogI(TAG, "NEXTTHUMB use!! next thumb"); //$NON-NLS-1$
					} else {
						mThumb = EBookTask.getThumbNailLand(mIdx);
					} 	
				}
					
		    } catch(Exception e) {
		    	
		    }
			try  {
				
				mImage.post(new Runnable() {
					
					public void run() {
						
						updateThumb();
					}
				});
				EBookUtil.LogI(TAG, "end ThumbRun " + mIdx); //$NON-NLS-1$
			} catch(Exception e) {
				
			}
		}
		
	};
	/**
	 * Created without a Looper argument, so it handles messages on the thread that constructed
	 * this object, which must have one. MSG_RETRY starts a retry for the sub-index in msg.obj;
	 * MSG_NEXT starts strip mSplitIdx while it is below mIdxLilit and then advances it, so with
	 * both pages strips 3 to 9 come from here.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
			switch(msg.what) {
			 case MSG_RETRY:
				 if (mIsInterrupt == true) return;
				 EBookDataViewer.getMultiPageExcutor().execute(new MultiImageRe((Integer)msg.obj, EBookDataViewer.getIns().getBitmapOptLand()));
				 break;
			 case MSG_NEXT:
				 if (mIsInterrupt == true) return;
				 if (mSplitIdx < mIdxLilit) {
					EBookDataViewer.getMultiPageExcutor().execute(new MultiImage(mSplitIdx, 0, EBookDataViewer.getIns().getBitmapOptLand()));
					mSplitIdx++;
				 }
				 break;
			}
			} catch(Exception e) {
			}
		} // end handleMessage
	};
	
	/**
	 * 読み込み画像強制停止
	 */
	@Override
	public void intgerrupt() {
		// Sets the flag first so running workers stop at their next check, then frees the bitmaps;
		// workers still running also free what they hold.
		try {
			EBookUtil.LogI(TAG, "interrupt " + mIdx); //$NON-NLS-1$
			mIsInterrupt = true;
			closeBitmapForInterrupt();
		} catch(Exception e) {
		}
	}
	
	/**
	 * Can run from intgerrupt, imageDone and workers, so each bitmap is checked for null first.
	 * The cache entry for the page is removed too, since it may hold the composite just recycled.
	 */
	private void closeBitmapForInterrupt() {
		try {
			if (mReTryList != null) {
				mReTryList.clear();
				mReTryList = null;
			}
			if (mFirstFinalSubBitmap != null) {
				if (!mFirstFinalSubBitmap.isRecycled()) mFirstFinalSubBitmap.recycle();
				mFirstFinalSubBitmap = null;
			}
			if (mSecondFinalSubBitmap != null) {
				if (!mSecondFinalSubBitmap.isRecycled()) mSecondFinalSubBitmap.recycle();
				mSecondFinalSubBitmap = null;
			}
			if (mResultBit != null) {
				 mResultBit.recycle();
				 mResultBit = null;
			} 
			String key = String.valueOf(mIdx);
			if(EBookDataViewer.getIns().getCache().containsKey(key)==true){
				EBookDataViewer.getIns().getCache().remove(key);
			}
			EBookUtil.LogI(TAG, "closeBitmapForInterrupt() " + mIdx); //$NON-NLS-1$
		} catch(Exception e) {
		}
	}

	@Override
	public int checkFlip(){
		return 0;
	}
}
