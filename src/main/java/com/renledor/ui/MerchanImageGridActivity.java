/*
 * Shows a grid of images for the goodsId passed in the intent, each captioned with the name of its
 * uploader. A tap opens ImagePagerActivity at that grid position. onCreate builds the header, the
 * grid and its adapter, then fetches the image list. A successful response fills list_images for
 * the adapter and list with the image URLs in the same order, so a grid position indexes both.
 */
package com.renledor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.renledor.R;
import com.renledor.constant.Constant;
import com.renledor.entity.MerchanImages;

import java.util.ArrayList;
import java.util.List;

public class MerchanImageGridActivity extends BaseActivity_NoBar {

	ImageAdapter iAdapter;
	List<MerchanImages>list_images;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	TextView merName;
	ImageView caterory_back;
	ImageView cat_src;
	String merchanName;
	AsyncHttpClient client=new AsyncHttpClient();
	String goodsId="";
	/**
	 * Filled only in the success callback and never cleared, in the same order as list_images.
	 */
	ArrayList<String> list=new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_grid);
		Intent intent=getIntent();
		goodsId=intent.getStringExtra("goodsId");
		merchanName=intent.getStringExtra("merName");
		initView();
		
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		GridView gridView = (GridView) findViewById(R.id.gridview);
		iAdapter=new ImageAdapter();
		gridView.setAdapter(iAdapter);
		// The pager receives the tapped position and every URL, and it uses the position as an
		// index into list.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(MerchanImageGridActivity.this,ImagePagerActivity.class);
				intent.putExtra("position",position);
				intent.putStringArrayListExtra("all", list);
				startActivity(intent);
			}
		});
		// The two true flags pause image loading both while the grid is dragged and while it
		// flings.
		gridView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		
		String url=imagesUrl();
		showProgress("加载数据中...");
		client.get(url, new AsyncHttpResponseHandler(){

			public void onSuccess(String content) {
				finishProgress();
				list_images=MerchanImages.getMerchanImgList(content);
				iAdapter.notifyDataSetChanged();
				// Each entry contributes its picture URL, so after a response with three images
				// list holds three URLs at positions 0 to 2.
				for (int i = 0; i < list_images.size(); i++) {
					list.add(list_images.get(i).getPic_url());
				}
				super.onSuccess(content);
			};
			public void onFailure(Throwable error, String content) {
				finishProgress();
				showToast("网络错误");
				super.onFailure(error, content);
			};
		});
	}
	
	/**
	 * Protected, so a subclass can point the grid at another endpoint; goodsId "7" gives
	 * getMerchanImg + "7".
	 */
	protected String imagesUrl() {
		return Constant.getMerchanImg+goodsId;
	}

	private void initView() {
		
		merName=(TextView) findViewById(R.id.merName);
		merName.setText(merchanName);
		caterory_back=(ImageView) findViewById(R.id.caterory_back);
		// The same back-button setup as the header elsewhere: the touch is forwarded to the arrow
		// image, and returning false keeps the click that calls finish() working.
		caterory_back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch ca");
				// pass the touch on to the arrow image as well
				cat_src.onTouchEvent(event);
				return false;
			}
		});
		caterory_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cat_src=(ImageView) findViewById(R.id.cat_src);
		cat_src.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch crc");
				return true;
			}
		});
	}


	/**
	 * getCount stays 0 until list_images is set by the response, so getView only runs once data
	 * exists.
	 */
	public class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_images == null ? 0 : list_images.size();
		}

		@Override
		public Object getItem(int position) {
			return list_images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
			}
			final ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
			TextView name=(TextView) convertView.findViewById(R.id.merchanName);
			// The server's "null" arrives as text, so the literal string is compared. The caption
			// falls back from member name to user name, then to "匿名用户".
			if(!list_images.get(position).getMembername().equals("null")){
				name.setText(list_images.get(position).getMembername());
			}else{
				if(!list_images.get(position).getUsername().equals("null")){
					name.setText(list_images.get(position).getUsername());
				}else{
					name.setText("匿名用户");
				}
			
			}
			
			imageLoader.displayImage(list_images.get(position).getPic_url(), imageView, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The loaded bitmap is set as the view's background once loading completes;
					// the three other callbacks do nothing.
					imageView.setBackgroundDrawable(new BitmapDrawable(loadedImage));
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});

			return convertView;
		}
	}
	
}
