/*
 * Holds the values of one comment, filled through the setters and read through the getters. It
 * keeps no rules of its own: idx is 0 and the strings are null until set, and date stays plain
 * text.
 */
package jp.cybevel.ebookset.cloud.data;

/**
 * One book comment as parsed from the comment list; the field names are the XML element names.
 */
public class CommentInfo {
	private int idx;
	private String user_id;
	private String user_name;
	private String date;
	private String content;

	public int getIdx() { return idx; }
	public void setIdx(int idx) { this.idx = idx; }

	public String getUser_id() { return user_id; }
	public void setUser_id(String user_id) { this.user_id = user_id; }

	public String getUser_name() { return user_name; }
	public void setUser_name(String user_name) { this.user_name = user_name; }

	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }

	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
}
