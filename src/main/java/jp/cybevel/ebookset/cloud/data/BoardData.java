/*
 * Holds one board post: an int index, a title, a date, a body, a comment count kept as a string,
 * and two string lists for images. Each of the three constructors fills a different subset of
 * fields, and only the comment count can change after construction.
 */
package jp.cybevel.ebookset.cloud.data;

import java.util.ArrayList;

/**
 * 掲示板内容を管理するデータクラスです。
 */
public class BoardData {
	private int idx;

	private String title;

	private String date;

	private String content;

	private String commentCnt;

	/**
	 * Both lists are stored by reference, so changes the caller makes to them afterwards show
	 * through the getters.
	 */
	private ArrayList<String> image;

	private ArrayList<String> imageUrl;

	/**
	 * This constructor leaves content and commentCnt null.
	 */
	public BoardData(int idx, String title, String date, ArrayList<String> image, ArrayList<String> imageUrl) {
		this.idx = idx;
		this.title = title;
		this.date = date;
		this.content = null;
		this.image = image;
		this.imageUrl = imageUrl;
	}

	public BoardData(int idx, String title, String date, String content, ArrayList<String> image, ArrayList<String> imageUrl, String commentCnt) {
		this.idx = idx;
		this.title = title;
		this.date = date;
		this.content = content;
		this.image = image;
		this.imageUrl = imageUrl;
		this.commentCnt = commentCnt;
	}

	/**
	 * idx stays 0, and date and commentCnt stay null, when this constructor is used.
	 */
	public BoardData(String title, String content, ArrayList<String> image, ArrayList<String> imageUrl) {
		this.title = title;
		this.content = content;
		this.image = image;
		this.imageUrl = imageUrl;
	}

	public int getIdx() {
		return idx;
	}

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}

	public ArrayList<String> getImage() {
		return image;
	}

	public ArrayList<String> getImageUrl() {
		return imageUrl;
	}

	public String getCommentCnt() {
		return commentCnt;
	}

	/**
	 * This is the only setter, so the comment count can be filled in later for a post built
	 * without one.
	 */
	public void setCommentCnt(String commentCnt) {
		this.commentCnt = commentCnt;
	}

}
