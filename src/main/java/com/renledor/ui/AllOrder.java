/*
 * Shows the signed-in user's orders in two tabs, unpaid and paid, over a single list. onCreate
 * builds the views, the adapter and the tab handlers. Each onResume calls getOrder, which fetches
 * the orders, splits them into the no and yes lists by status and refreshes the adapter. The
 * selected field is the state shared by the tab handlers and DownAdapterCom: it decides which list
 * getCount, getItem and getView read. Tapping an unpaid row opens OrderActivity with that order's
 * details; paid rows do nothing when tapped.
 */
package com.renledor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.renledor.R;
import com.renledor.constant.Constant;
import com.renledor.entity.OrderEntity;
import com.renledor.util.SharePrefenceUtil;

import java.util.ArrayList;
import java.util.List;

public class AllOrder extends BaseActivity_NoBar {
	DownAdapterCom adapter;
	ImageView cat_src, caterory_back;
	LayoutInflater factory;
	ListView listView;
	DisplayImageOptions options;
	// 0 = unpaid orders, 1 = paid orders
	int selected = 0;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	TextView unpaidTab, paidTab;
	/**
	 * no holds orders whose status is exactly "N" and yes holds every other order; getOrder
	 * refills both and the adapter reads one of them according to selected.
	 */
	List<OrderEntity> no = new ArrayList<OrderEntity>();
	List<OrderEntity> yes = new ArrayList<OrderEntity>();
	AsyncHttpClient client = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		initView();
		factory = getLayoutInflater();
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				 .displayer(new RoundedBitmapDisplayer(20)).build();
		// The progress shown here is dismissed by getOrder's callbacks, and getOrder is first
		// called from onResume, which runs after onCreate.
		showProgress("加载数据中...");

		/** ui */
		unpaidTab = (TextView) findViewById(R.id.computer);
		paidTab = (TextView) findViewById(R.id.selfPhone);
		/** listview */
		listView = (ListView) findViewById(R.id.view_comp);
		adapter = new DownAdapterCom();

		listView.setAdapter(adapter);
		/** 对标签进行事件注册 */
		unpaidTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Switching tabs only changes selected and redraws the list; no request is made,
				// so each tab shows what the last getOrder response put in its list.
				selected = 0;
				unpaidTab.setBackgroundResource(R.color.down_select);
				paidTab.setBackgroundResource(R.drawable.selction);
				adapter.notifyDataSetChanged();

			}
		});
		paidTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selected = 1;
				paidTab.setBackgroundResource(R.color.down_select);
				unpaidTab.setBackgroundResource(R.drawable.selction);
				adapter.notifyDataSetChanged();
			}
		});

	}

	private void getOrder() {
		// The request URL is Constant.getOrder followed by the stored user ID, and both callbacks
		// dismiss the loading progress.
		client.get(Constant.getOrder + SharePrefenceUtil.getUserID(this), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// Both lists are emptied first because getOrder runs on every resume; without
				// this, coming back from OrderActivity would append the same orders a second time.
				yes.clear();
				no.clear();
				finishProgress();
				List<OrderEntity> list = OrderEntity.getOrderList(content);
				for (int i = 0; i < list.size(); i++) {
					OrderEntity oe = list.get(i);
					// Only the exact status "N" counts as unpaid, and any other value goes to the
					// paid list. Example: statuses N, Y, N give no two orders and yes one.
					if (oe.getOrder_statu().equals("N"))
						no.add(oe);
					else
						yes.add(oe);
				}
				adapter.notifyDataSetChanged();
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				finishProgress();
				showToast("网络错误");
				super.onFailure(error, content);
			}
		});
	}

	@Override
	protected void onResume() {
		// Fetching again on each resume picks up any change to an order's status made while
		// another screen was in front.
		getOrder();
		super.onResume();
	}

	private void initView() {
		caterory_back = (ImageView) findViewById(R.id.caterory_back);
		// The touch is passed on to cat_src, and returning false lets the click listener below
		// still run and call finish(); cat_src is assigned further down, before any touch can
		// arrive.
		caterory_back.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch ca");
				cat_src.onTouchEvent(event);
				return false;
			}
		});
		caterory_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();

			}

		});
		cat_src = (ImageView) findViewById(R.id.cat_src);
		// Returning true makes cat_src consume every touch it receives.
		cat_src.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch crc");
				return true;
			}
		});
	}

	class DownAdapterCom extends BaseAdapter {
		String url = "";

		@Override
		public int getCount() {
			// The count comes from whichever list the current tab selects, and it is 0 while that
			// list is null.
			int count = 0;
			if (selected == 0) {
				if (no != null)
					count = no.size();
			} else {
				if (yes != null)
					count = yes.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return selected == 0 ? no.get(position) : yes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private ImageLoadingListener animateFirstListener = new CircleActivity.AnimateFirstDisplayListener();

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Rows are recycled, so every field, background and click listener below is set again
			// on each call, so that nothing is carried over from a row's previous order.
			convertView = (convertView == null) ? factory.inflate(R.layout.order_list_item, null) : convertView;
			final ImageView tuan_img = (ImageView) convertView.findViewById(R.id.tuan_img);
			TextView tuan_name = (TextView) convertView.findViewById(R.id.tuan_name);
			TextView newPrice = (TextView) convertView.findViewById(R.id.newPrice);
			if (selected == 0) {
				newPrice.setText("￥" + no.get(position).getOrder_price());
				tuan_name.setText(no.get(position).getGroup_name());
				imageLoader.displayImage(no.get(position).getGroupimag(), tuan_img, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// Clearing both the image and the background on failure keeps a recycled
						// row from showing another order's picture.
						tuan_img.setImageBitmap(null);
						tuan_img.setBackgroundDrawable(null);

					}

					@SuppressWarnings("deprecation")
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The loaded bitmap is shown as the view's background, and the image
						// content is cleared so that only the background is visible.
						tuan_img.setImageBitmap(null);
						tuan_img.setBackgroundDrawable(new BitmapDrawable(loadedImage));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
				convertView.setBackgroundResource(R.drawable.list_site_selector);
				// The intent's "price" extra carries getSinglePrice, not the getOrder_price value
				// shown on the row, along with the group, the buy count and the order number.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent payOrder = new Intent(AllOrder.this, OrderActivity.class);
						payOrder.putExtra("price", no.get(position).getSinglePrice());
						payOrder.putExtra("groupid", no.get(position).getGroup_id());
						payOrder.putExtra("group_name", no.get(position).getGroup_name());
						payOrder.putExtra("num", no.get(position).getBuy_count());
						payOrder.putExtra("order_no", no.get(position).getOrder_no());
						startActivity(payOrder);

					}

				});
			} else {
				newPrice.setText("￥" + yes.get(position).getOrder_price());
				tuan_name.setText(yes.get(position).getGroup_name());
				imageLoader.displayImage(yes.get(position).getGroupimag(), tuan_img, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						tuan_img.setImageBitmap(null);
						tuan_img.setBackgroundDrawable(null);
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						tuan_img.setImageBitmap(null);
						tuan_img.setBackgroundDrawable(new BitmapDrawable(loadedImage));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
				// Paid rows drop the selector background and get a click listener that does
				// nothing, which replaces the OrderActivity listener a reused unpaid row would
				// still have.
				convertView.setBackgroundDrawable(null);
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					}

				});
			}
			return convertView;
		}
	}
}
