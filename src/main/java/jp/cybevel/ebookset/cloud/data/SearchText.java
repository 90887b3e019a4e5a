/*
 * Immutable pair of a page number and a text string.
 */
package jp.cybevel.ebookset.cloud.data;

public class SearchText {
	private int page;
	private String text;
	
	public SearchText(int page, String text)
	{
		this.page = page;
		this.text = text;
	}
	
	public int getPage() { return page; }
	public String getText() { return text; }
}
