package com.norlemex.dictor.app.activity.me;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.dictor.app.activity.R;
import com.norlemex.dictor.app.utils.ToastUtils;

/**
 * 意见反馈: the text goes to the feedback service. R holds no layout for it, so the views are built
 * here.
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
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFEEEEEE);
		root.addView(newTitleBar(pad), LayoutParams.MATCH_PARENT, pad * 48 / 10);
		EditText edit = new EditText(this);
		edit.setId(R.id.editText);
		edit.setHint("请输入您的意见或建议");
		edit.setGravity(Gravity.TOP);
		edit.setMinLines(5);
		edit.setBackgroundColor(Color.WHITE);
		edit.setPadding(pad, pad, pad, pad);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, pad, 0, 0);
		root.addView(edit, lp);
		Button send = new Button(this);
		send.setId(R.id.submit_btn);
		send.setText("发送");
		lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(pad, pad, pad, pad);
		root.addView(send, lp);
		setContentView(root);
	}

	private View newTitleBar(int pad) {
		RelativeLayout bar = new RelativeLayout(this);
		bar.setBackgroundColor(getResources().getColor(R.color.green));
		TextView left = new TextView(this);
		left.setId(R.id.left_text);
		left.setText("返回");
		left.setTextColor(Color.WHITE);
		left.setGravity(Gravity.CENTER);
		left.setPadding(pad, 0, pad, 0);
		bar.addView(left, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		TextView title = new TextView(this);
		title.setId(R.id.title_text);
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		bar.addView(title, lp);
		return bar;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			String text = editText.getText().toString().trim();
			if ("".equals(text)) {
				ToastUtils.ToastShort(this, "反馈内容不能为空");
			} else {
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
