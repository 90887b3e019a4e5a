/*
 * Shows one ticket's detail from a raw JSON response passed in the launching intent: title,
 * validity period, image, HTML contents, and the user's points against the ticket's cost. That
 * comparison sets ticketAvailable, which decides whether the QR button opens a dialog or only
 * shows a short-points toast. The dialog's QR code encodes "ticket//", the current date-time
 * string, the stamp user id and the ticket idx, together with the app uid.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EBookPointTicketDetailActivity extends EBookBaseActivity {

	/**
	 * Intent extra key for the raw JSON response text that setViews parses.
	 */
	public static final String EXTRA_RESPONSE	= "response";
	private static final String tag 	= "EBookPointTicketDetailActivity";
	
	private String		idx;
	/**
	 * Starts false and stays false if parsing stops before the point comparison, so the QR button
	 * then only shows the short-points toast.
	 */
	private boolean		ticketAvailable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_ticket_detail);
		setViews();
	}
	
	private void setViews(){
		String responseString	= getIntent().getStringExtra(EXTRA_RESPONSE);
		try {
			JSONObject response		= new JSONObject(responseString);
			// A missing or JSON-null "list" means there is no ticket to show; the screen logs it,
			// shows a toast and closes.
			if(response.isNull("list")){
				EBookUtil.LogE(tag, "get_detail_ticket response list is null; " + responseString);
				Toast.makeText(EBookPointTicketDetailActivity.this, R.string.msg_get_company_fail, Toast.LENGTH_SHORT).show();
				onBackPressed();
				// Stops here so nothing below reads the absent list after the screen starts
				// closing.
				return;
			}
			JSONObject jsonObject	= response.getJSONObject("list");
			// idx is kept for the image key and for the QR payload built later in the dialog.
			idx						= jsonObject.getString("idx");
			((TextView)findViewById(R.id.textViewTitle)).setText(jsonObject.getString("title"));
			((TextView)findViewById(R.id.textViewValidityPeriod)).setText(
					jsonObject.getString("is_date").equals("1")
							? jsonObject.getString("start_date") + " ~ " + jsonObject.getString("end_date")
							: getString(R.string.point_no_valid_period));
			EBookAddData ebook = EBookAddData.getIns();
			EBookUtil.startThreadForBitmapResponse(
					ebook.getUrlImage("img_tk_" + idx),
					ebook.getParamImage(),
					null, 
					new EBookUtil.RunnableWithBitmapResponse() {
						@Override
						public boolean run(final Bitmap response) {
							final ImageView imageView	= (ImageView)findViewById(R.id.imageViewTicket);
							imageView.setImageBitmap(response);
							imageView.post(new Runnable() {
								@Override
								public void run() {
									// 座標とviewのwidth,height を扱う場合はviewがセットされてから post する必要がある
									imageView.setMinimumHeight((int)(imageView.getHeight() * (imageView.getWidth() / (double)response.getWidth())));
								}
							});
							return false;
						}
					}, 
					true);
			((WebView)findViewById(R.id.webViewContents)).loadData(jsonObject.getString("contents"), "text/html; charset=utf-8", null);
			// user_point comes from the top-level response, while ticket_point comes from the
			// "list" object.
			String currentPointString	= response.getString("user_point");
			((TextView)findViewById(R.id.textViewCurrentPoint)).setText(currentPointString);
			int currentPoint	= Integer.parseInt(currentPointString);
			String usePointString	= jsonObject.getString("ticket_point");
			((TextView)findViewById(R.id.textViewUsePoint)).setText(usePointString);
			int usePoint		= Integer.parseInt(usePointString);
			// A cost equal to the balance still counts as available, e.g. 100 points with a
			// 100-point ticket. A 150-point ticket with 120 points shows the short-points text. A
			// non-numeric value throws NumberFormatException, which the JSONException catch does
			// not handle.
			ticketAvailable		= (usePoint <= currentPoint);
			((TextView)findViewById(R.id.textViewPointState)).setText(ticketAvailable ? R.string.point_ticket_available : R.string.point_short_points);
		} catch (JSONException e) {
			// Only logs; views filled before the failing key keep their values, and
			// ticketAvailable keeps its last value.
			EBookUtil.LogE(tag, "error " + e.getMessage());
		}
	}
	
	public void onClickButtonQrCode(View v){
		if(ticketAvailable){
			showDialogQrCode();
		}else{
			Toast.makeText(EBookPointTicketDetailActivity.this, R.string.point_short_points, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void showDialogQrCode(){
		// The LinearLayout serves as the parent the dialog layout is inflated into, and the whole
		// wrapper becomes the dialog's view.
		View view	= new LinearLayout(this);
		getLayoutInflater().inflate(R.layout.dialog_point_ticket_detail_qr_code, (ViewGroup)view);
		final Dialog dialog	= new AlertDialog.Builder(this, R.style.pro_trans).setView(view).show();
		// Posted so the dialog's ImageView has been measured before its width and height size the
		// QR bitmap.
		view.post(new Runnable() {
			@Override
			public void run() {
				ImageView imageViewQrCode	= (ImageView)dialog.findViewById(R.id.imageViewQrCode);
				imageViewQrCode.setImageBitmap(
						EBookUtil.createQrCodeBitmap(
								EBookUtil.getAes256EncodedString(
										"ticket//" + EBookUtil.getCurrentDateTimeString() + "//" + EBookMainTop.getStampUserId(EBookPointTicketDetailActivity.this) + "//" + idx,
										EBookAddData.getIns().getUid()),
								imageViewQrCode.getWidth(),
								imageViewQrCode.getHeight()));
			}
		});
		((TextView)view.findViewById(R.id.textViewStampId)).setText(EBookMainTop.getStampUserId(EBookPointTicketDetailActivity.this));
		view.findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	
	public void onClickButtonClose(View v){
		onBackPressed();
	}
}
