/*
 * Shows the about page. Tapping the top-bar back image calls finish(); its touch listener passes
 * each event to cat_src.onTouchEvent and returns false, so the back image's click listener still
 * runs. cat_src's own listener consumes every touch sent to it.
 */
package com.renledor.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.renledor.R;

/**
 * 关于我们页面
 */
public class AboutUs extends BaseActivity_NoBar {
	ImageView caterory_back;
	ImageView cat_src;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		initView();
	}

	private void initView() {
		// topbar
		caterory_back = (ImageView) findViewById(R.id.caterory_back);
		caterory_back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch ca");
				// cat_src is assigned after this listener is set, but the listener runs only on a
				// touch, after initView has finished.
				cat_src.onTouchEvent(event);
				return false;
			}
		});

		caterory_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		cat_src = (ImageView) findViewById(R.id.cat_src);
		cat_src.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch crc");
				return true;
			}
		});
		// topbar end
	}
}
