/*
 * Shows a paged feed of circle posts in a pull-to-refresh list, fetching each page over HTTP and
 * drawing rows with remote avatars. getData requests the URL built from Constant.getnewCirlce plus
 * the current page, appends the parsed entries to the shared list, advances page, and then
 * notifies the adapter, which reads the same list. A pull gesture either fetches the next page or
 * clears the list and starts again at page 1. onRestart does the same reset when
 * BroadCircleNew.broadSuccess is set. Tapping a row passes the chosen entry to CircleInfo, and the
 * post button opens BroadCircleNew.
 */
package com.renledor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.renledor.R;
import com.renledor.constant.Constant;
import com.renledor.entity.CircleEntity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CircleActivity extends BaseActivity_NoBar{

	PullToRefreshListView circle_list;
	
	ImageView tuan_bg,tuan_sc;
	LayoutInflater factory;
	
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	AsyncHttpClient client = new AsyncHttpClient();
	
	/**
	 * Holds the last parse result, with the header entry under "title" and the page's entries
	 * under "list".
	 */
	Map map;
	CircleEntity title;
	List<CircleEntity> list = new ArrayList<CircleEntity>();
	
	/**
	 * Next page number to request; it starts at 1 and grows only after a response that carries at
	 * least one entry.
	 */
	int page = 1;
	
	CiecleAdapter cAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle);
		
		// Images are reset before loading, cached on disk, downsampled by a power-of-two factor,
		// decoded as RGB_565 at two bytes per pixel, and faded in over 300 ms.
		this.options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		
		factory = getLayoutInflater();  
		initView();
		initUI();
		
		// The first fetch must come after initUI, because its callbacks use circle_list and
		// cAdapter, which initUI assigns.
		getData();
		circle_list.demo();
	}

	public void getData(){
		client.get(Constant.getnewCirlce+page, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				map = CircleEntity.getListCircle(content);
				title = (CircleEntity) map.get("title");
				List<CircleEntity> j_list = (List<CircleEntity>) map.get("list");
				// An empty or missing page leaves page unchanged, so the next pull-up asks for the
				// same page again.
				if(j_list!=null && j_list.size()>0){
					list.addAll(j_list);
					page++;
				}
				// This runs even when nothing was added, so the refresh indicator always stops and
				// the list stays in step with list.
				cAdapter.notifyDataSetChanged();
				circle_list.onRefreshComplete();
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// On failure both page and list stay as they were, so a retry repeats the same
				// request.
				showToast("\u7f51\u7edc\u9519\u8bef\uff0c\u83b7\u53d6\u6570\u636e\u5931\u8d25");
				circle_list.onRefreshComplete();
				super.onFailure(error, content);
			}
		});
	}
	
	private void initUI() {
		circle_list = (PullToRefreshListView) findViewById(R.id.circle_list);
		circle_list.setMode(PullToRefreshBase.Mode.BOTH);
		circle_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Pulling up at the end of a full page loads the next page; otherwise reload from page 1
				if(circle_list.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END && list.size()>=10){
					getData();
				}else{
					// For example, pulling up with 7 entries loaded, or any pull down, lands here.
					// The list is emptied and shown empty before the fetch, so stale rows are not
					// mixed with page 1.
					page = 1;
					list.clear();
					cAdapter.notifyDataSetChanged();
					getData();
				}
			}
				
		});
		circle_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){

			@Override
			public void onLastItemVisible() {
				
			}
			
		});
		
		ListView actualListView = circle_list.getRefreshableView();
		// The context menu is registered on the inner ListView, because the pull-to-refresh
		// wrapper is not itself that list.
		registerForContextMenu(actualListView);
		cAdapter = new CiecleAdapter();
		circle_list.setAdapter(cAdapter);
		circle_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The click position is one ahead of the list index, so position 1 opens
				// list.get(0).
				CircleEntity ce = list.get(position-1);
				Intent in_info = new Intent(CircleActivity.this,CircleInfo.class);
				in_info.putExtra("ce", ce);
				startActivity(in_info);
			}
			
		});
	}

	@Override
	protected void onRestart() {
		// The flag is cleared only after a reload starts, so each set of the flag causes one reset
		// to page 1.
		if(BroadCircleNew.broadSuccess){
			page = 1;
			list.clear();
			cAdapter.notifyDataSetChanged();
			getData();
			BroadCircleNew.broadSuccess = false;
		}
		super.onRestart();
	}

	private void initView() {
		tuan_sc = (ImageView) findViewById(R.id.tuan_sc);//发布
		// Touches on the post button are replayed on tuan_bg. Returning false lets the button's
		// own click handling still run. tuan_bg is looked up later in this method, but it is only
		// used once a touch arrives.
		tuan_sc.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tuan_bg.onTouchEvent(event);
				return false;
			}
		});
		tuan_sc.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				/**
				 * 广播
				 */
				Intent fabu = new Intent(CircleActivity.this,BroadCircleNew.class);
				startActivity(fabu);
			}
		});
		
		tuan_bg = (ImageView) findViewById(R.id.tuan_bg);
		// Returning true makes tuan_bg consume every touch it receives, including those forwarded
		// from tuan_sc.
		tuan_bg.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns false without calling super.onKeyDown, so the base class never sees
		// that key here.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Fades an image in over 500 ms the first time its URI loads, and sets the bitmap directly on
	 * later loads. The URI record is static and synchronized, so it is shared by all instances and
	 * persists across list refreshes.
	 */
	public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}else{
					imageView.setImageBitmap(loadedImage);
				}
			}
		}
	}
	
	
	class CiecleAdapter extends BaseAdapter{

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
		
		@Override
		public int getCount() {
			// The null check guards the count, but list is initialized at construction and only
			// cleared afterwards.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled rows are reused, so every field below is set again on each call, so no
			// values are left over from another entry.
			if(view == null){
				view = factory.inflate(R.layout.circle_new_item, null);
			}
			TextView message = (TextView) view.findViewById(R.id.qz_content);
			final ImageView img = (ImageView) view.findViewById(R.id.imgAva);
			TextView time = (TextView) view.findViewById(R.id.qz_time);
			TextView name = (TextView) view.findViewById(R.id.uName);
			ImageView hasImg = (ImageView) view.findViewById(R.id.hasImg);
			TextView pl_count = (TextView) view.findViewById(R.id.pl_count);
			
			// Only the exact value "N" hides the image marker; any other value shows it.
			if(list.get(position).getIsimage().equals("N")){
				hasImg.setVisibility(View.GONE);
			}else{
				hasImg.setVisibility(View.VISIBLE);
			}
			pl_count.setText(""+list.get(position).getCommentcount());
			message.setText(list.get(position).getCirl_context());
			// getDate is taken as epoch milliseconds and shown as, for example, "2020-01-31
			// 14:05".
			Date date = new Date(list.get(position).getDate());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String str_date = sdf.format(date);
			time.setText(str_date);
			String userName = list.get(position).getMemberName();
			// The literal text "null" from the server is replaced with a fixed label rather than
			// shown as a name.
			if(userName.equals("null")){
				name.setText("\u533f\u540d\u7528\u6237");
			}else{
				name.setText(userName);
			}
			// For a missing avatar, any pending load on this recycled ImageView is cancelled
			// first, so an earlier row's image cannot arrive later and overwrite the default.
			if(list.get(position).getCirl_imag().equals("null") || list.get(position).getCirl_imag().equals("")){
				imageLoader.cancelDisplayTask(img);
				img.setBackgroundResource(R.drawable.default_avatar);
			}else{
				imageLoader.displayImage(list.get(position).getCirl_imag(), img,
						options, new ImageLoadingListener() {
		
							@Override
							public void onLoadingStarted(String imageUri, View loadingView) {
								
							}
		
							@Override
							public void onLoadingFailed(String imageUri, View loadingView,
									FailReason failReason) {
								img.setImageBitmap(null);
								img.setBackgroundResource(R.drawable.default_avatar);
							}
		
							@Override
							public void onLoadingComplete(String imageUri, View loadingView,
									Bitmap loadedImage) {
								// The loaded bitmap becomes the background, and the foreground
								// image is cleared, so only one copy is drawn.
								img.setImageBitmap(null);
								img.setBackgroundDrawable(new BitmapDrawable(loadedImage));
							}
		
							@Override
							public void onLoadingCancelled(String imageUri, View loadingView) {
								
							}
						});
			}
			return view;
		}
		
	}
}
