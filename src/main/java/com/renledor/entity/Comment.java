/*
 * Holds one goods comment: ids, text, goods name, date, price and code values, and the author's
 * name and image. getCommentList parses a wrapped reply that must pass StringUtils.isSuccessTD and
 * carry a "resutObject" array. getCommentListMy parses a bare JSON array instead. Both map each
 * element with the same keys, except that getCommentListMy does not read "memberimage".
 */
package com.renledor.entity;

import com.renledor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment {
	private String comment_Id;
	private String member_Id;
	private String goods_Id;
	private String comment_Content;
	private String goods_name;
	private long comment_Date;
	private double comment_price;
	private double comment_code;
	private String memberName;
	private String memberimage;

	public String getMemberimage() {
		return memberimage;
	}

	public void setMemberimage(String memberimage) {
		this.memberimage = memberimage;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public double getComment_price() {
		return comment_price;
	}

	public void setComment_price(double comment_price) {
		this.comment_price = comment_price;
	}

	public double getComment_code() {
		return comment_code;
	}

	public void setComment_code(double comment_code) {
		this.comment_code = comment_code;
	}

	public String getGoods_Id() {
		return goods_Id;
	}

	public void setGoods_Id(String goods_Id) {
		this.goods_Id = goods_Id;
	}

	public String getComment_Id() {
		return comment_Id;
	}

	public void setComment_Id(String comment_Id) {
		this.comment_Id = comment_Id;
	}

	public String getMember_Id() {
		return member_Id;
	}

	public void setMember_Id(String member_Id) {
		this.member_Id = member_Id;
	}

	public String getComment_Content() {
		return comment_Content;
	}

	public void setComment_Content(String comment_Content) {
		this.comment_Content = comment_Content;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public long getComment_Date() {
		return comment_Date;
	}

	public void setComment_Date(long comment_Date) {
		this.comment_Date = comment_Date;
	}

	/**
	 * Never returns null. A rejected reply, a missing array or malformed JSON gives an empty list.
	 */
	public static List<Comment> getCommentList(String json) {
		List<Comment> list = new ArrayList<Comment>();
		try {
			if (StringUtils.isSuccessTD(json)) {
				JSONObject jo = new JSONObject(json);
				JSONArray ja = jo.optJSONArray("resutObject");
				if (ja != null) {
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jo_c = ja.optJSONObject(i);
						Comment comment = new Comment();
						comment.setComment_Content(jo_c.optString("comment_Content"));
						// Unlike the opt calls around it, getLong throws a JSONException when
						// "comment_Date" is missing or not numeric. The catch then returns the
						// same list, holding only the elements before the bad one. Example: in a
						// 3-element array whose second element lacks a date, the result holds only
						// the first comment.
						comment.setComment_Date(jo_c.getLong("comment_Date"));
						comment.setComment_Id(jo_c.optString("comment_Id"));
						comment.setGoods_Id(jo_c.optString("goods_Id"));
						comment.setGoods_name(jo_c.optString("goods_name"));
						comment.setMember_Id(jo_c.optString("member_Id"));
						// optDouble returns NaN, not 0, when "comment_code" or "comment_price" is
						// absent.
						comment.setComment_code(jo_c.optDouble("comment_code"));
						comment.setComment_price(jo_c.optDouble("comment_price"));
						comment.setMemberName(jo_c.optString("memberName"));
						comment.setMemberimage(jo_c.optString("memberimage"));
						list.add(comment);
					}
					return list;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 我的评论
	 *
	 * @param json
	 * @return
	 */
	public static List<Comment> getCommentListMy(String json) {
		// Never returns null. There is no success check here, because the input must already be
		// the bare array of comments.
		List<Comment> list = new ArrayList<Comment>();
		try {
			JSONArray ja = new JSONArray(json);
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo_c = ja.optJSONObject(i);
					Comment comment = new Comment();
					comment.setComment_Content(jo_c.optString("comment_Content"));
					// As in getCommentList, a missing or non-numeric date stops parsing and leaves
					// only the earlier comments in the list.
					comment.setComment_Date(jo_c.getLong("comment_Date"));
					comment.setComment_Id(jo_c.optString("comment_Id"));
					comment.setGoods_Id(jo_c.optString("goods_Id"));
					comment.setGoods_name(jo_c.optString("goods_name"));
					comment.setMember_Id(jo_c.optString("member_Id"));
					comment.setComment_code(jo_c.optDouble("comment_code"));
					comment.setComment_price(jo_c.optDouble("comment_price"));
					// "memberimage" is not read, so getMemberimage returns null for comments from
					// this parser.
					comment.setMemberName(jo_c.optString("memberName"));
					list.add(comment);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}


}
