package com.renledor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.renledor.R;
import com.renledor.constant.Constant;
import com.renledor.entity.Member;
import com.renledor.entity.NewCircleEntity;
import com.renledor.entity.NewComment;
import com.renledor.entity.UnReadMessage;
import com.renledor.util.DimensUtil;
import com.renledor.util.ExpressionUtil;
import com.renledor.util.SharePrefenceUtil;
import com.renledor.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewCircle extends BaseActivity_NoBar  implements OnPageChangeListener {
	LinearLayout viewGroup;
	ImageView[] images = new ImageView[7];
	LayoutInflater factory;
	LayoutInflater inflater;
	ViewPager pager;
	private EditText edit;
	List<View> list_page;
	private Button send;
	private ImageView expression;
	MyPagerAdapter mAdapter ;
	Map<Integer, List<Integer>> iconMap = new HashMap<Integer, List<Integer>>();// 图标集合
	Map<Integer, List<String>> nameMap = new HashMap<Integer, List<String>>();// 名称
	LinearLayout bottomBar;
	RelativeLayout emjo;
	ImageLoader imageLoader = ImageLoader.getInstance();
	int status = 1;
	PullToRefreshListView listview;
	AsyncHttpClient client;
	List<NewCircleEntity> list_circle = new ArrayList<NewCircleEntity>();
	int page = 1;
	int screenWidth, screenHeight;
	QuanZiAdapter qzAdapter;
	InputMethodManager inputMethodManager;
	LinearLayout dibu;
	TextView to_id, to_name;
	TextView newcirl_id;
	RelativeLayout re_new_msg;
	ImageView msg_user_img;
	TextView msg_count;
	ImageView tuan_sc;
	ImageView tuan_bg;
	ImageView cat_src;
	ImageView caterory_back;
	/**
	 * Requests the current page and appends the result to list_circle. Callers that want a fresh
	 * list reset page to 1 and clear the list first.
	 */
	public void getData() {
		client.get(Constant.queryNewCircle + page, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				List<NewCircleEntity> list_nce = NewCircleEntity.getNewCircleList(content);
				if (list_nce != null && list_nce.size() > 0) {
					list_circle.addAll(list_nce);
					// page only advances when a non-empty page arrives, so an empty or unparsable
					// response is requested again on the next pull instead of being skipped.
					page++;
				}
				// Runs even when nothing was added, so a cleared list (after a reset) is redrawn
				// as empty.
				qzAdapter.notifyDataSetChanged();
				// Ends the pull-to-refresh spinner on both success and failure, so the list can be
				// pulled again.
				listview.onRefreshComplete();
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				showToast("网络错误，获取数据失败");
				listview.onRefreshComplete();
				super.onFailure(error, content);
			}

		});
	}
	private void initView() {
		msg_user_img = (ImageView)findViewById(R.id.msg_user_img);
		msg_count = (TextView) findViewById(R.id.msg_count);
		tuan_sc =  (ImageView) findViewById(R.id.tuan_sc);
		// Forwards each touch to tuan_bg so the background reacts to the press. Returning false
		// lets tuan_sc's own click listener still fire. tuan_bg is assigned below, before any
		// touch can arrive.
		tuan_sc.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tuan_bg.onTouchEvent(event);
				return false;
			}
		});
		tuan_sc.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent fabu = new Intent(NewCircle.this,BroadCircleNew.class);
				startActivity(fabu);
			}
		});
		tuan_bg =  (ImageView) findViewById(R.id.tuan_bg);
		// Consumes its own touches so that only tuan_sc's click opens the post screen.
		tuan_bg.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		to_id = (TextView) findViewById(R.id.to_id);
		to_name = (TextView) findViewById(R.id.to_name);
		newcirl_id = (TextView) findViewById(R.id.newcirl_id);
		re_new_msg = (RelativeLayout) findViewById(R.id.re_new_msg);
		re_new_msg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_messageList = new Intent(NewCircle.this,
						MessageListActivity.class);
				startActivity(intent_messageList);
			}
		});

	}
	
	/**
	 * Holds the reply target in hidden TextViews. Empty strings mean no target is selected, and
	 * send() refuses to post in that case.
	 */
	public void setComment(String toId, String toName, String circleID) {
		to_id.setText(toId);
		to_name.setText(toName);
		newcirl_id.setText(circleID);
	}
	
	@Override
	protected void onRestart() {
		// broadSuccess is a static flag on BroadCircleNew. When it is set, the feed is reloaded
		// from page 1, and the flag is cleared so later returns to this screen do not reload
		// again.
		if(BroadCircleNew.broadSuccess){
			page = 1;
			list_circle.clear();
			qzAdapter.notifyDataSetChanged();
			getData();
			BroadCircleNew.broadSuccess = false;
		}
		super.onRestart();
	}

	private void initViewTop() {
		caterory_back = (ImageView)findViewById(R.id.caterory_back);
		// Same pattern as tuan_sc: the touch is mirrored onto cat_src, and false is returned so
		// the click listener still finishes the activity.
		caterory_back.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch ca");
				cat_src.onTouchEvent(event);
				return false;
			}
		});
		caterory_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cat_src = (ImageView)findViewById(R.id.cat_src);
		cat_src.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch crc");
				return true;
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.newcircle);
		initViewTop();
		factory = getLayoutInflater();
		initView();
		client = new AsyncHttpClient();
		// The request is asynchronous and its callbacks are delivered on the main thread, so they
		// cannot run before onCreate returns. listview and qzAdapter must be assigned by the end
		// of onCreate, because onSuccess uses both.
		getData();

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		// Any touch on the feed hides the keyboard and the comment bar and clears the reply
		// target. Returning false keeps scrolling and pull-to-refresh working. The same listener
		// is set on the wrapper and on the inner ListView.
		listview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				dibu.setVisibility(View.GONE);
				setComment("", "", "");
				return false;
			}
		});
		ListView actualListView = listview.getRefreshableView();
		actualListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				dibu.setVisibility(View.GONE);
				setComment("", "", "");
				return false;
			}
		});
		qzAdapter = new QuanZiAdapter();
		listview.setAdapter(qzAdapter);
		listview.setMode(Mode.BOTH);
		listview.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull from the end with at least 10 loaded items fetches the next page and
				// appends it. Any other pull, including pulling from the end with fewer than 10
				// items, clears the list and reloads from page 1.
				if (listview.getCurrentMode() == Mode.PULL_FROM_END && list_circle.size() >= 10) {
					getData();
				} else {
					page = 1;
					list_circle.clear();
					qzAdapter.notifyDataSetChanged();
					getData();
				}
			}
		});
		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		initImg();
		initName();
		dibu = (LinearLayout) findViewById(R.id.dibu);
		emjo = (RelativeLayout) findViewById(R.id.emjo_re);
		bottomBar = (LinearLayout) findViewById(R.id.bo);
		emjo.setVisibility(View.GONE);
		pager = (ViewPager) findViewById(R.id.pager);
		inflater = getLayoutInflater();
		mAdapter = new MyPagerAdapter();
		pager.setAdapter(mAdapter);
		pager.setOnPageChangeListener(this);
		edit = (EditText) this.findViewById(R.id.team_singlechat_id_edit);
		edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the text field always returns to keyboard mode.
				status = 1;
				changeStatus(status);
			}
		});
		send = (Button) this.findViewById(R.id.team_singlechat_id_send);
		expression = (ImageView) this.findViewById(R.id.team_singlechat_id_expression);
		send.setOnClickListener(new MyClickListener());
		expression.setOnClickListener(new MyClickListener());
		viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
		list_page = new ArrayList<View>();
		// Seven pages, seven indicator dots, MyPagerAdapter.getCount() returning 7, and
		// iconMap/nameMap keys 0–6 must all stay in agreement. Each page index is used to look up
		// its icon and name lists.
		for (int i = 0; i < 7; i++) {
			list_page.add(inflater.inflate(R.layout.gridview, null));
		}
		for (int i = 0; i < images.length; i++) {
			ImageView image = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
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
			// images.length is fixed at 7, so the dots are always added.
			if (images.length > 1) { // 如果只有一项，就不显示点了
				viewGroup.addView(images[i]);
			}
		}
	}
	
	@Override
	protected void onResume() {
		if (SharePrefenceUtil.checkLogin(this)) {
			client.get(Constant.getUnRead + SharePrefenceUtil.getUserID(this), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					UnReadMessage urm = UnReadMessage.getUnread(content);
					// A missing or unparsable response, or a count of "0", hides the unread
					// banner. The count is compared as a string.
					if(urm != null && !urm.getCount().equals("0")){
						re_new_msg.setVisibility(View.VISIBLE);
						msg_count.setText("您有"+urm.getCount()+"条未读消息");
						// The avatar URL may arrive as the literal text "null", which is treated
						// the same as no URL.
						if (urm.getMemberUrl() != null
								&& !urm.getMemberUrl().equals("null")
								&& !urm.getMemberUrl().equals("")) {
							imageLoader.displayImage(urm.getMemberUrl(), msg_user_img,
									new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(String arg0,View arg1) {

										}

										@Override
										public void onLoadingFailed(String arg0,View arg1, FailReason arg2) {
											msg_user_img.setImageBitmap(null);
											msg_user_img.setBackgroundResource(R.drawable.mini_avatar_shadow);
										}

										@Override
										public void onLoadingComplete(String arg0,View arg1, Bitmap loadedImage) {
											// The downloaded bitmap is set as the background and
											// the foreground image is cleared, so only one image
											// shows.
											msg_user_img.setImageBitmap(null);
											msg_user_img.setBackgroundDrawable(new BitmapDrawable(loadedImage));
										}

										@Override
										public void onLoadingCancelled(String arg0,View arg1) {

										}
									});
						} else {
							msg_user_img.setBackgroundResource(R.drawable.mini_avatar_shadow);
						}
					} else {
						re_new_msg.setVisibility(View.GONE);
					}
					super.onSuccess(content);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
				}
			});
		}
		super.onResume();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < images.length; i++) {
			if (position == i) {
				images[i].setImageResource(R.drawable.dot_selected);
			} else {
				images[i].setImageResource(R.drawable.dot_unselected);
			}
		}
	}
	/**
	 * Status 0 shows the emoticon panel and hides the keyboard. Any other value hides the panel
	 * and forces the keyboard open. MyClickListener flips between the two states.
	 */
	public void changeStatus(int status) {
		if (status == 0) {
			expression.setImageResource(R.drawable.wz_bg);
			emjo.setVisibility(View.VISIBLE);
			inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		} else {
			expression.setImageResource(R.drawable.express_bg);
			emjo.setVisibility(View.GONE);
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	/**
	 * Sends only non-empty text, and only for a logged-in user with a reply target. A logged-out
	 * user is sent to the login screen.
	 */
	private void send() {
		if (edit.getText().toString().length() != 0) {
			if(SharePrefenceUtil.checkLogin(this)){
				final String toID = to_id.getText().toString();
				final String toName = to_name.getText().toString();
				final String circleID = newcirl_id.getText().toString();
				final String text = edit.getText().toString();
				// All three target fields must be set, through the comment icon or a comment row,
				// before a comment can be sent.
				if (toID.equals("") || toName.equals("") || circleID.equals("")) {
					showToast("请选择评论的圈子");
				} else {
					final Member member = SharePrefenceUtil.getMember(this);
					RequestParams params = new RequestParams();
					params.put("member_id", SharePrefenceUtil.getUserID(this));
					params.put("member_name", member.getMember_Nick_Name());
					params.put("to_id", toID);
					params.put("to_name", toName);
					params.put("context", text);
					params.put("newcirl_id", circleID);
					client.post(Constant.addNewComment, params,new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							try {
								if(StringUtils.isSuccessTD(content)){
									JSONObject obj = new JSONObject(content);
									// On success the new comment is added locally to the matching
									// circle, using the id returned by the server, instead of
									// reloading the feed. Only the first circle with a matching id
									// is updated.
									String newCirlcommentId = obj.optString("newCirlcommentId");
									if (list_circle != null) {
										for (int i = 0; i < list_circle.size(); i++) {
											String ncid = list_circle.get(i).getNewcirl_id();
											if (ncid.equals(circleID)) {
												List<NewComment> list_cm = list_circle.get(i).getListNewCirlComment();
												NewComment nc = new NewComment();
												nc.setContext(text);
												nc.setFromId(SharePrefenceUtil.getUserID(NewCircle.this));
												nc.setFromName(member.getMember_Nick_Name());
												nc.setMess_date(new Date().getTime());
												nc.setNewcirl_id(circleID);
												nc.setToId(toID);
												nc.setToName(toName);
												nc.setId(newCirlcommentId);
												// A circle with no comments yet gets a fresh list,
												// so the comment list view shows it after
												// notifyDataSetChanged.
												if (list_cm != null) {
													list_cm.add(nc);
													break;
												} else {
													List<NewComment> list_cm1 = new ArrayList<NewComment>();
													list_cm1.add(nc);
													list_circle.get(i).setListNewCirlComment(list_cm1);
													break;
												}
											}
										}
									}
									inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
									dibu.setVisibility(View.GONE);
									setComment("", "", "");
									qzAdapter.notifyDataSetChanged();
								}else{
									showToast("网络错误,评论失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}					
							super.onSuccess(content);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							showToast("网络错误,评论失败");
							super.onFailure(error, content);
						}
					});
				}

			}else{
				Intent login_intent = new Intent(this,UserLogin.class);
				startActivity(login_intent);
			}

		} else {
			Toast.makeText(this, "不能发送空消息", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		// While the comment bar is open, back closes it and clears the reply target instead of
		// leaving the screen.
		if (dibu.isShown()) {
			inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
			dibu.setVisibility(View.GONE);
			setComment("", "", "");
		} else {
			super.onBackPressed();
		}
	}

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
				case R.id.team_singlechat_id_send:
					send();
					break;
			}
		}
	}

	/**
	 * Emoticon pager with a fixed set of seven pages taken from list_page.
	 */
	class MyPagerAdapter extends PagerAdapter{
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
		public Object instantiateItem(ViewGroup view, int position) {
			((ViewPager) view).addView(list_page.get(position));
			// The grid adapter and click listener are rebound every time a page is instantiated.
			monitor(list_page.get(position), position);
			return list_page.get(position);
		}
		

		/**
		 * position is the page index and keys both iconMap and nameMap.
		 */
		private void monitor(View view, final int position) {
			GridView gridView = (GridView) view.findViewById(R.id.grid);
			GridAdapter gAdapter = new GridAdapter(position);
			gridView.setAdapter(gAdapter);
			gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterview, View view,int i, long l) {
					// Every icon list ends with the delete icon and has one entry more than its
					// name list (21 icons, 20 names). Index i in iconMap and nameMap must refer to
					// the same emoticon, and the last cell always acts as delete.
					if (i != iconMap.get(position).size() - 1) {
						SpannableString ss = new SpannableString(nameMap.get(position).get(i));
						Drawable d = getResources().getDrawable(iconMap.get(position).get(i));
						d.setBounds(0, 0,DimensUtil.dipTopx(NewCircle.this, 24),DimensUtil.dipTopx(NewCircle.this, 24));
						ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
						// Each name is four characters (e.g. "f023"), so the span from 0 to 4
						// covers the whole name and the icon is drawn in its place.
						ss.setSpan(span, 0, 4,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						edit.append(ss);
					} else {
						// The last grid cell sends a synthetic backspace to the edit field instead
						// of inserting a name.
						KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL);
						edit.onKeyDown(KeyEvent.KEYCODE_DEL, ke);
					}
				}
			});
		}
		
	}
	
	class GridAdapter extends BaseAdapter {
		int pageposition;

		/**
		 * pageposition selects which icon list this grid shows.
		 */
		public GridAdapter(int pageposition) {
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
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = inflater.inflate(R.layout.grid_item, null);
			}
			ImageView iv = (ImageView) view.findViewById(R.id.image_item);
			iv.setImageResource(iconMap.get(pageposition).get(position));
			return view;
		}
	}

	public static Bitmap setAlpha(Bitmap sourceImg, int number) {
		int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];
		sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0,
				sourceImg.getWidth(), sourceImg.getHeight());// 获得图片的ARGB值
		// number is a percentage, expected 0–100, scaled to a 0–255 alpha; e.g. 50 gives
		// 50*255/100 = 127 (integer division). Values above 100 exceed one byte, and the shift
		// pushes those extra bits out of the int.
		number = number * 255 / 100;
		for (int i = 0; i < argb.length; i++) {
			// Every pixel gets the same alpha, whatever its old alpha was; the colour channels are
			// kept. The result is a new bitmap and sourceImg itself is left unchanged.
			argb[i] = (number << 24) | (argb[i] & 0x00FFFFFF);// 修改最高2位的值
		}
		sourceImg = Bitmap.createBitmap(argb, sourceImg.getWidth(),
				sourceImg.getHeight(), Config.ARGB_8888);
		return sourceImg;
	}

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
	 * Shows one circle's comments. A null list is treated as empty.
	 */
	class CommentAdapter extends BaseAdapter {
		String memberID;
		List<NewComment> listComment;
		public CommentAdapter(List<NewComment> listComment, String memberID) {
			this.listComment = listComment;
			this.memberID = memberID;
		}
		@Override
		public int getCount() {
			return listComment == null ? 0 : listComment.size();
		}
		@Override
		public Object getItem(int position) {
			return listComment.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = factory.inflate(R.layout.comment_item, null);
			}
			String s = listComment.get(position).getFromName();
			// memberID is the circle author's id. A comment addressed to the author shows as
			// "name: ", and any other comment shows as "name回复toName: ".
			if (listComment.get(position).getToId().equals(memberID)) {
				s += ": ";
			} else {
				s += ("回复" + listComment.get(position).getToName() + ": ");
			}
			TextView com_content = (TextView) convertView.findViewById(R.id.com_content);
			// Matches the names f000–f099 and f100–f142 within the text.
			String zhengze = "f0[0-9]{2}|f1[0-3][0-9]|f14[0-2]"; // 正则表达式，用来判断消息内是否有表情  
			try {
				SpannableString spannableString = ExpressionUtil.getExpressionStringPL(NewCircle.this,s+listComment.get(position).getContext(),zhengze,listComment.get(position).getFromName(),listComment.get(position).getToName());
				com_content.setText(spannableString);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}
	
	/**
	 * Grid of a circle's images, used only when there are two or more.
	 */
	class ImgAdapter extends BaseAdapter {
		List<String> imgs;

		public ImgAdapter(List<String> imgs) {
			this.imgs = imgs;
		}

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public Object getItem(int position) {
			return imgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				view = inflater.inflate(R.layout.single_image, null);
			}
			ImageView iv = (ImageView) view.findViewById(R.id.add_sc);
			LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) iv
					.getLayoutParams();
			// Three images per row, after 114 dp of margins and spacing. E.g. a 1080 px screen at
			// 3x density: 114 dp = 342 px, (1080 − 342) / 3 = 246 px per square cell.
			lp.width = (screenWidth - DimensUtil.dipTopx(NewCircle.this, 114)) / 3;
			lp.height = (screenWidth - DimensUtil.dipTopx(NewCircle.this, 114)) / 3;
			iv.setLayoutParams(lp);

			imageLoader.displayImage(imgs.get(position), iv);

			return view;
		}
	}
	
	/**
	 * Feed adapter over list_circle. The list is cleared and refilled by getData and onRefresh,
	 * and notifyDataSetChanged must follow each change.
	 */
	class QuanZiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_circle == null ? 0 : list_circle.size();
		}

		@Override
		public Object getItem(int position) {
			return list_circle.get(position);
		}

		/**
		 * Every row reports id 0.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			if (view == null) {
				view = factory.inflate(R.layout.listitem, null);
			}
			// A recycled row may carry other padding, so the bottom padding is set again on every
			// bind.
			view.setPadding(0, 0, 0, 20);
			final ImageView img = (ImageView) view.findViewById(R.id.img);
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentOther = new Intent(NewCircle.this, OtherPeopleInfo.class);
					intentOther.putExtra("id", list_circle.get(position).getMember_id());
					startActivity(intentOther);
				}
			});
			// The avatar field may be the literal text "null" or empty, and both fall back to the
			// default avatar.
			if (list_circle.get(position).getMemberimage().equals("null")
					|| list_circle.get(position).getMemberimage().equals("")) {
				imageLoader.cancelDisplayTask(img);
				img.setBackgroundResource(R.drawable.default_avatar);
			} else {
				imageLoader.displayImage(list_circle.get(position).getMemberimage(), img,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}

							@Override
							public void onLoadingFailed(String arg0, View arg1,FailReason arg2) {
								img.setImageBitmap(null);
								img.setBackgroundResource(R.drawable.default_avatar);
							}

							@Override
							public void onLoadingComplete(String arg0, View arg1,Bitmap loadedImage) {
								img.setImageBitmap(null);
								img.setBackgroundDrawable(new BitmapDrawable(loadedImage));
							}

							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
							}
						});
			}
			TextView name = (TextView) view.findViewById(R.id.name);
			name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intentOther = new Intent(NewCircle.this,OtherPeopleInfo.class);
					intentOther.putExtra("id", list_circle.get(position).getMember_id());
					startActivity(intentOther);
				}
			});
			String userName = list_circle.get(position).getMemberName();
			// A missing name, whether null, the literal "null" or empty, is shown as "匿名用户".
			if (userName == null || userName.equals("null") || userName.equals("")) {
				name.setText("匿名用户");
			} else {
				name.setText(userName);
			}
			TextView content = (TextView) view.findViewById(R.id.content);
			String zhengze = "f0[0-9]{2}|f1[0-3][0-9]|f14[0-2]"; // 正则表达式，用来判断消息内是否有表情
			try {
				SpannableString spannableString = ExpressionUtil.getExpressionString(NewCircle.this, list_circle.get(position).getNewcirl_context(),zhengze);
				content.setText(spannableString);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

			ImageView oneImg = (ImageView) view.findViewById(R.id.oneImg);
			oneImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in_pager = new Intent(NewCircle.this, ImagePagerActivity.class);
					in_pager.putExtra("url",list_circle.get(position).getMemberimage());
					in_pager.putExtra("position", 0);
					// Both image handlers pass the circle's full image list together with the
					// index to open first. The single-image view always opens index 0.
					in_pager.putStringArrayListExtra("all",(ArrayList<String>) list_circle.get(position).getListNewCirlImage());
					startActivity(in_pager);
				}
			});

			GridView allImageInfo = (GridView) view.findViewById(R.id.allImageInfo);
			allImageInfo.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int img_position, long id) {
					Intent in_pager = new Intent(NewCircle.this, ImagePagerActivity.class);
					in_pager.putExtra(
							"url",
							list_circle.get(position)
									.getMemberimage());
					in_pager.putExtra("position", img_position);
					in_pager.putStringArrayListExtra(
							"all",
							(ArrayList<String>) list_circle
									.get(position)
									.getListNewCirlImage());
					startActivity(in_pager);
				}
			});

			TextView time = (TextView) view.findViewById(R.id.time);

			long startTime = list_circle.get(position).getNewcirl_date();
			long nowTime = new Date().getTime();
			System.err.println(startTime + "---" + nowTime + "---" + position);
			// Elapsed time in whole units, checking days first, then hours, then minutes.
			// 24*3600*1000 = 86,400,000 ms per day. E.g. 90,000,000 ms gives "1天前", 7,200,000 ms
			// gives "2小时前", and anything under a minute shows "0分钟前".
			if ((nowTime - startTime) / (24 * 3600 * 1000) >= 1) {
				time.setText((int) ((nowTime - startTime) / (24 * 3600 * 1000))
						+ "天前");
			} else if (((nowTime - startTime) / (60 * 60 * 1000)) >= 1) {
				time.setText((int) ((nowTime - startTime) / (60 * 60 * 1000))
						+ "小时前");
			} else {
				time.setText((int) ((nowTime - startTime) / (60 * 1000))
						+ "分钟前");
			}

			List<String> listCircleImage = list_circle.get(position)
					.getListNewCirlImage();
			// No images hides both views. Exactly one image uses the single large view. Two or
			// more use the grid.
			if (listCircleImage == null || listCircleImage.size() < 1) {
				oneImg.setVisibility(View.GONE);
				allImageInfo.setVisibility(View.GONE);
			} else {
				if (listCircleImage.size() == 1) {
					allImageInfo.setVisibility(View.GONE);
					imageLoader.displayImage(listCircleImage.get(0), oneImg);
					oneImg.setVisibility(View.VISIBLE);
				} else {
					oneImg.setVisibility(View.GONE);
					allImageInfo.setVisibility(View.VISIBLE);
					ImgAdapter iAdapter = new ImgAdapter(listCircleImage);
					allImageInfo.setAdapter(iAdapter);
				}
			}

			ImageView pl = (ImageView) view.findViewById(R.id.pl);
			pl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					edit.requestFocus();
					edit.setHint("");
					// If the bar is already open, the current draft and emoticon page are kept.
					// Otherwise the pager returns to its first page and the text is cleared.
					if (!dibu.isShown()) {
						pager.setCurrentItem(0);
						edit.setText(null);
					}
					status = 1;
					changeStatus(status);
					// Replying to a circle targets the circle's author.
					setComment(list_circle.get(position).getMember_id(),list_circle.get(position).getMemberName(),list_circle.get(position).getNewcirl_id());
					dibu.setVisibility(View.VISIBLE);
				}
			});
			
			ListView commect_list = (ListView) view.findViewById(R.id.commect_list);
			commect_list.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int comment_position, long id) {
					// A logged-out user is sent to the login screen instead of opening the comment
					// bar.
					if (!SharePrefenceUtil.checkLogin(NewCircle.this)) {
						Intent login_intent = new Intent(NewCircle.this,UserLogin.class);
						startActivity(login_intent);
					}else if(!list_circle.get(position).getListNewCirlComment().get(comment_position).getFromId().equals(SharePrefenceUtil.getUserID(NewCircle.this))){
						edit.requestFocus();
						if (!dibu.isShown()) {
							pager.setCurrentItem(0);
							edit.setText(null);
						}
						status = 1;
						changeStatus(status);
						dibu.setVisibility(View.VISIBLE);
						edit.setHint("回复" + list_circle.get(position).getListNewCirlComment().get(comment_position).getFromName());
						setComment(
								list_circle.get(position).getListNewCirlComment().get(comment_position).getFromId(),
								list_circle.get(position).getListNewCirlComment().get(comment_position).getFromName(),
								list_circle.get(position).getListNewCirlComment().get(comment_position).getNewcirl_id());
					}
				}
			});
			// The list is hidden when there are no comments. The adapter is still replaced, so a
			// recycled row never keeps another circle's comments.
			if (list_circle.get(position).getListNewCirlComment() == null
					|| list_circle.get(position).getListNewCirlComment().size() == 0) {
				commect_list.setVisibility(View.GONE);
			} else {
				commect_list.setVisibility(View.VISIBLE);
			}
			CommentAdapter cAdapter = new CommentAdapter(list_circle.get(position).getListNewCirlComment(),list_circle.get(position).getMember_id());
			commect_list.setAdapter(cAdapter);
			return view;
		}
	}
}
