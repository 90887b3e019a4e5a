/*
 * Immutable pair of a directory string and a content string, both fixed by the constructor.
 */
package jp.cybevel.ebookset.cloud.epubdata;

public class EPubOpfInfo {
	
	private String mDirInfo;
	private String mContent;

	public EPubOpfInfo(String dirInfo, String content) {
		mDirInfo = dirInfo;
		mContent = content;
	}

	public String getDirInfo() {
		return mDirInfo;
	}

	public String getContent() {
		return mContent;
	}
}
