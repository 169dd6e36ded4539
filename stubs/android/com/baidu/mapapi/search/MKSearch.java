// Stand-in for the Baidu map SDK's search: a straight route from start to end, and an address made of the coordinates.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Arrays;
import java.util.Locale;

public class MKSearch {
	private final Handler main = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/**
	 * The city names are ignored, and only the two points' pt values make the route, whereas the
	 * Baidu search can also find an end point by its name within the given city.
	 */
	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKDrivingRouteResult result = new MKDrivingRouteResult(start, new MKRoutePlan(route(start, end)));
		main.post(() -> listener.onGetDrivingRouteResult(result, 0));
		return 0;
	}

	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKWalkingRouteResult result = new MKWalkingRouteResult(start, new MKRoutePlan(route(start, end)));
		main.post(() -> listener.onGetWalkingRouteResult(result, 0));
		return 0;
	}

	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		final MKTransitRouteResult result = new MKTransitRouteResult(start, new MKTransitRoutePlan(route(start, end)));
		main.post(() -> listener.onGetTransitRouteResult(result, 0));
		return 0;
	}

	public int reverseGeocode(GeoPoint point) {
		final MKAddrInfo info = new MKAddrInfo();
		info.type = 1;
		info.strAddr = String.format(Locale.US, "%.6f,%.6f", point.getLatitudeE6() / 1e6, point.getLongitudeE6() / 1e6);
		main.post(() -> listener.onGetAddrResult(info, 0));
		return 0;
	}

	private static MKRoute route(MKPlanNode start, MKPlanNode end) {
		return new MKRoute(Arrays.asList(start.pt, end.pt));
	}
}
