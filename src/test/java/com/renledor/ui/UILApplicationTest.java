/*
 * Checks that UILApplication's location request reports a position set through Robolectric's
 * LocationManager, which the Baidu location stub reads from, together with the current city name.
 */
package com.renledor.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renledor.BackendTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UILApplicationTest extends BackendTest {

	/** Sets the device's position the Android way, as a test or a run does. */
	public static void setPosition(double lat, double lon) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(30);
		l.setTime(System.currentTimeMillis());
		// simulateLocation stores the fix as the GPS provider's last known location and notifies
		// registered listeners.
		shadowOf(lm).simulateLocation(l);
	}

	@Test
	public void takesAFixFromTheLocationStandIn() {
		UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
		setPosition(31.362244, 119.790261);
		final Message[] got = new Message[1];
		app.startRequest(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The message is copied because the looper recycles the original once
				// handleMessage returns.
				got[0] = Message.obtain(msg);
			}
		});
		waitFor(() -> got[0] != null);
		// what carries the outcome code and obj the city name the app holds in currentCityName.
		assertEquals(UILApplication.location_success, got[0].what);
		assertEquals(31.362244, app.locData.latitude, 1e-6);
		assertEquals(119.790261, app.locData.longitude, 1e-6);
		assertEquals(UILApplication.currentCityName, got[0].obj);
	}
}
