/*
 * Shows the book viewer's comment list and lets the signed-in user post comments, and edit or
 * delete their own. The constructor starts a CommentTask, and each network task reports back to
 * mHandler with a numeric message code. The handler binds or refreshes the adapter, shows toasts,
 * or removes a deleted entry from the shared list held by EBookDataViewer. Rows show edit and
 * delete buttons only when the login emid equals the comment's user id. Those buttons carry their
 * row holder as a tag, so one shared listener can open the edit dialog or a delete confirmation.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.cybevel.ebookset.cloud.data.CommentInfo;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.task.CommentFuncTask;
import jp.cybevel.ebookset.cloud.task.CommentTask;
import jp.cybevel.ebookset.cloud.utils.CommentUtil;

public class EBookDialogComment extends Dialog
{
    /**
     * Host activity, used for toasts, as the Context for tasks and dialogs, and passed on to the
     * edit dialog.
     */
    EBookViewer mViewer;
    final String TAG = "EBookDialogSearch";

    ListView mList;
    EditText mEdit;
    EditText mEditSearch;
    ImageButton mBtnSearch;

    CommentAdapter mAdapter;
    /**
     * The row picked for deletion. showDelDialog stores it before the delete task starts, and the
     * 130001 branch reads it to know which CommentInfo to remove.
     */
    CommentHolder mHolderTemp;

    public EBookDialogComment(EBookViewer activity)
    {
        super(activity);

        mViewer = activity;

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_comment);

        mList = (ListView) findViewById(R.id.list_comment);
        mEdit = (EditText)findViewById(R.id.edit_comment);

        findViewById(R.id.btn_comment_input).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v) 
            {
                // Trimming rejects blank input; for example "   " becomes "" with length 0, so no
                // request is sent.
                String input = mEdit.getText().toString().trim();
                if (input.length() > 0)
                {
                    // The insert JSON carries the text plus the login emid and uid.
                    // CommentFuncTask in Insert mode reports success or failure to mHandler as
                    // 140001 or 140003.
                    String jsonData = CommentUtil.getInsertJson(input,
                            EBookDataViewer.getLoginEmid(), EBookDataViewer.getLoginUid());

                    new CommentFuncTask(mViewer, mHandler,
                            EBookDataViewer.CommentMode.Insert)
                            .execute(EBookAddData.getIns().getParamCommentFunc(jsonData));
                }
            }
        });

        // Initial load with the flag false, while the repost after a successful insert passes
        // true. The handler treats 110001 by building the adapter and 110003 by refreshing it.
        new CommentTask(mViewer, mHandler, false).execute("");
    }

    /**
     * Builds a new adapter over whatever list getCommentList returns; later branches call
     * notifyDataSetChanged instead of rebuilding.
     */
    private void setList()
    {
        mAdapter = new CommentAdapter(mViewer, EBookDataViewer.getIns().getCommentList());
        mList.setAdapter(mAdapter);
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * the dialog, where touching views is allowed.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 110001:
                    setList();
                    break;

                case 110002:
                    mViewer.showToast(R.string.msg_fail_get_comment);
                    break;

                case 140001:
                    mViewer.showToast(R.string.msg_success_input_cmt);

                    // After a successful insert the list is fetched again with the flag true, so
                    // the new comment appears.
                    new CommentTask(mViewer, mHandler, true).execute("");
                    break;

                case 140003:
                    mViewer.showToast(R.string.msg_fail_input_cmt);
                    break;

                // Binds the list here if no earlier 110001 created the adapter.
                case 110003:
                    if (mAdapter == null)
                        setList();
                    else
                        mAdapter.notifyDataSetChanged();
                    // Clears the input so the posted text is not left in the box to be sent a
                    // second time.
                    mEdit.setText("");
                    break;

                case 130001:
                    // Removes the stored row's CommentInfo from the shared list and then redraws;
                    // this relies on mHolderTemp having been set by the confirmation dialog.
                    EBookDataViewer.getIns().getCommentList().remove(mHolderTemp.info);
                    mAdapter.notifyDataSetChanged();

                    break;

                case 130003:
                    mViewer.showToast(R.string.msg_fail_del_comment);
                    break;

                // Codes not listed here are ignored.
                default:
                    return;
            }
        }
    };

    @Override
    public void onBackPressed() 
    {
        super.onBackPressed();
    }

    /**
     * Adapter over CommentInfo entries; item ids are simply the positions.
     */
    class CommentAdapter extends BaseAdapter
    {
        private Context context;
        private LayoutInflater inflater;
        private ArrayList<CommentInfo> mList;

        public CommentAdapter(Context context, ArrayList<CommentInfo> list)
        {
            this.context = context;
            mList = list;
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() { return mList.size(); }

        @Override
        public Object getItem(int position) { return mList.get(position); }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            CommentHolder holder = null;

            // Inflates and caches child views only when no recycled view is offered; otherwise it
            // reuses the holder stored as the view's tag.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.list_comment, parent, false);
                holder = new CommentHolder();

                holder.uid = (TextView) convertView.findViewById(R.id.txt_comment_uid);
                holder.comment = (TextView)convertView.findViewById(R.id.txt_comment_comment);
                holder.date = (TextView)convertView.findViewById(R.id.txt_comment_date);

                holder.layBtn = convertView.findViewById(R.id.lay_comment_btn);
                holder.btnDel = convertView.findViewById(R.id.btn_comment_del);
                holder.btnMod = convertView.findViewById(R.id.btn_comment_edit);

                convertView.setTag(holder);
            }
            else
                holder = (CommentHolder) convertView.getTag();

            CommentInfo info = (CommentInfo)mList.get(position);

            holder.uid.setText(info.getUser_name());
            holder.comment.setText(info.getContent());
            holder.date.setText(info.getDate());

            //내 글인경우 수정, 삭제 버튼 표시
            if (EBookDataViewer.getLoginEmid().equals(info.getUser_id()))
            {
                holder.layBtn.setVisibility(View.VISIBLE);

                // The comment's idx is stored as the comment TextView's tag, and
                // EBookDialogCommentMod reads it back as an Integer to build its edit request.
                holder.comment.setTag(info.getIdx());

                holder.info = info;

                // The holder is set as the tag of both buttons so the shared mListener can find
                // the row's views and CommentInfo.
                holder.btnMod.setTag(holder);
                holder.btnDel.setTag(holder);

                holder.btnMod.setOnClickListener(mListener);
                holder.btnDel.setOnClickListener(mListener);
            }
            else
            {
                // Needed for recycled views, since a view last used for the user's own comment
                // would otherwise still show the buttons.
                holder.layBtn.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Shared by all rows; it dispatches on the clicked button's id and reads the row holder from
     * the button's tag.
     */
    View.OnClickListener mListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_comment_edit:
                    CommentHolder holderMod = (CommentHolder)v.getTag();

                    // Passes the row's TextView and CommentInfo so the edit dialog can update both
                    // in place without reloading the list.
                    new EBookDialogCommentMod(mViewer, holderMod.comment, holderMod.info)
                            .show();
                    break;

                case R.id.btn_comment_del:
                    final CommentHolder holder = (CommentHolder)v.getTag();
                    showDelDialog(holder);
                    break;

                default:
                    return;
            }
        }
    };

    class CommentHolder
    {
        CommentInfo info;
        TextView uid;
        TextView comment;
        TextView date;

        View layBtn;
        View btnMod;
        View btnDel;
    }

    /**
     * Non-cancelable confirmation. "No" does nothing. "Yes" remembers the holder, then sends a Del
     * request with the comment's idx and the login emid, and 130001 or 130003 comes back to
     * mHandler.
     */
    private void showDelDialog(final CommentHolder holder)
    {
        new AlertDialog.Builder(mViewer)
                .setCancelable(false)
                .setMessage(R.string.ques_del_comment)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mHolderTemp = holder;
                        String jsonData = CommentUtil.getDelJson(holder.info.getIdx(),
                                EBookDataViewer.getLoginEmid());

                        new CommentFuncTask(mViewer, mHandler, EBookDataViewer.CommentMode.Del)
                                .execute(EBookAddData.getIns().getParamCommentFunc(jsonData));
                    }
                }).setNegativeButton(R.string.no, null).show();
    }
}
