/*
 * Lists merchants of one category around a centre point, a page of 10 at a time, and can swap the
 * list for a map showing the same rows. getSites builds the request and hands it to DataLoader,
 * whose reply comes back to mHandler_list as what 1 or -1. The same handler gets what 50 from
 * PollListView when the end of the list is reached, and then asks for the next page. Area and sort
 * choices made in drop-down popups reset the rows through switchData. The map, the pop view and
 * the row list are static fields, so they belong to whichever instance ran onCreate last.
 */
package com.renledor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.renledor.R;
import com.renledor.adapter.CityAreaAdapter;
import com.renledor.adapter.CityCircleAdapter;
import com.renledor.adapter.PopSortAdapter;
import com.renledor.adapter.SitesAdapter;
import com.renledor.constant.Constant;
import com.renledor.entity.CityArea;
import com.renledor.entity.SiteInfo;
import com.renledor.util.DataLoader;
import com.renledor.util.JsonParser;
import com.renledor.view.PollListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The merchants of one category in a city, paged 10 at a time, filtered by area and sorted; the
 * same merchants on the map, where a marker shows the pop view. Started by CategoryActivity.
 */
public class ServiceTurnOver1 extends BaseActivity_NoBar {
	// the map and its pop view, read and written by OverlayTest2
	static MapView mMapView;
	static View mPopView, tip;
	static TextView popviewTitle, tv_price, pop_site_id, toSiteDistance, need_time;
	static RatingBar popviewRating;
	/** The row of the marker tapped last, -1 for the device's own position. */
	static int index = -1;
	/**
	 * The rows loaded so far, in page order. It is handed to the adapter in onCreate, and rows are
	 * only appended to it or cleared from it, each time followed by a notify.
	 */
	static List<SiteInfo> currentData;
	/**
	 * localCity comes from the intent and is passed on to SitesAdapter.
	 */
	static boolean localCity, animation;
	/** km/h, for the minutes to a merchant shown on the map. */
	static double speed = 30;
	static int windowWidth;

	/** orderType of each row of PopSortAdapter. */
	static final String[] ORDER = { "jl", "rq", "pj", "jgA", "jgD" };

	UILApplication application;
	DataLoader loader;
	/**
	 * center is "longitude,latitude". An empty areaCode means no area filter, and typeID and
	 * serviceID are likewise left out of the request when they are empty.
	 */
	String typeID, serviceID, center, areaCode = "", orderType = "jl";
	TextView chosed_distance, chosed_sort, site_status, tv_status;
	View re_distanse_click, re_sort_click;
	ProgressBar progress;
	PollListView site_list;
	SitesAdapter sitesAdapter;
	PopupWindow mPopWindow;
	List<CityArea> cityAreas;
	OverlayTest2 overlay;
	/**
	 * True from the moment getSites sends a request until the handler sees the reply or the
	 * failure. While it is true, it blocks further paging and the filter popups.
	 */
	boolean loading;
	/**
	 * The total row count reported by the server. It is 0 until the first reply and is reset to 0
	 * by switchData.
	 */
	int sum;

	Handler mHandler_list = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == 50) {
				// PollListView reached the last row: the next page, unless all sum rows are here
				if (currentData.size() >= sum) {
					progress.setVisibility(View.GONE);
					tv_status.setText("数据加载完毕");
				} else if (!loading) {
					getSites();
				}
			} else if (msg.what == 1) {
				// A reply arrives as a JSON body. When the parsed map has a sum, it replaces the
				// total, and its siteList is appended. A missing list adds nothing, but loading is
				// still cleared below.
				Map map = JsonParser.getSites((String) msg.obj);
				if (map.containsKey("sum")) {
					sum = (Integer) map.get("sum");
				}
				List<SiteInfo> list = (List<SiteInfo>) map.get("siteList");
				if (list != null) {
					currentData.addAll(list);
				}
				sitesAdapter.notifyDataSetChanged();
				// This is checked after every page, so the footer says done as soon as the last
				// rows arrive. Example: with sum 23 and 20 rows held, the third reply brings 3
				// rows, and 23 >= 23 hides the spinner.
				if (currentData.size() >= sum) {
					progress.setVisibility(View.GONE);
					tv_status.setText("数据加载完毕");
				}
				// Markers are rebuilt only while the map is visible. Switching to the map rebuilds
				// them in any case.
				if (mMapView.getVisibility() == View.VISIBLE) {
					showMarkers();
				}
				// loading is cleared on both outcomes, so paging and the filters work again.
				loading = false;
				finishProgress();
			} else if (msg.what == -1) {
				loading = false;
				finishProgress();
				showToast("网络错误，加载数据失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_site);
		application = (UILApplication) getApplication();
		loader = new DataLoader(this);
		Intent intent = getIntent();
		typeID = intent.getStringExtra("typeID");
		serviceID = intent.getStringExtra("serviceID");
		center = intent.getStringExtra("center");
		localCity = intent.getBooleanExtra("localCity", false);
		windowWidth = screenWidth;
		currentData = new ArrayList<SiteInfo>();
		((TextView) findViewById(R.id.service_name)).setText(intent.getStringExtra("service"));
		findViewById(R.id.caterory_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		re_distanse_click = findViewById(R.id.re_distanse_click);
		re_sort_click = findViewById(R.id.re_sort_click);
		re_distanse_click.setOnClickListener(this);
		re_sort_click.setOnClickListener(this);
		chosed_distance = (TextView) findViewById(R.id.chose_distance);
		chosed_sort = (TextView) findViewById(R.id.chose_sort);
		chosed_sort.setText(UILApplication.DEFAULT_SORT);
		site_status = (TextView) findViewById(R.id.site_status);
		site_status.setOnClickListener(this);

		site_list = (PollListView) findViewById(R.id.list_all_site);
		// PollListView posts to mHandler_list, which treats what 50 as reaching the end of the
		// list.
		site_list.setHandler(mHandler_list, PollListView.SITE);
		View loadMore = getLayoutInflater().inflate(R.layout.progressbar, null);
		progress = (ProgressBar) loadMore.findViewById(R.id.progress);
		tv_status = (TextView) loadMore.findViewById(R.id.tv_status);
		// The footer holds the spinner and the status text. It is added before setAdapter, which
		// older Android versions require for list footers.
		site_list.addFooterView(loadMore);
		sitesAdapter = new SitesAdapter(getLayoutInflater(), localCity, new DisplayImageOptions.Builder().resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build());
		sitesAdapter.setSites(currentData);
		site_list.setAdapter(sitesAdapter);
		site_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the footer comes after the merchants
				if (position < currentData.size()) {
					openSite(currentData.get(position));
				}
			}
		});

		mMapView = (MapView) findViewById(R.id.bmapsView);
		// GeoPoint takes latitude first and then longitude, both in microdegrees. That is why
		// index 1 comes first, and a longitude of 116.4 becomes 116400000.
		String[] lonLat = center.split(",");
		mMapView.getController().setZoom(14);
		mMapView.getController().animateTo(
				new GeoPoint((int) (Double.valueOf(lonLat[1]) * 1e6), (int) (Double.valueOf(lonLat[0]) * 1e6)));
		mPopView = getLayoutInflater().inflate(R.layout.pop_site, null);
		popviewTitle = (TextView) mPopView.findViewById(R.id.pop_title);
		popviewRating = (RatingBar) mPopView.findViewById(R.id.pop_rating);
		tv_price = (TextView) mPopView.findViewById(R.id.pop_price);
		toSiteDistance = (TextView) mPopView.findViewById(R.id.pop_distance);
		need_time = (TextView) mPopView.findViewById(R.id.pop_time);
		tip = mPopView.findViewById(R.id.pop_tip);
		pop_site_id = (TextView) mPopView.findViewById(R.id.pop_site_id);
		mPopView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index >= 0) {
					openSite(currentData.get(index));
				}
			}
		});
		// The pop view is placed inside the map, anchored bottom-centre at the point passed, and
		// stays hidden until the overlay shows it.
		mMapView.addView(mPopView, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, 0, 0,
				MapView.LayoutParams.BOTTOM_CENTER));
		mPopView.setVisibility(View.GONE);
		// The overlay receives this activity along with the marker drawable, and it is added to
		// the map's overlays once.
		overlay = new OverlayTest2(getResources().getDrawable(R.drawable.infoicon), this);
		mMapView.getOverlays().add(overlay);

		// the districts, each with its sub-areas fetched by JsonParser.getArea's own requests
		new AsyncHttpClient().get(Constant.findSubArea, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// Until this reply arrives, cityAreas stays null, and the area popup is built with
				// null data.
				cityAreas = JsonParser.getArea(content, null);
			}
		});
		// The first page is requested straight away. The progress dialog closes in the handler on
		// either outcome.
		showProgress("正在加载数据...");
		getSites();
	}

	/** The next page of merchants of the category, in the area and order chosen. */
	private void getSites() {
		// Set first, so that a second end-of-list signal or a filter tap during the request does
		// nothing.
		loading = true;
		progress.setVisibility(View.VISIBLE);
		tv_status.setText("正在加载数据...");
		String[] lonLat = center.split(",");
		List<NameValuePair> l = new ArrayList<NameValuePair>();
		// the city's code, as TuanActivity sends it
		l.add(new BasicNameValuePair("goods_citycode", "0128"));
		if (!areaCode.equals("")) {
			l.add(new BasicNameValuePair("goods_areacode", areaCode));
		}
		if (!serviceID.equals("")) {
			l.add(new BasicNameValuePair("label_id", serviceID));
		}
		if (!typeID.equals("")) {
			l.add(new BasicNameValuePair("uplabel_id", typeID));
		}
		l.add(new BasicNameValuePair("goods_Jingdu", lonLat[0]));
		l.add(new BasicNameValuePair("goods_WeiDu", lonLat[1]));
		l.add(new BasicNameValuePair("orderType", orderType));
		// The page number follows the rows held: with 20 rows, 20/10+1 asks for page 3.
		l.add(new BasicNameValuePair("page", currentData.size() / 10 + 1 + ""));
		l.add(new BasicNameValuePair("pageSize", "10"));
		// The handler expects the body as what 1 and treats what -1 as a failure.
		loader.DisplayData(Constant.findGoods, l, mHandler_list, "", false);
	}

	/** A filter changed: load from the first page. */
	private void switchData() {
		// Clearing the rows and sum together makes getSites compute page 1 for the new filter.
		currentData.clear();
		sum = 0;
		sitesAdapter.setCurrentPage(1);
		sitesAdapter.notifyDataSetChanged();
		showProgress("正在加载数据...");
		getSites();
	}

	private void openSite(SiteInfo site) {
		Intent in_mer = new Intent(this, MerchanInfo.class);
		in_mer.putExtra("goodsId", site.getGoods_id() + "");
		in_mer.putExtra("dpSum", site.getCommentCount());
		in_mer.putExtra("score", site.getScore());
		in_mer.putExtra("rj", site.getVveragePrice());
		startActivity(in_mer);
	}

	@Override
	public void onClick(View v) {
		if (v == site_status) {
			if (mMapView.getVisibility() == View.VISIBLE) {
				mMapView.setVisibility(View.GONE);
				site_list.setVisibility(View.VISIBLE);
				site_status.setText("地图");
			} else {
				site_list.setVisibility(View.GONE);
				mMapView.setVisibility(View.VISIBLE);
				site_status.setText("列表");
				showMarkers();
			}
		} else if (!loading && v == re_distanse_click) {// a filter waits for the page on its way
			showAreas();
		} else if (!loading && v == re_sort_click) {
			showSorts();
		}
	}

	/** One marker a merchant, titled with its row, and one for the device's position. */
	private void showMarkers() {
		overlay.removeAll();
		// Each marker's title is its row index as text, so marker i stands for currentData.get(i).
		for (int i = 0; i < currentData.size(); i++) {
			overlay.addItem(new OverlayItem(currentData.get(i).getPoint(), i + "", currentData.get(i).getGoods_Name()));
		}
		// The device marker is added only when the application holds location data. Its title is
		// "my".
		if (application.locData != null) {
			overlay.addItem(new OverlayItem(new GeoPoint((int) (application.locData.latitude * 1e6),
					(int) (application.locData.longitude * 1e6)), "my", "我的位置"));
		}
		// The pop view is hidden because the markers it pointed at have just been replaced.
		mPopView.setVisibility(View.GONE);
		mMapView.refresh();
	}

	// 商圈: a district on the left, its sub-areas on the right
	private void showAreas() {
		View view = getLayoutInflater().inflate(R.layout.pop_condiction, null);
		ListView list_area = (ListView) view.findViewById(R.id.list_service_type);
		ListView list_circle = (ListView) view.findViewById(R.id.list_service);
		final CityAreaAdapter areaAdapter = new CityAreaAdapter(getLayoutInflater());
		areaAdapter.setServiceData(cityAreas);
		list_area.setAdapter(areaAdapter);
		// The right list starts with the sub-areas of the district held in the static
		// CityAreaAdapter.selected_area, so the last district chosen carries over to the next
		// opening.
		final CityCircleAdapter circleAdapter = new CityCircleAdapter(getLayoutInflater(),
				cityAreas == null ? null : cityAreas.get(CityAreaAdapter.selected_area).getCircleList());
		list_circle.setAdapter(circleAdapter);
		list_area.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing a district only swaps the right-hand list. The filter itself changes
				// only when a sub-area is tapped.
				CityAreaAdapter.selected_area = position;
				areaAdapter.notifyDataSetChanged();
				circleAdapter.setList(cityAreas.get(position).getCircleList());
				circleAdapter.notifyDataSetChanged();
			}
		});
		list_circle.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CityArea.Circle circle = (CityArea.Circle) circleAdapter.getItem(position);
				// The sub-area's id is sent as goods_areacode, and its name replaces the area
				// label before the rows restart from page 1.
				areaCode = circle.getCircleID();
				chosed_distance.setText(circle.getCircleName());
				mPopWindow.dismiss();
				switchData();
			}
		});
		// The area popup is full width, half the screen tall, and hangs below the area button.
		showPop(view, re_distanse_click, screenHeight / 2);
	}

	// 排序
	private void showSorts() {
		View view = getLayoutInflater().inflate(R.layout.pop_sort, null);
		ListView list_sort = (ListView) view.findViewById(R.id.list_sort);
		final PopSortAdapter sortAdapter = new PopSortAdapter(getLayoutInflater(), chosed_sort.getText().toString());
		list_sort.setAdapter(sortAdapter);
		list_sort.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes ORDER, so the rows of PopSortAdapter must stay in the
				// same order as this array.
				orderType = ORDER[position];
				chosed_sort.setText(sortAdapter.getItem(position).toString());
				mPopWindow.dismiss();
				switchData();
			}
		});
		showPop(view, re_sort_click, LayoutParams.WRAP_CONTENT);
	}

	private void showPop(View view, View anchor, int height) {
		// The popup is focusable, and the background drawable lets an outside tap close it on
		// older Android versions.
		mPopWindow = new PopupWindow(view, screenWidth, height, true);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopWindow.showAsDropDown(anchor, 0, 0);
	}

	@Override
	protected void onPause() {
		// The map view is paused and resumed with the activity, and destroyed in onDestroy.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		// Closes the loading dialog in case a request is still out when the screen goes away.
		finishProgress();
		super.onDestroy();
	}
}
