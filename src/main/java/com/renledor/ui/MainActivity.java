/*
 * Builds the start screen as a tab host with four tabs, each running its own activity: merchant
 * categories, group buys, circles and the member's page. The tabs are added in this order, and the
 * first one added, merchants, is the tab shown at launch.
 */
package com.renledor.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/** The start screen: a tab for each part of the app. */
public class MainActivity extends TabActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabs = getTabHost();
		tabs.addTab(tabs.newTabSpec("merchant").setIndicator("商家").setContent(new Intent(this, CategoryActivity.class)));
		tabs.addTab(tabs.newTabSpec("tuan").setIndicator("团购").setContent(new Intent(this, TuanActivity.class)));
		tabs.addTab(tabs.newTabSpec("circle").setIndicator("圈子").setContent(new Intent(this, CircleActivity.class)));
		tabs.addTab(tabs.newTabSpec("my").setIndicator("我的").setContent(new Intent(this, MyActivity.class)));
	}
}
