/*
 * Finds the zip_url element in a SAX stream and hands its trimmed text to EBookTask's static
 * setImgZipUrl; a later zip_url element would call it again.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ImgZipHandler extends DefaultHandler{

	final String TAG = "ImgZipHandler";

	StringBuilder mData = null;

	final String ZIP_URL_KEY = "zip_url";
	
	String elName;

	public ImgZipHandler() {
		super();
		mData = new StringBuilder();
		elName = null;
		
	}

	public void startElement(String uri, String elName, String qName, Attributes attributes) {
		this.elName = elName;
	}

	public void characters(char ch[], int start, int length) {

		// Text counts only between a start tag and the next end tag; whitespace after a parent's
		// start tag can land in the child's text, which the trim removes.
		if(elName != null && !elName.equals("")){
			mData.append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String qName) {
		
		EBookUtil.LogI(TAG, localName + " : " + mData.toString());
		elName = null;
		if(localName.equals(ZIP_URL_KEY)){
			EBookTask.setImgZipUrl(mData.toString().trim());
			EBookUtil.LogI(TAG, "set img url");
		}
			
		mData.delete(0, mData.length());
	}

}
