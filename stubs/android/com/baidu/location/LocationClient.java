// Stand-in for the Baidu location SDK: hands on to Android's LocationManager, reporting its last known fix at start
// and on request, and each later GPS or network fix it reports at the option's scan span.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;
	private final LocationListener updates = fix -> deliver(new BDLocation(fix,
			LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation));

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A span of 0, also used with no option, asks for every update, whereas the Baidu SDK
		// locates only once for spans under 1000 ms.
		long span = option == null ? 0 : option.scanSpan;
		try {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, span, 0, updates, Looper.getMainLooper());
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, span, 0, updates, Looper.getMainLooper());
		} catch (SecurityException e) {
			// no location permission: only the last known fix below, if any
		}
		report();
	}

	public boolean isStarted() {
		return started;
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		report();
		return 0;
	}

	private void report() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix;
		try {
			fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (fix == null) {
				fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			return;
		}
		if (fix != null) {
			updates.onLocationChanged(fix);
		}
	}

	private void deliver(final BDLocation location) {
		main.post(() -> {
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		});
	}
}
