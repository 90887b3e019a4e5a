/*
 * Declares what a page-based book viewer exposes to shared code: current page and page jumps, memo
 * and pen page lists, pen colour and seek bars, memo and bookmark buttons, the viewer layout and a
 * Handler. EBookCommonData keeps the current implementation through setViewer and getViewer.
 */
package jp.cybevel.ebook3.commonactivity;

import android.content.Intent;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;

import java.util.ArrayList;

import jp.cybevel.ebookset.cloud.view.ViewTouchImage;
import jp.cybevel.ebookset.cloud.view.ViewTouchImageFix;

public interface EBookViewerInterface {
	void finishFromTop();

	ArrayList<Integer> getMemoPageList();
	ArrayList<Integer> getPenPageList();
	
	ViewTouchImageFix getThumbImg();
	SeekBar getSeekPenAlpha();
	SeekBar getSeekPenWidth();
	
	ImageButton getMemoBtn();
	ImageButton getBookmarkBtn();
	FrameLayout getLayViewer();
	
	int getCurPage();
	int getPenColor();
	
	void setPage(int page);
	void setCurImageView(ViewTouchImage img);
	
	void showAlertDialog(int draw_id);
	void startActi(Intent intent);
	void setSeekProgress(int p);
	
	Handler getHandler();
}
