/*
 * Records the trimmed text of the last uptime element for getNewUptime, and logs every element's
 * text when it closes.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CheckUptimeHandler extends DefaultHandler {

	final String TAG = "BaseHandler";

	StringBuilder mData = null;

	String elName = null;
	
	String mNewUptime;

	public CheckUptimeHandler() {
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

		if (elName != null) {
			// Skips text after a closing tag, since endElement resets elName.
			mData.append(ch, start, length);
		}

	}

	@Override
	public void endElement(String uri, String localName, String name) {
		// end each element

		EBookUtil.LogI(TAG, elName + " : " + mData.toString());

		try {
			if("uptime".equals(localName)){
				mNewUptime = mData.toString().trim();
			}
			
		} catch (Exception e) {
		}
		
		elName = null;
		// Emptied on every close, so each value holds only its own text.
		mData.delete(0, mData.length());
	}
	
	 /**
	  * Returns null when no uptime element was parsed; a later uptime element overwrites an
	  * earlier one.
	  */
	 public String getNewUptime(){
		 return mNewUptime;
	 }

}
