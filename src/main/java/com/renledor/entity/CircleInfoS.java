package com.renledor.entity;

import java.util.List;

/** Detail of a circle post: its comment count, image URLs and comments. The lists stay null when the reply has none. */
public class CircleInfoS {
	private String commentcount = "";
	private List<String> imageList;
	private List<CircleCommet> commetList;

	public String getCommentcount() {
		return commentcount;
	}

	public void setCommentcount(String commentcount) {
		this.commentcount = commentcount;
	}

	public List<String> getImageList() {
		return imageList;
	}

	public void setImageList(List<String> imageList) {
		this.imageList = imageList;
	}

	public List<CircleCommet> getCommetList() {
		return commetList;
	}

	public void setCommetList(List<CircleCommet> commetList) {
		this.commetList = commetList;
	}
}
