/*
 * Persists app settings, social-account lock flags, the chosen city, a last location, a launcher
 * image URL, the login id and the member profile. Each method reopens its preferences file on
 * every call, so the class caches nothing and any caller sees the latest committed values. When a
 * key is absent, getters return a fixed default: an empty string, false, true for push, -1 for
 * rotate and priority, and null for the location. Login state and profile are kept apart:
 * setUserID, checkLogin and clear use one file, while setUser, getMember and clearUser use the
 * other, so clearing one leaves the other intact.
 */
package com.renledor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.renledor.entity.Member;

/**
 * Static helpers over three SharedPreferences files opened with MODE_PRIVATE: "hdzx" for
 * app settings, "userinfo" for the login id and "userInfo" for profile fields. File names are
 * case-sensitive, so the last two are separate files. Every setter calls commit(), which writes to
 * disk on the calling thread, and ignores its result.
 */
public class SharePrefenceUtil {
	public static final String SHAREPREFENCE_NAME = "hdzx";
	public static final int LIST = -1;
	public static final int MAP = 1;
	/**
	 * Default that getPriority returns until setChosed has stored a value.
	 */
	public static final int NOTCHOSE = -1;
	public static final String DEFAULT_CITY = "city";
	public static final String CITYCNTER = "cityCenter";
	/**
	 * Key under which setCenter stores its value and getCenter reads it back.
	 */
	public static final String ALLCITY = "all";
	public static final String CITYIDFORWEATHER = "cityforweather";
	public static final String PRIORITY = "priority";
	public static final  String ROTATESTATUS="rotate";
	public static final  String DEFAULT_CITY_ID="city_id";
	/**
	 * Latitude and longitude are stored as ints and passed unchanged to the GeoPoint constructor
	 * by getGeopoint.
	 */
	public static final  String LOCATION_LATITUDE="latitude";
	public static final  String LOCATION_LONGTITUDE="longtitude";
	public static final String XINLANG_LOCK = "xinlang_lock";
	public static final String TENGXUN_LOCK = "tengxun_lock";
	public static final String WEIXIN_LOCK = "weixin_lock";
	public static final String MESSAGE_PUSH = "message_push";
	/**
	 * All three lock getters default to false until their setter has run once.
	 */
	public static boolean getXinlangLock(Context context){
		SharedPreferences spf=context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		return  spf.getBoolean(XINLANG_LOCK, false);
	}
	public static void setXinlangLock(Context context,boolean xinlang_flag){
		SharedPreferences spf=context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		Editor editor=spf.edit();
		editor.putBoolean(XINLANG_LOCK, xinlang_flag);
		editor.commit();
	}
	public static boolean getTengxunLock(Context context){
		SharedPreferences spf=context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		return  spf.getBoolean(TENGXUN_LOCK, false);
	}
	public static void setTengxunLock(Context context,boolean tengxun_flag){
		SharedPreferences spf=context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		Editor editor=spf.edit();
		editor.putBoolean(TENGXUN_LOCK, tengxun_flag);
		editor.commit();
	}
	public static boolean getWeixinLock(Context context){
		SharedPreferences spf=context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		return  spf.getBoolean(WEIXIN_LOCK, false);
	}
	public static void setWeixinLock(Context context,boolean weixin_flag){
		SharedPreferences spf=context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		Editor editor=spf.edit();
		editor.putBoolean(WEIXIN_LOCK, weixin_flag);
		editor.commit();
	}
	/**
	 * Unlike the lock flags, push defaults to true, so it counts as enabled until
	 * setMessagePush(false) is called.
	 */
	public static boolean getMessagePush(Context context){
	    SharedPreferences spf=context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
	    return  spf.getBoolean(MESSAGE_PUSH, true);
	}
	public static void setMessagePush(Context context,boolean message_push){
		SharedPreferences spf=context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		Editor editor=spf.edit();
		editor.putBoolean(MESSAGE_PUSH, message_push);
		editor.commit();
	}
	/**
	 * Returns an empty string until setCity has run; this key lives in the settings file, not in
	 * the profile file that setUser writes under its own "city" key.
	 */
	public static String getCity(Context context) {
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		return spf.getString(DEFAULT_CITY, "");
	}

	public static void setCity(Context context, String city) {
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = spf.edit();
		editor.putString(DEFAULT_CITY, city);
		editor.commit();
	}
	public static void setCityID(Context context, String id) {
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = spf.edit();
		editor.putString(DEFAULT_CITY_ID, id);
		editor.commit();
	}
	public static String getCityID(Context context) {
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		return spf.getString(DEFAULT_CITY_ID, "");
	}
	public static void setCityIDForWeather(Context context, String id) {
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = spf.edit();
		editor.putString(CITYIDFORWEATHER, id);
		editor.commit();
	}


	public static String getCityIDForWeather(Context context) {
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		return spf.getString(CITYIDFORWEATHER, "");
	}
	/**
	 * Stores under ALLCITY, the same key getCenter reads.
	 */
	public static void setCenter(Context context, String all) {
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = spf.edit();
		editor.putString(ALLCITY, all);
		editor.commit();
	}

	public static String getCenter(Context context) {
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		return spf.getString(ALLCITY, "");
	}

	/**
	 * Returns -1 when no rotate status has been saved.
	 */
	public static int getRotateStatus(Context context) {
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		return spf.getInt(ROTATESTATUS, -1);
	}

	public static void setRotateStatus(Context context, int value) {
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = spf.edit();
		editor.putInt(ROTATESTATUS, value);
		editor.commit();
	}
	
	
	
	/**
	 * Returns an empty string when no id is stored, which is the same state checkLogin reports as
	 * logged out.
	 */
	public static String getUserID(Context context){
    	SharedPreferences sp=context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    	return sp.getString("id", "");
    }
    public static void setUserID(Context context,String id){
    	SharedPreferences sp=context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    	Editor editor=sp.edit();
    	editor.putString("id", id);
    	editor.commit();
    }
    /**
     * Logged in only when the stored id is a non-empty string. Storing "" through setUserID reads
     * as logged out, and so does storing null, because SharedPreferences treats putString with
     * null as removing the key.
     */
    public static boolean checkLogin(Context context){
    	SharedPreferences sp=context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    	return sp.getString("id", "").equals("")?false:true;
    }
	/**
	 * Returns null when either coordinate is 0, which includes the never-saved case. A point saved
	 * as (0, 116000000) therefore also comes back as null.
	 */
	public static GeoPoint getGeopoint(Context context) {
		SharedPreferences spf=context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		int latitude=spf.getInt(LOCATION_LATITUDE, 0);
		int longtitude=spf.getInt(LOCATION_LONGTITUDE, 0);
		GeoPoint currenPoint=null;
		if(latitude!=0 && longtitude!=0){
			currenPoint=new GeoPoint(latitude, longtitude);
		}
		return currenPoint;
	}

	/**
	 * Takes context as the last argument, unlike the other setters, and commits both coordinates
	 * in one edit so they never get out of step on disk.
	 */
	public static void setGeopoint(int latitude, int longtitude,Context context) {
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = spf.edit();
		editor.putInt(LOCATION_LATITUDE, latitude);
		editor.putInt(LOCATION_LONGTITUDE, longtitude);
		editor.commit();
	}

	/**
	 * Wipes every key in the login file, which makes checkLogin return false, but the profile that
	 * setUser wrote survives until clearUser is called.
	 */
	public static void clear(Context context) {
		SharedPreferences sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.clear();
		editor.commit();

	}

	/**
	 * Writes the PRIORITY key that getPriority reads; there is no separate getter named after this
	 * method.
	 */
	public static void setChosed(Context context, int priority) {
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = spf.edit();
		editor.putInt(PRIORITY, priority);
		editor.commit();
	}

	public static int getPriority(Context context) {
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		return spf.getInt(PRIORITY, NOTCHOSE);
	}
	/**
	 * Stored under "fileUrl" and read back by getLaucherUrl, which returns an empty string if it
	 * was never set.
	 */
	public static void setLaucherImg(Context context,String url){
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = spf.edit();
		editor.putString("fileUrl", url);
		editor.commit();
	}
	public static String getLaucherUrl(Context context){
		SharedPreferences spf = context.getSharedPreferences(SHAREPREFENCE_NAME, Context.MODE_PRIVATE);
		return spf.getString("fileUrl", "");
	}
	/**
	 * Writes each profile field only when its value is non-null, non-empty and not the literal
	 * text "null". Any skipped field keeps whatever value was stored before, so a partial Member
	 * merges into the saved profile rather than replacing it. For example, a nickname of "null"
	 * leaves the old nickname in place. Passing a null member throws a NullPointerException on the
	 * first getter call.
	 */
	public static void setUser(Context context,Member member){
		SharedPreferences spf = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		Editor editor = spf.edit();
		if(member.getMember_Nick_Name()!=null&&!member.getMember_Nick_Name().equals("")&&!member.getMember_Nick_Name().equals("null"))
		editor.putString("nickName", member.getMember_Nick_Name());
		if(member.getMemeber_Sex()!=null&&!member.getMemeber_Sex().equals("")&&!member.getMemeber_Sex().equals("null"))
		editor.putString("sex", member.getMemeber_Sex());
		if(member.getMember_Address()!=null&&!member.getMember_Address().equals("")&&!member.getMember_Address().equals("null"))
		editor.putString("city", member.getMember_Address());
		if(member.getMember_Avatar()!=null&&!member.getMember_Avatar().equals("")&&!member.getMember_Avatar().equals("null"))
		editor.putString("ava", member.getMember_Avatar());
		if(member.getMember_Phone()!=null&&!member.getMember_Phone().equals("")&&!member.getMember_Phone().equals("null"))
		editor.putString("phone", member.getMember_Phone());
		if(member.getMember_Info()!=null&&!member.getMember_Info().equals("")&&!member.getMember_Info().equals("null"))
		editor.putString("info", member.getMember_Info());
		// A single commit writes all kept fields together, so a reader never sees half of an
		// update.
		editor.commit();
	}
	/**
	 * Removes every profile key; the login id in the other file is untouched.
	 */
	public static void clearUser(Context context){
		SharedPreferences spf = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		Editor editor = spf.edit();
		editor.clear();
		editor.commit();
	}
	/**
	 * Always returns a new Member. Every field that was never stored comes back as an empty string
	 * rather than null.
	 */
	public static Member getMember(Context context){
		Member member=new Member();
		SharedPreferences spf = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String nickName=spf.getString("nickName", "");
		String sex=spf.getString("sex", "");
		String city=spf.getString("city", "");
		String ava=spf.getString("ava", "");
		String phone=spf.getString("phone", "");
		String info=spf.getString("info", "");
		member.setMember_Address(city);
		member.setMember_Avatar(ava);
		member.setMember_Nick_Name(nickName);
		member.setMemeber_Sex(sex);
		member.setMember_Phone(phone);
		member.setMember_Info(info);
		return member;
	}
	
	
}
