/*
 * Follows the same steps as the standard login parser. The constructor resets EBookDataViewer's
 * uid, agent code and login code, and each closing tag reads and then clears the text buffered
 * since the last opening tag.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer.LoginCode;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Login handler for preview responses, where the result is "true" or "false", with the agent code
 * that the response gives.
 */
public class PreivewLoginHandler extends DefaultHandler{
	final String TAG = "LoginHandler";
	StringBuilder mData = null;

	final String RESPONSE_KEY = "response";
	final String RESULT_KEY = "result";
	final String EMID_KEY = "agent_code";
	final String UID_KEY = "uid";

	String elName = null;
	String mAid = null;

	public PreivewLoginHandler(String aid) {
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
		// elName is non-null only between an opening tag and the next closing tag, so whitespace
		// between tags is skipped.
		if(elName != null){ mData.append(ch, start, length); }

	}

	@Override
	public void endElement(String uri, String localName, String qName){
		EBookUtil.LogI(TAG, elName + " : " + mData.toString());
		elName = null;

		String value = null;
		if (localName.equals(RESULT_KEY)) {
			value = mData.toString().trim();
			// A result other than true or false leaves the code at none from the constructor. true
			// stores the constructor's aid as the uid.
			if ("false".equals(value)) {
				EBookDataViewer.setLoginUid(null);
				EBookDataViewer.setLoginCode(LoginCode.fail);
			} else if ("true".equals(value)) {
				EBookDataViewer.setLoginUid(mAid);
				EBookDataViewer.setLoginCode(LoginCode.success);
			}
		} else if (localName.equals(EMID_KEY)) {
			// The trimmed agent code is stored even when it is empty.
			EBookDataViewer.setLoginEmid(mData.toString().trim());
		}

		mData.delete(0,mData.length());
	}
}
