/*
 * Runs the expert login screen and links it to the registration and password-reset screens.
 * onCreate starts the push agent and keeps its registration id in deviceToken, and a register
 * callback replaces that id when registration completes. onClick sends the user to
 * FindPasswordActivity or to RegisterActivity with the token, or checks the form and calls
 * doLogin. doLogin posts the credentials, role, location and token. On success it saves the parsed
 * UserBean through UserInfoConfig and replaces this screen with MainActivity.
 */
package com.norlemex.dictor.app.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.afinal.http.AjaxCallBack;
import com.norlemex.afinal.http.AjaxParams;
import com.norlemex.dictor.app.ActivityUtils;
import com.norlemex.dictor.app.HaoyideApplication;
import com.norlemex.dictor.app.HttpConfig;
import com.norlemex.dictor.app.UserInfoConfig;
import com.norlemex.dictor.app.activity.MainActivity;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.bean.UserBean;
import com.norlemex.dictor.app.net.NetUtils;
import com.norlemex.dictor.app.utils.ToastUtils;

public class LoginActivity extends FinalActivity {

	@ViewInject(id = R.id.username_edit)
	EditText usernameEdit;
	@ViewInject(id = R.id.password_edit)
	EditText passwordEdit;
	@ViewInject(id = R.id.title_text)
	TextView title_text;
	@ViewInject(click = "onClick", id = R.id.login_btn)
	Button login_btn;
	@ViewInject(click = "onClick", id = R.id.regiter_text)
	TextView regiter_text;
	@ViewInject(click = "onClick", id = R.id.find_password_text)
	TextView find_password_text;
	@ViewInject(click = "titlleOnClick", id = R.id.left_text)
	TextView left_text;

	private PushAgent mPushAgent;

	/**
	 * Holds the push registration id. It may still be empty or null in onCreate and is replaced
	 * when the callback fires; clicks read the field when they happen, so they use its latest
	 * value.
	 */
	private String deviceToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// 友盟推送
		mPushAgent = PushAgent.getInstance(this);
		ActivityUtils.addActivity(this);
		mPushAgent.onAppStart();

		mPushAgent.enable();

		deviceToken = mPushAgent.getRegistrationId();

		// Registration can finish after onCreate returns. Updating the field here lets a later
		// login or register tap send the newer id.
		mPushAgent.setRegisterCallback(new IUmengRegisterCallback() {

			@Override
			public void onRegistered(String registrationId) {
				deviceToken = registrationId;
			}
		});

		System.out.println("deviceToken =====" + deviceToken);
		// Sets the underline flag on the register link's paint.
		regiter_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	/**
	 * Only the register route passes deviceToken on; the find-password screen is started without
	 * extras.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_password_text:
			Intent FindIntent = new Intent(this, FindPasswordActivity.class);
			startActivity(FindIntent);
			break;
		case R.id.regiter_text:
			Intent intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("deviceToken", deviceToken);
			startActivity(intent);
			break;
		case R.id.login_btn:
			doSubmitData();
			break;
		}
	}

	@SuppressLint("NewApi")
	private void doSubmitData() {
		String username = usernameEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		if (username.isEmpty()) {
			ToastUtils.ToastShort(this, "用户名不能为空");
		} else if (password.isEmpty()) {
			ToastUtils.ToastShort(this, "密码不能为空");
		} else {
			doLogin();
		}
	}

	/**
	 * The username field is sent as "mobile" and the role is fixed to "2". The location is taken
	 * from HaoyideApplication: latitude goes in postionX and longitude in postionY, each turned
	 * into a string by concatenation.
	 */
	private void doLogin() {
		AjaxParams params = new AjaxParams();
		params.put("mobile", usernameEdit.getText().toString());
		params.put("password", passwordEdit.getText().toString());
		params.put("roleTypeId", "2");
		params.put("postionX", "" + HaoyideApplication.latitude);
		params.put("postionY", "" + HaoyideApplication.longitude);
		params.put("deviceToken", deviceToken);
		NetUtils.getIntence(this).getResult(HttpConfig.getinstance().LOGIN,
				params, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String response) {
						// The logged-in flag is set before parsing. The typed username replaces
						// the parsed name, and the user is committed before MainActivity starts.
						UserInfoConfig.isLogined = true;
						UserBean user = JSON.parseObject(response,
								UserBean.class);
						user.setName(usernameEdit.getText().toString());
						UserInfoConfig.commitUserInfo(user, LoginActivity.this);
						goMain();
					}
				});
	}

	/**
	 * finish() removes the login screen, so pressing back from MainActivity does not return here.
	 */
	private void goMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void initTitleView() {
		// Overrides the FinalActivity hook to set the title.
		title_text.setText("专家登录");
	}

	@Override
	public void titlleOnClick(View v) {
		switch (v.getId()) {
		case R.id.left_text:
			finish();
			break;

		}
	}
}
