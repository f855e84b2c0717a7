/*
 * After injection, reads the versionName of this package from PackageManager and shows it after 版本
 * in content_text. The back text finishes the screen.
 */
package com.norlemex.dictor.app.activity.me;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.annotation.view.ViewInject;
import com.norlemex.dictor.app.activity.R;

/**
 * 关于: the app's name and version.
 */
public class AboutActivity extends FinalActivity {
	@ViewInject(id = R.id.title_text)
	TextView title_text;
	@ViewInject(click = "titlleOnClick", id = R.id.left_text)
	TextView left_text;
	@ViewInject(id = R.id.content_text)
	TextView content_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		try {
			// The app queries its own package name, which is always installed. The catch covers
			// the checked exception by blanking the text.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			content_text.setText("版本 " + version);
		} catch (PackageManager.NameNotFoundException e) {
			content_text.setText("");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here is paired with onPageEnd in onPause under the same class name, timing
		// the screen's visible span.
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
		title_text.setText("关于");
	}

	@Override
	public void titlleOnClick(View v) {
		// Only the back text is bound to this handler; other ids do nothing.
		switch (v.getId()) {
		case R.id.left_text:
			finish();
			break;
		default:
			break;
		}
	}
}
