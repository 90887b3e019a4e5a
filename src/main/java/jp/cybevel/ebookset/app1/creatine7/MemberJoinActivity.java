/*
 * Shows the member-join layout and nothing else. The EBookMenuInterface menu-dialog callbacks are
 * empty. memberLoginInfo stays null unless other code assigns it.
 */
package jp.cybevel.ebookset.app1.creatine7;

import android.os.Bundle;

import jp.cybevel.ebookset.base.EBookBaseFragmentActivity;

import org.json.JSONObject;

public class MemberJoinActivity extends EBookBaseFragmentActivity implements EBookMenuInterface {

	public JSONObject memberLoginInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
        setContentView(R.layout.activity_member_join);
        
	}
	
	
	@Override
	public void openMenuDialog() {
		
	}

	@Override
	public void closeMenuDialog() {
		
	}

	@Override
	public void closeMenuDialogAni() {
		
	}
}
