/*
 * Base SAX handler that gathers the text of each element and logs it with the element name when
 * the element closes, then empties the buffer.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class BaseHandler extends DefaultHandler {

	final String TAG = "BaseHandler";

	StringBuilder mData = null;

	String elName = null;

	public BaseHandler() {

		this.mData = new StringBuilder();
		this.elName = null;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) {
		// start each element
		elName = localName;

	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// value each element
		
		if(elName!=null){
			// Appends only while an element is open; the null reset in endElement drops whitespace
			// between tags.
			mData.append(ch, start, length);
		}

	}

	@Override
	public void endElement(String uri, String localName, String name) {
		// end each element

		EBookUtil.LogI(TAG,elName +" : " + mData.toString());
		
		elName = null;

		mData.delete(0, mData.length());
	}

}
