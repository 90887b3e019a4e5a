/*
 * Parses a comment list into CommentInfo objects appended to the shared EBookDataViewer comment
 * list. An opening comment tag creates a fresh CommentInfo, and closing child tags set its fields
 * from the trimmed text. The closing comment tag adds it to the list and drops the reference.
 * Elements outside a comment find mInfo null; the exception is caught and logged, and the value is
 * discarded.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.data.CommentInfo;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CommentHandler extends DefaultHandler {

	final String TAG = "CommentHandlerr";

	StringBuilder mData = null;

	final String RESPONSE_KEY = "response";

	String elName = null;

	private CommentInfo mInfo;

	public CommentHandler() {
		this.mData = new StringBuilder();
		this.elName = null;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) {
		// start each element
		elName = localName;
		try {
			switch (EBookDataViewer.CommentElement.valueOf(localName)) {
			case comment:
				mInfo = new CommentInfo();
				break;

			default:
				break;
			}
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "error startElement " + e.getMessage());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// value each element

		if (elName != null) {
			mData.append(ch, start, length);
		}

	}

	@Override
	public void endElement(String uri, String localName, String name) {
		// end each element

		EBookUtil.LogI(TAG, elName + " : " + mData.toString());

		elName = null;

		try {

			String parseData = mData.toString().trim();

			switch (EBookDataViewer.CommentElement.valueOf(localName)) {
			case idx:
				// A non-numeric idx throws and is logged, leaving idx as it was while the rest of
				// the comment is still filled.
				mInfo.setIdx(Integer.parseInt(parseData));
				break;
			case user_id:
				mInfo.setUser_id(parseData);
				break;
			case user_name:
				mInfo.setUser_name(parseData);
				break;
			case date:
				mInfo.setDate(parseData);
				break;
			case comment:
				EBookDataViewer.getIns().getCommentList().add(mInfo);
				// Nulled so a stray field after this comment cannot alter the object already in
				// the list.
				mInfo = null;
				break;
			case content:
				mInfo.setContent(parseData);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			EBookUtil.LogE(TAG, "error endElement " + e.getMessage());
		}

		mData.delete(0, mData.length());
	}

}
