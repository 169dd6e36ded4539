/*
 * Adds the order extras of the starting intent as query parameters to Constant.wapPay, then stores
 * the address and a title back on that same intent as "url" and "name" before the parent's
 * onCreate runs.
 */
package com.renledor.wapalipay;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renledor.constant.Constant;
import com.renledor.ui.PreferentialActivity;

/** The web checkout: the backend's pay page for the order, shown in PreferentialActivity's WebView. */
public class WapPayActivity extends PreferentialActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		Uri.Builder url = Uri.parse(Constant.wapPay).buildUpon();
		for (String key : new String[] { "group_id", "order_price", "group_name", "member_id", "order_no" }) {
			// Absent string extras are left out of the address rather than sent empty.
			if (intent.getStringExtra(key) != null) {
				url.appendQueryParameter(key, intent.getStringExtra(key));
			}
		}
		// These two always go out, with defaults when the extra is missing: no groupprice extra
		// gives groupprice=0.0.
		url.appendQueryParameter("buy_count", intent.getIntExtra("buy_count", 1) + "");
		url.appendQueryParameter("groupprice", intent.getDoubleExtra("groupprice", 0) + "");
		intent.putExtra("url", url.build().toString());
		intent.putExtra("name", "网页支付");
		super.onCreate(savedInstanceState);
	}
}
