/*
 * Fetches up to two page thumbnails on a background thread and joins them side by side into one
 * double-width bitmap for the landscape view, then hands the result to
 * EBookTask.getNextThumb().setNext. begin() stops any thread held in EBookTask, marks the shared
 * static flags busy for this index and starts a new thread on run(). run() asks
 * EBookTask.getLandIdx for the left and middle indexes, downloads each through getThumb and paints
 * it into its half. Whatever happens, run's finally block delivers any built bitmap, clears the
 * static flags and removes the instance from the multi-task list it joined in the constructor.
 */
package jp.cybevel.ebookset.cloud.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.InputStream;
import java.net.HttpURLConnection;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
* 次サムネ取得ランナブルLANDスクリーン
*/
public class NextThumbRunLand implements Runnable, MultiTask{

    // Debug
    private static final String TAG = "NextThumbRunLand";

    int mIdx;
    /**
     * Shared by every instance: true from begin() until run() finishes, close() runs or
     * setInterrupt() is called; read through isGetting().
     */
    private static boolean mIsGetting = false;

    /**
     * Index of the request in flight, or -1 when none; reset at the same points as mIsGetting.
     */
    private static int mGettingIdx = -1;

    /**
     * Per-instance stop flag, checked only before each download and before connecting, so a fetch
     * already reading its stream runs to the end.
     */
    private boolean mIsInterrupt = false;

 // コンストラクタ マルチタスク一覧に登録する
    public NextThumbRunLand(int idx){
        mIdx = idx;
        // Here only run()'s finally block removes the instance, so one that is never started stays
        // in the list.
        EBookDataViewer.getMultiList().add(this);
    }

    // スレッド通信でサムネを取得する
    private Bitmap getThumb(int idx){

        // 通信先接続
        HttpURLConnection conn = null;
        InputStream is = null;
        Bitmap thum = null;

        try{

            BitmapFactory.Options Opt;

            Opt = EBookDataViewer.getIns().getBitmapOptLand();

            // URLを作成
            String imgUrl = null;
            // Offline mode uses the agent thumbnail URL for the index, otherwise the regular one;
            // both then take the same connection path.
            if(EBookDataViewer.isOffline()){
                // 固定ローカルサムネイル読み込み
                imgUrl = EBookDataViewer.getIns().getCurrentAgentThumbnailUrl(idx);
            }else{
                // 通信でサムネイル取得
                imgUrl = EBookDataViewer.getIns().getCurrentThumbnailUrl(idx);
            }

            conn = EBookDataViewer.getIns().makeConnection(imgUrl, "POST");
            EBookUtil.LogI(TAG,"NEXTTHUMB getThumb img url : " + imgUrl + " " + mIdx + " inter " + mIsInterrupt);
            if(conn == null){
                EBookUtil.LogE(TAG,"NEXTTHUMB getThumb num " + mIdx + " conn is null ");
                return null;
            }

            // A setInterrupt() that arrives while the connection is being built stops here, before
            // any network traffic; the finally block still disconnects.
            if(mIsInterrupt){
                return null;
            }

            // 接続実行
            conn.connect();
            // Only a 200 response is decoded; any other code leaves thum null, which run() treats
            // the same as a failed download.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK){

                is = conn.getInputStream();
                // 直接Bitmapにする
                    thum = BitmapFactory.decodeStream(is, null,Opt);
                EBookUtil.LogI(TAG,"NEXTTHUMB getThumb success " + mIdx + " inter " + mIsInterrupt + " th inter ");
            }else{
                //error handle
                EBookUtil.LogE(TAG,"NEXTTHUMB getThumb img " + mIdx + " error : " );
            }

        }catch(Exception e){
            // Any exception, such as an I/O error, is logged and the method falls through to
            // return thum, which is null unless the decode had already finished.
            EBookUtil.LogE(TAG,"NEXTTHUMB error get thumb " + mIdx + " " + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignore) {
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception ignore) {
                }
            }
            EBookUtil.LogI(TAG,"NEXTTHUMB finnaly getThumb() !!! " + mIdx);
        }
        return thum;
    }

    @Override
    public void run() {
        Bitmap thum = null;
        Bitmap thumR = null;

        try{

            // idx[0] is the left page and idx[1] the middle page of this spread; -1 in a slot
            // means no page there, and that half of the new ARGB bitmap stays transparent.
            int[] idx =EBookTask.getLandIdx(mIdx);

            //左
            if(idx[0] == -1){
            	// 左端
            }else{
                // 中身

                if(mIsInterrupt){
                    return;
                }

                thum = getThumb(idx[0]);

                if(thum != null){
                    // The canvas is twice the left thumbnail's width: a 300x400 thumbnail gives a
                    // 600x400 bitmap with the left page at x 0 to 299. The source is recycled
                    // right after drawing to free its pixels.
                    thumR = Bitmap.createBitmap(thum.getWidth() * 2 ,thum.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(thumR);
                    canvas.drawBitmap(thum, 0, 0, null);
                    thum.recycle();
                    thum = null;
                }

            }

            //真ん中
            if(idx[1] == -1){

            }else{
                // 真ん中
                if(mIsInterrupt){
                    // Returning here still runs the finally block, so a left half that is already
                    // drawn is still delivered and the flags are cleared.
                    return;
                }

                // The middle page is drawn at x equal to its own width, e.g. x 300 for a 300-wide
                // thumbnail, so it fills the right half only when both thumbnails have the same
                // width.
                thum = getThumb(idx[1]);
                if(thum != null){
                    if(thumR == null){
                        // With no left page, the combined bitmap is sized from the middle
                        // thumbnail instead, and the left half is left empty.
                        thumR = Bitmap.createBitmap(thum.getWidth() * 2 ,thum.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(thumR);
                        canvas.drawBitmap(thum, thum.getWidth(), 0, null);
                        thum.recycle();
                        thum = null;
                    }else{
                        Canvas canvas = new Canvas(thumR);
                        canvas.drawBitmap(thum, thum.getWidth(), 0, null);
                        thum.recycle();
                        thum = null;
                    }
                }

            }

        }catch (Exception e){
            EBookUtil.LogE(TAG,"NEXTTHUMB error run() !!! " + e.getMessage());
        } finally {
            try{
                // Recycles a source bitmap that was left over when an exception came between
                // decoding and drawing.
                if(thum != null && !thum.isRecycled()){
                    thum.recycle();
                }

                // 表示格納
                if(thumR != null){
                    try{
                        // Delivery failures are swallowed so that the flag reset and list removal
                        // below still run.
                        EBookTask.getNextThumb().setNext(mIdx,thumR);
                    }catch (Exception ie){
                    }
                }

                // These are static, so this clears them even if a newer instance has since called
                // begin().
                mIsGetting = false;
                mGettingIdx = -1;

                EBookDataViewer.getMultiList().remove(this);
            }catch (Exception e){
            }
            EBookUtil.LogI(TAG,"NEXTTHUMB run() finally set getting false " + mIdx);

        }
    }

    public void begin(){

        // Interrupts and forgets the thread stored in EBookTask before starting another, so that
        // slot only ever holds the latest thread; close() also resets the flags, which are set
        // again just below.
        close();
        mIsInterrupt = false;
        mIsGetting = true;
        mGettingIdx = mIdx;

        EBookUtil.LogI(TAG,"NEXTTHUMB LAND begin() set getting true");

        // スレッド通信で取得し、メインスレッドに返す
        EBookTask.setNextThumbTh(new Thread(NextThumbRunLand.this));
        // The thread is stored before it is started, so any reader of EBookTask.getNextThumbTh
        // sees this thread.
        EBookTask.getNextThumbTh().start();

    }

    private void close(){
        if(EBookTask.getNextThumbTh() != null){
            // The old thread is interrupted, but run() checks only mIsInterrupt, and close() does
            // not change it.
            EBookTask.getNextThumbTh().interrupt();
            EBookTask.setNextThumbTh(null);
        }
        mIsGetting = false;
        mGettingIdx = -1;
        EBookUtil.LogI(TAG,"NEXTTHUMB LAND close() set getting false");
    }

    public static boolean isGetting(){
        return mIsGetting;
    }

    public static int getGettingIdx(){
    	return mGettingIdx;
    }

    @Override
    public void setInterrupt() {
        // Sets the stop flag that run() and getThumb() check, and at once reports through the
        // static getters that no fetch is in progress.
        mIsInterrupt = true;
        mIsGetting = false;
        mGettingIdx = -1;
    }

}
