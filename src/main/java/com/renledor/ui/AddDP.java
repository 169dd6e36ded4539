/*
 * Lets a logged-in member rate and review a goods item identified by the id and name in the
 * launching Intent. Submit checks the rating and the text, opens UserLogin if no one is logged in,
 * and otherwise shows a progress and posts the review with AsyncHttpClient. A status of 200 or 400
 * sets the static refresh flag and closes the page.
 */
package com.renledor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renledor.R;
import com.renledor.constant.Constant;
import com.renledor.util.SharePrefenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDP extends BaseActivity_NoBar {

	// 商品Id
	int goods_Id;
	String goods_name;
	// 五角星
	RatingBar ratingBar;
	// 反馈意见
	EditText fkyj;
	EditText rj;

	ImageView caterory_back;
	ImageView cat_src;

	AsyncHttpClient client = new AsyncHttpClient();

	TextView submit_tv;

	public static boolean refresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adddp);
		Intent intent = getIntent();
		// A missing goods_Id extra becomes 0.
		goods_Id = intent.getIntExtra("goods_Id", 0);
		goods_name = intent.getStringExtra("goods_name");
		initView();
		initUI();
	}

	private void initUI() {
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		fkyj = (EditText) findViewById(R.id.fkyj);
		rj = (EditText) findViewById(R.id.lxfs);
		submit_tv = (TextView) findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A rating and non-blank review text are required. rj may be empty.
				if (ratingBar.getRating() == 0) {
					showToast("请打分");
				} else if (fkyj.getText().toString().trim().equals("")) {
					showToast("请输入评价");
				} else {
					// When not logged in, UserLogin opens while this form keeps its input; nothing
					// is sent until submit is tapped again.
					if (SharePrefenceUtil.checkLogin(AddDP.this)) {
						showProgress("添加点评中...");
						RequestParams params = new RequestParams();
						params.put("member_Id",
								SharePrefenceUtil.getUserID(AddDP.this));
						params.put("comment_Content", fkyj.getText().toString());
						params.put("goods_Id", goods_Id + "");
						params.put("goods_name", goods_name);
						// An empty rj is sent as comment_price "0". rj is not trimmed, so
						// whitespace is sent as typed.
						if(rj.getText().toString().equals("")){
							params.put("comment_price", "0");
						}else{
							params.put("comment_price", rj.getText().toString());
						}
						// The float rating is sent as its string form, so three stars becomes
						// "3.0".
						params.put("comment_code", ratingBar.getRating() + "");
						client.post(AddDP.this, Constant.addDP, params,
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(String content) {
										finishProgress();
										try {
											JSONObject jo = new JSONObject(
													content);
											String status = jo
													.optString("status");
											// Both 200 and 400 count as success. Any other status,
											// including a missing one that optString turns into
											// "", shows the failure toast and keeps the page open
											// for another try.
											if (status.equals("200") || status.equals("400")) {
												showToast("点评成功");
												// Static flag; MerchanInfo clears it when it opens and when it reloads.
												refresh = true;
												finish();
											} else {
												showToast("网络错误，点评失败");
											}
										} catch (JSONException e) {
											// A non-JSON reply reports the failure. The progress
											// has already closed and the page stays open.
											e.printStackTrace();
											showToast("网络错误，点评失败");
										}

										// super.onSuccess runs after either branch, including
										// after finish() on success.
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
					} else {
						Intent intent_login = new Intent(AddDP.this,
								UserLogin.class);
						startActivity(intent_login);
					}
				}
			}
		});
	}

	private void initView() {
		// topbar
		caterory_back = (ImageView) findViewById(R.id.caterory_back);
		caterory_back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch ca");
				// Returning false after passing the event on lets the click listener below run
				// finish().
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
}
