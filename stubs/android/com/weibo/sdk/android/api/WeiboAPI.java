// Stand-in for the Sina Weibo SDK's API base: answers the listener at once, on the caller's thread.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WeiboAPI {
	protected final Oauth2AccessToken accessToken;

	protected WeiboAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	interface Answer {
		JSONObject build() throws JSONException;
	}

	void answer(RequestListener listener, Answer answer) {
		if (accessToken == null || !accessToken.isSessionValid()) {
			listener.onError(new WeiboException("not signed in"));
			return;
		}
		try {
			listener.onComplete(answer.build().toString());
		} catch (JSONException e) {
			listener.onError(new WeiboException(e.getMessage()));
		}
	}
}
