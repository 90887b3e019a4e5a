/*
 * Serializable menu item made of three strings: a title, an image and a rate, built either
 * directly or from a JSON object.
 */
package jp.cybevel.ebookset.cloud.data;

import java.io.Serializable;

import org.json.JSONObject;

public class ImageMenu2 implements Serializable {
	String single_title;
	String single_img;
	String single_rate;

	/**
	 * Menu data
	 * 
	 * @param single_title
	 * @param single_img
	 * @param single_rate
	 */
	public ImageMenu2(String single_title, String single_img, String single_rate) {
		this.single_title = single_title;
		this.single_img = single_img;
		this.single_rate = single_rate;
	}

	/**
	 * Menu data from JSON
	 * 
	 * @param jobj
	 */
	public ImageMenu2(JSONObject jobj) {
		// getString throws when a key is missing, and the catch drops the error, so fields read
		// before the failure keep their values and the rest stay null. Example: with no
		// "single_img" key, the title is set while the image and rate stay null; a null jobj
		// leaves all three null.
		try  {
			this.single_title = jobj.getString("single_title");
			this.single_img = jobj.getString("single_img");
			this.single_rate = jobj.getString("single_rate");
		} catch (Exception e) {

		}
	}

	public String getSingle_title() {
		return single_title;
	}

	public void setSingle_title(String single_title) {
		this.single_title = single_title;
	}

	public String getSingle_img() {
		return single_img;
	}

	public void setSingle_img(String single_img) {
		this.single_img = single_img;
	}

	public String getSingle_rate() {
		return single_rate;
	}

	public void setSingle_rate(String single_rate) {
		this.single_rate = single_rate;
	}
}
