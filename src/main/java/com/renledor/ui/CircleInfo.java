/*
 * Shows one circle post in detail: the header comes straight from the CircleEntity passed in the
 * intent, while the post's images and comments are fetched from the server and fed to a grid and a
 * list. onCreate fills the header and wires the buttons, then getData requests the post by its id.
 * Only a successful response sets cis and creates the two adapters, both of which read cis
 * directly, so cis must be non-null before either is attached. Posting a comment from the dialog
 * and pressing refresh both call getData again, which rebuilds both adapters from the new
 * response.
 */
package com.renledor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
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
import com.renledor.entity.CircleEntity;
import com.renledor.entity.CircleInfoS;
import com.renledor.util.DimensUtil;
import com.renledor.util.JsonParser;
import com.renledor.util.SharePrefenceUtil;
import com.renledor.util.StringUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

public class CircleInfo extends BaseActivity_NoBar {
	ImageView cat_src, caterory_back, tuan_bg, tuan_sc, imgAva;
	/**
	 * The post passed in under the "ce" extra; initDefault, getData and comment posting all read
	 * it, so it must be set before any of them runs.
	 */
	CircleEntity ce;
	TextView qz_content, qz_time, qz_add_comment, uName, refresh, pl_count,
			qz_all_conetnt;
	GridView allImageInfo;
	ListView allPl;
	/**
	 * Null until the first successful getData, then replaced on every reload; both adapters and
	 * the grid click handler read from it.
	 */
	CircleInfoS cis;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	ScrollView scroll;
	final Handler handler = new Handler(Looper.getMainLooper());
	PLAdapter plAdapter;
	QZImageAdapter qAdapter;
	AsyncHttpClient client = new AsyncHttpClient();
	LayoutInflater factory;
	AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_new_info);
		factory = getLayoutInflater();
		// Shared by every image load here: views are cleared before loading, results are cached on
		// disk, images are downsampled by a power of two, and RGB_565 uses 2 bytes per pixel
		// instead of ARGB_8888's 4; results fade in over 300 ms.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		// Initialised here, before the share button can open a OnekeyShare panel.
		ShareSDK.initSDK(this);
		ce = (CircleEntity) getIntent().getSerializableExtra("ce");
		// initDefault dereferences ce for every header field, so it must come after the extra is
		// read; the progress shown next stays up until one of getData's callbacks calls
		// finishProgress.
		initDefault();
		initView();
		showProgress("获取数据中...");
		getData();
	}

	private void initPL() {
		allPl = (ListView) findViewById(R.id.allPl);
		plAdapter = new PLAdapter();
		allPl.setAdapter(plAdapter);
	}

	private void initImages() {
		allImageInfo = (GridView) findViewById(R.id.allImageInfo);

		// One image gets a single full-width column and two get two columns; for three or more,
		// the column count is left as it was.
		if (cis.getImageList() != null && cis.getImageList().size() == 1) {
			allImageInfo.setNumColumns(1);
		} else if (cis.getImageList() != null && cis.getImageList().size() == 2) {
			allImageInfo.setNumColumns(2);
		}
		qAdapter = new QZImageAdapter();
		allImageInfo.setAdapter(qAdapter);
		allImageInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				Intent in_pager = new Intent(CircleInfo.this,
						ImagePagerActivity.class);
				// The tapped URL, its index and the whole list are all passed, so the pager can
				// open at the tapped image and still page through the others.
				in_pager.putExtra("url", cis.getImageList().get(position));
				in_pager.putExtra("position", position);
				in_pager.putStringArrayListExtra("all",
						(ArrayList<String>) cis.getImageList());
				startActivity(in_pager);
			}
		});
	}

	private void initDefault() {
		ImageView hasImg = (ImageView) findViewById(R.id.hasImg);
		pl_count = (TextView) findViewById(R.id.pl_count);
		// The image marker is hidden only when the flag is exactly "N"; any other value shows it.
		if (ce.getIsimage().equals("N")) {
			hasImg.setVisibility(View.GONE);
		} else {
			hasImg.setVisibility(View.VISIBLE);
		}
		// The entity's count is shown at once and is overwritten with the server's count when
		// getData succeeds.
		pl_count.setText(String.valueOf(ce.getCommentcount()));
		imgAva = (ImageView) findViewById(R.id.imgAva);
		uName = (TextView) findViewById(R.id.uName);
		qz_content = (TextView) findViewById(R.id.qz_content);
		qz_time = (TextView) findViewById(R.id.qz_time);
		qz_all_conetnt = (TextView) findViewById(R.id.qz_all_conetnt);
		String userName = ce.getMemberName();
		// The server sends the literal string "null" for a missing name, so that is what is
		// compared, not a Java null.
		if (userName.equals("null"))
			uName.setText("匿名用户");
		else
			uName.setText(userName);
		qz_content.setText(ce.getCirl_context());
		qz_all_conetnt.setText(ce.getCirl_context());
		// Minute precision in the device's default time zone; the same pattern is used for comment
		// rows.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date(ce.getDate());
		String str_date = sdf.format(date);
		qz_time.setText(str_date);
		// The avatar is loaded only when the URL is neither "null" nor empty; otherwise the
		// default avatar is used.
		if (!ce.getCirl_imag().equals("null") && !ce.getCirl_imag().equals("")) {
			imageLoader.displayImage(ce.getCirl_imag(), imgAva, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							imgAva.setImageBitmap(null);
							imgAva.setBackgroundResource(R.drawable.default_avatar);
						}

						@SuppressWarnings("deprecation")
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// The bitmap is shown as the background, so the foreground bitmap is
							// cleared first to keep it from covering the result.
							imgAva.setImageBitmap(null);
							imgAva.setBackgroundDrawable(new BitmapDrawable(
									loadedImage));
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		} else {
			imgAva.setImageBitmap(null);
			imgAva.setBackgroundResource(R.drawable.default_avatar);
		}
		qz_add_comment = (TextView) findViewById(R.id.qz_add_comment);
		qz_add_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				alertInfo();
			}

		});
		refresh = (TextView) findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showProgress("获取数据中...");
				getData();
			}
		});

	}

	private void initView() {
		scroll = (ScrollView) findViewById(R.id.scroll);
		caterory_back = (ImageView) findViewById(R.id.caterory_back);
		// Each touch is forwarded to cat_src, so it gets the same press and release events;
		// returning false lets this view's own click listener still fire and finish the activity.
		// cat_src is assigned further down, but touches arrive only after onCreate, so it is set
		// by then.
		caterory_back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				Log.i("ccc", "onTouch ca");
				cat_src.onTouchEvent(event);
				return false;
			}

		});
		caterory_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CircleInfo.this.finish();
			}
		});
		cat_src = (ImageView) findViewById(R.id.cat_src);
		cat_src.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch crc");
				// Consuming every event stops cat_src from passing touches to the views beneath
				// it.
				return true;
			}
		});

		tuan_sc = (ImageView) findViewById(R.id.tuan_sc);
		// Same pattern as the back button: touches are mirrored to tuan_bg, and returning false
		// keeps the share click working.
		tuan_sc.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				Log.i("ccc", "onTouch ca");
				tuan_bg.onTouchEvent(event);
				return false;
			}

		});

		tuan_sc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Not silent and no platform, so the share panel opens and the user picks the
				// target.
				showShare(false, null);
			}
		});

		tuan_bg = (ImageView) findViewById(R.id.tuan_bg);
		tuan_bg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Whenever the window regains focus, for example after the image pager or the comment
		// dialog closes, the page is scrolled back to the top.
		if (hasFocus && null != scroll)
			scroll.scrollTo(0, 0);
		super.onWindowFocusChanged(hasFocus);
	}

	public void getData() {
		// The post id is appended directly to the base URL; the response callbacks run on the UI
		// thread, so they can update views.
		client.get(Constant.getnewCircleInfo + ce.getCirl_id(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						finishProgress();
						// cis must be assigned before initImages and initPL, because both adapters
						// read it in getCount and getView.
						cis = JsonParser.getCircleInfo(content);
						initImages();
						initPL();
						pl_count.setText(cis.getCommentcount());
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// The header from ce stays visible on failure; the grid and list are only
						// created on a later success.
						finishProgress();
						showToast("网络错误");
						super.onFailure(error, content);
					}

				});
	}

	@Override
	protected void onDestroy() {
		finishProgress();
		super.onDestroy();
	}

	class PLAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A missing comment list gives an empty list view instead of a failure.
			return cis.getCommetList() == null ? 0 : cis.getCommetList().size();
		}

		@Override
		public Object getItem(int position) {
			return cis.getCommetList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Rows are recycled, so the avatar is reset to the default and any load still pending
			// for the row's previous comment is cancelled.
			if (view == null) {
				view = factory.inflate(R.layout.circle_pl_item, null);
			}

			final ImageView user_img_pl = (ImageView) view
					.findViewById(R.id.user_img_pl);
			TextView mz = (TextView) view.findViewById(R.id.mz);
			TextView nr = (TextView) view.findViewById(R.id.nr);
			TextView sj = (TextView) view.findViewById(R.id.sj);

			Date date = new Date(cis.getCommetList().get(position).getuDate());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String str_date = sdf.format(date);
			sj.setText(str_date);
			nr.setText(cis.getCommetList().get(position).getuText());
			String userName = cis.getCommetList().get(position).getuName();
			if (userName.equals("null"))
				mz.setText("匿名用户");
			else
				mz.setText(userName);
			// The default avatar is set first, so it stays visible if the load fails, because
			// onLoadingFailed does nothing here.
			user_img_pl.setBackgroundResource(R.drawable.default_avatar);
			// Only the literal "null" skips loading; any other value, empty included, is handed to
			// the image loader.
			if (!cis.getCommetList().get(position).getuImg().equals("null")) {
				imageLoader.displayImage(cis.getCommetList().get(position)
						.getuImg(), user_img_pl, options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

							}

							@SuppressWarnings("deprecation")
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								user_img_pl.setImageBitmap(null);
								user_img_pl
										.setBackgroundDrawable(new BitmapDrawable(
												loadedImage));
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			} else {
				imageLoader.cancelDisplayTask(user_img_pl);
			}

			return view;
		}

	}

	class QZImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cis.getImageList() == null ? 0 : cis.getImageList().size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			// A new cell is inflated on every call, without reusing the recycled view, so each
			// cell starts from the layout's own LayoutParams before they are resized below.
			View itemView = factory.inflate(R.layout.up_image, null);
			final ImageView add_sc = (ImageView) itemView
					.findViewById(R.id.add_sc);
			// 按图片数量决定每张图的边长
			if (cis.getImageList().size() == 1) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) add_sc.getLayoutParams();
				// The single image is square and fills the width minus 30 dp; e.g. with
				// screenWidth 1080 and dipTopx giving 90, each side is 990 px.
				lp.width = screenWidth - DimensUtil.dipTopx(CircleInfo.this, 30);
				lp.height = screenWidth
						- DimensUtil.dipTopx(CircleInfo.this, 30);
				lp.gravity = Gravity.CENTER_HORIZONTAL;
			} else if (cis.getImageList().size() == 2) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) add_sc.getLayoutParams();
				// Two images share the width minus 40 dp; with 120 px for 40 dp on a 1080 px
				// screen, each side is (1080 - 120) / 2 = 480 px.
				lp.width = (screenWidth - DimensUtil.dipTopx(CircleInfo.this, 40)) / 2;
				lp.height = (screenWidth - DimensUtil.dipTopx(CircleInfo.this,
						40)) / 2;
			} else {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) add_sc.getLayoutParams();
				// Three or more use a third of the width minus 50 dp; with 150 px, each side is
				// (1080 - 150) / 3 = 310 px.
				lp.width = (screenWidth - DimensUtil.dipTopx(CircleInfo.this, 50)) / 3;
				lp.height = (screenWidth - DimensUtil.dipTopx(CircleInfo.this,
						50)) / 3;
			}
			add_sc.setBackgroundDrawable(null);
			imageLoader.displayImage(cis.getImageList().get(position), add_sc,
					options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							add_sc.setImageBitmap(loadedImage);

							// The grid sits inside the ScrollView, so the scroll view is asked to
							// redraw once a bitmap arrives after layout.
							scroll.postInvalidate();
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
			return itemView;
		}

	}

	public void alertInfo() {
		// The dialog's view holds the text field; both buttons change the dialog's mShowing flag
		// by reflection before calling dismiss.
		View view = factory.inflate(R.layout.add_sc, null);
		final EditText memo = (EditText) view.findViewById(R.id.memo);
		AlertDialog.Builder builder = new AlertDialog.Builder(CircleInfo.this)
				.setTitle("添加评论")
				.setView(view)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String memoText = memo.getText().toString();
						Field field;
						// Text made only of whitespace counts as empty, and no request is sent.
						if (memoText.trim().equals("")) {
							showToast("请输入内容");
							try {
								// mShowing is looked up on the superclass of the dialog's runtime
								// class, which for an AlertDialog is Dialog; any reflection error
								// is printed and ignored.
								field = dialog
										.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true); // 参数值为true，禁用访问控制检查
								field.set(dialog, false); // mShowing为false时dismiss不生效，对话框保持打开
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							try {
								field = dialog
										.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true); // 参数值为true，禁用访问控制检查
								field.set(dialog, true); // 恢复mShowing，让对话框可以关闭
								dialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The request is built only after the dialog has been released for
							// closing, so the dialog closes even if the post later fails.
							RequestParams params = new RequestParams();
							params.put("comment_Content", memoText);
							params.put("newcirl_id", ce.getCirl_id());
							// member_Id is added only when a user is logged in; otherwise the
							// comment is posted without it.
							if (SharePrefenceUtil.checkLogin(CircleInfo.this)) {
								params.put("member_Id", SharePrefenceUtil
										.getUserID(CircleInfo.this));
							}
							client.post(Constant.addDP, params,
									new AsyncHttpResponseHandler() {

										@Override
										public void onSuccess(String content) {
											try {
												// A successful post reloads the whole post, so the
												// new comment and the updated count appear; a
												// JSONException from the check is printed with no
												// toast.
												if (StringUtils
														.isSuccessTD(content)) {
													showToast("评论成功");
													getData();
												} else
													showToast("评论失败");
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
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						// An earlier empty confirm may have left mShowing false, so it is set back
						// to true before dismissing; without this, cancel would not close the
						// dialog.
						Field field;
						try {
							field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true); // 参数值为true，禁用访问控制检查
							field.set(dialog, true); // 恢复mShowing，让对话框可以关闭
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		// The dialog is kept in the field, while the button listeners use the DialogInterface
		// passed to them.
		dialog = builder.create();

		dialog.show();
	}

	// 一键分享

	private Intent getShareIntent(boolean silent, String platform) {
		// 自定义分享代码
		Intent i = new Intent();
		// Builds an Intent whose extras hold the share address, text, image, link, silent flag and
		// callback class name; the platform extra is added only when one is given.
		i.putExtra("address", "");
		i.putExtra("text", "我在使用乐邻网朋友圈");
		i.putExtra("imageUrl", "http://www.circleapp.example/images/iphone.jpg");
		i.putExtra("url", "http://www.circleapp.example");

		if (platform != null) {
			i.putExtra("platform", platform);
		}
		i.putExtra("silent", silent);
		i.putExtra("callback", OnekeyShare.class.getName());
		return i;
	}

	private void showShare(boolean silent, String platform) {
		// Each call builds a new panel with a fixed promotional text and an empty address;
		// setPlatform is skipped when platform is null, so the user chooses the target.
		final OnekeyShare oks = new OnekeyShare();
		oks.setAddress("");
		oks.setText("我正在使用乐邻网的朋友圈功能，你也赶紧来试试吧！帅哥、美女多多，总有一款是你想要的哦！还有好多生活信息哦！");
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.show(this);
	}
}
