/*
 * Lets the user pick one of three network targets and stores the choice as an int under NET_CONFIG
 * in the private "sys_config" preferences. onCreate restores the saved choice into the matching
 * radio button. Only after that does it attach one shared listener, which commits the constant for
 * whichever button becomes checked.
 */
package com.norlemex.dictor.app.activity.me;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.dictor.app.HttpConfig;
import com.norlemex.dictor.app.activity.R;

public class SysConfigActivity extends FinalActivity{
	@ViewInject(id=R.id.title_text)
	TextView title_text;
	@ViewInject(click="titlleOnClick",id=R.id.left_text)
	TextView left_text;
	@ViewInject(id=R.id.radio0)
	RadioButton radio0;
	@ViewInject(id=R.id.radio1)
	RadioButton radio1;
	@ViewInject(id=R.id.radio2)
	RadioButton radio2;
	private RadioButton radios[];
	
	private SharedPreferences share;
	public static final String SYS_CONFIG="sys_config";
	public static final String NET_CONFIG="net_config";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_config);
		share=getSharedPreferences(SYS_CONFIG, MODE_PRIVATE);
		// Falls back to the formal setting when nothing has been stored yet.
		int net_config = share.getInt(NET_CONFIG, HttpConfig.FORMAL);
		radios=new RadioButton[3];
		radios[0] = radio0;
		radios[1] = radio1;
		radios[2] = radio2;
		// The stored int is used directly as an index into radios, so it must be 0, 1 or 2. The
		// button is checked before any listener is attached, so restoring writes nothing back.
		radios[net_config].setChecked(true);
		radio0.setOnCheckedChangeListener(OnCheckedChangeListener);
		radio1.setOnCheckedChangeListener(OnCheckedChangeListener);
		radio2.setOnCheckedChangeListener(OnCheckedChangeListener);
	}
	/**
	 * Created with the instance, before onCreate runs, so it is already set when the buttons are
	 * wired. Events for a button becoming unchecked are ignored, so only the newly checked button
	 * writes a value.
	 */
	private CompoundButton.OnCheckedChangeListener OnCheckedChangeListener=new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				switch (buttonView.getId()) {
				case R.id.radio0:
					share.edit().putInt(NET_CONFIG, HttpConfig.FORMAL).commit();
					break;
				case R.id.radio1:
					share.edit().putInt(NET_CONFIG, HttpConfig.EXTRANET).commit();
					break;
				case R.id.radio2:
					share.edit().putInt(NET_CONFIG, HttpConfig.LOCAL_NETWORK).commit();
					break;
				}
			}
		}
	};
	
	@Override
	public void initTitleView() {
		title_text.setText("网络切换");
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
