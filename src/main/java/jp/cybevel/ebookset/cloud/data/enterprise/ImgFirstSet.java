/*
 * Keeps an image-set entry: the first string through getData, and the second string returned as
 * the label by getImgLabel.
 */
package jp.cybevel.ebookset.cloud.data.enterprise;

import jp.cybevel.ebookset.cloud.data.enterprise.DataManager.DATA_TYPE;

public class ImgFirstSet extends DataBase {

	private String mLabel;

	public ImgFirstSet(DATA_TYPE type, String firstData, String secondData) {
		super(type, firstData);
		mLabel = secondData;
	}

	public String getImgLabel() { return mLabel; }

}
