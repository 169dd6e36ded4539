/*
 * Displays the title and content passed in the "notification_title" and "notification_content"
 * intent extras. A missing extra gives null, which TextView shows as empty text.
 */
package com.renledor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.renledor.R;

public class ShowMessage extends BaseActivity_NoBar {
	TextView push_title, pushcontent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pushmessage);
		Intent intent = getIntent();
		String title = intent.getStringExtra("notification_title");
		String content = intent.getStringExtra("notification_content");

		push_title = (TextView) findViewById(R.id.push_title);
		pushcontent = (TextView) findViewById(R.id.pushcontent);
		push_title.setText(title);
		pushcontent.setText(content);
	}
}
