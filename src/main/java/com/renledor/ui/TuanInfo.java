/*
 * Shows one group-buy deal: the incoming intent supplies the group ID and whether the user has
 * already collected it, then an HTTP request fetches the detail and initUI fills the image pager,
 * its dot indicators, the price texts and the buy button. initView wires the back, collect and
 * share buttons before any data arrives, so those handlers must cope with tDetail still being
 * null. The sc flag is shared by the collect button and its network callbacks; it flips only after
 * the server answers. Swiping the pager calls onPageSelected, which keeps the dot row in step.
 */
package com.renledor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.renledor.R;
import com.renledor.constant.Constant;
import com.renledor.entity.TuanDetail;
import com.renledor.util.SharePrefenceUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 团购商品详情页
public class TuanInfo extends BaseActivity_NoBar implements
		OnPageChangeListener {
	/**
	 * Dot indicators, one per detail image, indexed the same as list_info_img and the pager pages.
	 */
	ImageView[] images; // 图片/点
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	int currentPosition; // 当前图片
	String groupId; // 团购编号
	AsyncHttpClient client = new AsyncHttpClient();
	ImageView caterory_back, cat_src; // 返回/头/栏
	ViewPager pager; // 图片条

	DisplayImageOptions options; // 图片优化选项
	TuanDetail tDetail;
	ImageView tuan_bg, tuan_sc, tuan_fx, tuan_br; // 收藏/分享/底
	TextView old_price, merchan_name, startBuy, tuan_intro, tgxq, tuan_price,
			tuan_time, tuan_people;
	LinearLayout lin_tgxq, viewGroup;
	List<String> list_info_img; // 商品图片列表
	/**
	 * Whether this deal is in the user's collection; starts from the intent and decides whether a
	 * tap on tuan_sc adds or deletes.
	 */
	boolean sc = false;
	final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuan_info);

		ShareSDK.initSDK(this);
		// 优化初始化
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		Intent intent = getIntent();
		groupId = intent.getStringExtra("groupId"); // 获取所需信息
		// Defaults to not collected when the caller sends no flag.
		sc = intent.getBooleanExtra("sc", false);
		// Button listeners are set here, before the request below, so they exist even if the
		// detail never loads.
		initView();
		// 网络访问商品详情
		showProgress("加载数据中...");
		// The group ID is appended straight to the endpoint; a missing extra makes the URL end in
		// the text "null".
		client.get(Constant.findTuanInfo + groupId,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						finishProgress();
						// The parsed detail may be null, and initUI handles that case.
						tDetail = TuanDetail.getTuanDetail(content);
						initUI(); // 显示内容
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						finishProgress();
						showToast("网络错误");
						super.onFailure(error, content);
					}
				});

		// These two are assigned after the request starts. initUI uses both, so the response
		// callback must not run before onCreate returns.
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setOnPageChangeListener(this);
		viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
	}

	@Override
	protected void onDestroy() {
		finishProgress();
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	/**
	 * Runs once per successful response. It builds the dot row, gives the pager an adapter and
	 * writes the detail fields into the layout.
	 */
	private void initUI() {
		if (tDetail != null) {
			list_info_img = tDetail.getListImg(); // 选择图片
			images = new ImageView[list_info_img.size()];
			// 添加点
			for (int i = 0; i < list_info_img.size(); i++) {
				ImageView image = new ImageView(TuanInfo.this);
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER_VERTICAL;
				lp.leftMargin = 10;
				lp.rightMargin = 10;
				lp.bottomMargin = 10;
				lp.topMargin = 10;
				image.setLayoutParams(lp);
				images[i] = image;
				if (i == 0) // 默认显示第一张
					images[i].setImageResource(R.drawable.navigation_dot_pressed);
				else
					images[i].setImageResource(R.drawable.navigation_dot_normal);
				// A single image gets no dot row, but its ImageView is still created so
				// onPageSelected can index it.
				if (list_info_img.size() > 1)
					viewGroup.addView(images[i]);
			}
		}
		// With no detail, list_info_img is still null here. The adapter then reports zero pages
		// and onPageSelected is never reached.
		pager.setAdapter(new ImagePagerAdapter(list_info_img));
		old_price = (TextView) findViewById(R.id.old_price);
		// Adds a strike-through to the original price while keeping the paint's other flags.
		old_price.getPaint().setFlags(old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		merchan_name = (TextView) findViewById(R.id.merchan_name);
		tuan_intro = (TextView) findViewById(R.id.tuan_intro);
		lin_tgxq = (LinearLayout) findViewById(R.id.lin_tgxq);
		tgxq = (TextView) findViewById(R.id.tgxq);
		tuan_price = (TextView) findViewById(R.id.tuan_price);
		// An unreadable detail leaves the page's own texts and no buy button.
		if (tDetail == null)
			return;
		// 设置显示内容
		merchan_name.setText(tDetail.getGoods_name());
		tuan_intro.setText(tDetail.getGroup_info());
		old_price.setText("价值￥" + tDetail.getGroup_price());
		if (tDetail != null) {
			tgxq.setText(tDetail.getGroup_context());
			tuan_price.setText("￥" + tDetail.getGroup_tuangouprice());
		}
		tuan_time = (TextView) findViewById(R.id.tuan_time);
		tuan_people = (TextView) findViewById(R.id.tuan_people);
		long startTime = tDetail.getGroup_starttime();
		long endTime = tDetail.getGroup_endtime();
		Date s_date = new Date(startTime);
		Date e_date = new Date(endTime);
		// Whole days between start and end, truncated by integer division. For example, a start at
		// 0 and an end at 129600000 ms (36 hours) gives day 1, shown as "2天" because both end days
		// count.
		long day = (e_date.getTime() - s_date.getTime()) / (24 * 60 * 60 * 1000);
		// Integer division rounds toward zero, so an end up to a day before the start still gives
		// 0 and shows "1天". Only a larger negative gap leaves the layout's own text.
		if (day >= 0)
			tuan_time.setText((1 + day) + "天");
		tuan_people.setText(tDetail.getBuyPeople() + "人购买");
		startBuy = (TextView) findViewById(R.id.startBuy);
		// The listener is attached only after a detail has loaded, so the buy button does nothing
		// until then.
		startBuy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent order = new Intent(TuanInfo.this, OrderActivity.class);
				// The order screen always receives sc as true, whatever this page's own collect
				// state is.
				order.putExtra("sc", true);
				order.putExtra("price", tDetail.getGroup_tuangouprice());
				order.putExtra("groupid", tDetail.getGroup_id());
				order.putExtra("group_name", tDetail.getGroup_name());
				startActivity(order);
			}
		});
	}

	// 初始化UI布局
	private void initView() {
		// 返回
		caterory_back = (ImageView) findViewById(R.id.caterory_back);
		// Passes each touch to cat_src so the header image shows its pressed state. Returning
		// false lets the click listener below still call finish().
		caterory_back.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch ca");
				cat_src.onTouchEvent(event);
				return false;
			}
		});
		caterory_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The touch listener above reads cat_src only when a touch happens, so assigning it after
		// that listener is set is fine.
		cat_src = (ImageView) findViewById(R.id.cat_src);
		// Consumes every touch on the header image so it never passes further.
		cat_src.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch crc");
				return true;
			}
		});
		// 收藏
		tuan_sc = (ImageView) findViewById(R.id.tuan_sc);
		if (sc)
			tuan_sc.setBackgroundResource(R.drawable.tuan_sc_on_selector);
		else
			tuan_sc.setBackgroundResource(R.drawable.tuan_sc_off_selector);
		// Passes touches to the background image for its pressed look, then returns false so the
		// click below still fires.
		tuan_sc.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch ca");
				tuan_bg.onTouchEvent(event);
				return false;
			}
		});
		tuan_sc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty stored user ID means no one is logged in, and the tap opens the login
				// screen instead.
				if (!(SharePrefenceUtil.getUserID(TuanInfo.this).equals(""))) {
					if (sc == false) {
						// Adds the deal to the collection. The user ID is appended right after the
						// endpoint, so Constant.scGoods has to end where that value begins.
						client.post(
								Constant.scGoods
										+ SharePrefenceUtil
												.getUserID(TuanInfo.this)
										+ "&goodsId=" + groupId
										+ "&collectionPostion=group",
								new AsyncHttpResponseHandler() {
									public void onSuccess(String content) {
										try {
											JSONObject jObject = new JSONObject(
													content);
											String status = jObject
													.optString("status");
											// Status "400" is accepted as success here just like
											// "200"; any other status leaves sc unchanged.
											if (status.equals("200")
													|| status.equals("400")) {
												showToast("收藏成功");
												sc = true;
												tuan_sc.setBackgroundResource(R.drawable.tuan_sc_on_selector);
											} else {
												showToast("网络错误，收藏失败");
											}
										} catch (JSONException e) {
											// A body that is not JSON only prints a stack trace;
											// the user sees no message and sc stays as it was.
											e.printStackTrace();
										}
										super.onSuccess(content);
									};

									public void onFailure(Throwable error,
											String content) {
										showToast("网络错误");
										super.onFailure(error, content);
									};
								});
					} else {
						// Removes the deal from the collection. Unlike the add call this one is a
						// GET, and only status "200" counts.
						client.get(Constant.deleteSC
								+ SharePrefenceUtil.getUserID(TuanInfo.this)
								+ "&goodsId=" + groupId
								+ "&collectPostion=group",
								new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(String content) {
										try {
											JSONObject jObject = new JSONObject(
													content);
											String status = jObject
													.optString("status");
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
					Intent in_login = new Intent(TuanInfo.this, UserLogin.class);
					startActivity(in_login);
				}
			}
		});
		// 提底
		tuan_bg = (ImageView) findViewById(R.id.tuan_bg);
		// Consumes all touches on the bottom image so they do not reach views behind it.
		tuan_bg.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// 分享
		tuan_fx = (ImageView) findViewById(R.id.tuan_fx);
		tuan_fx.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				Log.i("ccc", "onTouch ca");
				return false;
			}
		});
		tuan_fx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sharing needs the loaded detail for its text, so taps before the response
				// arrives are ignored.
				if (tDetail != null)
					showShare(false, null);
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	// 图片导航状态设置
	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		for (int i = 0; i < list_info_img.size(); i++) {
			if (position == i)
				images[i].setImageResource(R.drawable.navigation_dot_pressed);
			else
				images[i].setImageResource(R.drawable.navigation_dot_normal);
		}
	}

	/**
	 * Builds an intent whose extras carry the share text, image, link, silent flag, optional
	 * platform and callback class name. The text and image are added only when a detail is loaded.
	 */
	private Intent getShareIntent(boolean silent, String platform) {
		Intent i = new Intent();

		// address是接收人地址，仅在信息和邮件使用，否则可以不提供
		i.putExtra("address", "");

		// text是分享文本，所有平台都需要这个字段
		if (tDetail != null) {
			i.putExtra("text", "我在陶都在线上团购了《" + tDetail.getGoods_name() + "》"
					+ "的" + tDetail.getGroup_name() + ",价值"
					+ tDetail.getGroup_price() + "仅售"
					+ tDetail.getGroup_tuangouprice() + ",快来看看吧");

			i.putExtra("imageUrl", tDetail.getGroup_imag());
		}
		i.putExtra("url", "http://www.tuanmall.example");

		// 是否直接分享
		i.putExtra("silent", silent);
		if (platform != null) {
			i.putExtra("platform", platform);
		}

		// 指定点击ShareSDK界面的不同操作返回时的回调
		i.putExtra("callback", OnekeyShare.class.getName());

		return i;
	}

	/**
	 * Builds the share text from the detail's names and both prices, then opens the share UI. The
	 * caller must make sure tDetail is not null.
	 */
	private void showShare(boolean silent, String platform) {
		OnekeyShare oks = new OnekeyShare();
		oks.setAddress("");
		// text是分享文本，所有平台都需要这个字段
		oks.setText("亲，我在“陶都在线”的微购板块，抢购了"
				+ "\"" + tDetail.getGoods_name() + "\"" + "(商家名)" + "的"
				+ "\"" + tDetail.getGroup_name() + "\"" + "(商品名),"
				+ "只要花了" + tDetail.getGroup_tuangouprice() + "元,原价可是要"
				+ tDetail.getGroup_price() + "元的哦！超划算的，大伙都去看看吧！");

		oks.setSilent(silent);
		// A null platform leaves the choice of target to the user in the share UI.
		if (platform != null) {
			oks.setPlatform(platform);
		}

		// 启动分享GUI
		oks.show(TuanInfo.this);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private List<String> images;
		private LayoutInflater inflater;

		ImagePagerAdapter(List<String> images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			// A null list, as when the detail failed to parse, gives an empty pager.
			return images == null ? 0 : images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Each page inflates its own layout holding an image and a loading spinner. The
			// spinner shows while the loader works and is hidden on both failure and success.
			View imageLayout = inflater.inflate(R.layout.item_pager_image,
					view, false);
			final ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			imageLoader.displayImage(images.get(position), imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							String message = null;
							// Each failure type becomes a short English toast; a type not listed
							// here leaves the message null.
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "Input/Output error";
								break;
							case DECODING_ERROR:
								message = "Image can't be decoded";
								break;
							case NETWORK_DENIED:
								message = "Downloads are denied";
								break;
							case OUT_OF_MEMORY:
								message = "Out Of Memory error";
								break;
							case UNKNOWN:
								message = "Unknown error";
								break;
							}
							Toast.makeText(TuanInfo.this, message,
									Toast.LENGTH_SHORT).show();

							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
							int targetHeight;
							// Screens up to 480 px wide get a 200 px tall image; wider ones get
							// 350 px.
							if (screenWidth <= 480) {
								targetHeight = 200;
							} else {
								targetHeight = 350;
							}

							// 缩放到屏幕宽度和固定高度
							Matrix matrix = new Matrix();

							// Width and height are scaled separately, so the aspect ratio is not
							// kept. For example, a 600×400 image on a 720 px screen becomes
							// 720×350 (x 1.2, y 0.875).
							float f_yScale = targetHeight / (float) loadedImage.getHeight();

							float f_xScale = (float) screenWidth
									/ (float) loadedImage.getWidth();

							matrix.postScale(f_xScale, f_yScale);

							Bitmap bitmap = Bitmap.createBitmap(loadedImage, 0,
									0, loadedImage.getWidth(),
									loadedImage.getHeight(), matrix, true);

							imageView.setImageBitmap(bitmap);

						}
					});

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The inflated page layout is both the view and its key object, so identity comparison
			// is enough.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Keeps no pager state, and restoreState correspondingly ignores what it is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
