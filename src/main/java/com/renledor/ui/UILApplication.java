/*
 * Holds app-wide state and runs the location pipeline for every screen. The constructor publishes
 * the instance in the static application field. onCreate then sets up, in order, the image loader,
 * the map engine, an hourly location client and a reverse-geocoding search. Each location fix
 * either yields an address directly or is reverse geocoded. The resulting text is stored in
 * currentCityName and sent to whichever Handler was last passed to startRequest, with what set to
 * location_success or location_fail. Fixes for a logged-in user are also posted to the server. The
 * member and the lists are plain getter/setter slots filled by other screens.
 */
package com.renledor.ui;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.renledor.constant.Constant;
import com.renledor.entity.Area;
import com.renledor.entity.GalvirelService;
import com.renledor.entity.Member;
import com.renledor.entity.TDService;
import com.renledor.entity.Type;
import com.renledor.mail.CrashHandler;
import com.renledor.util.SharePrefenceUtil;

import java.util.ArrayList;
import java.util.List;

public class UILApplication extends Application {


	private Member member;
	/**
	 * Replaced with a new object on every non-null fix; stays null until the first fix arrives.
	 */
	public LocationData locData = null;//百度定位服务获取的数据结构
	public BMapManager mBMapManager = null;//百度定位服务的管理

	public LocationClient mLocationClient = null;//百度定位服务创建的地图领取
	public MyLocationListenner myListener = new MyLocationListenner();//百度服务
	/**
	 * Cleared by MyGeneralListener when the permission check reports code 300; nothing in this
	 * class sets it back to true.
	 */
	public boolean m_bKeyRight = true;//是否有权限
	/**
	 * Set in the constructor, so it is non-null once the framework has built the application;
	 * MyGeneralListener uses it as the context for its toasts.
	 */
	public static UILApplication application;
	MKSearch mSearch;//百度地图的解析代码
	LocationClientOption option;
	public static final String strKey = "YOUR_BAIDU_MAP_KEY";//百度大话服务的key
	/**
	 * Last address text from either a network fix or a reverse geocode; stays empty until one of
	 * them arrives.
	 */
	public static String currentCityName = "";

	/**
	 * 返回成功
	 */
	public static int location_success = 0;
	
	/**
	 * 返回失败
	 */
	public static int location_fail=-200;
	
	
	private List<Type> list_type = new ArrayList<Type>();
	private List<TDService> list_service = new ArrayList<TDService>();
	private List<Area> list_area = new ArrayList<Area>();
	/**
	 * Receiver of location results, set only by startRequest; while it is null, results still
	 * update currentCityName but notify nobody.
	 */
	private Handler mHandler;

	public static String DEFAULT_SORT = "距离最近";

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}

	public List<Area> getList_area() {
		return list_area;
	}

	public void setList_area(List<Area> list_area) {
		this.list_area = list_area;
	}

	public List<Type> getList_type() {
		return list_type;
	}

	public void setList_type(List<Type> list_type) {
		this.list_type = list_type;
	}

	public List<TDService> getList_service() {
		return list_service;
	}

	public void setList_service(List<TDService> list_service) {
		this.list_service = list_service;
	}

	public UILApplication() {
		application = this;
	}

	/**
	 * The in-memory bitmap cache is one eighth of the heap limit, so a 64 MB max heap gives 8 MB.
	 * It uses LruMemoryCache on API 9 and up and LRULimitedMemoryCache below that. Loads run at
	 * priority NORM_PRIORITY - 2 (5 - 2 = 3), newest request first, and disk cache files are named
	 * by an MD5 hash. This must run before any ImageLoader display call, which onCreate ensures by
	 * calling it first.
	 */
	public static void initImageLoader(Context context) {
		int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		MemoryCacheAware<String, Bitmap> memoryCacheAware = (Build.VERSION.SDK_INT >= 9) ? new LruMemoryCache(
				memoryCacheSize)
				: new LRULimitedMemoryCache(memoryCacheSize);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(memoryCacheAware)
				// 同一个图片的不同大小不重复缓存在内存中
				.denyCacheImageMultipleSizesInMemory()
				// 缓存的文件名命名 加密MD5
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).enableLogging()
				.build();
	
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		initImageLoader(getApplicationContext());
		// 百度服务只能初始化 一个 服务获取当前城市
		initEngineManager(this);

		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		// 设置option（定位）
		option = new LocationClientOption();

		// 使用gps
		option.setOpenGps(true);
		// 设置坐标类型（默认gcj02）
		option.setCoorType("bd09ll");
		// 设置地址信息，仅设置为“all”时有地址信息，默认无地址信息
		option.setAddrType("all");
		// 设置定位模式，小于1秒则一次定位;大于等于3000 则为自动定位，参数为毫秒
		option.setScanSpan(3600000);

		option.disableCache(true);

		// The options take effect only when handed over here, before start(); a scan span of
		// 3600000 ms asks for one fix per hour.
		mLocationClient.setLocOption(option);

		mLocationClient.start();

		CrashHandler.getInstance();
		//根据经纬度获取的地址，即反解析

		mSearch = new MKSearch();
		// Replies to mSearch.reverseGeocode arrive through this listener. Only onGetAddrResult
		// does any work; the route, POI, bus and suggestion callbacks are empty. mSearch is bound
		// to mBMapManager, so initEngineManager must already have run.
		mSearch.init(mBMapManager, new MKSearchListener() {

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
				return;
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {

			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {

			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// Any non-zero error shows a toast and reports location_fail with no address in
				// msg.obj.
				if (error != 0) {
					Toast.makeText(UILApplication.this, "地图查找失败", Toast.LENGTH_LONG).show();
					if (mHandler != null) {
						mHandler.sendEmptyMessage(location_fail);
					}
					return;
				}
				// 反地址解析结果
				if (res.type == 1) {

					// Only results of type 1, marked above as reverse-geocoding results, change
					// the city text; other types are dropped without notifying the handler.
					currentCityName = res.strAddr;
					Log.i("aaa", currentCityName + "---fanjiema");
					if (mHandler != null) {
						Message msg=mHandler.obtainMessage();
						msg.obj=currentCityName;
						// An empty address counts as failure, so what becomes location_fail
						// (-200), otherwise location_success (0); obj carries the text either way.
						if (!currentCityName.equals("")) {
							msg.what=location_success;
						}else {
							msg.what=location_fail;
						}
						mHandler.sendMessage(msg);
					}
				}
			}
		});
		super.onCreate();
		
	}

	/**
	 * Creates the manager only on the first call but calls init with strKey every time; a false
	 * return only shows a toast and leaves mBMapManager in place.
	 */
	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}
		if (!mBMapManager.init(strKey, new MyGeneralListener())) {
			Toast.makeText(getApplicationContext(), "BMapManager  初始化错误!", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Static, so it reaches the application only through the static application field; network
	 * codes 2 and 3 and permission code 300 each show a toast, and all other codes are ignored.
	 */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			if (iError == 2) {
				Toast.makeText(UILApplication.application, "您的网络出错啦", Toast.LENGTH_LONG)
						.show();
			} else if (iError == 3) {
				Toast.makeText(UILApplication.application, "输入正确的检索条件", Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			if (iError == 300) {// 授权key错误：
				Toast.makeText(UILApplication.application, "权限不足", Toast.LENGTH_LONG).show();
				UILApplication.application.m_bKeyRight = false;
			}
		}
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// locData is rebuilt from this fix before either branch or the retry check below reads
			// it.
			locData = new LocationData();
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();

			// Converts to integer micro-degrees for the search API, so latitude 31.2304 becomes
			// 31230400; the cast drops any finer digits.
			GeoPoint gp = new GeoPoint((int) (location.getLatitude() * 1e6),
					(int) (location.getLongitude() * 1E6));
			// Network fixes carry address fields because addrType is "all", so the address is
			// built here and the handler is notified at once. Any other location type goes to
			// reverseGeocode, and the handler hears back later through onGetAddrResult.
			if (location.getLocType() == BDLocation.TypeNetWorkLocation) {

				String province = location.getProvince() == null ? "" : location.getProvince();
				String city = location.getCity() == null ? "" : location.getCity();
				String district = location.getDistrict() == null ? "" : location.getDistrict();
				String addrStr = location.getAddrStr() == null ? "" : location.getAddrStr();
				
				// Null parts become empty strings, so the joined text never contains "null"; if
				// all four parts are null the text is empty and is reported as a failure.
				currentCityName = province + city + district + addrStr;
				if (mHandler!=null) {
					Message msg=mHandler.obtainMessage();
					msg.obj=currentCityName;
					if (!currentCityName.equals("")) {
						msg.what=location_success;
					}else {
						msg.what=location_fail;
					}
					mHandler.sendMessage(msg);
				}

				Log.i("ccc", province + "!!--" + city + "--" + district + "--"
						+ addrStr);
			} else {
				mSearch.reverseGeocode(gp);
			}

			// 定位失败时经纬度为 4.9E-324，重新请求定位
			if ((locData.latitude + "").contains("4.9E")
					&& (locData.longitude + "").contains("4.9E")) {
				// Asks again at once instead of waiting for the hourly scan; the branch above has
				// already run for this fix, so it may already have been reported or sent for
				// reverse geocoding.
				mLocationClient.requestLocation();
			} else {
				
				// Only a logged-in user's fixes are posted, with member_id, lat and lon as
				// strings; both response handlers only call the superclass, so the result is not
				// checked.
				if (SharePrefenceUtil.checkLogin(UILApplication.this)) {
					RequestParams params = new RequestParams();
					params.put("member_id",
							SharePrefenceUtil.getUserID(UILApplication.this));
					params.put("lat", locData.latitude + "");
					params.put("lon", locData.longitude + "");
					AsyncHttpClient client = new AsyncHttpClient();
					client.post(Constant.insertUserLocation, params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(String content) {									
									super.onSuccess(content);
								}

								@Override
								public void onFailure(Throwable error,
										String content) {									
									super.onFailure(error, content);
								}
							});
				}
			}

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			// POI callbacks are accepted but do nothing with the location.
			if (poiLocation == null)
				return;

			
		}
	}

	/**
	 * Replaces any earlier handler, so only the latest caller receives results. It then requests a
	 * fix now if the client is running, or starts the client otherwise; the result arrives later
	 * through the listener.
	 */
	public void startRequest(Handler mHandler) {
		
		this.mHandler=mHandler;
		if (mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		}else {
			mLocationClient.start();
		}
	}
	
	
	private List<GalvirelService> list_galvirelService;

	public List<GalvirelService> getList_galvirelService() {
		return list_galvirelService;
	}

	public void setList_galvirelService(
			List<GalvirelService> list_galvirelService) {
		this.list_galvirelService = list_galvirelService;
	}
	
	
	public static class Config {

		/**
		 * 是否开启开发者模式
		 */
		public final static boolean DEVELOPER_MODE = false;
	}

	
}
