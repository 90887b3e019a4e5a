/*
 * Declares the page-flip and screen-check calls an EPUB viewer provides.
 */
package jp.cybevel.ebook3.commonactivity;

public interface EPubViewerInterface {
	public void pageFilp(boolean toUp, boolean smooth);
	public void checkScreen();
}
