/*
 * Collects only the text of code elements into the shared light code table, which the constructor
 * empties. startElement turns capture on for code, and characters buffers only while capture is
 * on. endElement for code turns capture off and adds the trimmed value. Names not in
 * BookListElement throw in valueOf and are ignored.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.data.EBookData;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class BookListLightHandler extends DefaultHandler {

	final String TAG = "BookListParser";

	StringBuilder mData = null;

	boolean mIsGet = false;

	public BookListLightHandler() {

		mData = new StringBuilder();
		EBookData.getIns().getBookListLightCodeTable().clear();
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

				EBookData.getIns().getBookListLightCodeTable()
						.add(mData.toString().trim());
			}
				break;

			default:
				break;
			}

		} catch (Exception e) {
		} finally {
			// Runs on every closing tag, so text never carries over into the next code.
			mData.delete(0, mData.length());
		}
	}

}
