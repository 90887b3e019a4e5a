/*
 * Builds the shared movie list from a SAX stream. The constructor empties the movie map and index
 * list in EBookData. Field elements fill a per-movie map keyed by element name, and each closing
 * movie tag files that map under its trimmed idx.
 */
package jp.cybevel.ebookset.cloud.parser;

import java.util.HashMap;

import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookData.MovieElement;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.xml.sax.helpers.DefaultHandler;

public class MovieHandler extends DefaultHandler{
	final String TAG = "MovieHandler";

	StringBuilder mData = new StringBuilder();
	HashMap<String, String> mMovieInfo;
	
	public MovieHandler() {
		EBookData.getIns().getMovieList().clear();
		EBookData.getIns().getMovieIdxList().clear();
		mMovieInfo = new HashMap<String, String>();
	}

	@Override
	public void characters(char[] ch, int start, int length){
		mData.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName){
		try {
			String movieIdx = null;
			String thumbIdx = null;
			
			switch(MovieElement.valueOf(localName))
			{
				case movie: 
					movieIdx = mMovieInfo.get(MovieElement.idx.toString());
					thumbIdx = mMovieInfo.get(MovieElement.thumb.toString());
					// A movie with a missing or empty idx is dropped. A repeated idx replaces the
					// map but adds a second index entry, so the list keeps document order.
					if(movieIdx != null && !"".equals(movieIdx)){
						movieIdx = movieIdx.trim();
						EBookData.getIns().getMovieList().put(movieIdx, mMovieInfo);
						EBookData.getIns().getMovieIdxList().add(movieIdx);
					}
					mMovieInfo = null;
					// A fresh map is needed because the previous one is now held by EBookData's
					// movie list.
					mMovieInfo = new HashMap<String, String>();
					break;
				case uptime:
					EBookData.setUptimeMovie(mData.toString().trim());
					break;
				case idx:
				case thumb:
				case title:
				case url:
				case date:
					mMovieInfo.put(localName, mData.toString().trim());
					break;
			}
			EBookUtil.LogI(TAG, " END " + localName + " " + mData.toString());
		}catch(Exception e){
		}finally{
			mData.delete(0,mData.length());
		}
	}
}
