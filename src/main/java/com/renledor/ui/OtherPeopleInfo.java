/*
 * Shows another member's profile and lets the logged-in user follow or unfollow them, send them a
 * private message, or open lists of their content. onCreate reads the member id from the launching
 * Intent and calls getData, which fetches and parses the profile into member. getData then fills
 * the avatar, gender, nickname and follow button, and records the follow state in focus. The
 * follow click handler reads focus and flips it only after the server confirms. onRestart fetches
 * again when logged in, so returning from the login screen shows a follow state that includes the
 * viewer's id.
 */
package com.renledor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.renledor.util.StringUtils;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are shared between the lifecycle methods and the anonymous HTTP, image and click
 * callbacks, all of which read them after onCreate has assigned them.
 */
public class OtherPeopleInfo extends BaseActivity_NoBar {
	/**头部控件*/
	ImageView caterory_back,cat_src;
	LinearLayout  my_dp, my_pic,user_save_merchan,user_save_tuan,user_focus,user_fans;
	ImageView user_head;
	TextView userName,privateletter,addFocus,user_sex;
	ImageView user_sex1;
	/**
	 * The process-wide ImageLoader singleton, used only for the avatar.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * Id of the member being viewed, taken from the Intent extra "id"; it is put into every
	 * profile URL and passed to each child screen.
	 */
	String id;
	AsyncHttpClient client;
	/**
	 * Stays null until a profile response parses; while it is null the follow button sends
	 * nothing.
	 */
	Member member;
	/**
	 * True when the viewer follows this member. getData sets it, and the follow handlers change it
	 * only when the server returns status "200".
	 */
	boolean focus=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_other);
		// resetViewBeforeLoading clears any previous bitmap, and RGB_565 uses 2 bytes per pixel
		// against 4 for ARGB_8888, so avatar decoding uses less memory; the fade runs 300 ms.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading().cacheOnDisc()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300)).build();
		client=new AsyncHttpClient();
		id=getIntent().getStringExtra("id");
		// Both callbacks of getData dismiss this progress indicator.
		showProgress("正在加载数据...");
		String url;
		// When logged in, the viewer's id is appended, e.g. id "12" and viewer "7" give
		// getUserInfo+"12&atten_member_id=7", so the response can report whether the viewer
		// follows this member.
		if(SharePrefenceUtil.checkLogin(this)){
			url=Constant.getUserInfo+id+"&atten_member_id="+SharePrefenceUtil.getUserID(this);
		}else{
			url=Constant.getUserInfo+id;
		}
		// The request is sent before initUI assigns the views; its handler is delivered on this
		// main thread after onCreate returns, so user_head and the other views are set by then.
		getData(url);
		initViewTop();
		initUI(); // 初始化控件
	}
	/**
	 * Sends a GET to the given URL and, on success, renders the parsed Member; a null parse result
	 * leaves every view and focus unchanged.
	 */
	public void getData(String url){
		client.get(url, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				finishProgress();
				 member=JsonParser.getMember(content);
				 if(member!=null){
					 // The literal text "null" and the empty string both mean no avatar and fall
					 // through to the default image.
					 if(!member.getMember_Avatar().equals("null")&&!member.getMember_Avatar().equals("")){
						 imageLoader.displayImage(member.getMember_Avatar(), user_head, options, new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								showToast("头像加载失败");
								user_head.setImageResource(R.drawable.default_avatar);
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if(loadedImage!=null){
									user_head.setImageBitmap(loadedImage);
								}else{
									showToast("头像加载失败");
									user_head.setImageResource(R.drawable.default_avatar);
								}
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								showToast("头像加载失败");
								user_head.setImageResource(R.drawable.default_avatar);
							}
						});
					 }else{
						 user_head.setImageResource(R.drawable.default_avatar); 
					 }
					 // A value of "null" hides both gender views. "男" and "女" show the male or
					 // female icon and hide the text, and any other value is shown as plain text
					 // with the icon hidden.
					 if(!member.getMemeber_Sex().equals("null")){
						 if(member.getMemeber_Sex().equals("男")){
							 user_sex.setVisibility(View.GONE);
							 user_sex1.setImageResource(R.drawable.ic_user_male2);
							 user_sex1.setVisibility(View.VISIBLE);
						 }else if(member.getMemeber_Sex().equals("女")){
							 user_sex.setVisibility(View.GONE);
							 user_sex1.setImageResource(R.drawable.ic_user_famale2);
							 user_sex1.setVisibility(View.VISIBLE);
						 }else{
							 user_sex.setText(member.getMemeber_Sex());
							 user_sex1.setVisibility(View.GONE);
							 user_sex.setVisibility(View.VISIBLE);
						 }
					 }else{
						 user_sex.setVisibility(View.GONE);
						 user_sex1.setVisibility(View.GONE);
					 }
					 userName.setText(member.getMember_Nick_Name());
					 // Only the exact value "Y" counts as following; any other value sets the
					 // button to the add-follow state.
					 if(member.getIsguanzhu().equals("Y")){
						 focus=true;
						 addFocus.setText("取消关注");
					 }else{
						 focus=false;
						 addFocus.setText("添加关注");
					 }
				 }
				super.onSuccess(content);
			}
			@Override
			public void onFailure(Throwable error, String content) {
				finishProgress();
				showToast("网络错误,获取数据失败");
				super.onFailure(error, content);
			}
		});
	}
	@Override
	protected void onRestart() {
		// Without a login there is no refresh, so the screen keeps what it showed before; no
		// progress indicator is shown for this request.
		if(SharePrefenceUtil.checkLogin(this)){
			String url=Constant.getUserInfo+id+"&atten_member_id="+SharePrefenceUtil.getUserID(this);
			getData(url);
		}
		super.onRestart();
	}
	/**
	 * Looks up the profile views and attaches handlers; the follow, message and list actions all
	 * use the shared id, member, focus and client fields.
	 */
	private void initUI() {
		user_head = (ImageView) findViewById(R.id.user_head);
		userName=(TextView) findViewById(R.id.userName);
		user_sex=(TextView) findViewById(R.id.user_sex);
		user_sex1=(ImageView) findViewById(R.id.user_sex1);
		addFocus=(TextView) findViewById(R.id.addFocus);
		addFocus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the viewer is not logged in, the login screen opens and no request is sent.
				if(SharePrefenceUtil.checkLogin(OtherPeopleInfo.this)){
					// When following, a delete-follow request is sent for the viewer's id and
					// member's id, and only if the profile has loaded.
					if(focus){
						//表示关注过,点击应该取消关注
						if(member!=null){
							//取消关注
							client.get(Constant.deleteAtten+SharePrefenceUtil.getUserID(OtherPeopleInfo.this)+"&atten_member_id="+member.getMember_Id(), new AsyncHttpResponseHandler(){
								@Override
								public void onSuccess(String content) {
									finishProgress();
									try {
										JSONObject json=new JSONObject(content);
										String status=json.optString("status");
										// The status is compared as the string "200". Any other
										// status, or a body that is not JSON, leaves focus and the
										// button text as they were.
										if(status.equals("200")){
											showToast("取消关注成功");
											focus=false;
											addFocus.setText("添加关注");
										}else{
											showToast("取消关注失败");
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
					}else if(member!=null){
						// Following oneself is refused locally by comparing the stored user id
						// with the loaded member id, so no request is made.
						if(SharePrefenceUtil.getUserID(OtherPeopleInfo.this).equals(member.getMember_Id())){
							showToast("不能关注自己");
						}else{
							showProgress("添加关注中...");
							//没关注过应该去关注
							client.get(Constant.insertAtten+SharePrefenceUtil.getUserID(OtherPeopleInfo.this)+"&atten_member_id="+member.getMember_Id(), new AsyncHttpResponseHandler(){
								@Override
								public void onSuccess(String content) {
									finishProgress();
									try {
										JSONObject json=new JSONObject(content);
										String status=json.optString("status");
										// On success focus becomes true, so the next click on the
										// same button sends the delete request.
										if(status.equals("200")){
											showToast("关注成功");
											focus=true;
											addFocus.setText("取消关注");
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
								public void onFailure(Throwable error, String content) {
									finishProgress();
									showToast("网络错误");
									super.onFailure(error, content);
								}
							});
						}
						
					}
					
				}else{
					Intent login=new Intent(OtherPeopleInfo.this,UserLogin.class);
					startActivity(login);
				}
			}
		});
		privateletter=(TextView) findViewById(R.id.privateletter);
		privateletter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(SharePrefenceUtil.checkLogin(OtherPeopleInfo.this)){
					// This check uses the Intent id rather than member, so it works even before
					// the profile has loaded.
					if(SharePrefenceUtil.getUserID(OtherPeopleInfo.this).equals(id)){
						showToast("不能给自己发送私信");
					}else{
						//弹出对话框; 调用系统的AlertDialog，定义在Android下面的android.app.AlertDialog;
						final EditText etn_xx = new EditText(OtherPeopleInfo.this);//定义要显示的EditText对象
						// The input area is 350 pixels high and full width, with text starting at
						// the top.
						ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 350);//设置文本输入区域的长度与高度
						etn_xx.setGravity(Gravity.TOP);
						etn_xx.setHeight(350);
						etn_xx.setLayoutParams(lp);//将文本区域的长宽赋予EditText里面
						new AlertDialog.Builder(OtherPeopleInfo.this).
						setTitle("发送私信").setView(etn_xx).setPositiveButton("发送", new DialogInterface.OnClickListener() {//设置确定按钮
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String xx = etn_xx.getText().toString();
								// With empty input, mShowing on the dialog's superclass is set to
								// false, so this dismiss call and the one the button click
								// triggers do not close the dialog and the user can keep typing.
								// If the reflection throws, the exception is only printed and the
								// dialog closes as usual.
								if(TextUtils.isEmpty(xx)){
									showToast("请输入私信内容");
									try {
										Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
										field.setAccessible(true);
										//将mShowing设为false，使dismiss不关闭对话框
										field.set(dialog, false);
										dialog.dismiss();
									} catch (NoSuchFieldException e) {
										e.printStackTrace();
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (IllegalAccessException e) {
										e.printStackTrace();
									}
								}else{
									// Non-empty text is posted as member_id (viewer), to_id
									// (viewed member) and context (message body).
									showProgress("正在发送私信...");
									//发送请求到服务器
									RequestParams rp=new RequestParams();
									rp.put("member_id", SharePrefenceUtil.getUserID(OtherPeopleInfo.this));
									rp.put("to_id", id);
									rp.put("context", xx);
									client.post(Constant.insertPersonInfo, rp,new AsyncHttpResponseHandler(){
										@Override
										public void onSuccess(String content) {
											finishProgress();
											try {
												// StringUtils.isSuccessTD decides success from the
												// body and can throw JSONException, which is
												// reported as a network error.
												if(StringUtils.isSuccessTD(content)){
													showToast("发送私信成功");	
												}else{
													showToast("发送私信失败");
												}
												
											} catch (JSONException e) {
												showToast("网络错误,发送私信失败");
												e.printStackTrace();
											}
											super.onSuccess(content);
										}
										@Override
										public void onFailure(Throwable error, String content) {
											finishProgress();
											showToast("网络错误,发送失败");
											super.onFailure(error, content);
										}
									});
									// mShowing is set back to true before dismiss, because an
									// earlier empty send may have left it false; without this the
									// dialog would stay open after sending.
									try {
										//将mShowing恢复为true，使对话框能够关闭
										Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
										field.setAccessible(true);
										field.set(dialog, true);
										dialog.dismiss();
									} catch (NoSuchFieldException e) {
										e.printStackTrace();
									} catch (IllegalArgumentException e) {
										e.printStackTrace();
									} catch (IllegalAccessException e) {
										e.printStackTrace();
									}
								}
								
							}
		
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel restores mShowing for the same reason, so the dialog can
								// close even after an empty send attempt.
								try {
									//将mShowing恢复为true，使对话框能够关闭
									Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, true);
									dialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						}).create().show();
					}
					
				}else{
					Intent login_intent=new Intent(OtherPeopleInfo.this,UserLogin.class);
					startActivity(login_intent);
				}
			}
		});
		
		// Each list screen gets this member's id and canDelete set to false.
		my_dp = (LinearLayout) findViewById(R.id.my_dp);
		my_dp.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent scanDp=new Intent(OtherPeopleInfo.this,ScanDP.class);
						scanDp.putExtra("status_dp", 0);
						scanDp.putExtra("canDelete", false);
						scanDp.putExtra("id", id);
						startActivity(scanDp);
					}
				});
		my_pic = (LinearLayout) findViewById(R.id.my_pic);
		my_pic.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
							Intent picIntent = new Intent(OtherPeopleInfo.this, ImageGridActivity.class);
							picIntent.putExtra("canDelete", false);
							picIntent.putExtra("id", id);
							startActivity(picIntent);
					}
				});
		user_save_merchan = (LinearLayout) findViewById(R.id.user_save_merchan);
		user_save_merchan.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
							Intent mCollectionIntent = new Intent(OtherPeopleInfo.this, MerchanCollection.class);
							mCollectionIntent.putExtra("canDelete", false);
							mCollectionIntent.putExtra("id", id);
							startActivity(mCollectionIntent);
					}
				});
		user_save_tuan = (LinearLayout) findViewById(R.id.user_save_tuan);
		user_save_tuan.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
							Intent tcIntent = new Intent(OtherPeopleInfo.this, TuanCollection.class);
							tcIntent.putExtra("canDelete", false);
							tcIntent.putExtra("id", id);
							startActivity(tcIntent);
					}
				});
		user_focus=(LinearLayout) findViewById(R.id.user_focus);
		user_focus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// The user_focus row opens Attention with status 0, and the user_fans row
					// opens the same screen with status 1.
					Intent attentionIntent = new Intent(OtherPeopleInfo.this, Attention.class);
					attentionIntent.putExtra("status", 0);
					attentionIntent.putExtra("canDelete", false);
					attentionIntent.putExtra("id", id);
					startActivity(attentionIntent);
			}
		});
		user_fans=(LinearLayout) findViewById(R.id.user_fans);
		user_fans.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent attentionIntent = new Intent(OtherPeopleInfo.this, Attention.class);
					attentionIntent.putExtra("status", 1);
					attentionIntent.putExtra("canDelete", false);
					attentionIntent.putExtra("id", id);
					startActivity(attentionIntent);
			}
		});
		
	}
	
	/**
	 * Wires the header: the back image finishes the activity and also passes its touch events to
	 * cat_src.
	 */
	private void initViewTop() {//初始化头部
		caterory_back=(ImageView) findViewById(R.id.caterory_back);
		caterory_back.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				Log.i("ccc", "onTouch ca");
				// Calling onTouchEvent directly skips cat_src's own OnTouchListener, so cat_src
				// runs its default touch handling for touches made on the back image. Returning
				// false lets caterory_back's click listener still run finish(); cat_src is
				// assigned below, before any touch can arrive.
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
		
		cat_src=(ImageView) findViewById(R.id.cat_src);
		cat_src.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning true consumes touches made directly on cat_src, so its default
				// onTouchEvent does not run for them.
				Log.i("ccc", "onTouch crc");
				return true;
			}
		});
	}

}
