/*
 * Lets the doctor view and change the consultation fee. onCreate fetches the current value with
 * NetUtils and places it in the edit field; submit sends the typed text as "money" and closes the
 * screen once the request succeeds.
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

/***
 * 会诊金额设置
 */

public class MoneyConfigActivity extends FinalActivity {
	@ViewInject(id = R.id.title_text)
	TextView title_text;
	@ViewInject(click = "titlleOnClick", id = R.id.left_text)
	TextView left_text;

	@ViewInject(id = R.id.money_edit)
	EditText money_edit;
	@ViewInject(click = "onClick", id = R.id.submit_btn)
	Button submit_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_setting);
		getData();
	}

	/**
	 * The response body is shown as-is; setSelection puts the cursor after the last character, so
	 * a reply of "200" places it at 3.
	 */
	private void getData() {
		NetUtils.getIntence(this).getResultWithKey(
				HttpConfig.getinstance().GET_DICTOR_MONEY_CONFIG,
				new AjaxParams(), new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						money_edit.setText(t);
						money_edit.setSelection(t.length());
					}
				});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			doSubmit();
			break;
		default:
			break;
		}
	}

	/**
	 * The only check is for empty text; the value is sent exactly as typed, without being parsed
	 * as a number, so text made only of spaces passes.
	 */
	private void doSubmit() {
		String money = this.money_edit.getText().toString();
		if ("".equals(money)) {
			ToastUtils.ToastShort(this, "配置金额不能为空");
		} else {
			AjaxParams params = new AjaxParams();
			params.put("money", money);
			NetUtils.getIntence(this).getResultWithKey(
					HttpConfig.getinstance().UPDATE_DICTOR_CONFIG_MONEY,
					params, new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String t) {
							ToastUtils.ToastShort(MoneyConfigActivity.this,
									"提交成功");
							// The screen closes only on success; on failure it stays open and the
							// typed amount is kept.
							MoneyConfigActivity.this.finish();
						}
					});
		}
	}

	@Override
	public void initTitleView() {
		title_text.setText("会诊金额设置");
	}

	/**
	 * Title-bar click target, named by the click attribute of left_text's ViewInject annotation;
	 * the left text closes the screen.
	 */
	@Override
	public void titlleOnClick(View v) {
		switch (v.getId()) {
		case R.id.left_text:
			finish();
			break;
		default:
			break;
		}
	}
}
