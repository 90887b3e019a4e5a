/*
 * Downloads one EPUB book in the background, unpacks it and records its structure for the reader.
 * doInBackground chains the steps through one boolean: fetch the archive from the URL stored in
 * the shared book list, unzip it, locate the package (.opf) file, then let processBook read the
 * spine order, layout flags, navigation links and page titles and pass them to EPubDBManager. The
 * fields mOpfFile, mIsFind and mNavPage carry results between the parsing helpers, so processBook
 * resets them and must call readXML before processNav. A horizontal progress dialog tracks the
 * work, and the handler receives 100000 on success or 100001 on failure.
 */
package jp.cybevel.ebookset.cloud.epubtask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubdata.EPubFileData;
import jp.cybevel.ebookset.cloud.epubdata.EPubNavData;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EPubImportTask extends AsyncTask<String, Integer, Boolean> {
    private String		TAG = "EPubImportTask";
    private Context 	mContext;	   // コンテキスト
    private Handler   	mHandler;      // hundler
    private ProgressDialog mProgress;

    /**
     * Running total shown in the dialog; normal updates add to it rather than set it.
     */
    private int 	mProValue;
    private String	mCode;
    /**
     * One-shot mode consumed by the next delivered progress update, which then rescales the dialog
     * instead of adding and switches back to NORMAL.
     */
    private PRO_TYPE mProType;
    
	private String			mTitle;
	private String			mUptime;
    
    private enum PRO_TYPE {
    	NORMAL, 
    	SET_DOWNLOAD, 
    	SET_PROCESS
    };
    
    /*
     * コンストラクタ
     */
    public EPubImportTask(
    	Context context, 
    	Handler hdlr, 
    	String title, 
    	String uptime
    ) {
        mContext = context;
        mHandler = hdlr;       
        
        mProgress = new ProgressDialog(mContext);
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setCancelable(false);
        // The initial scale of 9 holds only until the first download update rescales the dialog.
        mProgress.setMax(9);
        mProValue = 0;
        mTitle = title;
        mUptime = uptime;
        mProType = PRO_TYPE.NORMAL;
    }
    
    @Override 
    protected void onPreExecute() { // 事前処理
    	
    	EPubUtil.LogI(TAG, "onPreExecute()");
    	super.onPreExecute();   	
    	mProgress.show();
        
    }
   
    @Override 
    protected void onProgressUpdate(Integer ... progress) {
 
    	// The mode is read on the UI thread when the update is delivered, so it applies to the
    	// first update processed after doInBackground sets it. That update's value is used only
    	// for the rescale.
    	if(mProType == PRO_TYPE.SET_DOWNLOAD){
    		// Doubling the content length reserves the first half of the bar for the download: a
    		// 5000-byte file gives max 10000, and each chunk adds its byte count, reaching 5000
    		// when the last byte is written.
    		mProgress.setMax(progress[0]+ progress[0]);	
    		mProgress.setProgress(0);
    		mProValue = 0;
    		mProType = PRO_TYPE.NORMAL;
    		return;
    	} else if(mProType == PRO_TYPE.SET_PROCESS){
    		// After the download the scale becomes 14 with progress at 7, again half full.
    		// processBook's six later increments bring it to 13 on a full run.
    		mProgress.setMax(14);	
    		mProgress.setProgress(7);
    		mProValue = 7;
    		mProType = PRO_TYPE.NORMAL;
    		return;
    	}
    	
    	mProValue  = mProValue + progress[0];
    	mProgress.setProgress(mProValue);	
    	
    	super.onProgressUpdate(progress);
    }
    
    
    /**
     * mOpfFile and mIsFind hold findOpf's search state. mNavPage is set by readXML or
     * readXMLAddTag and read later by processNav.
     */
    File	mOpfFile = null;
    boolean	mIsFind = false;
    String	mNavPage = null;
    int		mMax;
    
    @Override
    protected Boolean doInBackground(String ... params) { // バックグラウンド処理
  
    	// params[0] is the book code; it keys the book list, the storage directories and every
    	// database insert.
    	mCode = params[0];
    	// Fixed-layout flag and screen mode are reset before any work so values from a previously
    	// imported book don't carry over; processBook sets them again from the package file.
    	EPubTask.setIsFixed(false);
    	EPubDataViewer.setScreenMode(10002);
    	
    	EPubTask.checkCodeDir(mContext, mCode);
    	
    	// Each stage runs only if every earlier one succeeded; the first failure skips the rest
    	// and becomes the result.
    	boolean ret = EPubTask.checkDir(mContext, mCode);
    	if(ret){
    		ret = downloadEPub(EPubTask.getCurrentEpubFile());
    		// Set after the download finishes so the publishProgress(1) that follows the unzip
    		// rescales the dialog to its second half instead of adding 1.
    		mProType = PRO_TYPE.SET_PROCESS;
    	}

    	if(ret){
    		EPubUtil.unzip(EPubTask.getCurrentEpubFile(), EPubTask.getCurrentEpubDir());  		
    		this.publishProgress(1);
    	}
 	
    	
    	if(ret){
    		ret = processBook();
    	}
    
    	if(ret){
    		// Database records are written only after processing succeeds.
    		EBookDBManager.getInstance(mContext).insertMyLibEpub(mCode, mTitle);
    		EBookDBManager.getInstance(mContext).insertUptime(mCode, mUptime);
    		EBookDBManager.getInstance(mContext).insertNewExc(mCode);
    		// Updating the in-memory book list is best effort: a failure here is logged and the
    		// task still reports success.
    		try{
    			HashMap<String, String> imap = EBookData.getIns().getBookList().get(mCode);
    			imap.put(EBookData.BookListElement.updowntime.toString(), mUptime);
    		} catch (Exception e){
    			EBookUtil.LogE(TAG, "error put updowntime "  +  e.getMessage());
    		}
    	}
 
    	return ret;
    }
    
    private boolean downloadEPub(File file){
    	
    	boolean ret = false;
    	
    	EBookDataViewer ds = EBookDataViewer.getIns();	    	
    	// The download URL comes from the mainData entry of this book's map in the shared book
    	// list.
    	HashMap<String, String> imap = EBookData.getIns().getBookList().get(mCode);   
    	
    	String url = imap.get(EBookData.BookListElement.mainData.toString());
    	HttpURLConnection con = ds.makeConnection(url, "POST");
    	// A null connection from makeConnection counts as a failed download.
    	if(con == null){
    		EBookUtil.LogE(TAG, "epub book " + mCode + " conn is null ");
    		return ret;
    	} else {
    		try{
    			con.connect();
    			if(con.getResponseCode() == HttpURLConnection.HTTP_OK){
    				// getContentLength is -1 when the server sends no length; mMax is only set for
    				// a positive length, but the value is published either way.
    				int len = con.getContentLength();
    				if(len > 0){
    					mMax = len; 
    				}
    				// publishProgress(len) in SET_DOWNLOAD mode sets the scale, and the loop's
    				// calls then add each chunk's byte count.
    				mProType = PRO_TYPE.SET_DOWNLOAD;
    	    		this.publishProgress(len);
    				InputStream in = con.getInputStream();
    				FileOutputStream ws = new FileOutputStream(file);
    				byte[] buff = new byte[2048];
    				int readlen = 0;
    				// Copies in 2048-byte chunks until end of stream, writing only the readlen
    				// bytes actually filled on each pass.
    				while((readlen = in.read(buff)) != -1){
    					ws.write(buff, 0, readlen);
    					this.publishProgress(readlen);
    				}		
    				ws.flush();
    				in.close();
    				ws.close();
    				con.disconnect();
    				// Success requires a 200 response and a complete copy; any exception in
    				// between leaves ret false.
    				ret = true;
    	        } else {
    	        	EBookUtil.LogE(TAG, "down epub book num " + mCode + " result is not ok");
    	        }
    		} catch (Exception e){
    			EBookUtil.LogE(TAG, "error downloadEPub " + e.getMessage());
    		}
    	}
    	if(ret)
    		EBookUtil.LogI(TAG, "down epub file");
    	
    	return ret;
    }
    
    @Override
    protected void onPostExecute(Boolean result) { // 事後処理 , バックグラウンド処理の戻り値を引数として受け取る。
	
    	EPubUtil.LogI(TAG, "onPostExecute()");
    	// Dismissed and dropped on the UI thread so the dialog does not outlive the task.
    	mProgress.dismiss();
    	mProgress = null;
    	
    	if(result){
    		mHandler.sendEmptyMessage(100000);
    	} else {
    		mHandler.sendEmptyMessage(100001);    		
    	}

    	super.onPostExecute(result);
    }

    
 // opfファイル検索
	public void findOpf(File  origin){
		// Once a file has been found, nested calls return at once, but the loop at the current
		// level continues, so a later .opf in the same directory replaces the earlier one. Callers
		// must clear mIsFind and mOpfFile first.
		if(mIsFind) 
			return;
		
		final File[] files = origin.listFiles();
		for (File file : files ) {
			if(file.isFile()){
				String fname = file.getName();
				// index > 0 requires a name before the dot, so a file named just ".opf" is
				// ignored; the extension match is case-sensitive.
				int index = fname.lastIndexOf(".");
				String result = "";
				if(index > 0){
					result = fname.substring(index + 1);
					if(result.equals("opf")){
						mIsFind = true;
						mOpfFile = file;
					}
				}
			} else {
				// Directories are searched depth-first in listFiles order.
				findOpf(file);
			}
		}
	}	

	private boolean processBook(){		
		
		EPubTask.checkDir(mContext, mCode);
		ArrayList<String>	nodes = null;
		boolean	ret = false;
		mOpfFile = null;
		mIsFind = false;
		findOpf(EPubTask.getCurrentEpubDir());	
		publishProgress(1);

		if(mOpfFile == null){
			return ret;
		}
		
		EPubUtil.LogI(TAG, "opf file " + mOpfFile.getAbsolutePath());
		ArrayList<String>	cssnodes = null;
		// Path of the .opf relative to the unpacked book, used as the base for every href inside
		// it. Example: "/OEBPS/content.opf" gives first 0, last 6 and dir "OEBPS"; "/content.opf"
		// has first equal to last, so dir stays null; "/a/b/x.opf" gives "a/b".
		String path = mOpfFile.getAbsolutePath().substring(EPubTask.getCurrentEpubDir().getAbsolutePath().length());
		EPubUtil.LogI(TAG, "add dir : " + path);
		String dir = null;
		int first = path.indexOf("/");
		int last = path.lastIndexOf("/");
		if(first != last){
			dir = path.substring(first + 1, last);
			EPubUtil.LogI(TAG, "dir name : " + dir);		
		}
		// Plain tag names are tried first. If the spine yields nothing, readXMLAddTag retries with
		// "opf:"-prefixed names, because the default non-namespace-aware parser matches tags by
		// their qualified name. Either call also sets mNavPage for processNav.
		nodes = readXML(mOpfFile);
		if(nodes == null){
			nodes = readXMLAddTag(mOpfFile, "opf");		
		}

		if(nodes == null){
			return ret;
		}
		publishProgress(1);
		
		boolean isFixed = isFixedLay(mOpfFile);
		boolean isLand = isLand(mOpfFile);
		EPubTask.setIsFixed(isFixed);
		
		// Only a landscape orientation changes the mode, from the 10002 set at the start to 10001.
		if(isLand)
			EPubDataViewer.setScreenMode(10001);
		
		// A missing nav file is only logged; the book still imports, and navRet is stored with the
		// library entry.
		boolean navRet = processNav(dir);
		publishProgress(1);
		if(!navRet){
			EPubUtil.LogE(TAG, "do not find nav file");
		}

		// processFileData clears nodes, so unless stylesheets are found the list stays empty and
		// the scan below does nothing.
		ret = processFileData(dir, nodes);
		publishProgress(1);
		EPubDBManager.getInstance(mContext).insertMyLib(mCode, ret, navRet, isFixed,isLand);
		publishProgress(1);
		// nodes now receives the text of each stylesheet, read from disk by getCssPath.
		cssnodes = readCSS(mOpfFile);
		if(cssnodes != null){
			nodes = getCssPath(dir, cssnodes);
			cssnodes.clear();
		}

		if(nodes != null){
			// For each stylesheet, the first "html" and first "body" occurrence is cut up to the
			// next "}" and logged; a rule containing vertical-rl stops the scan. Nothing else is
			// recorded from it.
			for(int i = 0;i<nodes.size();i++){
				String css = nodes.get(i);
				int index = css.indexOf("html");
				if(index > -1){
					int last_index = css.indexOf("}", index);
					String text = css.substring(index, last_index);
					EPubUtil.LogI(TAG, "HTML text : " + text);
					if(text.indexOf("vertical-rl") > -1)
						break;	
				}
				index = css.indexOf("body");
				if(index > -1){
					int last_index = css.indexOf("}", index);
					String text = css.substring(index, last_index);
					EPubUtil.LogI(TAG, "HTML body : " + text);
					if(text.indexOf("vertical-rl") > -1)
						break;	
				}
			}					
			nodes.clear();
		}
		publishProgress(1);
		
		return ret;
	}
	
	private String getTagValue(Element e, String tagName, String attriType){
		// Prefix match on the tag name; the result is null only when it doesn't match. A missing
		// attribute comes back from getAttribute as an empty string, not null.
		if(e.getTagName().startsWith(tagName)){
			return e.getAttribute(attriType);			
		} else
			return null;
	}
    
	/**
	 * Returns true only when the first meta whose property attribute contains "orientation" has
	 * text containing "land". That first match decides either way, and parse errors give false.
	 */
	private boolean isLand(File opf){
		boolean ret = false;
		try {

			DocumentBuilderFactory factory =
					DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(opf);
			NodeList nl = document.getElementsByTagName("meta");
			Element element;
			String tmpVal = "";
			document.getDocumentElement().normalize();

			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				if(n.getNodeType() != Node.ELEMENT_NODE)
					continue;

				element = (Element)n;
				tmpVal = getTagValue(element, "meta", "property");
				if(tmpVal == null)
					continue;

				EPubUtil.LogI(TAG, "property = " + tmpVal);

				if(tmpVal.contains("orientation")){
					tmpVal = element.getTextContent();
					if(tmpVal != null && tmpVal.contains("land")){
						ret = true;
						EPubUtil.LogI(TAG, "property orientation land!!! ");
						break;
					} else {
						ret = false;
						break;
					}
				} 
			}	
		} catch (Exception e) {
			ret = false;
			EPubUtil.LogE(TAG, "processMeta isLand error " + e.getMessage());
		}

		return ret;
	}

	 
	/**
	 * True when any meta has a property containing "viewport" or a content attribute starting with
	 * "namo" after trimming and lower-casing. The first hit ends the scan, and parse errors give
	 * false.
	 */
	private boolean isFixedLay(File opf){
		boolean ret = false;
		try {

			DocumentBuilderFactory factory =
					DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(opf);
			NodeList nl = document.getElementsByTagName("meta");
			Element element;
			String tmpVal = "";
			document.getDocumentElement().normalize();

			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				if(n.getNodeType() != Node.ELEMENT_NODE)
					continue;

				element = (Element)n;
				tmpVal = getTagValue(element, "meta", "property");
				if(tmpVal != null){
					EPubUtil.LogI(TAG, "property = " + tmpVal);

					if(tmpVal.contains("viewport")){
						ret = true;
						EPubUtil.LogI(TAG, "property contains viewport!!! ");
						break;
					}
				} 

				// Checked even when a property was present but didn't match, so one meta can
				// qualify through either attribute.
				tmpVal = getTagValue(element, "meta", "content");
				if(tmpVal == null)
					continue;

				if(tmpVal.toLowerCase().trim().startsWith("namo")){
					ret = true;
					EPubUtil.LogI(TAG, "content contains namo!!! ");
					break;
				}
			}	
		} catch (Exception e) {
			ret = false;
			EPubUtil.LogE(TAG, "processMeta error " + e.getMessage());
		}

		return ret;
	}

	/**
	 * Collects manifest hrefs whose extension is exactly "css", in manifest order. Returns null
	 * when there are none or parsing fails before any was found.
	 */
	private ArrayList<String> readCSS(File opf){

		ArrayList<String> ret = new ArrayList<String>();

		try {

			DocumentBuilderFactory factory =
					DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(opf);
			NodeList nl = document.getElementsByTagName("item");
			Element element;
			String tmpVal = "";
			document.getDocumentElement().normalize();

			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				if(n.getNodeType() != Node.ELEMENT_NODE)
					continue;

				element = (Element)n;
				tmpVal = getTagValue(element, "item", "href");
				if(tmpVal != null){
					EPubUtil.LogI(TAG, "href = " + tmpVal);
				} else {
					continue;
				}

				int index = tmpVal.lastIndexOf(".");
				if(index > 0){
					String result = tmpVal.substring(index + 1);
					if(result.equals("css")){
						ret.add(tmpVal);
						EPubUtil.LogI(TAG, "add css " + tmpVal);
					}
				}
			}	
		} catch (Exception e) {
			EPubUtil.LogE(TAG, "readCSS error " + e.getMessage());
		}

		if(ret.size() < 1){
			return null;
		} else {
			return ret;
		}
	}

	/**
	 * Returns the hrefs of the spine's items in reading order, or null when none resolve. Each
	 * itemref idref is matched against manifest item ids, and idrefs with no matching item are
	 * skipped.
	 */
	private ArrayList<String> readXML(File opf){

		ArrayList<String> 	hrefarray = new ArrayList<String>();
		ArrayList<String>	idarray = new ArrayList<String>();

		try {

			DocumentBuilderFactory factory =
					DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(opf);
			NodeList nl = document.getElementsByTagName("itemref");
			Element element;

			String tmpVal = "";
			document.getDocumentElement().normalize();

			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				if(n.getNodeType() != Node.ELEMENT_NODE)
					continue;

				element = (Element)n;
				tmpVal = getTagValue(element, "itemref", "idref");
				if(tmpVal != null){
					EPubUtil.LogI(TAG, "idref = " + tmpVal);
					idarray.add(tmpVal);
				}
			}
			nl = document.getElementsByTagName("item");
			document.getDocumentElement().normalize();
			int nodeSize = nl.getLength();
			int size = idarray.size();
			// intArray holds indices of manifest items not yet matched, so each item is used at
			// most once and later searches scan fewer entries. Example: spine [c2, c1] and items
			// [c1, c2]: c2 matches index 1, leaving [0], then c1 matches index 0, giving [href of
			// c2, href of c1].
			ArrayList<Integer> intArray = new ArrayList<Integer>();
			for(int i=0;i<nodeSize;i++){	
				intArray.add(i);
			}
			for(int i=0;i<size;i++){
				String compId = idarray.get(i);
				int remSize = intArray.size();
				for(int j=0;j<remSize;j++){
					Node n = nl.item(intArray.get(j));
					if(n.getNodeType() != Node.ELEMENT_NODE)
						continue;
					element = (Element)n;
					tmpVal = getTagValue(element, "item", "id");
					if(tmpVal != null){
						EPubUtil.LogI(TAG, "id = " + tmpVal);
						if(tmpVal.equals(compId)){
							tmpVal = getTagValue(element, "item", "href");
							if(tmpVal != null){
								hrefarray.add(tmpVal);
								EPubUtil.LogI(TAG, "id = " + compId + " href = " + tmpVal);
							}
							// remove(int) removes by position j, not by the Integer value. The
							// break is required because the list has just shrunk below remSize.
							intArray.remove(j);
							break;
						}		
					}
				}	
			}
			intArray.clear();
			idarray.clear();
			
			for(int i=0;i<hrefarray.size();i++){
				EPubUtil.LogI(TAG, "href data :" + hrefarray.get(i));		
			}
			
			// Cleared before the search so a nav page from an earlier parse cannot survive. The
			// first item whose properties start with "nav" wins.
			mNavPage = null;

			nl = document.getElementsByTagName("item");
			document.getDocumentElement().normalize();

			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				if(n.getNodeType() != Node.ELEMENT_NODE)
					continue;

				element = (Element)n;
				tmpVal = getTagValue(element, "item", "properties");
				if(tmpVal != null){
					if(tmpVal.startsWith("nav")){
						tmpVal = getTagValue(element, "item", "href");
						if(tmpVal != null){
							mNavPage = tmpVal;
							EPubUtil.LogI(TAG, "nav page : " + mNavPage);
							break;
						}
					}
				}
			}	
		} catch (Exception e) {
			EPubUtil.LogE(TAG, "readXML error " + e.getMessage());
		}

		if(hrefarray.size() < 1){
			return null;
		} else {
			return hrefarray;
		}
	}
	
	/**
	 * Same as readXML, but every tag name carries the prefix add, e.g. "opf:itemref" and
	 * "opf:item" for add "opf"; it also resets and sets mNavPage.
	 */
	private ArrayList<String> readXMLAddTag(File opf, String add){

		ArrayList<String> 	hrefarray = new ArrayList<String>();
		ArrayList<String>	idarray = new ArrayList<String>();

		try {

			DocumentBuilderFactory factory =
					DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(opf);
			NodeList nl = document.getElementsByTagName(add + ":" + "itemref");
			Element element;

			String tmpVal = "";
			document.getDocumentElement().normalize();

			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				if(n.getNodeType() != Node.ELEMENT_NODE)
					continue;

				element = (Element)n;
				tmpVal = getTagValue(element, add + ":" + "itemref", "idref");
				if(tmpVal != null){
					EPubUtil.LogI(TAG, "idref = " + tmpVal);
					idarray.add(tmpVal);
				}
			}
			nl = document.getElementsByTagName(add + ":" + "item");
			document.getDocumentElement().normalize();
			int nodeSize = nl.getLength();
			int size = idarray.size();
			ArrayList<Integer> intArray = new ArrayList<Integer>();
			for(int i=0;i<nodeSize;i++){	
				intArray.add(i);
			}
			for(int i=0;i<size;i++){
				String compId = idarray.get(i);
				int remSize = intArray.size();
				for(int j=0;j<remSize;j++){
					Node n = nl.item(intArray.get(j));
					if(n.getNodeType() != Node.ELEMENT_NODE)
						continue;
					element = (Element)n;
					tmpVal = getTagValue(element, add + ":" + "item", "id");
					if(tmpVal != null){
						if(tmpVal.equals(compId)){
							tmpVal = getTagValue(element, add + ":" + "item", "href");
							if(tmpVal != null){
								hrefarray.add(tmpVal);
								EPubUtil.LogI(TAG, "href = " + tmpVal);
							}
							intArray.remove(j);
							break;
						}		
					}
				}	
			}
			intArray.clear();
			idarray.clear();
			
			for(int i=0;i<hrefarray.size();i++){
				EPubUtil.LogI(TAG, "href data :" + hrefarray.get(i));		
			}
			
			mNavPage = null;

			nl = document.getElementsByTagName(add + ":" + "item");
			document.getDocumentElement().normalize();

			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				if(n.getNodeType() != Node.ELEMENT_NODE)
					continue;

				element = (Element)n;
				tmpVal = getTagValue(element, add + ":" + "item", "properties");
				if(tmpVal != null){
					if(tmpVal.startsWith("nav")){
						tmpVal = getTagValue(element, add + ":" + "item", "href");

						if(tmpVal != null){
							mNavPage = tmpVal;
							EPubUtil.LogI(TAG, "nav page : " + mNavPage);
							break;
						}
					} 
				}
			}	
		} catch (Exception e) {
			EPubUtil.LogE(TAG, "readXML error " + e.getMessage());
		}

		if(hrefarray.size() < 1){
			return null;
		} else {
			return hrefarray;
		}
	}
	
	/**
	 * Returns one entry per a element, in document order, pairing its trimmed text with its href
	 * as written. Returns null when there are none or parsing fails.
	 */
	private ArrayList<EPubNavData> readNav(File nav){

		ArrayList<EPubNavData> ret = new ArrayList<EPubNavData>();

		try {

			DocumentBuilderFactory factory =
					DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(nav);
			NodeList nl = document.getElementsByTagName("a");
			Element element;
			String tmpVal = "";
			String tmpVal2 = "";
			document.getDocumentElement().normalize();

			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				if(n.getNodeType() != Node.ELEMENT_NODE)
					continue;

				element = (Element)n;
				tmpVal = getTagValue(element, "a", "href");
				if(tmpVal != null){
					tmpVal2 = element.getTextContent().trim();
					EPubUtil.LogI(TAG, "href = " + tmpVal + " name = " + tmpVal2);

					EPubNavData nd = new EPubNavData(tmpVal2, tmpVal);
					ret.add(nd);
				}
			}	
		} catch (Exception e) {
			EPubUtil.LogE(TAG, "readXML error " + e.getMessage());
		}

		if(ret.size() > 0){
			return ret;
		} else {
			return null;
		}
	}
	
	/**
	 * Resolves each stylesheet href against the .opf directory and returns each file's content
	 * decoded with the platform default charset. Example: dir "OEBPS" and href "styles/main.css"
	 * read main.css from the book directory's OEBPS/styles folder. It also clears the caller's
	 * list.
	 */
	private ArrayList<String> getCssPath(String dir, ArrayList<String> cssPath){
		
		ArrayList<String> ret = new ArrayList<String>();
		String other_dir = null;
		String filename = null;
		String all_dir = null;
		int size = cssPath.size();
		String pathStr = null;
		int index	= 0;
		for(int i=0;i<size;i++){
			other_dir = null;
			all_dir = null;
			filename = null;
			all_dir = (dir != null ? dir : null);
			filename = cssPath.get(i);
			pathStr = null;
			index = filename.lastIndexOf("/");
			if(index > -1){
				other_dir = filename.substring(0, index);
				filename = filename.substring(index + 1);
			}
			EPubUtil.LogI(TAG, "file name : " + filename);
			if(other_dir != null){
				all_dir = (all_dir == null ? other_dir : all_dir + "/" + other_dir);
			}
			pathStr = (all_dir == null ?
					EPubTask.getCurrentEpubDir().getAbsolutePath() + "/" :
						EPubTask.getCurrentEpubDir().getAbsolutePath() + "/" + all_dir + "/");
			
			File f = new File(pathStr, filename);
			ret.add(new String(EPubUtil.getFileContent(f)));
		}
		cssPath.clear();
		if(ret.size() < 1){
			return null;
		} else {
			return ret;
		}
	}
	
	/**
	 * Resolves each spine href the same way and titles each page from its title element, falling
	 * back to "empty title", then stores the list under the book code. Returns true only when at
	 * least one page was listed, and it clears orginpath.
	 */
	private boolean processFileData(String dir, ArrayList<String> orginpath){
		
		boolean ret = false;
		String other_dir = null;
		String filename = null;
		String all_dir = null;
		int size = orginpath.size();
		ArrayList<EPubFileData> fd = null;
		if(size > 0){
			fd = new ArrayList<EPubFileData>();
		}
		String pathStr = null;
		int index	= 0;
		for(int i=0;i<size;i++){
			other_dir = null;
			all_dir = null;
			filename = null;
			all_dir = (dir != null ? dir : null);
			filename = orginpath.get(i);
			pathStr = null;
			index = filename.lastIndexOf("/");
			if(index > -1){
				other_dir = filename.substring(0, index);
				filename = filename.substring(index + 1);
			}
			EPubUtil.LogI(TAG, "file name : " + filename);
			if(other_dir != null){
				all_dir = (all_dir == null ? other_dir : all_dir + "/" + other_dir);
			}
			// pathStr always ends with "/", which processFileList needs because it joins dir and
			// file by plain concatenation.
			pathStr = (all_dir == null ?
					EPubTask.getCurrentEpubDir().getAbsolutePath() + "/" :
						EPubTask.getCurrentEpubDir().getAbsolutePath() + "/" + all_dir + "/");
			
			String title = readDataTitle(new File(pathStr, filename));
			EPubFileData fileData = null;
			if(title == null || title.equals("")){
				fileData = new EPubFileData("empty title", pathStr, filename);
			} else {
				fileData = new EPubFileData(title, pathStr, filename);
			}
			fd.add(fileData);
		}
		if(fd != null && fd.size() > 0){
			processFileList(fd);
			EPubDBManager.getInstance(mContext).insertFilelist(mCode, fd);
			fd.clear();
			ret = true;
		}
		orginpath.clear();
		return ret;
	}
	
	/**
	 * Reads each listed page that exists and logs its contents; read errors are ignored.
	 */
	private void processFileList(ArrayList<EPubFileData> list){
		int size = list.size();
		for(int i=0;i<size;i++){
			EPubUtil.LogI(TAG, "processFileList " + list.get(i).getDir() + " " + list.get(i).getFile());
			
			File file = new File(list.get(i).getDir() + list.get(i).getFile());
			if(file.exists()){
				StringBuilder builder = new StringBuilder();
			    BufferedReader reader;
				try {
					reader = new BufferedReader(new FileReader(file));
					
					String tmp;
					while((tmp=reader.readLine()) != null) {
			            builder.append(tmp).append('\n');
			        }
					EPubUtil.LogI(TAG, "processFileList " + builder);
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Strips the fragment after the last '#' and keeps each remaining file once, in first-seen
	 * order, so "ch1.xhtml#s1" and "ch1.xhtml#s2" store one entry. An href that starts with '#'
	 * has index 0 and is kept whole.
	 */
	private boolean	processNavFile(ArrayList<EPubNavData> datas){
		
		ArrayList<String>	files = new ArrayList<String>();
		int size = datas.size();
		String str;
		int index = 0;
		boolean ret = false;
		
		for(int i=0;i<size;i++){
			str = datas.get(i).getHref();
			index = str.lastIndexOf("#");
			if(index > 0){
				str = str.substring(0, index);
			} 
			
			if(!files.contains(str)){
				files.add(str);
			}
		}
		
		size = files.size();
		if(size > 0){
			EPubDBManager.getInstance(mContext).insertNavFile(mCode, files);
			ret = true;
		}
		
		files.clear();
				
		return ret;
	}
	
	/**
	 * Needs mNavPage from readXML. Locates the nav page relative to the .opf directory, reads its
	 * links and rewrites each href to an absolute path before storing the links and their distinct
	 * files.
	 */
	private boolean processNav(String dir){
		
		boolean	ret = false;
		if(mNavPage != null && !mNavPage.equals("")){
			String nav = mNavPage;
			String other_dir = null;
			String filename = null;
			String all_dir = null;
			all_dir = (dir != null ? dir : null);
			filename = nav;
			int index = filename.lastIndexOf("/");
			if(index > -1){
				other_dir = filename.substring(0, index);
				filename = filename.substring(index + 1);
			}
			EPubUtil.LogI(TAG, "file name : " + filename);
			if(other_dir != null){
				all_dir = (all_dir == null ? other_dir : all_dir + "/" + other_dir);
			}
			String pathStr = all_dir != null ? 
					EPubTask.getCurrentEpubDir().getAbsolutePath() + "/" + all_dir : EPubTask.getCurrentEpubDir().getAbsolutePath();
			File f = new File(pathStr, filename);
			ArrayList<EPubNavData> nav_data = readNav(f);

			if(nav_data != null){
				int size = nav_data.size();
				String href = null;
				int cnt = 0;
				String origin = null;
				int tmpIndex = 0;
				for(int i=0;i<size;i++){
					cnt = 0;
					index = -1;
					href = nav_data.get(i).getHref();
					// Each "../" is counted and cut off along with everything before it, leaving
					// the part after the last one.
					tmpIndex = href.indexOf("../");
					while (tmpIndex != -1){
						cnt++;
						href = href.substring(tmpIndex + 3);
						EPubUtil.LogI(TAG, "data file name : " + href);
						tmpIndex = href.indexOf("../");
					}
					// hrefはnavファイルのディレクトリからの相対パス
					origin = (all_dir != null ? EPubTask.getCurrentEpubDir().getAbsolutePath() + "/" + all_dir : EPubTask.getCurrentEpubDir().getAbsolutePath());
					EPubUtil.LogI(TAG, "before dir" + origin);
					// Climbs one directory per "../". Example: a nav file in the book's OEBPS/nav
					// folder with href "../text/ch1.xhtml" gives cnt 1, origin at OEBPS, and an
					// absolute href ending in OEBPS/text/ch1.xhtml.
					for(int j=0;j<cnt;j++){
						index = origin.lastIndexOf("/");
						origin = origin.substring(0, index);
						EPubUtil.LogI(TAG, "process dir" + origin);
					}
					origin = origin + "/";
					origin = origin + href;
					nav_data.get(i).setHref(origin);
				}


				// Links are stored with absolute hrefs before processNavFile reduces them to the
				// distinct files.
				EPubDBManager.getInstance(mContext).insertNavlist(mCode, nav_data);
				ret = processNavFile(nav_data);

				nav_data.clear();	
			}
		}
		return ret;
	}
	
	/**
	 * Returns the trimmed text of the first title element that has any, or null when none does or
	 * parsing fails. processFileData substitutes "empty title" for null or empty.
	 */
	private String	readDataTitle(File nav){
		
		String ret = null;
		try {
			DocumentBuilderFactory factory =
					DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(nav);
			NodeList nl = document.getElementsByTagName("title");
			Element element;
			String tmpVal = "";
			document.getDocumentElement().normalize();

			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				if(n.getNodeType() == Node.ELEMENT_NODE) {
					element = (Element)n;
					tmpVal = element.getTextContent().trim();
					if(tmpVal != null){
						ret = tmpVal;
					}
				}
				
				if(ret != null && !ret.equals("")){
					break;
				}
			}	
		} catch (Exception e) {
			EPubUtil.LogE(TAG, "readXML error " + e.getMessage());
		}

		return ret;
	}
    
	
}
