/*
 * Adds a second string to the DataBase type and first value; the layout matches AddrSet, differing
 * only in class name.
 */
package jp.cybevel.ebookset.cloud.data.enterprise;

import jp.cybevel.ebookset.cloud.data.enterprise.DataManager.DATA_TYPE;

public class DataSet extends DataBase {

    private String mSecondData;

    public DataSet(DATA_TYPE mType, String firstData, String secondData) {
        super(mType, firstData);

        mSecondData = secondData;
    }

    public String getSecondData() { return mSecondData; }

}
