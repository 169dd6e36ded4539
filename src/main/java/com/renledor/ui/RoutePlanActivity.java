/*
 * Shows one route on a Baidu map, from the device's current location fix to a destination passed
 * in the launching intent. onCreate sets up the shared BMapManager, builds the views and registers
 * a search listener. It then starts a driving, transit or walking search, chosen by the intent's
 * status extra, and shows a loading dialog. The listener draws the first route as the map's only
 * overlay, fits the map to it and closes the dialog; on failure it shows a toast and recenters on
 * the current location. The MapView is passed each lifecycle callback, and cancelling the dialog
 * or tapping back ends the activity.
 */
package com.renledor.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.renledor.R;

public class RoutePlanActivity extends BaseActivity_NoBar {

	MapView mMapView = null;
	MKSearch mSearch = null;
	TextView luxian;
	UILApplication app;
	MyLocationOverlay myLocation;
	ImageView cat_src, caterory_back;
	String title;
	String endAddress;
	/**
	 * Selects which search SearchButtonProcess issues; values outside 0 to 2 start no search.
	 */
	int status = 0;// 0：驾车 1：公交 2：步行
	/**
	 * Set by showProgress and reset to null by finishProgress, so a null field means no dialog is
	 * showing.
	 */
	ProgressDialog progressDialog;// 加载对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (UILApplication) this.getApplication();
		// The manager lives on the application object, so it is created and initialised once and
		// then shared. Here it is set up before setContentView inflates the MapView and before
		// MKSearch.init receives it.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
					new UILApplication.MyGeneralListener());
		}
		setContentView(R.layout.websiteroute);
		mMapView = (MapView) findViewById(R.id.bmapsView2);
		initView();
		initMapView();
		mSearch = new MKSearch();
		mSearch.init(app.mBMapManager, new MKSearchListener() {

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
				// A result can arrive after the activity is closing, and it is then dropped
				// without drawing. Each route callback makes this check.
				if (RoutePlanActivity.this.isFinishing()) {
					return;
				}
				// The single & evaluates both sides, but the branch is taken only when error is 0
				// and res is non-null. Only plan 0, route 0 is drawn.
				if ((error == 0) & (res != null)) {
					RouteOverlay routeOverlay = new RouteOverlay(
							RoutePlanActivity.this, mMapView);
					// 此处仅展示一个方案作为示例
					routeOverlay.setData(res.getPlan(0).getRoute(0));
					// Clearing first makes the new route the only overlay, so a later result
					// replaces the earlier one instead of stacking on it.
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(routeOverlay);
					mMapView.refresh();

					// The overlay's spans are in microdegrees, the same unit GeoPoint uses, so the
					// zoom takes in the whole route before the map centers on its start.
					mMapView.getController().zoomToSpan(
							routeOverlay.getLatSpanE6(),
							routeOverlay.getLonSpanE6());
					mMapView.getController().animateTo(res.getStart().pt);
					// 使用zoomToSpan()绽放地图，使路线能完全显示在地图上
					finishProgress();
				} else {
					Toast.makeText(RoutePlanActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
					finishProgress();
					// Recenters on the device location, converting degrees to GeoPoint's integer
					// microdegrees: 31.5 becomes 31500000.
					mMapView.getController().animateTo(
							new GeoPoint(
									(int) (app.locData.latitude * 1E6),
									(int) (app.locData.longitude * 1E6)));
				}
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
				if (RoutePlanActivity.this.isFinishing()) {
					return;
				}
				if ((error == 0) & (res != null)) {
					TransitOverlay routeOverlay = new TransitOverlay(
							RoutePlanActivity.this, mMapView);
					// 此处仅展示一个方案作为示例
					routeOverlay.setData(res.getPlan(0));
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(routeOverlay);
					mMapView.refresh();
					// 使用zoomToSpan()绽放地图，使路线能完全显示在地图上
					mMapView.getController().zoomToSpan(
							routeOverlay.getLatSpanE6(),
							routeOverlay.getLonSpanE6());
					mMapView.getController().animateTo(res.getStart().pt);
					finishProgress();
				} else {
					Toast.makeText(RoutePlanActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
					finishProgress();
					mMapView.getController().animateTo(
							new GeoPoint(
									(int) (app.locData.latitude * 1E6),
									(int) (app.locData.longitude * 1E6)));
				}
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
				if (RoutePlanActivity.this.isFinishing()) {
					return;
				}
				if ((error == 0) & (res != null)) {
					RouteOverlay routeOverlay = new RouteOverlay(
							RoutePlanActivity.this, mMapView);
					routeOverlay.setData(res.getPlan(0).getRoute(0));
					// 清除其他图层
					mMapView.getOverlays().clear();
					// 添加路线图层
					mMapView.getOverlays().add(routeOverlay);
					// 执行刷新使生效
					mMapView.refresh();
					// 使用zoomToSpan()绽放地图，使路线能完全显示在地图上
					mMapView.getController().zoomToSpan(
							routeOverlay.getLatSpanE6(),
							routeOverlay.getLonSpanE6());
					mMapView.getController().animateTo(res.getStart().pt);
					finishProgress();
				} else {
					Toast.makeText(RoutePlanActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
					finishProgress();
					mMapView.getController().animateTo(
							new GeoPoint(
									(int) (app.locData.latitude * 1E6),
									(int) (app.locData.longitude * 1E6)));
				}
			}

			// The remaining listener methods are left empty because this activity only issues
			// route searches.
			@Override
			public void onGetPoiDetailSearchResult(int type, int iError) {

			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {

			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int arg1, int arg2) {

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result,
					int iError) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {

			}

		});
		// 获取intent
		Intent intent = getIntent();
		// 取出意图里面的相应数据
		int latitude = intent.getIntExtra("latitude", 0);
		// These destination extras go into GeoPoint unchanged, so the sender must supply them in
		// microdegrees; a missing extra gives 0.
		int longtitude = intent.getIntExtra("longtitude", 0);
		title = intent.getStringExtra("luxian");
		luxian.setText(title);
		// A missing status extra keeps the field's 0, which selects driving.
		status = intent.getIntExtra("status", status);// 0：驾车 1：公交 2：步行
		endAddress = intent.getStringExtra("endAddress");
		// Without a location fix there is no start point, so no route can be found.
		if (app.locData == null) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// 起点坐标
		GeoPoint start = new GeoPoint((int) (app.locData.latitude * 1E6),
				(int) (app.locData.longitude * 1E6));
		// 终点坐标
		GeoPoint end = new GeoPoint(latitude, longtitude);
		// The search is asynchronous. The dialog shown next stays up until a route callback or
		// onDestroy calls finishProgress, or until the user cancels it, which finishes the
		// activity.
		SearchButtonProcess(null, start, end, status);
		showProgress("正在加载路线...");
	}

	private void initView() {
		luxian = (TextView) findViewById(R.id.luxian);
		// 返回
		caterory_back = (ImageView) findViewById(R.id.caterory_back);
		// Forwards each touch on the back control to cat_src. Returning false lets the click
		// listener below still receive the tap.
		caterory_back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				Log.i("ccc", "onTouch ca");
				cat_src.onTouchEvent(event);
				return false;
			}
		});
		caterory_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		cat_src = (ImageView) findViewById(R.id.cat_src);
		// Returning true consumes every touch on cat_src.
		cat_src.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch crc");
				return true;
			}
		});
	}

	private void initMapView() {
		mMapView.getController().enableClick(true);
		// Starting zoom; each successful result replaces it through zoomToSpan.
		mMapView.getController().setZoom(14);
		mMapView.setBuiltInZoomControls(false);
		mMapView.setDoubleClickZooming(true);
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed here too, so it does not outlive the activity's window if no
		// result has arrived.
		mMapView.destroy();
		finishProgress();
		super.onDestroy();
	}

	/**
	 * Turns the two points into plan nodes and issues one search for status 0, 1 or 2. Any other
	 * value issues nothing, so no callback arrives and the dialog stays open until it is
	 * cancelled. The view parameter is not read.
	 */
	void SearchButtonProcess(View v, GeoPoint start, GeoPoint end, int status) {
		// 设置起终点信息
		MKPlanNode stNode = new MKPlanNode();
		stNode.pt = start;
		MKPlanNode enNode = new MKPlanNode();
		enNode.pt = end;
		if (status == 0) {
			mSearch.drivingSearch("", stNode, "", enNode);
		} else if (status == 1) {
			// Transit search takes one city for the whole trip, while walking search takes a city
			// for each endpoint.
			mSearch.transitSearch("宜兴", stNode, enNode);
		} else if (status == 2) {
			mSearch.walkingSearch("宜兴", stNode, "宜兴", enNode);
		}
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map's own state goes into the same bundle after the activity's state.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void showProgress(String message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage(message);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
		progressDialog.show();
	}

	@Override
	protected void finishProgress() {
		// The null check and reset make repeated calls harmless, since callbacks and onDestroy may
		// each call this.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 重写按键事件
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity explicitly and still passes the event on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
