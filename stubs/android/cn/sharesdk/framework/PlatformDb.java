// Stand-in for ShareSDK's account store: one SharedPreferences file per platform.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {
	private final SharedPreferences prefs;

	PlatformDb(Context context, String platform) {
		prefs = context.getSharedPreferences("sharesdk_" + platform, Context.MODE_PRIVATE);
	}

	public String get(String key) {
		return prefs.getString(key, null);
	}

	void put(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	void clear() {
		prefs.edit().clear().commit();
	}
}
