/*
 * Shows a list of favourite merchants fetched once from the server, and opens a merchant's detail
 * screen when a row is tapped. The canDelete extra decides whose list it is: true, the default,
 * loads the logged-in member's id from preferences, while false loads the id passed in the "id"
 * extra. JsonParser turns the response into SiteInfo rows held by the SitesAdapter, and the click
 * listener reads the tapped row back from the adapter by position.
 */
package com.renledor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.renledor.R;
import com.renledor.adapter.SitesAdapter;
import com.renledor.constant.Constant;
import com.renledor.entity.SiteInfo;
import com.renledor.util.JsonParser;
import com.renledor.util.SharePrefenceUtil;

import java.util.ArrayList;
import java.util.List;

/** A member's favourite merchants: one's own (canDelete, the default) or member "id"'s. */
public class MerchanCollection extends BaseActivity_NoBar {
	boolean canDelete;
	SitesAdapter adapter;
	AsyncHttpClient client = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection);
		canDelete = getIntent().getBooleanExtra("canDelete", true);
		((TextView) findViewById(R.id.collectionName)).setText(canDelete ? "商户收藏" : "TA的收藏");
		findViewById(R.id.caterory_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new SitesAdapter(getLayoutInflater(), false, new DisplayImageOptions.Builder().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build());
		ListView list = (ListView) findViewById(R.id.all_sc);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter's own list, so it only holds while that list is
				// the one the ListView shows.
				SiteInfo site = adapter.getSites().get(position);
				Intent intent = new Intent(MerchanCollection.this, MerchanInfo.class);
				intent.putExtra("goodsId", site.getGoods_id() + "");
				intent.putExtra("dpSum", site.getCommentCount());
				intent.putExtra("score", site.getScore());
				intent.putExtra("rj", site.getVveragePrice());
				// The sc extra is sent only when this is the member's own list, never for another
				// member's favourites.
				if (canDelete) {
					intent.putExtra("sc", true);
				}
				startActivity(intent);
			}
		});
		showProgress("正在加载数据...");
		String memberId = canDelete ? SharePrefenceUtil.getUserID(this) : getIntent().getStringExtra("id");
		// The member id is appended directly to the URL. The request is asynchronous, so the
		// progress dialog opened above is closed in both callbacks.
		client.get(Constant.findUserSCMerchan + memberId, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				finishProgress();
				List<SiteInfo> sites = JsonParser.getListMerchanSc(content);
				// A null parse result becomes an empty list, so the adapter always has a list to
				// count and draw.
				adapter.setSites(sites == null ? new ArrayList<SiteInfo>() : sites);
				// The page number follows the row count with a divisor of 10: 23 rows give 23/10+1
				// = 3. No further page is requested from this screen.
				adapter.setCurrentPage(adapter.getDatasSize() / 10 + 1);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				finishProgress();
				showToast("网络错误，加载数据失败");
			}
		});
	}
}
