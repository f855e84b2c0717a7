/*
 * The submit button is bound to onClick through @ViewInject. onClick trims the text, then either
 * warns about empty input or hands the text to FeedbackAgent, thanks the user and finishes. The
 * back text finishes without sending.
 */
package com.norlemex.dictor.app.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.utils.ToastUtils;

/**
 * 意见反馈: the text goes to the feedback service.
 */
public class FeedbacActivity extends FinalActivity {
	@ViewInject(id = R.id.title_text)
	TextView title_text;
	@ViewInject(click = "titlleOnClick", id = R.id.left_text)
	TextView left_text;
	@ViewInject(id = R.id.editText)
	EditText editText;
	@ViewInject(click = "onClick", id = R.id.submit_btn)
	Button submit_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
	}

	/**
	 * Must stay public with a single View parameter, because ViewInjector finds it by name with
	 * getMethod.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			String text = editText.getText().toString().trim();
			// Trimming first makes whitespace-only input count as empty; for example, three spaces
			// give an empty string.
			if ("".equals(text)) {
				ToastUtils.ToastShort(this, "反馈内容不能为空");
			} else {
				// The screen finishes right after sendFeedback returns, and nothing here waits for
				// a result from the service.
				new FeedbackAgent(this).sendFeedback(text);
				ToastUtils.ToastShort(this, "感谢您的反馈");
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page timing is keyed by the class name; onPageEnd in onPause closes the span opened
		// here.
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void initTitleView() {
		title_text.setText("意见反馈");
	}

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
