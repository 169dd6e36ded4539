// Stand-in for the Baidu map SDK's own-position layer.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
}
