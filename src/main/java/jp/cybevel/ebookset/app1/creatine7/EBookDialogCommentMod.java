/*
 * Edits one comment in a small dialog whose input starts with the row's current text. Submitting
 * sends a Mod request built from the comment idx stored as the row TextView's tag. On success the
 * row's TextView and its CommentInfo are both updated in place, so the list shows the change
 * without a reload. Failure shows a toast, and in both cases the dialog closes.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import jp.cybevel.ebookset.cloud.data.CommentInfo;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.task.CommentFuncTask;
import jp.cybevel.ebookset.cloud.utils.CommentUtil;

public class EBookDialogCommentMod extends Dialog
{
    EBookViewer mViewer;
    final String TAG = "EBookDialogSearch";

    EditText mEdit;
    TextView mTxtComment;
    /**
     * The list entry shown by mTxtComment; its content is rewritten on success.
     */
    CommentInfo mInfo;

    public EBookDialogCommentMod(EBookViewer activity, TextView txtComment, CommentInfo info)
    {
        super(activity);

        mViewer = activity;
        mTxtComment = txtComment;

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_comment_mod);

        mEdit = (EditText)findViewById(R.id.edit_comment);
        mEdit.setText(txtComment.getText());

        mInfo = info;

        findViewById(R.id.btn_comment_input).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final String input = mEdit.getText().toString().trim();
                if (input.length() > 0)
                {
                    // The cast relies on the comment adapter having tagged this TextView with the
                    // comment's Integer idx.
                    String jsonData = CommentUtil.getModJson((Integer)mTxtComment.getTag(), input,
                            EBookDataViewer.getLoginEmid());

                    new CommentFuncTask(mViewer, mHandler, EBookDataViewer.CommentMode.Mod)
                            .execute(EBookAddData.getIns().getParamCommentFunc(jsonData));
                }
            }
        });
    }

    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 120001:
                    // Reads the edit box again when the reply arrives; the TextView gets the raw
                    // text, while CommentInfo gets the trimmed version.
                    mTxtComment.setText(mEdit.getText());

                    mInfo.setContent(mEdit.getText().toString().trim());

                    dismiss();
                    break;

                // The dialog is also dismissed on failure, so the user must reopen it to try
                // again.
                case 120003:
                    mViewer.showToast(R.string.msg_fail_mod_comment);
                    dismiss();
                    break;
            }
        }
    };
}
