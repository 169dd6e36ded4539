/*
 * Feedback screen where the user enters a suggestion and an email contact. Submitting posts both
 * to the feedback endpoint and closes the screen when the server reports success. A back icon
 * closes the screen and passes its touches on to a second image.
 */
package com.renledor.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renledor.R;
import com.renledor.constant.Constant;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFeedBack extends BaseActivity_NoBar {

	ImageView caterory_back;
	ImageView cat_src;

	EditText fkyj;
	EditText lxfs;
	TextView submit_tv;

	AsyncHttpClient client = new AsyncHttpClient();
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_feekback);
		initView();
		initUI();
	}

	private void initUI() {
		fkyj = (EditText) findViewById(R.id.fkyj);
		lxfs = (EditText) findViewById(R.id.lxfs);
		submit_tv = (TextView) findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks run in order and stop at the first failure, first an empty suggestion,
				// then a contact that fails isEmail; a request is sent only when both pass.
				if (fkyj.getText().toString().trim().equals("")) {
					showToast("请输入您的反馈建议");
				}else if (!isEmail(lxfs.getText().toString().trim())) {
					showToast("请填写正确的联系方式");
				}else {
					showProgress("正在提交数据...");
					RequestParams params = new RequestParams();
					params.put("feedback_Email", lxfs.getText().toString().trim());
					params.put("feedback_Content", fkyj.getText().toString().trim());
					// Sends the fields as feedback_Email and feedback_Content; the progress
					// indicator is cleared on both the success and the failure path.
					client.post(Constant.fankui, params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							
							finishProgress();
							try {
								JSONObject object = new JSONObject(content);
								// Success means status is the string "200". A missing status gives
								// "" from optString and counts as failure, and a body that is not
								// JSON shows a network error.
								if (object.optString("status").equals("200")) {
									showToast("反馈成功");
									finish();
								}else {
									showToast("反馈失败");
								}
							} catch (JSONException e) {
								showToast("网络错误");
								e.printStackTrace();
							}
							
							
							super.onSuccess(content);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							
							finishProgress();
							showToast("网络错误");
							
							super.onFailure(error, content);
						}
					});
				}
			}
		});
	}

	private void initView() {
		caterory_back = (ImageView) findViewById(R.id.caterory_back);
		// Returning false lets the click listener below still fire, while the same event is also
		// fed to cat_src.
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
		// Consumes touches that land directly on cat_src; events forwarded from caterory_back call
		// onTouchEvent directly and bypass this listener.
		cat_src.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch crc");
				return true;
			}
		});
	}
}
