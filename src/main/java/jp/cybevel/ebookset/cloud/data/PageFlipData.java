/*
 * Holder for a context, an image view, a left-side flag, a page index, a flipper and a child
 * index. There is no constructor with arguments, so every getter returns null, 0 or false until
 * setPageFlipData has run.
 */
package jp.cybevel.ebookset.cloud.data;

import android.content.Context;

import jp.cybevel.ebookset.cloud.view.ImgFlipper;
import jp.cybevel.ebookset.cloud.view.ViewTouchImage;

public class PageFlipData {
    private Context mContext;
    private ViewTouchImage mShowImg;
    private boolean mIsLeft;
    private int mShowPageIdx;
    private ImgFlipper mFlipper;
    private int mWhichChild;

    /**
     * Each call overwrites all six fields together, so a reused instance reflects only the most
     * recent call.
     */
    public void setPageFlipData(Context context, ViewTouchImage showImg, boolean isLeft, int showPageIdx, ImgFlipper flipper, int whichChild) {
        this.mContext = context;
        this.mShowImg = showImg;
        this.mIsLeft = isLeft;
        this.mShowPageIdx = showPageIdx;
        this.mFlipper = flipper;
        this.mWhichChild = whichChild;
    }

    public Context getContext() {
        return mContext;
    }

    public ViewTouchImage getShowImg() {
        return mShowImg;
    }

    public boolean isIsLeft() {
        return mIsLeft;
    }

    public int getShowPageIdx() {
        return mShowPageIdx;
    }

    public ImgFlipper getFlipper() {
        return mFlipper;
    }

    public int getWhichChild() {
        return mWhichChild;
    }
}
