/*
 * Parses a board listing into BoardData records in the shared EBookData board list, which the
 * constructor empties first. Child elements fill per-record fields. The closing board element
 * builds one BoardData from those fields and then resets them. It uses the constructor with
 * content and comment count when EBookData.IS_BOARD_CONTENT is set. The total_page and uptime
 * values go straight to EBookData statics.
 */
package jp.cybevel.ebookset.cloud.parser;

import java.util.ArrayList;

import jp.cybevel.ebookset.cloud.data.BoardData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.helpers.DefaultHandler;

public class BoardListHandler extends DefaultHandler {

	final String TAG = "BoardListHandler";

	StringBuilder mData = null;

	private int mIdx = 0;
	private String mViewType = "";
	private String mCnt = "0";
	private String mTitle = "";
	private String mDate = "";
	private String mContent = "";
	private ArrayList<String> mArImage = null;
	private ArrayList<String> mArImageUrl = null;

	public BoardListHandler() {
		mData = new StringBuilder();

		EBookData.getIns().getBoardList().clear();

		clearEle();
	}

	private void clearEle() {
		mIdx = 0;
		mViewType = "";
		mCnt = "0";
		mTitle = "";
		mDate = "";
		mContent = "";
		// Fresh lists are made rather than clearing the old ones, so lists already passed to a
		// BoardData are left as they are.
		mArImage = new ArrayList<String>();
		mArImageUrl = new ArrayList<String>();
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
			// valueOf throws for names outside BoardElement; the exception is swallowed and
			// finally still empties the buffer, so unknown tags are ignored.
			switch (EBookData.BoardElement.valueOf(localName)) {
			case idx:
				// For example " 12 " trims to 12; a non-numeric value throws and mIdx keeps its
				// current value.
				mIdx = Integer.parseInt(mData.toString().trim());
				break;
			case comment_cnt:
				mCnt = mData.toString().trim();
				break;
			case title:
				mTitle = mData.toString().trim();
				break;
			case date:
				mDate = mData.toString().trim();
				break;

			case content:
				mContent = mData.toString().trim();
				break;
			case img_src:
				mArImage.add(mData.toString().trim());
				break;
			case img_url:
				mArImageUrl.add(mData.toString().trim());
				break;
			case board: 
				if(!EBookData.IS_BOARD_CONTENT){
					BoardData boardEl = new BoardData(mIdx, mTitle, mDate,
							mArImage, mArImageUrl);

					EBookData.getIns().getBoardList().add(boardEl);
				}else{
					BoardData boardEl = new BoardData(mIdx, mTitle, mDate,mContent,
							mArImage, mArImageUrl, mCnt);

					EBookData.getIns().getBoardList().add(boardEl);
				}
			
				
				clearEle();
				break;
				
			case total_page:
				EBookData.setTotalBoardPage(Integer.parseInt(mData.toString().trim()));
				break;
				
			case uptime:
				EBookData.setUptimeNews(mData.toString().trim());
				break;
				
			case view_type:
				mViewType = mData.toString().trim();
				break;

			default:
				break;
			}
			String logStr = " END " + localName + " "  + mData.toString();
			EBookUtil.LogI(TAG, logStr);
		} catch (Exception e) {
		} finally {
			mData.delete(0, mData.length());
		}
	}


}
