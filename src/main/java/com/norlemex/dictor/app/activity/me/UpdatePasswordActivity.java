/*
 * Lets a user change their password: the three fields are checked in order, and when all checks
 * pass the old and new passwords are posted to the update-password endpoint. A success shows a
 * toast and closes the screen.
 */
package com.norlemex.dictor.app.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.afinal.http.AjaxCallBack;
import com.norlemex.afinal.http.AjaxParams;
import com.norlemex.dictor.app.HttpConfig;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.net.NetUtils;
import com.norlemex.dictor.app.utils.ToastUtils;

/**
 * 修改密码界面
 * 
 */
public class UpdatePasswordActivity extends FinalActivity {

	@ViewInject(id = R.id.title_text)
	TextView title_text;

	/**
	 * The back text is bound to titlleOnClick, and the submit button to onClick.
	 */
	@ViewInject(click = "titlleOnClick", id = R.id.left_text)
	TextView left_text;

	@ViewInject(id = R.id.new_password_edit)
	EditText new_password_edit;

	@ViewInject(id = R.id.old_password_edit)
	EditText old_password_edit;
	
	@ViewInject(id = R.id.new_re_password_edit)
	EditText new_re_password_edit;

	@ViewInject(click = "onClick", id = R.id.submit_btn)
	Button submit_btn;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
	}
	
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.submit_btn:
			doSubmit();
			break;
		default:
			break;
		}
	}
	
	private void doSubmit(){
		String old_password = old_password_edit.getText().toString();
		String new_password = new_password_edit.getText().toString();
		String new_re_password = new_re_password_edit.getText().toString();
		// Checks run in order and stop at the first failure: empty old, empty new and empty
		// confirmation each focus their field, then a mismatch only shows a toast. For example,
		// old filled, new "a" and confirm "b" gives the mismatch message.
		if("".equals(old_password)){
			old_password_edit.requestFocus();
			ToastUtils.ToastShort(UpdatePasswordActivity.this, "原密码不能为空");
		}else if("".equals(new_password)){
			new_password_edit.requestFocus();
			ToastUtils.ToastShort(UpdatePasswordActivity.this, "新密码不能为空");
		}else if("".equals(new_re_password)){
			new_re_password_edit.requestFocus();
			ToastUtils.ToastShort(UpdatePasswordActivity.this, "确认密码不能为空");
		}else if(!new_re_password.equals(new_password)){
			ToastUtils.ToastShort(UpdatePasswordActivity.this, "两次密码不一致");
		}else {
			// Only the old and new passwords are sent; the confirmation is checked locally.
			AjaxParams params = new AjaxParams();
			params.put("old_password", old_password);
			params.put("new_password", new_password);
			NetUtils.getIntence(UpdatePasswordActivity.this).getResultWithKey(HttpConfig.getinstance().UPDATE_PASSWORD,params,new AjaxCallBack<String>(){

				// Only success is handled: a toast, then the screen closes.
				@Override
				public void onSuccess(String result) {
					ToastUtils.ToastShort(UpdatePasswordActivity.this, "密码修改成功");
					finish();
				}
			});
		}
	}

	@Override
	public void initTitleView() {
		// Sets the title bar text for this screen.
		title_text.setText("修改密码");
	}

	@Override
	public void titlleOnClick(View v) {
		// Only the back text closes the screen; other ids are ignored.
		switch (v.getId()) {
		case R.id.left_text:
			finish();
			break;

		default:
			break;
		}
	}
}
