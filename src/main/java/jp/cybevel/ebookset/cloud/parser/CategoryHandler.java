/*
 * Builds the shared category map and depth table from a category list; the constructor empties
 * both. Each record's fields gather in mCategoryInfo, and the depth element closes the record. So
 * depth must come after idx and the other fields in each category.
 */
package jp.cybevel.ebookset.cloud.parser;

import java.util.ArrayList;
import java.util.HashMap;

import jp.cybevel.ebookset.cloud.data.EBookData;

import org.xml.sax.helpers.DefaultHandler;

public class CategoryHandler extends DefaultHandler {

	final String TAG = "CtegoryHandler";

	StringBuilder mData = null;

	HashMap<String, String> mCategoryInfo = null;

	public CategoryHandler() {

		mData = new StringBuilder();
		mCategoryInfo = new HashMap<String, String>();
		EBookData.getIns().getCategoryList().clear();
		EBookData.getIns().getCategoryDepTable().clear();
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

			switch (EBookData.CategoryElement.valueOf(localName)) {
			case response:
				break;
			case category: {

				break;
			}
			case depth:
				String depthStr = mData.toString().trim();
				// A non-numeric depth throws here, before anything is stored, and that record's
				// fields carry over into the next one.
				int depth = Integer.parseInt(depthStr);

				mCategoryInfo.put(localName, depthStr);

				EBookData.getIns().setCategoryDepth(depth);

				String idx = mCategoryInfo.get(EBookData.CategoryElement.idx.toString());

				ArrayList<String> arCatIdxList = EBookData.getIns()
						.getCategoryDepTable().get(depth);
				if (arCatIdxList == null) {
					arCatIdxList = new ArrayList<String>();
					EBookData.getIns().getCategoryDepTable()
							.put(depth, arCatIdxList);
				}
				// Example: depth "2" and idx "15" append "15" to the list for depth 2, creating
				// that list first if absent.
				arCatIdxList.add(idx);

				EBookData.getIns().getCategoryList().put(idx, mCategoryInfo);
				mCategoryInfo = null;
				mCategoryInfo = new HashMap<String, String>();

				break;

			default:
				mCategoryInfo.put(localName, mData.toString().trim());
				break;
			}

		} catch (Exception e) {
		} finally {

			mData.delete(0, mData.length());

		}
	}

}
