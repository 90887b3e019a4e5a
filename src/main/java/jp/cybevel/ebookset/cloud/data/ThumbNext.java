/*
 * Holds at most one bitmap together with its index, where an index of -1 means nothing is held.
 */
package jp.cybevel.ebookset.cloud.data;

import android.graphics.Bitmap;

public class ThumbNext {
    int mIdx = -1;
    Bitmap mBitmap = null;

    public int getIdx(){
        return mIdx;
    }

    public Bitmap getBitmap(){
        return mBitmap;
    }

    public void setIdx(int idx){
        this.mIdx = idx;
    }

    /**
     * The previously held bitmap is recycled first, so callers must not keep using it after
     * passing a new one.
     */
    public void setNext(int idx, Bitmap bitmap){
        closeBitmap();
        this.mBitmap = bitmap;
        this.mIdx = idx;
    }

    /**
     * Skips recycling a bitmap that is already recycled, and resets the index to -1 even when no
     * bitmap was held.
     */
    public void closeBitmap(){
        if(mBitmap != null){
            if(mBitmap.isRecycled() == false)
                mBitmap.recycle();
            mBitmap = null;
        }
        mIdx = -1;
    }
}
