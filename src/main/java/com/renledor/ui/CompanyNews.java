package com.renledor.ui;

import com.renledor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** A news item a merchant published; time is in epoch milliseconds. */
public class CompanyNews {
	private String id = "";
	private String title = "";
	private String description = "";
	private String imgurl = "";
	private long time;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImgurl() {
		return imgurl;
	}

	public long getTime() {
		return time;
	}

	/** Reads the resutObject array; never null, empty on a failed status or bad JSON. */
	public static List<CompanyNews> getListCpNews(String json) {
		List<CompanyNews> list = new ArrayList<CompanyNews>();
		JSONArray ja = StringUtils.resultArray(json);
		for (int i = 0; i < ja.length(); i++) {
			JSONObject jo = ja.optJSONObject(i);
			CompanyNews news = new CompanyNews();
			news.id = jo.optString("id");
			news.title = jo.optString("title");
			news.description = jo.optString("description");
			news.imgurl = jo.optString("imgurl");
			news.time = jo.optLong("time");
			list.add(news);
		}
		return list;
	}
}
