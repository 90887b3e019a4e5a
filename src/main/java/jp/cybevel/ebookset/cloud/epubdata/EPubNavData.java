/*
 * Holds one navigation entry, a name and a link target; only the target can change after
 * construction.
 */
package jp.cybevel.ebookset.cloud.epubdata;

public class EPubNavData {
	
	private String mHref;
	private String mName;

	public EPubNavData(String name, String href) {
		mHref = href;
		mName = name;
	}

	public String getHref() {
		return mHref;
	}

	public String getName() {
		return mName;
	}

	public void setHref(String href) {
		mHref = href;
	}
}
