/*
 * Shows and toggles authorization for two sharing platforms, each bound to one CheckedTextView.
 * SDK setup and initUI are posted to the handler, and the views are then checked and labelled from
 * each valid platform's stored nickname. The platform listener callbacks turn each result into a
 * Message: arg1 is 1, 2 or 3 for complete, error or cancel, arg2 is the action, and obj is the
 * platform. handleMessage then updates the views on the handler's thread, which is the main thread
 * because the Handler is created in onCreate. Clicking a view removes a valid account, or
 * otherwise asks for user info, which starts authorization.
 */
package com.renledor.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.renledor.R;

import java.util.HashMap;

public class ShareSetting extends BaseActivity_NoBar implements View.OnClickListener,
		PlatformActionListener, Handler.Callback {
	ImageView caterory_back;
	ImageView cat_src;

	protected Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_setting);

		handler = new Handler(this);
		// The Runnable runs only after onCreate returns. It keeps ShareSDK.initSDK ahead of
		// initUI, because initUI reads the platform list from the SDK.
		handler.post(new Runnable() {
			public void run() {
				// 初始化SDK
				ShareSDK.initSDK(ShareSetting.this);
				initUI();
			}
		});
		initView();
	}

	private void initUI() {
		findViewById(R.id.ctvSw).setOnClickListener(this);
		findViewById(R.id.ctvTc).setOnClickListener(this);

		Platform[] weibos = ShareSDK.getPlatformList(this);
		for (Platform weibo : weibos) {
			if (weibo.isValid()) {
				CheckedTextView ctv = getView(weibo);
				if (ctv != null) {
					ctv.setChecked(true);

					// If the stored nickname is missing, empty or the literal text "null", the
					// view shows the localized platform name. showUser(null) then fetches the
					// profile, and the resulting callback lets handleMessage put the real nickname
					// in later.
					String userName = weibo.getDb().get("nickname");
					if (userName == null || userName.length() <= 0
							|| "null".equals(userName)) {
						userName = getWeiboName(weibo);
						weibo.setPlatformActionListener(this);
						weibo.showUser(null);
					}
					ctv.setText(userName);
				}
			}
		}
	}

	private void initView() {
		caterory_back = (ImageView) findViewById(R.id.caterory_back);
		// The back view forwards touches to cat_src and returns false, so its click still finishes
		// the activity. cat_src's own listener consumes touches that land on it directly.
		caterory_back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch ca");
				cat_src.onTouchEvent(event);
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
		cat_src.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("ccc", "onTouch crc");
				return true;
			}
		});
	}

	public boolean handleMessage(Message msg) {
		String text = actionToString(msg.arg2);
		Platform weibo = (Platform) msg.obj;
		// With no break, case 1 shows its toast and then falls into default, which checks the view
		// and sets its label. Unknown arg1 values only run default. Cases 2 and 3 stop at their
		// own break.
		switch (msg.arg1) {
		case 1: {
			// 成功
			text = weibo.getName() + " completed at " + text;
			Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
		}
		default:
			CheckedTextView ctv = getView(weibo);
			if (ctv != null) {
				ctv.setChecked(true);
				String userName = weibo.getDb().get("nickname");
				if (userName == null || userName.length() <= 0
						|| "null".equals(userName)) {
					userName = getWeiboName(weibo);
				}
				ctv.setText(userName);
			}
			break;
		case 2: {
			// 失败
			text = weibo.getName() + " caught error at " + text;
			Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
		}
			break;
		case 3: {
			// 取消
			text = weibo.getName() + " canceled at " + text;
		}
			break;
		}

		// Returning false lets the Handler also run its own handleMessage after this callback.
		return false;
	}

	public void onCancel(Platform weibo, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = weibo;
		handler.sendMessage(msg);
	}

	public void onComplete(Platform weibo, int action,
			HashMap<String, Object> values) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = weibo;
		handler.sendMessage(msg);
	}

	public void onError(Platform weibo, int action, Throwable t) {
		t.printStackTrace();

		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = weibo;
		handler.sendMessage(msg);
	}

	public void onClick(View v) {
		// getWeibo returns null for any view ID other than the two platform views. In that case
		// the view is just unchecked.
		Platform weibo = getWeibo(v.getId());
		CheckedTextView ctv = (CheckedTextView) v;

		if (weibo == null) {
			ctv.setChecked(false);
			ctv.setText(R.string.not_yet_authorized);
		} else if (weibo.isValid()) {
			// An account that is already valid is removed, so clicking an authorized view signs it
			// out.
			weibo.removeAccount();

			ctv.setChecked(false);
			ctv.setText(R.string.not_yet_authorized);
		} else {
			weibo.setPlatformActionListener(this);
			weibo.showUser(null);
			super.onClick(v);
		}
	}

	/**
	 * Maps a platform name to its view. Null input, any other name, or a view that is not a
	 * CheckedTextView gives null, and callers then skip the update.
	 */
	private CheckedTextView getView(Platform weibo) {
		if (weibo == null) {
			return null;
		}

		String name = weibo.getName();
		if (name == null) {
			return null;
		}

		View v = null;
		if ("SinaWeibo".equals(name)) {
			v = findViewById(R.id.ctvSw);
		} else if ("TencentWeibo".equals(name)) {
			v = findViewById(R.id.ctvTc);
		}

		if (v == null) {
			return null;
		}
		if (!(v instanceof CheckedTextView)) {
			return null;
		}
		return (CheckedTextView) v;
	}

	/**
	 * Gives the localized label for the two known platform names and the raw platform name
	 * otherwise. It returns null when the platform or its name is null.
	 */
	private String getWeiboName(Platform weibo) {
		if (weibo == null) {
			return null;
		}

		String name = weibo.getName();
		if (name == null) {
			return null;
		}

		int res = 0;
		if ("SinaWeibo".equals(name)) {
			res = R.string.sinaweibo;
		} else if ("TencentWeibo".equals(name)) {
			res = R.string.tencentweibo;
		}
		if (res != 0) {
			name = getResources().getString(res);
		}
		return name;
	}

	/**
	 * The reverse of getView: it maps a view ID to a platform name and fetches that platform from
	 * ShareSDK.
	 */
	private Platform getWeibo(int vid) {
		String name = null;
		switch (vid) {
		case R.id.ctvSw: {
			name = "SinaWeibo";

		}
			break;
		case R.id.ctvTc: {
			name = "TencentWeibo";

		}
			break;
		}
		if (name != null) {
			return ShareSDK.getPlatform(this, name);
		}
		return null;
	}

	/**
	 * Action codes not listed here, such as 3 or 4, map to "UNKNOWN".
	 */
	public static String actionToString(int action) {
		switch (action) {
		case 1: {
			return "正在授权中";
		}
		case 2: {
			return "ACTION_GETTING_FRIEND_LIST";
		}
		case 6: {
			return "ACTION_FOLLOWING_USER";
		}
		case 5: {
			return "ACTION_SENDING_DIRECT_MESSAGE";
		}
		case 7: {
			return "ACTION_TIMELINE";
		}
		case 8: {
			return "ACTION_USER_INFOR";
		}
		case 9: {
			return "ACTION_SHARE";
		}
		}
		return "UNKNOWN";
	}

}
