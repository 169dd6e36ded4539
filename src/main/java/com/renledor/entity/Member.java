/*
 * Plain string holder for one member record. Values such as distance, lat and lon stay as text, so
 * callers parse them themselves and must expect "" when a value was never set. lat and lon have
 * setters only, so nothing in this class reads them back.
 */
package com.renledor.entity;

/** A user of the app. Every field starts as "" and the parsers fill them with optString, so no getter returns null. */
public class Member {
	private String member_Id = "";
	private String member_Nick_Name = "";
	/**
	 * The field and its accessors are spelt memeber_Sex, so callers must use getMemeber_Sex and
	 * setMemeber_Sex as written.
	 */
	private String memeber_Sex = "";
	private String member_Address = "";
	private String member_Avatar = "";
	private String member_Phone = "";
	private String member_Info = "";
	private String isguanzhu = "";
	/**
	 * Stored exactly as set: no unit or number format is checked here, and the "" default means no
	 * value was given.
	 */
	private String distance = "";
	private String lat = "";
	private String lon = "";

	public String getMember_Id() {
		return member_Id;
	}

	public void setMember_Id(String member_Id) {
		this.member_Id = member_Id;
	}

	public String getMember_Nick_Name() {
		return member_Nick_Name;
	}

	public void setMember_Nick_Name(String member_Nick_Name) {
		this.member_Nick_Name = member_Nick_Name;
	}

	public String getMemeber_Sex() {
		return memeber_Sex;
	}

	public void setMemeber_Sex(String memeber_Sex) {
		this.memeber_Sex = memeber_Sex;
	}

	public String getMember_Address() {
		return member_Address;
	}

	public void setMember_Address(String member_Address) {
		this.member_Address = member_Address;
	}

	public String getMember_Avatar() {
		return member_Avatar;
	}

	public void setMember_Avatar(String member_Avatar) {
		this.member_Avatar = member_Avatar;
	}

	public String getMember_Phone() {
		return member_Phone;
	}

	public void setMember_Phone(String member_Phone) {
		this.member_Phone = member_Phone;
	}

	public String getMember_Info() {
		return member_Info;
	}

	public void setMember_Info(String member_Info) {
		this.member_Info = member_Info;
	}

	public String getIsguanzhu() {
		return isguanzhu;
	}

	public void setIsguanzhu(String isguanzhu) {
		this.isguanzhu = isguanzhu;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
}
