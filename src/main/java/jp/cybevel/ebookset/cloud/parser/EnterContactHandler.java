/*
 * Picks one contact value out of a SAX stream: the text of a tel or an email element is stored,
 * and getContact returns whatever was stored last, so if both appear the later one in the document
 * wins and null means neither appeared.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class EnterContactHandler extends DefaultHandler {

	final String TAG = "EnterContactHandler";
	StringBuilder mData = null;
	String elName;
	private String mContact = null;

	public EnterContactHandler() {
		super();
		mData = new StringBuilder();
		elName = null;

		mContact = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		this.elName = localName;
		// Emptying the buffer at every start tag keeps whitespace between tags out of the value;
		// the text is still stored untrimmed.
		mData.setLength(0);
		EBookUtil.LogI(TAG, "start" + elName);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (elName != null) {
			mData.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		try {
			String str = mData.toString();

			switch (localName) {
			case "tel":
				mContact = str;
				EBookUtil.LogI(TAG, elName + " : " + mContact);
				break;
			case "email":
				mContact = str;
				EBookUtil.LogI(TAG, elName + " : " + mContact);
				break;
			default:
				break;

			}

		} catch (Exception e) {
			EBookUtil.LogE(TAG, "error endElement " + e.getMessage());
		}

		elName = null;
		try {
			mData.delete(0, mData.length());
		} catch (Exception ex) {
		}

	}

	public String getContact() {
		return mContact;
	}

}
