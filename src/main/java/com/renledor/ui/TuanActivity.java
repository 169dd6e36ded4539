/*
 * Shows a paged list of deals fetched for the device's location, with a group price, a
 * struck-through original price and a buyer count, and lets the user filter them by area, service
 * category and sort order. The deals can be shown as a list or as swipeable cards, and a 3D flip
 * of the container switches between the two. loadTuanPage builds the request and hands
 * mHandler_list to DataLoader. That handler appends each response to tuan_currentData, the one
 * list that both the list adapter and the card pager read. A location fix must exist and initView
 * must have run before any load starts. Each filter popup resets paging through switchDataNoCache
 * before reloading.
 */
package com.renledor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.renledor.R;
import com.renledor.adapter.PopAreaAdapter;
import com.renledor.adapter.PopServiceAdapter;
import com.renledor.adapter.PopServiceTypeAdapter;
import com.renledor.adapter.TuanListAdapter;
import com.renledor.adapter.TuanPopSortAdapter;
import com.renledor.constant.Constant;
import com.renledor.constant.MainConstants;
import com.renledor.entity.Area;
import com.renledor.entity.TDService;
import com.renledor.entity.TuanDTO;
import com.renledor.entity.Type;
import com.renledor.util.DataLoader;
import com.renledor.util.JsonParser;
import com.renledor.view.PollListView;
import com.renledor.view.Rotate3dAnimation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TuanActivity extends BaseActivity_NoBar implements OnClickListener ,OnPageChangeListener{
	/**
	 * Bundle key under which onSaveInstanceState stores the card pager's current page index.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	EditText search_tuan;
	TuanImagePagerAdapter pageAdapter;
	UILApplication application;
	// 选择类型
	RelativeLayout re_distanse_click, re_condiction_click, re_sort_click;
	TextView chosed_distance,chosed_service_type, chosed_sort;
	// 排序类型的PopWindow
	PopupWindow mPopWindow_sort, mPopWindow_distance, mPopWindow_condition;
	// 当前的选择项
	private String areaCode = "";
	//打开关闭下拉
	ImageView distance_arrow,condiction_arrow,sort_arrow;
	
	// 容器
	ViewGroup mContainer;
	ImageView tuan_bg_1,tuan_bg,tuan_login,tuan_status;
	TextView tv_status;
	// 是否是列表模式
	int status = 1;
	//筛选框的地区
	List<Area> areaList;
	/**
	 * These are the starting texts of the area and category tabs. switchDataNoCache overwrites
	 * current_condition with the chosen category text, and initView shows it.
	 */
	private String otherCityDefault = "全城", current_condition = "所有分类";
	View loadMore;
	ProgressBar progress;
	/**
	 * Sent as the orderType request parameter. initSort maps sort positions 0 to 3 to "mr", "jl",
	 * "jgA" and "jgD", so this default matches position 1.
	 */
	String orderType = "jl";
	/**
	 * pageSum turns sum into totalPage and turns the number of loaded rows into the next page
	 * number. loadTuanPage recomputes currentPage from that count, so increments made elsewhere
	 * are replaced at the next request.
	 */
	int pageSum = 10, currentPage = 1;
	/**
	 * An empty typeID or serviceID means the uplabel_id or label_id parameter is left out of the
	 * request. Only initCondition's item click sets them.
	 */
	String typeID = "", serviceID = "";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	AsyncHttpClient client = new AsyncHttpClient();
	PollListView tuan_list;
	TuanListAdapter tuanAdapter;
	// 卡片模式的图片轮播
	ViewPager tuan_pager;
	/**
	 * Holds every loaded row across pages, in arrival order. TuanListAdapter receives it through
	 * setSites, and TuanImagePagerAdapter reads it directly, so list and cards show the same rows.
	 */
	public List<TuanDTO> tuan_currentData = new ArrayList<TuanDTO>();
	DisplayImageOptions options;
	RelativeLayout list_modern;
	
	/**
	 * Loads the sub-area list asynchronously. areaList keeps its earlier value until onSuccess
	 * parses the body, so an area popup opened before then is built from that earlier value.
	 */
	public void getArea() {
		client.get(Constant.findSubArea, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				areaList = Area.getAreaList(content, application);
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {

				super.onFailure(error, content);
			}
		});
	}

	/**
	 * Receives the outcome of application.startRequest, which onCreate calls when no location data
	 * is available yet.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Any message other than location_success counts as a failure. A failure shows a toast
			// and starts another location request.
			if (msg.what == UILApplication.location_success) {
				// initView must run before loadTuanPage, because loadTuanPage disables the tab
				// views and the mode toggle that initView looks up.
				initView();
				loadTuanPage("", areaCode);
				finishProgress();
			} else {
				showToast("定位失败");
				// The retry passes this same handler, so location requests repeat until a success
				// message arrives.
				application.startRequest(handler);
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Paging handler with three codes. Code 50 asks for another page, code 1 delivers a response
	 * and code -1 reports a failed load.
	 */
	Handler mHandler_list = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Example: before the first response sum is 0, so a count of 0 already satisfies count
			// >= sum and the footer shows the finished text. A new page is requested only while
			// the count is below sum and no load is running.
			if (msg.what == 50) {
				Log.i("bbb", "加载...");
				int count = tuanAdapter.getCount();
				if (count >= sum) {
					progress.setVisibility(View.GONE);
					tv_status.setText("数据加载完毕");
				} else if (loading == false) {
					progress.setVisibility(View.VISIBLE);
					tv_status.setText("正在加载数据...");
					// This increment is replaced inside loadTuanPage, which derives the page from
					// tuan_currentData.size().
					currentPage++;
					loadTuanPage("", areaCode);

				}
			} else if (msg.what == 1) {
				currentPage++;
				progress.setVisibility(View.VISIBLE);
				tv_status.setText("正在加载数据...");
				// Code 1 carries the response body as a String in obj.
				String json = (String) msg.obj;
				// The parsed map supplies the total under "sum" and the rows under "siteList". A
				// null map or a missing key leaves sum and the data as they were.
				Map map = JsonParser.getTuanList(json);
				if (map != null) {
					if (map.containsKey("sum")) {
						sum = (Integer) map.get("sum");
					}
					// Ceiling division of sum by pageSum. For sum 23, 23 % 10 is 3, so totalPage
					// is 2 + 1 = 3. For sum 20 the remainder is 0, so totalPage is 2.
					if (sum % pageSum == 0) {
						totalPage = sum / pageSum;
					} else {
						totalPage = (sum / pageSum) + 1;
					}
					List<TuanDTO> list = (List<TuanDTO>) map.get("siteList");
					if (list != null) {
						tuan_currentData.addAll(list);
					}
				}

				tuanAdapter.setSites(tuan_currentData);
				int count = tuanAdapter.getCount();
				// Once every reported row is loaded, the footer spinner is hidden so scrolling
				// stops asking for more.
				if (count >= sum) {
					progress.setVisibility(View.GONE);
					tv_status.setText("数据加载完毕");
				}

				tuanAdapter.notifyDataSetChanged();
				//更新pager的adapter
				pageAdapter = new TuanImagePagerAdapter();
	    		tuan_pager.setAdapter(pageAdapter);
				// This undoes the lock set by loadTuanPage. Until code 1 or -1 arrives, the tabs
				// and mode toggle ignore taps and code 50 starts no new request.
				loading = false;
				re_distanse_click.setClickable(true);
				re_condiction_click.setClickable(true);
				re_sort_click.setClickable(true);
				tuan_status.setEnabled(true);
				finishProgress();
			}else if(msg.what==-1){
				finishProgress();
				loading = false;

				re_distanse_click.setClickable(true);
				re_condiction_click.setClickable(true);
				re_sort_click.setClickable(true);
				tuan_status.setEnabled(true);
				currentPage--;
			}
			super.handleMessage(msg);
		};
	};
	/**
	 * Set to true by loadTuanPage and cleared by code 1 or -1. It keeps code 50 from starting
	 * overlapping requests.
	 */
	public boolean loading = false;
	/**
	 * sum is the server's total row count. It is zero until the first response and is reset to
	 * zero by switchDataNoCache.
	 */
	int sum, totalPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tuan);
		application = (UILApplication) getApplication();
		search_tuan = (EditText) findViewById(R.id.search_tuan);
		// The search field works only as a button: a tap opens MerchanSearch with the extra
		// "status" set to 1.
		search_tuan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent in_search = new Intent(TuanActivity.this,
						MerchanSearch.class);
				in_search.putExtra("status", 1);
				startActivity(in_search);
			}
		});
		// Image options shared by the list adapter and the card pager. The view is reset before
		// each load, images are cached on disc and subsampled by integer factors, and RGB_565 uses
		// 2 bytes per pixel. Each image fades in over 300 ms.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		// loadTuanPage reads longitude and latitude from locData, so with no fix the first load is
		// deferred to the location handler.
		if (application.locData == null) {
			showProgress("正在定位...");
			application.startRequest(handler);
		} else {
			initView();
			loadTuanPage("", areaCode);
		}
		// If the application already holds areas they are reused; otherwise they are fetched
		// asynchronously.
		if (application.getList_area().size() == 0) {
			getArea();
		} else {
			areaList = application.getList_area();
		}
	}

	@Override
	protected void onResume() {
		// Keeping the field unfocusable lets a tap reach the click listener that opens the search
		// screen, instead of placing a cursor for typing.
		search_tuan.setFocusable(false);
		search_tuan.setCursorVisible(false);
		super.onResume();
	}

	private void initView() {
		mContainer = (ViewGroup) findViewById(R.id.container);
		list_modern=(RelativeLayout)findViewById(R.id.list_morden);
		tuan_login=(ImageView)findViewById(R.id.tuan_login);
		// Each touch on tuan_login is also fed to tuan_bg. Returning false lets tuan_login's own
		// click handling still run.
		tuan_login.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				Log.i("ccc", "onTouch ca");
				tuan_bg.onTouchEvent(event);
				
				return false;
			}
		});
		tuan_login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
			}
		});
		
		
		tuan_bg=(ImageView)findViewById(R.id.tuan_bg);
		// tuan_bg consumes every touch it receives directly by returning true.
		tuan_bg.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch crc");
				return true;
			}
		});
		tuan_status=(ImageView)findViewById(R.id.tuan_status);
		// Same pattern as tuan_login: touches on the mode toggle are copied to tuan_bg_1, and the
		// toggle still gets its click.
		tuan_status.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				Log.i("ccc", "onTouch ca");
				tuan_bg_1.onTouchEvent(event);
				return false;
			}
		});
		tuan_status.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// status 1 is list mode and -1 is card mode. The icon shown after each tap is the
				// one for the mode the user can switch back to.
				if (status == 1) {
					tuan_status.setBackgroundResource(R.drawable.ic_action_list_mode);
					status = -1;
					// List to cards: the container turns from 360 to 270 degrees. SwapViews(-1)
					// then shows the pager and turns it from 90 to 0 degrees.
					applyRotation(-1, 360, 270);

				} else if (status == -1) {
					tuan_status.setBackgroundResource(R.drawable.tuan_list_selector);
					status = 1;
					// Cards to list: the container turns from 0 to 90 degrees. SwapViews(1) then
					// shows the list and turns it from 270 to 360 degrees.
					applyRotation(1, 0, 90);
				}
			}
		});
		
		
		tuan_bg_1=(ImageView)findViewById(R.id.tuan_bg_1);
		tuan_bg_1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch crc");
				return true;
			}
		});
		re_distanse_click = (RelativeLayout) findViewById(R.id.re_distanse_click);
		re_condiction_click = (RelativeLayout) findViewById(R.id.re_condiction_click);
		re_sort_click = (RelativeLayout) findViewById(R.id.re_sort_click);

		re_distanse_click.setOnClickListener(this);
		re_condiction_click.setOnClickListener(this);
		re_sort_click.setOnClickListener(this);

		chosed_distance = (TextView) findViewById(R.id.chose_distance);
		chosed_distance.setText(otherCityDefault);
		//下拉图标
		distance_arrow=(ImageView)findViewById(R.id.distance_arrow);
		condiction_arrow=(ImageView)findViewById(R.id.condiction_arrow);
		
		chosed_service_type = (TextView) findViewById(R.id.chose_service_type);
		chosed_service_type.setText(current_condition);
		chosed_sort = (TextView) findViewById(R.id.chose_sort);
		chosed_sort.setText(UILApplication.DEFAULT_SORT);
		sort_arrow=(ImageView)findViewById(R.id.sort_arrow);
		tuan_list = (PollListView) findViewById(R.id.list_all_site);
		// The list receives the paging handler together with the TUAN constant. The handler's code
		// 50 branch is what loads further pages.
		tuan_list.setHandler(mHandler_list, PollListView.TUAN);
		loadMore = getLayoutInflater().inflate(R.layout.progressbar, null);
		progress = (ProgressBar) loadMore.findViewById(R.id.progress);
		tv_status = (TextView) loadMore.findViewById(R.id.tv_status);
		// The footer is added before setAdapter, which ListView required on older platform
		// releases for footers to appear.
		tuan_list.addFooterView(loadMore);
		tuanAdapter = new TuanListAdapter(getLayoutInflater(),options);
		tuan_list.setAdapter(tuanAdapter);
		tuan_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The deal id is read from a groupId TextView inside the tapped row. A tapped view
				// without that TextView opens nothing.
				TextView groupID=(TextView)view.findViewById(R.id.groupId);
				
				if(groupID!=null){
					Intent tuanInfo=new Intent(TuanActivity.this,TuanInfo.class);
					tuanInfo.putExtra("groupId", groupID.getText().toString());
					startActivity(tuanInfo);
				}
			}
			
		});

		
		// 卡片模式的pager
		tuan_pager = ( ViewPager) findViewById(R.id.tuan_pager);		
		
	}
	@Override
    public void onPageScrollStateChanged(int state) {
		
        
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    	
    }

    @Override
    public void onPageSelected(int position) 
    {
    	
       
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// tuan_pager is null until initView runs, which may happen only after the location fix, so
		// the save is skipped before then.
		if (tuan_pager != null) {
			outState.putInt(STATE_POSITION, tuan_pager.getCurrentItem());
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab case highlights its own tab, clears the other two, builds fresh popup content
		// and shows its popup under the tab. The popup object is created on first use and reused
		// afterwards.
		switch (v.getId()) {
		case R.id.re_distanse_click: {
			distance_arrow.setImageResource(R.drawable.ic_arrow_up_black);
			re_distanse_click.setSelected(true);
			re_condiction_click.setSelected(false);
			re_sort_click.setSelected(false);
			View mCondition_area = getLayoutInflater()
					.inflate(R.layout.pop_sort, null);
			// New content is inflated on every tap, so the list's highlighted entry follows the
			// tab's current text.
			initCityArea(mCondition_area);
			if (mPopWindow_distance == null) {
				mPopWindow_distance = new PopupWindow(mCondition_area,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

				mPopWindow_distance.setWidth(screenWidth);
				// Popup height is picked from screenWidth: 480 gives 450, 720 or 800 gives 700,
				// and any other width gives 550.
				if (screenWidth == 480) {
					mPopWindow_distance.setHeight(450);
				} else if (screenWidth == 720 || screenWidth == 800) {
					mPopWindow_distance.setHeight(700);
				} else {
					mPopWindow_distance.setHeight(550);
				}
				mPopWindow_distance.setOutsideTouchable(true);
				mPopWindow_distance.setFocusable(true);
				// The interceptor sees coordinates relative to the popup, so a touch above it has
				// negative y. A touch within another tab's horizontal span and in the band between
				// -getBottom() and getTop() is turned into a click on that tab.
				mPopWindow_distance.setTouchInterceptor(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						float x = event.getX();
						float y = event.getY();
						if (x > re_condiction_click.getLeft()
								&& x < re_condiction_click.getRight()
								&& y < re_condiction_click.getTop()
								&& y > -re_condiction_click.getBottom()) {
							re_condiction_click.performClick();
						} else if (x > re_sort_click.getLeft()
								&& x < re_sort_click.getRight()
								&& y < re_sort_click.getTop()
								&& y > -re_sort_click.getBottom()) {
							re_sort_click.performClick();
						}
						// Returning false lets the popup still process the touch, including
						// outside-touch dismissal.
						return false;
					}
				});
				// A transparent background is set because PopupWindow dismisses on outside touch
				// only when it has a background drawable on older platform releases.
				mPopWindow_distance.setBackgroundDrawable(new ColorDrawable(0));
				mPopWindow_distance.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss() {
						// On dismissal, whether from an item pick or an outside touch, the tab
						// loses its highlight and its arrow points down again.
						re_distanse_click.setSelected(false);
						distance_arrow.setImageResource(R.drawable.ic_arrow_down_black);
					}
				});

			} else {
				// When the popup is reused, only its content is swapped. The size, interceptor and
				// dismiss listener set at creation stay in place.
				mPopWindow_distance.setContentView(mCondition_area);
			}

			// Showing the popup focusable puts it in front of the tab row. update() applies the
			// settings to the window that is now showing.
			mPopWindow_distance.showAsDropDown(re_distanse_click, 0, 0);
			mPopWindow_distance.update();
			break;
		}
		case R.id.re_condiction_click: {
			condiction_arrow.setImageResource(R.drawable.ic_arrow_up_black);
			re_condiction_click.setSelected(true);
			re_sort_click.setSelected(false);
			re_distanse_click.setSelected(false);
			View mCondition = getLayoutInflater().inflate(
					R.layout.pop_condiction, null);
			initCondition(mCondition);
			if (mPopWindow_condition == null) {
				mPopWindow_condition = new PopupWindow(mCondition,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				mPopWindow_condition.setWidth(screenWidth);
				// The condition popup is 400 tall for widths 480 and 540, and 700 for any other
				// width.
				if (screenWidth == 480)
					mPopWindow_condition.setHeight(400);
				else if (screenWidth == 540) {
					mPopWindow_condition.setHeight(400);
				} else {
					mPopWindow_condition.setHeight(700);
				}
				mPopWindow_condition.setOutsideTouchable(true);
				mPopWindow_condition.setFocusable(true);
				mPopWindow_condition.setTouchInterceptor(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						float x = event.getX();
						float y = event.getY();
						if (x > re_distanse_click.getLeft()
								&& x < re_distanse_click.getRight()
								&& y < re_distanse_click.getTop()
								&& y > -re_distanse_click.getBottom()) {
							re_distanse_click.performClick();
						} else if (x > re_sort_click.getLeft()
								&& x < re_sort_click.getRight()
								&& y < re_sort_click.getTop()
								&& y > -re_sort_click.getBottom()) {
							re_sort_click.performClick();
						}
						return false;
					}
				});
				mPopWindow_condition.setBackgroundDrawable(new ColorDrawable(0));
				mPopWindow_condition.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss() {
						re_condiction_click.setSelected(false);
						condiction_arrow.setImageResource(R.drawable.ic_arrow_down_black);
					}
				});

			} else {
				mPopWindow_condition.setContentView(mCondition);
			}
			mPopWindow_condition.showAsDropDown(re_condiction_click, 0, 0);
			mPopWindow_condition.update();

			break;
		}

		case R.id.re_sort_click: {
			sort_arrow.setImageResource(R.drawable.ic_arrow_up_black);
			re_sort_click.setSelected(true);
			re_distanse_click.setSelected(false);
			re_condiction_click.setSelected(false);
			View mSort = getLayoutInflater().inflate(R.layout.pop_sort, null);
			initSort(mSort);
			if (mPopWindow_sort == null) {
				mPopWindow_sort = new PopupWindow(mSort,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				// No height is set here, so the sort popup keeps the WRAP_CONTENT height given to
				// its constructor.
				mPopWindow_sort.setWidth(screenWidth);
				mPopWindow_sort.setOutsideTouchable(true);
				mPopWindow_sort.setFocusable(true);

				mPopWindow_sort.setWidth(screenWidth);
				mPopWindow_sort.setTouchInterceptor(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						float x = event.getX();
						float y = event.getY();
						if (x < re_condiction_click.getRight()
								&& x > re_condiction_click.getLeft()
								&& y < re_condiction_click.getTop()
								&& y > -re_condiction_click.getBottom()) {
							re_condiction_click.performClick();
						} else if (event.getX() < re_distanse_click.getRight()
								&& event.getX() > re_distanse_click.getLeft()
								&& y < re_distanse_click.getTop()
								&& y > -re_distanse_click.getBottom()) {
							re_distanse_click.performClick();
						}
						return false;
					}
				});

				mPopWindow_sort
						.setBackgroundDrawable(new ColorDrawable(0x00000000));
				mPopWindow_sort.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss() {
						re_sort_click.setSelected(false);
						sort_arrow.setImageResource(R.drawable.ic_arrow_down_black);
					}
				});

			} else {
				mPopWindow_sort.setContentView(mSort);
			}

			mPopWindow_sort.showAsDropDown(re_sort_click, 0, 0);
			mPopWindow_sort.update();
			break;
		}
		}
	}

	// 初始化popup窗口--条件
	private void initCondition(View mCondition) {

		// Builds the two-level category picker. The left list shows categories from
		// application.getList_type(), and the right list shows services whose uplabel_id matches
		// the chosen category.
		final ListView list_service_type = (ListView) mCondition
				.findViewById(R.id.list_service_type);
		final ListView list_service = (ListView) mCondition
				.findViewById(R.id.list_service);
		// 第一级服务适配器
		final List<Type> galvirelServiceTypes = application.getList_type();
		final PopServiceTypeAdapter serviceTypeAdapter = new PopServiceTypeAdapter(
				getLayoutInflater());
		serviceTypeAdapter.setServiceData(galvirelServiceTypes);
		final List<Type> galvirelService = serviceTypeAdapter.getServiceData();
		list_service_type.setAdapter(serviceTypeAdapter);
		// 点击第一级时刷新第二级列表
		list_service_type.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// selected is a static field on the adapter class, so the highlighted category
				// carries over to the next popup that builds a new adapter.
				PopServiceTypeAdapter.selected = position;
				serviceTypeAdapter.notifyDataSetChanged();
				Type ks = (Type) serviceTypeAdapter.getItem(position);
				List<TDService> list = new ArrayList<TDService>();
				List<TDService> allService = application.getList_service();
				for (int j = 0; j < allService.size(); j++) {
					TDService t = allService.get(j);
					// Services are grouped by uplabel_id. An entry whose label_id is "-1" is
					// inserted at index 0, so it always heads its group.
					if (t.getUplabel_id().equals(ks.getUplabel_id())) {
						if (t.getLabel_id().equals("-1")) {
							list.add(0, t);
						} else {
							list.add(t);
						}
					}
				}
				PopServiceAdapter serviceAdapter = new PopServiceAdapter(
						getLayoutInflater(), list);
				list_service.setAdapter(serviceAdapter);
			}
		});
		// 默认值的设置
		int service_selected = -1;
		String tx_service = chosed_service_type.getText().toString();
		List<TDService> allService = application.getList_service();
		List<TDService> list = new ArrayList<TDService>();
		// With no service list, the right list stays empty and nothing is preselected.
		if (allService == null) {
		} else {
			String upID = "-1";
			// The category is recovered from the tab text. Any service whose name is contained in
			// that text sets upID, and the last match in the list wins.
			for (int i = 0; i < allService.size(); i++) {
				String SName = allService.get(i).getLabel_name();
				if (tx_service.contains(SName)) {
					upID = allService.get(i).getUplabel_id();
				}
			}
			// 第一级遍历,设置默认值
			for (int n = 0; n < galvirelService.size(); n++) {
				String ksID = galvirelService.get(n).getUplabel_id();
				if (ksID.equals(upID)) {
					PopServiceTypeAdapter.selected = n;
					list_service_type.setSelection(n);
				}
			}
			// 第二级分类数据适配
			for (int j = 0; j < allService.size(); j++) {
				if (allService.get(j).getUplabel_id().equals(upID)) {
					if (allService.get(j).getLabel_id().equals("-1")) {
						list.add(0, allService.get(j));
					} else
						list.add(allService.get(j));
				}
			}
			// 设置默认值--------------------------------------
			for (int n = 0; n < list.size(); n++) {
				// The right-hand entry is preselected only when its name equals the whole tab
				// text.
				if (list.get(n).getLabel_name().equals(tx_service)) {
					service_selected = n;
				}
			}
		}

		PopServiceAdapter serviceAdapter = new PopServiceAdapter(
				getLayoutInflater(), list);
		serviceAdapter.setService_selected(service_selected);
		list_service.setAdapter(serviceAdapter);
		if (service_selected >= 0) {
			list_service.setSelection(service_selected);
		}
		list_service.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TDService service_click = (TDService) parent.getAdapter()
						.getItem(position);
				chosed_service_type.setText(service_click.getLabel_name());
				if (mPopWindow_condition != null)
					mPopWindow_condition.dismiss();
				// Position 0 is the first service in the group, the "-1" entry when one exists. An
				// uplabel_id of "0" clears both filters; any other value filters by category
				// alone.
				if (position == 0) {
					if (!service_click.getUplabel_id().equals("0")) {
						serviceID = "";
						typeID = service_click.getUplabel_id();
					} else {
						serviceID = "";
						typeID = "";
					}
				} else {
					// Any other position filters by both the service id and its category id.
					serviceID = service_click.getLabel_id();
					typeID = service_click.getUplabel_id();
				}
				// Changing a filter discards loaded pages and reloads from page 1.
				switchDataNoCache();
			}
		});
	}

	// 初始化popup窗口--商圈
	private void initCityArea(View mCondition) {
		// The current tab text is given to the adapter so it can mark the matching area.
		String sortSelected = chosed_distance.getText().toString();
		final ListView list_sort = (ListView) mCondition
				.findViewById(R.id.list_sort);
		final PopAreaAdapter sortAdapter = new PopAreaAdapter(getLayoutInflater(),
				sortSelected);
		sortAdapter.setListArea(areaList);
		list_sort.setAdapter(sortAdapter);

		list_sort.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mPopWindow_distance != null)
					mPopWindow_distance.dismiss();
				// The chosen area's code is stored in the field that onCreate, the location
				// handler, the paging handler and switchDataNoCache pass to loadTuanPage.
				areaCode = ((Area) sortAdapter.getItem(position)).getAreacode();
				chosed_distance.setText(((Area) sortAdapter.getItem(position)).getAreaname());
				switchDataNoCache();
			}
		});
	}

	// 初始化popup窗口--排序
	private void initSort(View mSort) {
		// The sort list is built from the tab text alone; the adapter supplies the option labels.
		String sortSelected = chosed_sort.getText().toString();
		final ListView list_sort = (ListView) mSort.findViewById(R.id.list_sort);
		final TuanPopSortAdapter sortAdapter = new TuanPopSortAdapter(getLayoutInflater(),
				sortSelected);
		list_sort.setAdapter(sortAdapter);
		list_sort.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mPopWindow_sort != null)
					mPopWindow_sort.dismiss();
				// Positions map to sort codes in this order. Any position beyond 3 leaves
				// orderType as it was, while the tab text still changes.
				if (position == 0) {
					orderType = "mr";
				} else if (position == 1) {
					orderType = "jl";
				} else if (position == 2) {
					orderType = "jgA";
				} else if (position == 3) {
					orderType = "jgD";
				}
				chosed_sort.setText(sortAdapter.getItem(position).toString());
				switchDataNoCache();
			}
		});
	}

	//筛选之后不要缓存直接加载
	public void switchDataNoCache(){
		// Resets paging so the next request asks for page 1. Clearing tuan_currentData and
		// notifying both adapters empties the list and the cards before the new response arrives.
		progress.setVisibility(View.VISIBLE);
		tv_status.setText("正在加载数据...");
		current_condition=chosed_service_type.getText().toString();
		sum = 0;
		totalPage = 1;
		currentPage = 1;
		tuanAdapter.setCurrentPage(currentPage);
		tuan_currentData.clear();
		tuanAdapter.notifyDataSetChanged();
		if (pageAdapter != null)
			pageAdapter.notifyDataSetChanged();
		// In card mode the footer spinner is not visible, so a progress dialog is shown instead;
		// the paging handler closes it.
		if(status==-1){
			showProgress("正在加载数据...");
		}
		loadTuanPage("", areaCode);
		// Scrolls the list back to the top so the first page of new results is in view.
		tuan_list.setSelection(0);
	}

	private void applyRotation(int position, float start, float end) {
		// 找到容器的中点
		final float centerX = mContainer.getWidth() / 2.0f;
		final float centerY = mContainer.getHeight() / 2.0f;

		// 创建一个新的3d旋转动画
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
				centerX, centerY, 0.0f, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// The listener starts the second half of the flip, with the new view, once this half ends.
		rotation.setAnimationListener(new DisplayNextView(position));
		mContainer.startAnimation(rotation);
	}

	// 显示下一个动画
	private final class DisplayNextView implements AnimationListener {
		// 动画完成之后的位置
		private final int mPosition;

		private DisplayNextView(int position) {
			mPosition = position;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// SwapViews is posted rather than run here, so the next animation starts on a later
			// pass of the UI thread.
			mContainer.post(new SwapViews(mPosition));
		}

		public void onAnimationRepeat(Animation animation) {
			// empty
		}
	}

	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		/**
		 * Swaps which view is visible at the 90 or 270 degree point, where the container is
		 * edge-on, and then turns the new view into place. mPosition above -1 means list mode.
		 */
		public void run() {
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			Rotate3dAnimation rotation;
			if (mPosition > -1) {
				tuan_pager.setVisibility(View.GONE);
				list_modern.setVisibility(View.VISIBLE);
				list_modern.requestFocus();
				rotation = new Rotate3dAnimation(270, 360, centerX, centerY,
						0.0f, false);
				// 列表模式

			} else {
				// 卡片模式
				list_modern.setVisibility(View.GONE);
				tuan_pager.setVisibility(View.VISIBLE);
				tuan_pager.requestFocus();

				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 0.0f,
						false);
			}

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			mContainer.startAnimation(rotation);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is reported as unhandled without calling the superclass, so the default
		// back handling of this method is skipped.
		return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyDown(
				keyCode, event);
	}

	@Override
	protected void onDestroy() {
		tuan_currentData.clear();
		finishProgress();
		super.onDestroy();
	}

	/**
	 * Sends one page request and locks the filter tabs and mode toggle until mHandler_list gets
	 * code 1 or -1. The areaCode parameter hides the field of the same name; an empty value omits
	 * the area filter.
	 */
	public void loadTuanPage(String location, final String areaCode) {
		loading = true;
		re_distanse_click.setClickable(false);
		re_condiction_click.setClickable(false);
		re_sort_click.setClickable(false);
		tuan_status.setEnabled(false);
		DataLoader loader = new DataLoader(this);
		List<NameValuePair> l = new ArrayList<NameValuePair>();
		// The city code is sent with every request as a fixed value.
		NameValuePair p = new BasicNameValuePair("goods_citycode", "0128");
		if (!areaCode.equals("")) {
			NameValuePair p1 = new BasicNameValuePair("goods_areacode", areaCode);
			l.add(p1);
		}
		if (!serviceID.equals("")) {
			NameValuePair p2 = new BasicNameValuePair("label_id", serviceID);
			l.add(p2);
		}
		if (!typeID.equals("")) {
			NameValuePair p3 = new BasicNameValuePair("uplabel_id", typeID);
			l.add(p3);
		}

		// locData must be non-null here; onCreate and the location handler call this only after a
		// fix exists.
		NameValuePair p4 = new BasicNameValuePair("goods_Jingdu", application.locData.longitude+"");
		NameValuePair p5 = new BasicNameValuePair("goods_WeiDu", application.locData.latitude+"");
		NameValuePair p7 = new BasicNameValuePair("orderType", orderType);
		// The page number follows from the rows already held: 20 rows give 20 / 10 + 1 = 3, and an
		// empty list gives page 1.
		currentPage = tuan_currentData.size() / pageSum + 1;
		NameValuePair p8 = new BasicNameValuePair("page", currentPage + "");
		// The page size is sent as a literal that equals pageSum; the page arithmetic relies on
		// the two matching.
		NameValuePair p9 = new BasicNameValuePair("pageSize", "10");
		l.add(p);
		l.add(p4);
		l.add(p5);
		l.add(p7);
		l.add(p8);
		l.add(p9);
		// DataLoader receives mHandler_list, whose code 1 and -1 branches finish this request.
		loader.DisplayData(MainConstants.HOST_test + "shopInfo/findTuanGou.do", l, mHandler_list, "", false);

	}

	/**
	 * 团购卡片模式的图片轮播adapter
	 * 
	 */
	private class TuanImagePagerAdapter extends PagerAdapter {
		/**
		 * Builds one card per loaded row from tuan_currentData; each new response replaces the
		 * adapter on tuan_pager.
		 */
		private LayoutInflater inflater = getLayoutInflater();

		

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// The count is read live from the shared list, so it shrinks to zero when
			// switchDataNoCache clears the data.
			return tuan_currentData.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, final int position) {
			// Each card is inflated, filled from the row at this position and added to the pager,
			// and the root view doubles as the page key.
			View imageLayout = inflater.inflate(R.layout.main_tuan_pager_item,
					view, false);
			final ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.tuan_pager_img);
			imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent tuanInfo=new Intent(TuanActivity.this,TuanInfo.class);
					// The click reads the row at the captured position when tapped, so it depends
					// on the list still holding that index.
					tuanInfo.putExtra("groupId", tuan_currentData.get(position).getGroup_id());
					startActivity(tuanInfo);
					
				}
			});
			TextView tuan_merchan_name = (TextView) imageLayout
					.findViewById(R.id.tuan_pager_name);
			tuan_merchan_name.setText(tuan_currentData.get(position)
					.getGoods_name());
			TextView tuan_introduce = (TextView) imageLayout
					.findViewById(R.id.tuan_introduce);
			tuan_introduce.setText(tuan_currentData.get(position).getGroup_info());
			TextView tuan_page_price=(TextView)imageLayout.findViewById(R.id.tuan_pager_price);
			tuan_page_price.setText("￥"+tuan_currentData.get(position).getGroup_tuangouprice());
			TextView tuan_pager_oldPrice=(TextView)imageLayout.findViewById(R.id.tuan_pager_oldPrice);
			tuan_pager_oldPrice.setText("价值"+tuan_currentData.get(position).getGroup_price());
			//已团购人数
			TextView pager_tgrs=(TextView)imageLayout.findViewById(R.id.pager_tgrs);
			pager_tgrs.setText(tuan_currentData.get(position).getBuyPeople()+"人购买");
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			TextView oldPrice=(TextView)imageLayout.findViewById(R.id.tuan_pager_oldPrice);
			// The original price is drawn struck through by adding the strike-through flag to the
			// existing paint flags.
			oldPrice.getPaint().setFlags(oldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			
			
			imageLoader
					.displayImage(
							tuan_currentData.get(position).getGroup_imag(),
							imageView, options,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									spinner.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									spinner.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									spinner.setVisibility(View.GONE);
									if (loadedImage != null) {
										Matrix matrix = new Matrix();
										// The loaded image is stretched to 350 pixels high and
										// screenWidth wide. For example, a 700 by 700 image on a
										// 720 wide screen scales by 720/700 horizontally and 0.5
										// vertically, giving 720 by 350.
										float f_yScale = (float) 350
												/ (float) loadedImage.getHeight();
										float f_xScale = (float) screenWidth
												/ (float) loadedImage.getWidth();
										matrix.postScale(f_xScale, f_yScale);
										// 得到新的图片
										Bitmap bitmap = Bitmap
												.createBitmap(loadedImage, 0, 0,
														loadedImage.getWidth(),
														loadedImage.getHeight(),
														matrix, true);
										// The source image is cleared and the scaled bitmap
										// becomes the background, so the scaled copy is what the
										// card displays.
										imageView.setImageBitmap(null);
										imageView
												.setBackgroundDrawable(new BitmapDrawable(
														bitmap));
									}
								}
							});

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages match by identity with the view returned from instantiateItem.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter saves no state of its own.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
