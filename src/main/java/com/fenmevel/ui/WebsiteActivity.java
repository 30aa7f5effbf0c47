/*
 * Shows a web page in a full-screen WebView and decides where the Back button leads.
 */
package com.fenmevel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// 网页浏览: 显示 "URL" 指定的页面; 由开机广告进入 ("DIS" = 1) 时关闭后进入主页
public class WebsiteActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links open inside this WebView instead of leaving the app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		String url = getIntent().getStringExtra("URL");
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first walks the page history and closes the screen only when no history is left.
		if (webView.canGoBack()) {
			webView.goBack();
			return;
		}
		// A missing DIS extra reads as 0, so only DIS 1 opens the main tab before finishing.
		if (getIntent().getIntExtra("DIS", 0) == 1) {
			startActivity(new Intent(this, MainTabActivity.class));
		}
		finish();
	}
}
