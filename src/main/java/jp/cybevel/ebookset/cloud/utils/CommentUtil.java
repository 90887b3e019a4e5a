/*
 * Turns the fields of a book comment into the JSON text the server takes for adding, editing and
 * removing it. Each method fills a fresh JSONObject and returns its string form. Only
 * getInsertJson reads shared state, the code of the book EBookDataViewer has open, so it must be
 * called while that book is current.
 */
package jp.cybevel.ebookset.cloud.utils;

import org.json.JSONException;
import org.json.JSONObject;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;

/**
 * Builds the JSON sent as "param" to insert, update and delete a book comment. The keys are the
 * comment fields of CommentInfo; a new comment also carries the code of the open book.
 */
public class CommentUtil {
	private static final String TAG = "CommentUtil";

	/**
	 * {"code":&lt;book code&gt;,"user_id":&lt;agent code&gt;,"user_name":&lt;login id&gt;,"content":&lt;comment&gt;}
	 */
	public static String getInsertJson(String comment, String loginEmid, String loginUid) {
		JSONObject json = new JSONObject();
		try {
			json.put("code", EBookDataViewer.getCurCode());
			json.put("user_id", loginEmid);
			json.put("user_name", loginUid);
			json.put("content", comment);
		} catch (JSONException e) {
			// A JSONException is only logged; the object built so far is still returned as text,
			// so the caller never gets null.
			EBookUtil.LogE(TAG, "error getInsertJson " + e.getMessage());
		}
		return json.toString();
	}

	/**
	 * {"idx":&lt;comment idx&gt;,"user_id":&lt;agent code&gt;,"content":&lt;comment&gt;}
	 */
	public static String getModJson(Integer idx, String comment, String loginEmid) {
		JSONObject json = new JSONObject();
		try {
			// idx is boxed here, while getDelJson passes an int, but both go into the same key and
			// both come out as a plain number in the text.
			json.put("idx", idx);
			json.put("user_id", loginEmid);
			json.put("content", comment);
		} catch (JSONException e) {
			EBookUtil.LogE(TAG, "error getModJson " + e.getMessage());
		}
		return json.toString();
	}

	/**
	 * {"idx":&lt;comment idx&gt;,"user_id":&lt;agent code&gt;}
	 */
	public static String getDelJson(int idx, String loginEmid) {
		JSONObject json = new JSONObject();
		try {
			json.put("idx", idx);
			json.put("user_id", loginEmid);
		} catch (JSONException e) {
			EBookUtil.LogE(TAG, "error getDelJson " + e.getMessage());
		}
		return json.toString();
	}
}
