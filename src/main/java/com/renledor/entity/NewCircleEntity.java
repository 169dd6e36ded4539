/*
 * Models one post with its author, text, date, comment count, comments and image URLs, and parses
 * it from server replies. getNewCircleList maps each element of a "resutObject" array, while
 * getNewCircleInfo maps a single "resutObject" object; both fill the same fields from the same
 * keys. Comments come from "listNewCirlComment", each becoming a NewComment with the key mapping
 * MessageListEntity also uses, and image URLs come from the "newcirl_image" key of every
 * "listNewCirlImage" element. Both parsers return null when json is null or fails the isSuccessTD
 * check, and on a JSONException.
 */
package com.renledor.entity;

import com.renledor.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCircleEntity implements Serializable{
	/**
	 * Fixed so serialized instances keep matching this class across recompiles as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 5168605595689350042L;
	private String memberName;
	private String member_id;
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	private String newcirl_id;
	public String getNewcirl_id() {
		return newcirl_id;
	}
	public void setNewcirl_id(String newcirl_id) {
		this.newcirl_id = newcirl_id;
	}
	public List<NewComment> getListNewCirlComment() {
		return listNewCirlComment;
	}
	public void setListNewCirlComment(List<NewComment> listNewCirlComment) {
		this.listNewCirlComment = listNewCirlComment;
	}
	private String memberimage;
	/**
	 * Stays null when the reply has no "listNewCirlComment" array; commentcount is read from its
	 * own key and is not derived from this list's size.
	 */
	private List<NewComment> listNewCirlComment;
	private List<String> listNewCirlImage;
	private int commentcount;
	private String newcirl_context;
	/**
	 * Filled with optLong, so a missing or non-numeric "newcirl_date" becomes 0.
	 */
	private long newcirl_date;
	public String getMemberName() {
		return memberName;
	}
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
	public String getMemberimage() {
		return memberimage;
	}
	public void setMemberimage(String memberimage) {
		this.memberimage = memberimage;
	}
	public List<String> getListNewCirlImage() {
		return listNewCirlImage;
	}
	public void setListNewCirlImage(List<String> listNewCirlImage) {
		this.listNewCirlImage = listNewCirlImage;
	}
	public int getCommentcount() {
		return commentcount;
	}
	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}
	public String getNewcirl_context() {
		return newcirl_context;
	}
	public void setNewcirl_context(String newcirl_context) {
		this.newcirl_context = newcirl_context;
	}
	public long getNewcirl_date() {
		return newcirl_date;
	}
	public void setNewcirl_date(long newcirl_date) {
		this.newcirl_date = newcirl_date;
	}
	
	/**
	 * Returns null for null json, a reply failing isSuccessTD, or a missing or non-array
	 * "resutObject"; an empty array gives an empty list.
	 */
	public static List<NewCircleEntity> getNewCircleList(String json){
		List<NewCircleEntity> list = null;
		if(json != null){
			try{
				// Parsing runs before the success check here, so malformed text throws
				// JSONException into the catch block and the method returns null.
				JSONObject jo = new JSONObject(json);
				if(StringUtils.isSuccessTD(json)){
					JSONArray ja = jo.optJSONArray("resutObject");
					if(ja != null){
						list = new ArrayList<NewCircleEntity>();
						for(int i = 0;i<ja.length();i++){
							JSONObject jo_entity = ja.optJSONObject(i);
							NewCircleEntity nce = new NewCircleEntity();
							// optInt gives 0 for a missing or non-numeric count.
							nce.setCommentcount(jo_entity.optInt("commentcount"));
							nce.setMember_id(jo_entity.optString("member_id"));
							nce.setMemberimage(jo_entity.optString("memberimage"));
							nce.setMemberName(jo_entity.optString("memberName"));
							nce.setNewcirl_context(jo_entity.optString("newcirl_context"));
							nce.setNewcirl_date(jo_entity.optLong("newcirl_date"));
							nce.setNewcirl_id(jo_entity.optString("newcirl_id"));
							// Posts without a comment array keep a null comment list rather than
							// an empty one; the image array below is handled the same way.
							JSONArray ja_comment = jo_entity.optJSONArray("listNewCirlComment");
							if(ja_comment != null){
								List<NewComment> list_comment = new ArrayList<NewComment>();
								for(int m = 0;m<ja_comment.length();m++){
									JSONObject jo_comment = ja_comment.optJSONObject(m);
									NewComment nc = new NewComment();
									
									nc.setContext(jo_comment.optString("context"));
									nc.setFromId(jo_comment.optString("member_id"));
									nc.setFromName(jo_comment.optString("member_name"));
									nc.setMess_date(jo_comment.optLong("mess_date"));
									nc.setNewcirl_id(jo_comment.optString("newcirl_id"));
									nc.setToId(jo_comment.optString("to_id"));
									nc.setToName(jo_comment.optString("to_name"));
									nc.setId(jo_comment.optString("id"));
									list_comment.add(nc);
								}
								nce.setListNewCirlComment(list_comment);
							}
							JSONArray ja_image = jo_entity.optJSONArray("listNewCirlImage");
							if(ja_image != null){
								List<String> list_image = new ArrayList<String>();
								for(int j = 0;j<ja_image.length();j++){
									JSONObject jo_image = ja_image.optJSONObject(j);
									String image = jo_image.optString("newcirl_image");
									list_image.add(image);
								}
								nce.setListNewCirlImage(list_image);
							}
							list.add(nce);
						}
						return list;
					}
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Reads "resutObject" as a single object rather than an array; returns null for null json, a
	 * failed isSuccessTD check, a missing object, or a JSONException.
	 */
	public static NewCircleEntity getNewCircleInfo(String json){
		NewCircleEntity nce = null;
		if(json != null){
			try{
				
				// The success check runs before parsing, the reverse of the order in
				// getNewCircleList.
				if(StringUtils.isSuccessTD(json)){
					JSONObject jo = new JSONObject(json);
				if(jo != null){
					JSONObject jo_entity = jo.optJSONObject("resutObject");
					if(jo_entity != null){
						nce = new NewCircleEntity();
						nce.setCommentcount(jo_entity.optInt("commentcount"));
						nce.setMember_id(jo_entity.optString("member_id"));
						nce.setMemberimage(jo_entity.optString("memberimage"));
						nce.setMemberName(jo_entity.optString("memberName"));
						nce.setNewcirl_context(jo_entity.optString("newcirl_context"));
						nce.setNewcirl_date(jo_entity.optLong("newcirl_date"));
						nce.setNewcirl_id(jo_entity.optString("newcirl_id"));
						JSONArray ja_comment = jo_entity.optJSONArray("listNewCirlComment");
						if(ja_comment != null){
							List<NewComment> list_comment = new ArrayList<NewComment>();
							for(int m = 0;m<ja_comment.length();m++){
								JSONObject jo_comment = ja_comment.optJSONObject(m);
								NewComment nc = new NewComment();
								nc.setContext(jo_comment.optString("context"));
								nc.setFromId(jo_comment.optString("member_id"));
								nc.setFromName(jo_comment.optString("member_name"));
								nc.setMess_date(jo_comment.optLong("mess_date"));
								nc.setNewcirl_id(jo_comment.optString("newcirl_id"));
								nc.setToId(jo_comment.optString("to_id"));
								nc.setToName(jo_comment.optString("to_name"));
								nc.setId(jo_comment.optString("id"));
								list_comment.add(nc);
							}
							nce.setListNewCirlComment(list_comment);
						}
						JSONArray ja_image = jo_entity.optJSONArray("listNewCirlImage");
						if(ja_image != null){
							List<String> list_image = new ArrayList<String>();
							for(int j = 0;j<ja_image.length();j++){
								JSONObject jo_image = ja_image.optJSONObject(j);
								String image = jo_image.optString("newcirl_image");
								list_image.add(image);
							}
							nce.setListNewCirlImage(list_image);
							// This early return and the final one hand back the same object, so a
							// post without images is still returned, just with a null image list.
							return nce;
						}
						
					}
					
				}
				}
				
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return nce;
	}
	
}
