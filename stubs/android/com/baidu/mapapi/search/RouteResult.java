// Stand-in for the Baidu map SDK: what its route search results share, a start and one plan.
package com.baidu.mapapi.search;

class RouteResult<P> {
	private final MKPlanNode start;
	private final P plan;

	RouteResult(MKPlanNode start, P plan) {
		this.start = start;
		this.plan = plan;
	}

	public P getPlan(int index) {
		return plan;
	}

	public MKPlanNode getStart() {
		return start;
	}
}
