// Stand-in for the Baidu map SDK's geocoding result.
package com.baidu.mapapi.search;

public class MKAddrInfo {
	public int type;
	public String strAddr;
}
