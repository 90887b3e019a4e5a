/*
 * Mutable holder whose idx stays fixed after construction, while setData replaces the text on the
 * same object, so every reference to it sees the new text.
 */
package jp.cybevel.ebookset.cloud.data;

/**
 * One memo: its database idx and its text; only the text can change.
 */
public class MemoData {
	private int mIdx;
	private String mData;

	public MemoData(int idx, String data) {
		this.mIdx = idx;
		this.mData = data;
	}

	public int getIdx() {
		return mIdx;
	}

	public String getData() {
		return mData;
	}

	public void setData(String data) {
		this.mData = data;
	}
}
