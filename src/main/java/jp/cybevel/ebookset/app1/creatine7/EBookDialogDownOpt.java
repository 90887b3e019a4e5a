/*
 * Offers a choice between streaming a book and downloading it for viewing, keyed by the code
 * passed as opt. Each choice starts a JsonTask tagged 8001 (stream) or 8002 (download), records
 * that mode in mViewerType, and closes the dialog. mHandler then handles the reply. 8001 prepares
 * the stream state and opens the viewer. 8002 either opens an already downloaded book or starts a
 * download whose progress goes to the activity's handler. 8003 runs nextProcessViewer, which takes
 * the same two routes based on mViewerType. showDownloaded drives the download route without any
 * button press.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.task.DownloadTask;
import jp.cybevel.ebookset.cloud.task.EBookTask;
import jp.cybevel.ebookset.cloud.task.JsonTask;
import jp.cybevel.ebookset.cloud.task.RequestDownloadZipTask;

public class EBookDialogDownOpt extends Dialog {
	final String TAG = "DialogDownloadOpt";

	Button mBtnDown;
	Button mBtnStream;
    EBookDetail mActDetail;
    /**
     * Set only by showDownloaded; it decides whether the download route opens the viewer at once
     * or starts a download.
     */
    boolean isDownloadedView = false;

    /**
     * Book code used as the task parameter, as the library database key and for directory checks.
     */
    String mCode;

    /**
     * The last mode requested, 8001 or 8002; read by nextProcessViewer when an 8003 message
     * arrives.
     */
    int mViewerType;

	public EBookDialogDownOpt(EBookDetail activity, String opt, Handler handler) {
    	super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.dialog_down_opt);

		mBtnDown = (Button)findViewById(R.id.btn_down_opt);

        mBtnDown.setOnClickListener(mListener);

		mBtnStream = (Button)findViewById(R.id.btn_stream_opt);

        mBtnStream.setOnClickListener(mListener);

        findViewById(R.id.btn_cancel_opt).setOnClickListener(mListener);

        mCode = opt;
        mActDetail = activity;
        mActHandler = handler;

        // "S" disables the download button and "D" disables the stream button; any other value
        // leaves both enabled.
        if (mActDetail.getDownWay().equals("S"))
        {
            mBtnDown.setEnabled(false);
            mBtnDown.setTextColor(Color.WHITE);
        }
        else if (mActDetail.getDownWay().equals("D"))
        {
            mBtnStream.setEnabled(false);
            mBtnStream.setTextColor(Color.WHITE);
        }
	}

    View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId())
            {
                case R.id.btn_cancel_opt:
                    dismiss();
                    break;

                case R.id.btn_stream_opt:
                    //스트림 뷰어

                    new JsonTask(mActDetail, mHandler, 8001)
                            .execute(mCode);

                    // Recorded so a later 8003 reply can be routed to the stream branch of
                    // nextProcessViewer.
                    mViewerType = 8001;

                    // The dialog closes immediately. The reply still reaches mHandler, because a
                    // Handler does not depend on the dialog being shown.
                    dismiss();
                    break;

                case R.id.btn_down_opt:
                    //다운로드 뷰어
                    new JsonTask(mActDetail, mHandler, 8002)
                            .execute(mCode);

                    mViewerType = 8002;

                    dismiss();
                    break;
            }
        }
    };

    /**
     * Used without user input: it sets isDownloadedView before starting the task, so the download
     * route opens the viewer instead of downloading again.
     */
    void showDownloaded() 
    {
        isDownloadedView = true;

        new JsonTask(mActDetail, mHandler, 8002)
        .execute(mCode);

        mViewerType = 8002;
    }

    /**
     * 다음 처리 (뷰로 들어가기)
     */
    private void nextProcessViewer() 
    {
        // Called before either branch, whatever mode is set.
        mActDetail.checkMemIssueCode(mCode);

        // Only 8001 takes the stream branch; any other value, including the default 0 when no mode
        // was recorded, takes the download branch.
        if (mViewerType == 8001)
        {
            // Both branches go ahead only if processStreamView returns true; otherwise nothing
            // happens.
            if (EBookDataViewer.getIns().processStreamView(mActDetail, mCode))
            {
                EBookTask.checkDir(mActDetail, mCode);
                EBookTask.setStream(true);
                EBookTask.setPlusMode(true);

                EBookDBManager.getInstance(mActDetail).insertMyLib(mCode, false, mActDetail.getBookTitle());

                EBookDataViewer.setCurDownViewer(false);

                Intent intent = new Intent(mActDetail, EBookViewer.getClassByViewerMode());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActDetail.startActivity(intent);

                // Here EBookCommonData.finishEBookMain runs only when EBookData has an instance,
                // while the handler's 8001 and 8002 branches call it unconditionally.
                if (EBookData.getIns() != null) { EBookCommonData.finishEBookMain(); System.gc(); }

                mActDetail.setViewStarted(true);
            }
        }
        else
        {
            if (EBookDataViewer.getIns().processStreamView(mActDetail, mCode))
            {
                EBookTask.setStream(false);
                EBookTask.setPlusMode(true);

                // The page count is read before the main screen is finished and is later handed to
                // DownloadTask.
                int pageCount = EBookDataViewer.getIns().getPageCount();

                if (EBookData.getIns() != null) { EBookCommonData.finishEBookMain(); System.gc(); }

                mActDetail.setViewStarted(true);

                // Already downloaded books open directly. Otherwise isPlusMode picks a zip request
                // or a page-by-page DownloadTask, and both report to the activity's handler, not
                // to this dialog's handler.
                if (isDownloadedView)
                {
                    EBookTask.checkDir(mActDetail, mCode);
                    EBookDataViewer.setCurDownViewer(true);

                    Intent intent = new Intent(mActDetail, EBookViewer.getClassByViewerMode());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mActDetail.startActivity(intent);
                }
                else
                {
                    //plus
                    if (EBookTask.isPlusMode())
                        new RequestDownloadZipTask(mActDetail, mActHandler).execute(mCode);
                    else
                        new DownloadTask(mActDetail, mActHandler, pageCount).execute(mCode);

                    // Adds the book to the library after the download starts; unlike the 8002
                    // handler path, no insertNewExc call is made here.
                    EBookDBManager.getInstance(mActDetail).insertMyLib(mCode, false, mActDetail.getBookTitle());
                }
            }
        }
    }

    /**
     * Receives JsonTask replies. 8001 and 8002 act directly, while 8003 defers to
     * nextProcessViewer and its mViewerType check.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 8002:
                    //다운로드 뷰어
                    EBookTask.setStream(false);
                    EBookTask.setPlusMode(true);

                    // Read before finishEBookMain, as in nextProcessViewer.
                    int pageCount = EBookDataViewer.getIns().getPageCount();
                    EBookCommonData.finishEBookMain();

                    mActDetail.setViewStarted(true);
                    System.gc();

                    if (isDownloadedView)
                    {
                        EBookTask.checkDir(mActDetail, mCode);
                        EBookDataViewer.setCurDownViewer(true);

                        Intent intent = new Intent(mActDetail, EBookViewer.getClassByViewerMode());
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mActDetail.startActivity(intent);
                    }
                    else
                    {
                        //plus
                        if (EBookTask.isPlusMode())
                            new RequestDownloadZipTask(mActDetail, mActHandler).execute(mCode);
                        else
                            new DownloadTask(mActDetail, mActHandler, pageCount).execute(mCode);

                        EBookDBManager.getInstance(mActDetail).insertMyLib(mCode, false, mActDetail.getBookTitle());
                        // This path also calls insertNewExc for the code, after adding the library
                        // entry.
                        EBookDBManager.getInstance(mActDetail).insertNewExc(mCode);
                    }

                    break;

                // Stream route: it prepares the book directory and stream flags, records the
                // library entries and opens the viewer with CLEAR_TOP, then finishes the main
                // screen.
                case 8001:
                    //스트림뷰어
                    EBookTask.checkDir(mActDetail, mCode);
                    EBookTask.setStream(true);
                    EBookTask.setPlusMode(true);

                    EBookDBManager.getInstance(mActDetail).insertMyLib(mCode, false, mActDetail.getBookTitle());
                    EBookDBManager.getInstance(mActDetail).insertNewExc(mCode);

                    EBookDataViewer.setCurDownViewer(false);

                    Intent intent = new Intent(mActDetail, EBookViewer.getClassByViewerMode());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mActDetail.startActivity(intent);

                     EBookCommonData.finishEBookMain();
                     mActDetail.setViewStarted(true);
                    System.gc();

                    break;

                //데이터 받은 이후 처리
                case 8003:
                    // Last case, so no break is needed.
                    nextProcessViewer();
            }
        }
    };
    
    /**
     * The activity's handler, given to the download tasks so that their progress and completion
     * messages go to the activity.
     */
    Handler mActHandler;

    /**
     * Replaces the activity used for tasks, intents and database access; mActHandler keeps the
     * handler passed to the constructor.
     */
    void setDetailAct(EBookDetail activity)
    {
        mActDetail = activity;
    }
}
