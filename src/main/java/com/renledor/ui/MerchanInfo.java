/*
 * Shows one merchant's details, fetched by the goods id passed in the launching intent, and lets
 * the user favourite it, call it, get a route, read or add reviews, share it and upload photos of
 * it. onCreate reads the intent extras, wires the header controls through initView, then requests
 * the details; only a parsed response fills mDetail and runs initUI, which binds every detail view
 * and its click handlers. onResume fetches the details again, and increments the local review
 * count, whenever the static AddDP.refresh flag is set. Photos come back through onActivityResult
 * and are shrunk and uploaded on a worker thread, which reports its outcome through sc_handler.
 */
package com.renledor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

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
import com.renledor.entity.MerchanDetail;
import com.renledor.util.JsonParser;
import com.renledor.util.SharePrefenceUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchanInfo extends BaseActivity_NoBar {
	/**
	 * View references: initView assigns the header controls once, and initUI looks up the detail
	 * views again each time details arrive.
	 */
	ImageView merchan_image, dp_u_img, cat_src, tuan_bg, tuan_sc, tuan_fx,
			tuan_br, caterory_back, sczp, tjdp;
	TextView merchanName, dpSum, userName, userrj, pflr, pfsj, jslr,
			tv_webSite_address, tv_webSite_phone, tv_paidui, paidui_possible;
	RatingBar mer_rate_pf, merchan_fensu;
	RelativeLayout bt_webSite_getRoute, bt_webSite_call;
	LinearLayout allDP, sjjs;
	/**
	 * goodsId is appended to the detail URL; dpsum is the review count as text from the caller and
	 * may be missing or the text "null".
	 */
	String goodsId, dpsum;
	/**
	 * score feeds the top rating bar directly, and rj is the per-person price shown in initUI;
	 * neither is taken from the response.
	 */
	double score, rj;
	final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Stays null until a response parses; handlers that can fire before then check it first.
	 */
	MerchanDetail mDetail;
	/**
	 * Favourite state, first from the "sc" extra, then flipped only after the server confirms an
	 * add or remove.
	 */
	boolean sc = false;

	/**
	 * The name is computed once, when the activity object is built, so every camera capture in
	 * this instance writes to the same file.
	 */
	File tempFile = new File(Environment.getExternalStorageDirectory(),
			getPhotoFileName());
	/* 用来标识请求照相功能的activity */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	/* 用来标识请求gallery的activity */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/* 用来标识请求裁剪图片后的activity */
	private static final int PHOTO_REQUEST_CUT = 3;
	/**
	 * One client serves the detail, favourite and upload requests.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Used only for the reviewer avatar in initUI.
	 */
	DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchan_info);
		// RGB_565 stores two bytes per pixel instead of four, at the cost of transparency.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		// 初始化分享SDK
		ShareSDK.initSDK(this);
		// The extras must be read before initView, which picks the favourite icon from sc.
		Intent intent = getIntent();
		goodsId = intent.getStringExtra("goodsId");
		dpsum = intent.getStringExtra("dpSum");
		score = intent.getDoubleExtra("score", 0);
		rj = intent.getDoubleExtra("rj", 0);
		sc = intent.getBooleanExtra("sc", false);
		// Only a review written from this page's own AddDP counts towards dpsum.
		AddDP.refresh = false;
		// The header is wired before the request, so back and favourite respond while details
		// load.
		initView();
		showProgress("正在加载数据...");
		client.get(Constant.findMerchanInfo + goodsId,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						finishProgress();
						// A null parse result leaves mDetail as it was and skips initUI, with an
						// error toast.
						mDetail = JsonParser.getMerchanDetails(content);
						if (mDetail != null) {
							initUI();
						} else {
							showToast("获取数据失败");
						}
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						finishProgress();
						showToast("网络错误,加载数据失败");
						super.onFailure(error, content);
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Closes any progress indicator left open by a request that has not finished yet.
		finishProgress();
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Seen only on return to this page; the flag is cleared as soon as the request starts, so
		// a later resume does not fetch again unless it is set once more.
		if (AddDP.refresh) {
			showProgress("正在加载数据...");
			client.get(Constant.findMerchanInfo + goodsId,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							finishProgress();
							// A decimal count goes up by one; for example, "5" becomes "6". A
							// missing count or the text "null" counts as none, so it becomes "1".
							// This is a local count, not one read from the response.
							dpsum = ((dpsum == null || dpsum.equals("null") ? 0 : Integer.valueOf(dpsum)) + 1) + "";
							// Logs the raw response of each refresh.
							Log.i("td", content);
							mDetail = JsonParser.getMerchanDetails(content);
							if (mDetail != null) {
								initUI();
							} else {
								showToast("获取数据失败");
							}
							super.onSuccess(content);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							finishProgress();
							showToast("网络错误,加载数据失败");
							super.onFailure(error, content);
						}
					});
			AddDP.refresh = false;
		}
		super.onResume();
	}

	/**
	 * Can run several times (first load and each refresh), so it re-finds views and replaces the
	 * click listeners set before; it dereferences getSiteInfo() on most lines, so site info must
	 * be present.
	 */
	private void initUI() {
		merchan_image = (ImageView) findViewById(R.id.merchan_image);
		merchan_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in_img = new Intent(MerchanInfo.this,
						MerchanImageGridActivity.class);
				in_img.putExtra("goodsId",
						mDetail.getSiteInfo().getGoods_id() + "");
				in_img.putExtra("merName", mDetail.getSiteInfo().getGoods_Name());
				startActivity(in_img);
			}
		});
		// The bitmap is set as the view's background rather than its image; a failed or cancelled
		// load clears the background.
		imageLoader.loadImage(mDetail.getSiteInfo().getGoods_image(),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						merchan_image.setBackgroundDrawable(null);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						merchan_image.setBackgroundDrawable(new BitmapDrawable(
								loadedImage));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						merchan_image.setBackgroundDrawable(null);
					}
				});
		merchanName = (TextView) findViewById(R.id.merchanName);
		merchanName.setText(mDetail.getSiteInfo().getGoods_Name());

		dp_u_img = (ImageView) findViewById(R.id.dp_u_img);

		mer_rate_pf = (RatingBar) findViewById(R.id.mer_rate_pf);
		// The rating comes from the caller's score extra, not from mDetail.
		mer_rate_pf.setRating((float) score);
		tv_paidui = (TextView) findViewById(R.id.tv_paidui);
		paidui_possible = (TextView) findViewById(R.id.paidui_possible);
		// The cast truncates, so any rj below 1, such as 0.5, hides the price row, while 12.5
		// shows as 12.5 after getDoubleD.
		if ((int) rj != 0) {
			paidui_possible.setText(" ￥" + getDoubleD(rj));
		} else {
			tv_paidui.setVisibility(View.GONE);
		}

		tv_webSite_address = (TextView) findViewById(R.id.tv_webSite_address);
		// Missing values arrive as the text "null"; equals is called on the returned value, so it
		// must not be a Java null.
		if (mDetail.getSiteInfo().getGoods_address().equals("null")) {
			tv_webSite_address.setText("暂无地址");
		} else {
			tv_webSite_address.setText(mDetail.getSiteInfo()
					.getGoods_address());
		}

		tv_webSite_phone = (TextView) findViewById(R.id.tv_webSite_phone);
		if (mDetail.getSiteInfo().getGoods_telephone().equals("null")) {
			tv_webSite_phone.setText("暂无电话");
		} else {
			tv_webSite_phone.setText(mDetail.getSiteInfo()
					.getGoods_telephone());
		}

		bt_webSite_getRoute = (RelativeLayout) findViewById(R.id.bt_webSite_getRoute);
		bt_webSite_getRoute.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The dialog items come from R.array.luxian; the chosen index decides the route
				// mode passed to RoutePlanActivity.
				AlertDialog.Builder build = new AlertDialog.Builder(MerchanInfo.this)
						.setTitle("选择路线").setItems(R.array.luxian,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 获取经纬度
										Intent webRoute = new Intent(
												MerchanInfo.this,
												RoutePlanActivity.class);
										String endAddress = mDetail
												.getSiteInfo()
												.getGoods_address();
										// The point's E6 coordinates go to the route screen as int
										// extras along with the address text.
										int latitude = mDetail.getSiteInfo()
												.getPoint().getLatitudeE6();
										int longtitude = mDetail.getSiteInfo()
												.getPoint().getLongitudeE6();
										webRoute.putExtra("latitude", latitude);
										webRoute.putExtra("longtitude",
												longtitude);
										webRoute.putExtra("endAddress",
												endAddress);
										// Index 0 sends the driving label with status 0 and index
										// 1 the walking label with status 2; any other index
										// starts the route screen without those two extras.
										if (which == 0) {
											webRoute.putExtra("luxian", "驾车路线");
											webRoute.putExtra("status", 0);
										} else if (which == 1) {
											webRoute.putExtra("luxian", "步行路线");
											webRoute.putExtra("status", 2);
										}
										startActivity(webRoute);
										if (dialog != null) {
											dialog.dismiss();
										}
									}
								});
				AlertDialog dialog = build.create();
				dialog.show();
			}
		});
		allDP = (LinearLayout) findViewById(R.id.allDP);
		// Only the single comment carried in mDetail is shown here; the full list opens in ScanDP.
		if (mDetail.getComment() != null) {
			allDP.setVisibility(View.VISIBLE);
			dpSum = (TextView) findViewById(R.id.dpSum);
			// The header count is the local dpsum, which onResume increments, not a count from the
			// response.
			dpSum.setText("点评(共" + dpsum + "条):");
			userName = (TextView) findViewById(R.id.userName);
			userName.setText(mDetail.getComment().getMemberName());
			merchan_fensu = (RatingBar) findViewById(R.id.merchan_fensu);
			merchan_fensu.setRating((float) mDetail.getComment().getComment_code());
			userrj = (TextView) findViewById(R.id.userrj);
			// Same truncation rule as rj: a price below 1 leaves the text empty.
			if ((int) mDetail.getComment().getComment_price() != 0) {
				userrj.setText("人均: ￥"
						+ getDoubleD(mDetail.getComment().getComment_price()));
			} else {
				userrj.setText("");
			}

			pflr = (TextView) findViewById(R.id.pflr);
			pflr.setText(mDetail.getComment().getComment_Content());
			pfsj = (TextView) findViewById(R.id.pfsj);
			// The date is epoch milliseconds, formatted as yyyy-MM-dd in the device's default time
			// zone.
			long dpTime = mDetail.getComment().getComment_Date();
			Date date = new Date(dpTime);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 这个是你要转成后的时间的格式
			pfsj.setText(sdf.format(date));

			// The avatar is loaded only when the URL is neither null nor the text "null"; until
			// then, or without one, the default avatar replaces an earlier reviewer's.
			dp_u_img.setBackgroundResource(R.drawable.default_avatar);
			if (mDetail.getComment().getMemberimage() != null
					&& !mDetail.getComment().getMemberimage().equals("null")) {
				imageLoader.displayImage(mDetail.getComment()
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
								// Clears the image so that only the background avatar is drawn.
								dp_u_img.setImageBitmap(null);
								dp_u_img.setBackgroundDrawable(new BitmapDrawable(
										loadedImage));
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			}
		} else {
			allDP.setVisibility(View.GONE);
		}

		bt_webSite_call = (RelativeLayout) findViewById(R.id.bt_webSite_call);
		bt_webSite_call.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// An empty or "null" phone makes the button do nothing; otherwise a confirm dialog
				// leads to an ACTION_CALL intent, which the platform allows only with the
				// call-phone permission.
				if (mDetail.getSiteInfo().getGoods_telephone().equals("null")
						|| mDetail.getSiteInfo().getGoods_telephone()
								.equals("")) {
					return;
				} else {
					new AlertDialog.Builder(MerchanInfo.this)
							.setMessage(
									"是否拨打电话: "
											+ mDetail.getSiteInfo()
													.getGoods_telephone())
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent_call_lc = new Intent(
											Intent.ACTION_CALL, Uri
													.parse("tel:"
															+ mDetail
																	.getSiteInfo()
																	.getGoods_telephone()));
									startActivity(intent_call_lc);
								}
							}).setNegativeButton("取消", null).create().show();
				}
			}
		});

		// Opens the review list with status_dp 1 and the goods id as text.
		allDP.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent scanDp = new Intent(MerchanInfo.this, ScanDP.class);
				scanDp.putExtra("status_dp", 1);
				scanDp.putExtra("id", mDetail.getSiteInfo().getGoods_id() + "");
				startActivity(scanDp);
			}
		});

		// 上传照片
		sczp = (ImageView) findViewById(R.id.sczp);
		tjdp = (ImageView) findViewById(R.id.tjdp);

		sczp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Uploading needs a logged-in user; otherwise the login screen opens instead of
				// the photo dialog.
				if (SharePrefenceUtil.checkLogin(MerchanInfo.this)) {
					showDialog();
				} else {
					Intent in_login = new Intent(MerchanInfo.this,
							UserLogin.class);
					startActivity(in_login);
				}

			}
		});
		tjdp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// goods_Id is passed with the type the getter returns, unlike the text ids sent to
				// the other screens.
				Intent addDp_intent = new Intent(MerchanInfo.this, AddDP.class);
				addDp_intent.putExtra("goods_Id", mDetail.getSiteInfo()
						.getGoods_id());
				addDp_intent.putExtra("goods_name", mDetail.getSiteInfo()
						.getGoods_Name());
				startActivity(addDp_intent);
			}
		});

		// This must come after the comment block above, because it overrides the VISIBLE set there
		// when the review count is "0", the text "null" or missing.
		if (dpsum == null || dpsum.equals("0") || dpsum.equals("null")) {
			allDP.setVisibility(View.GONE);
		}
		sjjs = (LinearLayout) findViewById(R.id.sjjs);
		jslr = (TextView) findViewById(R.id.jslr);
		// The description section is hidden when the text is Java null, empty or the text "null".
		if (mDetail.getSiteInfo() != null) {
			if (mDetail.getSiteInfo().getGoods_Desc() == null
					|| mDetail.getSiteInfo().getGoods_Desc().equals("")
					|| mDetail.getSiteInfo().getGoods_Desc().equals("null")) {
				sjjs.setVisibility(View.GONE);
			} else {
				jslr.setText(mDetail.getSiteInfo().getGoods_Desc());
			}
		} else {
			sjjs.setVisibility(View.GONE);
		}
	}

	/**
	 * Wires the header controls that don't need mDetail, so it runs once, before any response.
	 */
	private void initView() {
		caterory_back = (ImageView) findViewById(R.id.caterory_back);

		// Each touch is forwarded to cat_src; cat_src is assigned below, but this listener runs
		// only on a later touch, after initView has finished.
		caterory_back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch ca");
				cat_src.onTouchEvent(event);
				// Returning false leaves the event unconsumed, so the click listener still fires
				// and finishes the activity.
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
		// Returning true keeps cat_src receiving the rest of each gesture, including events
		// forwarded from the back button.
		cat_src.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch crc");
				return true;
			}
		});

		tuan_sc = (ImageView) findViewById(R.id.tuan_sc);
		if (sc) {
			tuan_sc.setBackgroundResource(R.drawable.tuan_sc_on_selector);
		} else {
			tuan_sc.setBackgroundResource(R.drawable.tuan_sc_off_selector);
		}
		// Forwards each touch to tuan_bg and returns false so the favourite click still fires.
		tuan_sc.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch ca");
				tuan_bg.onTouchEvent(event);
				return false;
			}
		});
		tuan_sc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty user id means not logged in, which opens the login screen instead.
				if (!SharePrefenceUtil.getUserID(MerchanInfo.this).equals("")) {
					// Nothing to favourite until the details have loaded.
					if (mDetail == null)
						return;
					if (!sc) {
						// Adding uses a POST with all parameters in the URL; status "200" and
						// "400" are both treated as a successful favourite.
						client.post(Constant.scGoods
								+ SharePrefenceUtil
										.getUserID(MerchanInfo.this)
								+ "&goodsId="
								+ mDetail.getSiteInfo().getGoods_id()
								+ "&collectionPostion=goods",
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(String content) {
										try {
											String status = new JSONObject(
													content).optString("status");
											// A body that is not JSON skips both branches, so sc
											// and the icon keep their current state with no toast.
											if (status.equals("200")
													|| status.equals("400")) {
												showToast("收藏成功");
												sc = true;
												tuan_sc.setBackgroundResource(R.drawable.tuan_sc_on_selector);
											} else {
												showToast("网络错误，收藏失败");
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										super.onSuccess(content);
									}

									@Override
									public void onFailure(Throwable error,
											String content) {
										showToast("网络错误");
										super.onFailure(error, content);
									}
								});
					} else {
						// Removing uses a GET, and only status "200" flips sc back to false.
						client.get(Constant.deleteSC
								+ SharePrefenceUtil
										.getUserID(MerchanInfo.this)
								+ "&goodsId="
								+ mDetail.getSiteInfo().getGoods_id()
								+ "&collectPostion=goods",
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(String content) {
										try {
											String status = new JSONObject(
													content).optString("status");
											if (status.equals("200")) {
												tuan_sc.setBackgroundResource(R.drawable.tuan_sc_off_selector);
												showToast("取消收藏成功");
												sc = false;
											} else {
												showToast("网络错误，收藏失败");
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										super.onSuccess(content);
									}

									@Override
									public void onFailure(Throwable error,
											String content) {
										showToast("网络错误");
										super.onFailure(error, content);
									}
								});
					}
				} else {
					Intent in_login = new Intent(MerchanInfo.this,
							UserLogin.class);
					startActivity(in_login);
				}
			}
		});

		// Consumes every touch so that it receives the events forwarded from the favourite button.
		tuan_bg = (ImageView) findViewById(R.id.tuan_bg);
		tuan_bg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		tuan_fx = (ImageView) findViewById(R.id.tuan_fx);
		tuan_fx.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				Log.i("ccc", "onTouch ca");
				return false;
			}
		});

		tuan_fx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Nothing to share until the details have loaded.
				if (mDetail != null)
					showShare(false, null);
			}
		});
	}

	/**
	 * The camera choice writes to tempFile and the gallery choice returns a content URI; both
	 * results arrive in onActivityResult under their own request codes.
	 */
	private void showDialog() {
		new AlertDialog.Builder(this)
				.setTitle("上传照片")
				.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// 指定调用相机拍照后照片的储存路径
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(tempFile));
						startActivityForResult(intent,
								PHOTO_REQUEST_TAKEPHOTO);
					}
				})
				.setNegativeButton("相册", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
					}
				}).show();

	}

	/**
	 * Builds a name from the literal IMG, the current date and time to the second, and a .jpg
	 * suffix.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * Reads the bounds filled by a bounds-only decode and returns 1 when the image already fits.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// The smaller ratio plus one is used: a 4000x3000 image against 1080x1920 gives a
			// height ratio of round(1.56)=2 and a width ratio of round(3.70)=4, so the sample size
			// is 3.
			inSampleSize = heightRatio <= widthRatio ? heightRatio + 1
					: widthRatio + 1;
		}
		return inSampleSize;
	}

	/**
	 * Decodes in two passes: the first reads only the bounds, the second decodes with a sample
	 * size fitted to the screen. The stream is opened twice because the first decode consumes it,
	 * and each is closed after its decode. The result is re-encoded as JPEG until it is at most
	 * about 500 KB.
	 */
	public InputStream getSmallBitmap(Uri filePath)
			throws IOException {
		// The bounds are measured against the inherited screenWidth and screenHeight fields.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = getContentResolver().openInputStream(filePath);
		BitmapFactory.decodeStream(in, null, options);
		in.close();

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, screenWidth,
				screenHeight);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;

		in = getContentResolver().openInputStream(filePath);
		// The sample size from the bounds pass shrinks the decode, so the full-size bitmap is
		// never held in memory.
		Bitmap bitmap1 = BitmapFactory.decodeStream(in, null, options);
		in.close();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int quality = 100;
		// Integer division sets the limit: 513023 bytes gives 500 and stops, 513024 gives 501 and
		// goes on. The first pass encodes again at 100, then 98, 96 and so on.
		while (baos.toByteArray().length / 1024 > 500) {
			Log.i("bbb", baos.toByteArray().length / 1024 + "k");
			baos.reset();
			bitmap1.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			quality -= 2;
		}
		// The JPEG bytes are returned as an in-memory stream for the upload parameters.
		return new ByteArrayInputStream(baos.toByteArray());
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Each request code from showDialog or startPhotoZoom gets its own upload path.
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			// The camera writes to tempFile through EXTRA_OUTPUT and may return no data, so the
			// file's existence is checked instead of data, together with the result code: a
			// cancelled capture leaves the previous photo in tempFile.
			if (resultCode == RESULT_OK && tempFile.exists()) {
				showProgress("上传图片中...");
				// Decoding and re-encoding the photo is slow, so it runs off the main thread; an
				// IOException ends the thread after closing the progress indicator.
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The upload sends the user id, the goods id as text and the shrunk image
						// stream as "file".
						RequestParams params1 = new RequestParams();
						params1.put("member_id",
								SharePrefenceUtil.getUserID(MerchanInfo.this));
						params1.put("goods_id", mDetail.getSiteInfo()
								.getGoods_id() + "");
						try {
							params1.put("file",
									getSmallBitmap(Uri.fromFile(tempFile)));
						} catch (IOException e1) {
							e1.printStackTrace();
							finishProgress();
							showToast("上传失败");
							return;
						}
						client.post(Constant.addPicMerchan, params1,
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(String content) {
										finishProgress();
										try {
											JSONObject jo = new JSONObject(
													content);
											// getString throws when "message" is absent, so such a
											// response skips the status check and shows no toast.
											jo.getString("message");
											String status_up = jo
													.optString("status");
											if (status_up.equals("200")) {
												// Success and failure go to sc_handler as 100 and
												// -100.
												sc_handler
														.sendEmptyMessage(100);
											} else {
												sc_handler
														.sendEmptyMessage(-100);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										super.onSuccess(content);
									}

									@Override
									public void onFailure(Throwable error,
											String content) {
										finishProgress();
										showToast("上传失败");
										super.onFailure(error, content);
									}
								});
					}
				}).start();
			}
			break;

		case PHOTO_REQUEST_GALLERY:
			// A gallery pick is uploaded from the content URI carried in data; a null data does
			// nothing.
			if (data != null) {
				showProgress("上传图片中...");
				new Thread(new Runnable() {

					@Override
					public void run() {
						RequestParams params2 = new RequestParams();
						params2.put("member_id",
								SharePrefenceUtil.getUserID(MerchanInfo.this));
						params2.put("goods_id", mDetail.getSiteInfo()
								.getGoods_id() + "");
						try {
							// The content URI is opened twice by getSmallBitmap, once per decode
							// pass.
							params2.put("file", getSmallBitmap(data.getData()));
						} catch (IOException e1) {
							e1.printStackTrace();
							finishProgress();
							showToast("上传失败");
							return;
						}

						client.post(Constant.addPicMerchan, params2,
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(String content) {
										finishProgress();
										try {
											JSONObject jo = new JSONObject(
													content);
											jo.getString("message");
											String status = jo
													.optString("status");
											if (status.equals("200")) {
												sc_handler
														.sendEmptyMessage(100);
											} else {
												sc_handler
														.sendEmptyMessage(-100);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										super.onSuccess(content);
									}

									@Override
									public void onFailure(Throwable error,
											String content) {
										finishProgress();
										showToast("上传失败");
										super.onFailure(error, content);
									}
								});
					}
				}).start();
			}
			break;

		// The crop result is uploaded directly on the calling thread, without the shrink step.
		case PHOTO_REQUEST_CUT:
			if (data != null) {
				RequestParams params = new RequestParams();
				params.put("member_id",
						SharePrefenceUtil.getUserID(MerchanInfo.this));
				params.put("goods_id", mDetail.getSiteInfo().getGoods_id() + "");
				// 获取Bitmap上传
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// The cropped bitmap comes back in the "data" extra because startPhotoZoom
					// asks for return-data.
					Bitmap photo = bundle.getParcelable("data");
					// Without extras the request is still sent, but with no file part.
					params.put("file", Bitmap2IS(photo), getPhotoFileName());
				}
				// Unlike the other two paths, the result toast is shown directly rather than
				// through sc_handler.
				showProgress("正在上传中...");
				client.post(Constant.addPicMerchan, params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								finishProgress();
								try {
									JSONObject jo = new JSONObject(content);
									jo.getString("message");
									String status = jo.optString("status");
									if (status.equals("200")) {
										showToast("上传成功");
									} else {
										showToast("上传失败");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								super.onSuccess(content);
							}

							@Override
							public void onFailure(Throwable error,
									String content) {
								finishProgress();
								showToast("上传失败");
								super.onFailure(error, content);
							}
						});
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the crop activity for a size-by-size output returned inline; its result arrives under
	 * PHOTO_REQUEST_CUT.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX,aspectY是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1.5);

		// outputX,outputY是剪裁图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Encodes the bitmap in memory and returns it as a stream for the crop upload.
	 */
	private InputStream Bitmap2IS(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the platform ignores the quality argument.
		bm.compress(Bitmap.CompressFormat.PNG, 60, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	/**
	 * Rounds to two decimals: 3.456 becomes round(345.6)=346, then 346/100.0 = 3.46.
	 */
	public double getDoubleD(double d) {
		long l = Math.round(d * 100); // 四舍五入
		double ret = l / 100.0; // 注意：使用 100.0 而不是 100
		return ret;
	}

	/**
	 * Built during field initialisation, on the thread that creates the activity, so its toasts
	 * run on that thread's looper.
	 */
	Handler sc_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only 100 and -100 show a toast; any other code is ignored.
			if (msg.what == 100) {
				showToast("上传成功");
			} else if (msg.what == -100) {
				showToast("上传失败");
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Gathers share data as intent extras; the text and image are included only once mDetail has
	 * loaded.
	 */
	private Intent getShareIntent(boolean silent, String platform) {
		Intent i = new Intent();
		i.putExtra("address", "");
		// The text joins the merchant's name, address and phone.
		if (mDetail != null) {
			i.putExtra("text", "我在城市生活网发现一家不错的店，快来看看吧:"
					+ mDetail.getSiteInfo().getGoods_Name() + "; 地址："
					+ mDetail.getSiteInfo().getGoods_address() + "; 电话: "
					+ mDetail.getSiteInfo().getGoods_telephone());
			i.putExtra("imageUrl", mDetail.getSiteInfo().getGoods_image());
		}
		i.putExtra("url", "http://www.shop-share.example");

		if (platform != null) {
			i.putExtra("platform", platform);
		}

		i.putExtra("silent", silent);
		i.putExtra("callback", OnekeyShare.class.getName());
		return i;
	}

	/**
	 * Dereferences mDetail without a check, so callers must make sure the details have loaded, as
	 * the share button does.
	 */
	private void showShare(boolean silent, String platform) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("城市生活网");
		oks.setAddress("");
		oks.setNotification(R.drawable.app, getString(R.string.app_name));
		// The text includes the merchant's name, address and phone, shown as the server sent them,
		// even when they are the text "null".
		oks.setText("亲，我在【城市生活网】手机APP上发现宜兴一家特有感觉、特炫的店，它的名字叫\""
				+ mDetail.getSiteInfo().getGoods_Name() + "\",地址:"
				+ mDetail.getSiteInfo().getGoods_address() + ",电话:"
				+ mDetail.getSiteInfo().getGoods_telephone()
				+ ";如果你的手机上还没有“城市生活网”赶紧去91、360等平台下载吧！记得消费完要点评分享的哦！");
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}

		// The callback may adjust the content for each share platform before it is sent.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.show(this);
	}
}
