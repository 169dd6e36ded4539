// Stand-in for a Baidu map SDK search result the stand-in search never produces.
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
