/*
 * Shows a web page in a WebView, taking the address from the intent extra "url" and the header
 * text from "name". JavaScript is enabled, a progress indicator runs until a page finishes
 * loading, and Back steps through the page history before the activity closes.
 */
package com.renledor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.renledor.R;

public class PreferentialActivity extends BaseActivity_NoBar {
	WebView pref;
	String preferential = "广告详情页";
	String url = "";
	TextView merName;
	String name = "";

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferentia);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		name = intent.getStringExtra("name");
		initView();
		pref = (WebView) findViewById(R.id.preferential);
		pref.getSettings().setJavaScriptEnabled(true);
		pref.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every followed link inside this same WebView rather than passing it to
				// another app.
				pref.loadUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after each page load, not only the first one, but showProgress is only
				// called once in onCreate.
				finishProgress();
				super.onPageFinished(view, url);
			}

		});
		showProgress("正在加载中...");
		pref.loadUrl(url);
		merName = (TextView) findViewById(R.id.merName);
		merName.setText(name);

	}

	@Override
	public void onBackPressed() {
		// Back goes through the WebView's page history first and only closes the activity when no
		// earlier page is left.
		if (pref.canGoBack()) {
			pref.goBack();
		} else {
			super.onBackPressed();
		}
	}

	ImageView caterory_back, cat_src;

	private void initView() {
		caterory_back = (ImageView) findViewById(R.id.caterory_back);
		// cat_src is assigned later in initView, before any touch can arrive; returning false lets
		// the click listener below still receive the tap.
		caterory_back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				Log.i("ccc", "onTouch ca");
				cat_src.onTouchEvent(event);
				return false;
			}
		});

		caterory_back.setOnClickListener(new View.OnClickListener() {// 返回

					@Override
					public void onClick(View arg0) {
						PreferentialActivity.this.finish();
					}
				});

		cat_src = (ImageView) findViewById(R.id.cat_src);
		cat_src.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch crc");
				// Consumes every touch on cat_src, including those forwarded from caterory_back.
				return true;
			}
		});
	}
}
