/*
 * Persists a Weibo OAuth token with its expiry time, a uid and two names in one private
 * SharedPreferences file. readAccessToken rebuilds a token from the same "token" and "expiresTime"
 * keys that keepAccessToken writes, but the uid and names are not read back. clear wipes every key
 * in the file, names included.
 */
package com.galvirel.auto.sns;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.weibo.sdk.android.Oauth2AccessToken;

/** Keeps the Weibo token, uid and names in SharedPreferences. */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static void keepAccessToken(Context context, Oauth2AccessToken token, String uid) {
		// uid is stored next to the token, but the token read back later does not carry it.
		Editor editor = prefs(context).edit();
		editor.putString("token", token.getToken());
		editor.putLong("expiresTime", token.getExpiresTime());
		editor.putString("uid", uid);
		// commit writes synchronously, so a readAccessToken right after this call sees the new
		// values.
		editor.commit();
	}

	/** Never null: with nothing stored, the token is empty and not valid. */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = prefs(context);
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken(pref.getString("token", ""));
		token.setExpiresTime(pref.getLong("expiresTime", 0));
		return token;
	}

	public static void clear(Context context) {
		prefs(context).edit().clear().commit();
	}

	public static void setNickNameXL(Context context, String nickName) {
		prefs(context).edit().putString("nickName", nickName).commit();
	}

	public static void setUserNameXL(Context context, String userName) {
		prefs(context).edit().putString("userName", userName).commit();
	}
}
