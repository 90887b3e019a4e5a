/*
 * Parses a book list into the shared EBookData maps; the constructor first empties the book list
 * and both code tables. Each record's child values are collected into a map keyed by element name.
 * Cases are picked by ordinal of BookListElement, so the numbers shift if that enum is reordered.
 * When the record's closing element (case 6) arrives, the map is stored under its code value. The
 * code then goes to the secret table if the case-32 value was "Y", and to the normal table
 * otherwise. Two flags are set on EBookDataViewer directly.
 */
package jp.cybevel.ebookset.cloud.parser;

import android.content.Context;

import java.util.HashMap;

import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.helpers.DefaultHandler;

public class BookListHandler extends DefaultHandler {

	final String TAG = "BookListParser";

	StringBuilder mData = null;

	HashMap<String, String> mBookInfo = null;

	Context mContext = null;

	String mCurSecret = "";

	public BookListHandler(Context pContext) {

		mData = new StringBuilder();
		mBookInfo = new HashMap<String, String>();

		this.mContext = pContext;

		try {
			EBookData.getIns().getBookList().clear();
			EBookData.getIns().getBookListCodeTable().clear();
			EBookData.getIns().getBookListSecretCodeTable().clear();
		} catch (Exception e) {

		}

	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// value each element
		mData.append(ch, start, length);

	}

	@Override
	public void endElement(String uri, String localName, String name) {
		// end each element

		try {

			// cases are ordinals of EBookData.BookListElement
			switch (EBookData.BookListElement.valueOf(localName).ordinal()) {
			case 19:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 20:
			case 22:
			case 23:
			case 24:
			case 21:
			case 27:
			case 39:
				mBookInfo.put(localName, mData.toString().trim());
				break;

			case 37:
				mBookInfo.put(localName, mData.toString().trim());
				break;
			case 33:
				mBookInfo.put(localName, mData.toString().trim());
				break;
			case 32:
				// Kept apart from the map because the record is only filed into a code table at
				// its end, so this element must come before that close.
				mCurSecret = mData.toString().trim();
				mBookInfo.put(localName, mCurSecret);
				break;
				
			case 1:
				EBookDataViewer.getIns().setCategory(mContext, mData.toString().trim().equals("Y")?true:false);
				break;
				
			case 36: 
				EBookDataViewer.getIns().setSecretUser("Y".equals(mData.toString().trim())?true:false);
				break;
				
			case 6: {

				String code = mBookInfo.get(EBookData.BookListElement.code.toString());

				EBookData.getIns().getBookList().put(code, mBookInfo);

				if ("Y".equals(mCurSecret)) {
					EBookData.getIns().getBookListSecretCodeTable().add(code);
					EBookUtil.LogI(TAG, "add secret book : " + code);
				} else {
					EBookData.getIns().getBookListCodeTable().add(code);
					EBookUtil.LogI(TAG, "add normal book : " + code);
				}

				// A new map is made instead of clearing, because the old one is now held in the
				// book list under its code.
				mBookInfo = null;
				mBookInfo = new HashMap<String, String>();

				mCurSecret = "";
			}
				break;

			default:
				break;
			}

		} catch (Exception e) {
			EBookUtil.LogE(TAG, "endElement error " + e.getMessage());
		} finally {
			mData.delete(0, mData.length());
		}
	}

}
