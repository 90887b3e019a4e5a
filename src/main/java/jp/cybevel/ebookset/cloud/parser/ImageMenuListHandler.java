/*
 * Appends a DataBase entry to the EBookData singleton's enterprise data list for each single_img,
 * single_title and single_data element, in document order and with untrimmed text; other elements
 * add nothing. The constructor empties that list first, so creating a handler discards earlier
 * results.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ImageMenuListHandler extends DefaultHandler {

	final String TAG = "ImageMenuListHandler";

	StringBuilder mData = null;

	DataManager.DATA_TYPE mDataType;
	
	boolean mShouldGet = true;
	
	private String mImgPool;
	
	public ImageMenuListHandler() {
		super();
		mData = new StringBuilder();
		mShouldGet = true;
		mImgPool = "";

		EBookData.getIns().getEnterDataList().clear();

	}
	
	private void clearEle(){
		mTitle = "";
		mImg = "";
		mContent = "";
	}

	private String mTitle;
	private String mImg;
	private String mContent;

	public void characters(char ch[], int start, int length) {
			// Text is collected here; the buffer is emptied at each start tag, so whitespace
			// before a start tag does not reach that element's value.
			mData.append(ch, start, length);
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		mData.setLength(0);
	}

	public void endElement(String uri, String localName, String qName) {
		
		// When false, end tags are ignored and nothing is added.
		if (!mShouldGet) {
			return;
		}

		try {
			String data = mData.toString();

			// Element names that are not DATA_TYPE constants make valueOf throw; the exception is
			// logged and the finally block still empties the buffer.
			DataManager.DATA_TYPE ele = DataManager.DATA_TYPE
					.valueOf(localName);
			switch (ele) {
			case single_img:
				EBookData.getIns().getEnterDataList()
						.add(new DataBase(DataManager.DATA_TYPE.single_img, data));
				break;
				case single_title:
					EBookData.getIns().getEnterDataList()
							.add(new DataBase(DataManager.DATA_TYPE.single_title, data));
					break;
				case single_data:
					EBookData.getIns().getEnterDataList()
							.add(new DataBase(DataManager.DATA_TYPE.single_data, data));
					break;
			default:
				break;
			}
			// Runs before the finally block clears the buffer, so the logged text is the value
			// just stored.
			EBookUtil.LogI(TAG, " END " + localName + " " + mData.toString());
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "error endElement " + e.getMessage());
		} finally {
			mData.delete(0, mData.length());
		}
	}

	public String getImgPool() {
		return mImgPool;
	}
}
