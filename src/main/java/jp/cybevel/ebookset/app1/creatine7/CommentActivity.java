/*
 * Lets the user post a named comment on a blog entry. onCreate reads the entry idx and blog type
 * from the intent extras. The button handler checks that both text fields are non-empty, asks for
 * confirmation, then sends the form data through JsonEnterpriseTask. The blog type picks the
 * server action. On success the activity sets result code 1001 and goes back, while the failure
 * branch takes no action, so the screen stays open.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import jp.cybevel.ebookset.base.EBookBaseLayoutActivity;
import jp.cybevel.ebookset.cloud.task.JsonEnterpriseTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

/**
 * Intent extrasにEXTRA_SELECTED_BLOGとEXTRA_SELECTED_IDXを指定し、ブログのidxとタイプをつける。
 * 三つのタイプがある。"6","7","8"
 */

public class CommentActivity extends EBookBaseLayoutActivity {
    public static final String EXTRA_SELECTED_BLOG = "SELECTED_BLOG";
    public static final String EXTRA_SELECTED_IDX = "SELECTED_IDX";
    EditText et_name;
    EditText et_comment;
    String blog_type;
    String b_idx;
    Button btn_request;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        setViews();

        et_name = (EditText)findViewById(R.id.et_name);
        et_comment = (EditText)findViewById(R.id.et_comment);

        btn_request = (Button)findViewById(R.id.btn_request);

        // Both extras are read as strings; if the launching intent omits one, the field is null.
        b_idx = getIntent().getStringExtra(EXTRA_SELECTED_IDX);
        blog_type = getIntent().getStringExtra(EXTRA_SELECTED_BLOG);
    }

    private void setViews(){
        setViewsForTheme("コメント");
    }

    public void onClickButtonRequest(View view){
        final String name = et_name.getText().toString();
        final String comment = et_comment.getText().toString();

        // Stops before any dialog when the name is empty; whitespace-only text passes this check.
        if(name.equals("")||name.length() < 1){
            Toast.makeText(this, "名前を確認してください。", Toast.LENGTH_SHORT).show();
            return;
        }
        if(comment.equals("")||comment.length() < 1){
            Toast.makeText(this, "コメント内容を確認して下さい。", Toast.LENGTH_SHORT).show();
            return;
        }

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Maps type "6" to add_comment, "7" to add_comment1 and "8" to add_comment2; any
                // other type leaves the action empty. blog_type has to be set, because equals is
                // called on it.
                String action = "";
                if(blog_type.equals("6")) action ="add_comment";
                else if(blog_type.equals("7")) action ="add_comment1";
                else if(blog_type.equals("8")) action ="add_comment2";

                // The Firebase instance token is sent with the comment; getToken can return null
                // before a token exists, and it is then appended as the text null.
                String token = FirebaseInstanceId.getInstance().getToken();
                // Builds an ampersand-joined form body; for example, b_idx 12, name A and comment
                // B give uuid=<device serial>&b_idx=12&token=<token>&name=A&content=B.
                String postData = "uuid=" + EBookUtil.getDeviceSn(CommentActivity.this)+ "&b_idx=" + b_idx + "&token=" + token+ "&name=" + name+ "&content=" + comment;
                new JsonEnterpriseTask(CommentActivity.this, null, action, postData, new JsonEnterpriseTask.RunnableOnPostExecute() {
                    @Override
                    public void run(JsonEnterpriseTask.FAILURE_CONTENT errorValue) {
                        if (errorValue == null) {
                            // Result code 1001 tells the calling screen a comment was posted
                            // before onBackPressed closes this one.
                            setResult(1001);
                            onBackPressed();
                        }else {
                            switch (errorValue) {
                                case INVALID_PARAMETER:
                                    break;
                                case COMMON:
                                    break;
                            }
                        }
                    }
                }).execute();
            }
        };


        // The request is sent only from the OK listener; Cancel has no listener and just closes
        // the dialog without posting.
        new AlertDialog.Builder(this)
                .setTitle("コメント")
                .setMessage("コメントを投稿されますか？")
                .setPositiveButton("OK", listener)
                .setNegativeButton("Cancel", null)
                .show();

    }
}
