// Stand-in for the Sina Weibo SDK's users API: the local account's names come from its uid.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

public class UsersAPI extends WeiboAPI {
	public UsersAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void show(final long uid, RequestListener listener) {
		answer(listener, () -> new JSONObject().put("id", uid).put("screen_name", "local " + uid)
				.put("name", "local " + uid));
	}
}
