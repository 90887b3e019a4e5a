/*
 * Parses a login XML response with SAX and writes the outcome into EBookDataViewer's static login
 * state. The constructor resets that state first, so without a recognised result the code stays
 * none and uid and agent code stay null. Text is buffered only between an opening tag and the next
 * closing tag, and each closing tag reads and then clears it.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer.LoginCode;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class LoginHandler extends DefaultHandler{
	final String TAG = "LoginHandler";
	StringBuilder mData = null;

	final String RESPONSE_KEY = "response";
	final String RESULT_KEY = "result";
	final String EMID_KEY = "agent_code";
	final String UID_KEY = "uid";

	String elName = null;
	String mAid = null;

	public LoginHandler(String aid) {
		super();
		mData = new StringBuilder();
		elName = null;
		EBookDataViewer.setLoginUid(null);
		EBookDataViewer.setLoginEmid(null);
		EBookDataViewer.setLoginCode(LoginCode.none);

		mAid = aid;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes){
		elName = localName;

	}
	@Override
	public void characters(char[] ch, int start, int length) {
		if(elName != null){ mData.append(ch, start, length); }

	}

	@Override
	public void endElement(String uri, String localName, String qName){
		EBookUtil.LogI(TAG, elName + " : " + mData.toString());
		elName = null;

		String value = null;
		if (localName.equals(RESULT_KEY)) {
			value = mData.toString().trim();
			// Only N, key_false and Y change the state. Y stores the aid given to the constructor
			// as the uid, and any other value keeps the none code that the constructor set.
			if ("N".equals(value)) {
				EBookDataViewer.setLoginUid(null);
				EBookDataViewer.setLoginCode(LoginCode.fail);
			} else if ("key_false".equals(value)) {
				EBookDataViewer.setLoginUid(null);
				EBookDataViewer.setLoginCode(LoginCode.key_fail);
			} else if ("Y".equals(value)) {
				EBookDataViewer.setLoginUid(mAid);
				EBookDataViewer.setLoginCode(LoginCode.success);
			}
		} else if (localName.equals(EMID_KEY)) {
			value = mData.toString().trim();
			// An empty agent code is stored as null rather than as an empty string.
			if (value != null && !"".equals(value)) {
				EBookDataViewer.setLoginEmid(value);
			} else {
				EBookDataViewer.setLoginEmid(null);
			}
		}

		mData.delete(0,mData.length());
	}
}
