/*
 * Handles Weibo sign-in, posting and following for an Android Activity through the Weibo SDK.
 * oAuth either reuses a still-valid token read from AccessTokenKeeper or opens the SDK authorize
 * dialog with an AuthDialogListener. A successful dialog stores the token and uid, starts a
 * background user lookup that saves the screen name and name and reports xl_success or xl_fail to
 * the optional handler, then calls callBack.toShare(300). share and focus send requests with the
 * held accessToken, and logOut clears it together with the stored copy. The context field is used
 * by every path and can be swapped through getmWeibo.
 */
package com.galvirel.auto.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weibo login and sharing helper. Call regCallback before oAuth, because both the stored-token
 * path and a completed login call callBack.toShare(300).
 */
public class XL extends SNS {
	/**
	 * Message codes that GetName sends to the handler: xl_success once both names are saved,
	 * xl_fail on an IO error, an API error or unparsable JSON.
	 */
	public static final int xl_success = 200;
	public static final int xl_fail = -200;

	/**
	 * oAuth refuses to authorize while either this or REDIRECT_URL is empty; the constructor
	 * overwrites both with its arguments.
	 */
	private String CONSUMER_KEY = "";
	private String REDIRECT_URL = "";
	/**
	 * Token used by share, focus and GetName. It is null until a login completes, oAuth finds a
	 * valid stored token, or focus reads one, and logOut sets it back to null.
	 */
	private Oauth2AccessToken accessToken = null;
	private String forceLogin = "&forcelogin=true";
	/**
	 * Activity that hosts the authorize dialog and is passed to every toast and to
	 * AccessTokenKeeper; getmWeibo replaces it.
	 */
	private Activity context;
	private CallBack callBack;
	private Weibo mWeibo;
	/**
	 * Optional; each send checks for null, so without a handler the lookup still saves the names
	 * and reports nothing.
	 */
	private Handler handler;
	private static final int request_xl_sso = 1;

	public XL(Activity context, String consumerKey, String redirectUrl) {
		super();
		this.context = context;
		CONSUMER_KEY = consumerKey;
		REDIRECT_URL = redirectUrl;
		mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
	}

	/**
	 * Besides returning the SDK instance, this rebinds context, so later toasts, token storage and
	 * dialogs use the Activity passed here.
	 */
	public Weibo getmWeibo(Activity context) {
		this.context = context;
		return mWeibo;
	}

	public Oauth2AccessToken getAccessToken() {
		return accessToken;
	}

	/**
	 * Receives the outcome of mWeibo.authorize. Only onComplete with a valid session stores
	 * anything and continues to toShare; error, cancel and exception each show a long toast and
	 * stop.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String uid = values.getString("uid");
			// Long.valueOf throws NumberFormatException when the bundle has no uid or a
			// non-numeric one, so the token is never built in that case.
			long myUid = Long.valueOf(uid);
			accessToken = new Oauth2AccessToken(token, expires_in);
			// With an invalid session the new token stays in accessToken, but nothing is persisted
			// and toShare is not called.
			if (accessToken.isSessionValid()) {
				try {
					Class.forName("com.weibo.sdk.android.api.WeiboAPI");
				} catch (ClassNotFoundException e) {
				}
				// Persisting token and uid lets the next oAuth call skip the dialog through
				// readAccessToken.
				AccessTokenKeeper.keepAccessToken(context, accessToken, uid);
				// The nickname lookup reports to handler, not to callBack.
				new Thread(new GetName(myUid)).start();

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				callBack.toShare(300);
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(context.getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(context.getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(context.getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Only run() is used: onComplete wraps an instance in a new Thread, so the user lookup stays
	 * off the calling thread.
	 */
	class GetName extends Thread {
		long uid;

		public GetName(long uid) {
			this.uid = uid;
		}

		public void run() {
			// Reads the accessToken field when the thread runs, so it uses the token onComplete
			// has just set.
			UsersAPI userApi = new UsersAPI(accessToken);
			userApi.show(uid, new RequestListener() {
				@Override
				public void onIOException(IOException e) {

					if (handler != null) {
						handler.sendEmptyMessage(xl_fail);
					}
				}

				@Override
				public void onError(WeiboException e) {

					if (handler != null) {
						handler.sendEmptyMessage(xl_fail);
					}
				}

				@Override
				public void onComplete(String response) {
					try {
						// optString returns an empty string for a missing key, so an absent name
						// is saved as empty instead of failing; only unparsable text reaches the
						// catch.
						JSONObject jo = new JSONObject(response);
						String screen_name = jo.optString("screen_name");
						String name = jo.optString("name");
						AccessTokenKeeper.setNickNameXL(context, screen_name);
						AccessTokenKeeper.setUserNameXL(context, name);
						if (handler != null) {
							handler.sendEmptyMessage(xl_success);
						}
					} catch (JSONException e) {
						// Parsing fails before either setter runs, so the stored names keep their
						// previous values.
						if (handler != null) {
							handler.sendEmptyMessage(xl_fail);
						}
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Posts mContent as a status with the coordinates "0.0", "0.0"; the request result reaches
	 * listener asynchronously. accessToken must already be set by oAuth or focus.
	 */
	public boolean share(String mContent, RequestListener listener, boolean isUseSso) {
		boolean isSuccess = false;
		new StatusesAPI(accessToken).update(mContent, "0.0", "0.0", listener);
		return isSuccess;
	}

	/**
	 * 注册回调对象
	 * 
	 * @param callBack
	 */
	public void regCallback(CallBack callBack) {
		this.callBack = callBack;
	}
	
	/**
	 * Example: with both keys set and a valid stored token, the token is loaded and toShare(300)
	 * runs at once with no dialog; otherwise the dialog opens and AuthDialogListener continues the
	 * flow.
	 */
	public void oAuth() {
		if (CONSUMER_KEY.equals("") || REDIRECT_URL.equals("")) {
			Toast.makeText(context, "请填写api key等参数", 3000).show();
		} else {
			if (AccessTokenKeeper.readAccessToken(context).isSessionValid()) {
				// The store is read a second time here to keep the token whose validity was just
				// checked.
				accessToken = AccessTokenKeeper.readAccessToken(context);
				callBack.toShare(300);
			} else {
				// Gets the SDK instance again with the current keys before opening the dialog on
				// context.
				mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
				mWeibo.authorize(context, new AuthDialogListener(), true);
			}
		}
	}

	public void activityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * 退出登录
	 */
	public void logOut() {
		// Clears the stored token and the one this instance holds.
		AccessTokenKeeper.clear(context);
		accessToken = null;
	}

	/**
	 * 关注
	 * 
	 * @param screen_name
	 *            需要关注的用户昵称
	 */
	public void focus(String screen_name) {
		// Refreshes accessToken from storage only when the stored token is valid; otherwise
		// whatever this instance holds is used.
		if (AccessTokenKeeper.readAccessToken(context).isSessionValid()) {
			accessToken = AccessTokenKeeper.readAccessToken(context);
		}
		FriendshipsAPI friendShip = new FriendshipsAPI(accessToken);
		friendShip.create(screen_name, new RequestListener() {

			@Override
			public void onError(WeiboException e) {

			}

			@Override
			public void onComplete(String response) {

			}

			@Override
			public void onIOException(IOException e) {

			}

		});
	}

	@Override
	public void setHandler(Handler handler) {
		// Target for the xl_success and xl_fail messages from GetName; may be null.
		this.handler = handler;
	}

}
