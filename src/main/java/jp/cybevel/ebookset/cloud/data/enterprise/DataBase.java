/*
 * Base record for enterprise data: a DATA_TYPE tag plus one string, which each subclass here
 * extends with a second string.
 */
package jp.cybevel.ebookset.cloud.data.enterprise;

import jp.cybevel.ebookset.cloud.data.enterprise.DataManager.DATA_TYPE;

public class DataBase {

	private DATA_TYPE mType;
	private String mFirstData;

    public DataBase(DATA_TYPE type, String firstData) {
		mType = type;
		mFirstData = firstData;
	}

	public DATA_TYPE getType() { return mType; }
	public String getData() { return mFirstData; }

}
