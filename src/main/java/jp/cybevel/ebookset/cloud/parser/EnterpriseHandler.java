/*
 * Turns a SAX stream of menu content into an ordered list of typed entries in the EBookData
 * singleton's enterprise data list. Most elements become one DataBase entry when they end; some
 * entries are built from two elements, the first value waiting in mFirstData until its partner
 * ends, and container start tags set mDataType to tell the end handlers which pairing applies.
 * Image paths are joined into mImgPool, the uptime element is recorded beside the uptime passed
 * in, and the menu type decides whether gallery-only fields are kept.
 */
package jp.cybevel.ebookset.cloud.parser;

import java.util.Random;

import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager.DATA_TYPE;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager.MENU_TYPE;
import jp.cybevel.ebookset.cloud.data.enterprise.DataSet;
import jp.cybevel.ebookset.cloud.data.enterprise.ImgFirstSet;
import jp.cybevel.ebookset.cloud.data.enterprise.LabelDate;
import jp.cybevel.ebookset.cloud.data.enterprise.LatLong;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class EnterpriseHandler extends DefaultHandler {

	final String TAG = "EnterpriseHandler";

	StringBuilder mData = null;

	String elName;

	/**
	 * Set only by start tags of container elements, so it names the most recent container; the
	 * img, img_text, date and content end handlers read it.
	 */
	private DATA_TYPE mDataType;

	/**
	 * Separator in mImgPool: "a.jpg" followed by "b.jpg" gives "a.jpg;;;b.jpg".
	 */
	public final static String SPLIT = ";;;";

	/**
	 * When false, all three SAX callbacks return at once and parsing adds nothing.
	 */
	private boolean mShouldGet = true;

	private String mUptimePre;
	private String mUptimeNew;
	private String mImgPool;
	/**
	 * First half of a pair: a label (for label_date or content), an image file name (for
	 * img_set_first) or a latitude (for address_xy), held until the partner element ends.
	 */
	private String mFirstData;

	private MENU_TYPE mMenuType;

	public EnterpriseHandler(String oldUptime, MENU_TYPE type) {
		super();
		mData = new StringBuilder();
		elName = null;

		mUptimePre = oldUptime;
		mShouldGet = true;
		mImgPool = "";

		// Constructing a handler discards whatever a previous parse left in the shared list, so it
		// must be created just before parsing.
		EBookData.getIns().getEnterDataList().clear();

		mMenuType = type;
	}

	public void startElement(String uri, String elName, String qName,
			Attributes attributes) {

		if (!mShouldGet) {
			return;
		}

		this.elName = elName;
		mData.setLength(0);
		EBookUtil.LogI(TAG, "start" + elName);
		try {
			// Names that are not DATA_TYPE constants make valueOf throw; that is only logged, and
			// elName is already set, so their text is still collected.
			DATA_TYPE ele = DATA_TYPE.valueOf(elName);

			switch (ele) {
			case single_label:
				mDataType = DATA_TYPE.single_label;
				break;
			case single_data:
				mDataType = DATA_TYPE.single_data;
				break;
			case data:
				mDataType = DATA_TYPE.data;
				break;
			case single_img:
				mDataType = DATA_TYPE.single_label;
				break;
			case address_text:
				mDataType = DATA_TYPE.address_text;
				break;
			case address2_text:
				mDataType = DATA_TYPE.address2_text;
				break;
			case address_xy:
				mDataType = DATA_TYPE.address_xy;
				break;

			case img_set_first:
				mDataType = DATA_TYPE.img_set_first;
				break;

			case label_date:
				mDataType = DATA_TYPE.label_date;
				break;

			case single_url:
				mDataType = DATA_TYPE.single_url;
				break;

			case single_tel:
				mDataType = DATA_TYPE.single_tel;
				break;
			// Under other menu types mDataType keeps the previous container's type, and the
			// content end handler tags its DataSet with that.
			case content:
				if (mMenuType == MENU_TYPE.photogallery_1) {
					mDataType = DATA_TYPE.content;
				}
				break;
			case view_type:
				mDataType = DATA_TYPE.view_type;
				break;
			default:
				break;
			}
		} catch (Exception ep) {
			EBookUtil.LogE(TAG, "error startElement " + ep.getMessage());

		}

	}

	public void characters(char ch[], int start, int length) {

		if (!mShouldGet) {
			return;
		}

		if (elName != null) {
			mData.append(ch, start, length);
		}
	}

	public void endElement(String uri, String elName, String qName) {
		if (!mShouldGet) {
			return;
		}
		try {
			String data = mData.toString();
			EBookUtil.LogI(TAG, this.elName + " : " + data);

			// This is the parameter, the name of the ending tag; the elName field only feeds the
			// log line above.
			DATA_TYPE ele = DATA_TYPE.valueOf(elName);
			switch (ele) {
			case single_label:
				EBookData.getIns().getEnterDataList()
						.add(new DataBase(DATA_TYPE.single_label, data));
				break;
			case single_data:
				EBookData.getIns().getEnterDataList()
						.add(new DataBase(DATA_TYPE.single_data, data));
				break;
			// The full path goes into the image pool, while the list entry gets the value
			// EnterpriseUtil.getOnlyFileName derives from it.
			case single_img:
				if (mImgPool.equals("")) {
					mImgPool += data;
				} else {
					mImgPool += SPLIT + data;
				}

				String imgFile = EnterpriseUtil.getOnlyFileName(data);
				EBookData.getIns().getEnterDataList()
						.add(new DataBase(DATA_TYPE.single_img, imgFile));
				break;

			case address_text:
				EBookData.getIns().getEnterDataList()
						.add(new DataBase(DATA_TYPE.address_text, data));
				break;
			case address2_text:
				EBookData.getIns().getEnterDataList()
						.add(new DataBase(DATA_TYPE.address2_text, data));
				break;

			case single_url:
				EBookData.getIns().getEnterDataList()
						.add(new DataBase(DATA_TYPE.single_url, data));
				break;
			case single_tel:
				EBookData.getIns().getEnterDataList()
						.add(new DataBase(DATA_TYPE.single_tel, data));
				break;

			case content:
				EBookData.getIns()
						.getEnterDataList()
						.add(new DataSet(mDataType, mFirstData, data));
				break;
			// Added only for the two photo gallery menu types, each tagged with the constant named
			// by the tag itself, which valueOf above has already accepted.
			case view_type:
			case title:
			case idx:
			case img2:
			case image_url:
			case image_url2:
				if (mMenuType == MENU_TYPE.photogallery_0
						|| mMenuType == MENU_TYPE.photogallery_1) {
					EBookData.getIns().getEnterDataList()
							.add(new DataBase(DATA_TYPE.valueOf(elName), data));
				}
				break;
			// A label is not listed by itself; it waits in mFirstData for a following date or
			// content element.
			case label:
				mFirstData = data;
				break;
			case single_zip:
				EBookData.getIns().getEnterDataList()
						.add(new DataBase(DATA_TYPE.single_zip, data));
				break;

			case single_address:
				EBookData.getIns().getEnterDataList()
						.add(new DataBase(DATA_TYPE.single_address, data));
				break;
			case single2_address:
				EBookData.getIns().getEnterDataList()
						.add(new DataBase(DATA_TYPE.single2_address, data));
				break;
			case uptime:
				mUptimeNew = data;
				EBookData.getIns().getEnterDataList()
						.add(new DataBase(DATA_TYPE.uptime, data));
				break;

			case img:
				// Gallery menus keep the image itself; image sets only remember its file name
				if (mMenuType == MENU_TYPE.photogallery_0
						|| mMenuType == MENU_TYPE.photogallery_1) {
					EBookData.getIns().getEnterDataList()
							.add(new DataBase(DATA_TYPE.valueOf(elName), data));
				}
				// Inside an image set the full path joins the pool, and the reduced name waits in
				// mFirstData for the next img_text, which emits the ImgFirstSet pair.
				if (mDataType == DATA_TYPE.img_set_first) {
					mFirstData = data;

					if (mImgPool.equals("")) {
						mImgPool += data;
					} else {
						mImgPool += SPLIT + data;
					}

					mFirstData = EnterpriseUtil.getOnlyFileName(mFirstData);
				}

				break;
			case img_text:
				if (mDataType == DATA_TYPE.img_set_first) {
					EBookData
							.getIns()
							.getEnterDataList()
							.add(new ImgFirstSet(DATA_TYPE.img_set_first,
									mFirstData, data));
				}
				break;

			// A date outside a label_date container is ignored; inside one it pairs with the last
			// label.
			case date:
				if (mDataType == DATA_TYPE.label_date) {
					EBookData.getIns()
							.getEnterDataList()
							.add(new LabelDate(DATA_TYPE.label_date, mFirstData,
									data));
				}

				break;

			case single_title:
				EBookData.getIns().getEnterDataList()
						.add(new DataBase(DATA_TYPE.single_title, data));
				break;

			// The latitude waits in mFirstData; the next longitude end builds one LatLong of type
			// address_xy, pairing with whatever mFirstData last held.
			case single_lat:
			case latitude:
				mFirstData = data;
				break;
			case single_lng:
			case longitude:
				EBookData.getIns().getEnterDataList()
						.add(new LatLong(DataManager.DATA_TYPE.address_xy, mFirstData, data));
				break;
			case single_idx:
				EBookData.getIns().getEnterDataList()
						.add(new DataBase(DATA_TYPE.single_idx, data));
				
				break;
				
			case single_name:
				EBookData.getIns().getEnterDataList()
				.add(new DataBase(DATA_TYPE.single_name, data));

				break;
			case key_name:
				EBookData.getIns().getEnterDataList()
				.add(new DataBase(DATA_TYPE.key_name, data));
				break;
			case name:
				EBookData.getIns().getEnterDataList()
				.add(new DataBase(DATA_TYPE.name, data));
				break;
			case single_content1:
				EBookData.getIns().getEnterDataList()
				.add(new DataBase(DATA_TYPE.single_content1, data));
				break;
			case single_content2:
				EBookData.getIns().getEnterDataList()
				.add(new DataBase(DATA_TYPE.single_content2, data));
				break;
			case single_detail:
				EBookData.getIns().getEnterDataList()
				.add(new DataBase(DATA_TYPE.single_detail, data));
				break;
			case tel:
				EBookData.getIns().getEnterDataList()
				.add(new DataBase(DATA_TYPE.tel, data));
				break;
			case icon:
				EBookData.getIns().getEnterDataList()
				.add(new DataBase(DATA_TYPE.icon, data));
				break;

			default:
				break;
			}

		} catch (Exception e) {
			EBookUtil.LogE(TAG, "error endElement " + e.getMessage());
		}

		this.elName = null;
		try {
			mData.delete(0, mData.length());
		} catch (Exception ex) {
		}

	}

	public boolean isSameUptime() {
		return !mShouldGet;
	}

	public String getUptimePre() {
		return mUptimePre;
	}

	public String getUptimeNew() {
		return mUptimeNew;
	}

	/**
	 * Gives a string from "1" to "1000000", since nextInt(1000000) yields 0 to 999999 before the +
	 * 1.
	 */
	public void setUptimeNewRandom() {
		Random r = new Random();
		mUptimeNew = "" + (r.nextInt(1000000) + 1);
	}

	/**
	 * Empty string when no image was seen, otherwise the paths joined by SPLIT in document order.
	 */
	public String getImgPool() {
		return mImgPool;
	}
}
