/*
 * Checks whether the news board or the movie data has a new uptime on the server, refreshes that
 * data if so, and then updates EBookMainTop. The constructor shows the spinner, so the task must
 * be built on the UI thread. doInBackground runs the uptime query, records in mIsNew whether a
 * non-empty uptime came back and refetches the list for that type. onPostExecute dismisses the
 * spinner. If new data was found but the refetch failed, it stores a random uptime and shows a
 * failure toast; otherwise it shows the movie list or the board.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.Random;

import jp.cybevel.ebookset.app1.creatine7.EBookMainTop;
import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.parser.BoardListHandler;
import jp.cybevel.ebookset.cloud.parser.CheckUptimeHandler;
import jp.cybevel.ebookset.cloud.parser.MovieHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class CheckUptimeTask extends AsyncTask<String, Integer, Boolean> {
	public enum CheckType {
		NEWS, MOVIE;
		/**
		 * Enum constants are single shared instances, so setNumber changes number for every later
		 * use of that constant; the value picks the board URL and product list for NEWS.
		 */
		private int number = 1;
		
		public CheckType setNumber(int number) {
			this.number = number;
			return this;
		}
	}
	
	private String TAG = CheckUptimeTask.class.getSimpleName();
	private EBookMainTop mContext = null;
	private CheckType mType = null;
	private CheckUptimeHandler mChHandler = null;
	private String mPreUptime;
	private ProgressDialog mProgress;
	private boolean mIsNew = false;
	
	public CheckUptimeTask(EBookMainTop context, CheckType type, String preUptime) {
		mContext = context;
		mType = type;
		mIsNew = false;
		mPreUptime = preUptime;
		
		mProgress = new ProgressDialog(mContext, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setCancelable(false);
		mProgress.show();
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		boolean ret = false;
		// A fresh parser is created per run; its getNewUptime is read only after a successful
		// request.
		mChHandler = new CheckUptimeHandler();
		if (mType == CheckType.NEWS) {
			ret = EBookUtil.connectServer(EBookAddData.getIns().getUrlBoardList(mType.number),
				EBookAddData.getIns().getParamOnlyUptime() + EBookAddData.getIns().getParamProductList(mType.number, mContext),
				mChHandler);
		} else if (mType == CheckType.MOVIE) {
			ret = EBookUtil.connectServer(EBookAddData.getIns().getUrlMovie(), 
					EBookAddData.getIns().getParamOnlyUptime(),
					mChHandler);
		}

		// Reset before the check, so mIsNew is true only when the uptime request succeeded and
		// returned a non-empty uptime.
		mIsNew = false;
		if (ret) {
			String newUptime = mChHandler.getNewUptime();
			if (newUptime != null && !"".equals(newUptime)) {
				mIsNew = true;
				if (mType == CheckType.MOVIE) {
					// get movie list
					ret = EBookUtil.connectServer(EBookAddData.getIns().getUrlMovie(), 
							EBookAddData.getIns().getParamMovie(),
							new MovieHandler());
					if (ret) {
						EBookData.getIns().processMovie(mContext);
					}
				} else if (mType == CheckType.NEWS) {
					// The URL uses mType.number, while the board parameter stays fixed at 1.
					ret = EBookUtil.connectServer(EBookAddData.getIns().getUrlBoardList(mType.number), 
						    EBookAddData.getIns().getParamBoard(1),
						    new BoardListHandler());
				}
			} else {
				switch (mType) {
				case NEWS:
					// With no new news uptime, the cached board list is emptied; movie data is
					// left unchanged.
					EBookData.getIns().getBoardList().clear();
					break;
				default:
					break;
				}
			}
		}
		
		return ret;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		EBookUtil.LogI(TAG, "onPostExecute()");
        mProgress.dismiss();
        mProgress = null;
        
        // new data found but fetching it failed: store a random uptime
        if (mIsNew && !result) {
        	Random rnd = new Random();
        	// nextInt(1000000) + 1 yields a value from 1 to 1000000, so the stored uptime is never
        	// empty; for example, a draw of 0 stores "1".
        	int uptime = rnd.nextInt(1000000) + 1;
        	
        	if (mType == CheckType.MOVIE) {
        		EBookData.setUptimeMovie(String.valueOf(uptime));
        	} else if (mType == CheckType.NEWS) {
        		EBookData.setUptimeNews(String.valueOf(uptime));
        	}
        	
        	mContext.showToast(R.string.msg_get_company_fail);
        } else {
        	// This branch is also reached when the uptime query itself failed, because mIsNew is
        	// then false, so the data already held is shown.
        	if (mType == CheckType.MOVIE) {
        		mContext.showMovieList();
        	} else if (mType == CheckType.NEWS) {
        		// With new news data, the board handler receives 50008 before showBoard is called;
        		// both branches show the same board number.
        		if (mIsNew) {
        			mContext.getBoardHandler().sendEmptyMessage(50008);
            		mContext.showBoard(mType.number);
            	} else {
            		mContext.showBoard(mType.number);
            	}
        	}
        }
	}
}
