/*
 * Holds HTTP settings in static fields: a one-element header array carrying PagingRows, a
 * CookieStore and a proxy string. Because the fields are static, every instance reads and writes
 * the same values, and each constructor call rebuilds the header from the current pageSize.
 * initHTTPProxy needs the context set by the constructor; it stores the preferred APN name when
 * Wi-Fi is disabled and null otherwise.
 */
package com.renledor.net;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.message.BasicHeader;

public class MyHttpCookies {
	
	private static int pageSize = 10;//"PagingRows":10
	
	private static Header[] httpHeader;
	
	
	public void initHTTPProxy() {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
		if(!wifiManager.isWifiEnabled()){
			httpProxyStr = getApnName();
		}else{
			httpProxyStr = null;
		}
		
	}
	public static final Uri PREFERRED_APN_URI
    = Uri.parse("content://telephony/carriers/preferapn");
	public String getApnName() {
		String apn = "";
		try {
			// The first query lists _id, apn and type, so column 1 is apn; an empty result leaves
			// "". If this query returns null, a second query over all columns reads the user
			// column, and any exception gives "".
			Cursor cursor = context.getContentResolver().query(PREFERRED_APN_URI,
					new String[] {"_id", "apn", "type"},
					null, null, null);
			if(cursor != null){
				cursor.moveToFirst();
				int counts = cursor.getCount();
				if (counts != 0 && !cursor.isAfterLast()) {
					apn = cursor.getString(1);
				}
				cursor.close();
			}else{
				Cursor c = context.getContentResolver().query(PREFERRED_APN_URI, 
						null, null, null, null);
			    if (c != null) {
			        try {
			            c.moveToFirst();
			            apn = c.getString(c.getColumnIndex("user"));
			        } finally {
			            c.close();
			        }
			    } 
			}
	    } catch (Exception e) { 
	    	e.printStackTrace();
	    	apn = "";
	    }
	    return apn;
	}
	
	public MyHttpCookies(Context context){
		
		this.context = context;
		// The page size is turned into header text here, so a later setPageSize changes
		// getPageSize but not this header until another instance is constructed.
		httpHeader = new Header[]{new BasicHeader("PagingRows", String.valueOf(pageSize))};
		
	}



	public int getPageSize() {
		return pageSize;
	}



	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}


	public CookieStore getuCookie() {
		return uCookie;
	}



	public void setuCookie(CookieStore uCookie) {
		this.uCookie = uCookie;
	}
	
	private static CookieStore uCookie = null;
	
	


	public Header[] getHttpHeader() {
		return httpHeader;
	}



	private static String httpProxyStr;

	public String getHttpProxyStr() {
		return httpProxyStr;
	}
	Context context;

}
