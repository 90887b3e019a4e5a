/*
 * Reads a web link and its type from a SAX stream. Each of the seven link elements (hp_url and the
 * hb_ ones) overwrites one shared address, so getAddress returns the text of the last such element
 * in the document, while web_type is kept apart for getWebType. Either getter returns null if its
 * elements never appeared, and values are stored without trimming.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class EnterHpHandler extends DefaultHandler {

	final String TAG = "EnterHpHandler";
	StringBuilder mData = null;
	String elName;
	private String mAddress = null;
	private String mWebType;

	public EnterHpHandler() {
		super();
		mData = new StringBuilder();
		elName = null;

		mAddress = null;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		this.elName = localName;
		mData.setLength(0);
		EBookUtil.LogI(TAG, "start" + elName);
	}

	public void characters(char ch[], int start, int length) {
		if (elName != null) {
			mData.append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String qName) {
		try {
			String str = mData.toString();

			// Element names are compared exactly, so a name differing in case or spelling matches
			// nothing and its text is dropped.
			if ("hp_url".equals(localName)) {
				mAddress = str;
				EBookUtil.LogI(TAG, elName + " : " + mAddress);

			} else if ("hb_facebook".equals(localName)) {
				mAddress = str;
				EBookUtil.LogI(TAG, elName + " : " + mAddress);
			} else if ("hb_twitter".equals(localName)) {
				mAddress = str;
				EBookUtil.LogI(TAG, elName + " : " + mAddress);
			}

			else if ("hb_instagram".equals(localName)) {
				mAddress = str;
				EBookUtil.LogI(TAG, elName + " : " + mAddress);
			} else if ("hb_shopping_mall".equals(localName)) {
				mAddress = str;
				EBookUtil.LogI(TAG, elName + " : " + mAddress);
			} else if ("hb_shop".equals(localName)) {
				mAddress = str;
				EBookUtil.LogI(TAG, elName + " : " + mAddress);
			} else if ("hb_url".equals(localName)) {
				mAddress = str;
				EBookUtil.LogI(TAG, elName + " : " + mAddress);
			} else if ("web_type".equals(localName)) {
				mWebType = str;
				EBookUtil.LogI(TAG, elName + " : " + mWebType);
			}

		} catch (Exception e) {
			EBookUtil.LogE(TAG, "error endElement " + e.getMessage());
		}

		// Clearing elName stops characters from collecting the text that sits between an end tag
		// and the next start tag.
		elName = null;

		try {
			mData.delete(0, mData.length());
		} catch (Exception ex) {
		}

	}

	public String getAddress() {
		return mAddress;
	}

	public String getWebType() {
		return mWebType;

	}

}
