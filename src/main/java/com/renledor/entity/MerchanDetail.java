/*
 * Groups one Comment with one SiteInfo; both fields stay null until their setters are called.
 */
package com.renledor.entity;

public class MerchanDetail {
	private Comment comment;
	private SiteInfo siteInfo;
	public Comment getComment() {
		return comment;
	}
	public void setComment(Comment comment) {
		this.comment = comment;
	}
	public SiteInfo getSiteInfo() {
		return siteInfo;
	}
	public void setSiteInfo(SiteInfo siteInfo) {
		this.siteInfo = siteInfo;
	}
	
	

}
