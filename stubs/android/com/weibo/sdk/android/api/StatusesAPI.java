// Stand-in for the Sina Weibo SDK's statuses API: posts are kept in this process only.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class StatusesAPI extends WeiboAPI {
	private static final List<JSONObject> statuses = new ArrayList<JSONObject>();

	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void update(final String content, final String lat, final String lon, RequestListener listener) {
		answer(listener, () -> {
			synchronized (statuses) {
				JSONObject status = new JSONObject().put("id", statuses.size() + 1).put("text", content)
						.put("lat", lat).put("long", lon);
				statuses.add(status);
				return status;
			}
		});
	}
}
