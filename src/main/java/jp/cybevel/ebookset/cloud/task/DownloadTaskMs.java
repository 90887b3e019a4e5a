/*
 * Reuses the whole download run of DownloadTaskPdf and overrides only its three hooks, so the
 * target path, the database record and the result message are the only parts that differ for an
 * Office file.
 */
package jp.cybevel.ebookset.cloud.task;

import android.content.Context;
import android.os.Handler;

import java.io.File;

import jp.cybevel.ebookset.cloud.db.EBookDBManager;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * Downloads the Office file of one code from its link into EBookUtil.getMsFileOriginal(code, name),
 * name being the text after the link's last "/", records the download and the name (read back by
 * EBookDBManager.getFileMs), then sends 8009 to the handler on success or 8010 on failure.
 */
public class DownloadTaskMs extends DownloadTaskPdf {

	public DownloadTaskMs(Context context, Handler handler, String link){
		super(context, handler, link);
		TAG = "DownloadTaskMs";
	}

	/**
	 * Worked out from mLink on every call, so getFile and onDownloaded always agree on the name; a
	 * link ending in "/docs/plan.xlsx" gives "plan.xlsx", and a link without any "/" gives the
	 * whole link.
	 */
	private String getName() {
		return mLink.substring(mLink.lastIndexOf("/") + 1);
	}

	@Override
	File getFile(String code) {
		return EBookUtil.getMsFileOriginal(code, getName());
	}

	@Override
	void onDownloaded(String code) {
		EBookDBManager.getInstance(mContext).insertMs(code, true, getName());
	}

	@Override
	void sendResult(boolean ok) {
		mHandler.sendEmptyMessage(ok ? 8009 : 8010);
	}
}
