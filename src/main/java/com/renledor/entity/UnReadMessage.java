/*
 * Builds an UnReadMessage with count and memberUrl from a reply that StringUtils.isSuccessTD
 * accepts. Null content, a rejected reply or invalid JSON returns null.
 */
package com.renledor.entity;

import com.renledor.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UnReadMessage {
	private String count;
	private String memberUrl;
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public String getMemberUrl() {
		return memberUrl;
	}
	public void setMemberUrl(String memberUrl) {
		this.memberUrl = memberUrl;
	}
	
	public static UnReadMessage getUnread(String content){
		UnReadMessage urm = null;
		if(content!=null){
			try{
				if(StringUtils.isSuccessTD(content)){
					JSONObject jo = new JSONObject(content);
					urm = new UnReadMessage();
					// optString yields an empty string for a missing key, so an accepted reply
					// without count still produces an object.
					urm.setCount(jo.optString("count"));
					urm.setMemberUrl(jo.optString("memberUrl"));
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return urm;
	}
	
}
