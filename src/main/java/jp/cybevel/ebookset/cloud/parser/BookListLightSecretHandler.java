/*
 * Works like the light book list handler but fills the shared secret light code table, which the
 * constructor empties. Capture is switched on at a code opening tag and off at its close, where
 * the trimmed text is appended. Other elements, including names unknown to BookListElement, leave
 * the table unchanged.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.data.EBookData;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class BookListLightSecretHandler extends DefaultHandler {

	final String TAG = "BookListLightSecretHandler";

	StringBuilder mData = null;

	boolean mIsGet = false;

	public BookListLightSecretHandler() {

		mData = new StringBuilder();
		EBookData.getIns().getBookListLightSecretCodeTable().clear();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) {
		// start each element
		try {
			switch (EBookData.BookListElement.valueOf(localName)) {
			case code:
				mIsGet = true;
				break;

			default:
				break;
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// value each element
		if (mIsGet) {
			// Text outside code elements, such as whitespace between tags, never reaches the
			// buffer.
			mData.append(ch, start, length);
		}

	}

	@Override
	public void endElement(String uri, String localName, String name) {
		// end each element

		try {

			switch (EBookData.BookListElement.valueOf(localName)) {
			case code: {

				mIsGet = false;

				EBookData.getIns().getBookListLightSecretCodeTable()
						.add(mData.toString().trim());
			}
				break;

			default:
				break;
			}

		} catch (Exception e) {
		} finally {
			mData.delete(0, mData.length());
		}
	}

}
