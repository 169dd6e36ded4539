/*
 * Hosts two tabs, comment messages and private messages, each run as its own activity, and talks
 * to them only through broadcasts. The clear button sends the action of whichever tab is current.
 * When the centre is destroyed, both actions go out carrying the des extra.
 */
package com.renledor.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.renledor.R;
import com.renledor.constant.Constant;

/** The message centre: comment messages (评论) and private messages (私信) in two tabs; 清空 asks the current tab to clear all. */
public class MessageCenter extends TabActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center);
		final TabHost tabs = getTabHost();
		tabs.addTab(tabs.newTabSpec("pl").setIndicator("评论").setContent(new Intent(this, MessageListXX.class)));
		tabs.addTab(tabs.newTabSpec("sx").setIndicator("私信").setContent(new Intent(this, PrivateMessageList.class)));
		findViewById(R.id.caterory_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.clearAll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current tab's tag picks the broadcast: "pl" sends Constant.action_pl, and
				// any other tag sends action_sx.
				sendBroadcast(new Intent("pl".equals(tabs.getCurrentTabTag()) ? Constant.action_pl : Constant.action_sx));
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Both child lists receive a broadcast with des set to "true" while the centre closes,
		// before super.onDestroy runs.
		sendBroadcast(new Intent(Constant.action_pl).putExtra("des", "true"));
		sendBroadcast(new Intent(Constant.action_sx).putExtra("des", "true"));
		super.onDestroy();
	}
}
