/*
 * Lists the merchants for the logged-in member, fetched from Constant.getAllListUserByMember with
 * the user id appended, with each row's avatar, name and unread badge. onCreate loads the list
 * behind a progress. Tapping a row opens MerchanContentActivity and sets change, so onResume
 * fetches again on return. The adapter reads listCompany directly and shows no rows until the
 * first reply assigns it.
 */
package com.renledor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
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
import com.renledor.entity.CompanyEntity;
import com.renledor.util.SharePrefenceUtil;

import java.util.List;

/**
 * 全部商家
 */
public class AllMerchanActivity extends BaseActivity_NoBar {

	ListView merchanList;

	List<CompanyEntity> listCompany;

	AsyncHttpClient client;

	FocusMerchanAdapter fmAdapter;

	ImageView caterory_back;
	ImageView cat_src;

	boolean change = false;

	ImageLoader imageLoader = ImageLoader.getInstance();

	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_merchan);
		// Avatars are cached on disc, subsampled by an integer factor, decoded as RGB_565 and
		// faded in over 300 ms; resetViewBeforeLoading clears a recycled row's old avatar first.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		client = new AsyncHttpClient();
		showProgress("正在加载数据...");
		// The request starts before initUI creates fmAdapter; its reply arrives through the
		// library's handler after onCreate has returned, by which time the adapter exists.
		client.get(Constant.getAllListUserByMember
				+ SharePrefenceUtil.getUserID(AllMerchanActivity.this),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						finishProgress();
						// The whole list is replaced and the adapter is told to redraw; getCount
						// returns 0 while listCompany is null.
						listCompany = CompanyEntity.getCompanyList(content);
						fmAdapter.notifyDataSetChanged();
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						finishProgress();
						showToast("网络错误,获取数据失败");
						super.onFailure(error, content);
					}
				});
		initViewTop();
		initUI();
	}

	@Override
	protected void onResume() {
		// change is set only by a row tap, so the first onResume after onCreate does not fetch
		// twice. This refetch shows no progress, and a failure leaves change true, so the next
		// resume tries again.
		if (change) {
			client.get(Constant.getAllListUserByMember
					+ SharePrefenceUtil.getUserID(this),
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							listCompany = CompanyEntity.getCompanyList(content);
							fmAdapter.notifyDataSetChanged();

							change = false;
							super.onSuccess(content);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							showToast("网络错误,获取数据失败");
							super.onFailure(error, content);
						}
					});
		}
		super.onResume();
	}

	private void initUI() {
		merchanList = (ListView) findViewById(R.id.merchanList);
		fmAdapter = new FocusMerchanAdapter();
		merchanList.setAdapter(fmAdapter);
		merchanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Set before leaving so that coming back from the detail page reloads the list in
				// onResume.
				change = true;
				Intent intent_content = new Intent(AllMerchanActivity.this,
						MerchanContentActivity.class);
				// position indexes listCompany directly; getItemId likewise returns the position
				// itself.
				intent_content.putExtra("merchanName", listCompany.get(position)
						.getUser_Name());
				intent_content.putExtra("userId", listCompany.get(position)
						.getUser_Id());
				intent_content.putExtra("userImg", listCompany.get(position)
						.getUser_adver());
				startActivity(intent_content);
			}
		});

	}

	private void initViewTop() {
		// topbar
		caterory_back = (ImageView) findViewById(R.id.caterory_back);
		caterory_back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch ca");
				cat_src.onTouchEvent(event);
				return false;
			}
		});

		caterory_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		cat_src = (ImageView) findViewById(R.id.cat_src);
		cat_src.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch crc");
				return true;
			}
		});
		// topbar end
	}

	class FocusMerchanAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView can draw before any data arrives.
			return listCompany == null ? 0 : listCompany.size();
		}

		@Override
		public Object getItem(int position) {
			return listCompany.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a reused convertView keeps its old children, and each field below
			// is set again for the new position.
			if (convertView == null) {
				convertView = View.inflate(AllMerchanActivity.this,
						R.layout.focus_metchan_item, null);
			}
			final ImageView merchan_avatar_iv = (ImageView) convertView
					.findViewById(R.id.merchan_avatar_iv);
			TextView merchan_nick_tv = (TextView) convertView
					.findViewById(R.id.merchan_nick_tv);
			// On failure the app icon stands in for the avatar; on completion the loaded bitmap is
			// set on the captured image view.
			imageLoader.displayImage(listCompany.get(position).getUser_adver(),
					merchan_avatar_iv, options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							merchan_avatar_iv
									.setImageResource(R.drawable.app);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							merchan_avatar_iv.setImageBitmap(loadedImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
			merchan_nick_tv.setText(listCompany.get(position).getUser_Name());
			// 消息标记
			TextView sns_msg_content_tv = (TextView) convertView
					.findViewById(R.id.sns_msg_qm);
			// Only an isRead of "Y" shows the badge with noreadCount; any other value hides it,
			// which also clears a badge left on a recycled row.
			if (listCompany.get(position).getIsRead().equals("Y")) {
				sns_msg_content_tv.setText(listCompany.get(position)
						.getNoreadCount());
				sns_msg_content_tv.setVisibility(View.VISIBLE);
			} else {
				sns_msg_content_tv.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
