/*
 * Holds six values for one book, set only in the constructor and read back through getters; with
 * no setters, an instance never changes after it is built.
 */
package jp.cybevel.ebookset.cloud.db;

public class EPubMyLib {

	private String mBookCode;
	private String mLibName;
	private int mIsImport;
	private int mIsNav;
	private int mLastPage;
	private String mDirValue;

	public EPubMyLib(String code, String name, int isImport, int isNav, int last, String dirValue) {
		mBookCode = code;
		mLibName = name;
		mIsImport = isImport;
		mIsNav = isNav;
		mLastPage = last;
		mDirValue = dirValue;
	}

	public String getBookCode() {
		return mBookCode;
	}

	public String getLibName() {
		return mLibName;
	}

	public int getIsImport() {
		return mIsImport;
	}

	public int getIsNav() {
		return mIsNav;
	}

	public int getLastPage() {
		return mLastPage;
	}

	public String getDirValue() {
		return mDirValue;
	}
}
