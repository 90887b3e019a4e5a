/*
 * Mutable holder for a footer menu entry: a title, two drawables, a key, an index and an icon
 * string. Every field has a getter and a setter, and each stays null or 0 until it is set.
 */
package jp.cybevel.ebookset.cloud.data;

import android.graphics.drawable.Drawable;

/**
 * フッターメニューのデータクラスです。
 */
public class FooterMenuData {
	private String title;
	
	private Drawable nomalDrawble;
	
	private Drawable ovDrawble;

	private String key;
	
	/**
	 * The field name is capitalized, so the setter assigns it without this because the parameter
	 * name differs in case.
	 */
	private int MenuIndex;
	
	private String icon;

	/**
	 * メニュータイトルを返します。
	 * @return メニュータイトル
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * メニュータイトルを設定します。
	 * @param title メニュータイトル
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 通常ボタンのドローアブル型情報を返します。
	 * @return 通常ボタンのドローアブル型情報
	 */
	public Drawable getNomalDrawble() {
		return nomalDrawble;
	}

	/**
	 * 通常ボタンのドローアブル型情報を設定します。
	 * @param nomalDrawble 通常ボタンのドローアブル型情報
	 */
	public void setNomalDrawble(Drawable nomalDrawble) {
		this.nomalDrawble = nomalDrawble;
	}
	
	public Drawable getOvDrawble() {
		return ovDrawble;
	}
	
	public void setOvDrawble(Drawable ovDrawble) {
		this.ovDrawble = ovDrawble;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getMenuIndex() {
		return MenuIndex;
	}

	public void setMenuIndex(int menuIndex) {
		MenuIndex = menuIndex;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public void setIcon(String icon) {
		this.icon = icon;
	}

}
