/*
 * Builds CommentInfo objects from a SAX stream of comment elements and puts each finished one at
 * the front of the comment list held by the EBookDataViewer singleton. A comment start tag creates
 * the object, child end tags fill its fields, and the comment end tag publishes it and drops the
 * reference, so comments end up in reverse document order.
 */
package jp.cybevel.ebookset.cloud.parser;

import jp.cybevel.ebookset.cloud.data.CommentInfo;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer.CommentElement;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CommentLastOneHandler extends DefaultHandler {

	private CommentInfo mInfo;

	final String TAG = "CommentHandlerr";

	StringBuilder mData = null;

	final String RESPONSE_KEY = "response";

	String elName;

	public CommentLastOneHandler() {
		super();
		mData = new StringBuilder();
		elName = null;
	}

	public void startElement(String uri, String elName, String qName,
			Attributes attributes) {
		this.elName = elName;
		try {
			CommentElement ele = CommentElement.valueOf(elName);

			switch (ele) {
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

	/**
	 * Text is kept only from a start tag to the next end tag, but the buffer is not emptied at
	 * start tags, so whitespace after a parent's start tag lands in its first child's value; the
	 * trim in endElement removes it.
	 */
	public void characters(char ch[], int start, int length) {
		if (elName != null) {
			mData.append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String qName) {
		EBookUtil.LogI(TAG, elName + " : " + mData.toString());
		elName = null;
		try {
			// A child that ends outside any comment finds mInfo null; the exception is logged, the
			// value is dropped and the buffer is still cleared below.
			String str = mData.toString().trim();

			CommentElement ele = CommentElement.valueOf(localName);
			switch (ele) {
			case comment:
				EBookDataViewer.getIns().getCommentList().add(0, mInfo);
				mInfo = null;

				break;
			case idx:
				// A non-numeric idx makes parseInt throw; the error is logged and idx stays unset
				// on that comment.
				mInfo.setIdx(Integer.parseInt(str));
				break;
			case content:
				mInfo.setContent(str);
				break;
			case user_name:
				mInfo.setUser_name(str);
				break;
			case user_id:
				mInfo.setUser_id(str);
				break;
			case date:
				mInfo.setDate(str);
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
