/*
 * Lets the user write a text post with attached photos and emoji, then publishes it. Photos come
 * from the camera or the gallery through onActivityResult. loadImg decodes each one and appends it
 * to two parallel lists: list_bitmap feeds the thumbnail grid and list_uri feeds the upload.
 * Submitting first posts the text. When photos are attached, the reply's maxResult id is stored
 * and upload() sends the photos one request at a time, shrinking list_uri as it goes. Outcomes
 * reach the UI as sc_handler messages 100 and -100, and the emoji panel is a seven-page ViewPager
 * whose grids read iconMap and nameMap.
 */
package com.renledor.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.renledor.R;
import com.renledor.constant.Constant;
import com.renledor.util.DimensUtil;
import com.renledor.util.SharePrefenceUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnPageChangeListener only so that onPageSelected can move the page-indicator dot as
 * the emoji pager is swiped.
 */
public class BroadCircleNew extends BaseActivity_NoBar implements OnPageChangeListener {
	/**
	 * The three request codes are matched in onActivityResult to tell which launched activity has
	 * returned.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择

	/**
	 * Only startPhotoZoom requests this code, and its result is passed to setPicToView.
	 */
	private static final int PHOTO_REQUEST_CUT = 3;// 结果

	/**
	 * The file the last camera shot (or a gallery pick that came back only as a bitmap) was
	 * written to. Each gets a new name, so an earlier photo is not overwritten.
	 */
	File tempFile = new File(
			Environment.getExternalStorageDirectory() + "/tdzx",
			getPhotoFileName());

	/**
	 * One client is shared by the text post and every photo request that follows it.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
	RequestParams rq = new RequestParams();
	/**
	 * Index i here and index i in list_uri describe the same photo; loadImg and the delete dialog
	 * add and remove in both lists together.
	 */
	List<Bitmap> list_bitmap = new ArrayList<Bitmap>();
	/**
	 * upload() consumes this list from the front, and the post counts as finished once it is
	 * empty.
	 */
	List<Uri> list_uri = new ArrayList<Uri>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Static, so it outlives this activity; this class only ever sets it to true, in sc_handler on
	 * message 100.
	 */
	public static boolean broadSuccess = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_circle);
		factory = getLayoutInflater();
		initView();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// initImg and initName fill iconMap and nameMap before the pager gets its adapter, because
		// every GridAdapter looks its page up in those maps by index.
		initImg();
		initName();
		initUI();
		dibu = (LinearLayout) findViewById(R.id.dibu);
		emjo = (RelativeLayout) findViewById(R.id.emjo_re);
		bo = (LinearLayout) findViewById(R.id.bo);
		emjo.setVisibility(View.GONE);
		inflater = getLayoutInflater();
		pager = (ViewPager) findViewById(R.id.pager);
		inflater = getLayoutInflater();

		mAdapter = new MyPagerAdapter();
		pager.setAdapter(mAdapter);
		pager.setOnPageChangeListener(this);

		expression = (ImageView) findViewById(R.id.team_singlechat_id_expression);

		expression.setOnClickListener(new MyClickListener());

		viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		list_page = new ArrayList<View>();
		// Seven pages, matching MyPagerAdapter.getCount, the seven-slot images array and iconMap
		// keys 0 to 6.
		for (int i = 0; i < 7; i++) {
			list_page.add(inflater.inflate(R.layout.gridview, null));
		}
		// Builds one dot per page with 10-pixel margins; dot 0 starts selected because the pager
		// opens on page 0.
		for (int i = 0; i < images.length; i++) {
			ImageView image = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			lp.leftMargin = 10;
			lp.rightMargin = 10;
			lp.bottomMargin = 10;
			lp.topMargin = 10;
			image.setLayoutParams(lp);

			images[i] = image;

			if (i == 0) {
				images[i].setImageResource(R.drawable.dot_selected);
			} else {
				images[i].setImageResource(R.drawable.dot_unselected);
			}
			// With the fixed seven-slot array this test always passes; it would keep a lone dot
			// out of view if the array held one element.
			if (images.length > 1)
				viewGroup.addView(images[i]);
		}
	}

	@Override
	protected void onDestroy() {
		// Closes any progress indicator left by the photo upload path, which reports success
		// without calling finishProgress itself.
		finishProgress();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// While the bottom input bar is visible, back hides the keyboard and the bar instead of
		// leaving the screen.
		if (dibu.isShown()) {
			inputMethodManager.hideSoftInputFromWindow(fkyj.getWindowToken(), 0);
			dibu.setVisibility(View.GONE);

		} else {
			super.onBackPressed();

		}
	}

	/**
	 * Returns a subsampling factor from the bounds in options, keeping the smaller of the two side
	 * ratios so neither side falls below the request. Example: a 3000×4000 image against 720×1280
	 * gives widthRatio round(4.17)=4 and heightRatio round(3.125)=3, so 3 is returned. An image
	 * already within bounds gets 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 图片原始宽高
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			// 计算图片宽高与理想宽高之间的比例
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);

			inSampleSize = heightRatio <= widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

	/**
	 * Decodes twice. The first pass reads only the dimensions, and the second decodes subsampled
	 * to roughly screen size. The result is re-encoded as JPEG at quality 40 and returned as an
	 * in-memory stream that RequestParams can send as a file part.
	 */
	public synchronized InputStream getSmallBitmap(Uri filePath)
			throws IOException {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		InputStream in = getContentResolver().openInputStream(filePath);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		// The bounds pass consumed this stream, so a fresh one is opened for the real decode.
		in.close();

		// 计算出这次读取的inSampleSize
		options.inSampleSize = calculateInSampleSize(options, screenWidth,
				screenHeight);
		// 读取压缩后的图片
		options.inJustDecodeBounds = false;
		in = getContentResolver().openInputStream(filePath);
		bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
		return new ByteArrayInputStream(baos.toByteArray());

	}

	/**
	 * The seven emoji page views, indexed by pager position and reused whenever a page is
	 * re-instantiated.
	 */
	List<View> list_page;

	ImageView[] images = new ImageView[7];
	/**
	 * Shows one thumbnail per attached photo plus a trailing add cell; UpImagesAdapter supplies
	 * the cells.
	 */
	GridView allUpImage;
	LayoutInflater factory;
	TextView submit_tv;
	private void initUI() {
		allUpImage = (GridView) findViewById(R.id.allUpImage);
		uAdapter = new UpImagesAdapter();
		allUpImage.setAdapter(uAdapter);
		fkyj = (EditText) findViewById(R.id.fkyj);
		// Tapping the text box shows the input bar and switches to keyboard mode (status 1),
		// hiding the emoji panel.
		fkyj.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dibu.setVisibility(View.VISIBLE);
				status = 1;
				changeStatus(status);
			}
		});
		submit_tv = (TextView) findViewById(R.id.submit_tv);
		submit_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Captured as final so the background runnable can send the text exactly as it was
				// when submit was tapped.
				final String text = fkyj.getText().toString();
				if (text.trim().equals("")) {
					showToast("请输入内容");
				} else {
					// A user who is not logged in is sent to UserLogin and nothing is posted.
					if (SharePrefenceUtil.checkLogin(BroadCircleNew.this)) {
						showProgress("正在发布中...");
						// The post is started from a new thread, and its results reach the screen
						// only through sc_handler messages.
						new Thread(new Runnable() {

							@Override
							public void run() {
								RequestParams params = new RequestParams();
								String member_id = "0";
								if (SharePrefenceUtil.checkLogin(BroadCircleNew.this)) {
									member_id = SharePrefenceUtil
											.getUserID(BroadCircleNew.this);
								}
								params.put("member_id", member_id);
								params.put("newcirl_context", text);
								// Tells the server whether photo uploads will follow this post.
								String isImage = "N";
								if (list_uri.size() > 0) {
									isImage = "Y";
								}
								params.put("isimage", isImage);
								client.post(url, params,
										new AsyncHttpResponseHandler() {
											@Override
											public void onSuccess(String content) {
												// Without photos the post is complete as soon as the
												// text is accepted.
												if (list_uri.size() == 0) {
													finishProgress();
													sc_handler
															.sendEmptyMessage(100);
												} else {
													JSONObject jo;

													try {
														jo = new JSONObject(content);
														// The server's id for the new post; upload() sends
														// it as newCirlId so each photo is attached to this
														// post. optString yields an empty string if the key
														// is absent.
														maxResult = jo.optString("maxResult");
														upload();

													} catch (JSONException e) {
														e.printStackTrace();
														finishProgress();
														sc_handler.sendEmptyMessage(-100);
													}

												}
												super.onSuccess(content);
											}

											@Override
											public void onFailure(
													Throwable error, String content) {
												// On failure the activity stays open with its text
												// and photos, so the user can submit again.
												finishProgress();
												sc_handler
														.sendEmptyMessage(-100);
												super.onFailure(error, content);
											}
										});

							}
						}).start();

					} else {
						Intent login_intent = new Intent(BroadCircleNew.this,
								UserLogin.class);
						startActivity(login_intent);
					}
				}
			}
		});
	}

	/**
	 * Empty until the text post succeeds; upload() must not run before that.
	 */
	String maxResult = "";

	/**
	 * Sends the first entry of list_uri, and both callbacks remove it and call upload() again, so
	 * photos go strictly one after another in list order. A failed photo is dropped, not retried.
	 * Example: with three photos there are three requests, then message 100. When the list is
	 * empty it reports success.
	 */
	public void upload() {
		if (list_uri.size() > 0) {
			RequestParams params = new RequestParams();
			params.put("newCirlId", maxResult);
			try {
				// If resizing throws, the request is still sent, but without a file part.
				params.put("file", getSmallBitmap(list_uri.get(0)));
			} catch (IOException e) {
				e.printStackTrace();
			}
			client.post(Constant.tjqztp, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					list_uri.remove(0);
					upload();
					super.onSuccess(content);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					list_uri.remove(0);
					upload();
					super.onFailure(error, content);
				}
			});
		} else {

			sc_handler.sendEmptyMessage(100);
		}
	}

	/**
	 * Runs on the main thread. 100 shows a success toast, sets broadSuccess and closes the screen.
	 * -100 only shows a failure toast.
	 */
	Handler sc_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				showToast("上传成功");
				broadSuccess = true;
				BroadCircleNew.this.finish();
			} else if (msg.what == -100) {
				showToast("上传失败");
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Encodes the bitmap as PNG into memory and returns a stream over those bytes.
	 */
	private InputStream Bitmap2IS(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}
	ImageView caterory_back;
	ImageView cat_src;
	private void initView() {
		caterory_back = (ImageView) findViewById(R.id.caterory_back);
		// Forwards touches on the back arrow to cat_src, so that view receives the same touch
		// events.
		caterory_back.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch ca");
				cat_src.onTouchEvent(event);
				// Returning false leaves the touch unconsumed, so the click listener below still
				// fires and closes the screen.
				return false;
			}
		});
		caterory_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				BroadCircleNew.this.finish();
			}
		});
		cat_src = (ImageView) findViewById(R.id.cat_src);
		cat_src.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch crc");
				// Consumes every touch on cat_src, so no click handling runs for it.
				return true;
			}
		});
	}
	/**
	 * Offers camera or gallery. Both routes end in onActivityResult, which passes the image on to
	 * loadImg.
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
						tempFile = new File(Environment.getExternalStorageDirectory() + "/tdzx", getPhotoFileName());
						// The camera cannot write into a directory that does not exist, so it is
						// created first.
						tempFile.getParentFile().mkdirs();
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(tempFile));
						startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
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
	 * Builds "IMG" plus the current time to the second, then ".jpg"; two calls within the same
	 * second return the same name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'yyyyMMddHHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// A cancelled capture leaves no photo, so only RESULT_OK loads tempFile.
		case PHOTO_REQUEST_TAKEPHOTO:
			if (tempFile != null && resultCode == RESULT_OK) {
				loadImg(Uri.fromFile(tempFile));
			}
			break;

		case PHOTO_REQUEST_GALLERY:
			// Gallery pickers usually return a content URI. The else branch handles one that
			// returns only a bitmap in the "data" extra.
			if (data != null) {
				// 得到图片的全路径
				Uri uri = data.getData();
				if (uri != null) {
					loadImg(uri);
				} else {
					if (data != null) {
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							Bitmap photo = bundle.getParcelable("data");
							try {
								// The bitmap is saved as a full-quality JPEG so that it can be
								// loaded and later uploaded by URI like any other photo.
								tempFile = new File(Environment.getExternalStorageDirectory() + "/tdzx", getPhotoFileName());
								FileOutputStream fos = new FileOutputStream(
										tempFile);
								photo.compress(Bitmap.CompressFormat.JPEG, 100,
										fos);
								fos.flush();
								fos.close();
								loadImg(Uri.fromFile(tempFile));
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

			break;

		case PHOTO_REQUEST_CUT:
			if (data != null)
				setPicToView(data);
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Loads asynchronously through ImageLoader. Only a completed load appends to both lists, so a
	 * failed or cancelled load adds nothing. The uri argument, not imageUri, is stored, so the
	 * upload later reads the same source.
	 */
	public void loadImg(final Uri uri) {

		imageLoader.loadImage(uri.toString(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				showToast("图片太大,加载错误");
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				list_bitmap.add(loadedImage);
				list_uri.add(uri);
				uAdapter.notifyDataSetChanged();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				showToast("图片太大,加载错误");
			}
		});
	}

	/**
	 * Copies the whole stream into a byte array in 1 KB chunks until read returns -1, then closes
	 * both streams. The caller's stream is closed on success, so the caller must not reuse it.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * Returns null when bytes is null; opts is optional.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes,
			BitmapFactory.Options opts) {
		if (bytes != null)
			if (opts != null) {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
						opts);
			} else {
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		return null;
	}

	/**
	 * Asks the system crop activity for a square crop of size × size pixels, returned inline under
	 * "data" rather than as a file.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Reads the cropped bitmap from the "data" extra and wraps it in a drawable; a result without
	 * extras does nothing.
	 */
	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
		}
	}

	/**
	 * Fills iconMap with seven pages keyed 0 to 6 to match pager positions. Each list ends with
	 * emotion_del_down, the delete cell, so it is one longer than the nameMap list with the same
	 * key. Index i in both lists is the same emoji.
	 */
	private void initImg() {
		List<Integer> icon1 = new ArrayList<Integer>();
		icon1.add(R.drawable.f_static_023);
		icon1.add(R.drawable.f_static_040);
		icon1.add(R.drawable.f_static_019);
		icon1.add(R.drawable.f_static_043);
		icon1.add(R.drawable.f_static_021);
		icon1.add(R.drawable.f_static_009);
		icon1.add(R.drawable.f_static_020);
		icon1.add(R.drawable.f_static_106_);
		icon1.add(R.drawable.f_static_035);
		icon1.add(R.drawable.f_static_010);
		icon1.add(R.drawable.f_static_025);
		icon1.add(R.drawable.f_static_024);
		icon1.add(R.drawable.f_static_001);
		icon1.add(R.drawable.f_static_000);
		icon1.add(R.drawable.f_static_033);
		icon1.add(R.drawable.f_static_032);
		icon1.add(R.drawable.f_static_012);
		icon1.add(R.drawable.f_static_027);
		icon1.add(R.drawable.f_static_013);
		icon1.add(R.drawable.f_static_022);
		icon1.add(R.drawable.emotion_del_down);
		iconMap.put(0, icon1);

		List<Integer> icon2 = new ArrayList<Integer>();
		icon2.add(R.drawable.f_static_003);
		icon2.add(R.drawable.f_static_018);
		icon2.add(R.drawable.f_static_030);
		icon2.add(R.drawable.f_static_031);
		icon2.add(R.drawable.f_static_081);
		icon2.add(R.drawable.f_static_082);
		icon2.add(R.drawable.f_static_026);
		icon2.add(R.drawable.f_static_002);
		icon2.add(R.drawable.f_static_037);
		icon2.add(R.drawable.f_static_050);
		icon2.add(R.drawable.f_static_042);
		icon2.add(R.drawable.f_static_083);
		icon2.add(R.drawable.f_static_034);
		icon2.add(R.drawable.f_static_011);
		icon2.add(R.drawable.f_static_049);
		icon2.add(R.drawable.f_static_013);
		icon2.add(R.drawable.f_static_039);
		icon2.add(R.drawable.f_static_078);
		icon2.add(R.drawable.f_static_005);
		icon2.add(R.drawable.f_static_004);
		icon2.add(R.drawable.emotion_del_down);
		iconMap.put(1, icon2);

		List<Integer> icon3 = new ArrayList<Integer>();
		icon3.add(R.drawable.f_static_006);
		icon3.add(R.drawable.f_static_085);
		icon3.add(R.drawable.f_static_086);
		icon3.add(R.drawable.f_static_087);
		icon3.add(R.drawable.f_static_046);
		icon3.add(R.drawable.f_static_088);
		icon3.add(R.drawable.f_static_044);
		icon3.add(R.drawable.f_static_089);
		icon3.add(R.drawable.f_static_048);
		icon3.add(R.drawable.f_static_014);
		icon3.add(R.drawable.f_static_090);
		icon3.add(R.drawable.f_static_041);
		icon3.add(R.drawable.f_static_036);
		icon3.add(R.drawable.f_static_091);
		icon3.add(R.drawable.f_static_051);
		icon3.add(R.drawable.f_static_017);
		icon3.add(R.drawable.f_static_060);
		icon3.add(R.drawable.f_static_061);
		icon3.add(R.drawable.f_static_092);
		icon3.add(R.drawable.f_static_093);
		icon3.add(R.drawable.emotion_del_down);
		iconMap.put(2, icon3);
		List<Integer> icon4 = new ArrayList<Integer>();
		icon4.add(R.drawable.f_static_066);
		icon4.add(R.drawable.f_static_058);
		icon4.add(R.drawable.f_static_007);
		icon4.add(R.drawable.f_static_008);
		icon4.add(R.drawable.f_static_057);
		icon4.add(R.drawable.f_static_029);
		icon4.add(R.drawable.f_static_028);
		icon4.add(R.drawable.f_static_074);
		icon4.add(R.drawable.f_static_059);
		icon4.add(R.drawable.f_static_080);
		icon4.add(R.drawable.f_static_016);
		icon4.add(R.drawable.f_static_070);
		icon4.add(R.drawable.f_static_077);
		icon4.add(R.drawable.f_static_062);
		icon4.add(R.drawable.f_static_015);
		icon4.add(R.drawable.f_static_068);
		icon4.add(R.drawable.f_static_075);
		icon4.add(R.drawable.f_static_045);
		icon4.add(R.drawable.f_static_052);
		icon4.add(R.drawable.emotion_del_down);
		iconMap.put(3, icon4);

		List<Integer> icon5 = new ArrayList<Integer>();
		icon5.add(R.drawable.f_static_053);
		icon5.add(R.drawable.f_static_054);
		icon5.add(R.drawable.f_static_055);
		icon5.add(R.drawable.f_static_056);
		icon5.add(R.drawable.f_static_063);
		icon5.add(R.drawable.f_static_073);
		icon5.add(R.drawable.f_static_072);
		icon5.add(R.drawable.f_static_065);
		icon5.add(R.drawable.f_static_094);
		icon5.add(R.drawable.f_static_064);
		icon5.add(R.drawable.f_static_038);
		icon5.add(R.drawable.f_static_047);
		icon5.add(R.drawable.f_static_095);
		icon5.add(R.drawable.f_static_071);
		icon5.add(R.drawable.f_static_096);
		icon5.add(R.drawable.f_static_097);
		icon5.add(R.drawable.f_static_098);
		icon5.add(R.drawable.f_static_099);
		icon5.add(R.drawable.f_static_100_);
		icon5.add(R.drawable.f_static_079);
		icon5.add(R.drawable.emotion_del_down);
		iconMap.put(4, icon5);
		List<Integer> icon6 = new ArrayList<Integer>();
		icon6.add(R.drawable.f_static_101_);
		icon6.add(R.drawable.f_static_102_);
		icon6.add(R.drawable.f_static_103_);
		icon6.add(R.drawable.f_static_104_);
		icon6.add(R.drawable.f_static_105_);
		icon6.add(R.drawable.f_static_108_);
		icon6.add(R.drawable.f_static_109_);
		icon6.add(R.drawable.f_static_110_);
		icon6.add(R.drawable.f_static_111_);
		icon6.add(R.drawable.f_static_112_);
		icon6.add(R.drawable.f_static_113_);
		icon6.add(R.drawable.f_static_114_);
		icon6.add(R.drawable.f_static_115_);
		icon6.add(R.drawable.f_static_116_);
		icon6.add(R.drawable.f_static_117_);
		icon6.add(R.drawable.f_static_118_);
		icon6.add(R.drawable.f_static_119_);
		icon6.add(R.drawable.f_static_120_);
		icon6.add(R.drawable.f_static_121_);
		icon6.add(R.drawable.f_static_122_);
		icon6.add(R.drawable.emotion_del_down);
		iconMap.put(5, icon6);
		List<Integer> icon7 = new ArrayList<Integer>();
		icon7.add(R.drawable.f_static_123_);
		icon7.add(R.drawable.f_static_124_);
		icon7.add(R.drawable.f_static_125_);
		icon7.add(R.drawable.f_static_126_);
		icon7.add(R.drawable.f_static_127_);
		icon7.add(R.drawable.f_static_128_);
		icon7.add(R.drawable.f_static_129_);
		icon7.add(R.drawable.f_static_130_);
		icon7.add(R.drawable.f_static_131_);
		icon7.add(R.drawable.f_static_132_);
		icon7.add(R.drawable.f_static_133_);
		icon7.add(R.drawable.f_static_134_);
		icon7.add(R.drawable.f_static_135_);
		icon7.add(R.drawable.f_static_136_);
		icon7.add(R.drawable.f_static_137_);
		icon7.add(R.drawable.f_static_138_);
		icon7.add(R.drawable.f_static_139_);
		icon7.add(R.drawable.f_static_140_);
		icon7.add(R.drawable.f_static_141_);
		icon7.add(R.drawable.f_static_142_);
		icon7.add(R.drawable.emotion_del_down);
		iconMap.put(6, icon7);
	}

	/**
	 * Each code has exactly four characters, such as "f023", which is the range the ImageSpan in
	 * onItemClick covers; a shorter code would make setSpan throw.
	 */
	private void initName() {
		List<String> name1 = new ArrayList<String>();
		name1.add("f023");
		name1.add("f040");
		name1.add("f019");
		name1.add("f043");
		name1.add("f021");
		name1.add("f009");
		name1.add("f020");
		name1.add("f106");
		name1.add("f035");
		name1.add("f010");
		name1.add("f025");
		name1.add("f024");
		name1.add("f001");
		name1.add("f000");
		name1.add("f033");
		name1.add("f032");
		name1.add("f012");
		name1.add("f027");
		name1.add("f013");
		name1.add("f022");
		nameMap.put(0, name1);

		List<String> name2 = new ArrayList<String>();
		name2.add("f003");
		name2.add("f018");
		name2.add("f030");
		name2.add("f031");
		name2.add("f081");
		name2.add("f082");
		name2.add("f026");
		name2.add("f002");
		name2.add("f037");
		name2.add("f050");
		name2.add("f042");
		name2.add("f083");
		name2.add("f034");
		name2.add("f011");
		name2.add("f049");
		name2.add("f013");
		name2.add("f039");
		name2.add("f078");
		name2.add("f005");
		name2.add("f004");
		nameMap.put(1, name2);

		List<String> name3 = new ArrayList<String>();
		name3.add("f006");
		name3.add("f085");
		name3.add("f086");
		name3.add("f087");
		name3.add("f046");
		name3.add("f088");
		name3.add("f044");
		name3.add("f089");
		name3.add("f048");
		name3.add("f014");
		name3.add("f090");
		name3.add("f041");
		name3.add("f036");
		name3.add("f091");
		name3.add("f051");
		name3.add("f017");
		name3.add("f060");
		name3.add("f061");
		name3.add("f092");
		name3.add("f093");
		nameMap.put(2, name3);

		List<String> name4 = new ArrayList<String>();
		name4.add("f066");
		name4.add("f058");
		name4.add("f007");
		name4.add("f008");
		name4.add("f057");
		name4.add("f029");
		name4.add("f028");
		name4.add("f074");
		name4.add("f059");
		name4.add("f080");
		name4.add("f016");
		name4.add("f070");
		name4.add("f077");
		name4.add("f062");
		name4.add("f015");
		name4.add("f068");
		name4.add("f075");
		name4.add("f045");
		name4.add("f052");
		nameMap.put(3, name4);

		List<String> name5 = new ArrayList<String>();
		name5.add("f053");
		name5.add("f054");
		name5.add("f055");
		name5.add("f056");
		name5.add("f063");
		name5.add("f073");
		name5.add("f072");
		name5.add("f065");
		name5.add("f094");
		name5.add("f064");
		name5.add("f038");
		name5.add("f047");
		name5.add("f095");
		name5.add("f071");
		name5.add("f096");
		name5.add("f097");
		name5.add("f098");
		name5.add("f099");
		name5.add("f100");
		name5.add("f079");
		nameMap.put(4, name5);
		List<String> name6 = new ArrayList<String>();
		name6.add("f101");
		name6.add("f102");
		name6.add("f103");
		name6.add("f104");
		name6.add("f105");
		name6.add("f108");
		name6.add("f109");
		name6.add("f110");
		name6.add("f111");
		name6.add("f112");
		name6.add("f113");
		name6.add("f114");
		name6.add("f115");
		name6.add("f116");
		name6.add("f117");
		name6.add("f118");
		name6.add("f119");
		name6.add("f120");
		name6.add("f121");
		name6.add("f122");
		nameMap.put(5, name6);
		List<String> name7 = new ArrayList<String>();
		name7.add("f123");
		name7.add("f124");
		name7.add("f125");
		name7.add("f126");
		name7.add("f127");
		name7.add("f128");
		name7.add("f129");
		name7.add("f130");
		name7.add("f131");
		name7.add("f132");
		name7.add("f133");
		name7.add("f134");
		name7.add("f135");
		name7.add("f136");
		name7.add("f137");
		name7.add("f138");
		name7.add("f139");
		name7.add("f140");
		name7.add("f141");
		name7.add("f142");
		nameMap.put(6, name7);
	}

	/**
	 * Toggles status between 0 (emoji panel) and 1 (keyboard) each time the expression button is
	 * tapped.
	 */
	class MyClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.team_singlechat_id_expression:
				if (status == 0) {
					status = 1;
				} else {
					status = 0;
				}
				changeStatus(status);
				break;

			}
		}
	}

	private ImageView expression;
	InputMethodManager inputMethodManager;
	EditText fkyj;
	LinearLayout dibu, bo;
	RelativeLayout emjo;
	ViewPager pager;
	MyPagerAdapter mAdapter;
	LayoutInflater inflater;
	LinearLayout viewGroup;
	Map<Integer, List<Integer>> iconMap = new HashMap<Integer, List<Integer>>();
	Map<Integer, List<String>> nameMap = new HashMap<Integer, List<String>>();
	/**
	 * 1 means keyboard mode and 0 means emoji panel. It starts at 1 to match the panel being
	 * hidden in onCreate.
	 */
	int status = 1;
	/**
	 * Endpoint for the text post; photos go to Constant.tjqztp instead.
	 */
	String url = Constant.tjqz;

	/**
	 * Mode 0 shows the emoji panel and hides the keyboard. Any other value hides the panel and
	 * calls toggleSoftInput with SHOW_FORCED. The button icon changes to show which mode is
	 * active.
	 */
	public void changeStatus(int status) {
		if (status == 0) {
			expression.setImageResource(R.drawable.wz_bg);
			emjo.setVisibility(View.VISIBLE);
			inputMethodManager.hideSoftInputFromWindow(fkyj.getWindowToken(), 0); // 隐藏软键盘
		} else {
			expression.setImageResource(R.drawable.express_bg);
			emjo.setVisibility(View.GONE);
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Only the dot at the selected page is highlighted; all others are reset.
		for (int i = 0; i < images.length; i++) {
			if (position == i) {
				images[i].setImageResource(R.drawable.dot_selected);
			} else {
				images[i].setImageResource(R.drawable.dot_unselected);
			}
		}
	}

	/**
	 * Serves the seven pre-inflated views from list_page instead of inflating new ones.
	 * destroyItem detaches a view, and instantiateItem re-attaches the same view with a fresh
	 * GridAdapter.
	 */
	class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return 7;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			((ViewPager) view).addView(list_page.get(position));
			monitor(list_page.get(position), position);
			return list_page.get(position);
		}

		private void monitor(View view, final int position) {
			GridView g = (GridView) view.findViewById(R.id.grid);
			GridAdapter ga = new GridAdapter(position);
			g.setAdapter(ga);
			g.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int index, long id) {
					// the last cell is the delete key
					if (index != iconMap.get(position).size() - 1) {
						SpannableString ss = new SpannableString(nameMap.get(
								position).get(index));
						Drawable drawable = getResources().getDrawable(
								iconMap.get(position).get(index));
						drawable.setBounds(0, 0, DimensUtil
								.dipTopx(BroadCircleNew.this, 24), DimensUtil
								.dipTopx(BroadCircleNew.this, 24));
						ImageSpan span = new ImageSpan(drawable,
								ImageSpan.ALIGN_BOTTOM);
						// The image covers the four code characters, but the code text stays in
						// the EditText, so the submitted text contains codes such as "f023" where
						// emoji were shown.
						ss.setSpan(span, 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						fkyj.append(ss);
					} else {
						// Delete is simulated by sending a DEL key-down to the text box, as if
						// backspace had been pressed.
						KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN,
								KeyEvent.KEYCODE_DEL);
						fkyj.onKeyDown(KeyEvent.KEYCODE_DEL, ke);
					}
				}
			});
		}
	};

	/**
	 * Supplies one emoji page. Its cell count comes from iconMap, so the trailing delete cell is
	 * included.
	 */
	class GridAdapter extends BaseAdapter {
		int pageposition;

		public GridAdapter(int pageposition) {
			super();
			this.pageposition = pageposition;
		}

		@Override
		public int getCount() {
			System.out.println(iconMap.get(pageposition));
			return iconMap.get(pageposition).size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled cell is reused, but its image is set again each time because the cell
				// may have shown another position.
				convertView = inflater.inflate(R.layout.grid_item, null);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.image_item);
			iv.setImageResource(iconMap.get(pageposition).get(position));
			return convertView;
		}

	}

	UpImagesAdapter uAdapter;

	class UpImagesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra cell for the add button, which always sits after the last thumbnail.
			return list_bitmap.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return list_bitmap.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new view is inflated on every call, so each click listener is bound to the
			// position it was created for.
			View itemView = factory.inflate(R.layout.up_image, null);
			ImageView add_sc = (ImageView) itemView.findViewById(R.id.add_sc);
			// Positions below list_bitmap.size() show a thumbnail. The position equal to the size
			// shows the add button.
			if (list_bitmap.size() >= position + 1) {
				add_sc.setBackgroundDrawable(new BitmapDrawable(list_bitmap
						.get(position)));
			} else {
				if (list_bitmap.size() + 1 <= position) {
					add_sc.setVisibility(View.GONE);
				} else {
					add_sc.setBackgroundResource(R.drawable.add_picture_selector);
				}
			}
			add_sc.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Caps attachments at nine. With nine photos the add cell sits at position 9,
					// so tapping it shows the limit toast instead of the picker.
					if (position >= 9) {
						showToast("最多只能上传9张图片");
					} else {
						// Tapping the add cell opens the photo picker. Tapping a thumbnail asks
						// whether to delete that photo.
						if (list_bitmap.size() <= position) {
							showDialog();
						} else {
							new AlertDialog.Builder(BroadCircleNew.this)
									.setTitle("确认要删除吗")
									.setPositiveButton("删除",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Removes from both lists at the same index, so
													// list_bitmap and list_uri keep pointing at the same
													// photos.
													list_bitmap
															.remove(position);
													list_uri.remove(position);
													UpImagesAdapter.this.notifyDataSetChanged();
												}
											}).setNegativeButton("取消", null)
									.create().show();
						}

					}
				}
			});
			return itemView;
		}
	}
}
