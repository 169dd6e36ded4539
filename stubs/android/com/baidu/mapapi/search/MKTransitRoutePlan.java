// Stand-in for the Baidu map SDK's transit plan.
package com.baidu.mapapi.search;

public class MKTransitRoutePlan extends MKRoutePlan {
	MKTransitRoutePlan(MKRoute route) {
		super(route);
	}
}
