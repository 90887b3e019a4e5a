/*
 * Parses a search response into EBookDataViewer's search maps, keyed by page index. Before
 * response_line, each Page registers a page with its SearchPageInfo and empty rect and text lists,
 * and its Glyph elements add SearchRects. After response_line, Page only selects the current page
 * and Text elements append snippets. The hit count needs rects, so the rect section must come
 * before response_line.
 */
package jp.cybevel.ebookset.cloud.parser;

import java.util.ArrayList;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer.SearchElement;
import jp.cybevel.ebookset.cloud.data.SearchPageInfo;
import jp.cybevel.ebookset.cloud.data.SearchRect;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class SearchHandler extends DefaultHandler{
	final String TAG = "SearchHandler";

	StringBuilder mData = new StringBuilder();
	boolean mIsGet = false;
	String mCurEleName;
	int mWordSize;
	int mCurPage;
	boolean mIsText = false;
	int mTextCnt;
	String mCurWord;

	public SearchHandler(int wordSize, String word) {
		mWordSize = wordSize;
		
		EBookDataViewer.getIns().clearSearchInfo();
		
		mIsText = false;
		mCurWord = word;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes){
		mCurEleName = localName;
		// mIsGet is cleared on every opening tag and set only for Text, so only Text content
		// reaches the buffer.
		mIsGet = false;

		try
		{
			switch(SearchElement.valueOf(localName))
			{
				case response_line:
					mIsText = true;
					break;

				case Text:
					mIsGet = true;
					break;

				case Page:
					if(!mIsText){
						// Attribute 0 is a page id turned into a page index, and attributes 1 and
						// 2 become the SearchPageInfo.
						int pageIdx = EBookDataViewer.getIns().getPageIdx(attributes.getValue(0));
						mCurPage = pageIdx;
						EBookDataViewer.getIns().getSearchPageList().add(mCurPage);
						EBookDataViewer.getIns().getSearchPageInfoMap().put(mCurPage,
								new SearchPageInfo(Float.parseFloat(attributes.getValue(1)),Float.parseFloat(attributes.getValue(2))));
						EBookDataViewer.getIns().getSearchRectMap().put(mCurPage, new ArrayList<SearchRect>());
						EBookDataViewer.getIns().getSearchTextMap().put(mCurPage, new ArrayList<String>());
					}else{
						mCurPage = Integer.valueOf(EBookDataViewer.getIns().getPageIdx(attributes.getValue(0)));
						mTextCnt = 0;
					}
					break;
					
				case Glyph:
					// SearchRect takes attributes 2, 3 and 4 and then 1, in that order. A
					// non-numeric attribute throws and is only logged.
					EBookDataViewer.getIns().getSearchRectMap().get(mCurPage).add(
							new SearchRect(Float.parseFloat(attributes.getValue(2)),Float.parseFloat(attributes.getValue(3)),
									Float.parseFloat(attributes.getValue(4)),Float.parseFloat(attributes.getValue(1))));
					break;
			}
		} catch (Exception e)
		{
			EBookUtil.LogE(TAG, "startElement error " + e.getMessage());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length){
		if(mIsGet){ mData.append(ch, start, length); }
	}

	@Override
	public void endElement(String uri, String localName, String qName){
		try
		{
			switch(SearchElement.valueOf(localName))
			{
				case Text:
					ArrayList<String> textList = EBookDataViewer.getIns().getSearchTextMap().get(mCurPage);
					// In text mode a page may have no text list yet, so one is created on demand.
					if(textList == null){
						EBookDataViewer.getIns().getSearchTextMap().put(mCurPage, new ArrayList<String>());
						textList = EBookDataViewer.getIns().getSearchTextMap().get(mCurPage);
					}
					textList.add(mData.toString().trim());
					mTextCnt++;
					break;
					
				case Page:
					int size;
					if(!mIsText){
						// Hits are rects divided by word size. For example, 6 rects with a word
						// size of 3 give 2 hits. A word size of 0 throws and is only logged.
						size = EBookDataViewer.getIns().getSearchRectMap().get(mCurPage).size()/mWordSize;
						EBookDataViewer.getIns().getSearchPageInfoMap().get(mCurPage).setResultCnt(size);
					}else{
						size = EBookDataViewer.getIns().getSearchRectMap().get(mCurPage).size()/mWordSize;
						// fill missing text entries with the search word so they match the hit count
						if(size > mTextCnt){
							// For example, with 2 hits and 1 Text element, one copy of the search
							// word is added.
							int addCnt = size - mTextCnt;
							textList = EBookDataViewer.getIns().getSearchTextMap().get(mCurPage);
							if(textList == null){
								EBookDataViewer.getIns().getSearchTextMap().put(mCurPage, new ArrayList<String>());
								textList = EBookDataViewer.getIns().getSearchTextMap().get(mCurPage);
							}
							for(int i = 0; i < addCnt; i++){
								textList.add(mCurWord);
							}
						}
					}
					break;
			}
		}catch(Exception e){
			EBookUtil.LogE(TAG, "endElement error " + e.getMessage());
		}
		finally
		{
			mData.delete(0,mData.length());
		}
	}
}
