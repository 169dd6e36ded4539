/*
 * Shows one account's detail page and lets the current member follow or unfollow it. The account
 * id, name and image URL come from the launching Intent and are shown at once. A GET keyed by that
 * id and the stored member id then fills in the fan count, the introduction, the two optional link
 * rows and the follow state. The focus flag mirrors the server's follow state and chooses whether
 * the button sends an unfollow GET or a follow POST. The flag flips only after a response that
 * StringUtils.isSuccessTD accepts. The history row opens MerchanContentActivity with the same
 * extras.
 */
package com.renledor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.renledor.entity.ComEntity;
import com.renledor.util.SharePrefenceUtil;
import com.renledor.util.StringUtils;
import com.renledor.view.MaskImage;

import org.json.JSONException;

public class CompanyDetail extends BaseActivity_NoBar {

	ImageView caterory_back, cat_src;

	TextView cpName;

	MaskImage focus_img;

	TextView companyName, focusNum, companyIntroduce;

	View line_one;
	TextView companyXlwb;
	LinearLayout xlrz;

	View line_two;
	LinearLayout txrz;
	TextView companyTxwb;

	TextView btn_cancel_focus;

	RelativeLayout scan_history;

	ComEntity ce;

	AsyncHttpClient client;

	/**
	 * These defaults are overwritten in onCreate by getStringExtra, which returns null when an
	 * extra is absent.
	 */
	String userId = "";
	String comName = "";
	String userImg = "";

	DisplayImageOptions options;

	ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * True while the current member follows this account. It is set from getIsguanzhu on load and
	 * after each successful toggle, and it decides which request the button sends.
	 */
	boolean focus = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companydetail);
		client = new AsyncHttpClient();
		// Resets the view before loading and caches on disc. IN_SAMPLE_INT subsamples large
		// images, RGB_565 uses two bytes per pixel, and the fade-in lasts 300 ms.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		comName = intent.getStringExtra("comName");
		userImg = intent.getStringExtra("userImg");
		// Both init methods must run before the request below, because its callback writes to
		// views they look up.
		initView();
		initUI();
		showProgress("正在加载数据...");
		// userId is appended directly after Constant.getOneUserEntity, followed by the current
		// member id as memberId.
		client.get(Constant.getOneUserEntity + userId
				+ "&memberId=" + SharePrefenceUtil.getUserID(this),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						finishProgress();
						ce = ComEntity.getCom(content);
						// A null parse result leaves every view at its layout default, although
						// the progress indicator is still dismissed.
						if (ce != null) {
							focusNum.setText("粉丝人数:" + ce.getCount());
							companyIntroduce.setText(ce.getUser_comment());
							// Each link row and its divider line appear only for a non-null,
							// non-"null", non-empty value. Otherwise both are hidden.
							String xl = ce.getUser_xinlang();
							if (xl != null && !xl.equals("null")
									&& !xl.equals("")) {
								line_one.setVisibility(View.VISIBLE);
								companyXlwb.setText(xl);
								xlrz.setVisibility(View.VISIBLE);
							} else {
								line_one.setVisibility(View.GONE);
								xlrz.setVisibility(View.GONE);
							}
							String tx = ce.getUser_tx();
							if (tx != null && !tx.equals("null")
									&& !tx.equals("")) {
								line_two.setVisibility(View.VISIBLE);
								companyTxwb.setText(tx);
								txrz.setVisibility(View.VISIBLE);
							} else {
								line_two.setVisibility(View.GONE);
								txrz.setVisibility(View.GONE);
							}

							// Only the exact string "Y" counts as following. Any other value shows
							// the follow option with the green background.
							if (ce.getIsguanzhu().equals("Y")) {
								focus = true;
								btn_cancel_focus.setText("取消关注");
								btn_cancel_focus
										.setBackgroundResource(R.drawable.btn_red_selector);
							} else {
								focus = false;
								btn_cancel_focus.setText("添加关注");
								btn_cancel_focus
										.setBackgroundResource(R.drawable.btn_green_selector);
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

	private void initUI() {
		focus_img = (MaskImage) findViewById(R.id.focus_img);
		// loadImage hands the bitmap to the callback instead of binding it to a view, so it can be
		// passed to MaskImage.setBitmap. On failure the app drawable is decoded and shown instead.
		imageLoader.loadImage(userImg, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				focus_img.setBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.app));
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				focus_img.setBitmap(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		companyName = (TextView) findViewById(R.id.companyName);
		companyName.setText(comName);
		focusNum = (TextView) findViewById(R.id.focusNum);
		companyIntroduce = (TextView) findViewById(R.id.companyIntroduce);
		line_one = findViewById(R.id.line_one);
		companyXlwb = (TextView) findViewById(R.id.companyXlwb);
		xlrz = (LinearLayout) findViewById(R.id.xlrz);
		line_two = findViewById(R.id.line_two);
		txrz = (LinearLayout) findViewById(R.id.txrz);
		companyTxwb = (TextView) findViewById(R.id.companyTxwb);
		btn_cancel_focus = (TextView) findViewById(R.id.btn_cancel_focus);
		btn_cancel_focus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click while following sends an unfollow request. Otherwise it sends a follow
				// request.
				if (focus) {
					showProgress("正在取消关注");
					client.get(Constant.deleteMemerbToUser + "&member_id="
							+ SharePrefenceUtil.getUserID(CompanyDetail.this)
							+ "&user_id=" + userId,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(String content) {
									finishProgress();
									// If isSuccessTD throws JSONException, the failure toast is
									// shown and focus is left unchanged. In this branch
									// super.onSuccess is then skipped.
									try {
										if (StringUtils.isSuccessTD(content)) {
											focus = false;
											btn_cancel_focus.setText("添加关注");
											btn_cancel_focus
													.setBackgroundResource(R.drawable.btn_green_selector);
											showToast("取消关注成功");
										} else {
											showToast("取消关注失败");
										}
										super.onSuccess(content);
									} catch (JSONException e) {
										e.printStackTrace();
										showToast("取消关注失败");
									}
								}

								@Override
								public void onFailure(Throwable error,
										String content) {
									finishProgress();
									showToast("网络错误,取消关注失败");
									super.onFailure(error, content);
								}

							});
				} else {
					showProgress("正在添加关注");
					// Following is a POST with member_id and user_id as form parameters, while
					// unfollowing puts both in the query string of a GET.
					RequestParams rp = new RequestParams();
					rp.put("member_id",
							SharePrefenceUtil.getUserID(CompanyDetail.this));
					rp.put("user_id", userId);
					client.post(Constant.insertMemberToUser, rp,
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(String content) {
									finishProgress();
									try {
										// The button text, its colour and focus change together
										// only on an accepted response. A rejected or unparsable
										// reply leaves the current state showing.
										if (StringUtils.isSuccessTD(content)) {
											btn_cancel_focus.setText("取消关注");
											btn_cancel_focus
													.setBackgroundResource(R.drawable.btn_red_selector);
											focus = true;
											showToast("关注成功");
										} else {
											showToast("关注失败");
										}
									} catch (JSONException e) {
										e.printStackTrace();
										showToast("关注失败");
									}
									super.onSuccess(content);
								}

								@Override
								public void onFailure(Throwable error,
										String content) {
									finishProgress();
									showToast("网络错误,关注失败");
									super.onFailure(error, content);
								}

							});
				}
			}
		});
		scan_history = (RelativeLayout) findViewById(R.id.scan_history);
		scan_history.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentAll = new Intent(CompanyDetail.this,
						MerchanContentActivity.class);
				intentAll.putExtra("merchanName", comName);
				intentAll.putExtra("userId", userId);
				intentAll.putExtra("userImg", userImg);
				intentAll.putExtra("from", -1);
				// If a MerchanContentActivity is already in the back stack, CLEAR_TOP removes the
				// activities above it and delivers the Intent to it, instead of stacking another
				// copy.
				intentAll.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentAll);
			}
		});
	}

	private void initView() {
		caterory_back = (ImageView) findViewById(R.id.caterory_back);
		// Same touch handling as in ClosePeople. The event goes to cat_src and is not consumed, so
		// the click listener still finishes the activity.
		caterory_back.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch ca");
				// Forward touches on the back button to cat_src
				cat_src.onTouchEvent(event);
				return false;
			}
		});
		caterory_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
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
		cpName = (TextView) findViewById(R.id.cpName);
		// The header title uses the comName extra directly, without waiting for the server
		// response.
		cpName.setText(comName);
	}

}
