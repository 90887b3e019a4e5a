/*
 * Immutable holder pairing a title with a directory and a file name, all fixed by the constructor.
 */
package jp.cybevel.ebookset.cloud.epubdata;

public class EPubFileData {
	
	private String mTitle;
	private String mDir;
	private String mFile;
	
	public EPubFileData(String title, String dir, String file) {
		mTitle = title;
		mDir = dir;
		mFile = file;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public String getDir() {
		return mDir;
	}
	
	public String getFile() {
		return mFile;
	}
}
