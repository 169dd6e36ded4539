/*
 * Feeds an expandable contact list grouped under string headers, and supplies the pinned header
 * that CustomExpandableListView draws through its QQHeaderAdapter interface. A child Contact that
 * has a member name shows that name and an avatar loaded by Universal Image Loader. A child
 * without one shows the contact name and an invite button. Pressing invite splits a fixed text
 * into SMS parts, sends each part to the contact's number and registers one-shot receivers that
 * toast the send result and the delivery. groupStatusMap keeps a per-group status that the caller
 * sets and reads back, with 0 as the default.
 */
package com.renledor.adapter;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.renledor.R;
import com.renledor.entity.Contact;
import com.renledor.view.CustomExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TestExpandablelistAdapter extends BaseExpandableListAdapter implements
		CustomExpandableListView.QQHeaderAdapter {
	/**
	 * Used to inflate rows, show toasts and register the SMS broadcast receivers.
	 */
	private Context mContext;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private List<String> groupList;
	/**
	 * Parallel to groupList: childList.get(i) holds the contacts of group i, so both lists need
	 * the same length for getChildrenCount to work.
	 */
	private ArrayList<List<Contact>> childList;
	private CustomExpandableListView expandable;
	/**
	 * Maps a group position to the status stored by setGroupClickStatus; a position never set
	 * reads as 0.
	 */
	private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();

	public TestExpandablelistAdapter(Context context,
			CustomExpandableListView expandable, List<String> groupList,
			ArrayList<List<Contact>> childList,
			ArrayList<ArrayList<Integer>> childList_IMG) {
		this.mContext = context;
		this.expandable = expandable;
		this.groupList = groupList;
		this.childList = childList;
	}

	public int getGroupCount() {
		return groupList.size();
	}

	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {

		return null;
	}

	public long getGroupId(int groupPosition) {
		return 0;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	public boolean hasStableIds() {
		return false;
	}

	/**
	 * The group row reuses its ViewHolder through the view tag, so findViewById runs only when a
	 * row is first inflated.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.expandablelist_group_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.group_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.textView.setText(groupList.get(groupPosition) + "");
		return convertView;
	}

	/**
	 * The child holder also keeps the avatar and invite button, which the group holder leaves
	 * empty.
	 */
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.expandablelist_child_item, null);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.tv_pp);

			viewHolder.iv_pp = (ImageView) convertView.findViewById(R.id.iv_pp);
			viewHolder.invite = (Button) convertView.findViewById(R.id.invite);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The listener is set again on every bind, so a recycled row's button uses the group and
		// child positions captured for the contact now shown.
		viewHolder.invite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Toast.makeText(
						mContext,
						"正在发送邀请给" + childList.get(groupPosition)
								.get(childPosition).getContact_name(),
						Toast.LENGTH_LONG).show();
				// Adding the positions to the action keeps each contact's broadcasts apart. Group
				// 1, child 3 gives "SENT_SMS_ACTION1_3", which only the receiver registered with
				// that filter receives.
				String SENT_SMS_ACTION = "SENT_SMS_ACTION" + groupPosition + "_" + childPosition;
				Intent sentIntent = new Intent(SENT_SMS_ACTION);
				// With request code 0, the PendingIntents stay distinct because their actions
				// differ per contact.
				PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0,
						sentIntent, 0);

				// register the Broadcast Receivers
				mContext.registerReceiver(new BroadcastReceiver() {
					@Override
					public void onReceive(Context _context, Intent _intent) {
						// The broadcast's result code carries the send outcome. RESULT_OK shows a
						// success toast and the three listed error codes show a failure toast; any
						// other code shows nothing.
						switch (getResultCode()) {
						case Activity.RESULT_OK:

							Toast.makeText(
									mContext,
									"邀请"
											+ childList.get(groupPosition)
													.get(childPosition)
													.getContact_name() + "成功",
									Toast.LENGTH_SHORT).show();
							break;
						case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
							Toast.makeText(
									mContext,
									"邀请"
											+ childList.get(groupPosition)
													.get(childPosition)
													.getContact_name() + "失败",
									Toast.LENGTH_SHORT).show();
							break;
						case SmsManager.RESULT_ERROR_RADIO_OFF:

							Toast.makeText(
									mContext,
									"邀请"
											+ childList.get(groupPosition)
													.get(childPosition)
													.getContact_name() + "失败",
									Toast.LENGTH_SHORT).show();
							break;
						case SmsManager.RESULT_ERROR_NULL_PDU:

							Toast.makeText(
									mContext,
									"邀请"
											+ childList.get(groupPosition)
													.get(childPosition)
													.getContact_name() + "失败",
									Toast.LENGTH_SHORT).show();
							break;
						}
						// The receiver removes itself after the first report it gets, so each
						// press leaves no receiver registered once that report arrives.
						mContext.unregisterReceiver(this);
					}
				}, new IntentFilter(SENT_SMS_ACTION));

				// Delivery reports use the same per-position naming, so they reach only this
				// contact's receiver.
				String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION" + groupPosition + "_" + childPosition;
				Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
				PendingIntent deliverPI = PendingIntent.getBroadcast(mContext,
						0, deliverIntent, 0);
				// register the Broadcast Receivers
				mContext.registerReceiver(new BroadcastReceiver() {
					@Override
					public void onReceive(Context _context, Intent _intent) {
						Toast.makeText(
								mContext,
								childList.get(groupPosition)
										.get(childPosition).getContact_name()
										+ "已经成功接收邀请", Toast.LENGTH_SHORT)
								.show();
						// One-shot like the send receiver; it toasts on any delivery broadcast
						// without checking the result.
						mContext.unregisterReceiver(this);
					}
				}, new IntentFilter(DELIVERED_SMS_ACTION));

				SmsManager smsManager = SmsManager.getDefault();
				String limitedText = "我正在使用陶都在线:随时掌握宜兴消费资讯，消费优惠信息全天滚动更新，随时查询宜兴商家信息，团购活动早知道，不错过任何一个消费优惠的好机会.下载地址:http://app-download.example:8080/sm/tdzx.apk";
				// divideMessage splits the text into SMS-sized parts, and each part is sent with
				// the same sent and delivery intents.
				List<String> contents = smsManager.divideMessage(limitedText);
				for (String sms : contents) {
					smsManager.sendTextMessage(childList.get(groupPosition)
							.get(childPosition).getContact_number(), null, sms,
							sentPI, deliverPI);
				}

			}
		});

		// A non-null member name marks a registered member. Both branches set the visibility of
		// the button and avatar, because a recycled row may come from the other kind.
		if (childList.get(groupPosition).get(childPosition).getMemberName() != null) {
			viewHolder.invite.setVisibility(View.GONE);
			viewHolder.textView.setText(childList.get(groupPosition)
					.get(childPosition).getMemberName());
			// A final copy lets the listener below set the avatar.
			final ImageView iv = viewHolder.iv_pp;
			viewHolder.iv_pp.setVisibility(View.VISIBLE);
			// A null or empty image address skips the loader and shows the default avatar at once.
			if (childList.get(groupPosition).get(childPosition).getMemberImg() != null
					&& !childList.get(groupPosition).get(childPosition)
							.getMemberImg().equals("")) {
				imageLoader.displayImage(
						childList.get(groupPosition).get(childPosition)
								.getMemberImg(), viewHolder.iv_pp,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// A failed load falls back to the default avatar.
								iv.setImageResource(R.drawable.default_avatar);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// A completed load with no bitmap also falls back to the default
								// avatar.
								if (loadedImage != null) {
									iv.setImageBitmap(loadedImage);
								} else {
									iv.setImageResource(R.drawable.default_avatar);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			} else {
				iv.setImageResource(R.drawable.default_avatar);
			}

		} else {
			viewHolder.invite.setVisibility(View.VISIBLE);
			viewHolder.iv_pp.setVisibility(View.GONE);

			viewHolder.textView.setText(childList.get(groupPosition)
					.get(childPosition).getContact_name());
		}
		return convertView;
	}

	class ViewHolder {
		TextView textView;
		Button invite;
		ImageView iv_pp;

	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * For a group with 4 children: child 3 gives 2, the group row (childPosition -1) of a
	 * collapsed group gives 0, and child 1 gives 1. For an empty group, childCount - 1 is -1, so
	 * the group row gives 2 even when collapsed.
	 */
	public int getQQHeaderState(int groupPosition, int childPosition) {
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1
				&& !expandable.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}

	}

	public void configureQQHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		// The header layout uses the same group_tv id as the group row, so it shows the same group
		// name.
		TextView groupTextView = ((TextView) header.findViewById(R.id.group_tv));
		groupTextView.setText(groupList.get(groupPosition) + "");

	}

	public void setGroupClickStatus(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}

	/**
	 * Returns 0 for any group whose status was never set.
	 */
	public int getGroupClickStatus(int groupPosition) {
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}

}
