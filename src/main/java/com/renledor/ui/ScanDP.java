/*
 * Lists comments fetched from the server: either those a member wrote or those on an entity,
 * depending on the status_dp extra. onCreate builds the URL from that extra and the id extra,
 * shows a loading dialog and starts the request. On success the body is parsed into list_comm, and
 * only then does the list view get its adapter, so the adapter never reads an unset list. In
 * member mode, when canDelete allows it, tapping a row asks for confirmation and sends a delete
 * request, and the row is removed only on a successful reply. Entity-mode rows show the
 * commenter's name and avatar, and tapping the avatar opens that member's profile.
 */
package com.renledor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.RatingBar;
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
import com.renledor.entity.Comment;
import com.renledor.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanDP extends BaseActivity_NoBar {
	/**
	 * 0 selects a member's comments, where rows show the goods name and can be deleted. Any other
	 * value selects an entity's comments.
	 */
	int status_dp = 0;
	String id;
	ImageView cat_src, caterory_back;
	ListView all_list_dp;
	List<Comment> list_comm;
	AsyncHttpClient client;
	String url = "";
	LayoutInflater factory;
	DPAdapter dAdapter;
	/**
	 * False blocks deletion in member mode and changes the header to the other-person title.
	 */
	boolean canDelete = true;
	TextView dpxq;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alldp);
		// 图片异步下载器
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
				.cacheOnDisc()// 设置下载到本地磁盘缓存策略
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))// 设置渐现效果
				.build();
		// 获取intent
		Intent intent = getIntent();
		// 取出意图里面的相应数据
		id = intent.getStringExtra("id");
		// Missing extras keep the field defaults: member mode, with deletion allowed.
		status_dp = intent.getIntExtra("status_dp", status_dp);
		canDelete = intent.getBooleanExtra("canDelete", canDelete);
		// 获取点评列表
		client = new AsyncHttpClient();
		if (status_dp == 0) {
			url = Constant.findCommentByMemberId + id;
		} else {
			url = Constant.findCommentEntity + id;
		}
		showProgress("正在加载数据...");
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				finishProgress();
				// Each mode's response body is parsed by its own Comment parser.
				if (status_dp != 0) {
					list_comm = Comment.getCommentList(content);
				} else {
					list_comm = Comment.getCommentListMy(content);
				}
				initUI();
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				finishProgress();
				showToast("网络错误");
				super.onFailure(error, content);
			}

		});
		// The response handler is called back later on this thread, so factory is set before
		// getView first needs it, even though it is assigned after the request starts.
		factory = getLayoutInflater();
		initView();
	}

	private void initUI() {
		all_list_dp = (ListView) findViewById(R.id.all_list_dp);
		dAdapter = new DPAdapter();
		all_list_dp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The Comment object is captured so that a later successful delete removes it by
				// object, not by a position that may have shifted.
				final Comment comment = list_comm.get(position);
				final String commentId = comment.getComment_Id();
				// Only member mode reacts to taps; in entity mode a row tap does nothing.
				if (0 == status_dp) {
					if (!canDelete) {
						return;// 不能删除其他人的点评
					}
					AlertDialog alertDialog = new AlertDialog.Builder(ScanDP.this)
							.setMessage("确认要删除点评吗?")
							.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The delete request appends the comment id to the
											// endpoint, the same way the list URL appends the id
											// extra.
											client.get(Constant.deleteUserDP
													+ commentId,
													new AsyncHttpResponseHandler() {

														@Override
														public void onSuccess(
																String content) {
															try {
																JSONObject jo = new JSONObject(
																		content);
																// The row is removed only when isSuccessTD accepts
																// the body and the "status" field is "200". Any
																// other body, JSON or not, reports the failure, and
																// the list stays as it is.
																if (StringUtils
																		.isSuccessTD(content)) {
																	String status = jo
																			.optString("status");
																	if (status
																			.equals("200")) {
																		showToast("删除成功");
																		list_comm.remove(comment);
																		dAdapter.notifyDataSetChanged();
																	} else {
																		showToast("网络错误，删除失败");
																	}
																} else {
																	showToast("网络错误，删除失败");
																}
															} catch (JSONException e) {
																e.printStackTrace();
																showToast("网络错误，删除失败");
															}
															// The toast for the outcome is shown before the base
															// handler runs.
															super.onSuccess(content);
														}

														@Override
														public void onFailure(
																Throwable error,
																String content) {
															showToast("网络错误，删除失败");
															super.onFailure(
																	error,
																	content);
														}

													});
										}
									}).setNegativeButton("取消", null).create();
					alertDialog.show();// 显示弹出的对话框
				}
			}
		});
		all_list_dp.setAdapter(dAdapter);
	}

	private void initView() {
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

			@Override
			public void onClick(View arg0) {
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
		dpxq = (TextView) findViewById(R.id.dpxq);
		if (status_dp == 0 && !canDelete) {
			dpxq.setText("TA的点评");
		}
	}

	/**
	 * Reads list_comm directly, so any change to the list must be followed by
	 * notifyDataSetChanged, as the delete path does.
	 */
	class DPAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_comm.size();
		}

		@Override
		public Object getItem(int position) {
			return list_comm.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just its position; no stable id is used.
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Recycled rows are reused as they are, so every field below is set again on each
			// bind.
			if (view == null) {
				view = factory.inflate(R.layout.all_dp_item, null);
			}
			TextView userName = (TextView) view.findViewById(R.id.userName);
			final ImageView dp_u_img = (ImageView) view
					.findViewById(R.id.dp_u_img);
			// The listener is set again on each bind so it captures this row's position, not the
			// position of the row the view was recycled from.
			dp_u_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent oi = new Intent(ScanDP.this,
							OtherPeopleInfo.class);
					oi.putExtra("id", list_comm.get(position).getMember_Id());
					startActivity(oi);
				}
			});
			if (status_dp == 0) {
				userName.setText(list_comm.get(position).getGoods_name());
				dp_u_img.setVisibility(View.GONE);
			} else {
				userName.setText(list_comm.get(position).getMemberName());
				// The literal string "null" means there is no image, and loading is skipped. A
				// recycled row shows the default avatar until, or instead of, this commenter's.
				dp_u_img.setBackgroundResource(R.drawable.default_avatar);
				if (!list_comm.get(position).getMemberimage().equals("null")) {
					imageLoader.displayImage(list_comm.get(position)
							.getMemberimage(), dp_u_img, options,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									dp_u_img.setImageBitmap(null);
									// The loaded bitmap is drawn as the view's background, and the
									// foreground image is cleared so that only the background
									// shows.
									dp_u_img.setBackgroundDrawable(new BitmapDrawable(
											loadedImage));
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}
							});
				}
			}

			RatingBar merchan_fensu = (RatingBar) view
					.findViewById(R.id.merchan_fensu);
			// The comment's code is shown as the star rating.
			merchan_fensu.setRating((float) list_comm.get(position).getComment_code());
			TextView userrj = (TextView) view.findViewById(R.id.userrj);
			// The price is truncated before the test, so 0.5 counts as 0 and leaves the text
			// empty, while 12.5 shows in full.
			if ((int) list_comm.get(position).getComment_price() != 0) {
				userrj.setText("人均: ￥"
						+ list_comm.get(position).getComment_price());
			} else {
				userrj.setText("");
			}
			TextView pfsj = (TextView) view.findViewById(R.id.pfsj);
			// The stored comment date is turned into a Date and then formatted by dateToString.
			Date date = new Date(list_comm.get(position).getComment_Date());
			pfsj.setText(dateToString(date));
			TextView pflr = (TextView) view.findViewById(R.id.pflr);
			pflr.setText(list_comm.get(position).getComment_Content());
			return view;
		}
	}

	public String dateToString(Date date) {
		// A new formatter is made on each call and uses the device's default time zone, giving a
		// year-month-day string.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}
}
