package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import java.util.Calendar;
import java.util.List;
import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataBase;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.task.EnterHpTask;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;
import jp.cybevel.ebookset.cloud.utils.EnterpriseUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EBookMainTop extends EBookBaseFragmentActivity
        implements EBookMenuInterface {


    // Viewの参照用
    private LayoutInflater mInflater;
    private LinearLayout mLinLayEnterContent;
    private String previewTitle;
    private boolean mustInsideWebview;
    public final EnterpriseSceneList ENTERPRISE_SCENE_LIST;

    private void onSuccessInsertQuestion() {
        // Steps back one scene before the success dialog, so the dialog shows over the screen the
        // user returns to.
        ENTERPRISE_SCENE_LIST.performBack(1);
        showDialogQnaSuccessful();
    }

    private void showDialogQnaSuccessful() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.qna_notice);
        builder.setMessage(R.string.qna_successful);

        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Asks for confirmation first; deleteQuestion is only reached through the positive button.
     */
    public void showDeleteQuestionConfirmDialog(final String idx) {
        // <-- create new Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.qna_delete);
        builder.setMessage(R.string.qna_do_you_want_to_delete);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                deleteQuestion(idx);
            }
        };
        builder.setPositiveButton(R.string.qna_ok, listener);
        builder.setNegativeButton(R.string.qna_cancel, null);
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
        // new Dialog -->
    }

    private void deleteQuestion(String idx) {
        //jsonEnterpriseTaskの処理
        new JsonEnterpriseTask(EBookMainTop.this, null, "qnaDelete", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
            @Override
            public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
                if (failureContent == null) {
                    //正常に処理をしたなら
                    ENTERPRISE_SCENE_LIST.performRefresh();
                    showDialogQnaSuccessful();
                } else {
                    switch (failureContent) {
                        // ALREADY_PROCESSED_DATA has no break of its own and falls through to the
                        // generic failure toast.
                        case ALREADY_PROCESSED_DATA:

                        default:
                            showToast(R.string.msg_get_company_fail);
                    }
                }
            }
        }).execute(idx);
    }

    /**
     * First of two confirmations; the coupon is used only after the second dialog is also
     * accepted. Texts come from the stamp theme's resource IDs, not from R.string.
     */
    public void showUseStampCouponConfirmDialog() {
        // <-- create new Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"));
        builder.setMessage(EnterpriseUtil.stampTheme.getResId("stamp_would_you_like_to_use_coupon", "string"));

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showUseStampCouponConfirmAgainDialog();
            }
        };
        builder.setPositiveButton(EnterpriseUtil.stampTheme.getResId("stamp_ok", "string"), listener);
        builder.setNegativeButton(EnterpriseUtil.stampTheme.getResId("stamp_cancel", "string"), null);
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
        // new Dialog -->
        EBookUtil.createNewDefaultResources(this);
    }

    /**
     * Same two-step flow as showUseStampCouponConfirmDialog, but params is carried through to the
     * useCoupon2 request.
     */
    public void showUseStamp2CouponConfirmDialog(final String params) {
        // <-- create new Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"));
        builder.setMessage(EnterpriseUtil.stampTheme.getResId("stamp_would_you_like_to_use_coupon", "string"));

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showUseStamp2CouponConfirmAgainDialog(params);
            }
        };
        builder.setPositiveButton(EnterpriseUtil.stampTheme.getResId("stamp_ok", "string"), listener);
        builder.setNegativeButton(EnterpriseUtil.stampTheme.getResId("stamp_cancel", "string"), null);
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
        // new Dialog -->
        EBookUtil.createNewDefaultResources(this);
    }

    private void showUseStampCouponConfirmAgainDialog() {
        // <-- create new Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"));
        builder.setMessage(EnterpriseUtil.stampTheme.getResId("stamp_do_you_really_use_conpon", "string"));

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                useStampCoupon();
            }
        };
        builder.setPositiveButton(EnterpriseUtil.stampTheme.getResId("stamp_ok_again", "string"), listener);
        builder.setNegativeButton(EnterpriseUtil.stampTheme.getResId("stamp_cancel_again", "string"), null);
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
        // new Dialog -->
        EBookUtil.createNewDefaultResources(this);
    }

    private void showUseStamp2CouponConfirmAgainDialog(final String params) {
        // <-- create new Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"));
        builder.setMessage(EnterpriseUtil.stampTheme.getResId("stamp_do_you_really_use_conpon", "string"));

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                useStamp2Coupon(params);
            }
        };
        builder.setPositiveButton(EnterpriseUtil.stampTheme.getResId("stamp_ok_again", "string"), listener);
        builder.setNegativeButton(EnterpriseUtil.stampTheme.getResId("stamp_cancel_again", "string"), null);
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
        // new Dialog -->
        EBookUtil.createNewDefaultResources(this);
    }

    /**
     * Sends "useCoupon" with no arguments. On success the result dialog is shown before the scene
     * list refreshes.
     */
    private void useStampCoupon() {
        //jsonEnterpriseTaskの処理
        new JsonEnterpriseTask(EBookMainTop.this, null, "useCoupon", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
            @Override
            public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
                if (failureContent == null) {
                    //正常に処理をしたなら
                    AlertDialog.Builder builder = new AlertDialog.Builder(EBookMainTop.this);
                    builder.setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"));
                    builder.setMessage(EnterpriseUtil.stampTheme.getResId("stamp_success_use_coupon", "string"));
                    // create and show the alert dialog
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    ENTERPRISE_SCENE_LIST.performRefresh();
                } else {
                    switch (failureContent) {
                        // A coupon already used gets its own longer message rather than the
                        // generic failure toast.
                        case ALREADY_PROCESSED_DATA:
                            showToastLong(EnterpriseUtil.stampTheme.getResId("stamp_already_used_coupon", "string"));
                            break;
                        default:
                            showToast(R.string.msg_get_company_fail);
                    }
                }
                // Runs on both success and failure after the themed resources have been used.
                EBookUtil.createNewDefaultResources(EBookMainTop.this);
            }
        }).execute();
    }

    /**
     * Same as useStampCoupon, but the request type is "useCoupon2" and params is passed to the
     * task constructor instead of to execute().
     */
    private void useStamp2Coupon(String params) {
        //jsonEnterpriseTaskの処理
        new JsonEnterpriseTask(EBookMainTop.this, null, "useCoupon2", params, new JsonEnterpriseTask.RunnableOnPostExecute() {
            @Override
            public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
                if (failureContent == null) {
                    //正常に処理をしたなら
                    AlertDialog.Builder builder = new AlertDialog.Builder(EBookMainTop.this);
                    builder.setTitle(EnterpriseUtil.stampTheme.getResId("stamp_notice", "string"));
                    builder.setMessage(EnterpriseUtil.stampTheme.getResId("stamp_success_use_coupon", "string"));
                    // create and show the alert dialog
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    ENTERPRISE_SCENE_LIST.performRefresh();
                } else {
                    switch (failureContent) {
                        case ALREADY_PROCESSED_DATA:
                            showToastLong(EnterpriseUtil.stampTheme.getResId("stamp_already_used_coupon", "string"));
                            break;
                        default:
                            showToast(R.string.msg_get_company_fail);
                    }
                }
                EBookUtil.createNewDefaultResources(EBookMainTop.this);
            }
        }).execute();

    }
    /**
     * Builds the reservation calendar in vg. The data list is read in a fixed layout: entry 0
     * holds the dates that cannot be booked, and entries from index 3 onward hold records whose
     * start days are dotted.
     */
    private void addReser2_0CalendarView(ViewGroup vg) {
        final MaterialCalendarView calendarView = new MaterialCalendarView(EBookMainTop.this);
        vg.addView(calendarView);

        // Today is selected first so that getSelectedDate() at the end of this method returns a
        // day rather than null.
        calendarView.setDateSelected(CalendarDay.today(), true);
        // Alpha 0x66 keeps the red selection translucent over the day text.
        calendarView.setSelectionColor(0x66ff0000);

        calendarView.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout so getHeight() is nonzero; 2/21 of the view height per tile,
                // e.g. a 1050px view gives 100px tiles. Integer math truncates before the setter
                // sees it.
                calendarView.setTileHeight(calendarView.getHeight() * 2 / 21);
            }
        });
        // Decorators are applied in the order listed, so later spans such as the red and blue dots
        // add to the size and weekday colour set earlier.
        calendarView.addDecorators(
                new DayViewDecorator() {
                    @Override
                    public boolean shouldDecorate(CalendarDay day) {
                        return true;
                    }

                    @Override
                    public void decorate(DayViewFacade view) {
                        view.addSpan(new RelativeSizeSpan(1.4f));
                    }
                },
                new DayViewDecorator() {
                    @Override
                    public boolean shouldDecorate(CalendarDay day) {
                        return day.getCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
                    }

                    @Override
                    public void decorate(DayViewFacade view) {
                        view.addSpan(new ForegroundColorSpan(Color.RED));
                    }
                },
                new DayViewDecorator() {
                    @Override
                    public boolean shouldDecorate(CalendarDay day) {
                        return day.getCalendar().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
                    }

                    @Override
                    public void decorate(DayViewFacade view) {
                        view.addSpan(new ForegroundColorSpan(Color.BLUE));
                    }
                },

                new DayViewDecorator() {
                    @Override
                    public boolean shouldDecorate(CalendarDay day) {
                        return CalendarDay.today().equals(day);
                    }

                    @Override
                    public void decorate(DayViewFacade view) {
                        // A fresh 300x300 bitmap is allocated each time the today tile is
                        // decorated; the oval fills it, and the tile scales it as its background.
                        final Bitmap bm = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(bm);
                        Paint paint = new Paint();
                        // Alpha 0x33 keeps the blue circle translucent so the day number stays
                        // readable.
                        paint.setColor(0x330000ff);
                        c.drawOval(new RectF(0, 0, bm.getWidth(), bm.getHeight()), paint);
                        view.setBackgroundDrawable(new BitmapDrawable(getResources(),bm));
                    }

                },
                new DayViewDecorator() {
                    // 4件目以降のデータの開始日
                    private final CalendarDay[] myDays;

                    {
                        List<DataBase> dataList = EBookData.getIns().getEnterDataList();
                        int length = dataList.size();
                        // Entries from index 3 onward are treated as reservation records; with
                        // fewer than 3 entries the array size goes negative and the constructor
                        // throws NegativeArraySizeException. With exactly 3 the array is empty and
                        // no day gets a dot.
                        myDays = new CalendarDay[length-3];

                        try {
                            for (int i = 3; i < length; i++) {
                                // Each record's data must be a JSON object with a "start"
                                // date-time string. If one record fails to parse, the loop stops
                                // and the remaining slots stay null, so shouldDecorate would hit a
                                // null element.
                                JSONObject jsonObject = new JSONObject(dataList.get(i).getData());
                                myDays[i-3] = CalendarDay.from(EBookUtil.parseFromDateTimeString(jsonObject.getString("start")));
                            }
                        } catch (JSONException e) {
                            EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
                        }
                    }

                    @Override
                    public boolean shouldDecorate(CalendarDay day) {
                        // Linear scan over all record start days; the library calls this once per
                        // visible day tile, so cost grows with the record count times the days
                        // shown.
                        for (CalendarDay myDay : myDays) {
                            if (myDay.equals(day)) {
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public void decorate(DayViewFacade view) {
                        view.addSpan(new DotSpan(10, Color.BLUE));
                    }
                },
                new DayViewDecorator() {
                    // 予約不可の日付
                    private CalendarDay[] impossibleDays;

                    {
                        try {
                            // Entry 0 is expected to hold a JSON array of date strings marking
                            // days that cannot be reserved. If the parse fails here,
                            // impossibleDays stays null and shouldDecorate throws on iteration.
                            JSONArray jsonArray = new JSONArray(EBookData.getIns().getEnterDataList().get(0).getData());
                            impossibleDays = new CalendarDay[jsonArray.length()];
                            for (int i = 0, length = jsonArray.length(); i < length; i++) {
                                impossibleDays[i] = CalendarDay.from(EBookUtil.parseFromDateString(jsonArray.getString(i)));
                            }
                        } catch (JSONException e) {
                            EBookUtil.LogE("EBookMainTop", "error " + e.getMessage());
                        }
                    }
                    @Override
                    public boolean shouldDecorate(CalendarDay day) {
                        for (CalendarDay impossibleDay : impossibleDays) {
                            if (impossibleDay.equals(day)) {
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public void decorate(DayViewFacade view) {
                        view.addSpan(new DotSpan(10, Color.RED));
                    }
                });
        // 日付をクリックしたときの処理
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // The selected date is kept in a static field on EnterpriseUtil;
                // drawEnterpriseChild is expected to read it when it redraws the reservation list
                // for that day.
                EnterpriseUtil.selectedReser2_0CalendarDateString = EBookUtil.getDateString(date.getDate());
                EnterpriseUtil.drawEnterpriseChild(EBookMainTop.this, mInflater, mLinLayEnterContent, EBookData.getIns().getEnterDataList(), DataManager.MENU_TYPE.reser2_0and1, previewTitle);
            }
        });

        // Seeds the shared selected date before any tap, so the first child list drawn matches the
        // preselected day.
        EnterpriseUtil.selectedReser2_0CalendarDateString = EBookUtil.getDateString(calendarView.getSelectedDate().getDate());
    }

    public void onClickStore2Content(final String idx) {

        // idx goes to execute(); on success the detail activity is opened without extras, so it
        // must get its data from whatever state this task fills in.
        new JsonEnterpriseTask(EBookMainTop.this, null, "getStore2Info", null, new JsonEnterpriseTask.RunnableOnPostExecute() {
            @Override
            public void run(JsonEnterpriseTask.FAILURE_CONTENT failureContent) {
                if (failureContent == null) {
                    //正常に処理をしたなら
                    Intent intent = new Intent(EBookMainTop.this, EBookStore2DetailActivity.class);
                    startActivity(intent);
                } else {
                    switch (failureContent) {
                        // Falls through to the same generic failure toast as every other failure.
                        case ALREADY_PROCESSED_DATA:

                        default:
                            showToast(R.string.msg_get_company_fail);
                    }
                }
            }
        }).execute(idx);
    }

    /**
     * The flag is set after execute() is called; this works only if the task reads
     * mustInsideWebview once its result comes back, not before.
     */
    public void requestLink(DataManager.MENU type, String url, boolean prMustInsideWebview) {
        new EnterHpTask(EBookMainTop.this, url).execute(type.toString());
        mustInsideWebview = prMustInsideWebview;
    }
}
