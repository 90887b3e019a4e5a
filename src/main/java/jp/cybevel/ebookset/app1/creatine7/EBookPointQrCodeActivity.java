/*
 * Shows the user's stamp id and a QR code built from "og//", the current date-time string and the
 * stamp id. The QR text is encoded by getAes256EncodedString together with the app uid, so each
 * open of the screen gives a code carrying the time it was made.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EBookPointQrCodeActivity extends EBookBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_qr_code);
		setViews();
	}
	
	private void setViews(){
		((TextView)findViewById(R.id.textViewStampId)).setText(EBookMainTop.getStampUserId(this));
		final ImageView imageViewQrCode	= (ImageView)findViewById(R.id.imageViewQrCode);
		// Posted so the ImageView has been laid out and getWidth is real; width is used for both
		// sides, giving a square code.
		imageViewQrCode.post(new Runnable() {
			@Override
			public void run() {
				String encodedStampQrCodeString	= EBookUtil.getAes256EncodedString(
						"og//" + EBookUtil.getCurrentDateTimeString() + "//" + EBookMainTop.getStampUserId(EBookPointQrCodeActivity.this),
						EBookAddData.getIns().getUid());
				imageViewQrCode.setImageBitmap(EBookUtil.createQrCodeBitmap(encodedStampQrCodeString, imageViewQrCode.getWidth(), imageViewQrCode.getWidth()));
			}
		});
	}
	
	public void onClickButtonClose(View v){
		onBackPressed();
	}
	
}
