/*
 * Reads the phone numbers from the device's contacts and posts them as one comma-joined string to
 * matchContacts. When the reply arrives, the matched result is split into two expandable groups,
 * and both are opened. A progress dialog covers the request. On failure only a toast appears, and
 * the list stays without an adapter.
 */
package com.renledor.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renledor.R;
import com.renledor.adapter.TestExpandablelistAdapter;
import com.renledor.constant.Constant;
import com.renledor.entity.Contact;
import com.renledor.view.CustomExpandableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Invite friends: the phone's contacts, those who are members and those to invite by SMS, in two groups. */
public class InviteContacts extends BaseActivity_NoBar {
	CustomExpandableListView contactList;
	AsyncHttpClient client = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_contacts);
		findViewById(R.id.caterory_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		contactList = (CustomExpandableListView) findViewById(R.id.contactList);
		// The header reuses the group-row layout, inflated with the list as parent for layout
		// params but not attached to it.
		contactList.setHeaderView(getLayoutInflater().inflate(R.layout.expandablelist_group_item, contactList, false));
		final List<Contact> contacts = readContacts();
		StringBuilder phones = new StringBuilder();
		for (Contact contact : contacts) {
			// Commas go only between entries, so numbers a, b, c give "a,b,c", and no contacts
			// send an empty string.
			phones.append(phones.length() == 0 ? "" : ",").append(contact.getContact_number());
		}
		RequestParams rp = new RequestParams();
		rp.put("phones", phones.toString());
		showProgress("正在加载数据...");
		client.post(Constant.matchContacts, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				finishProgress();
				// The handler was created on the UI thread, so this callback runs there and can
				// set the adapter directly.
				showContacts(Contact.getContactList(content, contacts));
			}

			@Override
			public void onFailure(Throwable error, String content) {
				finishProgress();
				showToast("网络错误，获取数据失败");
			}
		});
	}

	private List<Contact> readContacts() {
		List<Contact> contacts = new ArrayList<Contact>();
		// Returns one row per phone number, so a contact with two numbers becomes two entries; a
		// null cursor leaves the list empty.
		Cursor c = getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				Contact contact = new Contact();
				contact.setContact_name(c.getString(0));
				contact.setContact_number(c.getString(1));
				contacts.add(contact);
			}
			c.close();
		}
		return contacts;
	}

	/** Members first, then the contacts to invite. */
	private void showContacts(List<Contact> contacts) {
		List<Contact> members = new ArrayList<Contact>();
		List<Contact> others = new ArrayList<Contact>();
		// A contact counts as a member whenever getMemberName is non-null; an empty name still
		// counts.
		for (Contact contact : contacts) {
			(contact.getMemberName() != null ? members : others).add(contact);
		}
		ArrayList<List<Contact>> children = new ArrayList<List<Contact>>();
		children.add(members);
		children.add(others);
		contactList.setAdapter(new TestExpandablelistAdapter(this, contactList, Arrays.asList("已加入的好友", "邀请好友"), children, null));
		// Both groups start expanded, even when one of them is empty.
		contactList.expandGroup(0);
		contactList.expandGroup(1);
	}
}
