/*
 * A serializable record for one shop: id, name, owning user id, street address, label, group flag,
 * description, area code, image, score, distance, vveragePrice, comment count, telephone and a
 * Baidu map GeoPoint. It only stores and returns what callers set; nothing here parses, validates
 * or converts values.
 */
package com.renledor.entity;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.Serializable;

public class SiteInfo implements Serializable {
	/**
	 * Fixed so serialized copies keep matching this class while the fields stay compatible;
	 * getSerialversionuid below just exposes it.
	 */
	private static final long serialVersionUID = -731950927230939346L;
	/**
	 * goods_id is an int here, while TuanDTO and TuanDetail keep their goods_id as a String.
	 */
	private int goods_id;
	private String goods_Name;
	private String user_Id;

	private String goods_address;// 店铺街道地址
	private String labelName;
	private String goods_Isgroup;
	private String goods_Desc;
	private String goods_areacode;
	
	public String getGoods_Name() {
		return goods_Name;
	}

	public void setGoods_Name(String goods_Name) {
		this.goods_Name = goods_Name;
	}

	/**
	 * point holds the shop position as the Baidu SDK's GeoPoint; it is not derived from
	 * goods_address or goods_areacode in this class.
	 */
	public GeoPoint getPoint() {
		return point;
	}

	public void setPoint(GeoPoint point) {
		this.point = point;
	}

	private String goods_image;
	public int getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(int goods_id) {
		this.goods_id = goods_id;
	}
	

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	private double score;

	public String getUser_Id() {
		return user_Id;
	}

	public void setUser_Id(String user_Id) {
		this.user_Id = user_Id;
	}

	public String getGoods_Isgroup() {
		return goods_Isgroup;
	}

	public void setGoods_Isgroup(String goods_Isgroup) {
		this.goods_Isgroup = goods_Isgroup;
	}

	public String getGoods_Desc() {
		return goods_Desc;
	}

	// 店铺介绍
	public void setGoods_Desc(String goods_Desc) {
		this.goods_Desc = goods_Desc;
	}

	public String getGoods_areacode() {
		return goods_areacode;
	}

	public void setGoods_areacode(String goods_areacode) {
		this.goods_areacode = goods_areacode;
	}

	public String getGoods_image() {
		return goods_image;
	}

	public void setGoods_image(String goods_image) {
		this.goods_image = goods_image;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public double getVveragePrice() {
		return vveragePrice;
	}

	public void setVveragePrice(double vveragePrice) {
		this.vveragePrice = vveragePrice;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getGoods_address() {
		return goods_address;
	}

	// 商店地址
	public void setGoods_address(String goods_address) {
		this.goods_address = goods_address;
	}

	/**
	 * distance is kept as a String, so any number formatting or unit is decided by whoever calls
	 * setDistance; commentCount below is likewise a String, while score and vveragePrice are
	 * doubles.
	 */
	private String distance;
	private double vveragePrice;
	private String commentCount;
	private GeoPoint point;

	public String getGoods_telephone() {
		return goods_telephone;
	}

	public void setGoods_telephone(String goods_telephone) {
		this.goods_telephone = goods_telephone;
	}

	private String goods_telephone;

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	

}
