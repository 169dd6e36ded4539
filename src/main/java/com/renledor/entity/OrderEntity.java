/*
 * Holds one group-purchase order: number, price, status, result, buy count, and the purchased
 * group's id, name, image and unit price. getOrderList turns every element of a success reply's
 * "resutObject" array into one of these. Prices and status are kept as the strings the server
 * sends.
 */
package com.renledor.entity;

import com.renledor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderEntity {
	private String order_no;
	private String order_price;
	private String order_statu;
	public String getOrder_statu() {
		return order_statu;
	}
	public void setOrder_statu(String order_statu) {
		this.order_statu = order_statu;
	}
	public String getOrder_result() {
		return order_result;
	}
	public void setOrder_result(String order_result) {
		this.order_result = order_result;
	}
	private String order_result;
	public String getGroup_name() {
		return group_name;
	}
	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
	public String getGroup_id() {
		return group_id;
	}
	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}
	private String group_name;
	private String group_id;
	public String getOrder_no() {
		return order_no;
	}
	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}
	public String getOrder_price() {
		return order_price;
	}
	public void setOrder_price(String order_price) {
		this.order_price = order_price;
	}
	public int getBuy_count() {
		return buy_count;
	}
	public void setBuy_count(int buy_count) {
		this.buy_count = buy_count;
	}
	public String getGroupimag() {
		return groupimag;
	}
	public void setGroupimag(String groupimag) {
		this.groupimag = groupimag;
	}
	private int buy_count;
	private String groupimag;
	//单个团购券价格
	private String singlePrice;
	public String getSinglePrice() {
		return singlePrice;
	}
	public void setSinglePrice(String singlePrice) {
		this.singlePrice = singlePrice;
	}
	/**
	 * Returns null when the reply fails isSuccessTD, when "resutObject" is missing or not an
	 * array, or when the text is not valid JSON, since parsing happens before the success check
	 * and its JSONException is caught here.
	 */
	public static List<OrderEntity> getOrderList(String json){
		List<OrderEntity> list = null;
		try {
			JSONObject jo = new JSONObject(json);
			if(StringUtils.isSuccessTD(json)){
				JSONArray ja_order = jo.optJSONArray("resutObject");
			if(ja_order!= null){
				list = new ArrayList<OrderEntity>();
				for(int i = 0;i<ja_order.length();i++){
					JSONObject jo_order = ja_order.optJSONObject(i);
					OrderEntity oe = new OrderEntity();
					// optInt gives 0 for a missing or non-numeric "buy_count"; the string fields
					// below become "" when their keys are absent.
					oe.setBuy_count(jo_order.optInt("buy_count"));
					oe.setGroup_id(jo_order.optString("group_id"));
					oe.setGroup_name(jo_order.optString("group_name"));
					oe.setGroupimag(jo_order.optString("groupimag"));
					oe.setOrder_no(jo_order.optString("order_no"));
					oe.setOrder_price(jo_order.optString("order_price"));
					oe.setOrder_result(jo_order.optString("order_result"));
					oe.setOrder_statu(jo_order.optString("order_statu"));
					// singlePrice is filled from the "groupprice" key, so renaming either side
					// must keep this mapping.
					oe.setSinglePrice(jo_order.optString("groupprice"));
					list.add(oe);
				}
				return list;
			}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
}
