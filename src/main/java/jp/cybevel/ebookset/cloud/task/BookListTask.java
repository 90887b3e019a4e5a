/*
 * Loads the book list for the mode passed as params[0], with a non-cancelable spinner and a wake
 * lock held from onPreExecute to onPostExecute. The normal mode does the full refresh: book list,
 * then category, movie and board lists, then local cache, movie, uptime, library and download
 * processing. The sort, search and category modes make a single list request, choosing the secret
 * parser and parameter when secret mode is on. The caller's handler gets 10001 for a successful
 * normal load, 10002 for a successful load in any other mode and 10003 on failure.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.parser.BoardListHandler;
import jp.cybevel.ebookset.cloud.parser.BookListHandler;
import jp.cybevel.ebookset.cloud.parser.BookListLightHandler;
import jp.cybevel.ebookset.cloud.parser.BookListLightSecretHandler;
import jp.cybevel.ebookset.cloud.parser.CategoryHandler;
import jp.cybevel.ebookset.cloud.parser.MovieHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class BookListTask extends AsyncTask<String, Integer, Boolean> {

	private String TAG = BookListTask.class.getSimpleName();
	private Context mContext = null;
	private ProgressDialog mProgress = null;
	private Handler mHandler = null;
	/**
	 * Defaults to normal and is replaced by params[0]; onPostExecute reads it to choose between
	 * 10001 and 10002.
	 */
	private String mBookListMode = "normal";
	
	public BookListTask(Context context, Handler handler) {
		mContext = context;
        mHandler = handler;
	}
	
	@Override
	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		mProgress = new ProgressDialog(mContext, R.style.pro_trans);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setMessage(mContext.getString(R.string.msg_load_book_list));
        mProgress.setCancelable(false);
        mProgress.show();  
        
        // Held for the whole fetch and released in onPostExecute after the dialog closes.
        EBookDataViewer.acquireWake(mContext);
		super.onPreExecute();
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		mBookListMode = params[0];
		// A null or empty mode skips every request and returns false. A mode not matched below
		// also leaves ret false, so in both cases the handler gets 10003.
		if (mBookListMode != null && !"".equals(mBookListMode))	{
			boolean ret = false;
			if (mBookListMode.equals("normal")) {
				ret = EBookUtil.connectServer(EBookAddData.getIns().getUrlBooklist(), 
						EBookAddData.getIns().getParamBooklistNormal() + EBookAddData.getIns().getParamPlusAll() + EBookAddData.getIns().getParamEmId(), 
					    new BookListHandler(mContext));	
				
				// The category list is fetched only when the book list succeeded and the viewer
				// says categories apply; its own result is not checked.
				if (ret) {	
					if (EBookDataViewer.getIns().isCategory(mContext)) {
						EBookUtil.connectServer(EBookAddData.getIns().getUrlCategory(), 
								EBookAddData.getIns().getParamCategoryNormal(),
						        new CategoryHandler());	
					}
				}
				
				// get movie list
				EBookUtil.connectServer(EBookAddData.getIns().getUrlMovie(), 
						EBookAddData.getIns().getParamMovie(),
				        new MovieHandler());	
				
				// get board list
				EBookUtil.connectServer(EBookAddData.getIns().getUrlBoardList(), 
					    EBookAddData.getIns().getParamBoard(1),
					    new BoardListHandler());
				
				Log.d(TAG, EBookAddData.getIns().getUrlBoardList() + EBookAddData.getIns().getParamBoard(1));
				
				// process cache image
				EBookData.getIns().processCache(mContext);	
				// These cache, movie and uptime steps run whether or not the book list request
				// succeeded.
				EBookData.getIns().processCacheSecret(mContext);
				EBookData.getIns().processMovie(mContext);
				EBookData.getIns().processUptime(mContext);
				// Library removal and download list processing depend on a successful book list
				// fetch.
				if (ret) {
					EBookData.getIns().processMylibRemove(mContext);
					EBookData.getIns().processDownList(mContext);
				}
			} else if (mBookListMode.equals("pop")) {
				// Each sort mode follows the same pattern: in secret mode it appends the secret
				// parameter and uses the secret light handler, otherwise it uses the plain light
				// handler.
				if (EBookDataViewer.isSecretMode()) {
					ret = EBookUtil.connectServer(EBookAddData.getIns().getUrlBooklist(), 
							EBookAddData.getIns().getParamBooklistSortPopDesc() + EBookAddData.getIns().getParamPlusSecret() + EBookAddData.getIns().getParamEmId(), 
						    new BookListLightSecretHandler());
				} else {
					ret = EBookUtil.connectServer(EBookAddData.getIns().getUrlBooklist(), 
							EBookAddData.getIns().getParamBooklistSortPopDesc() + EBookAddData.getIns().getParamEmId(), 
						    new BookListLightHandler());
				}
			} else if (mBookListMode.equals("title")) {
				if (EBookDataViewer.isSecretMode()) {
					ret = EBookUtil.connectServer(EBookAddData.getIns().getUrlBooklist(), 
							EBookAddData.getIns().getParamBooklistSortTitleDesc() + EBookAddData.getIns().getParamPlusSecret() + EBookAddData.getIns().getParamEmId(), 
						    new BookListLightSecretHandler());
				} else {
					ret = EBookUtil.connectServer(EBookAddData.getIns().getUrlBooklist(), 
							EBookAddData.getIns().getParamBooklistSortTitleDesc() + EBookAddData.getIns().getParamEmId(), 
						    new BookListLightHandler());
				}
			} else if (mBookListMode.equals("date")) {
				if (EBookDataViewer.isSecretMode()) {
					ret = EBookUtil.connectServer(EBookAddData.getIns().getUrlBooklist(), 
							EBookAddData.getIns().getParamBooklistSortDateDesc() + EBookAddData.getIns().getParamPlusSecret() + EBookAddData.getIns().getParamEmId(), 
						    new BookListLightSecretHandler());
				} else {
					ret = EBookUtil.connectServer(EBookAddData.getIns().getUrlBooklist(), 
							EBookAddData.getIns().getParamBooklistSortDateDesc() + EBookAddData.getIns().getParamEmId(), 
						    new BookListLightHandler());
				}
			} else if (mBookListMode.equals("search")) {
				if (EBookDataViewer.isSecretMode()) {
					// The first two characters of params[1] are dropped, so "q:novel" is sent as
					// "novel". params[1] must be at least two characters long, or subSequence
					// throws.
					ret = EBookUtil.connectServer(EBookAddData.getIns().getUrlBooklist(), 
							EBookAddData.getIns().getParamBooklistSearch() + params[1].subSequence(2, params[1].length()) + EBookAddData.getIns().getParamPlusSecret() + EBookAddData.getIns().getParamEmId(), 
						    new BookListLightSecretHandler());
				} else {
					ret = EBookUtil.connectServer(EBookAddData.getIns().getUrlBooklist(), 
							EBookAddData.getIns().getParamBooklistSearch() + params[1].subSequence(2, params[1].length()) + EBookAddData.getIns().getParamEmId(), 
						    new BookListLightHandler());
				}
			} else if (mBookListMode.equals("category")) {
				if (EBookDataViewer.isSecretMode()) {
					// Unlike search, the category value in params[1] is appended whole.
					ret = EBookUtil.connectServer(EBookAddData.getIns().getUrlBooklist(), 
							EBookAddData.getIns().getParamCategorySearch() + params[1] + EBookAddData.getIns().getParamPlusSecret() + EBookAddData.getIns().getParamEmId(), 
						    new BookListLightSecretHandler());
				} else {
					ret = EBookUtil.connectServer(EBookAddData.getIns().getUrlBooklist(), 
							EBookAddData.getIns().getParamCategorySearch() + params[1] + EBookAddData.getIns().getParamEmId(), 
						    new BookListLightHandler());
				}
			}
			
			// Only the main book list request decides the result; in normal mode the category,
			// movie and board calls do not affect it.
			return ret;
		}
		return false;
	}

	
	protected void onPostExecute(Boolean result) {
		EBookUtil.LogI(TAG, "onPostExecute()");
        mProgress.dismiss();
        mProgress = null;
        
        EBookDataViewer.releaseWake();
        
        if (result) {
        	// A true result needs a non-empty mode, so mBookListMode is not null here.
        	if (mBookListMode.equals("normal")) {
        		mHandler.sendEmptyMessage(10001);
        	} else {
        		mHandler.sendEmptyMessage(10002);
        	}
        } else {
        	mHandler.sendEmptyMessage(10003);
        }
        super.onPostExecute(result);
	}
}
