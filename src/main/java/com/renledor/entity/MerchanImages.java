package com.renledor.entity;

import com.renledor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** A photo of a merchant and who uploaded it (a member or the merchant's own user). */
public class MerchanImages {
	private String pic_url = "";
	private String membername = "";
	private String username = "";

	public String getPic_url() {
		return pic_url;
	}

	public String getMembername() {
		return membername;
	}

	public String getUsername() {
		return username;
	}

	/** Reads the resutObject array; never null, empty on a failed status or bad JSON. A JSON null name arrives as the text "null". */
	public static List<MerchanImages> getMerchanImgList(String json) {
		List<MerchanImages> list = new ArrayList<MerchanImages>();
		JSONArray ja = StringUtils.resultArray(json);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.optJSONObject(i);
			MerchanImages mi = new MerchanImages();
			mi.pic_url = jo.optString("pic_url");
			mi.membername = jo.optString("membername");
			mi.username = jo.optString("username");
			list.add(mi);
		}
		return list;
	}
}
