package com.renledor.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {

	public static boolean isSuccess(String json) throws JSONException {
		return isSuccessTD(json);
	}

	public static boolean isSuccessTD(String json) throws JSONException {
		return new JSONObject(json).optString("status").equals("200");
	}

	/** The resutObject array of a successful answer; empty on a failed status, a missing array or text that is no JSON. */
	public static JSONArray resultArray(String json) {
		try {
			JSONArray ja = isSuccessTD(json) ? new JSONObject(json).optJSONArray("resutObject") : null;
			return ja == null ? new JSONArray() : ja;
		} catch (JSONException e) {
			return new JSONArray();
		}
	}
}
