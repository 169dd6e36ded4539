/*
 * Lists members as either a follow list or a fan list, for the signed-in user or for another
 * member whose ID comes in the intent. Two intent flags decide the case: status picks follows (0)
 * or fans (any other value), and canDelete picks the signed-in user (true) or the passed id
 * (false). Both the request URL and the title are derived from these flags. One request fills
 * list_member, UserAdapter draws from that list, and tapping a member opens OtherPeopleInfo for
 * them.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.renledor.entity.Member;
import com.renledor.util.JsonParser;
import com.renledor.util.SharePrefenceUtil;

import java.util.List;

public class Attention extends BaseActivity_NoBar {
	ListView attention_list;
	ImageView cat_src, caterory_back, tuan_sc, tuan_bg, tuan_br;
	DisplayImageOptions options;
	TextView user_title;
	LayoutInflater factory;
	List<Member> list_member;
	UserAdapter uAdapter;
	/**
	 * The defaults of status (0) and canDelete (true) apply when the intent leaves them out, which
	 * gives the signed-in user's own follow list.
	 */
	int status = 0;
	AsyncHttpClient client = new AsyncHttpClient();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	String url;
	boolean canDelete = true;
	String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention);
		factory = getLayoutInflater();
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading().cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
		Intent intent = getIntent();
		status = intent.getIntExtra("status", status);
		canDelete = intent.getBooleanExtra("canDelete", canDelete);
		// id is read in every case but only used when canDelete is false.
		id = intent.getStringExtra("id");
		// Example: status 0 with canDelete false gives Constant.getAtten plus id, and status 1
		// with canDelete true gives Constant.getFin plus the signed-in user's ID.
		if (status == 0) {
			if (canDelete)
				url = Constant.getAtten + SharePrefenceUtil.getUserID(this);
			else
				url = Constant.getAtten + id;
		} else {
			if (canDelete)
				url = Constant.getFin + SharePrefenceUtil.getUserID(this);
			else
				url = Constant.getFin + id;
		}
		initView();
		initUI();
		showProgress("正在加载数据...");
		// The request is sent after initUI so that uAdapter exists when onSuccess notifies it.
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				// The parsed list replaces list_member as a whole rather than being appended to
				// it.
				list_member = JsonParser.getMemberList(content);
				uAdapter.notifyDataSetChanged();
				finishProgress();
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

	private void initUI() {

		attention_list = (ListView) findViewById(R.id.attention_list);
		uAdapter = new UserAdapter();
		attention_list.setAdapter(uAdapter);
		attention_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> p, View v, int position, long arg3) {
				// The member is looked up by list position in list_member, and only the member ID
				// is passed on.
				Member member = list_member.get(position);
				Intent oi = new Intent(Attention.this, OtherPeopleInfo.class);
				oi.putExtra("id", member.getMember_Id());
				startActivity(oi);
			}
		});
	}

	private void initView() {
		user_title = (TextView) findViewById(R.id.user_title);
		if (status == 0) {
			if (canDelete)
				user_title.setText("关注");
			else
				user_title.setText("TA的关注");
		} else {
			if (canDelete)
				user_title.setText("粉丝");
			else
				user_title.setText("TA的粉丝");
		}
		caterory_back = (ImageView) findViewById(R.id.caterory_back);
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
		cat_src.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch crc");
				return true;
			}
		});

		tuan_sc = (ImageView) findViewById(R.id.tuan_sc);
		// The search button stays visible only on the signed-in user's own follow list, meaning
		// status 0 with canDelete true.
		if (status != 0 || !canDelete)
			tuan_sc.setVisibility(View.GONE);
		// The touch is passed on to tuan_bg, and returning false lets the click listener still
		// open SearchUser; tuan_bg is assigned just below, before any touch can arrive.
		tuan_sc.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch ca");
				tuan_bg.onTouchEvent(event);
				return false;
			}
		});
		tuan_sc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in_search = new Intent(Attention.this, SearchUser.class);
				startActivity(in_search);
			}
		});
		tuan_bg = (ImageView) findViewById(R.id.tuan_bg);
		// Returning true makes tuan_bg consume every touch it receives.
		tuan_bg.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count is 0 until the response arrives, because list_member is null until then.
			return list_member == null ? 0 : list_member.size();
		}

		@Override
		public Object getItem(int position) {
			return list_member.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			view = (view == null ? factory.inflate(R.layout.mermber, null) : view);
			TextView tv = (TextView) view.findViewById(R.id.user_at);
			tv.setText(list_member.get(position).getMember_Nick_Name());
			final ImageView user_img = (ImageView) view.findViewById(R.id.user_img);
			// The default avatar is set again on every bind, so a recycled row shows it rather
			// than the previous member's picture while the new one loads. With
			// resetViewBeforeLoading, the loader also clears the image content before each load.
			user_img.setBackgroundResource(R.drawable.default_avatar);
			imageLoader.displayImage(list_member.get(position).getMember_Avatar(), user_img, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				// A failed load changes nothing, so the default avatar background stays.
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@SuppressWarnings("deprecation")
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The avatar is applied as the view's background as well as its image content.
					user_img.setBackgroundDrawable(new BitmapDrawable(loadedImage));
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			return view;
		}

	}
}
