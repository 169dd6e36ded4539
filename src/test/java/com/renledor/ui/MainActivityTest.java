/*
 * Builds MainActivity to check its three tab labels and that 我的 offers 登录 when nobody is logged
 * in; openTab lets other tests start one tab's screen on its own.
 */
package com.renledor.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.renledor.BackendTest;
import com.renledor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends BackendTest {
	/** Starts the screen of one of MainActivity's tabs from the intent the tab holds, as the tab host does. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> openTab(String tag) {
		// A fresh MainActivity is built on each call; its TabHost only supplies the intent of the
		// tab with that tag.
		TabHost tabs = Robolectric.buildActivity(MainActivity.class).setup().get().getTabHost();
		Intent intent = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
		try {
			// The cast relies on the caller's T matching the class the tab names; a mismatch shows
			// up as a ClassCastException at the caller's get().
			return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		} catch (ClassNotFoundException e) {
			// Wrapped as unchecked so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void startsWithItsTabsAndOffersLoginWhenNobodyIsLoggedIn() {
		TabHost tabs = Robolectric.buildActivity(MainActivity.class).setup().get().getTabHost();
		assertEquals("团购", shadowOf(shadowOf(tabs).getSpecByTag("tuan")).getIndicatorLabel());
		assertEquals("圈子", shadowOf(shadowOf(tabs).getSpecByTag("circle")).getIndicatorLabel());
		assertEquals("我的", shadowOf(shadowOf(tabs).getSpecByTag("my")).getIndicatorLabel());
		MyActivity my = MainActivityTest.<MyActivity> openTab("my").get();
		assertEquals("登录", ((TextView) my.findViewById(R.id.userName)).getText().toString());
	}
}
