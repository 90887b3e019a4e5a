/*
 * Shows the details of a chosen reservation slot and sends the reservation request. The date comes
 * from a static EnterpriseUtil field; the time and the party size come from intent extras. The
 * button handler checks the input and opens a confirmation dialog. Only that dialog's positive
 * button calls addReservation, which runs a JsonEnterpriseTask. On success, a dialog appears, and
 * dismissing it leaves the screen.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;

//予約画面2
public class EBookReser2_2Activity extends EBookBaseLayoutActivity {
	/**
	 * Intent extra keys read in setViews; the date-time value must be a string that
	 * EBookUtil.parseFromDateTimeString can turn into a Date.
	 */
	public static final String EXTRA_SELECTED_DATE_TIME = "selectedDateTime";
	public static final String EXTRA_SELECTED_PERSON = "selectedPerson";
	
	/**
	 * Kept as fields because both the confirmation message and the request parameters reuse them
	 * after setViews has run.
	 */
	private String selectedDateTime;
	private String selectedPerson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reser2_2);
		setViews();
	}
	
	private void setViews() {
		setViewsForTheme(R.string.reser2_reservation_request);//予約申し込み
		//カレンダーで選択した日付
		TextView textViewSelectedDate = (TextView) findViewById(R.id.textViewSelectedDate);
		// The date text is read from a static field rather than the intent, so that field must
		// hold the selected date before this screen is created.
		textViewSelectedDate.setText(EnterpriseUtil.selectedReser2_0CalendarDateString);
		//予約日時
		selectedDateTime = getIntent().getStringExtra(EXTRA_SELECTED_DATE_TIME);
		Calendar cal = Calendar.getInstance();
		cal.setTime(EBookUtil.parseFromDateTimeString(selectedDateTime));
		// HOUR_OF_DAY is 0–23, so a slot at 21:30 passes 21 and 30 as the format arguments of the
		// two string resources.
		String time = getString(R.string.reser2_02dhours, cal.get(Calendar.HOUR_OF_DAY)) + " " + getString(R.string.reser2_02dminutes, cal.get(Calendar.MINUTE));
		TextView textViewTime = (TextView) findViewById(R.id.textViewTime);
		textViewTime.setText(time);
		//設定人数
		selectedPerson = getIntent().getStringExtra(EXTRA_SELECTED_PERSON);
		TextView textViewPerson = (TextView) findViewById(R.id.textViewPerson);
		textViewPerson.setText(selectedPerson);
	}

	//予約ボタン
	public void onClickButtonReservation(View v) {
		final String name = ((EditText) findViewById(R.id.editTextName)).getText().toString();
		final String tel = ((EditText) findViewById(R.id.editTextTel)).getText().toString();
		// Name and phone are required; if either is empty, the click does nothing and shows no
		// message. Whitespace-only input still passes.
		if (name.isEmpty() || tel.isEmpty()) {
			return;
		}

		final String containt = ((EditText) findViewById(R.id.editTextContent)).getText().toString();
		final String email = ((EditText) findViewById(R.id.editTextEmail)).getText().toString();

		// Email is shown in the confirmation text only; addReservation receives name, tel and
		// content.
		showDialogReservation(name, tel, email, containt);
	}
	//予約確認ダイアログ表示
	private void showDialogReservation(final String name, final String tel, String email, final String containt) {
		String message = getString(R.string.reser2_name) + " :   " + name + "\n" + getString(R.string.reser2_tel) + " :   " + tel + "\n" + getString(R.string.reser2_email) + " :   " + email + "\n"
				+ getString(R.string.reser2_requirement) + " :   " + containt + "\n" + getString(R.string.reser2_reservation_time) + " :   " + selectedDateTime + "\n" + getString(R.string.reser2_person_setting) + " :   " + selectedPerson;
		//予約情報
		new AlertDialog.Builder(this).setTitle(R.string.reser2_reservation_information).setMessage(message).setPositiveButton(R.string.reser2_reservation, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The request is sent only when the user confirms; the negative button just closes
				// the dialog.
				addReservation(name, tel, containt);
			}
		}).setNegativeButton(R.string.reser2_cancel, null).show();
	}
	//予約追加
	private void addReservation(String name, String tel, String containt) {
		JsonEnterpriseTask task = new JsonEnterpriseTask(this, null, "addReservation", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
				if (failureContent == null) {
					//予約成功
					showDialogSuccess();
				} else {
					// The only case is default, so every non-null failure shows the same failure
					// toast.
					switch (failureContent) {
						default:
							//予約失敗
							Toast.makeText(EBookReser2_2Activity.this, R.string.reser2_reservation_fail, Toast.LENGTH_SHORT).show();
							break;
					}
				}
			}
		});
		
		// Parameters are positional in this order: name, tel, reservation date-time, party size,
		// content.
		task.execute(new String[] { name, tel, selectedDateTime, selectedPerson, containt });
	}
	
	//予約成功ダイアログ表示
	private void showDialogSuccess() {
		new AlertDialog.Builder(this).setTitle(R.string.reser2_reservation_information).setMessage(R.string.reser2_reservation_success).setPositiveButton(R.string.reser2_ok, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The dismiss listener runs however the dialog closes (OK, back key or outside
				// touch), so the screen is always left after a successful reservation.
				onBackPressed();
			}
		}).show();
	}
	
}
