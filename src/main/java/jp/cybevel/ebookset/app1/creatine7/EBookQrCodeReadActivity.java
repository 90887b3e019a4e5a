/*
 * Opens the camera on a SurfaceView and scans for a QR code within a centered square area, with a
 * flash toggle and a cancel button. The first decoded text is placed in the launching intent under
 * EXTRA_QR_CODE_TEXT, returned with RESULT_OK, and the screen closes. Pausing or failing to start
 * the camera also closes it without a result.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;

/**
 * QR code 読み取り Activity
 */
public class EBookQrCodeReadActivity extends EBookBaseActivity implements SurfaceHolder.Callback, EBookUtil.RunnableWithQrCodeText{

	// 引数
	public static final String EXTRA_TITLE			= "title";
	
	// 戻り値
	public static final String EXTRA_QR_CODE_TEXT	= "qrCodeText";
	
	// layout
	private SurfaceView		surfaceViewCamera;
	
	// result
	private String			qrCodeText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_code_read);
		String title	= getIntent().getStringExtra( EXTRA_TITLE );
		((TextView)findViewById(R.id.textViewTitle)).setText(title);
		((TextView)findViewById(R.id.buttonCancel)).setText("取消");
		EBookUtil.createNewDefaultResources(this);
		surfaceViewCamera	= (SurfaceView)findViewById(R.id.surfaceViewCamera);
		surfaceViewCamera.getHolder().addCallback(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Any pause closes the screen, so the scanner never resumes; the camera is stopped in
		// surfaceDestroyed.
		onBackPressed();
	}
	
	public void onClickButtonLight(View v){
		final Button buttonLight	= (Button)v;
		// The button's current label is the only state used to decide whether the flash is on.
		if(buttonLight.getText().equals(getString(R.string.stamp_light_on))){
			EBookUtil.turnOnFlash();
			buttonLight.setText(R.string.stamp_light_off);
		}else{
			EBookUtil.turnOffFlash();
			buttonLight.setText(R.string.stamp_light_on);
		}
	}
	
	public void onClickButtonCancel(View v){
		onBackPressed();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Rect baseRect		= holder.getSurfaceFrame();
		// Example for a 1080×1920 surface: the int math gives 1920×4/10 = 768, halved to 384. That
		// yields left 0.5−384/1080 ≈ 0.144, right ≈ 0.856, top 0.5−384/1920 = 0.3, bottom 0.7, a
		// centered square 768 px wide.
		float radiusSize	= Math.max(baseRect.width(), baseRect.height()) * 4 / 10;	// 長辺の40%
		radiusSize			= radiusSize * 0.5f;
		// 読み取り範囲は中心を基準とした 0〜1 の比率で指定する
		RectF scanRectF		= new RectF();
		scanRectF.left		= 0.5f - radiusSize / baseRect.width();
		scanRectF.top		= 0.5f - radiusSize / baseRect.height();
		scanRectF.right		= 0.5f + radiusSize / baseRect.width();
		scanRectF.bottom	= 0.5f + radiusSize / baseRect.height();
		// On a camera start failure, the screen shows the theme's stamp_fail text and closes.
		if( EBookUtil.startQrCodeCamera(this, surfaceViewCamera, scanRectF, this) )	return;
		Toast.makeText(this, getString(EnterpriseUtil.stampTheme.getResId("stamp_fail", "string")), Toast.LENGTH_SHORT).show();
		EBookUtil.createNewDefaultResources(this);
		onBackPressed();
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		EBookUtil.stopQrCodeCamera();
	}

	@Override
	public void run(String qrCodeText) {
		// Only the first decoded text is used; later callbacks are ignored once qrCodeText is set.
		if(this.qrCodeText != null)	return;
		this.qrCodeText	= qrCodeText;
		setResult(RESULT_OK, getIntent().putExtra(EXTRA_QR_CODE_TEXT, this.qrCodeText));
		onBackPressed();
	}

}
