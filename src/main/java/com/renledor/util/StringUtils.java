package com.renledor.util;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {

	public static boolean isSuccess(String json) throws JSONException {
		return new JSONObject(json).optString("status").equals("200");
	}

	public static boolean isSuccessTD(String json) throws JSONException {
		return new JSONObject(json).optString("status").equals("200");
	}
}
