/*
 * Keeps the process-wide application instance and a static registry of the app's activities, which
 * the base activity classes feed from their resume, pause and destroy callbacks. onCreate stores
 * the instance, sets up the Facebook SDK and event logging, and schedules the repeating receiver.
 * Resuming an activity moves it to the end of the list, so the first entry is the oldest tracked
 * activity and the last is the most recently resumed one; destroying it removes it. The class also
 * themes the shared title bar by reading the static theme name and restyling views it finds by id.
 */
package jp.cybevel.ebookset.base;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.List;

import jp.cybevel.ebookset.app1.creatine7.EBookEnterpr;
import jp.cybevel.ebookset.app1.creatine7.EBookRepeatReceiver;
import jp.cybevel.ebookset.app1.creatine7.R;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * アプリケーション関連のクラスです。
 */
public class EBookApplication extends Application {

	/**
	 * Set in onCreate and null before that, so getInstance returns null if called before the
	 * application has been created.
	 */
	private static EBookApplication instance;

	/**
	 * Ordered from least to most recently resumed; an activity appears at most once because a
	 * resume removes it before adding it again.
	 */
	private static List<Activity> activityList = new ArrayList<Activity>();
	/**
	 * Incremented only when a resume adds an activity that was not already in the list.
	 */
	private static int activityCount = 0;

	/**
	 * A single flag shared by all tracked activities: any resume sets it and any pause clears it,
	 * whichever activity pauses.
	 */
	private static boolean topActivityResume = false;

	public static EBookApplication getInstance() {
		return instance;
	}

	/**
	 * 初期化処理を行います。
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;

		// The SDK is initialized before activateApp so that event logging starts on an initialized
		// SDK.
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);

		EBookRepeatReceiver.setRepeating(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		EBookUtil.onLowMemory();
	}

	/**
	 * remove returns false only on an activity's first resume, so only that case raises the count;
	 * later resumes just move the entry to the end. Example: with list [A, B] and count 2,
	 * resuming A gives [B, A] and count stays 2; resuming a new C gives [B, A, C] and count 3.
	 */
	static void onResumeActivity(Activity activity) {
		if (!activityList.remove(activity)) {
			activityCount++;
		}
		activityList.add(activity);

		topActivityResume = true;
	}

	static void onPauseActivity(Activity activity) {
		topActivityResume = false;
	}

	static void onDestroyActivity(Activity activity) {
		// The count drops only for an activity that was in the list, so it stays equal to the
		// list size.
		if (activityList.remove(activity)) {
			activityCount--;
		}
	}

	/**
	 * The activity's layout must contain textViewTitle, layoutTop and buttonBack, since the views
	 * found by id are used without null checks.
	 */
	static void setViewsForThemeActivity(Activity activity, int resid) {
		TextView textViewTitle = (TextView) activity.findViewById(R.id.textViewTitle);
		textViewTitle.setText(resid);

		setViewsForThemeActivity(activity);
	}

	static void setViewsForThemeActivity(Activity activity, CharSequence text) {
		TextView textViewTitle = (TextView) activity.findViewById(R.id.textViewTitle);
		textViewTitle.setText(text);

		setViewsForThemeActivity(activity);
	}

	/**
	 * "base" keeps the layout's own styling; "white" also turns the title black and swaps in the
	 * black back button so both stay visible on the white bar. A theme name with no case throws
	 * IllegalArgumentException, and a null name fails in the switch itself.
	 */
	private static void setViewsForThemeActivity(Activity activity) {
		View layoutTop = activity.findViewById(R.id.layoutTop);
		TextView textViewTitle = (TextView) activity.findViewById(R.id.textViewTitle);
		View buttonBack = activity.findViewById(R.id.buttonBack);
		switch (EBookEnterpr.themeColor) {
		case "base":
			break;
		case "walnut":
			layoutTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_walnut);
			break;
		case "green":
			layoutTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_green);
			break;
		case "blue":
			layoutTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_blue);
			break;
		case "pink":
			layoutTop.setBackgroundResource(R.drawable.viewer_back_bar_bottom_pink);
			break;
		case "black":
			layoutTop.setBackgroundColor(Color.BLACK);
			break;
		case "white":
			layoutTop.setBackgroundColor(Color.parseColor("#ffffff"));
			textViewTitle.setTextColor(Color.BLACK);
			buttonBack.setBackgroundResource(R.drawable.viewer_btn_back_black);
			break;
		case "orange":
			layoutTop.setBackgroundColor(Color.parseColor("#ff7a1d"));
			break;
		case "skyblue":
			layoutTop.setBackgroundColor(Color.parseColor("#47C4F0"));
			break;
		case "ivory":
			layoutTop.setBackgroundColor(Color.parseColor("#bf8b6c"));
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	static void onClickButtonBackActivity(Activity activity, View view) {
		activity.onBackPressed();
	}

	public static Activity[] getActivities() {
		// Returns a new array, so callers can iterate it while activities are added or removed.
		return activityList.toArray(new Activity[0]);
	}

	public static Activity getBottomActivity() {
		// Returns the oldest tracked activity, or null when none is tracked.
		return activityCount > 0 ? activityList.get(0) : null;
	}

	public static Activity getTopActivity() {
		// Index activityCount - 1 is the last list element only because the count equals the list
		// size.
		return activityCount > 0 ? activityList.get(activityCount - 1) : null;
	}

	public static int getActivityCount() {
		return activityCount;
	}

	public static boolean isTopActivityResume() {
		return topActivityResume;
	}

}
