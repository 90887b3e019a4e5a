/*
 * Holds a start page and a page count; the constructor's endPage argument and setEndPage both
 * write the field that getPages returns.
 */
package jp.cybevel.ebookset.cloud.epubdata;

public class EPubPageData {
	
	private int mStartPage;
	private int mPages;

	public EPubPageData(int startPage, int endPage) {
		mStartPage = startPage;
		mPages = endPage;
	}

	public int getStartPage() {
		return mStartPage;
	}

	public void setStartPage(int startPage) {
		mStartPage = startPage;
	}

	public int getPages() {
		return mPages;
	}

	public void setEndPage(int endPage) {
		mPages = endPage;
	}
}
