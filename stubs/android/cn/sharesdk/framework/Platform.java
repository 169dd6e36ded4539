// Stand-in for a ShareSDK platform: showUser signs in a local account kept in SharedPreferences.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class Platform {
	static final int ACTION_USER_INFOR = 8;

	private final PlatformDb db;
	private final String name;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.name = name;
		db = new PlatformDb(context, name);
	}

	public String getName() {
		return name;
	}

	public boolean isValid() {
		return "true".equals(db.get("valid"));
	}

	public void removeAccount() {
		db.clear();
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignores account and cannot fail; ShareSDK's showUser fetches the profile from the platform
	 * and may report onError.
	 */
	public void showUser(String account) {
		String nickname = "local " + name;
		db.put("valid", "true");
		db.put("nickname", nickname);
		if (listener != null) {
			HashMap<String, Object> user = new HashMap<String, Object>();
			user.put("nickname", nickname);
			listener.onComplete(this, ACTION_USER_INFOR, user);
		}
	}

	public static class ShareParams {
	}
}
