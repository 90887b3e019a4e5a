/*
 * Prepares the viewer before the first page is shown, behind a non-cancelable spinner.
 * processImgInit decodes shared button bitmaps into EBookDataViewer and fills the page cache up to
 * its limit. If that succeeds in streaming mode, two white blank bitmaps sized from the first
 * thumbnail, one single-width and one double-width, replace the shared ones. onPostExecute sends
 * 3001 for result 1 and 3002 otherwise.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;

import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class ImgInitTask extends AsyncTask<Integer, Integer, Integer> {

    final String TAG = "ImgInitTask";

    ProgressDialog mProgress;
    Context mContext;
    Handler mHandler;

    public ImgInitTask( Context context, Handler handler ) {
        mContext = context;
        mHandler = handler;
    }

    @Override
    protected void onPreExecute() {
        EBookUtil.LogI(TAG, "onPreExecute()");
        
    	mProgress = new ProgressDialog(mContext,R.style.pro_trans);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setCancelable(false);
        mProgress.show();        
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground( Integer... params ) {
        int result = processImgInit();
        if( result == 1 ){
            if( EBookTask.isStream() ){
                // The first page's thumbnail, decoded with the landscape options, only supplies
                // the size. It is recycled once both blanks have been made.
                Bitmap source = EBookTask.getThumbNail( 1, EBookDataViewer.getIns().getBitmapOptLand() );
                Bitmap bmpWhite = Bitmap.createBitmap( source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888 );
                Canvas cvsWhite = new Canvas(bmpWhite);
                // The landscape blank is twice as wide, e.g. 1200x900 for a 600x900 thumbnail.
                Bitmap bmpWhiteLand = Bitmap.createBitmap( source.getWidth() * 2, source.getHeight(), Bitmap.Config.ARGB_8888 );
                Canvas cvsWhiteLand = new Canvas(bmpWhiteLand);
                cvsWhite.drawColor(Color.WHITE);
                cvsWhiteLand.drawColor(Color.WHITE);
                
                // A previous blank is recycled, unless it is already recycled, and then cleared
                // before the new one is stored, so repeated runs free the old pixels.
                if( EBookDataViewer.getThumbWhite() != null ){
                    if( !EBookDataViewer.getThumbWhite().isRecycled() ){
                        EBookDataViewer.getThumbWhite().recycle();
                    }
                    EBookDataViewer.setThumbWhite(null);
                }
                EBookDataViewer.setThumbWhite( bmpWhite );

                if( EBookDataViewer.getThumbWhiteLand() != null ){
                    if( !EBookDataViewer.getThumbWhiteLand().isRecycled() ){
                        EBookDataViewer.getThumbWhiteLand().recycle();
                    }
                    EBookDataViewer.setThumbWhiteLand(null);
                }
                EBookDataViewer.setThumbWhiteLand( bmpWhiteLand );

                source.recycle();
            }
        }
        return result;
    }

    private int processImgInit() {

        Resources res = mContext.getResources();
        //プレイボタンを取得
        EBookDataViewer.getIns().setPlayBitmap(BitmapFactory.decodeResource(res, R.drawable.play_m));
        EBookDataViewer.getIns().setAudioBitmap(BitmapFactory.decodeResource(res, R.drawable.btn_play));
        EBookDataViewer.getIns().setAudioPauseBitmap(BitmapFactory.decodeResource(res, R.drawable.btn_pause));
        EBookDataViewer.getIns().setMapBitmap(BitmapFactory.decodeResource(res, R.drawable.map_m));

        // The number of pages to cache is capped at cacheMax. With 30 pages and cacheMax 10, the
        // loop caches indices 1 to 9.
        int max = EBookDataViewer.getIns().getPageCount();
        if( max > EBookDataViewer.getIns().getCacheMax() ){
            max = EBookDataViewer.getIns().getCacheMax();
        }
        // The cache is emptied first, so the loop refills it starting from page 1.
        EBookDataViewer.getIns().getCache().clear();
        //キャッシュ上限までページを取得しておく
        boolean bPut = false;
        
        for( int i = 1; i < max; ++i ){
            try{
                bPut = EBookTask.putBitmapCache(mContext, i);
            }catch(Exception e){
                EBookUtil.LogE(TAG, "index : " + i + " error : " + e.getMessage() );
                return -1;
            }catch(OutOfMemoryError e){
                // Running out of memory lowers cacheMax by 2 with a floor of 2, so 10 becomes 8
                // and 3 becomes 2. The run still counts as a success when the error came after
                // index 1, that is, when page 1 was already cached.
                EBookUtil.LogE(TAG, "index : " + i + " OutOfMemoryError : " + e.getMessage() );
                //表示可能な数を減らして以降の画像には表示ロゴを設定
                int num = EBookDataViewer.getIns().getCacheMax() - 2;
                if( num < 2 ){
                	num = 2;
                }
                EBookDataViewer.getIns().setCacheMax(num);
                //現状の表示ができていれば処理を継続
                if( i > 1 ){
                    return 1;
                }else{
                    return -1;
                }
            }

            // A false from putBitmapCache aborts the whole run with -1.
            if (!bPut) {
                return -1;
            }
        }
        return 1;
    }

    @Override
    protected void onPostExecute( Integer result ) {
    	EBookUtil.LogI(TAG, "onPostExecute()");
    	//ダイアログクローズ
        mProgress.dismiss();
        mProgress = null;          
        if( result == 1 )
        {
            mHandler.sendEmptyMessage(3001);
        }else{
            mHandler.sendEmptyMessage(3002);
        }

        super.onPostExecute(result);
    }

}
