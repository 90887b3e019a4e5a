/*
 * Reads whether a comment action succeeded: isSuccess becomes true only when a response element's
 * trimmed text is exactly "Y".
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.helpers.DefaultHandler;

public class CommentFuncHandler extends DefaultHandler {

	final String TAG = "CommentFuncHandler";

	StringBuilder mData = null;

	final String RESPONSE_KEY = "response";

	String elName = null;

	private boolean isSuccess = false;

	public CommentFuncHandler() {
		this.mData = new StringBuilder();
		this.elName = null;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// value each element
		mData.append(ch, start, length);

	}

	@Override
	public void endElement(String uri, String localName, String name) {
		// end each element
		EBookUtil.LogI(TAG, elName + " : " + mData.toString());

		elName = null;

		if (localName.equals(RESPONSE_KEY)) {

			String parseData = mData.toString().trim();

			// Any other text, including empty, sets false; with several response elements, the
			// last one decides.
			if (parseData.equals("Y")) {
				isSuccess = true;
			} else
				isSuccess = false;

		}

		mData.delete(0, mData.length());
	}

	/**
	 * False until a response element has been parsed.
	 */
	public boolean isSuccess() {
		return isSuccess;
	}
}
