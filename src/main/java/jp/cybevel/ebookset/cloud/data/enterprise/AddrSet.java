/*
 * Pairs a DataBase type tag and first string with a second string, such as an address, returned by
 * getSecondData.
 */
package jp.cybevel.ebookset.cloud.data.enterprise;

import jp.cybevel.ebookset.cloud.data.enterprise.DataManager.DATA_TYPE;

public class AddrSet extends DataBase {

	private String mSecondData;

	public AddrSet(DATA_TYPE type, String firstData, String secondData) {
		super(type, firstData);
		mSecondData = secondData;
	}

	public String getSecondData() { return mSecondData; }

}
