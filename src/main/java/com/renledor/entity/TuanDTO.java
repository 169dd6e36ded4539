/*
 * Holds one group-buy listing for display: shop id and name, group id, name, text, image, start
 * and end times, distance, buyer count and two prices. It only stores values that callers set.
 * Unlike TuanDetail it has no parser, and several fields with the same names have other types
 * there.
 */
package com.renledor.entity;

public class TuanDTO {

	private String goods_id;
	private String goods_name;
	private String group_id;
	/**
	 * distance is a String, so any formatting is done before setDistance is called.
	 */
	private String distance;
	private String group_name;
	private String group_context;
	private String group_imag;
	/**
	 * Start and end times are longs; this class neither checks that start precedes end nor
	 * converts them.
	 */
	private long group_starttime;
	private long group_endtime;
	/**
	 * buyPeople is a String, not a number.
	 */
	private String buyPeople;
	/**
	 * group_price and group_tuangouprice are doubles here, while TuanDetail keeps both as Strings,
	 * so copying between the two needs a conversion.
	 */
	private double group_price;
	public double getGroup_tuangouprice() {
		return group_tuangouprice;
	}
	public void setGroup_tuangouprice(double group_tuangouprice) {
		this.group_tuangouprice = group_tuangouprice;
	}
	public String getGroup_info() {
		return group_info;
	}
	public void setGroup_info(String group_info) {
		this.group_info = group_info;
	}
	private double group_tuangouprice;
	private String group_info;
	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	public String getGroup_id() {
		return group_id;
	}
	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getGroup_name() {
		return group_name;
	}
	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
	public String getGroup_context() {
		return group_context;
	}
	public void setGroup_context(String group_context) {
		this.group_context = group_context;
	}
	public String getGroup_imag() {
		return group_imag;
	}
	public void setGroup_imag(String group_imag) {
		this.group_imag = group_imag;
	}
	public long getGroup_starttime() {
		return group_starttime;
	}
	public void setGroup_starttime(long group_starttime) {
		this.group_starttime = group_starttime;
	}
	public long getGroup_endtime() {
		return group_endtime;
	}
	public void setGroup_endtime(long group_endtime) {
		this.group_endtime = group_endtime;
	}
	public String getBuyPeople() {
		return buyPeople;
	}
	public void setBuyPeople(String buyPeople) {
		this.buyPeople = buyPeople;
	}
	public double getGroup_price() {
		return group_price;
	}
	public void setGroup_price(double group_price) {
		this.group_price = group_price;
	}
	
}
