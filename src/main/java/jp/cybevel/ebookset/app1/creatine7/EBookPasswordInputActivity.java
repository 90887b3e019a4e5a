/*
 * Gate in front of EBookEnterpr. For one specific user id it asks for a fixed password; for every
 * other id it passes straight through. On success it closes itself and starts EBookEnterpr with
 * the incoming intent and its extras.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EBookPasswordInputActivity extends EBookBaseActivity {

    EditText editTextPassword;

    String password;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String userId = EBookCommonData.getIns().getuserId();
        switch(userId){
            case "sample_user":
                password = "PASSWORD_PLACEHOLDER";
                setContentView(R.layout.activity_password_input);
                ((TextView)findViewById(R.id.textViewBottom)).setText("Example Corp");
                editTextPassword = (EditText)findViewById(R.id.editTextPassword);
                // Opens the soft keyboard on the field after a 200 ms delay.
                EBookUtil.showSoftKeyboard(editTextPassword, 200);
                break;
            default:
                onSuccess();
                break;
        }
    }
    public void onClickButtonLogin(View view){
        String inputPw = editTextPassword.getText().toString();
        // Exact, case-sensitive comparison with no trimming of the input.
        if(password.equals(inputPw)){
            onSuccess();
        }else {
            Toast.makeText(this, R.string.msg_login_fail, Toast.LENGTH_SHORT).show();
        }
    }
    private void onSuccess(){
        // Leaving first keeps this gate out of the back stack.
        onBackPressed();
        // Reuses the incoming intent, retargeted, so all of its extras reach EBookEnterpr.
        startActivity(getIntent().setClass(EBookPasswordInputActivity.this, EBookEnterpr.class));
    }
}
