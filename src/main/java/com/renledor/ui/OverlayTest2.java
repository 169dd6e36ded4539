/*
 * Keeps a list of map markers and reacts to taps on them by filling the popup view whose widgets
 * are static fields of ServiceTurnOver1. A marker titled "my" shows the user's own location; any
 * other marker's title is a row number into ServiceTurnOver1.currentData, and that row's name,
 * price, rating, id and, when localCity is set, distance and travel time are shown. The popup is
 * then moved to the tapped point and the map pans there. A tap on the map outside a marker hides
 * the popup and the tip view. The popup is made visible on the first tap and afterwards only when
 * the same point is tapped twice in a row.
 */
package com.renledor.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.renledor.entity.SiteInfo;

import java.util.ArrayList;
import java.util.List;

class OverlayTest2 extends ItemizedOverlay<OverlayItem> {// 用户继承ItemizedOverlay类，显示popupoverlay
		/**
		 * Backs createItem and size; the base overlay only sees changes to this list after
		 * populate() runs.
		 */
		public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();// mGeoList用于存放OverayItem
		/**
		 * Static, so each new instance replaces the popup overlay used by all instances.
		 */
		static PopupOverlay pop = null;// 弹出泡泡图层,点击图标层使用
		/**
		 * Point of the previous marker tap, compared with the next tap to decide whether the popup
		 * is shown.
		 */
		GeoPoint prePoint;

		/**
		 * 构造函数
		 * 
		 * @param marker
		 * @param context
		 */
		public OverlayTest2(Drawable marker, Context context) {
			super(marker);
			mContext = context;
			// Binds to ServiceTurnOver1.mMapView, so that map view must already exist when this
			// overlay is constructed; popup clicks reuse a single Toast instead of creating one
			// per click.
			pop = new PopupOverlay(ServiceTurnOver1.mMapView, new PopupClickListener() {// 创建popupoverlay
						@Override
						public void onClickedPopup(int index) {
							if (mToast == null)
								mToast = Toast.makeText(mContext, "popup item :"
										+ index + " is clicked.",
										Toast.LENGTH_SHORT);
							else
								mToast.setText("popup item :" + index + " is clicked.");
							mToast.show();
						}
					});
			// mGeoList is still empty here; addItem and removeItem call populate again after
			// changing it.
			populate();
		}

		private Context mContext = null;
		Toast mToast = null;
		int tapCount = 0;

		@Override
		protected boolean onTap(int index) {// 处理item的点击事件
			// The title is either "my" or a decimal row number; any other title makes
			// Integer.valueOf throw NumberFormatException.
			String index_string = mGeoList.get(index).getTitle();
			if (!index_string.equals("my")) {
				int row = Integer.valueOf(index_string);
				ServiceTurnOver1.index = row;
				if (ServiceTurnOver1.currentData != null) {
					SiteInfo site = ServiceTurnOver1.currentData.get(row);
					String name = site.getGoods_Name();
					ServiceTurnOver1.popviewTitle.setText(name);
					// A price of exactly 0.0 is treated as absent, and the label is cleared.
					if (site.getVveragePrice() != 0.0) {
						ServiceTurnOver1.tv_price.setText("人均:"+site.getVveragePrice());
					} else {
						ServiceTurnOver1.tv_price.setText("");
					}
					ServiceTurnOver1.tv_price.setVisibility(View.VISIBLE);
					ServiceTurnOver1.popviewRating.setVisibility(View.VISIBLE);
					ServiceTurnOver1.pop_site_id.setText(site.getGoods_id()+"");
					float f_score = (float) (site.getScore());
					ServiceTurnOver1.popviewRating.setRating(f_score);
					if (ServiceTurnOver1.localCity) {//定位在某地才有这些功能
						String my_distance = site.getDistance();
						// The distance string is parsed as km and rounded to two decimals, e.g.
						// "3.456" gives 345.6, rounds to 346, then 3.46. Minutes = km*60/speed,
						// truncated; with speed 30, 3.46 km gives 6.92, shown as 6分钟.
						double km = Double.valueOf(my_distance);
						long ll = Math.round(km*100);//四舍五入
						km = ll/100.0;
						int minute = (int) (km*60.0 / ServiceTurnOver1.speed);
						ServiceTurnOver1.toSiteDistance.setText(km+"KM");
						ServiceTurnOver1.tip.setBackgroundColor(Color.BLACK);
						ServiceTurnOver1.tip.setVisibility(View.GONE);//隐藏
						// Anything under one minute after truncation is shown as "<1分钟".
						if (minute==0){
							my_distance = "<1分钟";	
							ServiceTurnOver1.need_time.setText(my_distance);
						}else{
							my_distance = minute+"分钟";	
							ServiceTurnOver1.need_time.setText(my_distance+"");
						}
						
					}
				}
			} else {
				// -1 marks the user's own location, not a row of currentData.
				ServiceTurnOver1.index = -1;
				ServiceTurnOver1.popviewTitle.setText("我的位置");// 更改标题为我的位置
				ServiceTurnOver1.tv_price.setVisibility(View.GONE);
				ServiceTurnOver1.popviewRating.setVisibility(View.GONE);//小黄点隐藏
				ServiceTurnOver1.pop_site_id.setText("");
			}
			
			GeoPoint pt = mGeoList.get(index).getPoint();
			// Popup size and upward offset depend on the exact screen width: 720 or 800 gives
			// 480x143 lifted 78, 540 gives 350x110 lifted 66, and 480 or any other width gives
			// 300x95 lifted 61.
			if (ServiceTurnOver1.windowWidth == 720 || ServiceTurnOver1.windowWidth == 800) {
				ServiceTurnOver1.mMapView.updateViewLayout(ServiceTurnOver1.mPopView, 
						new MapView.LayoutParams(480, 143, pt, 0, -78, MapView.LayoutParams.BOTTOM_CENTER));// 重新设置MapView.LayoutParams布局参数
			} else if (ServiceTurnOver1.windowWidth == 480) {
				ServiceTurnOver1.mMapView.updateViewLayout(ServiceTurnOver1.mPopView,
						new MapView.LayoutParams(300, 95, pt, 0, -61,MapView.LayoutParams.BOTTOM_CENTER));
			} else if (ServiceTurnOver1.windowWidth == 540) {
				ServiceTurnOver1.mMapView.updateViewLayout(ServiceTurnOver1.mPopView,
						new MapView.LayoutParams(350, 110, pt, 0, -66,MapView.LayoutParams.BOTTOM_CENTER));
			} else {
				ServiceTurnOver1.mMapView.updateViewLayout(ServiceTurnOver1.mPopView,
						new MapView.LayoutParams(300, 95, pt, 0, -61,MapView.LayoutParams.BOTTOM_CENTER));
			}
			
			// 再次点击同一个点时才显示泡泡窗口
			if (tapCount == 0) {
				// prePoint is null before the first tap; setting it here makes the comparison
				// below match, so the first tap always shows the popup.
				prePoint = mGeoList.get(index).getPoint();
			}
			// Compares integer microdegree coordinates; a tap on a different point only records
			// that point, leaving the popup's visibility unchanged.
			if (prePoint.getLatitudeE6() == mGeoList.get(index).getPoint()
					.getLatitudeE6()
					&& prePoint.getLongitudeE6() == mGeoList.get(index).getPoint()
							.getLongitudeE6()) {
				ServiceTurnOver1.mPopView.setVisibility(View.VISIBLE);
			} else {
				prePoint = mGeoList.get(index).getPoint();
			}

			ServiceTurnOver1.mMapView.getController().animateTo(mGeoList.get(index).getPoint());// 平滑移动到点击的地方

			ServiceTurnOver1.animation = true;
			tapCount++;
			// true marks the marker tap as handled.
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {// 处理MapView触摸事件
			// mPopView may not be created yet; the tip is both made transparent and hidden.
			if (ServiceTurnOver1.mPopView != null) {
				//设置泡泡界面和小黄点不可见
				ServiceTurnOver1.mPopView.setVisibility(View.GONE);
				ServiceTurnOver1.tip.setBackgroundColor(Color.parseColor("#00000000"));
				ServiceTurnOver1.tip.setVisibility(View.INVISIBLE);
			}
			super.onTap(pt, mapView);
			// Returns false whatever the base class decides, so the tap is reported as not
			// handled.
			return false;
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mGeoList.get(i);
		}

		@Override
		public int size() {// 获得Item的大小
			return mGeoList.size();
		}

		/**
		 * 增加一个Item
		 * 
		 * @param item
		 */
		public void addItem(OverlayItem item) {// 增加Item对象
			mGeoList.add(item);
			// 调用该函数会调用createItem函数(非常关键)
			populate();
		}

		/**
		 * 删除一个Item
		 * 
		 * @param index
		 */
		public void removeItem(int index) {// 删除指定index的Item
			// The index must be inside the list, or List.remove throws IndexOutOfBoundsException.
			mGeoList.remove(index);
			populate();
		}

		/**
		 * 删除所有Item
		 */
		public void removeAll() {
			// No populate() here, so the base overlay keeps its old items until the next addItem
			// or removeItem.
			mGeoList.clear();
		}

		/**
		 * 获得所有Item
		 * 
		 * @return
		 */
		public List<OverlayItem> getItem() {
			// Returns the live list itself; changing it directly skips populate().
			return mGeoList;
		}
	}
