/*
 * Shows a survey screen: a server call fetches the questions, a list shows one row per question
 * plus a final send row, and each answer is saved to shared preferences as soon as it is chosen.
 * Sending posts all answers as one JSON array, then records the survey uptime and the answered
 * content IDs in this activity's own preferences. onBackPressed controls leaving the screen.
 * Unless the screen was opened with isOnly, it refuses to close while a required question is blank
 * or answers are unsent, and it posts an insertFcmUser request once before the screen really
 * finishes. The nested element class holds one question, loads its saved answer by content ID and
 * user ID, and binds itself to a row, opening a text, single-choice or multiple-choice dialog on
 * tap.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookApplication;
import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EBookSurveyActivity extends EBookBaseLayoutActivity {

    private static final String TAG = "EBookSurveyActivity";

    /**
     * Intent extra read in onCreate; when true, onBackPressed skips the required-answer and
     * unsent-answer checks.
     */
    public static final String KEY_IS_ONLY = "isOnly";

    private static final String KEY_SURVEY_UPTIME = "surveyUptime";
    private static final String KEY_SURVEY_CONTENT_SET = "surveyContentSet";

    /**
     * Questions shown by the list; must be set before the getSurvey callback runs, because that
     * callback reads its length and the adapter sizes itself from it.
     */
    public ElementOfListViewContents[] elements;
    public String Surveytitle = "お得な情報をいち早くお送りいたします!";
    /**
     * Value stored by setSurveyUptime after a successful send when the needed-answer loop finds
     * nothing missing.
     */
    public int uptime;

    // アンケート結果を既に送信済みの場合、又は、
    // エラーした場合は false になる
    public boolean isCheck = false;

    private View layout;

    public boolean isOnly = false;

    /**
     * True until insertFcmUser has been posted or a send has succeeded; while true, a back press
     * that passes the checks posts insertFcmUser instead of finishing.
     */
    private boolean needInsert = true;

    /**
     * Reads from this activity's private preferences; -1 means no uptime has been stored yet.
     */
    public int getSurveyUptime() {
        return getPreferences(Context.MODE_PRIVATE).getInt(KEY_SURVEY_UPTIME, -1);
    }

    public void setSurveyUptime(int i) {
        getPreferences(Context.MODE_PRIVATE).edit().putInt(KEY_SURVEY_UPTIME, i).apply();
    }

    /**
     * Returns an empty set when nothing has been stored under the key.
     */
    public Set<String> getSurveyContentSet() {
        return getPreferences(Context.MODE_PRIVATE).getStringSet(KEY_SURVEY_CONTENT_SET, new HashSet<String>());
    }

    public void setSurveyContentSet(Set<String> set) {
        getPreferences(Context.MODE_PRIVATE).edit().putStringSet(KEY_SURVEY_CONTENT_SET, set).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_survey);

        layout = findViewById(R.id.layout);
        // Kept hidden until the survey loads with at least one question, so an empty or failed
        // load shows nothing before the screen closes.
        layout.setVisibility(View.GONE);
        // getExtras() returns null when the starting intent carries no extras, so whoever starts
        // this screen must put KEY_IS_ONLY.
        isOnly = getIntent().getExtras().getBoolean(KEY_IS_ONLY);

        getSurvey();
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // API 26 では画面の向きを変更しない
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    /**
     * Every error code gives the same toast and closes the screen with isCheck false, so the
     * unsent-answer check no longer blocks the close.
     */
    private void getSurvey() {
        JsonEnterpriseTask task = new JsonEnterpriseTask(this, null, "getSurvey", null, new
                JsonEnterpriseTask.RunnableOnPostExecute() {
                    @Override
                    public void run(JsonEnterpriseTask.FAILURE_CONTENT error) {
                        if (error != null) {
                            switch (error) {
                                case COMMON:
                                case INVALID_PARAMETER:
                                default: {
                                    EBookCommonData.getEBookMain().showToast(R.string.msg_get_company_fail);
                                    isCheck = false;
                                    onBackPressed();
                                    break;
                                }
                            }
                        } else {
                            // An empty survey closes the screen at once; otherwise isCheck turns
                            // true, which blocks back navigation until the answers are sent.
                            if (elements.length > 0) {
                                isCheck = true;
                                layout.setVisibility(View.VISIBLE);
                                setViewsForTheme(R.string.survey);

                                showSurvey();
                            } else {
                                isCheck = false;
                                onBackPressed();
                            }
                        }
                    }
                });
        task.execute();
    }

    /**
     * Returns true when a question marked required (REQUREID "1") still has an empty answer;
     * questions with REQUREID "1" and "0" and answers "" and "" give true, while answers "A" and
     * "" give false, because optional questions are never checked.
     */
    public boolean checkRequired() {
        for (ElementOfListViewContents element : elements) {
            if (element.REQUREID.equals("1")) {
                if (element.answer.isEmpty() || element.answer.equals("")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Back navigation runs in up to two passes: the first posts insertFcmUser, whose callback
     * clears needInsert and calls this method again, and the second reaches the platform back
     * handling. The callback ignores its error argument, so a failed request still lets the screen
     * close.
     */
    @Override
    public void onBackPressed() {
        // With isOnly set, both dialogs below are skipped and the screen may close with required
        // answers blank.
        if (!isOnly) {
            if (checkRequired()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("")
                        .setMessage("「必須」は必ず選択して送信ボタンをクリックしてください。")
                        .show();
                return;
            }

            // isCheck is true only while a loaded survey is unsent, so this keeps the user here
            // until the send button is used.
            if (isCheck) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("")
                        .setMessage("送信ボタンをクリックしてください。")
                        .show();
                return;
            }
        }

        if (!needInsert) {
            super.onBackPressed();
            return;
        }

        // The callback clears needInsert before re-entering, so the second pass does not post this
        // request again.
        JsonEnterpriseTask task = new JsonEnterpriseTask(this, null,
                "insertFcmUser",
                null,
                new JsonEnterpriseTask.RunnableOnPostExecute() {
                    @Override
                    public void run(JsonEnterpriseTask.FAILURE_CONTENT error) {
                        // The static flag in EBookMainTop is cleared whether or not the request
                        // succeeded.
                        EBookMainTop.isRefreshdFirebaseToken = false;
                        needInsert = false;
                        onBackPressed();
                    }
                });
        task.execute();
    }

    /**
     * Binds the list to elements; the header text comes from Surveytitle.
     */
    private void showSurvey() {
        ((TextView) findViewById(R.id.TextViewMainTitle)).setText(Surveytitle);

        ListView listView = (ListView) findViewById(R.id.listViewContents);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // One row per question plus one trailing row with the send button; three questions
                // give four rows, the button row at position 3.
                return elements.length + 1;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so the displayed child is set on every call: a view last used
                // for the button row can come back as a question row and the reverse.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_survey, parent, false);
                }
                ViewAnimator viewAnimator = (ViewAnimator) convertView;
                if (position < elements.length) {
                    viewAnimator.setDisplayedChild(0);
                    // setToView reloads the saved answer each time, so answers survive scrolling.
                    elements[position].setToView(convertView);
                } else {
                    viewAnimator.setDisplayedChild(1);
                    convertView.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickButtonOk();
                        }
                    });
                }
                return convertView;
            }
        });
    }

    @Override
    public void onClickButtonBack(View view) {
        onBackPressed();
    }

    /**
     * Checks the required answers, turns every question and its answer into JSON, saves each
     * answer locally and sends the array to updateSurvey.
     */
    private void onClickButtonOk() {
        JSONArray array = new JSONArray();

        if (checkRequired()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("")
                    .setMessage("「必須」は必ず選択して送信ボタンをクリックしてください。")
                    .show();
            return;
        }

        // Each object holds idx, title, item and answer, for example
        // {"idx":"3","title":"T","item":"A#B","answer":"B"}.
        for (ElementOfListViewContents element : elements) {
            JSONObject object = new JSONObject();
            try {
                object.put(ElementOfListViewContents.KEY_IDX, element.IDX);
                object.put(ElementOfListViewContents.KEY_TITLE, element.TITLE);
                object.put(ElementOfListViewContents.KEY_ITEM, element.ITEM);
                object.put(ElementOfListViewContents.KEY_ANSWER, element.answer);
            } catch (JSONException e) {
                // Rethrown unchecked, so a failure stops the send instead of sending a partial
                // array.
                throw new IllegalArgumentException(e.getMessage());
            }
            array.put(object);

            element.setSurveyAnswer();
        }

        // Cleared before the request, so even if the send fails, the unsent-answer check no longer
        // blocks back navigation.
        isCheck = false;
        updateSurvey(array.toString());
    }

    private void updateSurvey(String surveys) {
        JsonEnterpriseTask task = new JsonEnterpriseTask(this, null, "updateSurvey", surveys, new
                JsonEnterpriseTask.RunnableOnPostExecute() {
                    @Override
                    public void run(JsonEnterpriseTask.FAILURE_CONTENT error) {
                        // On any error only a toast is shown; the screen stays open and needInsert
                        // keeps its value.
                        if (error != null) {
                            switch (error) {
                                case COMMON:
                                case INVALID_PARAMETER:
                                default: {
                                    EBookCommonData.getEBookMain().showToast(R.string.msg_get_company_fail);
                                    break;
                                }
                            }
                        } else {
                            onSuccessUpdateSurvey();
                        }
                    }
                });
        task.execute();
    }

    /**
     * Records the local send state, shows a success dialog on the main screen and closes this one
     * without posting insertFcmUser.
     */
    private void onSuccessUpdateSurvey() {
        Set<String> set = getSurveyContentSet();

        // flag turns false only when an element with NEED_ANSWER has no choice (checkedItem below
        // 0). Both constructors set NEED_ANSWER false, so for elements built by them the loop adds
        // nothing and the uptime is stored.
        boolean flag = true;
        for (ElementOfListViewContents element : elements) {
            if (element.NEED_ANSWER) {

                if (element.checkedItem < 0) {
                    flag = false;
                } else {
                    set.add(element.SURVEY_CONTENT_ID);
                }
            }
        }
        if (flag) {
            setSurveyUptime(uptime);
        }
        setSurveyContentSet(set);

        // The dialog is built on the main screen's context rather than this activity, so it stays
        // up after this screen closes.
        new AlertDialog.Builder(EBookCommonData.getEBookMain()).setTitle(R.string.survey_success).setMessage(R.string.survey_update_success).show();
        // Set before onBackPressed so that pass goes straight to the platform handling; isCheck
        // was already cleared in onClickButtonOk.
        needInsert = false;
        onBackPressed();
    }

    /**
     * One survey question with its choices, saved answer and selection state; each instance binds
     * itself to a row of item_survey.
     */
    public static class ElementOfListViewContents {
        /**
         * Keys of the question JSON; idx, title, item and answer are also the keys of each sent
         * answer object.
         */
        private static final String KEY_IDX = "idx";

        private static final String KEY_TITLE = "title";

        private static final String KEY_ITEM = "item";

        private static final String KEY_ANSWER = "answer";

        private static final String KEY_REQUIRED = "required";
        private static final String KEY_Multi = "multi";
        private static final String KEY_Answer_Type = "answer_type";
        /**
         * アンケート内容のユニークID
         */
        public final String SURVEY_CONTENT_ID;

        /**
         * 必須項目の場合は true となる
         */
        public final boolean NEED_ANSWER;
        /**
         * "1" marks the question as required, both for checkRequired and for the 「必須」 label; any
         * other value counts as optional. It is the only one of these fields that can change after
         * construction, through setRequiredValue.
         */
        public String REQUREID;
        /**
         * "1" selects the multiple-choice dialog in setToView.
         */
        public final String MULTI;
        /**
         * "1" selects free-text input unless the content ID is "name".
         */
        public final String ANSWER_TYPE;
        /**
         * アンケート調査内容の番号
         */
        public final String IDX;

        /**
         * アンケート調査内容のタイトル
         */
        public final String TITLE;

        /**
         * アンケート調査内容の複数選択項目
         * (sample) はい#いいえ#どちらとも言えない
         */
        public final String ITEM;

        /**
         * アンケート調査内容の選択項目
         * (sample) [はい, いいえ, どちらとも言えない]
         */
        public final String[] ANSWERS;
        /**
         * Current answer: free text, one entry of ANSWERS, or for multiple choice the chosen
         * entries joined by commas in ANSWERS order; setToView reloads it from preferences.
         */
        public String answer = getSurveyAnswer();
        /**
         * Index into ANSWERS of the single choice, or -1 when nothing is chosen or the saved
         * answer matches no entry.
         */
        public int checkedItem = -1;
        /**
         * One flag per entry of ANSWERS for multiple choice; setToView rebuilds it, and the dialog
         * edits it directly.
         */
        public boolean[] checkedItems;

        /**
         * @param contentId
         *         ユニークID
         */
        public ElementOfListViewContents(String contentId) {
            IDX = "default";
            TITLE = EBookAddData.getValueOfTitle(contentId);
            ITEM = EBookAddData.getValueOfItem(contentId);
            ANSWERS = EBookAddData.getValuesOfAnswer(contentId);
            SURVEY_CONTENT_ID = contentId;
            NEED_ANSWER = false;
            REQUREID = "0";
            MULTI = "0";
            ANSWER_TYPE = "0";
        }

        /**
         * A missing key surfaces as IllegalArgumentException. ITEM is split on "#", so "A#B#C"
         * gives three choices. IDX also serves as the content ID in the saved-answer key.
         */
        public ElementOfListViewContents(JSONObject object) {
            try {
                IDX = object.getString(KEY_IDX);
                TITLE = object.getString(KEY_TITLE);
                ITEM = object.getString(KEY_ITEM);
                ANSWERS = ITEM.split("#");
                REQUREID = object.getString(KEY_REQUIRED);
                MULTI = object.getString(KEY_Multi);
                ANSWER_TYPE = object.getString(KEY_Answer_Type);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e.getMessage());
            }
            SURVEY_CONTENT_ID = IDX;
            NEED_ANSWER = false;
        }

        /**
         * Reads from the app-wide "pref" file under the content ID and user ID joined by "_":
         * content "3" and uid "u1" give key "3_u1". Returns "" when nothing is stored.
         */
        public String getSurveyAnswer() {
            return EBookApplication.getInstance().getSharedPreferences("pref", MODE_PRIVATE).getString(SURVEY_CONTENT_ID + "_" + EBookAddData.getIns().getUid(), "");
        }

        /**
         * Writes under the same key getSurveyAnswer reads, so each user ID keeps its own answers
         * on one device.
         */
        public void setSurveyAnswer() {
            EBookApplication.getInstance().getSharedPreferences("pref", MODE_PRIVATE).edit()
                    .putString(SURVEY_CONTENT_ID + "_" + EBookAddData.getIns().getUid(),
                            answer
                    ).apply();
            EBookUtil.LogI(TAG, "setSurveyItem() :" + (SURVEY_CONTENT_ID+"_"+EBookAddData.getIns().getUid()) + " = " + answer);
        }

        public void setRequiredValue(String value) {
            this.REQUREID = value;
        }

        /**
         * Binds the question to a row and sets the tap handler. The input kind is chosen in order:
         * content ID "name" gives a name text dialog, ANSWER_TYPE "1" a free-text dialog, and
         * anything else a choice list, multiple when MULTI is "1".
         */
        public void setToView(View view) {
            // Reloaded on each bind, so a value saved by a dialog while the row was off screen is
            // shown.
            answer = getSurveyAnswer();
            ((TextView) view.findViewById(R.id.textViewTitle)).setText(TITLE);
            // 「任意」か「必須」かのボタンを設定する
            if (REQUREID.equals("1")) {
                ((TextView) view.findViewById(R.id.textViewRequired)).setText("「必須」");
                (((TextView) view.findViewById(R.id.textViewRequired))).setTextColor(Color.RED);
            } else {
                ((TextView) view.findViewById(R.id.textViewRequired)).setText("「任意」");
                (((TextView) view.findViewById(R.id.textViewRequired))).setTextColor(Color.BLUE);
            }

            final Context CONTEXT = view.getContext();
            if (SURVEY_CONTENT_ID.equals("name")) {
                // アンケート項目が「名前」の場合

                String text = answer;
                // An empty answer shows the prompt text on the button instead.
                if (text.isEmpty()) {
                    text = CONTEXT.getString(R.string.survey_please_enter_your_name);
                }
                ((TextView) view.findViewById(R.id.buttonAnswer)).setText(text);

                view.findViewById(R.id.buttonAnswer).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The input starts empty rather than holding the current answer.
                        final EditText EDIT_TEXT = new EditText(v.getContext());
                        new AlertDialog.Builder(v.getContext())
                                .setTitle(TITLE)
                                .setMessage(CONTEXT.getString(R.string.survey_please_enter_your_name))
                                .setView(EDIT_TEXT)
                                .setPositiveButton(CONTEXT.getString(R.string.survey_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // OK saves whatever was typed, including an empty string,
                                        // which clears an earlier answer.
                                        answer = EDIT_TEXT.getText().toString();
                                        ((TextView) v).setText(answer);

                                        setSurveyAnswer();
                                    }
                                })
                                .setNegativeButton(CONTEXT.getString(R.string.survey_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    }
                });
            } else if (ANSWER_TYPE.equals("1")) {
                String text = answer;
                if (text.isEmpty()) {
                    text = CONTEXT.getString(R.string.survey_please_enter_your_question);
                }
                ((TextView) view.findViewById(R.id.buttonAnswer)).setText(text);

                view.findViewById(R.id.buttonAnswer).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final EditText EDIT_TEXT = new EditText(v.getContext());
                        new AlertDialog.Builder(v.getContext())
                                .setTitle(TITLE)
                                .setMessage(CONTEXT.getString(R.string.survey_please_enter_your_question))
                                .setView(EDIT_TEXT)
                                .setPositiveButton(CONTEXT.getString(R.string.survey_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        answer = EDIT_TEXT.getText().toString();
                                        ((TextView) v).setText(answer);

                                        setSurveyAnswer();
                                    }
                                })
                                .setNegativeButton(CONTEXT.getString(R.string.survey_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    }
                });
            } else {
                //multi Flag
                if (MULTI.equals("1")) {
                    if (answer.isEmpty()) {
                        checkedItems = new boolean[ANSWERS.length];
                        ((TextView) view.findViewById(R.id.buttonAnswer)).setText(CONTEXT.getString(R.string.survey_select_please));
                    } else {
                        // Rebuilds the check flags from the comma-joined answer: with ANSWERS [A,
                        // B, C] and answer "C,A", checkedItems becomes [true, false, true]; parts
                        // that match no entry are ignored.
                        String[] answers = answer.split(",");
                        checkedItems = new boolean[ANSWERS.length];
                        for (int i = 0; i < answers.length; i++) {
                            int index = Arrays.asList(ANSWERS).indexOf(answers[i]);
                            if (index >= 0) {
                                checkedItems[index] = true;
                            }
                        }
                        ((TextView) view.findViewById(R.id.buttonAnswer)).setText(answer);
                    }
                } else {
                    // A saved answer that is no longer among ANSWERS gives -1, so the prompt is
                    // shown instead of the old text.
                    checkedItem = answer.isEmpty() ? -1 : Arrays.asList(ANSWERS).indexOf(answer);
                    ((TextView) view.findViewById(R.id.buttonAnswer))
                            .setText((checkedItem < 0) ? CONTEXT.getString(R.string.survey_select_please)
                                    : ANSWERS[checkedItem]);
                }
                view.findViewById(R.id.buttonAnswer).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                if (MULTI.equals("1")) {
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                                    builder.setTitle(TITLE);
                                    // Each toggle is written straight into checkedItems.
                                    builder.setMultiChoiceItems(ANSWERS, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                            checkedItems[which] = isChecked;
                                        }
                                    });
                                    builder.setPositiveButton(CONTEXT.getString(R.string.survey_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Joins the checked entries with commas in ANSWERS
                                            // order: [true, false, true] over [A, B, C] gives
                                            // "A,C", and nothing checked gives "".
                                            String aws = "";
                                            int n = 0;
                                            for (int i = 0; i < checkedItems.length; i++) {
                                                if (checkedItems[i]) {
                                                    if (n == 0) {
                                                        aws += ANSWERS[i];
                                                    } else {
                                                        aws += "," + ANSWERS[i];
                                                    }
                                                    n++;
                                                }
                                            }
                                            answer = aws;
                                            ((TextView) v).setText(answer);
                                            setSurveyAnswer();
                                        }
                                    });
                                    builder.setNegativeButton(CONTEXT.getString(R.string.survey_cancel), null);
                                    builder.create().show();
                                } else {
                                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, int which) {
                                            // A tap saves the choice at once; this dialog has no
                                            // OK button.
                                            checkedItem = which;
                                            answer = ANSWERS[checkedItem];
                                            ((TextView) v).setText(answer);

                                            setSurveyAnswer();

                                            // The dialog closes 300 ms after the tap, leaving the
                                            // chosen mark visible briefly.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    dialog.dismiss();
                                                }
                                            }, 300);
                                        }
                                    };
                                    new AlertDialog.Builder(v.getContext())
                                            .setTitle(TITLE)
                                            .setSingleChoiceItems(ANSWERS, checkedItem, onClickListener)
                                            .show();
                                }
                            }
                        }
                );
            }
        }
    }
}
