/*
 * Lets a user reset a forgotten password with a phone number, an SMS verification code and a new
 * password. Taps on the two buttons arrive in onClick: one asks the server to send a code, the
 * other validates the form and submits the reset. When the code request succeeds, enbleBtn
 * disables the code button and starts a background thread that posts the remaining seconds to
 * handler. handler updates the button label on the main thread and re-enables it when the count
 * reaches zero. A successful reset shows a toast and closes the screen.
 */
package com.norlemex.dictor.app.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.afinal.http.AjaxCallBack;
import com.norlemex.afinal.http.AjaxParams;
import com.norlemex.dictor.app.HttpConfig;
import com.norlemex.dictor.app.activity.MainActivity;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.net.NetUtils;
import com.norlemex.dictor.app.utils.StringUtils;
import com.norlemex.dictor.app.utils.ToastUtils;

public class FindPasswordActivity extends FinalActivity {

	/**
	 * Taken from the launching intent's "deviceToken" extra in onCreate; it is null when that
	 * extra is absent.
	 */
	private String deviceToken;

	@ViewInject(id = R.id.title_text)
	TextView title_text;
	@ViewInject(id = R.id.mobile_edit)
	EditText mobileEdit;
	@ViewInject(id = R.id.verificationCode_edit)
	EditText verificationCodeEdit;
	@ViewInject(id = R.id.password1_edit)
	EditText password1Edit;
	@ViewInject(id = R.id.password2_edit)
	EditText password2Edit;
	@ViewInject(click = "onClick", id = R.id.register_btn)
	Button register_btn;
	@ViewInject(click = "onClick", id = R.id.verificationCode_btn)
	Button verificationCodeBtn;
	@ViewInject(click = "titlleOnClick", id = R.id.left_text)
	TextView left_text;

	/**
	 * SUMTIME is the countdown start and EVERYTIME is the sleep in milliseconds between ticks, so
	 * a full countdown lasts about SUMTIME seconds.
	 */
	private static final int SUMTIME = 120;
	private static final int EVERYTIME = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);

		deviceToken = getIntent().getStringExtra("deviceToken");

	}

	/**
	 * Bound by the ViewInject click attribute on register_btn and verificationCode_btn; any other
	 * view id falls through without effect.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verificationCode_btn:
			getMessageCode();
			break;
		case R.id.register_btn:
			doSubmitData();
			break;
		}
	}

	@SuppressLint("NewApi")
	private void doSubmitData() {
		String mobile = mobileEdit.getText().toString();
		String verificationCode = verificationCodeEdit.getText().toString();
		String password1 = password1Edit.getText().toString();
		String password2 = password2Edit.getText().toString();
		// Fields are checked in order, and only the first empty one, or then a mismatched
		// confirmation, is reported.
		if (mobile.isEmpty()) {
			ToastUtils.ToastShort(this, "手机号码不能为空");
		} else if (verificationCode.isEmpty()) {
			ToastUtils.ToastShort(this, "验证码不能为空");
		} else if (password1.isEmpty()) {
			ToastUtils.ToastShort(this, "密码不能为空");
		} else if (password2.isEmpty()) {
			ToastUtils.ToastShort(this, "确认密码不能为空");
		} else if (!password1.equals(password2)) {
			ToastUtils.ToastShort(this, "两次密码不一致");
		} else {
			register();
		}

	}

	private void goMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int currTime = msg.what;

			// Zero ends the countdown. Any other value becomes the label, e.g. what = 37 shows
			// "37秒".
			if (currTime == 0) {
				verificationCodeBtn.setEnabled(true);
				verificationCodeBtn.setText("重新获取短信验证码");
			} else {
				verificationCodeBtn.setText(currTime + "秒");
			}

		}
	};

	/**
	 * Checks the number is present, then that StringUtils.isMobile accepts it. The countdown
	 * starts only from onSuccess, so a failed request leaves the button enabled for another try.
	 */
	private void getCode() {
		String mobile = mobileEdit.getText().toString();
		if ("".equals(mobile)) {
			ToastUtils.ToastShort(this, "请输入手机号码");
		} else if (!StringUtils.isMobile(mobile)) {
			ToastUtils.ToastShort(this, "手机号码格式不合法");
		} else {
			AjaxParams params = new AjaxParams();
			params.put("mobile", mobile);
			params.put("type", "1");
			NetUtils.getIntence(this).getResult(
					HttpConfig.getinstance().VERIFICATIONCODE, params,
					new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String response) {
							enbleBtn();
							ToastUtils.ToastShort(FindPasswordActivity.this,
									"验证码已发生");
						}
					});
		}

	}

	/**
	 * Reads the fields again instead of taking values from doSubmitData. The password sent is
	 * password1, which doSubmitData has already checked equals password2.
	 */
	private void register() {
		String mobile = mobileEdit.getText().toString();
		AjaxParams params = new AjaxParams();
		params.put("mobile", mobile);
		params.put("password", password1Edit.getText().toString());
		params.put("code", verificationCodeEdit.getText().toString());
		NetUtils.getIntence(this).getResult(
				HttpConfig.getinstance().FIND_PASSWORD, params,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String response) {
						ToastUtils.ToastShort(FindPasswordActivity.this, "成功");
						// Closes the reset screen so the user returns to the screen that opened
						// it.
						finish();
					}
				});
	}

	/**
	 * The code button goes through here to getCode, which does the validation and the request.
	 */
	private void getMessageCode() {
		getCode();
	}

	// Counts down once per second; the handler re-enables the button at zero
	private void enbleBtn() {
		// Disabled before the thread starts, so repeated taps cannot start a second countdown
		// while the first is still running.
		verificationCodeBtn.setEnabled(false);
		new Thread() {
			@Override
			public void run() {
				// This sends 121 messages, from 120 down to 0, one second apart. The button comes
				// back about two minutes after the code is sent. Leaving the screen ends the countdown.
				for (int i = SUMTIME; i >= 0 && !isFinishing(); i--) {
					// Called from the background thread; the handler moves each value onto the
					// main thread, where the label is changed.
					handler.sendEmptyMessage(i);
					try {
						sleep(EVERYTIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start here and page end in onPause keep the analytics page visits paired.
		MobclickAgent.onPageStart(getClass().getName()); // 友盟，已使用的Activity
															// 记录开始
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName()); // 友盟，已使用的Activity
														// 记录结束
		MobclickAgent.onPause(this);
	}

	@Override
	public void initTitleView() {
		title_text.setText("找回密码");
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
