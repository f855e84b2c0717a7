/*
 * System settings menu whose rows each open another screen, start an update check, or log out
 * through MidHander. The network-switch row is hidden when HttpConfig.MODE is the formal mode, so
 * that screen can be reached from here only in the other modes. Clicks reach onClick through the
 * annotation attributes.
 */
package com.norlemex.dictor.app.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.dictor.app.HttpConfig;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.utils.MidHander;
import com.norlemex.dictor.app.utils.ToastUtils;

public class SettingActivity extends FinalActivity{
	@ViewInject(id=R.id.title_text)
	TextView title_text;
	@ViewInject(click="titlleOnClick",id=R.id.left_text)
	TextView left_text;
	@ViewInject(click="onClick",id=R.id.update_password_layout)
	RelativeLayout update_password_layout;
	@ViewInject(click="onClick",id=R.id.daohang_layout)
	RelativeLayout daohang_layout;
	@ViewInject(click="onClick",id=R.id.about_layout)
	RelativeLayout about_layout;
	@ViewInject(click="onClick",id=R.id.face_back_layout)
	RelativeLayout face_back_layout;
	@ViewInject(click="onClick",id=R.id.update_version_layout)
	RelativeLayout update_version_layout;
	@ViewInject(click="onClick",id=R.id.exit_login_layout)
	RelativeLayout exit_login_layout;
	@ViewInject(click="onClick",id=R.id.sys_config_layout)
	RelativeLayout sys_config_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// GONE removes the row's space from the layout as well as hiding it.
		if(HttpConfig.MODE==HttpConfig.FORMAL){
			sys_config_layout.setVisibility(View.GONE);
		}
	}
	/**
	 * Dispatches on the clicked row's id. Logout is handed to MidHander with this activity, and
	 * every other row goes to a private helper.
	 */
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.update_password_layout:
			updatePassword();
			break;
		case R.id.daohang_layout:
			daohang();
			break;
		case R.id.about_layout:
			about();
			break;
		case R.id.face_back_layout:
			faceBack();
			break;
		case R.id.update_version_layout:
			updateVersion();
			break;
		case R.id.exit_login_layout:
			MidHander.exitLogin(this);
			break;
		case R.id.sys_config_layout:
			goSysConfigActivity();
			break;
		}
	}
	private void goSysConfigActivity() {
		Intent intent=new Intent(this, SysConfigActivity.class);
		startActivity(intent);
	}
	/**
	 * Resets the update agent and allows the check on any network, not only Wi-Fi. It then
	 * requests an update and registers a listener whose only effect is a "no update" toast.
	 */
	private void updateVersion() {
		UmengUpdateAgent.setDefault();  
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int status, UpdateResponse updateInfo) {
				// status 1: no update available
				if(status==1){
					ToastUtils.ToastShort(SettingActivity.this, "暂无更新");
				}
			}
		});
	}

	private void faceBack() {
		Intent intent=new Intent(this, FeedbacActivity.class);
		startActivity(intent);
	}

	private void about() {
		Intent intent=new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	private void daohang() {
		Intent intent=new Intent(this, DaoHangActivity.class);
		// Tags the intent with its origin, from = "setting".
		intent.putExtra("from", "setting");
		startActivity(intent);
	}

	private void updatePassword() {
		Intent intent=new Intent(this, UpdatePasswordActivity.class);
		startActivity(intent);
	}

	@Override
	public void initTitleView() {
		title_text.setText("系统设置");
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
