/*
 * SAX handler that collects element text and, when a zip_url element closes, passes its trimmed
 * text to EBookTask.setAudioZipUrl. Text is gathered only while an element is open, and the buffer
 * is emptied at every closing tag so each value starts fresh.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AudioZipHandler extends DefaultHandler {

	final String TAG = "ImgZipHandler";

	StringBuilder mData = null;

	final String ZIP_URL_KEY = "zip_url";

	String elName = null;

	public AudioZipHandler() {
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
		if (elName != null && !elName.equals("")){
			// Text that arrives after a closing tag is skipped, because endElement resets elName
			// to null.
			mData.append(ch, start, length);
		}

	}

	@Override
	public void endElement(String uri, String localName, String name) {
		// end each element
		EBookUtil.LogI(TAG, localName + " : " + mData.toString());

		elName = null;

		
		if (localName.equals(ZIP_URL_KEY)) {
			EBookTask.setAudioZipUrl(mData.toString().trim());
			EBookUtil.LogI(TAG, "set img url");
		}

		mData.delete(0, mData.length());
	}


}
