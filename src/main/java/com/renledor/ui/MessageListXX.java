/*
 * Shows the signed-in user's list of received comments and lets the user clear them. onCreate
 * requests all messages for the user ID kept in shared preferences and parses the reply into
 * listMessageList, which MessageListAdapter renders. Each row shows the sender name, the text with
 * emoticon codes swapped for images, a relative age, an avatar and the first attached image. A
 * receiver registered for Constant.action_pl either unregisters itself or confirms and calls the
 * clear-all endpoint. listMessageList is shared by the adapter, the row click listener and the
 * receiver, and stays null until the first successful reply.
 */
package com.renledor.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.renledor.entity.MessageListEntity;
import com.renledor.util.ExpressionUtil;
import com.renledor.util.SharePrefenceUtil;

import java.util.Date;
import java.util.List;

public class MessageListXX extends BaseActivity_NoBar {

	ListView sns_msg_list;
	TextView sns_msg_empty_view;
	ImageLoader imageLoader;

	MessageListAdapter mlAdapter;

	/**
	 * Null until the first fetch succeeds; getCount treats null as an empty list.
	 */
	List<MessageListEntity> listMessageList;

	AsyncHttpClient client;

	/**
	 * Set to null once the receiver unregisters itself, so onDestroy can tell it is already gone.
	 */
	ClearAll caReceive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_msg_ui_xx);
		client = new AsyncHttpClient();
		imageLoader = ImageLoader.getInstance();
		// Must run before the request is sent, because the response callbacks use mlAdapter and
		// sns_msg_empty_view.
		initUI();

		caReceive = new ClearAll();
		IntentFilter ClearFilter = new IntentFilter(Constant.action_pl);
		registerReceiver(caReceive, ClearFilter);
		
		
		// The progress indicator stays up until one of the two callbacks below dismisses it.
		showProgress("正在加载数据...");
		client.get(Constant.getAllMessage+SharePrefenceUtil.getUserID(this),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						finishProgress();
						listMessageList = MessageListEntity
								.getMessageList(content);
						// A null or empty result only reveals the empty view; the list view itself
						// stays visible.
						if (listMessageList==null||listMessageList.size()==0) {
							sns_msg_empty_view.setVisibility(View.VISIBLE);
						}
						// The adapter reads listMessageList directly, so this refresh is what
						// makes the new data appear.
						mlAdapter.notifyDataSetChanged();
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						finishProgress();
						showToast("网络错误,获取数据失败");
						super.onFailure(error, content);
					}

				});

		// Its reply is ignored, and it is not ordered against the first request.
		client.get(Constant.readAll+SharePrefenceUtil.getUserID(this),
				new AsyncHttpResponseHandler());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The receiver may already have unregistered itself and nulled this field.
		if (caReceive != null) {
			this.unregisterReceiver(caReceive);
		}
		super.onDestroy();
	}

	private void initUI() {
		sns_msg_list = (ListView) this.findViewById(R.id.sns_msg_list);

		mlAdapter = new MessageListAdapter();
		sns_msg_list.setAdapter(mlAdapter);

		sns_msg_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent info_intent = new Intent(MessageListXX.this,
						 SingleMessageActivity.class);
				// position indexes listMessageList directly; the comment's getNewcirl_id value is
				// passed on as the "circleID" extra.
				info_intent.putExtra("circleID", listMessageList.get(position).getComment().getNewcirl_id());
				MessageListXX.this.startActivity(info_intent);

			}

		});
		sns_msg_empty_view = (TextView) this.findViewById(R.id.sns_msg_empty_view);
	}

	class ClearAll extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Three cases: a "des" extra equal to "true" unregisters, an empty or missing list
			// shows a notice, and anything else asks before clearing.
			if (intent.getStringExtra("des") != null
					&& intent.getStringExtra("des").equals("true")) {
				unregisterReceiver(caReceive);
				// already unregistered, so onDestroy must not unregister again
				caReceive = null;
			} else if (listMessageList == null||listMessageList.size() == 0) {
				showToast("暂无评论");
			} else {
				// The dialog is built on the parent activity's context, not on this activity's.
				new AlertDialog.Builder(MessageListXX.this.getParent()).setTitle(
						"删除评论")
						.setMessage("\n删除所有评论?\n")
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										client.get(
												Constant.clearALL
														+ SharePrefenceUtil
																.getUserID(MessageListXX.this),
												new AsyncHttpResponseHandler() {

													@Override
													public void onSuccess(
															String content) {
														// Only a successful reply clears the local list and
														// swaps the list view for the empty view; a failed
														// request changes nothing.
														sns_msg_empty_view
																.setVisibility(View.VISIBLE);
														listMessageList.clear();
														sns_msg_list
																.setVisibility(View.GONE);
														mlAdapter
																.notifyDataSetChanged();
														super.onSuccess(content);
													}

													@Override
													public void onFailure(
															Throwable error,
															String content) {
														super.onFailure(error,
																content);
													}
												});

									}
								}).setNegativeButton("取消", null).create()
						.show();
			}
		}

	}

	class MessageListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listMessageList==null?0:listMessageList.size();
		}

		@Override
		public Object getItem(int position) {
			return listMessageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable IDs, so the position is the ID.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Rows are recycled, so every view below is set on each call, including the avatar and
			// image backgrounds in both branches.
			if (convertView == null) {
				convertView = View.inflate(MessageListXX.this,
						R.layout.sns_msg_item, null);
			}

			final ImageView sns_msg_avatar_iv = (ImageView) convertView
					.findViewById(R.id.sns_msg_avatar_iv);
			TextView sns_msg_nick_tv = (TextView) convertView
					.findViewById(R.id.sns_msg_nick_tv);
			TextView sns_msg_content_tv = (TextView) convertView
					.findViewById(R.id.sns_msg_content_tv);
			TextView sns_msg_time_tv = (TextView) convertView
					.findViewById(R.id.sns_msg_time_tv);
			final ImageView sns_msg_iv = (ImageView) convertView
					.findViewById(R.id.sns_msg_iv);

			final TextView sns_msg_tv = (TextView) convertView
					.findViewById(R.id.sns_msg_tv);

			sns_msg_nick_tv.setText(listMessageList.get(position).getComment()
					.getFromName());

			// Matches the codes f000 to f099 and f100 to f142.
			String zhengze = "f0[0-9]{2}|f1[0-3][0-9]|f14[0-2]"; // 正则表达式，用来判断消息内是否有表情
			// The plain text goes in first, so it stays visible if the emoticon conversion throws
			// one of the three exceptions caught below.
			sns_msg_content_tv.setText(listMessageList.get(position).getComment().getContext());
			try {
				SpannableString spannableString = ExpressionUtil
						.getExpressionString(MessageListXX.this,
								listMessageList.get(position).getComment()
										.getContext(), zhengze);
				sns_msg_content_tv.setText(spannableString);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} // 利用表情替换文字

			// Timestamps are in milliseconds, as Date.getTime() returns.
			long startTime = listMessageList.get(position).getComment()
					.getMess_date(); // 开始时间
			long nowTime = new Date().getTime();
			System.err.println("" + startTime+"---"+nowTime+"---"+position);

			// Integer division picks the largest whole unit: a gap of 90,000,000 ms is 1 day,
			// 7,200,000 ms is 2 hours, and 150,000 ms is 2 minutes. Any gap under 60,000 ms shows
			// 0 minutes.
			if ((nowTime - startTime) / (86400000) >= 1) {
				sns_msg_time_tv.setText((int) ((nowTime - startTime) / (86400000))+"天前");
			} else if ((nowTime - startTime) / (3600000) >= 1) {
				sns_msg_time_tv.setText((int) ((nowTime - startTime) / (3600000))+"小时前");
			} else {
				sns_msg_time_tv.setText((int) ((nowTime - startTime) / (60000))+"分钟前");
			}
			// An avatar is loaded only when the URL is non-null, not the literal string "null",
			// and not empty; any other value gets the placeholder background.
			if (listMessageList.get(position).getMemberUrl()!=null&&!listMessageList.get(position).getMemberUrl().equals("null")&&!listMessageList.get(position).getMemberUrl().equals("")) {
				

			imageLoader.displayImage(listMessageList.get(position).getMemberUrl(),
					sns_msg_avatar_iv, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							// The bitmap is cleared and the avatar is drawn as the background,
							// whether the load succeeded or failed.
							sns_msg_avatar_iv.setImageBitmap(null);
							sns_msg_avatar_iv
									.setBackgroundResource(R.drawable.mini_avatar_shadow);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap loadedImage) {
							sns_msg_avatar_iv.setImageBitmap(null);
							sns_msg_avatar_iv
									.setBackgroundDrawable(new BitmapDrawable(
											loadedImage));

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});
			
			}else {
				sns_msg_avatar_iv
				.setBackgroundResource(R.drawable.mini_avatar_shadow);
			}
			// Only the first image in the list is shown. The loader targets sns_msg_iv, but both
			// listeners paint their result onto sns_msg_tv's background.
			if (listMessageList.get(position).getImgList()!=null&&listMessageList.get(position).getImgList().size()>=1) {
				
				imageLoader.displayImage(listMessageList.get(position).getImgList().get(0), sns_msg_iv,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {

							}

							@SuppressWarnings("deprecation")
							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
								sns_msg_tv
										.setBackgroundColor(getResources()
												.getColor(
														R.color.sns_loading_img));
							}

							@SuppressWarnings("deprecation")
							@Override
							public void onLoadingComplete(String arg0, View arg1,
									Bitmap loadedImage) {
								sns_msg_tv
										.setBackgroundDrawable(new BitmapDrawable(
												loadedImage));
							}

							@Override
							public void onLoadingCancelled(String arg0, View arg1) {

							}
						});
				
			}else {
				// With no images, the same fill color as a failed load is used.
				sns_msg_tv.setBackgroundColor(getResources().getColor(
						R.color.sns_loading_img));
			}
			

			return convertView;
		}

	}

}
