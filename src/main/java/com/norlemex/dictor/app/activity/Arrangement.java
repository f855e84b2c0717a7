/*
 * Lets the user pick a consultation time and an address on two child screens, then confirm both
 * and return them to the caller. The time button opens ArrangementDialog with request code 2. The
 * address button opens AddressConfigActivity in "select" mode with code 1. onActivityResult stores
 * each returned string and shows it on the matching button. The confirm button opens a dialog only
 * once both values are set, and that dialog sends them back under "date" and "addres" with
 * RESULT_OK.
 */
package com.norlemex.dictor.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.FinalDialog;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.dictor.app.activity.me.AddressConfigActivity;
import com.norlemex.dictor.app.utils.ToastUtils;

public class Arrangement extends FinalActivity {

	@ViewInject(id = R.id.title_text)
	TextView title_text;

	@ViewInject(id = R.id.left_text, click = "titlleOnClick")
	TextView left_text;

	@ViewInject(click = "onClick", id = R.id.time_btn)
	Button time_btn;

	@ViewInject(click = "onClick", id = R.id.address_btn)
	Button address_btn;

	@ViewInject(click = "onClick", id = R.id.sure_btn)
	Button sure_btn;

	@ViewInject(click = "onClick", id = R.id.cannel_btn)
	Button cannel_btn;

	/**
	 * Both stay null until the matching child screen returns RESULT_OK with data, and the confirm
	 * check relies on that.
	 */
	private String time;
	private String addres;

	/**
	 * Both come from the starting intent: order_time is passed on to the time picker, and
	 * full_name appears only in the confirmation message.
	 */
	private String order_time;
	private String full_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arrangement_dialog1);
		order_time=getIntent().getStringExtra("order_time");
		full_name=getIntent().getStringExtra("full_name");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cannel_btn:
			finish();
			break;
		case R.id.sure_btn:
			// If either value is missing, a toast is shown and the screen closes without setting a
			// result, so the caller sees a cancel.
			if (time != null && addres != null) {
				showSureDialog();
			} else {
				ToastUtils.ToastShort(this, "请选择安排时间或者地点");
				finish();
			}
			break;
		case R.id.address_btn:
			showAddressListDialog();
			break;
		case R.id.time_btn:
			getAppTime();
			break;

		}
	}

	private void getAppTime() {
		Intent intent = new Intent(this, ArrangementDialog.class);
		intent.putExtra("order_time", order_time);
		startActivityForResult(intent, 2);
	}

	private void showAddressListDialog() {
		Intent intent = new Intent(this, AddressConfigActivity.class);
		intent.putExtra("from", "select");
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null data intent, as when a child screen is backed out of, leaves both values and both
		// button labels unchanged.
		if (data != null) {
			if (requestCode == 1 && resultCode == RESULT_OK) {

				addres = data.getStringExtra("address");
				address_btn.setText(addres);

			} else if (requestCode == 2 && resultCode == RESULT_OK) {
				time = data.getStringExtra("time");
				time_btn.setText(time);
			}
		}

	}

	@Override
	public void initTitleView() {
		title_text.setText("专家安排");
	}

	@Override
	public void titlleOnClick(View v) {
		switch (v.getId()) {
		case R.id.left_text:
			finish();
			break;

		}
	}
	
	private void showSureDialog() {
		FinalDialog.getInstance(this).showDialog("专家确认", "您为"+full_name+"患者安排的会诊\n时间为："+time+"，\n地点为："+addres+"。\n如无误，请确认并发送本会诊确认单，等待患者确认并付款",
				"确认", "取消", new DialogInterface.OnClickListener() {

					// Only the positive button has a listener. The result is set before finish()
					// so that the caller receives it.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.putExtra("date", time);
						intent.putExtra("addres", addres);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
	}
}
