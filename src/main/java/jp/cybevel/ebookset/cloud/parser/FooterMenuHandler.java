/*
 * Collects footer menu entries from a SAX stream: key_name, name and icon values are remembered as
 * they end, and each list end tag adds a map of the three, keyed by those element names, to the
 * EBookData singleton's footer list. Remembered values are not reset between lists, so a list
 * missing a field reuses the previous entry's value.
 */
package jp.cybevel.ebookset.cloud.parser;

import android.content.Context;

import java.util.HashMap;

import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookData.FooterMenuElement;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.helpers.DefaultHandler;

public class FooterMenuHandler extends DefaultHandler {
	final String TAG = "FooterMenuHandler";
	StringBuilder mData = null;
	String mCurSecret = "";
	Context mContext;

	String mKeyName;
	String mName;
	String mIcon;

	public FooterMenuHandler(Context context) {
		super();
		mData = new StringBuilder();

		mContext = context;
	}

	/**
	 * With no start handler, the buffer gathers everything since the last end tag, including
	 * whitespace before the start tag, which the trim in endElement strips.
	 */
	public void characters(char ch[], int start, int length) {
		mData.append(ch, start, length);
	}

	public void endElement(String uri, String localName, String qName) {

		try {
			String str = mData.toString().trim();
			FooterMenuElement ele = FooterMenuElement.valueOf(localName);
			switch (ele) {
			case key_name:
				mKeyName = str;
				break;
			case name:
				mName = str;
				break;
			case icon:
				mIcon = str;
				break;
			case list:
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put(FooterMenuElement.key_name.toString(), mKeyName);
				temp.put(FooterMenuElement.name.toString(), mName);
				temp.put(FooterMenuElement.icon.toString(), mIcon);

				EBookData.getIns().getFooterList().add(temp);
				break;

			default:
				break;
			}

		} catch (Exception e) {
			EBookUtil.LogE(TAG, "endElement error " + e.getMessage());
		} finally {
			mData.delete(0, mData.length());
		}
	}
}
