// Stand-in for ShareSDK: accounts are signed in locally (no sign-in service is rebuilt) and sharing goes to Android's share chooser.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private static final String[] PLATFORMS = { "SinaWeibo", "TencentWeibo" };

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static Platform[] getPlatformList(Context context) {
		Platform[] list = new Platform[PLATFORMS.length];
		for (int i = 0; i < PLATFORMS.length; i++) {
			list[i] = getPlatform(context, PLATFORMS[i]);
		}
		return list;
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform(context, name);
	}
}
