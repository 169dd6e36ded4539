// Stand-in for the Sina Weibo SDK's friendships API.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

public class FriendshipsAPI extends WeiboAPI {
	public FriendshipsAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void create(final String screenName, RequestListener listener) {
		answer(listener, () -> new JSONObject().put("screen_name", screenName).put("following", true));
	}
}
