/*
 * Runs a keyword search against the server on a background thread while a non-cancelable spinner
 * is shown. It then turns the results held in the shared EBookDataViewer singleton into one text
 * entry per hit and into highlight rectangles fitted to each page view. doInBackground gives the
 * keyword and its length to a SearchHandler that the server reply is parsed with. onPostExecute
 * then builds the text list, merges each hit's rectangles and rescales them, in that order, and
 * signals the Handler with 7001 when hits exist or 7002 otherwise.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.ArrayList;

import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.SearchPageInfo;
import jp.cybevel.ebookset.cloud.data.SearchRect;
import jp.cybevel.ebookset.cloud.data.SearchText;
import jp.cybevel.ebookset.cloud.parser.SearchHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class SearchTask extends AsyncTask<String, Integer, Boolean> {
	private String TAG = "SearchTask";
	private Context mContext = null;
	private ProgressDialog mProgress = null;
	private Handler mHandler = null;

	/**
	 * Character count of the keyword; processRect uses it to tell where one hit's per-character
	 * rectangles end and the next hit's begin.
	 */
	private int mWordLength = 0;
	private String mKeyWord = null;

	public SearchTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		mWordLength = 0;
	}

	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		mProgress = new ProgressDialog(mContext, R.style.pro_trans);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setCancelable(false);
		mProgress.show();
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		mWordLength = params[0].length();
		mKeyWord = params[0];
		return EBookUtil.connectServer(
				EBookAddData.getIns().getUrlSearch(),
				EBookAddData.getIns().getParamSearch(params[0]),
				new SearchHandler(mWordLength, params[0]));
	}

	@Override
	protected void onPostExecute(Boolean onLine) {
		EBookUtil.LogI(TAG, "onPostExecute()");
		// The rectangles are merged in search coordinates before adjustRect flips and scales them,
		// so this order has to be kept.
		processTextList();
		processSearch();
		adjustRect();
		if (EBookDataViewer.getIns().getSearchTextList().size() > 0) {
			mHandler.sendEmptyMessage(7001);
		} else {
			mHandler.sendEmptyMessage(7002);
		}

		mProgress.dismiss();
		mProgress = null;
		super.onPostExecute(onLine);
	}

	/**
	 * Rebuilds the flat search text list in page order, expecting every listed page to have an
	 * entry in the page info map.
	 */
	private void processTextList() {
		EBookDataViewer.getIns().getSearchTextList().clear();
		ArrayList<String> pageTextList = null;
		int size = EBookDataViewer.getIns().getSearchPageList().size();
		for (int i = 0; i < size; i++) {

			Integer page = EBookDataViewer.getIns().getSearchPageList().get(i);
			SearchPageInfo pageInfo = EBookDataViewer.getIns()
					.getSearchPageInfoMap().get(page);
			int hitCnt = pageInfo.getResultCnt();
			pageTextList = EBookDataViewer.getIns().getSearchTextMap()
					.get(page);
			if (pageTextList == null) {
				EBookDataViewer.getIns().getSearchTextMap()
						.put(page, new ArrayList<String>());
				pageTextList = EBookDataViewer.getIns().getSearchTextMap()
						.get(page);
			}
			int textCnt = pageTextList.size();
			// Pads the page's texts with the keyword up to its hit count; for example, resultCnt 3
			// with one stored text adds two keyword copies, giving three SearchText entries.
			if (hitCnt > textCnt) {
				int addCnt = hitCnt - textCnt;
				for (int j = 0; j < addCnt; j++) {
					pageTextList.add(mKeyWord);
				}
			}

			int size2 = pageTextList.size();
			for (int index = 0; index < size2; index++) {
				EBookDataViewer.getIns().getSearchTextList()
						.add(new SearchText(page, pageTextList.get(index)));
			}
		}
		// The per-page text map is emptied once its contents are flattened, so the next search
		// starts from nothing.
		EBookDataViewer.getIns().clearSearchTextMap();
	}

	/*
	 * キーワードの文字ごとの Rect　を横または縦につなげる
	 */
	private void processRect(ArrayList<SearchRect> array) {
		// A null list or a single rectangle has nothing to join.
		if (array == null) {
			return;
		}
		int size = array.size();
		if (size < 2) {
			return;
		}

		boolean conti = false;
		int index = 1;
		SearchRect before = array.get(0);
		SearchRect cur = array.get(1);
		SearchRect next = null;
		float v = 0;
		
		int cnt = 1;
		boolean set = false;
		
		while (true) {
			if (cur == null) {
				cur = before;
				break;
			}

			set = false;

			// Every mWordLength steps a word boundary is reached, so the next rectangle starts a
			// new group instead of being compared with the current one.
			if (cnt == mWordLength) {
				set = true;
				cnt = 0;
			}
			
			if (set) {
				if (conti) {
					before.setY(before.getY() - v);
					before.setX(before.getX() - before.getWidth() / 2);
					conti = false;
				}
				index = index + 1;
				cnt++;
				if (index < size) {
					before = array.get(index);
				} else {
					break;
				}

			} else {
				// Swapping makes before the later rectangle, which survives, while remove(index -
				// 1) drops the earlier one.
				next = before;
				before = cur;
				cur = next;
			}

			// Same Y means same line: for characters at x=10 and x=30 of width 20, the merged
			// rectangle gets x=10 and width 40. A one-character keyword never merges.
			if (mWordLength != 1 && before.getY() == cur.getY()) {
				float x = before.getX() - cur.getX();
				before.setWidth(before.getWidth() + Math.abs(x));
				before.setX(cur.getX());
				array.remove(index - 1);
				size--;
				conti = false;
			} else if (mWordLength != 1 && before.getX() == cur.getX()) {
				float y = before.getY() - cur.getY();
				v = Math.abs(y);
				before.setHeight(v + cur.getHeight());
				array.remove(index - 1);
				size--;
				conti = true;
			} else {
				if (conti) {
					cur.setY(cur.getY() - v);
					cur.setX(cur.getX() - cur.getWidth() / 2);
				}
				index = index + 1;
			}
			if (index < size) {
				cur = array.get(index);
			} else {
				cur = null;
			}
			cnt++;
		}
		// Applies the pending vertical shift when the list ends during a column run.
		if (conti) {
			cur.setY(cur.getY() - v);
			cur.setX(cur.getX() - cur.getWidth() / 2);
		}
	}

	/**
	 * Joins rectangles in place for every hit page; processRect skips pages with no list.
	 */
	private void processSearch() {
		int size = EBookDataViewer.getIns().getSearchPageList().size();
		for (int i = 0; i < size; i++) {
			Integer page = EBookDataViewer.getIns().getSearchPageList().get(i);
			SearchPageInfo pageInfo = EBookDataViewer.getIns()
					.getSearchPageInfoMap().get(page);
			ArrayList<SearchRect> rectArray = EBookDataViewer.getIns()
					.getSearchRectMap().get(page);
			processRect(rectArray);
		}
	}

	private void adjustRect() {
		Integer page = 0;
		SearchRect rect;
		int size = EBookDataViewer.getIns().getSearchPageList().size();
		for (int i = 0; i < size; i++) {
			page = EBookDataViewer.getIns().getSearchPageList().get(i);
			SearchPageInfo pageInfo = EBookDataViewer.getIns()
					.getSearchPageInfoMap().get(page);
			float searchWidth = pageInfo.getWidth();
			float searchHeight = pageInfo.getHeight();
			ArrayList<SearchRect> rectArray = EBookDataViewer.getIns()
					.getSearchRectMap().get(page);
			int rectCnt = rectArray.size();
			for (int j = 0; j < rectCnt; j++) {
				rect = rectArray.get(j);
				// Flips y to a top origin: on a page 800 high, y=100 with height 20 becomes 680.
				rect.setY(searchHeight - rect.getY() - rect.getHeight());
				float viewWidth = EBookDataViewer.getIns().getPageWidth(page);
				float viewHeight = EBookDataViewer.getIns().getPageHeight(page);
				// Scales search coordinates to the view size; a search width of 600 on a 1200-wide
				// view doubles x and width.
				float ratioWidth = viewWidth / searchWidth;
				float ratioHeight = viewHeight / searchHeight;
				rect.setX(rect.getX() * ratioWidth);
				rect.setWidth(rect.getWidth() * ratioWidth);
				rect.setY(rect.getY() * ratioHeight);
				rect.setHeight(rect.getHeight() * ratioHeight);
				rect.processRect();
			}
		}
	}
}
