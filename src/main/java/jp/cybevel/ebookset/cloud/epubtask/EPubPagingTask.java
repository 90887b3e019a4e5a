/*
 * Measures how many pages each content file of the current book fills, by loading the files one at
 * a time into a hidden WebView at an enlarged font size. startProcessPage picks a view mode from
 * the stored direction, builds the list of file paths from the database and posts processFile,
 * which may rewrite the html files and then loads the first one. jsProcessPaging injects the
 * counting scripts; each file's count must come back through forwardPageProcess, which records it
 * and loads the next file until the last one ends the run. endProcess restores the font size,
 * saves the data or reports failure through the handler, and frees the lists and the dialog.
 */
package jp.cybevel.ebookset.cloud.epubtask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import jp.cybevel.ebookset.cloud.data.EPubPagingData;
import jp.cybevel.ebookset.cloud.db.EPubDBManager;
import jp.cybevel.ebookset.cloud.epubdata.EPubData;
import jp.cybevel.ebookset.cloud.epubdata.EPubDataViewer;
import jp.cybevel.ebookset.cloud.epubdata.EPubFileData;
import jp.cybevel.ebookset.cloud.epubdata.EPubNavData;
import jp.cybevel.ebookset.cloud.epubutil.EPubUtil;

public class EPubPagingTask {

    Context mContext;
    WebView mWebView;
    View mLayout;
    int mHeight;
    int mWidth;
    int mSizeGap;
    /**
     * Default font size read before the gap is added, so endProcess can put the WebView back the
     * way it was.
     */
    int mDefSize;
    Handler mHandler;
    ProgressDialog mProgress;
    private int mCurPage;
    /**
     * Start page of the file being loaded, counted from 1 across the whole book; it grows by each
     * file's page count.
     */
    private int mPrePage;
    private int mTotalPage;
    /**
     * Set only when processFile runs; on a fresh task it is still 0, so the log loop in endProcess
     * does nothing on an early failure.
     */
    private int mFileLen;
    private int mCurrentFileIdx;
    String mCode;
    private ArrayList<String> mFileList;



    /**
     * PAGING from each loadWebForPage call until endProcess sets it back to SKIP.
     */
    EPubData.JS_LOAD_TYPE mJsMode = EPubData.JS_LOAD_TYPE.SKIP;
    private ArrayList<EPubNavData> mContentList = null;
    private ArrayList<EPubPagingData> mFileDataList = null;
    static final String TAG = "EPubPagingTask";


    /**
     * The gap takes effect at once, so every page is measured at the larger size; for example, a
     * default of 16 with a gap of 2 measures at 18.
     */
    public EPubPagingTask(Context context, WebView web, View layout, Handler handler, String code, int gap){
        this.mContext = context;
        this.mWebView = web;
        this.mLayout = layout;
        this.mHandler = handler;
        this.mCode = code;
        this.mSizeGap = gap;
        mDefSize = mWebView.getSettings().getDefaultFontSize();
        mWebView.getSettings().setDefaultFontSize(mDefSize + mSizeGap);
    }

    public void startProcessPage(){

        // The dialog is built here but shown only in processFile, once its maximum (the file
        // count) is known.
        mProgress = new ProgressDialog(mContext);
        mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgress.setCancelable(false);
        mWebView.setVisibility(View.INVISIBLE);


        // Cleared so the null check below fails when neither database branch builds a list.
        mFileList = null;

        // A null, "0" or other direction falls back to mode 30001; "vertical" asks for 30004 but
        // drops to 30001 unless the OS level is HIGH.
        String direction = EPubDBManager.getInstance(mContext).getMyLibDirValue(EPubTask.getCurCode());
        if(direction != null && !direction.equals("0")){
            if(direction.indexOf("vertical") > -1) {
                EPubDataViewer.setViewMode(30004);
                if(EPubDataViewer.getOsLevel() != EPubDataViewer.OS_LEVEL.HIGH) {
                    EPubDataViewer.setViewMode(30001);
                }

            } else if(direction.indexOf("rtl") > -1) {
                EPubDataViewer.setViewMode(30002);
            } else {
                EPubDataViewer.setViewMode(30001);
            }
        } else {
            EPubDataViewer.setViewMode(30001);
        }

        EPubDataViewer.getIns();
        // Both sizes are captured once here and later passed to the page split scripts in
        // jsProcessPaging.
        mHeight = EPubDataViewer.getWHeight();
        mWidth = EPubDataViewer.getIns().getWWidth();
        mFileDataList = new ArrayList<EPubPagingData>();



        // Nav books and imported books both end with mFileList built from the stored file table;
        // mContentList is cleared and set to null in both branches, so only mFileList is kept.
        if (EPubDBManager.getInstance(mContext).isNav(EPubTask.getCurCode()) ){

            mContentList = EPubDBManager.getInstance(mContext).getNavList(EPubTask.getCurCode());

            if(mContentList != null) {
                ArrayList<EPubFileData> fileList = EPubDBManager.getInstance(mContext).getFileList(EPubTask.getCurCode());
                if(fileList != null) {
                    mFileList = EPubUtil.convertToFileData(fileList);
                    fileList.clear();
                }
                mContentList.clear();
                mContentList = null;
            }

        } else if(EPubDBManager.getInstance(mContext).isImport(EPubTask.getCurCode())){

            ArrayList<EPubFileData> fileList = EPubDBManager.getInstance(mContext).getFileList(EPubTask.getCurCode());

            if(fileList != null){
                mContentList = EPubUtil.convertToNavData(fileList);
                mFileList = EPubUtil.convertToFileData(fileList);
                fileList.clear();
                mContentList.clear();
                mContentList = null;
            }

        } else {
            // A book that is neither nav nor imported fails at once and sends the failure message.
            endProcess(false);
            return;
        }

        // Reached with a null list when the nav list or the file list came back null.
        if(mFileList == null){
            endProcess(false);
            return;
        }

        // Posted, not called, so the file work and the first load run later on the handler's
        // looper.
        mHandler.post(processFile);
    }

    Runnable processFile = new Runnable() {
        @Override
        public void run() {

            // The html files are rewritten only when the device is not a normal device and the
            // book is not fixed layout.
            if (!EPubUtil.isNormalDevice() && !EPubTask.isFixed()) {
                processFile(mFileList);
            }

            mFileLen = mFileList.size();
            mProgress.setMax(mFileLen);
            mProgress.setProgress(0);

            mProgress.show();
            mLayout.setVisibility(View.VISIBLE);
            // Pages are numbered from 1, and files from index 0.
            mPrePage = 1;
            mTotalPage = 0;
            mCurrentFileIdx = 0;
            loadWebForPage(mFileList.get(mCurrentFileIdx));
            mCurPage = 1;
        }
    };

    /**
     * Centres the image: a full-height inline-block span with vertical-align middle lines it up
     * vertically, and text-align centres it at 85% width.
     */
    private static final String SINGLE_HTML_BEFORE = "<!DOCTYPE html><html><body><div style=\"position:absolute; width:100%; height:100%; text-align: center;\"><span style=\"display:inline-block; height:100%; vertical-align:middle;\"></span><img src=\"";
    private static final String SINGLE_HTML_AFTER = "\" style=\"display:inline-block; vertical-align:middle; width:85%; height:auto;\" /></div></body></html>";

    /**
     * Writes an html page holding only imgPath to a name built from the file at fileIdx and the
     * index, replacing any existing file; the database row is added only if the whole write
     * worked.
     */
    public static void processImgSingle(Context context, String code, int fileIdx, ArrayList<String> list, String imgPath){

        String fileName = list.get(fileIdx);
        String singleImagePath = EPubUtil.getSingleName(fileName, fileIdx);
        EPubUtil.LogI(TAG, "processImgSingle curIdx : " + fileIdx + " name : " + fileName + " single name : " + singleImagePath);

        String codeValue = SINGLE_HTML_BEFORE + imgPath + SINGLE_HTML_AFTER;
        EPubUtil.LogI(TAG, "processImgSingle str " + codeValue);

        FileOutputStream fos;

        boolean isSucceed = false;
        try {
            fos = new FileOutputStream(singleImagePath, false);
            // getBytes uses the platform's default charset.
            fos.write(codeValue.getBytes());
            fos.flush();
            fos.close();
            isSucceed = true;
        } catch(Exception e) {
            EPubUtil.LogE(TAG, "processImgSingle write error " + e.getMessage());
        }

        if(isSucceed) {
            EPubDBManager.getInstance(context).insertSingleImg(code, fileIdx, singleImagePath);
            EPubUtil.LogI(TAG, "processImgSingle file write insert db!");
        }

    }

    // Rewrites each html file in place: adds lang attributes, column layout styles and img/body styles.
    private void processFile(ArrayList<String> pathList){

        // A null list does nothing and missing files are skipped.
        if(pathList != null){
            int iMax = pathList.size();
            for (int i=0; i<iMax; i++ ){

                EPubUtil.LogI(TAG, "file path " + pathList.get(i));
                File f = new File(pathList.get(i));
                if (f.exists() ){


                    StringBuilder sb = new StringBuilder();

                    try {
                        BufferedReader br =
                                new BufferedReader(new FileReader(f));
                        String str;

                        // Lines are joined again with '\n', so CRLF line endings are saved as LF.
                        while((str = br.readLine()) != null){
                            sb.append(str);
                            sb.append('\n');
                        }
                        br.close();

                        // Sizes are read again for each file from the viewer rather than from
                        // mWidth and mHeight.
                        int wWidth = EPubDataViewer.getIns().getWWidth();
                        EPubDataViewer.getIns();
                        int wHeight = EPubDataViewer.getWHeight();

                        String addScriptWidth = String.valueOf(wWidth);
                        String addScriptHeight = String.valueOf(wHeight);
                        float maxWidthRatio = 0.93f;
                        float maxHeightRatio = 0.93f;
                        float marginRatio = 0.023f;
                        // For a 1000 by 1600 window: maxWidth 930, maxHeight 1488, marginRight 23
                        // and a bottom margin of 80.
                        int maxWidth = (int)(wWidth * maxWidthRatio);
                        int maxHeight = (int)(wHeight * maxHeightRatio);
                        int marginRight = (int)(wWidth * marginRatio);
                        int marginButtom = (int)(wHeight * 0.05f);

                        String engStr = new String(sb);
                        String styleStr = null;
                        String optionalStyleStr = null;

                        StringBuilder sbAfter = new StringBuilder();
                        int startPos = engStr.indexOf("<html");
                        int bodyPos = -1;
                        int imgPos = -1;
                        String subHtmlStr = null;
                        String subBodyStr = null;
                        String subImgStr = null;
                        int firstPos = 0;
                        int endPos = -1;

                        if(startPos != -1) {
                            endPos = engStr.indexOf(">", startPos);
                            subHtmlStr = engStr.substring(startPos, endPos + 1);

                            // Only the first html tag is checked, but replace changes every
                            // "<html" in the text. With both attributes missing, the first replace
                            // gives <html xml:lang="ja" and the second puts lang="ja" in front of
                            // it.
                            if(!subHtmlStr.contains("xml:lang")) {
                                engStr = engStr.replace("<html", "<html xml:lang=\"ja\" ");
                            }
                            if(!subHtmlStr.contains(" lang=")) {
                                engStr = engStr.replace("<html", "<html lang=\"ja\" ");
                            }
                        }

                        // CSS columns turn the text into pages: in vertical mode the column width
                        // is the window height and the writing mode is vertical-rl; otherwise the
                        // column width is the window width and the height is fixed.
                        if(EPubDataViewer.isVertical()){

                            engStr = engStr.replace("<html", "<html style=\"padding-left:4px; padding-right:16px; padding-top:19px; padding-bottom:1px; -webkit-column-gap:20px; -webkit-column-width:" + addScriptHeight + "px; width:" + addScriptWidth + "px; max-height:" + addScriptHeight + "px; -webkit-writing-mode:vertical-rl;\" ");
                            styleStr = "max-width:" + maxWidth + "px; max-height:" + maxHeight + "px; margin-right:" + marginRight + "px; display=block; ";
                            optionalStyleStr = "margin-left: auto;margin-right: auto;margin-top: auto;margin-bottom: auto; -webkit-writing-mode:vertical-rl;";


                        } else {
                            engStr = engStr.replace("<html", "<html style=\"padding: 10px; height:" + addScriptHeight + "px; -webkit-column-gap: 20px; -webkit-column-width:" + addScriptWidth + "px;\"");
                            styleStr = "max-width:" + maxWidth + "px; max-height:" + maxHeight + "px; margin-top:" + marginButtom + "px; display=block;";
                            optionalStyleStr = "margin-left: auto;" +
                                    "margin-right: auto;" +
                                    "margin-top: auto;" +
                                    "margin-bottom: auto;";
                        }

                        firstPos = 0;
                        imgPos = engStr.indexOf("<img");
                        // Each img tag is copied with styleStr inserted, either at the end of
                        // its existing style attribute or as a new style attribute; text between
                        // tags is copied unchanged.
                        while (imgPos != -1){
                            endPos = engStr.indexOf(">", imgPos);
                            endPos = endPos + 1;
                            subImgStr = engStr.substring(firstPos, imgPos);
                            EPubUtil.LogI(TAG, "appen str : " + subImgStr);
                            sbAfter.append(subImgStr);

                            subImgStr = engStr.substring(imgPos, endPos);
                            String imgStr = null;

                            // For example <img style="width:50%" src="a.png"> becomes <img
                            // style="width:50%;max-width:930px;..." src="a.png">.
                            if (subImgStr.contains("style=\"")) {
                                int styleStart = subImgStr.indexOf("style=\"") + 7;
                                int styleEnd = subImgStr.indexOf("\"", styleStart);
                                // With no closing quote, the styles go right after style=".
                                if (styleEnd == -1) {
                                    styleEnd = styleStart;
                                }
                                imgStr = subImgStr.substring(0, styleEnd) + ";" + styleStr + subImgStr.substring(styleEnd);
                            } else {
                                imgStr = subImgStr.replace("<img", "<img style=\"" + styleStr + "\"");
                            }



                            EPubUtil.LogI(TAG, "img str : " + imgStr);
                            sbAfter.append(imgStr);


                            firstPos = endPos;
                            // The search starts again after the tag just copied, so each img is
                            // handled once.
                            imgPos = engStr.indexOf("<img", endPos);

                        }

                        // Copies the text after the last img; with no img at all firstPos is 0 and
                        // the whole document is copied.
                        sbAfter.append(engStr.substring(firstPos));
                        engStr = sbAfter.toString();
                        // Emptied so the same builder can be used for the body step.
                        sbAfter.delete(0, sbAfter.length());

                        // Only the first body tag changes: an existing style value gets the auto
                        // margins put in front of it, and a body with no style gets the image size
                        // limits.
                        bodyPos = engStr.indexOf("<body");
                        if(bodyPos != -1) {
                            endPos = engStr.indexOf(">", bodyPos);
                            endPos = endPos + 1;
                            subBodyStr = engStr.substring(0, bodyPos);
                            EPubUtil.LogI(TAG, "appen str : " + subBodyStr);
                            sbAfter.append(subBodyStr);

                            subBodyStr = engStr.substring(bodyPos, endPos);
                            String bodyStr = null;

                            if (subBodyStr.contains("style=\"")) {
                                bodyStr = subBodyStr.replace("style=\"", "style=\"" + optionalStyleStr);
                            } else {
                                bodyStr = subBodyStr.replace("<body", "<body style=\"" + styleStr + "\"");
                            }

                            EPubUtil.LogI(TAG, "body str : " + bodyStr);
                            sbAfter.append(bodyStr);
                            sbAfter.append(engStr.substring(endPos));

                        } else {
                            sbAfter.append(engStr);
                        }


                        EPubUtil.LogI(TAG, "after img processFileList " + sbAfter.toString());
                        // The file is overwritten in place, so running again adds the styles a
                        // second time; only the lang attributes are checked before they are added.
                        FileOutputStream fos = new FileOutputStream(pathList.get(i), false);
                        fos.write(sbAfter.toString().getBytes());
                        fos.flush();
                        fos.close();
                        fos = null;

                    } catch (IOException e) {
                        // An IOException on one file is logged and the loop goes on to the next.
                        EPubUtil.LogI(TAG, "error processFile file " + i + " " + e.getMessage());
                    }

                }
            }

        }

    }


    /**
     * Ends the run: it is called with true only after the last file's count arrives. Once the
     * lists are nulled, later forwardPageProcess calls cannot work until startProcessPage runs
     * again.
     */
    private void endProcess(boolean takePage){
        mJsMode = EPubData.JS_LOAD_TYPE.SKIP;
        mLayout.setVisibility(View.GONE);
        EPubUtil.LogI(TAG, "endProcess ");

        // On success mFileDataList has exactly mFileLen entries, one for each file.
        for(int i=0; i<mFileLen; i++){

            EPubUtil.LogI(TAG, "file " + i + "start page : " + mFileDataList.get(i).getStartPage() + " pages : " + mFileDataList.get(i).getPageCount());
        }

        mWebView.setVisibility(View.GONE);


        // Undoes the font size set in the constructor.
        mWebView.getSettings().setDefaultFontSize(mDefSize);

        if(takePage){
            // Paging data is saved only on success, keyed by code, the size gap and the
            // orientation it was measured in, and then message 100003 is sent; failure sends 100004.
            EPubDBManager.getInstance(mContext).insertPagingData(mCode, mSizeGap,
                    mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, mFileDataList);
            mHandler.sendEmptyMessage(100003);
        } else {
            mHandler.sendEmptyMessage(100004);
        }

        // Null after an earlier endProcess.
        if(mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }

        if(mFileList != null) {
            mFileList.clear();
            mFileList = null;
        }

        if(mFileDataList != null) {
            mFileDataList.clear();
            mFileDataList = null;
        }
    }

    /**
     * Takes the page count of the file now loaded. With counts 3 and 5, file 0 is stored as (0,
     * start 1, 3 pages), mPrePage becomes 4, file 1 as (1, 4, 5), and the total becomes 8.
     */
    public void forwardPageProcess(int pageCount){

        mTotalPage += pageCount;

        mFileDataList.add(new EPubPagingData(mCurrentFileIdx, mPrePage, pageCount));
        EPubUtil.LogI(TAG, "cur idx : " + mCurrentFileIdx + " prePage " + mPrePage + " pagecount " + pageCount);
        mPrePage += pageCount;
        ++mCurrentFileIdx;
        // Progress shows how many files are finished.
        mProgress.setProgress(mCurrentFileIdx);

        if(mCurrentFileIdx < mFileLen){
            loadWebForPage(mFileList.get(mCurrentFileIdx));
        }else {
            endProcess(true);
        }
    }

    /**
     * The load start time is saved in the viewer before loading; the load itself is asynchronous.
     */
    private void loadWebForPage(String path){
        EPubDataViewer.setPageLoadTime(System.currentTimeMillis());
        mJsMode = EPubData.JS_LOAD_TYPE.PAGING;
        mWebView.loadUrl("file:///" + path);

    }

    public Handler getHandler(){
        return mHandler;
    }

    /**
     * The parameter hides the field, so the scripts go to the WebView passed in. The first loadUrl
     * defines startJs and the second calls it, so they must stay in this order. Non-normal devices
     * only count pages; normal devices first size the images and split the pages using the sizes
     * captured in startProcessPage.
     */
    public void jsProcessPaging(WebView mWebView){
        if(!EPubUtil.isNormalDevice()) {

            if (EPubDataViewer.isVertical()) {
                mWebView.loadUrl("javascript:" + EPubData.getVertiPageCountCheckImgJs() + " function startJs(){vertCheckCount();}");
            } else {
                mWebView.loadUrl("javascript:" + EPubData.getHoriPageCountCheckImgJs() + "function startJs(){horiCheckCount();}");
            }
            mWebView.loadUrl("javascript:startJs()");
        } else {

            if(EPubDataViewer.isVertical()) {
                mWebView.loadUrl("javascript:" + EPubData.getImgAdjustJs()
                        + EPubData.getVertiPageSplitJs(mWidth, mHeight)
                        + EPubData.getVertiPageCountCheckImgJs()
                        + "function startJs(){imgAdjust();vertiPageSplit();vertCheckCount();}");
            } else {
                mWebView.loadUrl("javascript:" + EPubData.getImgAdjustJs()
                        + EPubData.getHoriPageSplitJs(mWidth, mHeight)
                        + EPubData.getHoriPageCountCheckImgJs()
                        + "function startJs(){imgAdjust();horiPageSplit();horiCheckCount();}");
            }
            mWebView.loadUrl("javascript:startJs()");

        }
    }


    int getCurrentFileIdx(){
        return mCurrentFileIdx;
    }

    ArrayList<String> getFileList(){
        return mFileList;
    }

    String getCode(){
        return mCode;
    }

    Context getContext(){
        return mContext;
    }

}
