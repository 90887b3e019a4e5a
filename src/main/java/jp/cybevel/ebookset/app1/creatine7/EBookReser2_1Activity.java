/*
 * Runs a small request-and-redraw loop. onCreate fills the person spinner and the time list, then
 * requests times with no person; each change of person requests again. A reply that still matches
 * requestedPerson fills the list with the weekday's start times minus the reserved ones. The three
 * public static fields are the channel between JsonEnterpriseTask and this screen, so they are
 * cleared before every request. A tapped row opens the form, and this screen finishes.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;

import org.json.JSONArray;
import org.json.JSONException;

//予約画面1：担当者と時間の選択
/**
 * Reservation step between the calendar and the form: for the date chosen on the calendar, the
 * user picks a person in charge and one of the free start times, and the form
 * EBookReser2_2Activity opens with both. The result of the main screen's request 1030 is passed
 * on to the form, so the calendar reloads once the form closes.
 *
 * Time data: a week is a JSON array of 7 entries, Sunday first; an entry is either "disable"
 * (no reservations that weekday) or a JSON array of start times "HH:mm". The shop's week is entry
 * 1 of the enterprise data list (get_reservationinfo), the person's own week the "time" list of
 * get_reservation_time when that person uses one, and that reply's "list" holds the start times
 * "HH:mm" already reserved on the date.
 */
public class EBookReser2_1Activity extends EBookBaseLayoutActivity {

	/** Reserved start times of the requested date; set by JsonEnterpriseTask. */
	public static JSONArray jsonArrayReservationTime;
	/** True when the requested person has a week of their own in jsonArrayReservationPersonTime. */
	public static boolean isReservationPersonTime;
	/** The requested person's week; set by JsonEnterpriseTask. */
	public static JSONArray jsonArrayReservationPersonTime;

	/** No person chosen; JsonEnterpriseTask sends it as ALL_PERSON. */
	private static final String PERSON_NOT_SET = "担当者未設定";

	private static final String TAG = "EBookReser2_1Activity";

	/**
	 * The date string from the calendar; it is the request date, it is parsed for the weekday, and
	 * it leads the date-time sent to the form.
	 */
	private String selectedDate;
	/**
	 * The person of the latest request; replies for any other person are ignored, and this value
	 * is what the form receives.
	 */
	private String requestedPerson;
	/**
	 * Raw "HH:mm" values that share indexes with timeAdapter's formatted rows, so a clicked
	 * position maps back to its time.
	 */
	private final List<String> times = new ArrayList<String>();
	private ArrayAdapter<String> timeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reser2_1);
		setViews();
		requestTimes(PERSON_NOT_SET);
	}

	private void setViews() {
		setViewsForTheme(R.string.reser2_reservation_time);//予約日時
		//カレンダーで選択した日付
		selectedDate = EnterpriseUtil.selectedReser2_0CalendarDateString;
		((TextView) findViewById(R.id.textViewSelectedDate)).setText(selectedDate);

		//担当者：未設定と、エントリー2の担当者一覧
		List<String> persons = new ArrayList<String>();
		// Position 0 is always the no-person entry, which is why onCreate's first request uses
		// PERSON_NOT_SET.
		persons.add(PERSON_NOT_SET);
		try {
			// Entry 2 of the enterprise data is a JSON array of names; if parsing fails, the names
			// read before the failure stay, and the no-person entry is always there.
			JSONArray personArray = new JSONArray(EBookData.getIns().getEnterDataList().get(2).getData());
			for (int i = 0; i < personArray.length(); i++) {
				persons.add(personArray.getString(i));
			}
		} catch (JSONException e) {
			EBookUtil.LogE(TAG, "error " + e.getMessage());
		}
		final Spinner spinnerPerson = (Spinner) findViewById(R.id.spinnerPerson);
		ArrayAdapter<String> personAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, persons);
		personAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerPerson.setAdapter(personAdapter);
		spinnerPerson.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String person = (String) parent.getItemAtPosition(position);
				// The first selection event repeats the request made in onCreate.
				if (!person.equals(requestedPerson)) {
					requestTimes(person);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});

		//時間一覧
		ListView listViewTime = (ListView) findViewById(R.id.listViewTime);
		timeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listViewTime.setAdapter(timeAdapter);
		// With no free time, the empty view is shown instead of a blank list.
		listViewTime.setEmptyView(findViewById(R.id.textViewNoTime));
		listViewTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes times directly because times and the adapter rows are
				// filled together in showTimes.
				startReservationForm(times.get(position));
			}
		});
	}

	//予約時間取得
	private void requestTimes(final String person) {
		// Set before the task starts, so the callback compares each reply against the newest
		// request.
		requestedPerson = person;
		// Cleared so that data from an earlier person cannot reach showTimes for this request.
		jsonArrayReservationTime = null;
		isReservationPersonTime = false;
		jsonArrayReservationPersonTime = null;
		JsonEnterpriseTask task = new JsonEnterpriseTask(this, null,
				JsonEnterpriseTask.PARAM_DATA_GET_RESERVATION_TIME, null, new JsonEnterpriseTask.RunnableOnPostExecute() {
			@Override
			public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
				// An answer for a person no longer selected is dropped.
				if (!person.equals(requestedPerson)) {
					return;
				}
				if (failureContent == null) {
					showTimes();
				} else {
					// On failure the list is emptied rather than left showing another person's
					// times.
					showTimes(new ArrayList<String>());
					Toast.makeText(EBookReser2_1Activity.this, R.string.msg_server_fail, Toast.LENGTH_SHORT).show();
				}
			}
		});
		task.execute(selectedDate, person);
	}

	//選択日の曜日の時間から予約済みの時間を除いて表示
	private void showTimes() {
		List<String> freeTimes = new ArrayList<String>();
		try {
			// A person with a week of their own overrides the shop week taken from entry 1.
			JSONArray week = isReservationPersonTime ? jsonArrayReservationPersonTime
					: new JSONArray(EBookData.getIns().getEnterDataList().get(1).getData());
			Calendar cal = Calendar.getInstance();
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting SUNDAY gives the 0
			// to 6 index of the Sunday-first week; a Wednesday gives 4 - 1 = 3.
			cal.setTime(EBookUtil.parseFromDateString(selectedDate));
			// "disable" is not an array, so that weekday has no times.
			JSONArray dayTimes = week.optJSONArray(cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);

			// A null reply leaves the set empty, so every time of the day counts as free.
			Set<String> reserved = new HashSet<String>();
			for (int i = 0; jsonArrayReservationTime != null && i < jsonArrayReservationTime.length(); i++) {
				reserved.add(jsonArrayReservationTime.getString(i));
			}
			// Times keep the order of the week data; with "10:00" reserved, ["09:00","10:00"]
			// becomes ["09:00"].
			for (int i = 0; dayTimes != null && i < dayTimes.length(); i++) {
				String time = dayTimes.getString(i);
				if (!reserved.contains(time)) {
					freeTimes.add(time);
				}
			}
		} catch (JSONException e) {
			// A malformed week or reply stops the loops early, and the times collected so far are
			// still shown.
			EBookUtil.LogE(TAG, "error " + e.getMessage());
		}
		showTimes(freeTimes);
	}

	private void showTimes(List<String> freeTimes) {
		times.clear();
		times.addAll(freeTimes);
		timeAdapter.clear();
		for (String time : times) {
			// Each time must be "HH:mm" with numeric parts; "09:30" gives hour 9 and minute 30 to
			// the string resources.
			String[] hourMinute = time.split(":");
			timeAdapter.add(getString(R.string.reser2_02dhours, Integer.parseInt(hourMinute[0])) + " "
					+ getString(R.string.reser2_02dminutes, Integer.parseInt(hourMinute[1])));
		}
		timeAdapter.notifyDataSetChanged();
	}

	//予約フォームへ：要求1030の結果はフォームが閉じたときに返る
	private void startReservationForm(String time) {
		Intent intent = new Intent(this, EBookReser2_2Activity.class);
		// The time gains ":00" seconds, so "09:30" is sent as the selected date, a space and
		// "09:30:00".
		intent.putExtra(EBookReser2_2Activity.EXTRA_SELECTED_DATE_TIME, selectedDate + " " + time + ":00");
		intent.putExtra(EBookReser2_2Activity.EXTRA_SELECTED_PERSON, requestedPerson);
		// FLAG_ACTIVITY_FORWARD_RESULT makes the form answer the activity that asked this screen
		// for a result, because this screen has finished by the time the form closes.
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
		// Finishing removes this step from the back stack, so Back from the form does not return
		// here.
		finish();
	}
}
