/*
 * Edits the user's nickname, city, sex and bio and sends them to the server. onCreate reads the
 * four current values from the intent extras. initView wires the back controls, and initUI fills
 * the form and attaches the submit handler. Submitting posts the trimmed fields and the stored
 * member ID to Constant.modifyMember. A reply whose status is "200" saves a Member built from the
 * form to shared preferences, flags MyActivity.Change, clears the application's member and closes
 * the screen.
 */
package com.renledor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.renledor.entity.Member;
import com.renledor.util.SharePrefenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyUserInfo extends BaseActivity_NoBar {

	ImageView caterory_back;
	ImageView cat_src;

	TextView submit_tv;

	EditText et_nickName;
	EditText et_city;
	EditText et_sex;
	EditText et_info;

	String nickName;
	String city;
	String sex;
	String info;

	AsyncHttpClient client = new AsyncHttpClient();
	
	/**
	 * Index order must match the which values handled in the chooser in onResume.
	 */
	String[] items = { "男", "女" };
	
	UILApplication application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_user_info);
		application=(UILApplication)getApplication();
		Intent intent = getIntent();
		nickName = intent.getStringExtra("nickName");
		city = intent.getStringExtra("city");
		sex = intent.getStringExtra("sex");
		info = intent.getStringExtra("info");
		
		
		initView();
		// et_sex is assigned here, before onResume first uses it.
		initUI();
	}

	@Override
	protected void onResume() {
		// The sex field accepts no typing; its value comes only from the chooser, whose listener
		// is reattached on each resume.
		et_sex.setCursorVisible(false);
		et_sex.setFocusable(false);
		et_sex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder build = new AlertDialog.Builder(
						ModifyUserInfo.this).setTitle("选择性别").setItems(
						items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									et_sex.setText("男");
								} else if (which==1){
									et_sex.setText("女");
								}
							}

						});
				AlertDialog dialog = build.create();
				dialog.show();
			}
		});
		super.onResume();
	}
	
	private void initUI() {
		et_nickName = (EditText) this.findViewById(R.id.nickName);
		et_city = (EditText) this.findViewById(R.id.city);
		et_sex = (EditText) this.findViewById(R.id.sex);
		et_info = (EditText) this.findViewById(R.id.info);

		// Extras that are missing or equal to the literal string "null" leave the field empty.
		if (nickName != null&&!nickName.equals("null")) {
			et_nickName.setText(nickName);
		}

		if (city != null&&!city.equals("null")) {
			et_city.setText(city);
		}

		if (sex != null&&!sex.equals("null")) {
			et_sex.setText(sex);
		}

		if (info != null&&!info.equals("null")) {
			et_info.setText(info);
		}

		submit_tv = (TextView) this.findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the nickname is required; a value that is blank after trimming stops the
				// submit before any request is sent.
				if (et_nickName.getText().toString().trim().equals("")) {
					showToast("请输入您的昵称");
				} else {
					showProgress("正在修改中...");
					
					RequestParams params=new RequestParams();
					
					params.put("member_Nick_Name", et_nickName.getText().toString().trim());
					params.put("member_Address", et_city.getText().toString().trim());
					params.put("member_Sex", et_sex.getText().toString().trim());
					params.put("member_info", et_info.getText().toString().trim());
					params.put("member_Id", SharePrefenceUtil.getUserID(ModifyUserInfo.this));
					
					
					
					client.post(Constant.modifyMember, params, new AsyncHttpResponseHandler(){
						@Override
						public void onSuccess(String content) {
							finishProgress();
							JSONObject jo;
							try {
								jo = new JSONObject(content);
								// The server's message is shown whatever the status, so a
								// rejection is reported the same way as a success.
								String message = jo.optString("message");
								showToast(message);
								if (jo.optString("status").equals("200") ) {
									// Only the four form fields are set on this Member before it
									// is written to shared preferences.
									Member member=new Member();
									member.setMember_Nick_Name(et_nickName.getText().toString().trim());
									member.setMemeber_Sex(et_sex.getText().toString().trim());
									member.setMember_Address(et_city.getText().toString().trim());
									member.setMember_Info(et_info.getText().toString().trim());
									SharePrefenceUtil.setUser(ModifyUserInfo.this, member);
									MyActivity.Change=true;
									application.setMember(null);
								finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							
							super.onSuccess(content);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							// Network failures dismiss the progress indicator without any message.
							finishProgress();
							super.onFailure(error, content);
						}
					});
					
				}

			}

		});
	}

	private void initView() {
		caterory_back = (ImageView) this.findViewById(R.id.caterory_back);
		// Touches on the back arrow are also fed to cat_src. Returning false lets the click
		// listener still fire and finish the screen.
		caterory_back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch ca");
				// cat_src is assigned later in initView, but before any touch can arrive.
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
		cat_src = (ImageView) this.findViewById(R.id.cat_src);
		cat_src.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch crc");
				// Consumes every touch made directly on this image.
				return true;
			}
		});
	}
}
