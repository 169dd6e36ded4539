// Stand-in for the Baidu map SDK's controller: keeps the zoom level and the centre.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private int zoom = 12;
	private GeoPoint center;
	private boolean clickEnabled;

	public void enableClick(boolean enabled) {
		clickEnabled = enabled;
	}

	public void setZoom(int zoom) {
		this.zoom = Math.max(3, Math.min(19, zoom));
	}

	/**
	 * Ignores the view size, unlike the SDK; e.g. a 1,000,000 span gives floor(log2 360) = 8.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int span = Math.max(1, Math.max(Math.abs(latSpanE6), Math.abs(lonSpanE6)));
		setZoom((int) Math.floor(Math.log(360e6 / span) / Math.log(2)));
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public GeoPoint getMapCenter() {
		return center;
	}
}
