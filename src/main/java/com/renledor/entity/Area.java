package com.renledor.entity;

import com.renledor.ui.UILApplication;
import com.renledor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A district of the city, used by the group-buy area filter. An empty code means the whole city. */
public class Area {
	private String areacode;
	private String areaname;

	public Area(String areaname, String areacode) {
		this.areaname = areaname;
		this.areacode = areacode;
	}

	public String getAreacode() {
		return areacode;
	}

	public String getAreaname() {
		return areaname;
	}

	/**
	 * Reads the areaList array of {areaCode, areaName}. On success the list starts with "全城"
	 * (code ""), the filter's default; on failure it is empty, so the areas are fetched again next
	 * time. Either way the list is stored in app and returned.
	 */
	public static List<Area> getAreaList(String content, UILApplication app) {
		List<Area> list = new ArrayList<Area>();
		try {
			if (content != null && StringUtils.isSuccess(content)) {
				list.add(new Area("全城", ""));
				JSONArray ja = new JSONObject(content).optJSONArray("areaList");
				if (ja != null) {
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo = ja.optJSONObject(i);
						list.add(new Area(jo.optString("areaName"), jo.optString("areaCode")));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list.clear();
		}
		app.setList_area(list);
		return list;
	}
}
