package com.renledor.entity;

import com.renledor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** A private message: membername (member_id) wrote context at time. */
public class SXEntity {
	private String id = "";
	private String member_id = "";
	private String membername = "";
	private String context = "";
	private long time;

	public String getId() {
		return id;
	}

	public String getMember_id() {
		return member_id;
	}

	public String getMembername() {
		return membername;
	}

	public String getContext() {
		return context;
	}

	public long getTime() {
		return time;
	}

	/** Reads the resutObject array; never null, empty on a failed status or bad JSON. */
	public static List<SXEntity> getSXList(String json) {
		List<SXEntity> list = new ArrayList<SXEntity>();
		JSONArray ja = StringUtils.resultArray(json);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.optJSONObject(i);
			SXEntity sx = new SXEntity();
			sx.id = jo.optString("id");
			sx.member_id = jo.optString("member_id");
			sx.membername = jo.optString("membername");
			sx.context = jo.optString("context");
			sx.time = jo.optLong("time");
			list.add(sx);
		}
		return list;
	}
}
