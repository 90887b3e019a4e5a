/*
 * Shows a pushed message in a non-cancelable alert with one button that opens the app's launcher
 * activity and one that only closes. onCreate marks the dialog as started, registers this activity
 * in EBookCommonData, builds the alert from the intent extras or the stored pending message, and
 * then checks whether the screen needs waking. onDestroy undoes both registrations and cancels
 * notification 1234. While the activity lives, other code can reach getHandler() to append later
 * messages, and every message handled there re-runs the wake check. The static keysAndValues array
 * is shared state that startLib consumes and then clears.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EBookGlobalDialog extends EBookBaseActivity {

    /**
     * Alternating key/value pairs, e.g. {"k1","v1","k2","v2"}, which startLib copies as string
     * extras into the launch intent. A non-null second entry also makes showQuesMsg use the app
     * name as the title.
     */
    public static String[] keysAndValues;

    final String TAG = "EBookGlobalDialog";

    AlertDialog mAlertDialod = null;
    private View layout;
    String mMsg, mTitle, mIsAppRunning;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EBookUtil.LogI(TAG, "onCreate()");
        setContentView(R.layout.act_global);
        layout = findViewById(R.id.layout);
        // onDestroy resets both of these registrations, so they hold only while this activity
        // exists.
        EBookData.setDialogStart(true);
        EBookCommonData.setGlobalDialog(EBookGlobalDialog.this);
        // This is only a starting value: showQuesMsg replaces mMsg when a non-empty stored message
        // exists.
        mMsg = getIntent().getStringExtra("extragcm");
        mTitle = getIntent().getStringExtra("extragcm_title");

        showQuesMsg();
        onUpdate();
    }


    @Override
    protected void onDestroy(){
        EBookUtil.LogI(TAG, "onDestroy()");
        // Dismissing here keeps the alert from outliving the activity's window.
        if(mAlertDialod != null){
            mAlertDialod.dismiss();
            mAlertDialod = null;
        }

        // Clears the notification posted under id 1234 as the dialog goes away.
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1234);

        EBookData.setDialogStart(false);
        EBookCommonData.setGlobalDialog(null);
        super.onDestroy();
    }

    private void quitProcess(){
        // Undoes the black background that onUpdate may have set.
        layout.setBackgroundColor(Color.TRANSPARENT);
        // Clears the stored message so that a later dialog does not show it again.
        EBookDataViewer.clearGcmMsg(EBookGlobalDialog.this);
        finish();
    }

    private void startLib(){
        Intent intent = new Intent(EBookGlobalDialog.this, EBookUtil.getLauncherClass(EBookGlobalDialog.this));
        // With CLEAR_TOP plus SINGLE_TOP, an existing launcher instance in the task has the
        // activities above it finished and receives this intent through onNewIntent instead of
        // being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(keysAndValues != null) {
            int size = keysAndValues.length;
            // Steps by two, with the key at i and the value at i+1; {"a","1"} yields one extra,
            // a=1.
            for(int i = 0; i < size; i += 2){
                intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
            }
            // Cleared so the pairs apply to one launch only.
            keysAndValues = null;
        }
        startActivity(intent);
    }

    /**
     * Joins each later message with a blank line, so "A" followed by "B" shows "A\n\nB". It relies
     * on the alert that showQuesMsg built.
     */
    public void appendMsg(String msg) {
        mMsg = mMsg + "\n\n" + msg;
        mAlertDialod.setMessage(mMsg);
    }

    private void showQuesMsg() {
        // Drops any earlier alert so that only one is ever on screen.
        if(mAlertDialod != null){
            mAlertDialod.dismiss();
            mAlertDialod = null;
        }
        // A non-empty stored message takes precedence over the intent extra; an empty one leaves
        // mMsg unchanged.
        String msg = EBookDataViewer.getGcmMsg(this);
        if (!msg.equals("")) {
            mMsg = msg;
            EBookUtil.LogI(TAG, "GET message : " + mMsg);
        }
        // Cleared right after reading, so each stored message is shown once.
        EBookDataViewer.clearGcmMsg(this);

        // Both branches have the same buttons and differ only in the title: the app name when
        // pairs with a non-null first value are waiting, otherwise the intent's title extra.
        // setCancelable(false) means only the buttons can end the dialog.
        if(keysAndValues != null && keysAndValues[1] != null) {
            mAlertDialod = new AlertDialog.Builder(this).setCancelable(false).setIcon(EBookUtil.getLauncherIconResourceId(this))
                    .setTitle(R.string.app_name)
                    .setMessage(mMsg)
                    .setPositiveButton(R.string.label_open_app,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // startLib runs before quitProcess so the pairs are consumed
                                    // before finish().
                                    startLib();
                                    quitProcess();
                                }
                            }).setNegativeButton(R.string.label_close,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    quitProcess();
                                }
                            }).show();
        }else {
            mAlertDialod = new AlertDialog.Builder(this).setCancelable(false).setIcon(EBookUtil.getLauncherIconResourceId(this))
                    .setTitle(mTitle)
                    .setMessage(mMsg)
                    .setPositiveButton(R.string.label_open_app,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startLib();
                                    quitProcess();
                                }
                            }).setNegativeButton(R.string.label_close,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    quitProcess();
                                }
                            }).show();
        }
    }

    /**
     * A message with what 9001 carries a String in obj, which is appended to the alert. Every
     * message, whatever its code, then re-runs onUpdate.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 9001) {
                String message = (String) msg.obj;
                appendMsg(message);
            }
            onUpdate();
        }
    };
    public Handler getHandler() {
        return mHandler;
    }


    // Wakes the screen shortly after a message arrives while it is off
    private void onUpdate() {
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Returns at once when the screen is already on, so the wake path runs only while it is
        // off.
        if (pm.isScreenOn()) {
            return;
        }
        layout.setBackgroundColor(Color.BLACK);
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                // ACQUIRE_CAUSES_WAKEUP makes acquiring this bright-screen lock turn the display
                // on, and ON_AFTER_RELEASE keeps it lit briefly after release.
                PowerManager.WakeLock wakeLock = pm
                        .newWakeLock(
                                PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                        | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                                "");
                wakeLock.acquire(0);
            }
        };
        // The lock is taken 200 ms after this call, through a Handler bound to the calling thread.
        handler.postDelayed(runnable, 200);
    }
}
