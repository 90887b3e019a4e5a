/*
 * Holds one library entry: name, book code, download flag, last page and title, matching the
 * mylibrary columns except the agent. No setter exists, and isDown returns the stored int
 * unchanged.
 */
package jp.cybevel.ebookset.cloud.db;

public class EBookMyLib {

	private String libName, bookCode, title;
	private int isDown, lastPage;

	public EBookMyLib(String libName, String bookCode, int isDown, int lastPage, String title) {
		this.libName = libName;
		this.bookCode = bookCode;
		this.isDown = isDown;
		this.lastPage = lastPage;
		this.title = title;
	}

	public String getLibName() { return libName; }
	public String getBookCode() { return bookCode; }
	public int isDown() { return isDown; }
	public int getLastPage() { return lastPage; }
	public String getTitle() { return title; }
}
