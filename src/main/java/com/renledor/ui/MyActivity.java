/*
 * Shows the logged-in member's name and avatar, or a login prompt, and sends each tapped entry to
 * its screen. Every child of the entries container gets this activity as its click listener, and
 * onClick switches on the view id. Public entries open directly. Logout clears the stored state
 * and redraws. Any other id goes to ownScreen when the member is logged in, or to UserLogin when
 * not. The static Change flag lets other screens ask for a redraw, which onResume performs once
 * and then resets.
 */
package com.renledor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renledor.R;
import com.renledor.entity.Member;
import com.renledor.util.SharePrefenceUtil;

/** The member's page (the 我的 tab): who is logged in, and the entries to the member's own screens and the settings. */
public class MyActivity extends BaseActivity_NoBar {
	/** Set after a login or a profile edit, so that the page shows the member anew. */
	public static boolean Change;

	TextView userName;
	ImageView user_head;
	View my_logout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my);
		userName = (TextView) findViewById(R.id.userName);
		user_head = (ImageView) findViewById(R.id.user_head);
		my_logout = findViewById(R.id.my_logout);
		// The entries are found as the siblings of my_header through its parent. Any view placed
		// in that container in the layout therefore gets this listener without changes here.
		ViewGroup entries = (ViewGroup) findViewById(R.id.my_header).getParent();
		for (int i = 0; i < entries.getChildCount(); i++) {
			entries.getChildAt(i).setOnClickListener(this);
		}
		CheckBox push = (CheckBox) findViewById(R.id.my_push);
		// The checkbox starts from the stored push preference, and its own listener writes each
		// change straight back.
		push.setChecked(SharePrefenceUtil.getMessagePush(this));
		push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				SharePrefenceUtil.setMessagePush(MyActivity.this, checked);
			}
		});
		showMember();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared before the redraw, so one change causes exactly one redraw.
		if (Change) {
			Change = false;
			showMember();
		}
	}

	private void showMember() {
		if (SharePrefenceUtil.checkLogin(this)) {
			Member member = SharePrefenceUtil.getMember(this);
			userName.setText(member.getMember_Nick_Name());
			// An avatar that is empty or the literal text "null" is not loaded, so whatever image
			// user_head already holds stays in place.
			if (!member.getMember_Avatar().equals("") && !member.getMember_Avatar().equals("null")) {
				ImageLoader.getInstance().displayImage(member.getMember_Avatar(), user_head);
			}
			my_logout.setVisibility(View.VISIBLE);
		} else {
			userName.setText("登录");
			user_head.setImageResource(R.drawable.default_avatar);
			my_logout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The login state is read once before the switch, and only the default branch uses it.
		boolean login = SharePrefenceUtil.checkLogin(this);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.my_nearby:
			intent.setClass(this, ClosePeople.class);
			break;
		case R.id.my_invite:
			intent.setClass(this, InviteContacts.class);
			break;
		case R.id.my_circle:
			intent.setClass(this, NewCircle.class);
			break;
		case R.id.my_search:
			intent.setClass(this, MerchanSearch.class).putExtra("status", 0);
			break;
		case R.id.my_review:
			intent.setClass(this, MerchanSearch.class).putExtra("status", 0).putExtra("dp", true);
			break;
		case R.id.my_share:
			intent.setClass(this, ShareSetting.class);
			break;
		case R.id.my_feedback:
			intent.setClass(this, UserFeedBack.class);
			break;
		case R.id.my_about:
			intent.setClass(this, AboutUs.class);
			break;
		case R.id.my_promote:
			intent.setClass(this, PromoteActivity.class);
			break;
		case R.id.my_value:
			intent.setClass(this, AddValueWeb.class);
			break;
		// The push checkbox saves its state through its own listener, so here it returns before
		// startActivity to avoid starting anything.
		case R.id.my_push:
			return;
		case R.id.my_logout:
			// Logout clears both preference stores and the application's cached member, then
			// redraws into the logged-out state. It returns so that no activity is started with
			// the empty intent.
			SharePrefenceUtil.clear(this);
			SharePrefenceUtil.clearUser(this);
			((UILApplication) getApplication()).setMember(null);
			showMember();
			return;
		// Every id not listed above is treated as a member-only entry. Without a login, it leads
		// to the login screen instead.
		default:
			if (!login) {
				intent.setClass(this, UserLogin.class);
			} else {
				ownScreen(v.getId(), intent);
			}
		}
		startActivity(intent);
	}

	/** The entries that show the logged-in member's own things. */
	private void ownScreen(int id, Intent intent) {
		// The stored user id is used only by the reviews entry, as the member whose reviews are
		// shown.
		String uid = SharePrefenceUtil.getUserID(this);
		switch (id) {
		// The profile entry and the header both open the editor, pre-filled with the stored
		// member's nick name, address, sex and info.
		case R.id.my_modify:
		case R.id.my_header:
			Member member = SharePrefenceUtil.getMember(this);
			intent.setClass(this, ModifyUserInfo.class).putExtra("nickName", member.getMember_Nick_Name())
					.putExtra("city", member.getMember_Address()).putExtra("sex", member.getMemeber_Sex())
					.putExtra("info", member.getMember_Info());
			break;
		case R.id.my_order:
			intent.setClass(this, AllOrder.class);
			break;
		case R.id.user_save_tuan:
			intent.setClass(this, TuanCollection.class);
			break;
		case R.id.user_save_merchan:
			// No extras are passed, so MerchanCollection falls back to its canDelete default of
			// true and loads this member's favourites.
			intent.setClass(this, MerchanCollection.class);
			break;
		case R.id.my_dp:
			// Sends the member's own id together with canDelete true.
			intent.setClass(this, ScanDP.class).putExtra("status_dp", 0).putExtra("canDelete", true).putExtra("id", uid);
			break;
		case R.id.my_pic:
			intent.setClass(this, ImageGridActivity.class).putExtra("canDelete", true);
			break;
		case R.id.user_focus:
			intent.setClass(this, Attention.class).putExtra("status", 0);
			break;
		case R.id.user_fans:
			intent.setClass(this, Attention.class).putExtra("status", 1);
			break;
		case R.id.my_merchants:
			intent.setClass(this, AllMerchanActivity.class);
			break;
		case R.id.my_message:
			intent.setClass(this, MessageCenter.class);
			break;
		}
	}
}
