/*
 * Immutable holder for one blog entry's name, content, status and registration date, all kept as
 * strings exactly as passed to the constructor, with no parsing or checks.
 */
package jp.cybevel.ebookset.cloud.data;

/**
 * BLOG内容を管理するデータクラスです。
 */
public class BlogData {
	private String name;

	private String content;

	private String status;

	private String regDate;

	public BlogData(String name, String content, String status, String regDate) {
		this.name = name;
		this.content = content;
		this.status = status;
		this.regDate = regDate;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getStatus() {
		return status;
	}

	public String getRegDate() {
		return regDate;
	}

}
