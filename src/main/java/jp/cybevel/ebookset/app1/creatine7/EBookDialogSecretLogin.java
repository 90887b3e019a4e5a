/*
 * Sends the entered key to a SecretTask and reports a failed login when the task signals it is
 * done. The login button stays disabled while a task runs and is re-enabled by the handler
 * message. The back key is ignored, so the dialog cannot be dismissed that way.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.task.SecretTask;

public class EBookDialogSecretLogin extends Dialog {

    final String TAG = "EBookDialogSetting";

    EBookMainTop mLib;

    EditText mEditLogin;

    Button mBtnLogin;

    public EBookDialogSecretLogin(EBookMainTop lib) {
        super(lib);
        mLib = lib;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_secret_login);

        mEditLogin = (EditText) findViewById(R.id.edit_login);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabling the button first stops a second task from starting before the handler
                // re-enables it.
                v.setEnabled(false);
                String key = mEditLogin.getText().toString().trim();
                if(key.length() > 0){
                    SecretTask task = new SecretTask(mLib, mHandler);
                    task.execute(key);
                }
                else{
                    // An empty key starts no task, so no handler message will arrive and the
                    // button must be re-enabled here.
                    v.setEnabled(true);
                }
            }
        });
    }

    void showKeypad() {
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // secret login task finished
                case 11000: {
                    mBtnLogin.setEnabled(true);

                    // The login result is read from EBookDataViewer's shared state, not from the
                    // message.
                    if (!EBookDataViewer.isSecretLogin()) {
                        mLib.showAlertDialog(R.string.msg_login_fail);
                    }
                }
            }
        }
    };

    /**
     * Left empty so the back key does not dismiss the dialog.
     */
    @Override
    public void onBackPressed() {
    }
}
