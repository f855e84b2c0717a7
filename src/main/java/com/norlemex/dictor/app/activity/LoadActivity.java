/*
 * A splash screen that waits two seconds and then sends the user on. onCreate copies the saved
 * network mode into HttpConfig.MODE. onStart starts a delay thread whose message runs init on the
 * main thread. On the first launch the user goes to the guide screen. With a stored ukey and uid,
 * a server login leads to the main screen on success or to login on failure. Otherwise the login
 * screen opens. Each route starts one activity and finishes this one.
 */
package com.norlemex.dictor.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.http.AjaxCallBack;
import com.norlemex.afinal.http.AjaxParams;
import com.norlemex.dictor.app.HaoyideApplication;
import com.norlemex.dictor.app.HttpConfig;
import com.norlemex.dictor.app.UserInfoConfig;
import com.norlemex.dictor.app.activity.me.DaoHangActivity;
import com.norlemex.dictor.app.activity.me.SysConfigActivity;
import com.norlemex.dictor.app.activity.user.LoginActivity;
import com.norlemex.dictor.app.bean.UserBean;
import com.norlemex.dictor.app.net.NetUtils;

public class LoadActivity extends FinalActivity {
	private SharedPreferences share;
	/**
	 * The "config" preferences that hold the first-launch flag. They are separate from the
	 * system-config file in share.
	 */
	private SharedPreferences sharhPreferences;
	private UserBean user;
	private Thread delay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_load);

		share = getSharedPreferences(SysConfigActivity.SYS_CONFIG, MODE_PRIVATE);
		// HttpConfig.FORMAL is used when no mode has been saved.
		int net_config = share.getInt(SysConfigActivity.NET_CONFIG, HttpConfig.FORMAL);
		HttpConfig.MODE = net_config;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 统计应用启动数据
		PushAgent.getInstance(this).onAppStart();
		// 开启推送
		PushAgent.getInstance(this).enable();

		// The delay runs on a background thread. The Handler was created on the main thread, so
		// init() runs there. onStop cancels the delay, and the next onStart starts it again.
		delay = new Thread() {
			@Override
			public void run() {
				try {
					// If onStop interrupts this sleep, the message is never sent, so leaving
					// within two seconds routes nowhere until the next onStart.
					Thread.sleep(2000);
					handler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		delay.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		delay.interrupt();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			init();
		}
	};

	private void init() {
		user = UserInfoConfig.getUserBean(this);
		sharhPreferences = getSharedPreferences("config", MODE_PRIVATE);
		// The key defaults to true when missing. It is set to false before navigating, so the
		// guide appears only on the first launch.
		boolean isFrist = sharhPreferences.getBoolean("isFrist", true);
		if (isFrist) {
			sharhPreferences.edit().putBoolean("isFrist", false).commit();
			goDaohang();
		} else {
			// An automatic login is tried only when both ukey and uid are stored.
			if (user.getUkey() != null && user.getUid() != null) {
				doSystemLogin();
			} else {
				goLogin();
			}
		}
	}
	
	private void doSystemLogin() {
		AjaxParams params = new AjaxParams();
		// Latitude is sent as postionX and longitude as postionY, both turned into strings from
		// the application's static fields.
		params.put("postionX", HaoyideApplication.latitude+"");
		params.put("postionY", HaoyideApplication.longitude+"");
		NetUtils.getIntence(this).getResultWithKey(HttpConfig.getinstance().SYSLOGIN,
				params, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						// The static login flag is set before the main screen opens, so the
						// screens started after this one can read it.
						UserInfoConfig.isLogined = true;
						goMain();
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// On failure the login screen opens instead.
						goLogin();
					}
				});
	}

	private void goDaohang() {
		startActivity(new Intent(this, DaoHangActivity.class));
		this.finish();
	}

	private void goMain() {
		startActivity(new Intent(this, MainActivity.class));
		this.finish();
	}

	private void goLogin() {
		startActivity(new Intent(this, LoginActivity.class));
		this.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}
}
