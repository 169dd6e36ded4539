package com.renledor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renledor.ui.MainActivity;
import com.renledor.ui.UILApplicationTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would (UILApplication, MainActivity, then the screen of its first tab) against the backend
 * stand-in, waits until that screen has loaded, and prints its tabs and what the screen holds. Not part of the test suite:
 * {@code mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
public class AppStart extends BackendTest {
	@Test
	public void start() throws Exception {
		UILApplicationTest.setPosition(31.362244, 119.790261);
		TabHost tabs = Robolectric.buildActivity(MainActivity.class).setup().get().getTabHost();
		String labels = "";
		for (int i = 0;; i++) {
			tabs.setCurrentTab(i);
			try {
				labels += shadowOf(shadowOf(tabs).getCurrentTabSpec()).getIndicatorLabel() + "  ";
			} catch (IndexOutOfBoundsException e) {
				break;
			}
		}
		tabs.setCurrentTab(0);
		Intent first = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
		Activity screen = Robolectric.buildActivity(Class.forName(first.getComponent().getClassName()).asSubclass(Activity.class), first)
				.setup().get();
		// Loaded: no progress dialog, and what the screen shows has not changed for a second.
		String[] shown = { "" };
		long[] since = { 0 };
		waitFor(() -> {
			String now = texts(screen.getWindow().getDecorView());
			if (!now.equals(shown[0])) {
				shown[0] = now;
				since[0] = System.currentTimeMillis();
			}
			Dialog progress = ShadowDialog.getLatestDialog();
			return System.currentTimeMillis() - since[0] > 1000 && (progress == null || !progress.isShowing());
		});
		System.out.println("\ntabs: " + labels + "\n" + screen.getClass().getSimpleName() + ": " + shown[0] + "\n");
	}

	/** The texts a view shows; a list gives one line a row. */
	private static String texts(View v) {
		String s = "";
		if (v.getVisibility() != View.VISIBLE)
			return s;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			s = ((TextView) v).getText() + "  ";
		} else if (v instanceof AdapterView) {
			Adapter rows = ((AdapterView<?>) v).getAdapter();
			for (int i = 0; rows != null && i < rows.getCount(); i++)
				s += "\n  - " + texts(rows.getView(i, null, (ViewGroup) v));
			s += "\n";
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}
}
