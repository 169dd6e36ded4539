/*
 * Each call configures a fresh DefaultHttpClient from a new MyHttpCookies. If a cookie store is
 * already held there, the client adopts it; otherwise the client's own store is handed over. The
 * client then gets the default headers and, when the APN proxy string is non-empty, the platform's
 * default proxy.
 */
package com.renledor.net;

import android.content.Context;
import android.net.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

import java.util.Arrays;

/** A new client per request (callers shut it down), sharing one cookie store across clients. */
public class QHttpClientUtils {

	public static HttpClient getHttpClient(Context context) {
		DefaultHttpClient client = new DefaultHttpClient();
		MyHttpCookies cookies = new MyHttpCookies(context);
		if (cookies.getuCookie() == null) {
			cookies.setuCookie(client.getCookieStore());
		} else {
			client.setCookieStore(cookies.getuCookie());
		}
		client.getParams().setParameter(ClientPNames.DEFAULT_HEADERS,
				Arrays.asList(cookies.getHttpHeader()));
		cookies.initHTTPProxy();
		String apn = cookies.getHttpProxyStr();
		// A null or empty proxy string means a direct connection, and a null default host also
		// leaves the client without a proxy.
		String host = apn == null || apn.equals("") ? null : Proxy.getDefaultHost();
		if (host != null) {
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(host, Proxy.getDefaultPort()));
		}
		return client;
	}
}
