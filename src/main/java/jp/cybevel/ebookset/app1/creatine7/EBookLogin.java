/*
 * Login screen, prefilled from saved credentials, that submits the trimmed id and password through
 * PreviewLoginTask. Results from the tasks started here arrive at mHandler as message codes. On
 * success the screen registers the push token, re-initializes the shared data singletons, saves
 * the credentials, and then loads the menu color and the footer menu in turn. Finally it opens
 * EBookMainTop, forwarding the link extras it was started with.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.task.FooterMenuTask;
import jp.cybevel.ebookset.cloud.task.GcmTask;
import jp.cybevel.ebookset.cloud.task.MenuColorTask;
import jp.cybevel.ebookset.cloud.task.PreviewLoginTask;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EBookLogin extends EBookBaseActivity {

    /**
     * Extra key set to true on the intent that opens EBookMainTop.
     */
    public static final String EXTRA_SHOULD_TOP = "should_top";

    private EditText mID, mPassword;
    private Button mLoginBtn;
    private String TAG = "EBookLogin";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_page);
        mLoginBtn = (Button) findViewById(R.id.id_btn);
        mLoginBtn.setOnClickListener(mBtnListener);
        mID = (EditText) findViewById(R.id.id_login);
        mPassword = (EditText) findViewById(R.id.id_password);

        String uid = EBookDataViewer.getLoginUId(getApplicationContext());
        String upw = EBookDataViewer.getLoginUPW(getApplicationContext());

        // Saved values prefill the fields; an empty or null value leaves the field blank.
        if(!"".equals(uid) && uid != null){
            mID.setText(uid);
        }

        if(!"".equals(upw) && upw != null){
            mPassword.setText(upw);
        }
    }

    View.OnClickListener mBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.id_btn) {
                String log_id = mID.getText().toString().trim();
                String log_pass = mPassword.getText().toString().trim();
                // Nothing is sent when either trimmed field is empty, e.g. a password made only of
                // spaces.
                if (log_id.length() != 0 && log_pass.length() != 0)
                    new PreviewLoginTask(EBookLogin.this, mHandler).execute(log_id, log_pass);
            }
        }
    };


    /**
     * The same handler is given to every task this screen starts, and each branch below reacts to
     * one message code.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 21000000) {

                String token = FirebaseInstanceId.getInstance().getToken();
                // A null token skips GcmTask, but the rest of the login still proceeds.
                if (token != null) {
                    Log.d(TAG, "token : " + token);
                    new GcmTask(EBookLogin.this, mHandler).execute(token);
                }
                EBookAddData.getIns().setUid(mID.getText().toString());
                // The data singletons are re-created and initialized for the new user before any
                // menu data is loaded into them.
                EBookDataViewer.initIns();
                EBookData.initIns();
                EBookData.getIns().init();

                // Stores the raw field text, even though the login request used trimmed values.
                EBookDataViewer.setLoginUId(getApplicationContext(), mID.getText().toString());
                EBookDataViewer.setLoginUPW(getApplicationContext(), mPassword.getText().toString());

                // Begins the menu chain: the 410004 branch stores the color and starts
                // FooterMenuTask, and the 410001 branch opens the top screen.
                new MenuColorTask(EBookLogin.this, mHandler).execute();
            } else if (msg.what == 21000001) {
                EBookUtil.LogI(TAG, "login fail");
                showToast(R.string.msg_login_fail);
            } else if (msg.what == 410001){
                EBookUtil.LogI(TAG, "login " + EBookDataViewer.getLoginUid());
                // Copies the footer list into EBookEnterpr's static field before that screen is
                // opened.
                EBookEnterpr.footerList  = EBookData.getIns().getFooterList();
                showToast(R.string.msg_login_ok);
                startLib();
                finish();
            } else if (msg.what == 410003) {
                showToast(R.string.msg_login_fail);
                // Only the saved id is cleared here; the saved password is kept.
                EBookDataViewer.setLoginUId(getApplicationContext(), null);
            }
             else if (msg.what == 410004) {
                EBookEnterpr.themeColor = EBookData.getIns().getmMenuColor();
                new FooterMenuTask(EBookLogin.this, mHandler).execute();
            }  else if (msg.what == 410005) {
                showToast(R.string.msg_server_fail);
            }
        }
    };

    private void showToast(int redid) {
        Toast.makeText(this, redid, Toast.LENGTH_SHORT).show();
    }

    void startLib() {
        Intent intent = new Intent(EBookLogin.this, EBookMainTop.class);
        // If EBookMainTop is already on the stack, the activities above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Log.d(TAG, EBookData.getIns().getFooterList() + "");
        intent.putExtra(EXTRA_SHOULD_TOP, true);
        // Forwards link, link_title and idx from this screen's own intent; any that are missing
        // pass on as null.
        intent.putExtra("link", getIntent().getStringExtra("link"));
        intent.putExtra("link_title", getIntent().getStringExtra("link_title"));
        intent.putExtra("idx", getIntent().getStringExtra("idx"));

        startActivity(intent);
    }
}
