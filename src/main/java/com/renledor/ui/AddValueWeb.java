/*
 * Loads a fixed portal page into a JavaScript-enabled WebView and shows a progress from each page
 * start until that page finishes.
 */
package com.renledor.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renledor.R;

/**
 * 增加盟值
 */
public class AddValueWeb extends BaseActivity_NoBar {

	WebView addValue;
	String url = "http://www.app-portal.example/apps/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addvalue);
		addValue = (WebView) findViewById(R.id.addValue);
		addValue.getSettings().setJavaScriptEnabled(true);
		addValue.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Clicked links are loaded into this same WebView, so navigation stays inside the
				// activity.
				addValue.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				finishProgress();
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Every page start, including each followed link, reopens the progress, and
				// onPageFinished closes it.
				showProgress("加載頁面中...");
				super.onPageStarted(view, url, favicon);
			}
		});
		addValue.loadUrl(url);
	}
}
