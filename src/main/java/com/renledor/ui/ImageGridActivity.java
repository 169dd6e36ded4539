package com.renledor.ui;

import android.os.Bundle;

import com.renledor.constant.Constant;
import com.renledor.util.SharePrefenceUtil;

/** A member's photos: the grid of MerchanImageGridActivity on the pictures the member uploaded. */
public class ImageGridActivity extends MerchanImageGridActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("merName", own() ? "我的照片" : "TA的照片");
		super.onCreate(savedInstanceState);
	}

	private boolean own() {
		return getIntent().getBooleanExtra("canDelete", true);
	}

	@Override
	protected String imagesUrl() {
		return Constant.getMemberImg + (own() ? SharePrefenceUtil.getUserID(this) : getIntent().getStringExtra("id"));
	}
}
