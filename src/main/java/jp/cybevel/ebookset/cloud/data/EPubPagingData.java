/*
 * Mutable record of a file index, a start page and a page count, each with a getter and a setter.
 */
package jp.cybevel.ebookset.cloud.data;

public class EPubPagingData {
    /**
     * These fields are package-private, so other classes in this package can read and write them
     * without going through the accessors.
     */
    int mFileIdx;
    int mStartPage;
    int mPageCount;

    public EPubPagingData(int mFileIdx, int mStartPage, int mPageCount) {
        this.mFileIdx = mFileIdx;
        this.mStartPage = mStartPage;
        this.mPageCount = mPageCount;
    }

    public int getFileIdx() {
        return mFileIdx;
    }

    public void setFileIdx(int mFileIdx) {
        this.mFileIdx = mFileIdx;
    }

    public int getStartPage() {
        return mStartPage;
    }

    public void setStartPage(int mStartPage) {
        this.mStartPage = mStartPage;
    }

    public int getPageCount() {
        return mPageCount;
    }

    public void setPageCount(int mPageCount) {
        this.mPageCount = mPageCount;
    }
}
