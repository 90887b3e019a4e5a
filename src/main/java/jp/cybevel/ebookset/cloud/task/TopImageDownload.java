/*
 * Fetches a bitmap from a URL on a background thread while a non-cancelable spinner with a loading
 * message is shown. params[0] is a View and params[1] the URL string. The result is null when
 * opening or decoding fails. onPostExecute dismisses the dialog.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import java.io.InputStream;
import java.net.URL;

import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class TopImageDownload extends AsyncTask<Object, Void, Bitmap> {

	private String TAG = "TopImageDownload";

	private Context mContext = null;
	private ProgressDialog mProgress = null;
	private View mImage = null;

	public TopImageDownload(Context context, View image) {
		mContext = context;
		mImage = image;
	}

	protected void onPreExecute() {
		EBookUtil.LogI(TAG, "onPreExecute()");
		mProgress = new ProgressDialog(mContext);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setMessage(mContext.getString(R.string.msg_load_book_list));
		mProgress.setCancelable(false);
		mProgress.show();
		super.onPreExecute();
	}

	@Override
	protected Bitmap doInBackground(Object... params) {
		Bitmap bitmap = null;
		// The view passed here replaces the one given to the constructor.
		mImage = (View) params[0];
		String url = (String) params[1];
		try {
			InputStream in = new URL(url).openStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap r) {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}
}
