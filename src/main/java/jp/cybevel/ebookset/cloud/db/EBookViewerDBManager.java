/*
 * Stores and loads per-book reader data in SQLite through one shared instance: text memos keyed by
 * book code and page, favourite pages, the last page read, and hand-drawn pen strokes. Most
 * methods open a database from mEbookDB, keep it in mSqlDB, run their statements and close it
 * before returning, so no handle stays open between calls. Strokes are saved as one penpoint row
 * per stroke holding its colour, width and an "x,y@x,y" point string, while penpage records which
 * pages of a book have strokes. The load methods turn rows back into parallel lists of points,
 * Paths and pen settings.
 */
package jp.cybevel.ebookset.cloud.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Path;

import java.util.ArrayList;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.MemoData;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.view.viewdata.PenSetting;
import jp.cybevel.ebookset.cloud.view.viewdata.Point;

public class EBookViewerDBManager {

	final String TAG = "EBookViewerDBManager";

	EBookDB mEbookDB;
	/**
	 * Handle from the most recent call; each method replaces it before use, so it carries nothing
	 * from one call to the next.
	 */
	SQLiteDatabase mSqlDB;

	/**
	 * Single shared instance, built by getInstance and cleared by destroy.
	 */
	public static EBookViewerDBManager mIns = null;

	private EBookViewerDBManager(Context context) {
		mEbookDB = new EBookDB(context);
	}

	/**
	 * The context is used only when no instance exists; later calls return the existing one
	 * whatever context they pass, until destroy clears it.
	 */
	public static EBookViewerDBManager getInstance(Context context) {
		if (mIns != null)
			return mIns;
		
		mIns = new EBookViewerDBManager(context);
		
		return mIns;
	}

	/**
	 * Closes mSqlDB before mEbookDB. Because every method already closed mSqlDB, this is a second
	 * close of it. It skips mSqlDB if no query ever ran, since mSqlDB is still null
	 * then.
	 */
	private void close() {
		EBookUtil.LogI(TAG, "close !!");
		if (mSqlDB != null)
			mSqlDB.close();
		mSqlDB = null;
		mEbookDB.close();
		mEbookDB = null;
	}

	/**
	 * After this, the next getInstance builds a fresh instance with a new EBookDB.
	 */
	public static void destroy() {
		if (mIns != null) {
			mIns.close();
		}

		mIns = null;
	}
	
	/**
	 * Both selected columns hold memopage, and index 1 is read. distinct leaves one entry per page
	 * that has any memo for the code, e.g. memos on pages 3, 3 and 7 give [3, 7]; no order is
	 * requested. An empty list comes back when nothing matches.
	 */
	public ArrayList<Integer> getMemoPageList(String code) {
		mSqlDB = mEbookDB.getReadableDatabase();
		
		Cursor cursor = mSqlDB.rawQuery("select distinct memopage as page, memopage from memo where memocode=?;",
				new String[] { code });
		
		ArrayList<Integer> list = new ArrayList<Integer>();
		
		if (cursor == null) {
			mSqlDB.close();
			return list;
		}
		
		if (cursor.getCount() < 1) {
			cursor.close();
			mSqlDB.close();
			return list;
		}
		
		if (cursor.moveToFirst()) {
			do {
				list.add(cursor.getInt(1));
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		mSqlDB.close();
		
		EBookUtil.LogI(TAG, "getMemoPageList size : " + list.size());
		
		for (int i = 0; i < list.size(); i++)
			EBookUtil.LogI(TAG, "getMemoPageList page : " + list.get(i));
		
		return list;
	}

	/**
	 * Returns null when no memo has this index; only the first row is read.
	 */
	public MemoData getMemo(long idx) {
		mSqlDB = mEbookDB.getReadableDatabase();
		
		Cursor cursor = mSqlDB.rawQuery("select memoidx, memodata from memo where memoidx=?;",
				new String[] { String.valueOf(idx) });
		
		MemoData memoData = null;
		
		if (cursor == null) {
			mSqlDB.close();
			return memoData;
		}
		
		if (cursor.getCount() < 1) {
			cursor.close();
			mSqlDB.close();
			return memoData;
		}
		
		if (cursor.moveToFirst()) {
			memoData = new MemoData(cursor.getInt(0), cursor.getString(1));
		}
		
		cursor.close();
		mSqlDB.close();
		
		EBookUtil.LogI(TAG, "getMemmo idx : " + memoData.getIdx());
		
		return memoData;
	}
	
	/**
	 * Returns every memo of one book page as index and text pairs, or an empty list when there are
	 * none.
	 */
	public ArrayList<MemoData> getMemoList(String code, int page) {
		mSqlDB = mEbookDB.getReadableDatabase();
		
		Cursor cursor = mSqlDB.rawQuery("select memoidx, memodata from memo where memocode=? and memopage=?;",
				new String[] { code, String.valueOf(page) });
		
		ArrayList<MemoData> list = new ArrayList<MemoData>();
		
		if (cursor == null) {
			mSqlDB.close();
			return list;
		}
		
		if (cursor.getCount() < 1) {
			cursor.close();
			mSqlDB.close();
			return list;
		}
		
		if (cursor.moveToFirst()) {
			do {
				list.add(new MemoData(cursor.getInt(0), cursor.getString(1)));
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		mSqlDB.close();
		
		EBookUtil.LogI(TAG, "getMemoList size : " + list.size());
		
		for (int i = 0; i < list.size(); i++)
			EBookUtil.LogI(TAG, "getMemoList page : " + list.get(i));
		
		return list;
	}
	
	/**
	 * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails.
	 */
	public long insertMemo(String code, int page, String data) {
		mSqlDB = mEbookDB.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		
		values.put("memocode", code);
		values.put("memopage", page);
		values.put("memodata", data);
		
		long ret = mSqlDB.insert("memo", null, values);
		
		mSqlDB.close();
		
		EBookUtil.LogI(TAG, "insertMemo idx : " + ret);
		
		return ret;
	}
	
	/**
	 * Rewrites the text of one memo; no row changes when the index is unknown.
	 */
	public void updateMemo(int idx, String data) {
		mSqlDB = mEbookDB.getWritableDatabase();
		
		mSqlDB.execSQL("update memo set memodata=? where memoidx=?;",
				new String[] { data, String.valueOf(idx) });
		
		mSqlDB.close();
	}
	
	public void delMemo(int idx) {
		mSqlDB = mEbookDB.getWritableDatabase();
		
		mSqlDB.execSQL("delete from memo where memoidx=?;", new String[] { String.valueOf(idx) });
		
		mSqlDB.close();
	}
	
	/**
	 * Replaces the book's whole favourite set: existing rows for the code are deleted first, then
	 * one row per entry is added, so an empty list clears all favourites. Each insert supplies two
	 * values bound by position.
	 */
	public void insertFave(String code, ArrayList<String> faveList) {
		mSqlDB = mEbookDB.getWritableDatabase();
		
		mSqlDB.execSQL("delete from ebookfav where favbookcode=?;", new String[] { code });
		
		int size = faveList.size();
		
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				mSqlDB.execSQL("insert into ebookfav values(?,?);",
						new String[] { code, faveList.get(i) });
				
				EBookUtil.LogI(TAG, "fav insert code :" + code + ", page : " + faveList.get(i));
			}
		}
		
		mSqlDB.close();
	}
	
	/**
	 * Favourite pages come back as the stored strings, in no requested order.
	 */
	public ArrayList<String> getFavList(String code) {
		mSqlDB = mEbookDB.getReadableDatabase();
		
		Cursor cursor = mSqlDB.rawQuery("select favpageno from ebookfav where favbookcode=?;",
				new String[] { code });
		
		ArrayList<String> list = new ArrayList<String>();
		
		if (cursor == null) {
			mSqlDB.close();
			return list;
		}
		
		if (cursor.getCount() < 1) {
			cursor.close();
			mSqlDB.close();
			return list;
		}
		
		if (cursor.moveToFirst()) {
			do {
				list.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		mSqlDB.close();
		
		EBookUtil.LogI(TAG, "fav size : " + list.size());
		
		return list;
	}
	
	/**
	 * Returns -1 when no row exists; if several rows match, the loop keeps the value of the last
	 * one.
	 */
	public int getLastpage(String code) {
		mSqlDB = mEbookDB.getReadableDatabase();
		
		Cursor cursor = mSqlDB.rawQuery("select lastpglastpage from ebooklastpg where lastpgbookcode=?;",
				new String[] { code });
		
		int ret = -1;
		
		if (cursor == null) {
			mSqlDB.close();
			return ret;
		}
		
		if (cursor.getCount() < 1) {
			cursor.close();
			mSqlDB.close();
			return ret;
		}
		
		if (cursor.moveToFirst()) {
			do {
				ret = cursor.getInt(0);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		mSqlDB.close();
		
		return ret;
	}
	
	/**
	 * Deleting first keeps at most one row per book code.
	 */
	public void insertLastpage(String code, int val) {
		mSqlDB = mEbookDB.getWritableDatabase();
		
		mSqlDB.execSQL("delete from ebooklastpg where lastpgbookcode=?;",
				new String[] { code });
		
		mSqlDB.execSQL("insert into ebooklastpg values(?,?);", new String[] { code, String.valueOf(val) });
		
		mSqlDB.close();
	}

	/**
	 * Joins points as x,y pairs separated by @, e.g. (10,20) and (30,40) give "10,20@30,40"; an
	 * empty list gives null, not an empty string.
	 */
	private String convertToStr(ArrayList<Point> arrayList) {
		int size = arrayList.size();
		String s = null;
		
		if (size > 0) {
			Point p = arrayList.get(0);
			
			s = p.x + "," + p.y;
			
			for (int i = 1; i < size; i++) {
				p = arrayList.get(i);
				s += "@" + p.x + "," + p.y;
			}
		}
		
		return s;
	}

	/**
	 * Parses a stored point string for landscape display using the bitmap scale from
	 * EBookDataViewer. For ebooks, coordinates are divided by that scale when it exceeds 1 and
	 * used as is otherwise; for other content, ratio is also added to x. Example with scale 2 and
	 * ratio 5: "100,60" gives offset 10, x (100+10)/2 = 55, y 60/2 = 30. Results are truncated by
	 * the int casts. The unscaled branches use Integer.parseInt, so their text must be whole
	 * numbers.
	 */
	private ArrayList<Point> convertToPointLand(String str, boolean isEbook, float ratio) {
		float bitSize = EBookDataViewer.getIns().getBitSizeLand();
		ArrayList<Point> pointList = new ArrayList<Point>();
		
		String [] array = str.split("@");
		String [] split;
		
		float tmp;
		
		if (isEbook) {
			if (bitSize > 1.0f) {
				for (int i = 0; i < array.length; i++) {
					split = array[i].split(",");
					pointList.add(new Point((int)(Float.parseFloat(split[0])/bitSize), (int)(Float.parseFloat(split[1])/bitSize)));
				}
			} else {
				for (int i = 0; i < array.length; i++) {
					split = array[i].split(",");
					pointList.add(new Point(Integer.parseInt(split[0]), Integer.parseInt(split[1])));
				}
			}
		} else {
			if (bitSize > 1.0f) {
				// x is shifted by the ratio scaled up to bitmap size before scaling down
				float offset = ratio * bitSize;
				for (int i = 0; i < array.length; i++) {
					split = array[i].split(",");
					tmp = Float.parseFloat(split[0]) + offset;
					pointList.add(new Point((int)(tmp/bitSize), (int)(Float.parseFloat(split[1])/bitSize)));
				}
			} else {
				for (int i = 0; i < array.length; i++) {
					split = array[i].split(",");
					tmp = Float.parseFloat(split[0]) + ratio;
					pointList.add(new Point((int)tmp, Integer.parseInt(split[1])));
				}
			}
		}
		
		return pointList;
	}

	/**
	 * Inverse of convertToStr with no scaling; each item between @ signs must be two integers
	 * separated by a comma.
	 */
	private ArrayList<Point> convertToPoint(String str) {
		ArrayList<Point> pointList = new ArrayList<Point>();
		
		String [] array = str.split("@");
		String [] split;
		
		for (int i = 0; i < array.length; i++) {
			split = array[i].split(",");
			pointList.add(new Point(Integer.parseInt(split[0]), Integer.parseInt(split[1])));
		}
		
		return pointList;
	}
	
	/**
	 * The first point starts the path and each later one adds a straight segment; a single point
	 * gives a path with only a move, and an empty list gives null.
	 */
	private Path convertToPath(ArrayList<Point> arrayList) {
		int size = arrayList.size();
		Path path = null;
		
		if (size > 0) {
			Point p = arrayList.get(0);
			
			path = new Path();
			path.moveTo(p.x, p.y);
			
			for (int i = 1; i < size; i++) {
				p = arrayList.get(i);
				path.lineTo(p.x, p.y);
			}
		}
		
		return path;
	}

	/**
	 * Appends to the three lists without clearing them, one entry per stored stroke in penidx
	 * order, so index i in each list refers to the same stroke. The stroke width is also divided
	 * by the scale and truncated, e.g. width 5 at scale 2 becomes 2; unlike the points, this
	 * division happens whatever the scale is.
	 */
	public void processPenCheckLand(String key, int page,
			ArrayList<ArrayList<Point>> arrayList,
			ArrayList<Path> drawPathList,
			ArrayList<PenSetting> settingList,
			boolean isEbook, float ratio) {
		mSqlDB = mEbookDB.getReadableDatabase();
		
		Cursor cursor = mSqlDB.rawQuery("select pencolor, penwidth, penxy from penpoint where pencode=? and penpage=? order by penidx asc;",
				new String[] { key, String.valueOf(page) });
		
		if (cursor == null) {
			mSqlDB.close();
			return;
		}
		
		if (cursor.getCount() < 1) {
			cursor.close();
			mSqlDB.close();
			return;
		}
		
		if (cursor.moveToFirst()) {
			int color, width;
			ArrayList<Point> pointList;
			Path path;
			PenSetting setting;
			float bitSize = EBookDataViewer.getIns().getBitSizeLand();
			
			do {
				color = cursor.getInt(0);
				width = (int) (cursor.getInt(1) / bitSize);
				setting = new PenSetting(color, width);
				settingList.add(setting);
				
				pointList = convertToPointLand(cursor.getString(2), isEbook, ratio);
				arrayList.add(pointList);
				
				path = convertToPath(pointList);
				drawPathList.add(path);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		mSqlDB.close();
	}

	/**
	 * Same as processPenCheckLand, but stored widths and coordinates are used unscaled.
	 */
	public void processPenCheck(String key, int page,
			ArrayList<ArrayList<Point>> arrayList,
			ArrayList<Path> drawPathList,
			ArrayList<PenSetting> settingList) {
		mSqlDB = mEbookDB.getReadableDatabase();
		
		Cursor cursor = mSqlDB.rawQuery("select pencolor, penwidth, penxy from penpoint where pencode=? and penpage=? order by penidx asc;",
				new String[] { key, String.valueOf(page) });
		
		if (cursor == null) {
			mSqlDB.close();
			return;
		}
		
		if (cursor.getCount() < 1) {
			cursor.close();
			mSqlDB.close();
			return;
		}
		
		if (cursor.moveToFirst()) {
			int color, width;
			ArrayList<Point> pointList;
			Path path;
			PenSetting setting;
			
			do {
				color = cursor.getInt(0);
				width = cursor.getInt(1);
				setting = new PenSetting(color, width);
				settingList.add(setting);
				
				pointList = convertToPoint(cursor.getString(2));
				arrayList.add(pointList);
				
				path = convertToPath(pointList);
				drawPathList.add(path);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		mSqlDB.close();
	}

	/**
	 * Refills penList with the pages of this book that have stored strokes; with no rows it stays
	 * empty.
	 */
	public void processPenInit(String key, ArrayList<Integer> penList) {
		penList.clear();
		
		mSqlDB = mEbookDB.getReadableDatabase();
		
		Cursor cursor = mSqlDB.rawQuery("select penpagepage from penpage where penpagecode=?;", new String[] { key });
		
		if (cursor == null) {
			mSqlDB.close();
			return;
		}
		
		if (cursor.getCount() < 1) {
			cursor.close();
			mSqlDB.close();
			return;
		}
		
		if (cursor.moveToFirst()) {
			do {
				penList.add(Integer.valueOf(cursor.getInt(0)));
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		mSqlDB.close();
	}

	/**
	 * Stores every stroke of a page with 1-based penidx values and records the page in both
	 * penList and penpage. settingList needs an entry for each stroke. Nothing checks whether the
	 * page is already listed, so each call adds another penList entry and penpage row. An empty
	 * stroke list returns before anything is changed.
	 */
	public void processPenInsert(String key, int page,
			ArrayList<ArrayList<Point>> arrayList,
			ArrayList<PenSetting> settingList,
			ArrayList<Integer> penList) {
		EBookUtil.LogI(TAG, "processPenInsert " + key + " " + page);
		
		int size = arrayList.size();
		
		if (size < 1)
			return;
		
		penList.add(page);
		
		mSqlDB = mEbookDB.getWritableDatabase();
		
		String str;
		PenSetting setting;
		
		for (int i = 0; i < size; i++) {
			str = convertToStr(arrayList.get(i));
			setting = settingList.get(i);
			// The six values are bound by position, so they rely on penpoint's column order being
			// code, page, index, colour, width, points.
			mSqlDB.execSQL("insert into penpoint values(?,?,?,?,?,?);",
					new String[] { key, String.valueOf(page), String.valueOf(i + 1),
					String.valueOf(setting.color), String.valueOf(setting.width), str });
		}
		
		mSqlDB.execSQL("insert into penpage values(?,?);",
				new String[] { key, String.valueOf(page) });
		
		mSqlDB.close();
	}

	/**
	 * Removes all strokes of a page along with its penpage row and its penList entry.
	 */
	public void processPenDel(String key, int page, ArrayList<Integer> penList) {
		EBookUtil.LogI(TAG, "processPenDel " + key + " " + page);
		
		// Integer.valueOf selects remove(Object), which drops the page value; an int argument
		// would remove by list position instead.
		penList.remove(Integer.valueOf(page));
		
		mSqlDB = mEbookDB.getWritableDatabase();
		
		mSqlDB.execSQL("delete from penpage where penpagecode=? and penpagepage=?;",
				new String[] { key, String.valueOf(page) });
		
		mSqlDB.execSQL("delete from penpoint where pencode=? and penpage=?;",
				new String[] { key, String.valueOf(page) });
		
		mSqlDB.close();
	}
	
	/**
	 * Replaces the stored strokes of a page, renumbering from 1, but leaves penpage and any page
	 * list untouched. With an empty stroke list it returns before the delete, so the old strokes
	 * stay.
	 */
	public void processPenDelAndInsert(String key, int page,
			ArrayList<ArrayList<Point>> arrayList,
			ArrayList<PenSetting> settingList) {
		EBookUtil.LogI(TAG, "processPenDelAndInsert " + key + " " + page);
		
		int size = arrayList.size();
		
		if (size < 1)
			return;
		
		mSqlDB = mEbookDB.getWritableDatabase();
		
		mSqlDB.execSQL("delete from penpoint where pencode=? and penpage=?;",
				new String[] { key, String.valueOf(page) });
		
		String str;
		PenSetting setting;
		
		for (int i = 0; i < size; i++) {
			str = convertToStr(arrayList.get(i));
			setting = settingList.get(i);
			mSqlDB.execSQL("insert into penpoint values(?,?,?,?,?,?);",
					new String[] { key, String.valueOf(page), String.valueOf(i + 1),
					String.valueOf(setting.color), String.valueOf(setting.width), str });
		}
		
		mSqlDB.close();
	}
	
	/**
	 * Keeps the first idx strokes and rewrites the rest: rows with penidx above idx are deleted,
	 * then list items from position idx on are inserted with penidx i+1. E.g. idx 2 and five
	 * strokes delete penidx 3 and up and insert items 2 to 4 as penidx 3 to 5. When idx is at
	 * least the list size, only the delete runs.
	 */
	public void processPenEdit(String key, int page, int idx,
			ArrayList<ArrayList<Point>> arrayList,
			ArrayList<PenSetting> settingList) {
		EBookUtil.LogI(TAG, "processPenEdit " + key + " " + page + " " + idx);
		
		int size = arrayList.size();
		
		if (size < 1)
			return;
		
		mSqlDB = mEbookDB.getWritableDatabase();
		
		mSqlDB.execSQL("delete from penpoint where pencode=? and penpage=? and penidx>?;",
				new String[] { key, String.valueOf(page), String.valueOf(idx) });
		
		String str;
		PenSetting setting;
		
		for (int i = idx; i < size; i++) {
			str = convertToStr(arrayList.get(i));
			setting = settingList.get(i);
			mSqlDB.execSQL("insert into penpoint values(?,?,?,?,?,?);",
					new String[] { key, String.valueOf(page), String.valueOf(i + 1),
					String.valueOf(setting.color), String.valueOf(setting.width), str });
		}
		
		mSqlDB.close();
	}
}
