/*
 * Parses one JSON row eagerly in the constructor into three strings; only title and date are read
 * back through getters.
 */
package jp.cybevel.ebookset.cloud.data.enterprise;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the customer product list (get_cus_product_list): its idx, the key by which new
 * product content is tracked, and the title and date a product row shows.
 */
public class ProductList {
	private String idx;
	private String title;
	private String date;

	/**
	 * A row without idx, title or date throws, and the caller then drops the whole list.
	 */
	public ProductList(JSONObject item) throws JSONException {
		// getString also accepts a numeric value and returns its text; a missing key throws.
		idx = item.getString("idx");
		title = item.getString("title");
		date = item.getString("date");
	}

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}
}
