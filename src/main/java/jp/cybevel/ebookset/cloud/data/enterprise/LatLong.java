/*
 * Stores latitude as the DataBase first string and longitude as the second, both kept as the
 * unparsed text given to the constructor.
 */
package jp.cybevel.ebookset.cloud.data.enterprise;

import jp.cybevel.ebookset.cloud.data.enterprise.DataManager.DATA_TYPE;

public class LatLong extends DataBase {

	private String mLong;

	public LatLong(DATA_TYPE type, String lat, String longi) {
		super(type, lat);

		mLong = longi;
	}

	public String getLat() { return super.getData(); }
	public String getLongi() { return mLong; }
}
