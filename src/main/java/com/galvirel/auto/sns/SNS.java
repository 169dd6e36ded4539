package com.galvirel.auto.sns;

import android.content.Intent;
import android.os.Handler;

/** A social network account the app can log in to, share on and follow through. */
public abstract class SNS {

	public SNS() {
	}

	public abstract void setHandler(Handler handler);

	public abstract void regCallback(CallBack callBack);

	public abstract void oAuth();

	public abstract void activityResult(int requestCode, int resultCode, Intent data);

	public abstract void logOut();

	public abstract void focus(String screenName);
}
