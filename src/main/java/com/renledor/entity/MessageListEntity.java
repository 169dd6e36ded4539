/*
 * Pairs one comment, as a NewComment, with the poster's avatar URL and a list of image URLs, and
 * builds a list of these from a server reply. getMessageList first asks StringUtils.isSuccessTD
 * whether the reply counts as a success, then parses it and maps every element of its
 * "resutObject" array. Comment keys go onto the NewComment, "memberUrl" goes onto memberUrl, and
 * each "newcirl_image" of "listNewCirlImage" goes into imgList.
 */
package com.renledor.entity;

import com.renledor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageListEntity {
	private NewComment comment;
	private String memberUrl;
	private List<String> imgList;
	public NewComment getComment() {
		return comment;
	}
	public void setComment(NewComment comment) {
		this.comment = comment;
	}
	public String getMemberUrl() {
		return memberUrl;
	}
	public void setMemberUrl(String memberUrl) {
		this.memberUrl = memberUrl;
	}
	public List<String> getImgList() {
		return imgList;
	}
	public void setImgList(List<String> imgList) {
		this.imgList = imgList;
	}
	/**
	 * Returns null when json is null, when isSuccessTD rejects it, when "resutObject" is missing
	 * or not an array, or when parsing throws JSONException; an empty array gives an empty list.
	 */
	public static List<MessageListEntity> getMessageList(String json){
		List<MessageListEntity> list = null;
		if(json != null){
			try {
				if(StringUtils.isSuccessTD(json)){
					JSONObject jo = new JSONObject(json);
					if(jo != null){
						JSONArray ja = jo.optJSONArray("resutObject");
						if(ja != null){
							list = new ArrayList<MessageListEntity>();
							for(int i = 0;i<ja.length();i++){
								MessageListEntity mle = new MessageListEntity();
								JSONObject jo_comment = ja.optJSONObject(i);
								NewComment nc = new NewComment();
								nc.setContext(jo_comment.optString("context"));
								nc.setFromId(jo_comment.optString("member_id"));
								nc.setFromName(jo_comment.optString("member_name"));
								// optLong yields 0 when "mess_date" is missing or not numeric.
								nc.setMess_date(jo_comment.optLong("mess_date"));
								nc.setNewcirl_id(jo_comment.optString("newcirl_id"));
								nc.setToId(jo_comment.optString("to_id"));
								nc.setToName(jo_comment.optString("to_name"));
								nc.setId(jo_comment.optString("id"));
								mle.setComment(nc);
								mle.setMemberUrl(jo_comment.optString("memberUrl"));
								// Without a "listNewCirlImage" array, imgList stays null rather
								// than empty, so readers of getImgList must handle null.
								JSONArray ja_image = jo_comment.optJSONArray("listNewCirlImage");
								if(ja_image != null){
									List<String> list_image = new ArrayList<String>();
									for(int j = 0;j<ja_image.length();j++){
										String image = ja_image.optJSONObject(j).optString("newcirl_image");
										list_image.add(image);
									}
									mle.setImgList(list_image);
								}
								list.add(mle);
							}
							return list;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
