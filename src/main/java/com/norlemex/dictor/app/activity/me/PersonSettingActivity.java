/*
 * Business-settings menu whose three rows each open a separate screen: money, address and reminder
 * configuration. Rows reach onClick through the injection annotations, and the back text closes
 * this screen.
 */
package com.norlemex.dictor.app.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.dictor.app.activity.R;

public class PersonSettingActivity extends FinalActivity{
	@ViewInject(id=R.id.title_text)
	TextView title_text;
	@ViewInject(click="titlleOnClick",id=R.id.left_text)
	TextView left_text;
	@ViewInject(click="onClick",id=R.id.money_config_layout)
	RelativeLayout money_config_layout;
	@ViewInject(click="onClick",id=R.id.address_config_layout)
	RelativeLayout address_config_layout;
	@ViewInject(click="onClick",id=R.id.pro_config_layout)
	RelativeLayout pro_config_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_setting);
	}

	/**
	 * Receives clicks from the three rows named in the click attributes; any other view id falls
	 * through and does nothing.
	 */
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.money_config_layout:
			goMoneyConfig();
			break;
		case R.id.address_config_layout:
			goAddressConfig();
			break;
		case R.id.pro_config_layout:
			goProConfig();
			break;
		}
	}
	/**
	 * Each go method only starts its target screen with no extras, leaving this screen on the back
	 * stack underneath it.
	 */
	private void goAddressConfig() {
		Intent intent=new Intent(this, AddressConfigActivity.class);
		startActivity(intent);
	}

	private void goMoneyConfig() {
		Intent intent=new Intent(this, MoneyConfigActivity.class);
		startActivity(intent);
	}
	private void goProConfig() {
		Intent intent=new Intent(this, ProConfigActivity.class);
		startActivity(intent);
	}
	@Override
	public void initTitleView() {
		title_text.setText("业务配置");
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
