// Stand-in for the Sina Weibo SDK: authorize signs in a local account (no Weibo service is rebuilt) and the APIs answer from it.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Weibo {
	private static final String EXPIRES_IN = String.valueOf(7 * 24 * 3600);
	private static Weibo instance;

	private String appKey;
	private String redirectUrl;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		instance.appKey = appKey;
		instance.redirectUrl = redirectUrl;
		return instance;
	}

	public void authorize(Context context, WeiboAuthListener listener, boolean forceLogin) {
		Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString());
		values.putString("expires_in", EXPIRES_IN);
		values.putString("uid", String.valueOf(System.currentTimeMillis()));
		listener.onComplete(values);
	}
}
