/*
 * Keeps a once-a-day check running in the background. setRepeating is the only place the alarm is
 * armed, and the alarm's PendingIntent targets this receiver. onReceive keeps no state and hands
 * each delivery to a static method of the main screen.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * Repeats the new-content check: the alarm armed at application start brings this receiver at
 * once and then once a day, and it runs EBookMainTop.checkUpdatedContent. That check needs no
 * screen; it stores the content lists for the "updated" menu marks, redraws them when the main
 * screen exists, and offers the day point. The main screen itself skips the check on the resume
 * right after its onCreate, so the first alarm is the check at start.
 */
public class EBookRepeatReceiver extends BroadcastReceiver {

	private static final String TAG = "EBookRepeatReceiver";

	/**
	 * Arms the alarm; arming again replaces the earlier one, so each start restarts the day.
	 */
	public static void setRepeating(Context context) {
		Intent intent = new Intent(context, EBookRepeatReceiver.class);
		// The same request code 0 and the same explicit intent give the same PendingIntent every
		// time, and FLAG_UPDATE_CURRENT reuses it, so a new setRepeating replaces the alarm
		// instead of adding a second one.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// The intent is marked immutable where the flag exists; the broadcast carries no
			// extras that would need to be filled in later.
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME counts from boot and does not wake the device, so a delivery due while
		// the device sleeps waits for the next wake-up; the system may also batch repeating alarms
		// and deliver them late.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(),
				AlarmManager.INTERVAL_DAY, pendingIntent);
		EBookUtil.LogI(TAG, "setRepeating");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		EBookUtil.LogI(TAG, "onReceive");
		// Runs on the main thread inside onReceive.
		EBookMainTop.checkUpdatedContent();
	}
}
