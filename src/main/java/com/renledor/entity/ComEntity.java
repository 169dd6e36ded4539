/*
 * Holds one user's profile strings, a follow flag and a count. getCom builds the entity from a
 * server reply only when StringUtils.isSuccessTD accepts the raw string. It reads "isguanzhu" from
 * the top level of the reply and reads every other field from the nested "resutObject" object.
 */
package com.renledor.entity;

import com.renledor.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ComEntity {
	private String user_Name;
	private String user_Phone;
	private String user_Id;
	private String user_xinlang;
	private String listUserNews;
	private String user_adver;
	private String user_comment;
	private String user_tx;
	private String isguanzhu;
	private int count;

	public String getIsguanzhu() {
		return isguanzhu;
	}

	public void setIsguanzhu(String isguanzhu) {
		this.isguanzhu = isguanzhu;
	}

	public String getUser_Name() {
		return user_Name;
	}

	public void setUser_Name(String user_Name) {
		this.user_Name = user_Name;
	}

	public String getUser_Phone() {
		return user_Phone;
	}

	public void setUser_Phone(String user_Phone) {
		this.user_Phone = user_Phone;
	}

	public String getUser_Id() {
		return user_Id;
	}

	public void setUser_Id(String user_Id) {
		this.user_Id = user_Id;
	}

	public String getUser_xinlang() {
		return user_xinlang;
	}

	public void setUser_xinlang(String user_xinlang) {
		this.user_xinlang = user_xinlang;
	}

	public String getListUserNews() {
		return listUserNews;
	}

	public void setListUserNews(String listUserNews) {
		this.listUserNews = listUserNews;
	}

	public String getUser_adver() {
		return user_adver;
	}

	public void setUser_adver(String user_adver) {
		this.user_adver = user_adver;
	}

	public String getUser_comment() {
		return user_comment;
	}

	public void setUser_comment(String user_comment) {
		this.user_comment = user_comment;
	}

	public String getUser_tx() {
		return user_tx;
	}

	public void setUser_tx(String user_tx) {
		this.user_tx = user_tx;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Returns null for null input, malformed JSON, a reply that isSuccessTD rejects, or a reply
	 * whose "resutObject" is missing or is not an object. Only a fully accepted reply yields a
	 * non-null entity.
	 */
	public static ComEntity getCom(String json) {
		ComEntity ce = null;
		if (json != null) {
			try {
				// The string is parsed before the success check, so malformed JSON throws here and
				// is caught below, and the check is never reached.
				JSONObject jo = new JSONObject(json);
				if (StringUtils.isSuccessTD(json)) {
					// The follow flag lives beside "resutObject", not inside it, so it is read
					// from the outer object.
					String isguanzhu = jo.optString("isguanzhu");
					JSONObject jo_ce = jo.optJSONObject("resutObject");
					if (jo_ce != null) {
						ce = new ComEntity();
						ce.setIsguanzhu(isguanzhu);
						// optInt gives 0 when "count" is absent or cannot be read as a number.
						ce.setCount(jo_ce.optInt("count"));
						ce.setListUserNews(jo_ce.optString("listUserNews"));
						ce.setUser_adver(jo_ce.optString("user_adver"));
						ce.setUser_comment(jo_ce.optString("user_comment"));
						ce.setUser_Id(jo_ce.optString("user_Id"));
						ce.setUser_Name(jo_ce.optString("user_Name"));
						ce.setUser_Phone(jo_ce.optString("user_Phone"));
						ce.setUser_tx(jo_ce.optString("user_tx"));
						ce.setUser_xinlang(jo_ce.optString("user_xinlang"));

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ce;

	}

}
