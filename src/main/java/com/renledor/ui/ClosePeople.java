/*
 * Shows a list of nearby members and opens a member's profile when a row is tapped. onCreate takes
 * coordinates from the application's cached location, or else starts a location request whose
 * result arrives in the Handler, which loads the list again. getData asks the server for the first
 * page, parses the JSON into Member objects and refreshes CloseAdapter. The adapter reads
 * listClose directly, so each response replaces the list instead of adding to it. The back arrow
 * finishes the activity.
 */
package com.renledor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.renledor.R;
import com.renledor.constant.Constant;
import com.renledor.entity.Member;
import com.renledor.util.JsonParser;
import com.renledor.util.SharePrefenceUtil;

import java.util.List;

public class ClosePeople extends BaseActivity_NoBar{

	ImageView caterory_back, cat_src;
	
	ListView closeList;
	
	/**
	 * Null until the first successful response arrives, which getCount treats as an empty list.
	 * Each response then replaces the whole list.
	 */
	List<Member> listClose;
	
	CloseAdapter cAdapter;
	
	AsyncHttpClient client;
	
	/**
	 * Kept as strings because they are joined straight into the request URL. They are filled from
	 * application.locData, either in onCreate or in the handler.
	 */
	String lat, lon;
	
	UILApplication application;
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * Receives the result of the location request started in onCreate: stores the coordinates
	 * and loads the list again with them.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Messages with any other what value get only the default handling.
			if(msg.what == UILApplication.location_success){
				lat = application.locData.latitude+"";
				lon = application.locData.longitude+"";
				getData();
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.close_people);
		initViewTop();
		client = new AsyncHttpClient();
		application = (UILApplication) getApplication();
		// A cached location is used at once. Otherwise this handler is passed to startRequest so
		// the list is fetched again once coordinates arrive.
		if(application.locData != null){
			lat = application.locData.latitude+"";
			lon = application.locData.longitude+"";
		}else{
			application.startRequest(handler);
		}
		// The adapter is bound before getData runs, so the response callback's
		// notifyDataSetChanged always has an adapter to refresh.
		cAdapter = new CloseAdapter();
		closeList = (ListView) findViewById(R.id.closeList);
		closeList.setAdapter(cAdapter);
		closeList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent_other = new Intent(ClosePeople.this, OtherPeopleInfo.class);
				// position indexes listClose directly, matching getItemId, which returns the
				// position itself.
				intent_other.putExtra("id", listClose.get(position).getMember_Id());
				startActivity(intent_other);
			}
		});
		// The progress indicator shown here is closed by finishProgress in both the success and
		// the failure callback of getData.
		showProgress("正在记载数据...");
		getData();
	}

	private void initViewTop(){
		caterory_back = (ImageView) findViewById(R.id.caterory_back);
		// Returning false leaves the event unconsumed, so the click listener below still receives
		// the tap and finishes the activity.
		caterory_back.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch ca");
				// Forward touches on the back button to cat_src
				cat_src.onTouchEvent(event);
				return false;
			}
		});
		caterory_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		cat_src = (ImageView) findViewById(R.id.cat_src);
		// Returning true consumes every touch cat_src receives, including those forwarded from the
		// back button.
		cat_src.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch crc");
				return true;
			}
		});
	}
	
	/**
	 * Sent as the page parameter with a fixed pageSize of 10. Nothing here changes it, so each
	 * call fetches the same first ten members.
	 */
	int page = 1;
	
	public void getData(){
		// For example, lat 31.2 and lon 121.5 produce
		// "lat=31.2&lon=121.5&page=1&pageSize=10&memberId=…" appended to
		// Constant.getLocationMember.
		client.get(Constant.getLocationMember + "lat="+lat+"&lon="+lon+"&page="+page+"&pageSize=10&memberId="+SharePrefenceUtil.getUserID(this),new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				finishProgress();
				// The parsed result replaces listClose outright before the adapter is told to
				// redraw.
				listClose = JsonParser.getMemberList(content);
				cAdapter.notifyDataSetChanged();
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				finishProgress();
				showToast("网络错误，获取数据失败");
				super.onFailure(error, content);
			}
			
		});
	}
	
	class CloseAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return listClose == null ? 0 : listClose.size();
		}

		@Override
		public Object getItem(int position) {
			return listClose.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Rows are recycled, so every branch below sets each view again, including hiding the
			// sex icon. Without that, a reused row would keep the previous member's data.
			if(view == null){
				view = View.inflate(ClosePeople.this,R.layout.close_item, null);
			}
			final ImageView sns_msg_avatar_iv = (ImageView) view.findViewById(R.id.sns_msg_avatar_iv);
			TextView sns_msg_nick_tv = (TextView) view.findViewById(R.id.sns_msg_nick_tv);
			TextView sns_msg_content_tv = (TextView) view.findViewById(R.id.sns_msg_content_tv);
			TextView sns_msg_qm = (TextView) view.findViewById(R.id.sns_msg_qm);
			ImageView user_sex1 = (ImageView) view.findViewById(R.id.user_sex1);
			sns_msg_nick_tv.setText(listClose.get(position).getMember_Nick_Name());
			// If parsing fails, the distance stays 0. The int cast truncates, so "152.8" displays
			// as 152.
			double distance = 0.0;
			try {
				distance = Double.valueOf(listClose.get(position).getDistance());
			} catch (Exception e) {
			}
			sns_msg_content_tv.setText(((int)distance)+"米以內");
			sns_msg_qm.setText(listClose.get(position).getMember_Info());

			// The literal text "null" and any value other than the two recognised ones both hide
			// the sex icon.
			if (!listClose.get(position).getMemeber_Sex().equals("null")) {
				if (listClose.get(position).getMemeber_Sex().equals("男")) {
					user_sex1.setImageResource(R.drawable.ic_user_male2);
					user_sex1.setVisibility(View.VISIBLE);
				} else if (listClose.get(position).getMemeber_Sex().equals("女")) {
					user_sex1.setImageResource(R.drawable.ic_user_famale2);
					user_sex1.setVisibility(View.VISIBLE);
				} else {
					user_sex1.setVisibility(View.GONE);
				}
			} else {
				user_sex1.setVisibility(View.GONE);
			}
			// The avatar loads only for a non-null, non-"null", non-empty URL. Otherwise the
			// shadow drawable is used as the background.
			if (listClose.get(position).getMember_Avatar() != null
					&& !listClose.get(position).getMember_Avatar().equals("null")
					&& !listClose.get(position).getMember_Avatar().equals("")) {
				imageLoader.displayImage(listClose.get(position).getMember_Avatar(),
						sns_msg_avatar_iv, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								sns_msg_avatar_iv.setImageBitmap(null);
								sns_msg_avatar_iv
										.setBackgroundResource(R.drawable.mini_avatar_shadow);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// The loaded bitmap is set as the background and the source image
								// is cleared, the same way the failure branch uses the background.
								sns_msg_avatar_iv.setImageBitmap(null);
								sns_msg_avatar_iv.setBackgroundDrawable(new BitmapDrawable(
										loadedImage));
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			} else {
				sns_msg_avatar_iv.setBackgroundResource(R.drawable.mini_avatar_shadow);
			}

			return view;
		}
		
	}
}
