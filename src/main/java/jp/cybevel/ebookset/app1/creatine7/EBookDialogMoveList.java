/*
 * Shows a list of target libraries and moves the given book codes into the one the user picks. The
 * constructor builds one row for the fixed "MyBook1" library plus one row per library name stored
 * in the app's SharedPreferences. Each row carries its library name as a view tag, which the
 * shared click listener reads. A tap opens a yes/no confirmation. On yes, the codes are moved in
 * the database, the book list is refreshed for the library they came from, and the activity is
 * asked to close this dialog.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.db.EBookDBManager;

public class EBookDialogMoveList extends Dialog {

    final String TAG = "DialogDownloadOpt";

    EBookMainTop mActMyBook;

    LinearLayout mLinBookList;

    /**
     * Book codes to move; the confirm handler reads index 0, so the array must hold at least one
     * code.
     */
    String[] mCodeList;

    public EBookDialogMoveList(EBookMainTop act, String[] code) {
        super(act);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bookcase_move_list);

        mActMyBook = act;
        mCodeList = code;

        mLinBookList = (LinearLayout) findViewById(R.id.linlay_bookcase_move_list);

        LayoutInflater inflater = getLayoutInflater();
        SharedPreferences sp = act.getSharedPreferences(
                EBookDataViewer.SHARED_EBOOK, Context.MODE_PRIVATE);

        // Number of stored user libraries; 0 when the key is absent, which leaves only the fixed
        // "MyBook1" row.
        int cnt = sp.getInt(EBookDataViewer.SHARED_KEY_MY_LIB_CNT, 0);

        // The fixed first row is always present, and its click target and tag are set on the
        // TextView itself.
        LinearLayout linLibContent = (LinearLayout) inflater.inflate(
                R.layout.content_bookcase_move_list, null);
        TextView txtName = (TextView) linLibContent
                .findViewById(R.id.txt_bookcase_move_list_name);
        txtName.setText("MyBook1");
        txtName.setTag("MyBook1");
        txtName.setOnClickListener(mListener);
        mLinBookList.addView(linLibContent);

        // Names are stored under the name key plus an index, so a count of 2 reads the keys ending
        // in 0 and 1.
        for (int i = 0; i < cnt; i++) {
            String name = null;

            name = sp.getString(EBookDataViewer.SHARED_KEY_MY_LIB_NAME + i,
                    null);

            // An index whose name is missing is skipped, so no empty row is added.
            if (name != null) {
                linLibContent = (LinearLayout) inflater.inflate(
                        R.layout.content_bookcase_move_list, null);
                txtName = (TextView) linLibContent
                        .findViewById(R.id.txt_bookcase_move_list_name);
                txtName.setText(name);

                // For these rows the click target is the row's first child layout, which carries
                // the library name as its tag for the listener.
                LinearLayout linLayContent = (LinearLayout) linLibContent
                        .getChildAt(0);
                linLayContent.setTag(name);
                linLayContent.setOnClickListener(mListener);

                mLinBookList.addView(linLibContent);
            }
        }
    }

    private View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The tag set when the row was built is the target library name.
            String name = (String) view.getTag();
            showMoveDialog(view, name);
        }
    };

    private void showMoveDialog(final View v, final String libName) {
        AlertDialog.Builder adb = new AlertDialog.Builder(mActMyBook);
        adb.setCancelable(false)
                .setMessage(R.string.msg_move_ques)
                .setPositiveButton(R.string.answer_y,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The first book's current library name is read before updateMyLib
                                // changes it, and is then passed to the list refresh below.
                                String firstName = EBookDBManager.getInstance(mActMyBook)
                                        .getMyLib(mCodeList[0]).getLibName();

                                EBookDBManager.getInstance(mActMyBook)
                                        .updateMyLib(mCodeList, libName);

                                EBookCaseList.afterDeleteOrUpdateEBook(mActMyBook, firstName);

                                // The activity closes the list dialog instead of this dialog
                                // dismissing itself.
                                mActMyBook.closeMoveList();
                            };
                        }).setNegativeButton(R.string.answer_n, null).show();
    }
}
