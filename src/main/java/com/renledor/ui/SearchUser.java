/*
 * Searches members by nickname and lets the user follow one of the results. Tapping startSearch
 * posts the trimmed text to the search endpoint and swaps the parsed result into list_member, the
 * list that UserAdapter reads on every call. Tapping a row asks for confirmation, then sends a GET
 * carrying the current user's ID and the chosen member's ID, and shows a toast based on the
 * reply's status. onCreate builds the image options before initUI, so getView finds them set when
 * rows are drawn.
 */
package com.renledor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.renledor.entity.Member;
import com.renledor.util.JsonParser;
import com.renledor.util.SharePrefenceUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchUser extends BaseActivity_NoBar {
	ImageView startSearch;
	UserAdapter uAdapter;
	EditText search;
	List<Member> list_member;
	ListView searchList;
	LayoutInflater factory;

	ImageView caterory_back;
	ImageView cat_src;

	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		factory = this.getLayoutInflater();
		// Images are reset before each load and cached on disk. They are subsampled by integer
		// factors and decoded as RGB_565, which takes 2 bytes per pixel instead of 4 for
		// ARGB_8888. Each one fades in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		initView();

		initUI();
	}

	private void initUI() {
		search = (EditText) findViewById(R.id.search);
		search.setHint("用户名");
		startSearch = (ImageView) findViewById(R.id.startSearch);
		startSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String content = search.getText().toString().trim();
				// Trimming first means input made only of spaces also counts as empty, so no
				// request is sent.
				if (content.equals("")) {
					showToast("请输入您要搜索的关键字");
				} else {
					showProgress("正在搜索中...");
					RequestParams params = new RequestParams();
					params.put("member_Nick_Name", content);
					// client is a field initializer, so it already exists when this listener runs,
					// even though it is declared lower in the class.
					client.post(Constant.searchUser, params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(String content) {
									finishProgress();
									// The whole list reference is replaced rather than appended
									// to. notifyDataSetChanged then makes the adapter re-read
									// list_member for both the count and the rows.
									list_member = JsonParser
											.getMemberList(content);
									uAdapter.notifyDataSetChanged();
									super.onSuccess(content);
								}

								@Override
								public void onFailure(Throwable error,
										String content) {
									showToast("网络错误");
									finishProgress();
									super.onFailure(error, content);
								}

							});
				}

			}
		});
		searchList = (ListView) findViewById(R.id.searchList);
		uAdapter = new UserAdapter();
		searchList.setAdapter(uAdapter);
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// The clicked position indexes list_member directly, in the same order the adapter
				// used to draw the rows.
				final Member member = list_member.get(position);
				new AlertDialog.Builder(SearchUser.this)
				.setTitle("添加关注")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgress("添加中...");
						// The URL is built by plain concatenation. For user ID 12 and member ID 34
						// it becomes Constant.insertAtten + "12&atten_member_id=34", so the prefix
						// must end exactly where the user ID value belongs.
						StringBuilder sb = new StringBuilder();
						sb.append(Constant.insertAtten);
						sb.append(SharePrefenceUtil.getUserID(SearchUser.this));
						sb.append("&atten_member_id=");
						sb.append(member.getMember_Id());
						client.get(sb.toString(), new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								finishProgress();
								try {
									JSONObject json = new JSONObject(content);
									String status = json.optString("status");
									// status is compared as a string. Only "200" counts as
									// success. A missing field gives "" from optString and shows
									// the failure toast, while a body that is not JSON falls into
									// the catch and shows the network error toast.
									if(status.equals("200")){
										showToast("关注成功");
									}else{
										showToast("关注失败");
									}
								} catch (JSONException e) {
									showToast("网络错误");
									e.printStackTrace();
								}
								super.onSuccess(content);
							}

							@Override
							public void onFailure(Throwable error,
									String content) {
								finishProgress();
								showToast("网络错误");
								super.onFailure(error, content);
							}
							
						});
					}
				}).setNegativeButton("取消", null)
				.create().show();
			}
		});
	}

	AsyncHttpClient client = new AsyncHttpClient();

	class UserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Before the first search list_member is null, so the list shows no rows.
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
		public View getView(int pos, View convertView, ViewGroup arg2) {
			// A recycled row is reused and only refilled. The mermber layout is inflated only when
			// there is no view to reuse.
			View v = convertView;
			if (v == null) {
				v = factory.inflate(R.layout.mermber, null);
			}
			TextView tv = (TextView) v.findViewById(R.id.user_at);
			tv.setText(list_member.get(pos).getMember_Nick_Name());
			final ImageView user_img = (ImageView) v.findViewById(R.id.user_img);
			// The default avatar is set on every bind, so a recycled row does not keep the
			// previous member's picture while the new one loads. On completion the loaded bitmap
			// also replaces this background.
			user_img.setBackgroundResource(R.drawable.default_avatar);
			imageLoader.displayImage(list_member.get(pos)
					.getMember_Avatar(), user_img, options, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					user_img.setBackgroundDrawable(new BitmapDrawable(
							loadedImage));
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});

			return v;
		}

	}

	private void initView() {
		caterory_back = (ImageView) findViewById(R.id.caterory_back);
		// The touch is handed to cat_src's own onTouchEvent, which bypasses cat_src's touch
		// listener, since that listener only runs through dispatchTouchEvent. Returning false lets
		// the back view carry on with its normal handling, so the click listener below still
		// finishes the activity.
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
		// Returning true consumes touches that land directly on cat_src, so its default touch
		// handling never runs for them.
		cat_src.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch crc");
				return true;
			}
		});
	}
}
