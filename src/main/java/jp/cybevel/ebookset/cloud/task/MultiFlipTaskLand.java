/*
 * Builds the landscape two-page spread for a page turn: a thumbnail is shown first, then each page
 * is downloaded as five tiles stacked top to bottom and painted into one bitmap that is two tiles
 * wide and five high. startFlip either takes the finished bitmap from the viewer cache or runs
 * mThumbRun, which posts updateThumb to the view thread; updateThumb works out the left and right
 * base addresses and starts mCheckDbl, which launches the first three MultiImage downloads. Each
 * download reports to checkImageDone, which asks mHandler for the next tile, queues failures for
 * one MultiImageRe retry pass and finally posts imageDone to show and cache the spread. preFlip
 * must run before startFlip because it creates the retry list and resets the counters, and
 * intgerrupt sets a flag that every step checks before the bitmaps are freed.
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

/**
 * Its fields are shared by the view thread, mHandler and the executor threads that run the
 * Runnables below.
 */
public class MultiFlipTaskLand implements MultiFlipInterface{
	private final String TAG = "MultiFlipTask";
	/**
	 * Handler message that launches a MultiImageRe for the tile index held in msg.obj.
	 */
	private final int MSG_RETRY = 1001;
	/**
	 * Handler message that launches the next pending MultiImage while mSplitIdx is below
	 * mIdxLilit.
	 */
	private final int MSG_NEXT = 1002;
	
	private PageFlipData mFlipData = null;

	/**
	 * Page index of this turn, set by startFlip; it is the cache key and the index for thumbnail,
	 * link, pen, bookmark and memo lookups.
	 */
	private int mIdx = 0;
	/**
	 * Next tile index to download: 0 to 4 are the left page's tiles 1.jpg to 5.jpg, and 5 to 9 are
	 * the right page's; mCheckDbl leaves it at 3 or 8 after starting the first three.
	 */
	private int mSplitIdx;
	private Bitmap mThumb = null;
	/**
	 * Stays true until updateThumb runs; imageDone(1) switches the displayed child and updates
	 * bookmark and memo itself only while it is still true.
	 */
	private boolean mIsSkipThumbnail = true;

	/**
	 * Canvas over mResultBit; tiles are drawn onto it as they arrive.
	 */
	private Canvas mReBitCanvas;
	/**
	 * Base addresses of the left and right page tiles, each an image URL with its last four
	 * characters cut off; null when that side has no page.
	 */
	private String mFirstAdd;
	private String mSecondAdd;

	/**
	 * Height and width of one tile, taken from the tile that creates mResultBit; every row offset
	 * is a multiple of mSHeight and the right column starts at mSWidth.
	 */
	private int mSHeight = 0;
	private int mSWidth = 0;
	
	/**
	 * Sum of the 1-based tile numbers this turn expects: 55 for both sides (1 to 10), 15 for left
	 * only (1 to 5), 40 for right only (6 to 10); mResultIdx reaching it means every tile has
	 * reported once.
	 */
	private int mResultSum = 0;
	/**
	 * Exclusive upper bound for mSplitIdx when mHandler launches further tiles.
	 */
	private int mIdxLilit = 0;
	/**
	 * Set by intgerrupt, or by a failed flipper call in mCheckDbl; every Runnable checks it
	 * between steps and stops early.
	 */
	private boolean mIsInterrupt = false;
	
	// リトライするページを格納
	private ArrayList<Integer> mReTryList;
	// 結果画像を作成したか
	private boolean mIsResultSet;
	// バイナリを受信した際の、画像番号の合計値
	private int mResultIdx;	
	
	/**
	 * When true, mThumbRun always shows the blank thumbnail first and mCheckDbl first waits the
	 * landscape slide delay.
	 */
	private boolean mIsDbl = false;
	
	public MultiFlipTaskLand(PageFlipData flipData, boolean isDbl){
		// Marks the viewer busy with both thumbnail and image; mCheckDbl or a cache hit in
		// startFlip clears the thumbnail flag, and imageDone clears the image flag.
		try {
			EBookDataViewer.getIns().setGettingThumb(true);
			EBookDataViewer.getIns().setGettingImg(true);
			mFlipData = flipData;
			mIsInterrupt = false;
			mIsDbl = isDbl;
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Blocks the flipper, clears link rects and audio on the shown view and resets the per-turn
	 * counters and addresses; mReTryList is created only here, so checkImageDone and checkRetry
	 * depend on this running first.
	 */
	@Override
	public void preFlip() {
		try {
			EBookUtil.LogI(TAG, "preFlip()");
			mFlipData.getFlipper().setFlipping(true);
			mFlipData.getShowImg().setRects(null);
			mFlipData.getShowImg().setFirstAudio(null);
			mFlipData.getShowImg().setSecondAudio(null);
			mIsResultSet = false;
			mResultIdx = 0;
			mIsSkipThumbnail = true;
			mFirstAdd = null;
			mSecondAdd = null;
			mSplitIdx = 0;
			mReTryList = new ArrayList<Integer>();
			EBookDataViewer.getIns().setGettingImg(true);
		} catch (Exception e) {
		}
	}

	/**
	 * Runs on the executor once updateThumb has set the base addresses. It releases the thumbnail
	 * and double-flip blocks, sets mResultSum and mIdxLilit for the sides present and starts three
	 * tiles; mHandler starts one more each time a tile reports, so about three run at once until
	 * mIdxLilit is reached.
	 */
	Runnable mCheckDbl = new Runnable() {
		public void run() {
			/** スライド時のdbldelay表示時間待ち */
			try {
				if(mIsDbl) {
					Thread.sleep(EBookDataViewer.getIns().getSlideDelayLand());
				}
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error mCheckDbl sleep : " + e.getMessage());
			}

			/** dblチェック処理 */
			try {
				EBookDataViewer.getIns().setGettingThumb(false);
				// If either flag call throws, the turn is treated as interrupted and no tiles are
				// fetched.
				mFlipData.getFlipper().setBlockDblFlip(false);
			} catch (Exception e) {
				mIsInterrupt = true;
				return;
			}
			
			try {
				if(mIsInterrupt){
					return;
				}
				
				if(mFirstAdd != null) {
					if(mSecondAdd != null) {
						/**
						 * addが両方ある
						 */
						mResultSum = 1 + 2 + 3 + 4 + 5 + 6 + 7 + 8 + 9 + 10;
						// Both sides: tiles 0 to 9; the loop starts 0, 1 and 2 and leaves
						// mSplitIdx at 3 for mHandler.
						mIdxLilit = 10;
						for (mSplitIdx = 0; mSplitIdx < 3; mSplitIdx++) {
							if(mIsInterrupt){
								return;
							}
							// Each MultiImage waits 100 ms times its tile index before connecting,
							// so tile 2 waits 200 ms.
							EBookDataViewer.getMultiPageExcutor().execute(new MultiImage(mSplitIdx, 100, EBookDataViewer.getIns().getBitmapOptLand()));
						}
					}else{
						/**
						 * addが前半のみ
						 */
						mResultSum = 1 + 2 + 3 + 4 + 5;
						mIdxLilit = 5;
						for (mSplitIdx = 0; mSplitIdx < 3; mSplitIdx++) {
							if(mIsInterrupt){
								return;
							}
							EBookDataViewer.getMultiPageExcutor().execute(new MultiImage(mSplitIdx, 100, EBookDataViewer.getIns().getBitmapOptLand()));
						}		
					}
				} else {
					if(mSecondAdd != null){
						/**
						 * addが後半のみ
						 */
						mResultSum = 6 + 7 + 8 + 9 + 10;
						// Right only: tiles 5 to 9, so the loop starts 5, 6 and 7 and leaves
						// mSplitIdx at 8 under a limit of 10.
						mIdxLilit = 10;
						for (mSplitIdx = 5; mSplitIdx < 8; mSplitIdx++) {
							if(mIsInterrupt){
								return;
							}
							EBookDataViewer.getMultiPageExcutor().execute(new MultiImage(mSplitIdx, 100, EBookDataViewer.getIns().getBitmapOptLand()));
						}	
					}else{
						/** どちらもない */
						EBookUtil.LogE(TAG, "error no first, second url");
					}
				}
				EBookUtil.LogI(TAG, "end mCheckDbl() " + mIdx);
			} catch (Exception e) {
				EBookUtil.LogE(TAG, "error mCheckDbl multi image " + e.getMessage());
			}
		}
	};
	
	
	/**
	 * サムネイルの取得と設置
	 */
	Runnable mThumbRun = new Runnable() {
		// Runs on the executor: it shows either the blank landscape thumbnail or a prefetched one,
		// obtains mThumb for mIdx, and always ends by posting updateThumb, which starts the tile
		// downloads; an exception in the first part still reaches that post.
		@Override
		public void run() {
			/** Thumbnail状態ならすぐ取得する */
			// dbl
			try {
				if(mIsDbl) {
					// View.post hands the view change to the view's thread, since this Runnable
					// runs on an executor thread.
					mFlipData.getShowImg().post(new Runnable() {
						public void run() {
							try {
								Matrix matrix = new Matrix(); 
								matrix.setScale(1F, 1F);
								mFlipData.getShowImg().setImageBitmap(EBookDataViewer.getThumbWhiteLand(), matrix, 0.5f, 5f);
								mFlipData.getFlipper().setDisplayedChild(mFlipData.getWhichChild());
							} catch (Exception e) {
								EBookUtil.LogE(TAG, "error set blank thumbnail " + e.getMessage());
							}
						}
					});
					EBookUtil.LogI(TAG, "mThumbRun isDbl true!!!");
					/** Thumb状態ならすぐ取得 */
					EBookTask.checkPreMulti();
					// Blocking fetch on this executor thread.
					mThumb = EBookTask.getThumbNailLand(mIdx);
				} else {
					// その他スライド、二度押し
					if(NextThumbRunLand.isGetting()) {
						mFlipData.getShowImg().post(new Runnable() {
							public void run() {
								try {
									Matrix matrix = new Matrix(); 
									matrix.setScale(1F, 1F);
									mFlipData.getShowImg().setImageBitmap(EBookDataViewer.getThumbWhiteLand(), matrix, 0.5f, 5f);
									mFlipData.getFlipper().setDisplayedChild(mFlipData.getWhichChild());
								} catch (Exception e) {
									EBookUtil.LogE(TAG, "error set blank thumbnail " + e.getMessage());
								}
							}
						});
						// ThumbRunがそれとるので来るまでwait
						if(NextThumbRunLand.getGettingIdx() == mIdx){
							//現在取得中のサムネが対象
							boolean isEnd = false;
							// NextThumbRunLand is already loading this page's thumbnail, so poll
							// every 50 ms until it stops and take its bitmap only if it still
							// holds mIdx; otherwise mThumb is left as it was.
							while(!isEnd) {
								try {
									Thread.sleep(50);
								} catch (Exception e) {
								}
								if(!NextThumbRunLand.isGetting()) {
									if(EBookTask.getNextThumb().getIdx() == mIdx) {
										mThumb = EBookTask.getNextThumb().getBitmap();
										EBookUtil.LogI(TAG, "NEXTTHUMB continue !! next thumb");
									}
									isEnd = true;
								}
							}
						} else {
							//現在取得中のサムネが対象ではない、Thumbを取得しに行く
							/** Thumb状態ならすぐ取得 */
							EBookTask.checkPreMulti();
							// A different page is being prefetched, so this page's thumbnail is
							// fetched directly.
							mThumb = EBookTask.getThumbNailLand(mIdx);
						}
					} else {
						// The prefetched thumbnail already matches this page, so it is shown at
						// once without a blank frame.
						if(EBookTask.getNextThumb().getIdx() == mIdx){
							mThumb = EBookTask.getNextThumb().getBitmap();
							mFlipData.getShowImg().post(new Runnable() {
								public void run() {
									try {
										Matrix matrix = new Matrix(); 
										matrix.setScale(1F, 1F);
										mFlipData.getShowImg().setImageBitmap(mThumb, matrix, 0.5f, 5f);
										mFlipData.getFlipper().setDisplayedChild(mFlipData.getWhichChild());
									} catch (Exception e) {
										EBookUtil.LogE(TAG, "error set blank thumbnail " + e.getMessage());
									}
								}
							});
							EBookUtil.LogI(TAG, "NEXTTHUMB use!! next thumb");
						} else {
							mFlipData.getShowImg().post(new Runnable() {
								public void run() {
									try {
										Matrix matrix = new Matrix(); 
										matrix.setScale(1F, 1F);
										mFlipData.getShowImg().setImageBitmap(EBookDataViewer.getThumbWhiteLand(), matrix, 0.5f, 5f);
										mFlipData.getFlipper().setDisplayedChild(mFlipData.getWhichChild());
									} catch (Exception e) {
										EBookUtil.LogE(TAG, "error set blank thumbnail " + e.getMessage());
									}
								}
							});
							/** Thumb状態ならすぐ取得 */
							mThumb = EBookTask.getThumbNailLand(mIdx);
						}
					}
				}
			} catch (Exception e) {
			}
			try {
				// updateThumb touches views, so it is posted to the view thread.
				mFlipData.getShowImg().post(new Runnable() {
					public void run() {
						updateThumb();
					}
				});
				EBookUtil.LogI(TAG, "end ThumbRun " + mIdx);
			} catch (Exception e) {
			}
		}
	};


	/**
	 * サムネイルの画面更新
	 */
	private void updateThumb() {
		// On the view thread: shows mThumb if usable, unblocks the flipper, refreshes bookmark,
		// memo and seek state, then builds both base addresses before handing mCheckDbl to the
		// executor, so no tile starts before its address exists.
		try {
			EBookUtil.LogI(TAG, "start updateThumb() " + mIdx);
			Matrix matrix = new Matrix(); 
			matrix.setScale(1F, 1F);
			// A null or recycled thumbnail is skipped and the blank frame posted earlier stays.
			if (mThumb != null && !mThumb.isRecycled()) {
				mFlipData.getShowImg().setImageBitmap(mThumb, matrix, 0.5f, 5f);
				EBookCommonData.getViewer().getThumbImg().setImageBitmap(mThumb);
				EBookCommonData.getViewer().getThumbImg().setVisibility(View.VISIBLE);
			}
			mFlipData.getFlipper().setIsBlock(false);
			EBookUtil.checkBookmarkPage(mFlipData.getFlipper().getViewer().getBookmarkBtn(), mIdx);
			EBookUtil.checkMemoPage(mFlipData.getFlipper().getViewer().getMemoBtn(), mIdx, mFlipData.getFlipper().getViewer().getMemoPageList());
			mFlipData.getFlipper().setSeekProgress(mIdx);
			mIsSkipThumbnail = false;

			// getLandIdx gives the left and right page indices of the spread, -1 marking a missing
			// side.
			int[] leftright = EBookTask.getLandIdx(mIdx);
			
			// 左右のaddを作成する
			mFirstAdd = null;
			mSecondAdd = null;
			EBookUtil.LogI(TAG, "first idx " + leftright[0] + " second idx " + leftright[1]);
			if(leftright[0] != -1){
				// isOffline selects which viewer method supplies the page URL.
				if(EBookDataViewer.isOffline()){
					mFirstAdd = EBookDataViewer.getIns().getCurrentAgentXLImgUrl(leftright[0]);
				}else{
					mFirstAdd = EBookDataViewer.getIns().getCurrentXLImgUrl(leftright[0]);
				}
				// MultiImage appends "/n.jpg" to this base, n from 1 to 5.
				mFirstAdd = mFirstAdd.substring(0, mFirstAdd.length() - 4);
			}
			if(leftright[1] != -1) {
				if(EBookDataViewer.isOffline()){
					mSecondAdd = EBookDataViewer.getIns().getCurrentAgentXLImgUrl(leftright[1]);
				}else{
					mSecondAdd = EBookDataViewer.getIns().getCurrentXLImgUrl(leftright[1]);
				}
				mSecondAdd = mSecondAdd.substring(0, mSecondAdd.length() - 4);
			}
			
			/** イメージ取得処理部 */
			EBookDataViewer.getMultiPageExcutor().execute(mCheckDbl);
			EBookUtil.LogI(TAG, "end updateThumb() " + mIdx);
		} catch (Exception e) {
		}
	}


	/**
	 * 結果画面表示
	 */
	private void imageDone(int level) {
		// Level 1 finishes a downloaded spread: it draws any held bottom tiles, shows and caches
		// mResultBit and starts the next-thumbnail prefetch; level 2 shows a bitmap taken from the
		// cache. Returns at once if the viewer instance is null.
		try{
			EBookUtil.LogI(TAG, "onPostExecute()");
			if(EBookDataViewer.getIns() == null) {
				return;
			}
		} catch (Exception e) {
		}
		
		try {
			// Message 2006 goes to the flipper's handler 300 ms later; the cache path sends it
			// again after 150 ms.
			mFlipData.getFlipper().getHandler().sendEmptyMessageDelayed(2006, 300);
			mFlipData.getShowImg().setImageBitmap(null);
			
			switch (level) {
				case 1 :
					/**
					 * Imgキャッシュにない 
					 * メインスレッドから呼ばれる
					 */
					
					// 割り込み処理
					if (mIsInterrupt) {
						EBookDataViewer.getIns().setGettingImg(false);
						return;
					}
	
					// Bottom tiles held back by MultiImage are drawn in row 4 at y = mSHeight * 4,
					// then freed; with 200-pixel tiles they land at y = 800.
					if (mFirstFinalSubBitmap != null) {
						mReBitCanvas.drawBitmap(mFirstFinalSubBitmap, 0,	mSHeight * 4, null);
						mFirstFinalSubBitmap.recycle();
						mFirstFinalSubBitmap = null;
					}
					if (mSecondFinalSubBitmap != null) {
						mReBitCanvas.drawBitmap(mSecondFinalSubBitmap, mSWidth, mSHeight * 4, null);
						mSecondFinalSubBitmap.recycle();
						mSecondFinalSubBitmap = null;
					}

					// 使っていないViewTouchImage情報を削除
					ViewTouchImage tmpShowImg = (ViewTouchImage) mFlipData.getFlipper().getChildAt(mFlipData.getWhichChild() ^ 1);
					tmpShowImg.setRects(null);
					tmpShowImg.setFirstAudio(null);
					tmpShowImg.setSecondAudio(null);
	
					// mResultBit is two tiles wide, so half its width is one tile width, used as
					// the scale for links and pens.
					float mScale = mResultBit.getWidth() / 2f;
					// リンクを設定
					EBookDataViewer.getIns().checkLinkLand(mIdx, mFlipData.getShowImg(), mScale);	
					
					// 画像を設定
					mFlipData.getShowImg().setImageBitmap(mResultBit);
					if (mIsSkipThumbnail) {
						mFlipData.getFlipper().setDisplayedChild(mFlipData.getWhichChild());
						
						// ブックマーク・メモ状態を更新
						EBookUtil.checkBookmarkPage(mFlipData.getFlipper().getViewer().getBookmarkBtn(), mIdx);
						EBookUtil.checkMemoPage(mFlipData.getFlipper().getViewer().getMemoBtn(), mIdx, mFlipData.getFlipper().getViewer().getMemoPageList());
					}
					mFlipData.getFlipper().setSeekProgress(mIdx);
					
					// ピン・ペン・ハイライトを設置
					mFlipData.getShowImg().checkPenLand(mIdx, mScale);
					
					EBookCommonData.getViewer().getThumbImg().setVisibility(View.GONE);
					EBookCommonData.getViewer().getThumbImg().setImageBitmap(null);
					// サムネイルを解放する
					if (mThumb != null) {
						mThumb.recycle();
						mThumb = null;
					}
	
					// 割り込み処理
					if (mIsInterrupt) {
						return;
					}
					// Cached under the page index as text, the same key startFlip looks up.
					EBookDataViewer.getIns().getCache().put(String.valueOf(mIdx), mResultBit);
						
					// Starts the next-thumbnail prefetch that mThumbRun can reuse through
					// EBookTask.getNextThumb.
					EBookTask.beginNextThumbLand(mIdx);
					
					EBookUtil.LogI(TAG, "imageDone() img stream " + mIdx);
					
					break;
				case 2 :
					/** 
					 * Imgキャッシュにある 
					 * メインスレッドから呼ばれる
					 */ 

					EBookCommonData.getViewer().getThumbImg().setVisibility(View.GONE);
	
					// 使っていないViewTouchImage情報を削除
					ViewTouchImage tmpShowImg2 = (ViewTouchImage) mFlipData.getFlipper().getChildAt(mFlipData.getWhichChild() ^ 1);
					tmpShowImg2.setRects(null);
					tmpShowImg2.setFirstAudio(null);
					tmpShowImg2.setSecondAudio(null);
					
					float mScale2 = mResultBit.getWidth() / 2f;
					// リンクを設定
					EBookDataViewer.getIns().checkLinkLand(mIdx, mFlipData.getShowImg(), mScale2);
					// 画像を設定
					mFlipData.getShowImg().setImageBitmap(mResultBit);
					// No thumbnail step ran on the cache path, so the displayed child is switched
					// and bookmark and memo state are updated here unconditionally.
					mFlipData.getFlipper().setDisplayedChild(mFlipData.getWhichChild());
	
					// ブックマーク・メモ状態を更新
					EBookUtil.checkBookmarkPage(mFlipData.getFlipper().getViewer().getBookmarkBtn(), mIdx);
					EBookUtil.checkMemoPage(mFlipData.getFlipper().getViewer().getMemoBtn(), mIdx, mFlipData.getFlipper().getViewer().getMemoPageList());
					// ピン・ペン・ハイライトを設置
					mFlipData.getShowImg().checkPenLand(mIdx, mScale2);
					
					mFlipData.getFlipper().setSeekProgress(mIdx);
	
					// サムネイルを解放する
					if (mThumb != null) {
						mThumb.recycle();
						mThumb = null;
					}
					mFlipData.getFlipper().getHandler().sendEmptyMessageDelayed(2006, 150);
					// 割り込み処理
					if (mIsInterrupt) {
						return;
					}
					EBookTask.beginNextThumbLand(mIdx);
	
					EBookUtil.LogI(TAG, "imageDone() img cache " + mIdx);
					break;
			}
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "onPostExecute error " + e.getMessage());
		}

		/** 割り込み時は画像のキャッシュをクリアする */
		try {
			// Reached when the switch completes; the early interrupt returns skip it. On interrupt
			// it also frees bitmaps and drops the cache entry.
			EBookDataViewer.getIns().setGettingImg(false);
			if(mIsInterrupt) {
				closeBitmapForInterrupt();
			}
			EBookUtil.LogI(TAG, "end imageDone " + mIdx);
		} catch (Exception e) {
		}
	}
	

	
	/**
	 * リトライを開始する
	 */
	private void startReTry() {
		// Called from checkImageDone once every tile has reported; it launches only the head of
		// mReTryList, and checkRetry chains the rest one at a time through MSG_RETRY.
		try {
			EBookUtil.LogI(TAG, "start startReTry " + mIdx);
			
			// 割り込み処理
			if(mIsInterrupt) {
				return;
			}
			
			int idx = mReTryList.get(0);
			EBookUtil.LogE(TAG, "startReTry size : " + mReTryList.size());
			EBookDataViewer.getMultiPageExcutor().execute(new MultiImageRe(idx, EBookDataViewer.getIns().getBitmapOptLand()));
			EBookUtil.LogI(TAG, "end startReTry " + mIdx);
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * リトライの可否を判断
	 * @param idx 画像番号
	 * @param isSuccess リクエストの成否
	 */
	private void checkRetry(int idx, boolean isSuccess){
		// The tile just retried is removed whether it succeeded or not, so each failed tile gets
		// one retry. An empty list posts imageDone(1); otherwise a success shows the partial
		// bitmap and the next head goes to mHandler.
		try {
			EBookUtil.LogI(TAG, "start checkRetry " + mIdx);
			// リトライリストから外す
			mReTryList.remove(Integer.valueOf(idx));

			if(mReTryList.size() < 1){
				mFlipData.getShowImg().post(new Runnable() {
					public void run() {
						imageDone(1);
					}
				});
				return;
			}else{	
				if(isSuccess){
					mFlipData.getShowImg().post(new Runnable() {
						public void run() {
							mFlipData.getShowImg().setImageBitmap(mResultBit);
						}
					});
				}
				// 再度リクエストを投げる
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
	 * 画像取得結果を確認する
	 * @param idx 画像番号
	 * @param isSuccess リクエストの成否
	 */
	private synchronized void checkImageDone(int idx, boolean isSuccess) {
		// synchronized on the same monitor as the drawing block in MultiImage, so concurrent
		// downloads update mResultIdx and mReTryList one at a time.
		try {
			EBookUtil.LogI(TAG, "checkImageDone start " + idx + " " + isSuccess + " " + mIdx);
			if(mIsInterrupt) {
				return;
			}
			
			if(!isSuccess) {
				/** データ取得に失敗した */
				mReTryList.add(idx-1);
			}
			
			// Failed tiles count too, so the sum completes once every tile has reported; with both
			// sides, reports 1 through 10 add up to 55, equal to mResultSum.
			mResultIdx += idx;
			EBookUtil.LogI(TAG, "checkImageDone idx : " + idx + " " + isSuccess + " result " + mResultIdx + " sum " + mResultSum);
			if(mResultIdx == mResultSum) {
				/** 終わったら表示する */
				if(mReTryList.size() > 0){
					startReTry();
				}else{
					mFlipData.getShowImg().post(new Runnable() {
						public void run() {
							imageDone(1);
						}
					});
				}
				return;
			}
			// 処理の途中で、bitmapを仮に表示する
			if(isSuccess) {
				mFlipData.getShowImg().post(new Runnable() {
					public void run() {
						if (mIsInterrupt) {
							return;
						}
						mFlipData.getShowImg().setImageBitmap(mResultBit);
					}
				});
			}
			
			if(mIsInterrupt){
				return;
			}
			
			/** 次の処理へ行く */
			mHandler.sendEmptyMessage(MSG_NEXT);
			EBookUtil.LogI(TAG, "checkImageDone end " + idx + " " + isSuccess + " " + mIdx);
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * new Handler() binds to the Looper of the thread that constructs this object, so
	 * handleMessage runs there; after mCheckDbl's loop, mSplitIdx is advanced only here.
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {				
				switch (msg.what) {
				case MSG_NEXT :
					if(mIsInterrupt){
						return;
					}
					// Once mSplitIdx reaches mIdxLilit no more tiles start and later reports fall
					// through.
					if(mSplitIdx < mIdxLilit) {
						EBookDataViewer.getMultiPageExcutor().execute(new MultiImage(mSplitIdx, 100, EBookDataViewer.getIns().getBitmapOptLand()));
						mSplitIdx++;
					}
					break;

				case MSG_RETRY: 
					if(mIsInterrupt){
						return;
					}
					EBookDataViewer.getMultiPageExcutor().execute(new MultiImageRe((Integer)msg.obj, EBookDataViewer.getIns().getBitmapOptLand()));
					break;
				}

			} catch (Exception e) {
			}
		}
	};

	/**
	 * 本ページとその次のページを取得
	 * マルチスレッド
	 */
	class MultiImage implements Runnable{
		/**
		 * Tile index 0 to 9: 0 to 4 for the left page, 5 to 9 for the right.
		 */
		int mSubIdx;
		BitmapFactory.Options opt;
		boolean isSuccess = false;
		/**
		 * Delay unit in ms; the wait before connecting is mDelay * mSubIdx.
		 */
		int mDelay;
		MultiImage(int num, int delay, BitmapFactory.Options option){
			try {
				mSubIdx = num;
				opt = option;
				isSuccess = false;
				mDelay = delay;
			} catch (Exception e) {
			}
		}
		
		@Override
		public void run() {
			// Downloads one tile, decodes it with opt, paints it into mResultBit under the
			// instance lock, then reports to checkImageDone with mSubIdx + 1.
			try {
				EBookUtil.LogI(TAG, "MultiImage start thread " + mSubIdx + " " + mIdx);
				String mImgUrl;
				int typeNum = 0;
				// Tile 7 gives mSecondAdd/3.jpg and tile 2 gives mFirstAdd/3.jpg; typeNum 1
				// selects the right column.
				if(mSubIdx > 4){
					mImgUrl = mSecondAdd + "/" + (mSubIdx-4) + ".jpg";
					typeNum = 1;
				}else{
					mImgUrl = mFirstAdd + "/" + (mSubIdx+1) + ".jpg";
				}
				if(mIsInterrupt){
					return;
				}
				try {
					Thread.sleep(mDelay*mSubIdx);
				} catch (Exception e) {
					EBookUtil.LogE(TAG, "MultiImage sleep error : " + e.getMessage() + " " + mIdx);
				}
				if(mIsInterrupt){
					return;
				}
				
				HttpURLConnection conn = EBookDataViewer.getIns().makeConnection(mImgUrl, "GET");
				Bitmap mSubImgBit = null;
				// A missing connection counts as a failure and is queued for retry.
				if (conn == null) {
					EBookUtil.LogE(TAG, "MultiImage num " + mSubIdx+ " " + mSubIdx + " conn is null  " + mIdx);
					isSuccess = false;
					checkImageDone(mSubIdx+1, isSuccess);
				} else {
					if(mIsInterrupt){
						return;
					}
					InputStream is = null;
					try {
						conn.connect();
						if(mIsInterrupt){
							return;
						}
						int result = conn.getResponseCode();
						// Any status other than 200 counts as a failure.
						if (result != 200) {
							EBookUtil.LogE(TAG, "MultiImage img " + mSubIdx + " error :  " + mIdx);
							isSuccess = false;
						} else {
							if(mIsInterrupt){
								return;
							}
							// ビットマップデータ取り出し
							is = conn.getInputStream();
								
							if(mIsInterrupt){
								return;
							}
							mSubImgBit = BitmapFactory.decodeStream(is, null, opt);
								
							if (is != null) {
								is.close();
								is = null;
							}
							if (conn != null) {
								conn.disconnect();
								conn = null;
							}

							// 最下段の画像を保持
							synchronized (MultiFlipTaskLand.this) {
							// Bottom tiles (4 and 9) arriving before mResultBit exists are held
							// for imageDone(1), so the canvas size is always taken from a
							// non-bottom tile.
							if (!mIsResultSet && mSubIdx == 4) {
								mFirstFinalSubBitmap = mSubImgBit;
							} else if (!mIsResultSet && mSubIdx == 9) {
								mSecondFinalSubBitmap = mSubImgBit;
							} else if (!mIsResultSet) { // 最初の結果をもとに画像全体を作成する
								// The first other tile sets the tile size and allocates a 2 by 5
								// grid: 400x200 tiles give an 800x1000 ARGB_8888 bitmap.
								mIsResultSet = true;
								mSHeight = mSubImgBit.getHeight();
								mSWidth = mSubImgBit.getWidth();
								int allWidth = mSWidth * 2;
								int allHeight = mSHeight * 5;
								mResultBit = Bitmap.createBitmap(allWidth, allHeight, Bitmap.Config.ARGB_8888);
								mReBitCanvas = new Canvas(mResultBit);
								
								if(typeNum == 1) {
									// Right-column tiles go at x = mSWidth, row mSubIdx - 5; tile
									// 7 with 200-pixel rows lands at y = 400.
									mReBitCanvas.drawBitmap(mSubImgBit, mSWidth, mSHeight * (mSubIdx - 5), null);
								}else{
									mReBitCanvas.drawBitmap(mSubImgBit, 0, mSHeight * mSubIdx, null);
								}
								mSubImgBit.recycle();
								EBookUtil.LogI(TAG, "MultiImage set result bitmap  " + mIdx);
							} else {
								if(typeNum == 1) {
									mReBitCanvas.drawBitmap(mSubImgBit, mSWidth, mSHeight * (mSubIdx - 5), null);
								}else{
									mReBitCanvas.drawBitmap(mSubImgBit, 0, mSHeight * mSubIdx, null);
								}
								mSubImgBit.recycle();
							}
							}
							isSuccess = true;
						}
					} catch (Exception e) {
						EBookUtil.LogE(TAG, "MultiImage error : " + e.getMessage() + " " + mIdx);
						isSuccess = false;
					} finally {
						// 割り込み処理
						if(mIsInterrupt){
							if(mSubImgBit != null){
								mSubImgBit.recycle();
							}
							if(mFirstFinalSubBitmap != null){
								if(!mFirstFinalSubBitmap.isRecycled()){
									mFirstFinalSubBitmap.recycle();
								}
								mFirstFinalSubBitmap = null;
							}
							if(mSecondFinalSubBitmap != null){
								if(!mSecondFinalSubBitmap.isRecycled()){
									mSecondFinalSubBitmap.recycle();
								}
								mSecondFinalSubBitmap = null;
							}
							if(mResultBit != null && !mResultBit.isRecycled()){
								mResultBit.recycle();
							}
							EBookUtil.LogI(TAG, "recycle MultiImage " + mIdx);
							return;
						}
					}
					
					checkImageDone(mSubIdx+1, isSuccess);
				}

				if(mIsInterrupt){
					if(mSubImgBit != null && !mSubImgBit.isRecycled()){
						mSubImgBit.recycle();
					}
					EBookUtil.LogI(TAG, "recycle MultiImage bottom " + mIdx);
					closeBitmapForInterrupt();
					EBookUtil.LogI(TAG, "MultiImage end thread " + mSubIdx+ " " + mIdx  + " " +  mIdx);
					return;
				}
				
				
			} catch (Exception e) {
				
			}
		}
	}
	
	/**
	 * 本ページとその次のページを取得(リトライ用)
	 */
	class MultiImageRe implements Runnable{
		int mSubIdx;
		BitmapFactory.Options opt;
		boolean isSuccess = false;
		/**
		 * Fixed 300 ms wait before each retry connects.
		 */
		int DELAY = 300;
		/**
		 * コンストラクタ
		 * @param num 取得画像番号
		 * @param option Bitmap設定
		 */
		MultiImageRe(int num, BitmapFactory.Options option){
			try {
				mSubIdx = num;
				opt = option;
				isSuccess = false;
			} catch (Exception e) {
			}
		}
		
		@Override
		public void run() {
			// Same fetch and paint as MultiImage but without the lock, reporting to checkRetry
			// with the 0-based index; retries run one after another, each started only after the
			// previous one reported.
			String mImgUrl;
			int typeNum = 0;
			try {
				EBookUtil.LogI(TAG, "start MultiImageRe " + mSubIdx + " " + mIdx);
				if(mSubIdx > 4){
					mImgUrl = mSecondAdd + "/" + (mSubIdx-4) + ".jpg";
					typeNum = 1;
				}else{
					mImgUrl = mFirstAdd + "/" + (mSubIdx+1) + ".jpg";
				}
				if(mIsInterrupt){
					return;
				}
				
				try {
					Thread.sleep(DELAY);
				} catch (Exception e) {
					EBookUtil.LogE(TAG, "MultiImageRe sleep error : " + e.getMessage() + " " + mIdx);
				}

				if(mIsInterrupt){
					return;
				}

				HttpURLConnection conn = EBookDataViewer.getIns().makeConnection(mImgUrl, "GET");
				// A null connection reports failure at once through checkRetry.
				if (conn == null) {
					EBookUtil.LogE(TAG, "MultiImageRe num " + mSubIdx+ " " + mSubIdx + " conn is null  " + mIdx);
					isSuccess = false;
					checkRetry(mSubIdx, isSuccess);
					return;
				}
				if(mIsInterrupt){
					return;
				}
				
				Bitmap mSubImgBit = null;
				InputStream is = null;
				try {
					conn.connect();
					if(mIsInterrupt){
						return;
					}
					int result = conn.getResponseCode();
					if (result != 200) {
						EBookUtil.LogE(TAG, "MultiImageRe img " + mSubIdx + " error :  " + mIdx);
						isSuccess = false;
					} else {
						if(mIsInterrupt){
							return;
						}
						// ビットマップデータ取り出し
						is = conn.getInputStream();
							
						if(mIsInterrupt){
							return;
						}
						mSubImgBit = BitmapFactory.decodeStream(is, null, opt);
							
						if (is != null) {
							is.close();
							is = null;
						}
						if (conn != null) {
							conn.disconnect();
							conn = null;
						}

						// 最下段の画像を保持
						if (!mIsResultSet && mSubIdx == 4) {
							mFirstFinalSubBitmap = mSubImgBit;
						} else if (!mIsResultSet && mSubIdx == 9) {
							mSecondFinalSubBitmap = mSubImgBit;
						} else if (!mIsResultSet) { // 最初の結果をもとに画像全体を作成する
							mIsResultSet = true;
							mSHeight = mSubImgBit.getHeight();
							mSWidth = mSubImgBit.getWidth();
							int allWidth = mSWidth * 2;
							int allHeight = mSHeight * 5;
							mResultBit = Bitmap.createBitmap(allWidth, allHeight, Bitmap.Config.ARGB_8888);
							mReBitCanvas = new Canvas(mResultBit);
				
							if(typeNum == 1) {
								mReBitCanvas.drawBitmap(mSubImgBit, mSWidth, mSHeight * (mSubIdx - 5), null);
							}else{
								mReBitCanvas.drawBitmap(mSubImgBit, 0, mSHeight * mSubIdx, null);
							}
							mSubImgBit.recycle();
							EBookUtil.LogI(TAG, "MultiImageRe set result bitmap  " + mIdx);
						} else {
							if(typeNum == 1) {
								mReBitCanvas.drawBitmap(mSubImgBit, mSWidth, mSHeight * (mSubIdx - 5), null);
							}else{
								mReBitCanvas.drawBitmap(mSubImgBit, 0, mSHeight * mSubIdx, null);
							}
							mSubImgBit.recycle();
						}
						isSuccess = true;
					}
				} catch (Exception e) {
					EBookUtil.LogE(TAG, "MultiImageRe error : " + e.getMessage());
					isSuccess = false;
				} finally {
					// 割り込み処理
					if(mIsInterrupt){
						if(mSubImgBit != null){
							mSubImgBit.recycle();
						}
						if(mFirstFinalSubBitmap != null){
							if(!mFirstFinalSubBitmap.isRecycled()){
								mFirstFinalSubBitmap.recycle();
							}
							mFirstFinalSubBitmap = null;
						}
						if(mSecondFinalSubBitmap != null){
							if(!mSecondFinalSubBitmap.isRecycled()){
								mSecondFinalSubBitmap.recycle();
							}
							mSecondFinalSubBitmap = null;
						}
						if(mResultBit != null && !mResultBit.isRecycled()){
							mResultBit.recycle();
						}
						EBookUtil.LogI(TAG, "recycle MultiImage " + mIdx);
						return;
					}
				}

				if(mIsInterrupt){
					if(mSubImgBit != null && !mSubImgBit.isRecycled()){
						mSubImgBit.recycle();
					}
					EBookUtil.LogI(TAG, "recycle MultiImage bottom " + mIdx);
					closeBitmapForInterrupt();
					return;
				}
				
				checkRetry(mSubIdx, isSuccess);
			} catch (Exception e) {
			}
		}
	}

	
	/**
	 * Held left and right bottom tiles and the spread being built; shared by the download threads,
	 * imageDone and closeBitmapForInterrupt.
	 */
	private Bitmap mFirstFinalSubBitmap = null;
	private Bitmap mSecondFinalSubBitmap = null;
	private Bitmap mResultBit = null;	
	
	/** 割り込み時に保持しているBitmapとキャッシュを解放する */
	private void closeBitmapForInterrupt() {
		// Drops the retry list, recycles the held tiles and the spread, then removes this page's
		// cache entry so startFlip does not find a recycled bitmap there.
		try {
			if (mReTryList != null) {
				mReTryList.clear();
				mReTryList = null;
			}

			if (mFirstFinalSubBitmap != null) {
				if (!mFirstFinalSubBitmap.isRecycled()) {
					mFirstFinalSubBitmap.recycle();
				}
				mFirstFinalSubBitmap = null;
			}
			if (mSecondFinalSubBitmap != null) {
				if (!mSecondFinalSubBitmap.isRecycled()) {
					mSecondFinalSubBitmap.recycle();
				}
				mSecondFinalSubBitmap = null;
			}
			if (mResultBit != null) {
				mResultBit.recycle();
				mResultBit = null;
			}
			
			if (EBookDataViewer.getIns().getCache().containsKey(String.valueOf(
					mIdx))) {
				EBookDataViewer.getIns().getCache().remove(
						String.valueOf(mIdx));
			}
			EBookUtil.LogI(TAG, "closeBitmapForInterrupt() " + mIdx);

		} catch (Exception e) {
		}
	}

	/**
	 * When isIsLeft is true the index goes up by two, otherwise down by two, clamped to the last
	 * index or 1; past either end it becomes 2002 or 2001. With 11 pages the last index is 10:
	 * page 8 or 9 gives 10, page 7 gives 9, page 10 gives 12 and so 2002; page 2 or 3 gives 1,
	 * page 1 gives -1 and so 2001.
	 */
	@Override
	public int checkFlip() {
		// This local mIdx shadows the field; it starts at 2001, which is returned if anything
		// throws early.
		int mIdx = 2001;
		try {
			int showPageIdx = mFlipData.getShowPageIdx();
			final int PAGE_COUNTS = EBookDataViewer.getIns().getPageCount() - 1;
			if(mFlipData.isIsLeft()) {
				if(showPageIdx == (PAGE_COUNTS - 1) || showPageIdx == (PAGE_COUNTS - 2)) {
					mIdx = PAGE_COUNTS;
				}else{
					mIdx = showPageIdx+2;
				}
				if(mIdx > PAGE_COUNTS) {
					mIdx = 2002;
				}
			} else {
				if(showPageIdx == 2 || showPageIdx == 3) {
					mIdx = 1;
				}else{
					mIdx = showPageIdx-2;
				}
				if(mIdx < 1) {
					mIdx = 2001;
				}
			}
		} catch (Exception e) {
			return mIdx;
		}
		
		return mIdx;
	}
	
	/**
	 * Stores longidx as mIdx and as the view tag. A cache hit is shown through imageDone(2) on the
	 * calling thread and releases the thumbnail and double-flip blocks; a miss calls
	 * setMultiPageExcutor(3) and runs mThumbRun on the executor.
	 */
	@Override
	public void startFlip(int longidx) {		
		EBookUtil.LogI(TAG, "start startFlip " + longidx);
        try{
        	mFlipData.getShowImg().setTag(longidx);
        	mIdx = longidx;
			/** キャッシュから探す */
			String filename = String.valueOf(mIdx);
			boolean b = EBookDataViewer.getIns().getCache().containsKey(filename);
			if (b) {
				mResultBit = (Bitmap) EBookDataViewer.getIns().getCache().get(filename);
				imageDone(2);
				mFlipData.getFlipper().setBlockDblFlip(false);
				EBookDataViewer.getIns().setGettingThumb(false);
			}else{
				/** サムネイル取得を開始する */
				EBookDataViewer.setMultiPageExcutor(3);
				EBookDataViewer.getMultiPageExcutor().execute(mThumbRun);
			}
        } catch (Exception e) {
			EBookUtil.LogE(TAG, "error startFlip " + e.getMessage());
        }
		EBookUtil.LogI(TAG, "end startFlip " + longidx);
	}
	/**
	 * Sets the flag every Runnable checks and frees the held bitmaps at once; downloads still
	 * running stop at their next check.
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
