/*
 * Holds a width and a height fixed at construction, plus a result count that can be changed later.
 */
package jp.cybevel.ebookset.cloud.data;

public class SearchPageInfo {
    float mWidth;
    float mHeight;
    int mResuntCnt;

    public SearchPageInfo(float width, float height) {
        this.mWidth = width;
        this.mHeight = height;
    }

    /**
     * The two-argument constructor leaves the count at 0 until setResultCnt is called; this one
     * sets it at once.
     */
    public SearchPageInfo(float width, float height, int rltCnt) {
        this.mWidth = width;
        this.mHeight = height;
        this.mResuntCnt = rltCnt;
    }

    public float getWidth() {
        return mWidth;
    }
    public float getHeight() {
        return mHeight;
    }

    public void setResultCnt(int resultCnt) {
        this.mResuntCnt = resultCnt;
    }
    public int getResultCnt() {
        return mResuntCnt;
    }
}
