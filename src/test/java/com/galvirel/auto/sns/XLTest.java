/*
 * Robolectric tests that drive XL objects built on one activity and check three things: the code
 * handed to the registered callback, the token AccessTokenKeeper keeps for that activity, and what
 * share and logOut report. JUnit makes a new test instance for each test, so the activity and the
 * shared slot start fresh every time.
 */
package com.galvirel.auto.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renledor.BackendTest;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The Weibo helper: authorise (or reuse a kept token), share, log out. */
public class XLTest extends BackendTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * One slot the callback lambda can write into; null means the callback has not fired.
	 */
	private final Integer[] shared = new Integer[1];

	/**
	 * Every XL made here reports to shared[0], so a test can tell whether the callback fired and
	 * with which code.
	 */
	private XL xl(String key, String redirect) {
		XL xl = new XL(activity, key, redirect);
		xl.regCallback(code -> shared[0] = code);
		return xl;
	}

	@Test
	public void authoriseKeepTheTokenAndShare() throws Exception {
		XL xl = xl("key", "http://redirect.example/");
		final int[] what = new int[1];
		xl.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what[0] = msg.what;
			}
		});
		xl.oAuth();
		assertEquals(Integer.valueOf(300), shared[0]);
		String token = xl.getAccessToken().getToken();
		assertEquals(token, AccessTokenKeeper.readAccessToken(activity).getToken());
		// The handler lives on the main looper, so its message only arrives once waitFor idles
		// that looper.
		waitFor(() -> what[0] != 0);
		assertEquals(XL.xl_success, what[0]);

		// Cleared so the 300 checked next comes from the second instance, which must come up with
		// the same kept token, not a new one.
		shared[0] = null;
		XL again = xl("key", "http://redirect.example/");
		again.oAuth();
		assertEquals(Integer.valueOf(300), shared[0]);
		assertEquals(token, again.getAccessToken().getToken());

		final String[] status = new String[1];
		assertFalse(again.share("宜兴美食五折", new RequestListener() {
			public void onComplete(String response) {
				status[0] = response;
			}

			public void onIOException(IOException e) {
			}

			public void onError(WeiboException e) {
			}
		}, false));
		assertEquals("宜兴美食五折", new JSONObject(status[0]).getString("text"));

		// After logOut the kept token must no longer count as a valid session.
		again.logOut();
		assertFalse(AccessTokenKeeper.readAccessToken(activity).isSessionValid());
	}

	@Test
	public void afterLogOutNothingIsSharedAsTheOldAccount() {
		XL xl = xl("key", "http://redirect.example/");
		xl.oAuth();
		xl.logOut();
		final String[] result = new String[1];
		xl.share("宜兴美食五折", new RequestListener() {
			public void onComplete(String response) {
				result[0] = "shared";
			}

			public void onIOException(IOException e) {
			}

			public void onError(WeiboException e) {
				result[0] = e.getMessage();
			}
		}, false);
		assertEquals("not signed in", result[0]);
	}

	@Test
	public void emptyKeysAreRefused() {
		// With an empty key the test expects a toast, no callback and no kept token.
		xl("", "http://redirect.example/").oAuth();
		assertEquals("请填写api key等参数", ShadowToast.getTextOfLatestToast());
		assertNull(shared[0]);
		assertTrue(AccessTokenKeeper.readAccessToken(activity).getToken().isEmpty());
	}
}
