/*
 * Shows a single circle post, fetched by the "circleID" intent extra, and lets the user reply to
 * it with text and emoji. onCreate builds the emoji picker, a seven-page ViewPager whose grids are
 * filled from iconMap and nameMap, and then issues a GET request. Only when that request succeeds
 * does initUI fill in the avatar, name, emoji-rendered text, relative time, images and comment
 * list. The reply target is kept in three hidden TextViews: setComment writes it from the post or
 * from a tapped comment, and send reads it. The status field and changeStatus switch the bottom
 * bar between the emoji panel and the soft keyboard.
 */
package com.renledor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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

public class SingleMessageActivity extends BaseActivity_NoBar implements
		ViewPager.OnPageChangeListener {
	/**
	 * Single HTTP client, used both for the GET that loads the post and for every comment POST
	 * made by send.
	 */
	AsyncHttpClient client;
	/**
	 * These three views act as storage for the current reply target (recipient id, recipient name,
	 * circle id). send reads their text, and setComment overwrites it.
	 */
	TextView to_id, to_name, newcirl_id;
	ImageView caterory_back, cat_src;
	/**
	 * Stays null until the GET succeeds and parses. initUI and every click handler it installs
	 * read it, so they only run after a successful load.
	 */
	NewCircleEntity newCircleEntity;
	String circleID;
	ImageLoader imageLoader;
	/**
	 * Created in initUI. send's callback adds to its list, or replaces it, and then calls
	 * notifyDataSetChanged.
	 */
	CommentAdapter cAdapter;
	LayoutInflater factory;

	/**
	 * Sets the reply target. Callers pass the post author for a top-level comment, or a comment's
	 * author and circle id for a reply.
	 */
	public void setComment(String to_id, String to_name, String newcirl_id) {
		this.to_id.setText(to_id);
		this.to_name.setText(to_name);
		this.newcirl_id.setText(newcirl_id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.singlemessageinfo);
		client = new AsyncHttpClient();
		imageLoader = ImageLoader.getInstance();
		// initView must run first, because setComment and send depend on the views it binds.
		initView();
		factory = getLayoutInflater();
		// Appended directly to Constant.getCircleInfo to form the GET URL below.
		circleID = getIntent().getStringExtra("circleID");
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Both maps must be filled before the pager adapter is set below, because instantiating a
		// page builds a GridAdapter that reads iconMap.
		initImg();
		initName();
		dibu = (LinearLayout) findViewById(R.id.dibu);
		emojiLayout = (RelativeLayout) findViewById(R.id.emjo_re);
		bottomLayout = (LinearLayout) findViewById(R.id.bo);
		// The emoji panel starts hidden, which matches the initial status of 1 (keyboard mode).
		emojiLayout.setVisibility(View.GONE);
		inflater = getLayoutInflater();
		pager = (ViewPager) findViewById(R.id.pager);
		inflater = getLayoutInflater();
		edit = (EditText) findViewById(R.id.team_singlechat_id_edit);
		// Tapping the text field opens the bottom bar and forces keyboard mode, which hides the
		// emoji panel.
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dibu.setVisibility(View.VISIBLE);
				status = 1;
				changeStatus(status);
			}
		});

		send = (Button) findViewById(R.id.team_singlechat_id_send);
		send.setOnClickListener(new MyClickListener());
		mAdapter = new MyPagerAdapter();
		pager.setAdapter(mAdapter);
		pager.setOnPageChangeListener(this);
		expression = (ImageView) findViewById(R.id.team_singlechat_id_expression);
		expression.setOnClickListener(new MyClickListener());
		viewGroup = (LinearLayout) findViewById(R.id.viewGroup);

		// Inflates one grid page per emoji page. The count of seven must match
		// MyPagerAdapter.getCount and the keys 0 to 6 of iconMap and nameMap.
		list_page = new ArrayList<View>();
		for (int i = 0; i < 7; i++) {
			list_page.add(inflater.inflate(R.layout.gridview, null));
		}
		// Builds one indicator dot per page and marks the first as selected. The dots are added
		// only when there is more than one, which always holds because the array has seven
		// entries.
		for (int i = 0; i < images.length; i++) {
			ImageView image = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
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
			if (images.length > 1) {
				viewGroup.addView(images[i]);
			}
		}
		// 获取朋友圈接口
		client.get(Constant.getCircleInfo + circleID, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						newCircleEntity = NewCircleEntity.getNewCircleInfo(content);
						if (newCircleEntity != null) {
							SingleMessageActivity.this.setComment(
									newCircleEntity.getMember_id(),
									newCircleEntity.getMemberName(),
									newCircleEntity.getNewcirl_id());
							initUI();
						}
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						showToast("网络错误,获取数据失败");
						super.onFailure(error, content);
					}
				});

	}

	/**
	 * Fills every view from newCircleEntity and wires the image, reply and comment click handlers.
	 * Call it only after newCircleEntity is non-null.
	 */
	private void initUI() {
		final ImageView img = (ImageView) findViewById(R.id.img);
		// An avatar value of null, the literal text "null", or an empty string counts as absent
		// and falls back to the default avatar. A loaded bitmap becomes the view's background, and
		// the image content is cleared.
		if (newCircleEntity.getMemberimage() != null && !newCircleEntity.getMemberimage().equals(
        	            "null") && !newCircleEntity.getMemberimage().equals("")) {
        	        imageLoader.displayImage(newCircleEntity.getMemberimage(), img,
        	            new ImageLoadingListener() {
        	              @Override
        	              public void onLoadingStarted(String imageUri, View view) {
        	              }
        	              @Override
        	              public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        	                img.setImageBitmap(null);
        	                img.setBackgroundResource(R.drawable.default_avatar);
        	              }
        	              @SuppressWarnings("deprecation")
						@Override
        	              public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        	                img.setImageBitmap(null);
        	                img.setBackgroundDrawable(new BitmapDrawable(loadedImage));
        	              }
        	              @Override
        	              public void onLoadingCancelled(String imageUri, View view) {
        	              }
        	            });
        	    } else {
        	      img.setBackgroundResource(R.drawable.default_avatar);
        	    }
		final TextView name = (TextView) findViewById(R.id.name);
		String userName = newCircleEntity.getMemberName();
		// Applies the same null, "null" and empty rule to the member name, with an anonymous-user
		// label as the fallback.
		if (userName != null && !userName.equals("null")
				&& !userName.equals("")) {
			name.setText(userName);
		} else {
			name.setText("匿名用户");
		}
		TextView content = (TextView) findViewById(R.id.content);
		// f0[0-9]{2} covers f000 to f099, and f1[0-3][0-9]|f14[0-2] covers f100 to f142.
		String zhengze = "f0[0-9]{2}|f1[0-3][0-9]|f14[0-2]"; // 正则表达式，用来判断消息内是否有表情
		// Any of the three caught exceptions is printed and leaves the content view without text.
		try {
			SpannableString spannableString = ExpressionUtil
					.getExpressionString(this,
							newCircleEntity.getNewcirl_context(), zhengze);
			content.setText(spannableString);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		ImageView oneImg = (ImageView) findViewById(R.id.oneImg);
		// Opens the image pager at index 0 with the full image list. The "url" extra carries the
		// member avatar URL, not the tapped image.
		oneImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in_pager = new Intent(SingleMessageActivity.this,ImagePagerActivity.class);
				in_pager.putExtra("url", newCircleEntity.getMemberimage());
				in_pager.putExtra("position", 0);
				in_pager.putStringArrayListExtra("all",(ArrayList<String>) newCircleEntity.getListNewCirlImage());
				startActivity(in_pager);
			}
		});

		final GridView allImageInfo = (GridView) findViewById(R.id.allImageInfo);
		// Same as the single-image case, except that the tapped grid index is passed as the
		// starting position.
		allImageInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int img_position, long arg3) {
				Intent in_pager = new Intent(SingleMessageActivity.this,ImagePagerActivity.class);
				in_pager.putExtra("url", newCircleEntity.getMemberimage());
				in_pager.putExtra("position", img_position);
				in_pager.putStringArrayListExtra("all",(ArrayList<String>) newCircleEntity.getListNewCirlImage());
				startActivity(in_pager);
			}
		});
		TextView time = (TextView) findViewById(R.id.time);
		// The age is shown in whole days if it is at least one day, otherwise in whole hours if at
		// least one hour, otherwise in minutes. For example, a gap of 5,400,000 ms gives 0 days
		// and then 5,400,000 / 3,600,000 = 1 hour. A gap of 108,000,000 ms gives 108,000,000 /
		// 86,400,000 = 1 day. A date later than now yields a negative minute count.
		long startTime = newCircleEntity.getNewcirl_date();
		long nowTime = new Date().getTime();
		if ((nowTime - startTime) / (1000 * 3600 * 24l) >= 1) {
			time.setText((int) ((nowTime - startTime) / (1000 * 3600 * 24l))
					+ "天前");
		} else if ((nowTime - startTime) / (1000 * 3600l) >= 1) {

			time.setText((int) ((nowTime - startTime) / (1000 * 3600l))
					+ "小时前");
		} else {
			time.setText((int) ((nowTime - startTime) / (1000 * 60l)) + "分钟前");
		}
		final List<String> listCircleImage = newCircleEntity
				.getListNewCirlImage();
		// Exactly one image is shown large in oneImg. Two or more go into the grid through
		// ImgAdapter. A null or empty list hides both views.
		if (listCircleImage != null && listCircleImage.size() >= 1) {
			if (listCircleImage.size() == 1) {
				allImageInfo.setVisibility(View.GONE);
				imageLoader.displayImage(listCircleImage.get(0),
						oneImg);
				oneImg.setVisibility(View.VISIBLE);
			} else {
				oneImg.setVisibility(View.GONE);
				allImageInfo.setVisibility(View.VISIBLE);
				ImgAdapter iAdapter = new ImgAdapter(listCircleImage);
				allImageInfo.setAdapter(iAdapter);
			}
		} else {
			oneImg.setVisibility(View.GONE);
			allImageInfo.setVisibility(View.GONE);
		}

		// 回复内容
		ImageView pl = (ImageView) findViewById(R.id.pl);
		// Reply to the post itself. When the bottom bar is closed, the pager returns to its first
		// page and the draft is cleared, so a draft survives only while the bar stays open. The
		// target is then reset to the post author.
		pl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit.requestFocus();
				edit.setHint("");
				if (!dibu.isShown()) {
					pager.setCurrentItem(0);
					edit.setText(null);
				}
				status = 1;
				changeStatus(status);
				setComment(newCircleEntity.getMember_id(), newCircleEntity.getMemberName(),
						newCircleEntity.getNewcirl_id());
				dibu.setVisibility(View.VISIBLE);

			}

		});

		ListView commect_list = (ListView) findViewById(R.id.commect_list);
		// Tapping a comment sends a logged-out user to the login screen. Tapping your own comment
		// (fromId equals the stored user id) does nothing. Any other comment becomes the reply
		// target, and the hint shows its author's name.
		commect_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int comment_position, long id) {
				if (!SharePrefenceUtil.checkLogin(SingleMessageActivity.this)) {
					Intent login_intent = new Intent(SingleMessageActivity.this, UserLogin.class);
					startActivity(login_intent);
				} else if (!newCircleEntity.getListNewCirlComment()
						.get(comment_position).getFromId()
						.equals(SharePrefenceUtil.getUserID(SingleMessageActivity.this))) {
					edit.requestFocus();
					if (!dibu.isShown()) {
						pager.setCurrentItem(0);
						edit.setText(null);
					}
					status = 1;
					changeStatus(status);
					dibu.setVisibility(View.VISIBLE);
					edit.setHint("回复"
							+ newCircleEntity.getListNewCirlComment()
									.get(comment_position).getFromName());
					setComment(newCircleEntity.getListNewCirlComment()
							.get(comment_position).getFromId(),
							newCircleEntity.getListNewCirlComment()
									.get(comment_position).getFromName(),
							newCircleEntity.getListNewCirlComment()
									.get(comment_position).getNewcirl_id());
				}
			}
		});
		// The list is hidden while there are no comments. send makes it visible again after the
		// first reply is added.
		if (newCircleEntity.getListNewCirlComment() == null
				|| newCircleEntity.getListNewCirlComment().size() == 0) {
			commect_list.setVisibility(View.GONE);
		} else {
			commect_list.setVisibility(View.VISIBLE);
		}
		// The adapter holds the entity's own comment list by reference, so send can append to it
		// and notify. The member id passed in is the post author, which CommentAdapter uses to
		// choose the line prefix.
		cAdapter = new CommentAdapter(newCircleEntity.getListNewCirlComment(),
				newCircleEntity.getMember_id());
		commect_list.setAdapter(cAdapter);
	}

	/**
	 * Binds the reply-target holder views and the back button. Touches on the back button are
	 * forwarded to cat_src.
	 */
	private void initView() {
		to_id = (TextView) findViewById(R.id.to_id);
		to_name = (TextView) findViewById(R.id.to_name);
		newcirl_id = (TextView) findViewById(R.id.newcirl_id);
		caterory_back = (ImageView) findViewById(R.id.caterory_back);
		caterory_back.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch ca");
				// Calls cat_src.onTouchEvent directly, which bypasses cat_src's own
				// OnTouchListener. Returning false lets the back button's click listener still
				// fire.
				cat_src.onTouchEvent(event);
				return false;
			}
		});
		caterory_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Hides the keyboard before finishing, so it does not stay open over the previous
				// screen.
				inputMethodManager.hideSoftInputFromWindow(
						edit.getWindowToken(), 0);
				finish();
			}
		});
		cat_src = (ImageView) findViewById(R.id.cat_src);
		cat_src.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch crc");
				// Returning true consumes every touch dispatched to cat_src.
				return true;
			}
		});
		

	}

	/**
	 * Shared by the emoji button and the send button. The emoji button flips status between 0
	 * (emoji panel) and 1 (keyboard) and applies it.
	 */
	class MyClickListener implements View.OnClickListener {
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
			default:
				break;
			}

		}
	}

	// 将表情添加到GridView中
	class MyPagerAdapter extends PagerAdapter {

		/**
		 * The page count is fixed at 7 and must match list_page and the map keys 0 to 6.
		 */
		@Override
		public int getCount() {
			return 7;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// A page's key object is its view, because instantiateItem returns the view itself.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);

		}

		/**
		 * Attaches the pre-inflated page view and wires a fresh GridAdapter and click handler each
		 * time the page is instantiated.
		 */
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			((ViewPager) view).addView(list_page.get(position));
			monitor(list_page.get(position), position);
			return list_page.get(position);
		}

		/**
		 * For each tap, the last cell of a page (the delete icon) sends one delete key press to
		 * the edit field. Any other cell appends its nameMap code as text, shown as the emoji
		 * through an ImageSpan. Index i in iconMap lines up with index i in nameMap; iconMap has
		 * one extra trailing delete entry.
		 */
		private void monitor(View view, final int position) {
			GridView gridView = (GridView) view.findViewById(R.id.grid);
			GridAdapter gAdapter = new GridAdapter(position);
			gridView.setAdapter(gAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterview, View view,
						int i, long l) {
					if (i != iconMap.get(position).size() - 1) {
						SpannableString ss = new SpannableString(nameMap.get(
								position).get(i));
						Drawable d = getResources().getDrawable(
								iconMap.get(position).get(i));
						// The emoji is drawn as a 24dp square so that it sits in line with the
						// text.
						d.setBounds(0, 0,DimensUtil.dipTopx(SingleMessageActivity.this, 24)
								,DimensUtil.dipTopx(SingleMessageActivity.this, 24));
						ImageSpan span = new ImageSpan(d,ImageSpan.ALIGN_BOTTOM);
						// The span covers characters 0 to 4, which is the full length of every
						// code, such as "f023".
						ss.setSpan(span, 0, 4,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						edit.append(ss);
					} else {
						KeyEvent ke = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DEL);
						edit.onKeyDown(KeyEvent.KEYCODE_DEL, ke);
					}

				}

			});

		}
	}

	/**
	 * Fills one emoji page's grid from iconMap at pageposition. The item and id are simply the
	 * cell index.
	 */
	class GridAdapter extends BaseAdapter {
		int pageposition;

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
		public View getView(int position, View view, ViewGroup arg2) {
			// Inflates a cell only when there is no view to recycle, then always resets its icon.
			if (view == null) {
				view = inflater.inflate(R.layout.grid_item, null);
			}
			ImageView iv = (ImageView) view.findViewById(R.id.image_item);
			iv.setImageResource(iconMap.get(pageposition).get(position));
			return view;
		}
	}

	/**
	 * Renders each comment as a single line. The prefix is "from: " when the comment targets the
	 * post author, otherwise "from", a reply word, then "to: ". The comment text follows, with
	 * emoji codes rendered as images.
	 */
	class CommentAdapter extends BaseAdapter {
		List<NewComment> listComment;
		String memberID;

		public CommentAdapter(List<NewComment> listComment, String memberID) {
			this.listComment = listComment;
			this.memberID = memberID;
		}

		@Override
		public int getCount() {
			// A null list shows zero rows. send may later replace the list with a new one.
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
				convertView = factory.inflate(R.layout.comment_item,null);
			}
			String s = listComment.get(position).getFromName();
			// A toId equal to the post author's id marks a direct comment on the post, which gets
			// the short prefix.
			if (listComment.get(position).getToId().equals(memberID)) {
				s = s + ": ";
			} else {
				s = s + "回复" + listComment.get(position).getToName() + ": ";
			}
			TextView com_content = (TextView) convertView.findViewById(R.id.com_content);
			String zhengze = "f0[0-9]{2}|f1[0-3][0-9]|f14[0-2]"; // 正则表达式，用来判断消息内是否有表情
			// If one of the caught exceptions is thrown, the row's text is not set, so a recycled
			// view keeps the previous row's text.
			try {
				SpannableString spannableString = ExpressionUtil
						.getExpressionStringPL(SingleMessageActivity.this, s
								+ listComment.get(position).getContext(),
								zhengze,
								listComment.get(position).getFromName(), listComment.get(position).getToName());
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
	 * Grid of thumbnails when a post has two or more images. Each view is square, with side
	 * (screenWidth − 114dp) / 3. For example, with a width of 1080px at density 3, 114dp is 342px,
	 * giving (1080 − 342) / 3 = 246px.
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
		public View getView(int position, View view, ViewGroup arg2) {
			if (view == null) {
				view = inflater.inflate(R.layout.single_image, null);
			}
			ImageView iv = (ImageView) view.findViewById(R.id.add_sc);
			// The cast requires the single_image layout to place add_sc inside a LinearLayout.
			android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) iv
					.getLayoutParams();
			lp.width = (screenWidth - DimensUtil.dipTopx(SingleMessageActivity.this, 114)) / 3;
			lp.height = (screenWidth - DimensUtil.dipTopx(SingleMessageActivity.this, 114)) / 3;
			iv.setLayoutParams(lp);
			imageLoader.displayImage(imgs.get(position), iv);
			return view;
		}
	}

	/**
	 * Checks, in this order, that the text is non-empty, that the user is logged in, and that all
	 * three target fields are set. It then POSTs the comment. On a reply the server accepts, it
	 * adds a local copy to the list, closes the input bar, and resets the target to the post
	 * author.
	 */
	private void send() {
		if (edit.getText().toString().length() != 0) {
			if (SharePrefenceUtil.checkLogin(this)) {
				// Read once here so the callback records the target and text that were actually
				// posted, even if the user taps another comment or edits the field before the reply
				// returns.
				final String toID = to_id.getText().toString();
				final String toName = to_name.getText().toString();
				final String circleID = newcirl_id.getText().toString();
				final String text = edit.getText().toString();
				// Any empty target field blocks the post and shows a toast asking the user to pick
				// a circle.
				if (!toID.equals("") && !toName.equals("")
						&& !circleID.equals("")) {
					// The member's nickname is sent as member_name and later used as the local
					// comment's fromName.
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
										// A reply that isSuccessTD rejects shows the
										// comment-failed toast. A JSONException while reading the
										// returned id is printed, and the screen stays unchanged.
										if (StringUtils.isSuccessTD(content)) {
											String newCirlcommentId = new JSONObject(
													content)
													.optString("newCirlcommentId");
											// 添加返回id
											if (newCircleEntity != null) {
												String ncid = newCircleEntity
														.getNewcirl_id();
												// The local comment is added only when the displayed
												// post is the one that was commented on.
												if (ncid.equals(circleID)) {
													List<NewComment> list_cm = newCircleEntity
															.getListNewCirlComment();
													NewComment nc = new NewComment();
													nc.setContext(text);
													nc.setFromId(SharePrefenceUtil.getUserID(SingleMessageActivity.this));
													nc.setFromName(member.getMember_Nick_Name());
													nc.setMess_date(new Date().getTime());
													nc.setNewcirl_id(circleID);
													nc.setToId(toID);
													nc.setToName(toName);
													nc.setId(newCirlcommentId);
													// Appending in place also updates the adapter,
													// because both share the list. A new list is
													// assigned to both the entity and cAdapter so that
													// they keep sharing it.
													if (list_cm != null) {
														list_cm.add(nc);
													} else {
														List<NewComment> list_cm1 = new ArrayList<NewComment>();
														list_cm1.add(nc);
														newCircleEntity
																.setListNewCirlComment(list_cm1);
														cAdapter.listComment = list_cm1;
													}
													findViewById(R.id.commect_list).setVisibility(View.VISIBLE);
												}
											}
											// Closes the bar and keyboard, then resets the target,
											// so that the next send without a tap goes to the post
											// author.
											dibu.setVisibility(View.GONE);
											inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(),0);
											SingleMessageActivity.this.setComment(
													newCircleEntity
															.getMember_id(),
													newCircleEntity
															.getMemberName(),
													newCircleEntity
															.getNewcirl_id());
											// Needed after the list was changed so that the new
											// row appears.
											cAdapter.notifyDataSetChanged();
										}else{
											showToast("网络错误,评论失败");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

									super.onSuccess(content);
								}

								@Override
								public void onFailure(Throwable error,String content) {
									showToast("网络错误,评论失败");
									super.onFailure(error, content);
								}
							});
				}else{
					showToast("请选择评论的圈子");
				}
			}else{
				Intent login_intent = new Intent(SingleMessageActivity.this,UserLogin.class);
				startActivity(login_intent);
			}
		} else {
			// Empty text is never sent; only a toast is shown.
			Toast.makeText(this, "不能发送空消息", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Status 0 shows the emoji panel, swaps the button icon and hides the keyboard. Any other
	 * value hides the panel and calls toggleSoftInput, which toggles the keyboard, so the result
	 * depends on whether it is already up.
	 */
	public void changeStatus(int status) {
		if (status == 0) {
			expression.setImageResource(R.drawable.wz_bg);
			emojiLayout.setVisibility(View.VISIBLE);
			inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(),0);
		} else {
			expression.setImageResource(R.drawable.express_bg);
			emojiLayout.setVisibility(View.GONE);
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}


	/**
	 * Fills iconMap with pages 0 to 6. Each page holds emoji drawables followed by the delete icon
	 * as its last entry. Page 3 has 19 emoji and the others have 20. The order must match initName
	 * index for index, because a tap reads both maps at the same index.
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
	 * Fills nameMap with the four-character codes that are inserted into the text for each icon,
	 * in the same page order. Drawables with a trailing underscore map to codes without it; for
	 * example, f_static_106_ maps to "f106". The inserted codes must fit the pattern used in
	 * initUI and CommentAdapter to render them again.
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
	 * Both maps are keyed by pager page index, 0 to 6. iconMap pages have one more entry than
	 * nameMap pages (the delete icon).
	 */
	Map<Integer, List<Integer>> iconMap = new HashMap<Integer, List<Integer>>();
	Map<Integer, List<String>> nameMap = new HashMap<Integer, List<String>>();
	LinearLayout dibu,viewGroup,bottomLayout;
	RelativeLayout emojiLayout;
	InputMethodManager inputMethodManager;
	LayoutInflater inflater;
	/**
	 * 0 means the emoji panel is showing; 1 means keyboard mode. It is read and flipped by
	 * MyClickListener and set to 1 by the reply handlers.
	 */
	int status = 1; // 标识键盘与表情状态
	private EditText edit;
	private Button send;
	private ViewPager pager;
	private ImageView expression;
	MyPagerAdapter mAdapter;
	List<View> list_page;
	/**
	 * One indicator dot per pager page, filled in onCreate and updated by onPageSelected.
	 */
	ImageView[] images = new ImageView[7];
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * Marks the dot whose index equals the newly selected page and clears all the others.
	 */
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
	
	@Override
	protected void onDestroy() {
		// Hides the keyboard while the edit field's window token is still valid.
		inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
		super.onDestroy();
	}

}
