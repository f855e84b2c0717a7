/*
 * Shows a single web page. After injection, the url extra passed by the caller is loaded into the
 * WebView, and the back text finishes the screen.
 */
package com.norlemex.dictor.app.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norlemex.afinal.FinalActivity;
import com.norlemex.afinal.annotation.view.ViewInject;

/**
 * Shows the article page named by the "url" extra.
 */
public class ArticleActivity extends FinalActivity {
	@ViewInject(id = R.id.title_text)
	TextView title_text;
	@ViewInject(click = "titlleOnClick", id = R.id.left_text)
	TextView left_text;
	@ViewInject(id = R.id.webView)
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);
		// Links open inside this screen, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		// The page is loaded once in onCreate, so the caller must put the url extra before
		// starting the screen.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page timing follows the same pattern as the other screens: onPageStart here under the
		// class name, matched by onPageEnd in onPause.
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
		title_text.setText("文章详情");
	}

	@Override
	public void titlleOnClick(View v) {
		// Only R.id.left_text is bound here; any other id falls through with no effect.
		switch (v.getId()) {
		case R.id.left_text:
			finish();
			break;
		default:
			break;
		}
	}
}
