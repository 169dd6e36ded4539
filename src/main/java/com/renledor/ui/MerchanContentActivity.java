/*
 * Shows the news posts of one user, whose id arrives in the launching intent, as a scrolling list
 * filled from a server. onCreate reads the intent extras and builds the header with initViewTop.
 * It creates the list adapter with initUI, then sends a GET request whose success callback
 * replaces listCN and refreshes ContentAdapter. When the viewer is logged in, a POST also sends
 * the member id and the user id to a status-update endpoint. onNewIntent repeats the extra reading
 * and the GET, so an instance that is reused reloads for the new user.
 */
package com.renledor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.renledor.R;
import com.renledor.constant.Constant;
import com.renledor.util.SharePrefenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MerchanContentActivity extends BaseActivity_NoBar {

	ListView contentList;
	ContentAdapter cAdapter;
	List<CompanyNews> listCN;
	String userId="";
	ImageView mer_info;
	TextView tv_merchanName;
	String comName="";
	ImageView caterory_back,cat_src;
	String userImg="";
	DisplayImageOptions options;
	ImageLoader imageLoader=ImageLoader.getInstance();
	AsyncHttpClient client;

	/**
	 * Default mode is 1. A value of -1 requests type "all" and hides mer_info; any other value
	 * requests "week".
	 */
	int from=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.focus_content);
		// Resetting the view before loading keeps a recycled row from showing its previous image
		// while the new one loads. RGB_565 stores each pixel in two bytes rather than the four of
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();	
		client=new AsyncHttpClient();
		Intent intent=getIntent();
		comName=intent.getStringExtra("merchanName");
		// Must run before the from == -1 check below, because initViewTop is what assigns
		// mer_info.
		initViewTop(comName);
		
		userId=intent.getStringExtra("userId");
		userImg=intent.getStringExtra("userImg");
		// The fallback is the field's current value, which is 1 on first creation.
		from=intent.getIntExtra("from", from);
		initUI();
		showProgress("正在获取数据...");
		
		
		String type="week";
		if(from==-1){
			type="all";
			mer_info.setVisibility(View.GONE);
		}
		// The URL is plain concatenation; for example, userId "42" with from -1 gives
		// getListUserNewsEntityByUserId + "42&type=all".
		client.get(Constant.getListUserNewsEntityByUserId+userId+"&type="+type,new AsyncHttpResponseHandler(){
			public void onSuccess(String content) {
				finishProgress();
				// listCN is replaced as a whole and the adapter reads it directly, so
				// notifyDataSetChanged must follow the assignment for the list to redraw.
				listCN=CompanyNews.getListCpNews(content);
				cAdapter.notifyDataSetChanged();
				super.onSuccess(content);
			};
			
			public void onFailure(Throwable error, String content) {
				finishProgress();
				showToast("网络错误,获取数据失败");
				super.onFailure(error, content);
			};
		});
		
		// Sent only for logged-in viewers; both callbacks ignore the response.
		if(SharePrefenceUtil.checkLogin(this)){
			RequestParams rp=new RequestParams();
			rp.put("memberId", SharePrefenceUtil.getUserID(this));
			rp.put("userId", userId);
			client.post(Constant.updateNewsStatusByMemberIdAndUserId,rp, new AsyncHttpResponseHandler(){

				public void onSuccess(String content) {
				
					super.onSuccess(content);
				};
				
				public void onFailure(Throwable error) {

					super.onFailure(error);
				};
			});
		}
	}
	/**
	 * Reuses the adapter and list from onCreate but rebuilds the header. Visibility is set in both
	 * directions here because an earlier intent may have hidden mer_info. If the new intent has no
	 * "from" extra, the previous mode is kept, since the old value is the fallback.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		comName=intent.getStringExtra("merchanName");
		
		initViewTop(comName);
		
		userId=intent.getStringExtra("userId");
		userImg=intent.getStringExtra("userImg");
		from=intent.getIntExtra("from", from);
		showProgress("正在获取数据...");
		String type="week";
		mer_info.setVisibility(from==-1?View.GONE:View.VISIBLE);
		if(from==-1){
			type="all";
		}
		client.get(Constant.getListUserNewsEntityByUserId+userId+"&type="+type,new AsyncHttpResponseHandler(){
			public void onSuccess(String content) {
				finishProgress();
				listCN=CompanyNews.getListCpNews(content);
				cAdapter.notifyDataSetChanged();
				super.onSuccess(content);
			};
			
			public void onFailure(Throwable error, String content) {
				finishProgress();
				showToast("网络错误,获取数据失败");
				super.onFailure(error, content);
			};
		});
		
		super.onNewIntent(intent);
	}
	private void initUI() {
		contentList=(ListView) findViewById(R.id.contentList);
		cAdapter=new ContentAdapter();
		contentList.setAdapter(cAdapter);
	}
	/**
	 * Returning false from the back button's touch listener lets its click listener still run
	 * finish(). The listener uses cat_src, which is assigned further down; this works because
	 * touches only arrive after this method returns.
	 */
	private void initViewTop(String merchanName) {
		caterory_back=(ImageView) findViewById(R.id.caterory_back);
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
				// Returning true consumes every touch made directly on the arrow image.
				return true;
			}
		});
		
		tv_merchanName=(TextView) findViewById(R.id.merchanName);
		tv_merchanName.setText(merchanName);
		
		mer_info=(ImageView) findViewById(R.id.mer_info);
		mer_info.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The fields are read at click time, so values replaced by onNewIntent are the
				// ones passed on.
				Intent intentDetail = new Intent(MerchanContentActivity.this,CompanyDetail.class);
				intentDetail.putExtra("userId", userId);
				intentDetail.putExtra("comName", comName);
				intentDetail.putExtra("userImg", userImg);
				startActivity(intentDetail);
			}});
	}

	/**
	 * getCount returns 0 while listCN is null, so getView is not called before the data arrives.
	 */
	class ContentAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return listCN==null?0:listCN.size();
		}

		@Override
		public Object getItem(int position) {
			return listCN.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view in the row is set on each call to overwrite old
			// content.
			if(convertView==null){
				convertView=View.inflate(MerchanContentActivity.this, R.layout.focus_content_item, null);
			}
			TextView content_time=(TextView) convertView.findViewById(R.id.content_time);
			// Both dates come from the same getTime() value, read as epoch milliseconds; 3 March
			// at 14:05 shows as "03月03日 14:05" here and "03月03日" below.
			SimpleDateFormat sdf=new SimpleDateFormat("MM月dd日 HH:mm");  
			String rq=sdf.format(new Date(listCN.get(position).getTime()));
			content_time.setText(rq);
			LinearLayout toDetail=(LinearLayout) convertView.findViewById(R.id.toDetail);
			// The listener is replaced on every bind, so a recycled row opens the post at its
			// current position; the page URL is getUserNewsHtml followed by the post id.
			toDetail.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent=new Intent(MerchanContentActivity.this,PreferentialActivity.class);
					intent.putExtra("url", Constant.getUserNewsHtml+listCN.get(position).getId());
					intent.putExtra("name", comName);
					startActivity(intent);
				}});
			
			TextView content_title=(TextView) convertView.findViewById(R.id.content_title);
			content_title.setText(listCN.get(position).getTitle());
			TextView content_time_1=(TextView) convertView.findViewById(R.id.content_time_1);
			SimpleDateFormat sdf1=new SimpleDateFormat("MM月dd日");  
			String rq1=sdf1.format(new Date(listCN.get(position).getTime()));
			content_time_1.setText(rq1);
			ImageView content_img=(ImageView) convertView.findViewById(R.id.content_img);
			imageLoader.displayImage(listCN.get(position).getImgurl(), content_img, options);
			
			TextView content_des=(TextView) convertView.findViewById(R.id.content_des);
			content_des.setText(listCN.get(position).getDescription());
			return convertView;
		}
		
	}
}
