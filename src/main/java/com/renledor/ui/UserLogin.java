/*
 * Login screen that validates the phone number, the password and the agreement box, then posts the
 * credentials. When the response parses to a member, it is stored in the application and in
 * preferences and the screen closes. A register link opens RegActivity, and the back icon closes
 * the screen.
 */
package com.renledor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renledor.R;
import com.renledor.constant.Constant;
import com.renledor.entity.Member;
import com.renledor.util.JsonParser;
import com.renledor.util.SharePrefenceUtil;

public class UserLogin extends BaseActivity_NoBar {
	ImageView caterory_back;
	ImageView cat_src;

	TextView reg_tv;// 注册
	EditText login_phone;// 手机号
	EditText login_mm;// 密码
	CheckBox check_xieyi;// 同意用户协议
	TextView login_tv;// 登录

	/**
	 * Filled from the login response; it is null after a response that JsonParser cannot turn into
	 * a member.
	 */
	Member member;
	UILApplication application;
	AsyncHttpClient client = new AsyncHttpClient();
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		// Assumes getApplication() returns a UILApplication; otherwise this cast throws
		// ClassCastException.
		application=(UILApplication) getApplication();
		initView();
		initUI();
	}

	private void initUI() {
		reg_tv = (TextView) findViewById(R.id.reg_tv);
		reg_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent reg_intent = new Intent(UserLogin.this,
						RegActivity.class);
				startActivity(reg_intent);
			}
		});

		login_phone = (EditText) findViewById(R.id.login_phone);
		login_mm = (EditText) findViewById(R.id.login_mm);
		check_xieyi = (CheckBox) findViewById(R.id.check_xieyi);

		login_tv = (TextView) findViewById(R.id.login_tv);

		login_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Validation stops at the first failure: phone format through isPhoneNum, then a
				// non-empty password, then the agreement box.
				if (!isPhoneNum(login_phone.getText().toString().trim())) {
					showToast("请输入正确的手机号");
				}else if (login_mm.getText().toString().trim().equals("")) {
					showToast("请输入密码");
				}else if (!check_xieyi.isChecked()) {
					showToast("您没有同意用户协议");
				}else {
					RequestParams params = new RequestParams();
					params.put("member_Pass", login_mm.getText().toString().trim());
					// The phone number is appended to Constant.login as a member_Phone query
					// value, while the password goes in the POST body as member_Pass.
					client.post(Constant.login+"member_Phone="+login_phone.getText().toString().trim(), params, new AsyncHttpResponseHandler(){
						@Override
						public void onSuccess(String content) {
							// Any response that JsonParser maps to null is reported as a login
							// failure, and the screen stays open.
							member=JsonParser.getMember(content);
							if (member==null) {
								showToast("登陆失败");
							}else {
								
								application.setMember(member);
								// The member ID and the member are written to preferences as well
								// as to the application, and the static MyActivity.Change flag is
								// set before the screen closes.
								SharePrefenceUtil.setUserID(UserLogin.this, member.getMember_Id());
								SharePrefenceUtil.setUser(UserLogin.this, member);
								MyActivity.Change=true;
								application.setMember(member);
								finish();
							}
							
							
							super.onSuccess(content);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							
							// Transport failures only show a toast; this screen shows no progress
							// indicator, so there is none to clear.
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
		// Uses the same touch forwarding as the feedback screen: returning false keeps the click
		// that finishes the activity working.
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
	}
}
