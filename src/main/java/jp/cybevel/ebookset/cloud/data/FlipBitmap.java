/*
 * Immutable holder pairing a bitmap with an int "which" value and an int failure-message value,
 * all set in the constructor.
 */
package jp.cybevel.ebookset.cloud.data;

import android.graphics.Bitmap;

public class FlipBitmap {
    int mWhich;
    Bitmap mBitmap;
    int mFlipFailMsg;

    public FlipBitmap(int which, Bitmap bitmap, int flipFailMsg) {
        this.mWhich = which;
        this.mBitmap = bitmap;
        this.mFlipFailMsg = flipFailMsg;
    }

    public int getWhich() {
        return mWhich;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getFailMsg() {
        return mFlipFailMsg;
    }
}
