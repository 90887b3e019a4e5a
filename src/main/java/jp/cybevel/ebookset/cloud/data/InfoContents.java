/*
 * Immutable value set once in the constructor; there are no setters, and neither the title nor the
 * page is checked.
 */
package jp.cybevel.ebookset.cloud.data;

/**
 * One entry of a book's table of contents: its title and the page it opens.
 */
public class InfoContents {
	private String mTitle;
	private int mPage;

	public InfoContents(String title, int page) {
		this.mTitle = title;
		this.mPage = page;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getPage() {
		return mPage;
	}
}
