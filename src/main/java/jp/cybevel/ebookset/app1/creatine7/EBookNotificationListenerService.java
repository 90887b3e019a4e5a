/*
 * Watches posted notifications and shows the text of those from this app's own package in the
 * global dialog. Static helpers store a "don't ask me again" flag in shared preferences and check
 * secure settings to see whether this listener is enabled. They can also prompt the user with a
 * dialog whose buttons open the listener settings, dismiss the prompt, or set the flag. Only one
 * prompt exists at a time, tracked in a static field that the cancel listener clears.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EBookNotificationListenerService extends NotificationListenerService {
    private static final String SHARED_KEY_ENABLE_DONT_ASK_ME_AGAIN = "enable_dont_ask_me_again";

    /**
     * Defaults to false when the flag has never been written.
     */
    public static boolean isEnableDontAskMeAgain(Context context) {
        return context.getSharedPreferences("pref",0).getBoolean(SHARED_KEY_ENABLE_DONT_ASK_ME_AGAIN, false);
    }
    public static void setEnableDontAskMeAgain(Context context, boolean enable) {
        context.getSharedPreferences("pref",0).edit().putBoolean(SHARED_KEY_ENABLE_DONT_ASK_ME_AGAIN, enable).apply();
    }


    @Override
    public void onCreate() {
        // The flag resets whenever the service is created, so the prompt can appear again.
        setEnableDontAskMeAgain(this, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // Notifications from other packages are ignored.
        if(getPackageName().equals(sbn.getPackageName())) {
            onOurNotificationPosted(sbn);
        }
    }
    @Override
    public void onNotificationPosted(StatusBarNotification sbn, RankingMap rankingMap) {
        if(getPackageName().equals(sbn.getPackageName())) {
            onOurNotificationPosted(sbn);
        }
    }
    private void onOurNotificationPosted(StatusBarNotification sbn) {
        // On API 19 and later the text comes from the notification's EXTRA_TEXT extra, which may
        // be absent. Older versions use a fixed string resource.
        String msg = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ?
                sbn.getNotification().extras.getString(Notification.EXTRA_TEXT)
                : getString(R.string.notification_listener_temp);
        EBookUtil.showGlobalDialog(this, null,msg,"");
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if(getPackageName().equals(sbn.getPackageName())) {
            onOurNotificationRemoved(sbn);
        }
    }
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn, RankingMap rankingMap) {
        if(getPackageName().equals(sbn.getPackageName())) {
            onOurNotificationRemoved(sbn);
        }
    }

    private void onOurNotificationRemoved(StatusBarNotification sbn) {
    }

    /**
     * NLSの設定画面を開き、ガイドをトーストで表示する
     * @param context context
     */
    public static void startNotificationListenerSettingsActivity(Context context) {
        context.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        // The guide toast is scheduled right after the settings screen is requested.
        showGuideToast(context);
    }
    private static void showGuideToast(final Context context) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout and returns that root, and the lookups
        // below search through it.
        final View view =  inflater.inflate(R.layout.toast_notification_listener,
                new LinearLayout(context));
        ((ImageView)view.findViewById(R.id.imageView)).setImageResource(EBookUtil.getLauncherIconResourceId(context));
        // The checkbox is ticked at 2500 ms, while the long toast shown at 1000 ms is still up.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((CheckBox)view.findViewById(R.id.checkBox)).setChecked(true);
            }
        }, 2500);
        final Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        }, 1000);
    }


    private static Dialog dialog;
    /**
     * NotificationListenerがONになっているか
     */
    public static boolean isEnableNotificationListener(Context context) {
        // This secure setting lists the enabled listener components; a null or empty value counts
        // as disabled, otherwise it matches on this package name.
        String stngs = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");

        return !TextUtils.isEmpty(stngs) && stngs.contains(context.getPackageName());
    }
    /**
     * NLSをONにするように促す。する必要が無ければ呼ばなくていい
     */
    public static void inductForEnableIfNeed(final Context context) {
        // Returns early if the listener is already enabled, if the user opted out, or if a prompt
        // is already showing.
        if(isEnableNotificationListener(context)) return;
        if(isEnableDontAskMeAgain(context)) return;
        if(dialog !=null) return;
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view =  inflater.inflate(R.layout.dialog_notification_listener,
                new LinearLayout(context));
        // Stored statically so the button handlers and the early-exit check refer to the same
        // dialog.
        dialog = new AlertDialog.Builder(context, R.style.pro_trans)
                .setView(view)
                .show();
        view.findViewById(R.id.buttonYes).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startNotificationListenerSettingsActivity(context);
                // Uses cancel rather than dismiss so that the cancel listener clears the static
                // field and a later prompt becomes possible.
                dialog.cancel();
            }
        });
        view.findViewById(R.id.buttonNoOnes).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.cancel();
            }
        });
        view.findViewById(R.id.buttonNoDontAskMeAgain).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Later calls now return early, until the service is next created.
                setEnableDontAskMeAgain(context, true);
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                EBookNotificationListenerService.dialog = null;
            }
        });
    }
}
