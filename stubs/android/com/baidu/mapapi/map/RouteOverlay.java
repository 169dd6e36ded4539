// Stand-in for the Baidu map SDK's route layer: holds the route and measures its extent.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class RouteOverlay extends Overlay {
	private MKRoute route;

	/**
	 * The activity and map view are ignored, so nothing is drawn; the Baidu route layer draws the
	 * route on the map.
	 */
	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	public int getLatSpanE6() {
		return route == null ? 0 : span(route.getPoints(), true);
	}

	public int getLonSpanE6() {
		return route == null ? 0 : span(route.getPoints(), false);
	}

	static int span(List<GeoPoint> points, boolean latitude) {
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (GeoPoint p : points) {
			int v = latitude ? p.getLatitudeE6() : p.getLongitudeE6();
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		return points.isEmpty() ? 0 : max - min;
	}
}
