/*
 * Parses a category reply into two lists and stores both on the given UILApplication: Type entries
 * from typeList and TDService entries from serviceList, each list with an added catch-all entry.
 * The call returns 0 after storing, 0 with nothing stored when content is null, and -1 when the
 * JSON fails to parse or StringUtils.isSuccess rejects the reply.
 */
package com.renledor.entity;

import com.renledor.ui.UILApplication;
import com.renledor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Type {
	private String uplabel_id;
	private String uplabel_name;
	public String getUplabel_id() {
		return uplabel_id;
	}
	public void setUplabel_id(String uplabel_id) {
		this.uplabel_id = uplabel_id;
	}
	public String getUplabel_name() {
		return uplabel_name;
	}
	public void setUplabel_name(String uplabel_name) {
		this.uplabel_name = uplabel_name;
	}
	
	public static int getTypeList(String content,UILApplication uilApplication){
		int state = 0;
		if(content!=null){
			List<TDService> list_ts = new ArrayList<TDService>();
			List<Type> list_type = new ArrayList<Type>();
			try {
				JSONObject jo = new JSONObject(content);
				// A rejected reply sets -1 and leaves the application's existing lists untouched,
				// because both setters run only on this branch.
				if(StringUtils.isSuccess(content)){
					JSONArray ja_type = jo.optJSONArray("typeList");
					JSONArray ja_service = jo.optJSONArray("serviceList");
					if(ja_type!=null){
						for(int i=0;i<ja_type.length();i++){
							JSONObject jo_type = ja_type.optJSONObject(i);
							Type type = new Type();
							type.setUplabel_id(jo_type.optString("uplabel_id"));
							type.setUplabel_name(jo_type.optString("uplabel_name"));
							list_type.add(type);
						}
					}
					//增加所有分类（选项卡A—type）
					Type all = new Type();
					// The catch-all type with id "0" is inserted at index 0 after parsing, so it
					// always heads the list: parsed types t1, t2 become [all, t1, t2].
					all.setUplabel_id("0");
					all.setUplabel_name("所有分类");
					list_type.add(0, all);
					
					if(ja_service!=null){
						for(int i=0;i<ja_service.length();i++){
							JSONObject jo_service = ja_service.optJSONObject(i);
							TDService ts = new TDService();
							ts.setLabel_id(jo_service.optString("label_id"));
							ts.setLabel_name(jo_service.optString("label_name"));
							ts.setUplabel_id(jo_service.optString("uplabel_id"));
							list_ts.add(ts);
						}
					}
					// The matching catch-all service is appended last instead. Its uplabel_id of
					// "0" ties it to the catch-all type, and its label_id is "-1".
					TDService tds = new TDService();
					tds.setLabel_id("-1");
					tds.setLabel_name("所有分类");
					tds.setUplabel_id("0");
					list_ts.add(tds);//增加所有分类选项卡，其ts为list_service的最后一项
					uilApplication.setList_service(list_ts);
					uilApplication.setList_type(list_type);
				}else{
					state = -1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				state = -1;
			}
		}
		return state;
	}
	
}
