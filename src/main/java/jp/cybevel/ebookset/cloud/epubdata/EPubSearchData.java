/*
 * Immutable pair of a page number and its search text, set in the constructor and read through
 * getters.
 */
package jp.cybevel.ebookset.cloud.epubdata;

public class EPubSearchData {
	
	private int mPage;
	private String mSearchData;
	
	public EPubSearchData(int page,String searchData) {
		mPage = page;
		mSearchData = searchData;
	}
	
	public String getData() {
		return mSearchData;
	}
	
	public int getPage() {
		return mPage;
	}
}
