/*
 * Runs a keyword search for either merchants or group-buy deals, chosen once from the "status"
 * extra (0 for merchants, any other value for deals), and shows the results in one ListView. The
 * search button posts the trimmed keyword to the endpoint for that mode. The response is parsed
 * into list_sc_merchan or list_tuan_sc, and the adapter bound for that mode is told to redraw.
 * Both adapters read those list fields on every call, so replacing a list and notifying is all a
 * new result needs. Tapping a row opens merchant details, or the review screen when the "dp" extra
 * is true, or deal details.
 */
package com.renledor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.renledor.R;
import com.renledor.constant.Constant;
import com.renledor.entity.SiteInfo;
import com.renledor.entity.TuanDTO;
import com.renledor.util.JsonParser;

import java.util.List;

public class MerchanSearch extends BaseActivity_NoBar {
	EditText search;
	ImageView startSearch, caterory_back,cat_src;
	ListView searchList;
	LayoutInflater factory;
	/**
	 * Search mode, read from the "status" extra in onCreate and not reassigned afterwards: 0 means
	 * merchants, any other value means deals. initUI creates only the matching adapter, so the
	 * other adapter field stays null.
	 */
	int status = 0;
	List<SiteInfo> list_sc_merchan;
	List<TuanDTO> list_tuan_sc;
	MCAdapter mcAdapter;
	TCAdapter tcAdapter;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Read from the "dp" extra. It is consulted only in merchant mode, where true sends a tapped
	 * row to AddDP instead of MerchanInfo.
	 */
	boolean dp = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search);
		// Shared by both adapters. It resets the view before each load, caches on disc, samples
		// down by an integer factor, decodes to RGB_565 (two bytes per pixel, no alpha) and fades
		// in over 300 ms.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		factory = getLayoutInflater();
		Intent intent = getIntent();
		// A missing extra keeps the field's default, so a plain launch searches merchants with dp
		// false.
		status = intent.getIntExtra("status", status);
		dp=intent.getBooleanExtra("dp", dp);
		// initUI picks the adapter from the mode, so both extras must be read before it runs.
		initView();
		initUI();
	}

	private void initUI() {
		search = (EditText) findViewById(R.id.search);
		if (status == 0)
			search.setHint("商户名称，地址等...");
		else
			search.setHint("搜索团购");
		startSearch = (ImageView) findViewById(R.id.startSearch);
		startSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Trimming makes input of only spaces count as empty, so no request is sent for
				// it.
				String content = search.getText().toString().trim();
				if (content.equals("")) {
					showToast("请输入您要搜索的关键字");
				} else {
					showProgress("正在搜索中...");
					RequestParams params = new RequestParams();
					String url;
					// Both the endpoint and the parameter name follow the mode: goods_Name for
					// merchants, group_name for deals.
					if (status == 0) {
						url = Constant.searchMerchan;
						params.put("goods_Name", content);
					} else {
						url = Constant.searchGroup;
						params.put("group_name", content);
					}
					client.post(url, params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							finishProgress();
							// status does not change after initUI, so the adapter notified here is
							// the one that was created and bound for this mode.
							if (status == 0) {
								// Replaces the list field rather than refilling the old list; the
								// adapter sees the new reference because it reads the field on
								// each call.
								list_sc_merchan = JsonParser
										.getListMerchanSearch(content);
								mcAdapter.notifyDataSetChanged();
							} else {
								list_tuan_sc = JsonParser
										.getListTuanSearch(content);
								tcAdapter.notifyDataSetChanged();
							}
							super.onSuccess(content);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							showToast("网络错误");
							finishProgress();
							super.onFailure(error, content);
						}
					});
				}

			}
		});
		searchList = (ListView) findViewById(R.id.searchList);
		if (status == 0 ) {
			mcAdapter = new MCAdapter();
			searchList.setAdapter(mcAdapter);
		} else {
			tcAdapter = new TCAdapter();
			searchList.setAdapter(tcAdapter);
		}
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (status == 0) {
					if(!dp){
					Intent in_mer = new Intent(MerchanSearch.this,
							MerchanInfo.class);
					// The id goes in as a String through concatenation. The AddDP branch below
					// passes getGoods_id() as returned, under a differently spelled key.
					in_mer.putExtra("goodsId",
							list_sc_merchan.get(position).getGoods_id() + "");
					in_mer.putExtra("dpSum", list_sc_merchan.get(position)
							.getCommentCount());
					in_mer.putExtra("score", list_sc_merchan.get(position)
							.getScore());
					in_mer.putExtra("rj", list_sc_merchan.get(position)
							.getVveragePrice());
					startActivity(in_mer);
					}else{
						Intent in_dp=new Intent(MerchanSearch.this, AddDP.class);
						in_dp.putExtra("goods_Id", list_sc_merchan.get(position).getGoods_id());
						in_dp.putExtra("goods_name", list_sc_merchan.get(position).getGoods_Name());
						startActivity(in_dp);
					}
				} else {
					Intent in_tuan_info = new Intent(MerchanSearch.this,
							TuanInfo.class);
					String groupId = list_tuan_sc.get(position).getGroup_id();
					in_tuan_info.putExtra("groupId", groupId);
					startActivity(in_tuan_info);
				}
			}
		});
	}

	private void initView() {
		// 返回按钮
		caterory_back = (ImageView) findViewById(R.id.caterory_back);
		// Each touch on the back button is handed straight to cat_src's onTouchEvent, which
		// bypasses the listener set on cat_src below. Returning false lets the back button still
		// handle the touch, so its click listener runs. cat_src is assigned after this listener is
		// set, but it is only read once a touch arrives.
		caterory_back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch ca");
				cat_src.onTouchEvent(event);
				return false;
			}
		});
		caterory_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MerchanSearch.this.finish();
			}
		});
		cat_src = (ImageView) findViewById(R.id.cat_src);
		// Returning true consumes touches made directly on cat_src, so its own onTouchEvent only
		// sees events forwarded from the back button.
		cat_src.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch crc");
				return true;
			}
		});
	}

	class MCAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// A null list, before the first response, gives zero rows instead of failing.
			return list_sc_merchan == null ? 0 : list_sc_merchan.size();
		}

		@Override
		public Object getItem(int position) {
			return list_sc_merchan.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Reuses a recycled row when one is given; each field below is set again for the new
			// position.
			if (view == null) {
				view = factory.inflate(R.layout.list_sites_item, null);
			}
			final ImageView merchan_img = (ImageView) view
					.findViewById(R.id.merchan_img);
			// The picture ends up as the row image's background: on completion the foreground
			// bitmap is cleared and the loaded bitmap is wrapped as a BitmapDrawable background. A
			// failed load leaves the background that was cleared at start.
			imageLoader.displayImage(list_sc_merchan.get(position)
					.getGoods_image(), merchan_img, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							// A recycled row drops the previous item's picture.
							merchan_img.setBackgroundDrawable(null);
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {

						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap loadedImage) {
							merchan_img.setImageBitmap(null);
							merchan_img.setBackgroundDrawable(new BitmapDrawable(
									loadedImage));

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});
			TextView site_name = (TextView) view.findViewById(R.id.site_name);
			site_name.setText(list_sc_merchan.get(position).getGoods_Name());
			RatingBar rate_bar = (RatingBar) view.findViewById(R.id.rate_bar);
			// The score is narrowed to float because RatingBar takes a float rating.
			float score = (float) list_sc_merchan.get(position).getScore();
			rate_bar.setRating(score);
			TextView site_price = (TextView) view.findViewById(R.id.site_price);
			double vvPrice = list_sc_merchan.get(position).getVveragePrice();
			// The cast truncates, so an average price below 1 (0.8 becomes 0) empties the text,
			// while 35.5 shows as "人均 35.5".
			if ((int) vvPrice != 0)
				site_price.setText("人均 " + vvPrice);
			else
				site_price.setText("");
			TextView location = (TextView) view.findViewById(R.id.location);
			// Every row shows the same fixed location text, not a value from the item.
			location.setText("宜兴");
			return view;
		}

	}

	class TCAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return list_tuan_sc == null ? 0 : list_tuan_sc.size();
		}

		@Override
		public Object getItem(int position) {
			return list_tuan_sc.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null)
				view = factory.inflate(R.layout.main_tuan_list_item, null);
			final ImageView tuan_img = (ImageView) view
					.findViewById(R.id.tuan_img);
			TextView tuan_name = (TextView) view.findViewById(R.id.tuan_name);
			TextView newPrice = (TextView) view.findViewById(R.id.newPrice);
			TextView oldPrice = (TextView) view.findViewById(R.id.oldPrice);
			// ORing in the strike-through flag keeps the paint's other flags, and repeating it on
			// a recycled row changes nothing.
			oldPrice.getPaint().setFlags(oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			TextView tgrs = (TextView) view.findViewById(R.id.tgrs);
			TextView diqu = (TextView) view.findViewById(R.id.diqu);
			imageLoader.displayImage(list_tuan_sc.get(position)
					.getGroup_imag(), tuan_img, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							tuan_img.setBackgroundDrawable(null);
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {

						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap loadedImage) {
							tuan_img.setImageBitmap(null);
							tuan_img.setBackgroundDrawable(new BitmapDrawable(
									loadedImage));
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});
			tuan_name.setText(list_tuan_sc.get(position).getGroup_name());
			// Prices are appended after a ￥ sign just as the getters return them; the old price
			// gets two leading spaces before its sign.
			newPrice.setText("￥"
					+ list_tuan_sc.get(position).getGroup_tuangouprice());
			oldPrice.setText("  ￥"
					+ list_tuan_sc.get(position).getGroup_price());
			// Buyer count followed by a fixed suffix; the location below is again fixed text.
			tgrs.setText(list_tuan_sc.get(position).getBuyPeople() + "人购买");
			diqu.setText("宜兴");
			return view;
		}

	}
}
