/*
 * Immutable pair of an int index and a bitmap; getIdx returns the value passed as showIdx.
 */
package jp.cybevel.ebookset.cloud.data;

import android.graphics.Bitmap;

public class PageBitmap {
    int mShowIdx;
    Bitmap mBitmap;

    public PageBitmap(int showIdx, Bitmap bitmap) {
        this.mShowIdx = showIdx;
        this.mBitmap = bitmap;
    }

    public int getIdx() {
        return mShowIdx;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
