// Stand-in for the Baidu map SDK's popup layer.
package com.baidu.mapapi.map;

public class PopupOverlay extends Overlay {
	private final MapView mapView;
	private final PopupClickListener listener;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
	}
}
