/*
 * Holds a label in the DataBase first slot and a date as the second string; getLabel simply
 * returns getData's value.
 */
package jp.cybevel.ebookset.cloud.data.enterprise;

import jp.cybevel.ebookset.cloud.data.enterprise.DataManager.DATA_TYPE;

public class LabelDate extends DataBase {

	private String mDate;

	public LabelDate(DATA_TYPE type, String firstData, String secondData) {
		super(type, firstData);
		mDate = secondData;
	}

	public String getLabel() { return super.getData(); }
	public String getDate() { return mDate; }

}
