/*
 * Shows a list of group-buy deals collected either by the signed-in user or by another user whose
 * id arrives in the intent. onCreate reads the intent, builds the image options, wires the header
 * icons and sends a GET request. When the request succeeds, the JSON reply is parsed into
 * list_tuan_sc and initUI binds the list to TCAdapter, which reads that shared field on every
 * call. Tapping a row opens TuanInfo with the deal's group id. The canDelete flag decides whose
 * collection is requested, the title text and the extra flag passed to TuanInfo.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.renledor.R;
import com.renledor.constant.Constant;
import com.renledor.entity.TuanDTO;
import com.renledor.util.JsonParser;
import com.renledor.util.SharePrefenceUtil;

import java.util.List;

public class TuanCollection extends BaseActivity_NoBar {
	
	//商品列表
	ListView all_sc;
	TuanCollection.TCAdapter tcAdapter;
	//显示的布局
	LayoutInflater factory;
	
	//返回按钮
	ImageView caterory_back;
	//搜索栏
	ImageView cat_src;
	//显示名
	TextView collectionName;
	
	//是否可以删除，即是否是自己的收藏
	boolean canDelete = true;
	/**
	 * Other user's id from the intent; it is read for the URL only when canDelete is false.
	 */
	String id = "";
	
	//图片
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in onCreate before any row binds and passed to every displayImage call in the adapter.
	 */
	DisplayImageOptions options;
	
	/**
	 * Stays null until the request succeeds; getCount treats null as an empty list.
	 */
	List<TuanDTO> list_tuan_sc;
	
	AsyncHttpClient client = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection);
		factory = getLayoutInflater();
		Intent intent = getIntent();
		// The field's initial value is the default, so a missing extra means the user's own
		// collection.
		canDelete = intent.getBooleanExtra("canDelete", canDelete);
		id = intent.getStringExtra("id");
		// Reset-before-loading clears a recycled row's image. IN_SAMPLE_INT shrinks by
		// whole-number factors, RGB_565 uses two bytes per pixel, and each image fades in over 300
		// ms.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
		// Wired before the request so the back icon works while data loads.
		initView();
		
		// The dialog stays up until one of the two callbacks calls finishProgress.
		showProgress("正在加载数据...");
		String url = "";
		// Own collection: the stored user id is appended to the base URL; otherwise the intent's
		// id is appended.
		if(canDelete){
			url = Constant.findUserSCTuan+SharePrefenceUtil.getUserID(TuanCollection.this);
		}else{
			url = Constant.findUserSCTuan+id;
		}
		client.get(url, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				finishProgress();
				list_tuan_sc = JsonParser.getListTuanSc(content);
				// On failure this never runs, so the title and list stay unset.
				initUI();
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				finishProgress();
				showToast("网络错误，加载数据失败");
				super.onFailure(error, content);
			}		
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Builds the title and list only after data exists; the adapter reads list_tuan_sc directly.
	 */
	private void initUI() {
		collectionName = (TextView) findViewById(R.id.collectionName);
		if(canDelete){
			collectionName.setText("团购收藏");
		}else{
			collectionName.setText("TA的收藏");
		}
		all_sc = (ListView) findViewById(R.id.all_sc);
		tcAdapter = new TuanCollection.TCAdapter();
		all_sc.setAdapter(tcAdapter);
		all_sc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent in_tuan_info = new Intent(TuanCollection.this,TuanInfo.class);
				String groupId;
				// The row position indexes list_tuan_sc directly.
				groupId = list_tuan_sc.get(position).getGroup_id();
				in_tuan_info.putExtra("groupId", groupId);
				// The "sc" extra is added only when viewing one's own collection.
				if (canDelete) {
					in_tuan_info.putExtra("sc", true);
				}
				TuanCollection.this.startActivity(in_tuan_info);
			}
			
		});
	}

	private void initView() {
		caterory_back = (ImageView) findViewById(R.id.caterory_back);
		// Back icon touches are forwarded to the search icon. Returning false lets the click
		// listener below still fire and finish the screen.
		caterory_back.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch ca");
				cat_src.onTouchEvent(event);
				return false;
			}

		});
		caterory_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				TuanCollection.this.finish();

			}

		});
		cat_src = (ImageView) findViewById(R.id.cat_src);
		// Returns true, consuming every touch, and sets no click listener, so touches here are
		// only logged.
		cat_src.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch crc");

				return true;
			}
		});
	}
	/**
	 * Row position serves as both list index and item id.
	 */
	class TCAdapter extends BaseAdapter{

		public int getCount() {
			return list_tuan_sc==null?0:list_tuan_sc.size();
		}

		public Object getItem(int position) {
			return list_tuan_sc.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View view, ViewGroup arg2) {
			// Reuses the recycled row when given; otherwise it inflates with no parent.
			if(view == null){
				view = factory.inflate(R.layout.main_tuan_list_item, null);
			}
			final ImageView tuan_img = (ImageView) view.findViewById(R.id.tuan_img);
			TextView tuan_name  = (TextView) view.findViewById(R.id.tuan_name);
			TextView newPrice =  (TextView) view.findViewById(R.id.newPrice);
			TextView oldPrice = (TextView) view.findViewById(R.id.oldPrice);
			// The strike-through is added to the paint's own flags. It runs on every bind because
			// rows are recycled.
			oldPrice.getPaint().setFlags(oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 
			TextView tgrs = (TextView) view.findViewById(R.id.tgrs);
			TextView diqu = (TextView) view.findViewById(R.id.diqu);
			// On completion the src is cleared and the bitmap is set as the background instead.
			imageLoader.displayImage(list_tuan_sc.get(position).getGroup_imag(), tuan_img, options, new ImageLoadingListener(){

				public void onLoadingCancelled(String arg0, View arg1) {
				}

				public void onLoadingComplete(String arg0, View arg1,
						Bitmap loadedImage) {
					tuan_img.setImageBitmap(null);
					tuan_img.setBackgroundDrawable(new BitmapDrawable(loadedImage));
				}

				public void onLoadingFailed(String arg0, View arg1,
						FailReason arg2) {
				}

				public void onLoadingStarted(String arg0, View arg1) {
					// A recycled row drops the previous deal's picture until this one loads.
					tuan_img.setBackgroundDrawable(null);
				}
				
			});
			tuan_name.setText(list_tuan_sc.get(position).getGroup_name());
			// Both prices get a yuan sign; the old price also gets two leading spaces.
			newPrice.setText("￥"+list_tuan_sc.get(position).getGroup_tuangouprice());
			oldPrice.setText("  ￥"+list_tuan_sc.get(position).getGroup_price());
			// Buyer count followed by a "people bought" suffix.
			tgrs.setText(list_tuan_sc.get(position).getBuyPeople()+"人购买");
			// The region label is the same constant text for every row.
			diqu.setText("宜兴");
			return view;
		}
		
	}

}
