package com.renledor.entity;

/**
 * Pairs one Comment with one SiteInfo. Both are null until set.
 */
public class MerchanDetail {
	private Comment commet;
	private SiteInfo siteInfo;
	public Comment getCommet() {
		return commet;
	}
	public void setCommet(Comment commet) {
		this.commet = commet;
	}
	public SiteInfo getSiteInfo() {
		return siteInfo;
	}
	public void setSiteInfo(SiteInfo siteInfo) {
		this.siteInfo = siteInfo;
	}
	
	

}
