/*
 * Plain holder for one comment: three strings that start as "" so they are not null until a setter
 * passes null, and a long uDate that starts at 0.
 */
package com.renledor.entity;

/** One comment shown on the circle-post detail screen. */
public class CircleCommet {
	private long uDate;
	private String uImg = "";
	private String uName = "";
	private String uText = "";

	public long getuDate() {
		return uDate;
	}

	public void setuDate(long uDate) {
		this.uDate = uDate;
	}

	public String getuImg() {
		return uImg;
	}

	public void setuImg(String uImg) {
		this.uImg = uImg;
	}

	public String getuName() {
		return uName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public String getuText() {
		return uText;
	}

	public void setuText(String uText) {
		this.uText = uText;
	}
}
