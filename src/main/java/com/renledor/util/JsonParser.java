/*
 * Turns JSON response strings from the server into the app's entity objects: sites and merchants,
 * service categories, city areas, members, group-buy deals, merchant details and circle details.
 * Each static method parses one response shape on its own. Most first parse the string, then check
 * for success (StringUtils.isSuccessTD, StringUtils.isSuccess, or a status of "200") before
 * reading fields. They handle a JSONException by printing it and returning their empty or null
 * default, and missing fields fall back to org.json defaults (empty string, 0, NaN). getArea has
 * side effects: after building the area list it starts one GetAreaInfo thread per area, and each
 * thread fetches that area's sub-areas over HTTP and writes them back into the same CityArea
 * object.
 */
package com.renledor.util;

import android.os.Handler;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.renledor.constant.MainConstants;
import com.renledor.entity.CircleCommet;
import com.renledor.entity.CircleInfoS;
import com.renledor.entity.CityArea;
import com.renledor.entity.CityArea.Circle;
import com.renledor.entity.Comment;
import com.renledor.entity.GalvirelService;
import com.renledor.entity.GalvirelService.Service;
import com.renledor.entity.Member;
import com.renledor.entity.MerchanDetail;
import com.renledor.entity.SiteInfo;
import com.renledor.entity.TuanDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the class holds no state of its own; the only shared state is the
 * CityArea objects handed to GetAreaInfo threads.
 */
public class JsonParser {


	/**
	 * Returns a map rather than a typed result. Key "sum" holds maxResult (0 if absent) once the
	 * success check passes, and key "siteList" holds a List<SiteInfo> only when resutObject is a
	 * non-empty array. A failed check or unparseable input yields an empty map, so callers must
	 * check each key separately.
	 */
	public static Map getSites(String jsonStr) {

		Map map=new HashMap();

		try {
			JSONObject jo=new JSONObject(jsonStr);
			if (StringUtils.isSuccessTD(jsonStr)) {
				map.put("sum", jo.optInt("maxResult"));
				JSONArray ja=jo.optJSONArray("resutObject");
				if (ja != null && ja.length() > 0) {
					List<SiteInfo> sites= null;
					SiteInfo info;
					sites=new ArrayList<SiteInfo>();
					for (int i=0;i < ja.length(); i++) {
						info = new SiteInfo();
						// Every array element is expected to be a JSON object: otherwise
						// optJSONObject returns null, and the NullPointerException that follows is
						// not a JSONException, so it leaves this method.
						JSONObject jo2 = ja.optJSONObject(i);

						info.setCommentCount(jo2.optString("commentCount"));
						info.setDistance(jo2.optString("distance"));
						info.setGoods_address(jo2.optString("goods_address"));
						info.setGoods_areacode(jo2.optString("goods_areacode"));
						info.setGoods_Desc(jo2.optString("goods_Desc"));
						info.setGoods_id(jo2.optInt("goods_id"));
						info.setGoods_image(jo2.optString("goods_image"));
						info.setGoods_Isgroup(jo2.optString("goods_Isgroup"));
						info.setGoods_Name(jo2.optString("goods_Name"));
						info.setGoods_telephone(jo2.optString("goods_telephone"));
						info.setLabelName(jo2.optString("labelName"));
						info.setScore(jo2.optDouble("score"));
						info.setUser_Id(jo2.optString("user_Id"));
						info.setVveragePrice(jo2.optDouble("vveragePrice"));
						// goods_Jingdu is read as longitude and goods_WeiDu as latitude; optDouble
						// gives NaN when a key is missing or not numeric.
						Double longtitude = jo2.optDouble("goods_Jingdu");
						Double latitude = jo2.optDouble("goods_WeiDu");
						// GeoPoint takes integer microdegrees, latitude first: 31.5 and 121.25
						// become 31500000 and 121250000, and the cast truncates toward zero. A NaN
						// coordinate casts to 0, so a site without coordinates ends up at 0,0.
						GeoPoint point =new GeoPoint((int) (latitude * 1e6),
								(int) (longtitude * 1e6));
						info.setPoint(point);

						sites.add(info);
					}
					map.put("siteList", sites);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * Always returns a non-null list, empty when the input fails to parse or StringUtils.isSuccess
	 * rejects it. Each entry of serviceCategoryList becomes one GalvirelService, with its
	 * subCategory array expanded into Service children.
	 */
	public static List<GalvirelService> getGalvirelService(String jsonStr) {

		List<GalvirelService> list_all=new ArrayList<GalvirelService>();
		try {
			JSONObject jo=new JSONObject(jsonStr);
			if (StringUtils.isSuccess(jsonStr)) {
				JSONArray ja=jo.optJSONArray("serviceCategoryList");
				if (ja != null && ja.length() > 0) {
					GalvirelService galvirelService;
					for (int i=0;i < ja.length(); i++) {
						
						galvirelService = new GalvirelService();
						JSONObject jo2 = ja.optJSONObject(i);

						galvirelService.setServiceID(jo2.optString("id"));
						galvirelService.setServiceType(jo2.optString("categoryName"));
						galvirelService.setSeq(jo2.optString("seq"));
						galvirelService.setParentId(jo2.optString("parentId"));
						// When subCategory is absent or empty, setList_service is never called, so
						// the category keeps whatever list GalvirelService starts with.
						JSONArray array_service=jo2.optJSONArray("subCategory");
						if(array_service!=null&&array_service.length()>0){
							List<Service> list_service=new ArrayList<GalvirelService.Service>();
							for(int j=0;j<array_service.length();j++){
								JSONObject jo_service=array_service.optJSONObject(j);
								Service service=new Service();
								service.setServiceID(jo_service.optString("id"));
								service.setServiceName(jo_service.optString("categoryName"));
								service.setSeq(jo_service.optString("seq"));
								service.setParentId(jo_service.optString("parentId"));
								// Stores the child's own subCategory value as a string, without
								// parsing it into further levels.
								service.setSubCategory(jo_service.optString("subCategory"));
								
								list_service.add(service);
							}
							galvirelService.setList_service(list_service);
						}
						
						// Drops the category whose id is the string "390", after its subcategories
						// have already been built.
						if (!galvirelService.getServiceID().equals("390")) {
							list_all.add(galvirelService);
						}
						
					}
						
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list_all;
	}

	/**
	 * Returns null unless the success check passes and areaList is non-empty. The list is returned
	 * at once while the sub-area threads are still running. Each CityArea's circle list is
	 * therefore filled in later from another thread and may still be unset when the caller first
	 * reads it.
	 */
	public static List<CityArea> getArea(String jsonStr,Handler handler){
		List<CityArea> list_area=null;
		try {
			JSONObject jo=new JSONObject(jsonStr);
			if (StringUtils.isSuccess(jsonStr)) {
				JSONArray ja_area=jo.optJSONArray("areaList");
				if (ja_area!=null&&ja_area.length()>0) {
					list_area=new ArrayList<CityArea>();
					for (int i = 0; i < ja_area.length(); i++) {
						CityArea area=new CityArea();
						JSONObject jo_area=ja_area.optJSONObject(i);
						area.setAreaID(jo_area.optString("areaCode"));
						area.setCityarea(jo_area.optString("areaName"));
						area.setGpsCoordinate(jo_area.optString("gpsCoordinate"));
						area.setStandardCoordinate(jo_area.optString("standardCoordinate"));
						list_area.add(area);
					}
				}
				
				// Threads start only after the whole list is built, one per area, so N areas mean
				// N concurrent HTTP requests. Each thread holds its own CityArea, and none is
				// joined.
				if (list_area!=null) {
					for (int i = 0; i < list_area.size(); i++) {
						CityArea area=list_area.get(i);
						new Thread(new GetAreaInfo(area.getAreaID(), handler,area)).start();
					}
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list_area;
	}
	
	/**
	 * Checks that the top-level status field equals "200" instead of using the StringUtils checks.
	 * Returns null when the status differs, the input fails to parse, or resutObject is not an
	 * object.
	 */
	public static Member getMember(String jsonStr){
		Member member=null;
		try {
			JSONObject jo=new JSONObject(jsonStr);
			if (jo.optString("status").equals("200")) {
				// isguanzhu is read from the top level of the response, not from the user object,
				// and is copied onto the member.
				String isguanzhu=jo.optString("isguanzhu");
				JSONObject jo_user=jo.optJSONObject("resutObject");
				if (jo_user!=null) {
					member=new Member();
					member.setIsguanzhu(isguanzhu);
					member.setMember_Address(jo_user.optString("member_Address"));
					member.setMember_Avatar(jo_user.optString("member_Avatar"));
					member.setMember_Id(jo_user.optString("member_Id"));
					member.setMember_Nick_Name(jo_user.optString("member_Nick_Name"));
					member.setMember_Phone(jo_user.optString("member_Phone"));
					member.setMemeber_Sex(jo_user.optString("member_Sex"));
					member.setMember_Info(jo_user.optString("member_info"));
					member.setLat(jo_user.optString("lat"));
					member.setLon(jo_user.optString("lon"));
					member.setDistance(jo_user.optString("distance"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return member;
	}
	
	/**
	 * Returns null when status is not "200" or resutObject is not an array. An array that is
	 * present but has no entries gives an empty list, because there is no length check here as in
	 * the site parsers.
	 */
	public static List<Member> getMemberList(String jsonStr){
		List<Member> list=null;
		try {
			JSONObject jo=new JSONObject(jsonStr);
			if (jo.optString("status").equals("200")) {
				JSONArray ja_user=jo.optJSONArray("resutObject");
				if (ja_user!=null) {
					list=new ArrayList<Member>();
					for(int i=0;i<ja_user.length();i++){
						JSONObject jo_user=ja_user.optJSONObject(i);
						Member member=new Member();
						member.setMember_Address(jo_user.optString("member_Address"));
						member.setMember_Avatar(jo_user.optString("member_Avatar"));
						member.setMember_Id(jo_user.optString("member_Id"));
						member.setMember_Nick_Name(jo_user.optString("member_Nick_Name"));
						member.setMember_Phone(jo_user.optString("member_Phone"));
						member.setMemeber_Sex(jo_user.optString("member_Sex"));
						member.setMember_Info(jo_user.optString("member_info"));
						member.setLat(jo_user.optString("lat"));
						member.setLon(jo_user.optString("lon"));
						member.setDistance(jo_user.optString("distance"));
						list.add(member);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	

	/**
	 * Same map contract as getSites ("sum" plus an optional "siteList"), but the list holds
	 * TuanDTO deals. The goods name is read from goodsName here, whereas getListTuanSc and
	 * getListTuanSearch read goods_name.
	 */
	public static Map getTuanList(String jsonStr) {

		Map map=new HashMap();

		try {
			JSONObject jo=new JSONObject(jsonStr);
			if (StringUtils.isSuccessTD(jsonStr)) {
				map.put("sum", jo.optInt("maxResult"));
				JSONArray ja=jo.optJSONArray("resutObject");
				if (ja != null && ja.length() > 0) {
					List<TuanDTO> sites= null;
					TuanDTO info;
					sites=new ArrayList<TuanDTO>();
					for (int i=0;i < ja.length(); i++) {
						info = new TuanDTO();
						JSONObject jo2 = ja.optJSONObject(i);

						info.setBuyPeople(jo2.optString("buyPeople"));
						info.setDistance(jo2.optString("distance"));
						info.setGoods_id(jo2.optString("goods_id"));
						info.setGoods_name(jo2.optString("goodsName"));
						info.setGroup_context(jo2.optString("group_context"));
						// Start and end times are read with optLong, so a missing value becomes 0.
						info.setGroup_endtime(jo2.optLong("group_endtime"));
						info.setGroup_id(jo2.optString("group_id"));
						info.setGroup_imag(jo2.optString("group_imag"));
						info.setGroup_info(jo2.optString("group_info"));
						info.setGroup_name(jo2.optString("group_name"));
						info.setGroup_price(jo2.optDouble("group_price"));
						info.setGroup_starttime(jo2.optLong("group_starttime"));
						info.setGroup_tuangouprice(jo2.optDouble("group_tuangouprice"));


						sites.add(info);
					}
					map.put("siteList", sites);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	
	/**
	 * Expects the whole input to be a bare JSON array, with no status wrapper and no success
	 * check. Returns null for an empty array or unparseable input, never an empty list.
	 */
	public static List<TuanDTO> getListTuanSc(String jsonStr) {

		List<TuanDTO> sites= null;
		try {
			JSONArray ja=new JSONArray(jsonStr);
			if (ja != null && ja.length() > 0) {
				TuanDTO info;
				sites=new ArrayList<TuanDTO>();
				for (int i=0;i < ja.length(); i++) {
					info = new TuanDTO();
					JSONObject jo2 = ja.optJSONObject(i);

					info.setBuyPeople(jo2.optString("buyPeople"));
					info.setDistance(jo2.optString("distance"));
					info.setGoods_id(jo2.optString("goods_id"));
					info.setGoods_name(jo2.optString("goods_name"));
					info.setGroup_context(jo2.optString("group_context"));
					info.setGroup_endtime(jo2.optLong("group_endtime"));
					info.setGroup_id(jo2.optString("group_id"));
					info.setGroup_imag(jo2.optString("group_imag"));
					info.setGroup_info(jo2.optString("group_info"));
					info.setGroup_name(jo2.optString("group_name"));
					info.setGroup_price(jo2.optDouble("group_price"));
					info.setGroup_starttime(jo2.optLong("group_starttime"));
					info.setGroup_tuangouprice(jo2.optDouble("group_tuangouprice"));


					sites.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sites;
	}

	/**
	 * Reads resutObject from a wrapping object but applies no success check, so a response with a
	 * non-empty resutObject array is parsed whatever its status. Returns null when the array is
	 * absent or empty.
	 */
	public static List<TuanDTO> getListTuanSearch(String jsonStr) {
		List<TuanDTO> sites= null;
		try {
			JSONObject jo_all=new JSONObject(jsonStr);
				JSONArray ja=jo_all.optJSONArray("resutObject");
				if (ja != null && ja.length() > 0) {
					TuanDTO info;
					sites=new ArrayList<TuanDTO>();
					for (int i=0;i < ja.length(); i++) {
						info = new TuanDTO();
						JSONObject jo2 = ja.optJSONObject(i);

						info.setBuyPeople(jo2.optString("buyPeople"));
						info.setDistance(jo2.optString("distance"));
						info.setGoods_id(jo2.optString("goods_id"));
						info.setGoods_name(jo2.optString("goods_name"));
						info.setGroup_context(jo2.optString("group_context"));
						info.setGroup_endtime(jo2.optLong("group_endtime"));
						info.setGroup_id(jo2.optString("group_id"));
						info.setGroup_imag(jo2.optString("group_imag"));
						info.setGroup_info(jo2.optString("group_info"));
						info.setGroup_name(jo2.optString("group_name"));
						info.setGroup_price(jo2.optDouble("group_price"));
						info.setGroup_starttime(jo2.optLong("group_starttime"));
						info.setGroup_tuangouprice(jo2.optDouble("group_tuangouprice"));


						sites.add(info);
					}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sites;
	}

	/**
	 * Bare-array counterpart of getSites. It has the same SiteInfo fields and coordinate
	 * conversion, but no wrapper and no success check, and it returns null instead of a map when
	 * nothing is parsed.
	 */
	public static List<SiteInfo> getListMerchanSc(String jsonStr) {

		List<SiteInfo> sites= null;
		try {
			JSONArray ja=new JSONArray(jsonStr);
			if (ja != null && ja.length() > 0) {
				SiteInfo info;
				sites=new ArrayList<SiteInfo>();
				for (int i=0;i < ja.length(); i++) {
					info = new SiteInfo();
					JSONObject jo2 = ja.optJSONObject(i);

					info.setCommentCount(jo2.optString("commentCount"));
					info.setDistance(jo2.optString("distance"));
					info.setGoods_address(jo2.optString("goods_address"));
					info.setGoods_areacode(jo2.optString("goods_areacode"));
					info.setGoods_Desc(jo2.optString("goods_Desc"));
					info.setGoods_id(jo2.optInt("goods_id"));
					info.setGoods_image(jo2.optString("goods_image"));
					info.setGoods_Isgroup(jo2.optString("goods_Isgroup"));
					info.setGoods_Name(jo2.optString("goods_Name"));
					info.setGoods_telephone(jo2.optString("goods_telephone"));
					info.setLabelName(jo2.optString("labelName"));
					info.setScore(jo2.optDouble("score"));
					info.setUser_Id(jo2.optString("user_Id"));
					info.setVveragePrice(jo2.optDouble("vveragePrice"));
					Double longtitude = jo2.optDouble("goods_Jingdu");
					Double latitude = jo2.optDouble("goods_WeiDu");
					GeoPoint point =new GeoPoint((int) (latitude * 1e6),
							(int) (longtitude * 1e6));
					info.setPoint(point);




					sites.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sites;
	}

	/**
	 * Like getListTuanSearch but producing SiteInfo: resutObject is read without a success check,
	 * and null is returned for an absent or empty array.
	 */
	public static List<SiteInfo> getListMerchanSearch(String jsonStr) {

		List<SiteInfo> sites= null;
		try {
			JSONObject jo_all=new JSONObject(jsonStr);
				JSONArray ja=jo_all.optJSONArray("resutObject");
				if (ja != null && ja.length() > 0) {
					SiteInfo info;
					sites=new ArrayList<SiteInfo>();
					for (int i=0;i < ja.length(); i++) {
						info = new SiteInfo();
						JSONObject jo2 = ja.optJSONObject(i);

						info.setCommentCount(jo2.optString("commentCount"));
						info.setDistance(jo2.optString("distance"));
						info.setGoods_address(jo2.optString("goods_address"));
						info.setGoods_areacode(jo2.optString("goods_areacode"));
						info.setGoods_Desc(jo2.optString("goods_Desc"));
						info.setGoods_id(jo2.optInt("goods_id"));
						info.setGoods_image(jo2.optString("goods_image"));
						info.setGoods_Isgroup(jo2.optString("goods_Isgroup"));
						info.setGoods_Name(jo2.optString("goods_Name"));
						info.setGoods_telephone(jo2.optString("goods_telephone"));
						info.setLabelName(jo2.optString("labelName"));
						info.setScore(jo2.optDouble("score"));
						info.setUser_Id(jo2.optString("user_Id"));
						info.setVveragePrice(jo2.optDouble("vveragePrice"));
						Double longtitude = jo2.optDouble("goods_Jingdu");
						Double latitude = jo2.optDouble("goods_WeiDu");
						GeoPoint point =new GeoPoint((int) (latitude * 1e6),
								(int) (longtitude * 1e6));
						info.setPoint(point);


						sites.add(info);
					}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sites;
	}

	/**
	 * Checks jsonStr for null before parsing, so a null input returns null. A MerchanDetail is
	 * created once the success check passes and resutObject is an object.
	 */
	public static MerchanDetail getMerchanDetails(String jsonStr) {
		MerchanDetail merchanDetail =null;
		if (jsonStr!=null) {
		
			try {
				JSONObject jo=new JSONObject(jsonStr);
				if (StringUtils.isSuccessTD(jsonStr)) {
					JSONObject jo_all=jo.optJSONObject("resutObject");
					if (jo_all!=null) {
						merchanDetail=new MerchanDetail ();
						// commentEntity is optional: when it is absent, no comment is set on the
						// detail.
						JSONObject jo_comment=jo_all.optJSONObject("commentEntity");
						if (jo_comment!=null) {
							Comment comment=new Comment();
							comment.setComment_Date(jo_comment.optLong("comment_Date"));
							comment.setComment_Id(jo_comment.optString("comment_Id"));
							comment.setGoods_Id(jo_comment.optString("goods_Id"));
							comment.setComment_code(jo_comment.optDouble("comment_code"));
							comment.setComment_price(jo_comment.optDouble("comment_price"));
							comment.setComment_Content(jo_comment.optString("comment_Content"));
							comment.setMemberName(jo_comment.optString("memberName"));
							comment.setMemberimage(jo_comment.optString("memberimage"));
							merchanDetail.setComment(comment);
						}
						
						// Only some SiteInfo fields are filled here; distance, area code, comment
						// count, group flag, label and user id stay at their defaults.
						SiteInfo siteInfo=new SiteInfo();
						// goodsEntity, unlike commentEntity, is not null-checked, so the response
						// must include it as an object. Otherwise the next call throws a
						// NullPointerException, which the JSONException handler does not catch.
						JSONObject jo_site=jo_all.optJSONObject("goodsEntity");
						siteInfo.setGoods_address(jo_site.optString("goods_address"));
						siteInfo.setGoods_Desc(jo_site.optString("goods_Desc"));
						siteInfo.setGoods_image(jo_site.optString("goods_image"));
						siteInfo.setGoods_Name(jo_site.optString("goods_Name"));
						siteInfo.setGoods_telephone(jo_site.optString("goods_telephone"));
						siteInfo.setScore(jo_site.optDouble("score"));
						siteInfo.setVveragePrice(jo_site.optDouble("vveragePrice"));
						Double latitude = jo_site.optDouble("goods_WeiDu");
						Double longtitude = jo_site.optDouble("goods_Jingdu");
						siteInfo.setGoods_id(jo_site.optInt("goods_id"));
						GeoPoint point =new GeoPoint((int) (latitude * 1e6),
								(int) (longtitude * 1e6));
						siteInfo.setPoint(point);
						merchanDetail.setSiteInfo(siteInfo);
						
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return merchanDetail;
	}

	/**
	 * Same contract and fields as getSites, except that the name is read from the lower-case key
	 * goods_name instead of goods_Name.
	 */
	public static Map getSites_1(String jsonStr) {

		Map map=new HashMap();

		try {
			JSONObject jo=new JSONObject(jsonStr);
			if (StringUtils.isSuccessTD(jsonStr)) {
				map.put("sum", jo.optInt("maxResult"));
				JSONArray ja=jo.optJSONArray("resutObject");
				if (ja != null && ja.length() > 0) {
					List<SiteInfo> sites= null;
					SiteInfo info;
					sites=new ArrayList<SiteInfo>();
					for (int i=0;i < ja.length(); i++) {
						info = new SiteInfo();
						JSONObject jo2 = ja.optJSONObject(i);

						info.setCommentCount(jo2.optString("commentCount"));
						info.setDistance(jo2.optString("distance"));
						info.setGoods_address(jo2.optString("goods_address"));
						info.setGoods_areacode(jo2.optString("goods_areacode"));
						info.setGoods_Desc(jo2.optString("goods_Desc"));
						info.setGoods_id(jo2.optInt("goods_id"));
						info.setGoods_image(jo2.optString("goods_image"));
						info.setGoods_Isgroup(jo2.optString("goods_Isgroup"));
						info.setGoods_Name(jo2.optString("goods_name"));
						info.setGoods_telephone(jo2.optString("goods_telephone"));
						info.setLabelName(jo2.optString("labelName"));
						info.setScore(jo2.optDouble("score"));
						info.setUser_Id(jo2.optString("user_Id"));
						info.setVveragePrice(jo2.optDouble("vveragePrice"));
						Double longtitude = jo2.optDouble("goods_Jingdu");
						Double latitude = jo2.optDouble("goods_WeiDu");
						GeoPoint point =new GeoPoint((int) (latitude * 1e6),
								(int) (longtitude * 1e6));
						info.setPoint(point);

						sites.add(info);
					}
					map.put("siteList", sites);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 圈子详情解析数据
	 */
	public static CircleInfoS getCircleInfo(String jsonStr) {
		// Returns a CircleInfoS even on failure, so callers get an empty object rather than null.
		// The image and comment lists stay unset when their arrays are missing.
		CircleInfoS circleInfo= new CircleInfoS();

		try {
			JSONObject jo=new JSONObject(jsonStr);
			if (StringUtils.isSuccessTD(jsonStr)) {
				JSONObject resutObject=jo.optJSONObject("resutObject");
				if (resutObject!=null) {
					circleInfo.setCommentcount(resutObject.optString("commentcount"));
					JSONArray ja=resutObject.optJSONArray("listNewCirlImage");
					if (ja!=null) {
						List<String> list=new ArrayList<String>();
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo2=ja.optJSONObject(i);
							// Each image entry is an object wrapping its URL under newcirl_image;
							// a missing key adds an empty string to the list.
							String url=jo2.optString("newcirl_image");
							list.add(url);
						}
						circleInfo.setImageList(list);
					}
					JSONArray ja_c=resutObject.optJSONArray("listComment");
					if (ja_c!=null) {
						List<CircleCommet> list_c=new ArrayList<CircleCommet>();
						for (int i = 0; i < ja_c.length(); i++) {
							JSONObject jo_c=ja_c.optJSONObject(i);
							CircleCommet cc=new CircleCommet();
							// comment_Date is read as a long, giving 0 when it is missing.
							cc.setuDate(jo_c.optLong("comment_Date"));
							cc.setuImg(jo_c.optString("memberimage"));
							cc.setuName(jo_c.optString("memberName"));
							cc.setuText(jo_c.optString("comment_Content"));
							list_c.add(cc);
						}
						circleInfo.setCommetList(list_c);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return circleInfo;
	}
	
	/**
	 * 获取子分区
	 */
	static class GetAreaInfo implements Runnable{
		/**
		 * Code of the parent area, sent as the supAreaCode form field.
		 */
		String supAreaCode;
		Handler handler;
		/**
		 * The same CityArea instance held in the list returned by getArea; run writes its circle
		 * list from this background thread.
		 */
		CityArea ca;
		public GetAreaInfo(String supAreaCode,Handler handler,CityArea ca){
			this.supAreaCode=supAreaCode;
			this.handler=handler;
			this.ca=ca;
		}

		/**
		 * Posts supAreaCode to the area/findSubArea path under MainConstants.HOST_test. On HTTP
		 * 200, and if StringUtils.isSuccess passes, it replaces the area's circle list. Network
		 * and JSON failures are printed and leave the circle list as it was.
		 */
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("supAreaCode", supAreaCode ));
			HttpClient client=new DefaultHttpClient();
			HttpPost post=new HttpPost(MainConstants.HOST_test+"area/findSubArea");
			try {
				if (params!=null) {
					UrlEncodedFormEntity entity=new UrlEncodedFormEntity(params,"UTF-8");
					post.setEntity(entity);
				}
				// Connection and read timeouts are both 30000 ms, so a stalled server can hold
				// this thread for up to 30 seconds at each stage.
				client.getParams().setParameter("http.connection.timeout",
						30000);// 设置请求超时30秒钟
				client.getParams().setParameter("http.socket.timeout", 30000); // 设置等待数据超时时间30秒钟  

				HttpResponse respons= client.execute(post);
				// Only status 200 is parsed; any other status leaves the area without circles.
				if (respons.getStatusLine().getStatusCode()==200) {
					String result=EntityUtils.toString(respons.getEntity());
					JSONObject object=new JSONObject(result);
					if (StringUtils.isSuccess(result)) {
						List<Circle> list_circle=new ArrayList<CityArea.Circle>();
						// The first circle stands for the whole parent area: it reuses the
						// parent's code and coordinates, and its name is the parent's name with 全境
						// appended, so a parent named X gives X全境.
						Circle all=new Circle();
						all.setCircleID(ca.getAreaID());
						all.setCircleName(ca.getCityarea()+"全境");
						all.setGpsCoordinate(ca.getGpsCoordinate());
						all.setStandardCoordinate(ca.getStandardCoordinate());
						list_circle.add(all);
						JSONArray ja_area=object.optJSONArray("areaList");
						// With no sub-areas in the reply, the list still holds that single
						// whole-area entry, and it is still set on the area.
						if (ja_area!=null&&ja_area.length()>0) {
							for (int i = 0; i < ja_area.length(); i++) {
								Circle circle=new Circle();
								JSONObject jo=ja_area.optJSONObject(i);
								circle.setCircleID(jo.optString("areaCode"));
								circle.setCircleName(jo.optString("areaName"));
								circle.setGpsCoordinate(jo.optString("gpsCoordinate"));
								circle.setStandardCoordinate(jo.optString("standardCoordinate"));
								list_circle.add(circle);
							}
						}
						// The list is set only after it is fully built, so the area never holds a
						// partly filled list.
						ca.setCircleList(list_circle);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, so each thread releases the connections of its own client.
				client.getConnectionManager().shutdown();
			}						

		}
		
	}
	
	
}
