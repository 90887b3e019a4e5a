/*
 * Keeps the library data the screens share in one process-wide instance. The collections are
 * filled through the getters, and the process methods then add to or clean them. processUptime and
 * processDownList copy local database values into the book maps, and processMylibRemove deletes
 * local rows for books the server no longer lists. processCache, processCacheSecret and
 * processMovie download images into app files, which getCoverImage and getMovieThumb decode on
 * request. The order of calls matters: initIns, then init, then the list parse, then the process
 * methods, since each of them reads mBookList as it stands at that moment.
 */
package jp.cybevel.ebookset.cloud.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.ProductList;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * 書庫側の共有データ（書籍一覧、カテゴリ、動画、掲示板、フッター、企業データ）を保持するシングルトンです。
 * getIns returns null until initIns runs and again after setInsNull; the collections exist only
 * after init.
 */
public class EBookData {

	final static String TAG = "EBookData";

	/**
	 * Element names of the book list reply (booklist, get_book). BookListHandler switches on the
	 * ordinal, so the order is fixed by its cases:
	 * 1 = category flag (iscategory), 6 = end of one book (book), 32 = secret flag (secret, also
	 * stored), 36 = secret-user flag (secretuser); 7 to 24, 27, 33, 37 and 39 are book fields kept
	 * in the book map under their names. The stored names are the fields the screens read through
	 * BookListElement.X.toString() (code, title, publisher, author, summary, costType, bookType,
	 * pdfLink, mainData, downloadWay, islandhold, landpagecount, per, upfiletime, isnew), cover
	 * (absolute URL of the cover image, fetched by processCache), and agent, category,
	 * registed_date, download_count (the fields the list requests filter and sort by).
	 * updowntime and isdown are written by the client into the same maps, so they sit at ordinals
	 * the handler ignores. The reservedN constants only hold their ordinals.
	 */
	public enum BookListElement {
		response,		// 0
		iscategory,		// 1
		reserved2,		// 2
		reserved3,		// 3
		reserved4,		// 4
		reserved5,		// 5
		book,			// 6
		code,			// 7
		title,			// 8
		publisher,		// 9
		author,			// 10
		summary,		// 11
		costType,		// 12
		bookType,		// 13
		pdfLink,		// 14
		mainData,		// 15
		downloadWay,	// 16
		islandhold,		// 17
		landpagecount,	// 18
		per,			// 19
		upfiletime,		// 20
		isnew,			// 21
		cover,			// 22
		agent,			// 23
		category,		// 24
		updowntime,		// 25
		isdown,			// 26
		registed_date,	// 27
		reserved28,		// 28
		reserved29,		// 29
		reserved30,		// 30
		reserved31,		// 31
		secret,			// 32
		reserved33,		// 33
		reserved34,		// 34
		reserved35,		// 35
		secretuser,		// 36
		download_count,	// 37
		reserved38,		// 38
		reserved39		// 39
	}

	/**
	 * Element names of the category list reply; depth closes one category.
	 */
	public enum CategoryElement {
		response, category, idx, name, parent_idx, depth
	}

	/**
	 * Element names of the movie list reply; thumb is the absolute URL of the thumbnail.
	 */
	public enum MovieElement {
		movie, uptime, idx, thumb, title, url, date
	}

	/**
	 * Element names of the footer menu reply.
	 */
	public enum FooterMenuElement {
		list, key_name, name, icon
	}

	/**
	 * Element names of the menu colour reply.
	 */
	public enum MenuColorElement {
		template_key
	}

	/**
	 * Element names of the board, news and blog list replies.
	 */
	public enum BoardElement {
		board, idx, comment_cnt, title, date, content, img_src, img_url, total_page, uptime, view_type
	}

	/**
	 * Board content mode: the list is requested with contents=yes and each BoardData keeps its
	 * body, images and comment count, which the board detail and blog screens read.
	 */
	public static final boolean IS_BOARD_CONTENT = true;

	private static EBookData mIns = null;

	/**
	 * The board paging, uptime and dialog values are static, so they survive setInsNull and a new
	 * initIns; only init and clearAllData reset instance data.
	 */
	private static int mCurBoardPage = 0;

	private static int mTotalBoardPage = 0;

	private static String mUptimeNews = null;

	private static String mUptimeMovie = null;

	private static boolean mIsDialogStart = false;

	/**
	 * Heap limit at or below which the device counts as a lower device (longer slide delays).
	 */
	private static final long LOWER_DEVICE_MAX_MEMORY = 64L * 1024 * 1024;

	private static final String DIR_COVER = "cover";

	private static final String DIR_MOVIE_THUMB = "movie_thumb";

	// code -> book fields (keys are BookListElement names)
	private HashMap<String, HashMap<String, String>> mBookList;
	/**
	 * Lists of book codes, each used as a key into mBookList; processCoverList skips codes that
	 * have no entry there.
	 */
	private ArrayList<String> mBookListCodeTable;
	private ArrayList<String> mBookListSecretCodeTable;
	private ArrayList<String> mBookListLightCodeTable;
	private ArrayList<String> mBookListLightSecretCodeTable;
	private ArrayList<String> mNewExcCodeTable;

	// category idx -> category fields, depth -> idx list in server order
	private HashMap<String, HashMap<String, String>> mCategoryList;
	/**
	 * Depth 1 is the top level, as getCategoryAdapterListDept1 shows; each list keeps the order in
	 * which idx values were added.
	 */
	private HashMap<Integer, ArrayList<String>> mCategoryDepTable;
	private int mCategoryDepth;

	// movie idx -> movie fields, idx list in server order
	private HashMap<String, HashMap<String, String>> mMovieList;
	private ArrayList<String> mMovieIdxList;

	private ArrayList<BoardData> mBoardList;

	private ArrayList<HashMap<String, String>> mFooterList;

	private String mMenuColor;

	private ArrayList<DataBase> mEnterDataList;

	private ArrayList<ImageMenu2> mImageMenu2List;

	private ArrayList<ProductList> mProductList;

	private int mEnterTopDraw;

	private EBookData() {
	}

	/**
	 * Only creates the instance; the collections stay null until init runs, so calls such as
	 * clearAllData or getCategoryOrderList before init would fail.
	 */
	public static void initIns() {
		mIns = new EBookData();
	}

	public static EBookData getIns() {
		return mIns;
	}

	public static void setInsNull() {
		mIns = null;
	}

	/**
	 * Allocates every collection anew, so lists handed out before (for example the footer list
	 * kept in EBookEnterpr.footerList) are left as they were.
	 */
	public void init() {
		mBookList = new HashMap<String, HashMap<String, String>>();
		mBookListCodeTable = new ArrayList<String>();
		mBookListSecretCodeTable = new ArrayList<String>();
		mBookListLightCodeTable = new ArrayList<String>();
		mBookListLightSecretCodeTable = new ArrayList<String>();
		mNewExcCodeTable = new ArrayList<String>();
		mCategoryList = new HashMap<String, HashMap<String, String>>();
		mCategoryDepTable = new HashMap<Integer, ArrayList<String>>();
		mCategoryDepth = 0;
		mMovieList = new HashMap<String, HashMap<String, String>>();
		mMovieIdxList = new ArrayList<String>();
		mBoardList = new ArrayList<BoardData>();
		mFooterList = new ArrayList<HashMap<String, String>>();
		mMenuColor = null;
		mEnterDataList = new ArrayList<DataBase>();
		mImageMenu2List = new ArrayList<ImageMenu2>();
		mProductList = new ArrayList<ProductList>();
		mEnterTopDraw = 0;
	}

	/**
	 * Empties the library data before the instance is dropped. The footer list is not cleared:
	 * it is the list EBookEnterpr.footerList still holds for the next main screen.
	 */
	public void clearAllData() {
		mBookList.clear();
		mBookListCodeTable.clear();
		mBookListSecretCodeTable.clear();
		mBookListLightCodeTable.clear();
		mBookListLightSecretCodeTable.clear();
		mNewExcCodeTable.clear();
		mCategoryList.clear();
		mCategoryDepTable.clear();
		mMovieList.clear();
		mMovieIdxList.clear();
		mBoardList.clear();
		mEnterDataList.clear();
		mImageMenu2List.clear();
		mProductList.clear();
	}

	// ////////////////////////////////////////////////////////////////////////////
	// 書籍一覧
	// ////////////////////////////////////////////////////////////////////////////

	public HashMap<String, HashMap<String, String>> getBookList() {
		return mBookList;
	}

	public ArrayList<String> getBookListCodeTable() {
		return mBookListCodeTable;
	}

	public ArrayList<String> getBookListSecretCodeTable() {
		return mBookListSecretCodeTable;
	}

	public ArrayList<String> getBookListLightCodeTable() {
		return mBookListLightCodeTable;
	}

	public ArrayList<String> getBookListLightSecretCodeTable() {
		return mBookListLightSecretCodeTable;
	}

	public ArrayList<String> getNewExcCodeTable() {
		return mNewExcCodeTable;
	}

	/**
	 * Fetches the cover of every normal book from its cover field into files/cover/<code>.
	 * Worker thread.
	 */
	public void processCache(Context context) {
		// Only codes already in mBookList get a cover, so run this after the book list has been
		// parsed.
		processCoverList(context, mBookListCodeTable);
	}

	/**
	 * Same as processCache for the secret books.
	 */
	public void processCacheSecret(Context context) {
		processCoverList(context, mBookListSecretCodeTable);
	}

	private void processCoverList(Context context, ArrayList<String> codeTable) {
		File dir = new File(context.getFilesDir(), DIR_COVER);
		dir.mkdirs();
		// Loops over a snapshot of the table, so the table can grow during the slow downloads
		// without disturbing this loop.
		for (String code : new ArrayList<String>(codeTable)) {
			HashMap<String, String> map = mBookList.get(code);
			// The null check must come before the file is built: new File(dir, null) would throw.
			if (code == null || map == null) {
				continue;
			}
			// Each cover is stored under its bare book code, with no extension; getCoverImage
			// builds the same path to read it back.
			saveImage(map.get(BookListElement.cover.toString()), new File(dir, code));
		}
	}

	/**
	 * A new bitmap on each call (the screens recycle what they show), or null when no cover was
	 * fetched.
	 */
	public Bitmap getCoverImage(Context context, String code) {
		File file = new File(new File(context.getFilesDir(), DIR_COVER), code);
		if (!file.exists()) {
			return null;
		}
		// Decodes the whole file at full size each time; the result is null if the file cannot be
		// decoded.
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * Copies the download times kept in the uptime table into the listed books (updowntime), so
	 * the screens can compare them with upfiletime.
	 */
	public void processUptime(Context context) {
		// Only books already in mBookList get updowntime; uptime rows for unlisted codes are
		// skipped.
		ArrayList<UptimeData> timeList = EBookDBManager.getInstance(context).getUptimeList();
		if (timeList == null) {
			return;
		}
		for (UptimeData data : timeList) {
			HashMap<String, String> map = mBookList.get(data.getCode());
			if (map != null) {
				map.put(BookListElement.updowntime.toString(), data.getUptime());
			}
		}
	}

	/**
	 * Removes from My Library (and the book's other tables) every book of this user that the
	 * server no longer lists.
	 */
	public void processMylibRemove(Context context) {
		// Run only after the full book list has loaded: on an empty mBookList every My Library row
		// of this agent would count as gone and be deleted.
		ArrayList<String> codeList = EBookDBManager.getInstance(context).getMyLibFromAgent(getAgent());
		if (codeList == null) {
			return;
		}
		for (String code : codeList) {
			if (!mBookList.containsKey(code)) {
				EBookUtil.LogI(TAG, "remove mylib : " + code);
				// deleteMyLibAll is called once per missing code, so codes that appear twice are
				// deleted twice.
				EBookDBManager.getInstance(context).deleteMyLibAll(code);
			}
		}
	}

	/**
	 * Marks the listed books that this user has downloaded (isdown = "Y").
	 */
	public void processDownList(Context context) {
		ArrayList<String> codeList = EBookDBManager.getInstance(context).getDownList(getAgent());
		if (codeList == null) {
			return;
		}
		for (String code : codeList) {
			HashMap<String, String> map = mBookList.get(code);
			if (map != null) {
				// isdown is only ever set to "Y" here and never removed; a map rebuilt by a new
				// parse starts without it.
				map.put(BookListElement.isdown.toString(), "Y");
			}
		}
	}

	/**
	 * The agent value My Library rows are stored under (as in EBookDBManager.insertMyLib).
	 */
	private String getAgent() {
		// A login uid that is null or empty maps to "noagent", so every row saved while logged out
		// is grouped under that one agent.
		String agent = EBookDataViewer.getLoginUid();
		if (null == agent || "".equals(agent)) {
			agent = "noagent";
		}
		return agent;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// カテゴリ
	// ////////////////////////////////////////////////////////////////////////////

	public HashMap<String, HashMap<String, String>> getCategoryList() {
		return mCategoryList;
	}

	public HashMap<Integer, ArrayList<String>> getCategoryDepTable() {
		return mCategoryDepTable;
	}

	public void setCategoryDepth(int depth) {
		mCategoryDepth = depth;
	}

	/**
	 * Top level categories: idx -> name.
	 */
	public HashMap<String, String> getCategoryAdapterListDept1() {
		return getCategoryAdapterListDept(1, null);
	}

	/**
	 * Top level category idx in server order.
	 */
	public ArrayList<String> getCategoryOderList1() {
		return getCategoryOrderList(1, null);
	}

	/**
	 * Categories of the given depth under parentIdx: idx -> name (empty for a leaf). A null
	 * parentIdx takes the whole depth.
	 */
	public HashMap<String, String> getCategoryAdapterListDept(int depth, String parentIdx) {
		HashMap<String, String> nameList = new HashMap<String, String>();
		// getCategoryOrderList skips idx values with no category map, so the get here never
		// returns null. The result is a HashMap, so its iteration order is not the server order;
		// use getCategoryOrderList when the order matters.
		for (String idx : getCategoryOrderList(depth, parentIdx)) {
			nameList.put(idx, mCategoryList.get(idx).get(CategoryElement.name.toString()));
		}
		return nameList;
	}

	/**
	 * Idx of the categories of the given depth under parentIdx, in server order.
	 */
	public ArrayList<String> getCategoryOrderList(int depth, String parentIdx) {
		ArrayList<String> orderList = new ArrayList<String>();
		// A depth with no entry gives an empty list, never null.
		ArrayList<String> idxList = mCategoryDepTable.get(depth);
		if (idxList == null) {
			return orderList;
		}
		for (String idx : idxList) {
			HashMap<String, String> map = mCategoryList.get(idx);
			if (map == null) {
				continue;
			}
			// For example, with depth 2 listing ["5","6","7"] and parent_idx values "3", "4" and
			// "3", the parent "3" gives ["5","7"], and a null parent gives all three.
			if (parentIdx == null || parentIdx.equals(map.get(CategoryElement.parent_idx.toString()))) {
				orderList.add(idx);
			}
		}
		return orderList;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// 動画
	// ////////////////////////////////////////////////////////////////////////////

	public HashMap<String, HashMap<String, String>> getMovieList() {
		return mMovieList;
	}

	public ArrayList<String> getMovieIdxList() {
		return mMovieIdxList;
	}

	/**
	 * Fetches the thumbnail of every listed movie from its thumb field into
	 * files/movie_thumb/<idx>. Worker thread.
	 */
	public void processMovie(Context context) {
		File dir = new File(context.getFilesDir(), DIR_MOVIE_THUMB);
		dir.mkdirs();
		// Loops over a snapshot of the idx list for the same reason as processCoverList, and
		// stores each thumbnail under its movie idx.
		for (String idx : new ArrayList<String>(mMovieIdxList)) {
			HashMap<String, String> map = mMovieList.get(idx);
			if (map == null) {
				continue;
			}
			saveImage(map.get(MovieElement.thumb.toString()), new File(dir, idx));
		}
	}

	/**
	 * A new bitmap on each call, or null when no thumbnail was fetched.
	 */
	public Bitmap getMovieThumb(Context context, String idx) {
		File file = new File(new File(context.getFilesDir(), DIR_MOVIE_THUMB), idx);
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	public static void setUptimeMovie(String uptime) {
		mUptimeMovie = uptime;
	}

	public static String getUptimeMovie() {
		return mUptimeMovie;
	}

	/**
	 * Downloads url into file; a failed download leaves the previous file in place.
	 */
	private boolean saveImage(String url, File file) {
		if (url == null || "".equals(url)) {
			return false;
		}
		// The download goes to a .tmp file next to the target and is renamed into place only after
		// a full copy, so a broken stream never replaces a good image.
		File tmp = new File(file.getPath() + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new URL(url).openStream();
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// out is closed and set to null before the rename, so the finally block does not close
			// it a second time and the file is complete when renamed.
			out.close();
			out = null;
			// The return value tells whether the rename succeeded; both callers ignore it.
			return tmp.renameTo(file);
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "image download error " + url + " " + e.getMessage());
			return false;
		} finally {
			// Close errors are swallowed here, so they cannot hide the return value or the logged
			// exception.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
			// Runs on every path: after a successful rename the .tmp file no longer exists, and
			// after a failure this removes the partial file.
			tmp.delete();
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	// 掲示板
	// ////////////////////////////////////////////////////////////////////////////

	public ArrayList<BoardData> getBoardList() {
		return mBoardList;
	}

	public static int getCurBoardPage() {
		return mCurBoardPage;
	}

	public static void setCurBoardPage(int page) {
		mCurBoardPage = page;
	}

	public static int getTotalBoardPage() {
		return mTotalBoardPage;
	}

	public static void setTotalBoardPage(int page) {
		mTotalBoardPage = page;
	}

	public static void setUptimeNews(String uptime) {
		mUptimeNews = uptime;
	}

	public static String getUptimeNews() {
		return mUptimeNews;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// フッター・メニューカラー
	// ////////////////////////////////////////////////////////////////////////////

	public ArrayList<HashMap<String, String>> getFooterList() {
		return mFooterList;
	}

	public void setMenuColor(String menuColor) {
		mMenuColor = menuColor;
	}

	public String getmMenuColor() {
		return mMenuColor;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// 企業
	// ////////////////////////////////////////////////////////////////////////////

	public ArrayList<DataBase> getEnterDataList() {
		return mEnterDataList;
	}

	public ArrayList<ImageMenu2> getImageMenu2List() {
		return mImageMenu2List;
	}

	public ArrayList<ProductList> getProductList() {
		return mProductList;
	}

	public void setEnterTopDraw(int drawableId) {
		mEnterTopDraw = drawableId;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// 端末
	// ////////////////////////////////////////////////////////////////////////////

	public boolean isNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and that case counts as
		// offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isLowerDevice() {
		// maxMemory is the heap limit of this VM, not the device RAM, so the same device can count
		// differently if that limit changes.
		return Runtime.getRuntime().maxMemory() <= LOWER_DEVICE_MAX_MEMORY;
	}

	public static void setDialogStart(boolean isStart) {
		mIsDialogStart = isStart;
	}

}
