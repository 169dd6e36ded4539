/*
 * Robolectric tests for member-to-member features: people nearby, fans and follow lists, following
 * from a profile, nickname search, private messages, and inviting phone contacts by SMS. Tests
 * click entries on the "my" tab and take each next screen with next, then check both the UI and
 * the backend tables; follows() reads the atten table directly. The Contacts and MoreContacts
 * providers are registered under the contacts authority, and an ISms binder is registered so that
 * SmsManager can send. The tests then fire the SMS sent and delivery PendingIntents themselves, as
 * the radio would.
 */
package com.renledor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.renledor.BackendTest;
import com.renledor.R;
import com.renledor.entity.Contact;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class PeopleTest extends BackendTest {
	/**
	 * JUnit builds a new instance for each test, so each test starts from a fresh "my" tab.
	 */
	private ActivityController<MyActivity> my = MainActivityTest.openTab("my");

	private <T extends Activity> T openFromMy(int entry, Class<T> type) {
		my.get().findViewById(entry).performClick();
		// next checks and opens the screen that the click started.
		return next(my.get(), type);
	}

	private static String row(ListView list, int position, int textId) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(textId)).getText().toString();
	}

	private static void waitForToast(String text) {
		// showedToast looks at every toast shown so far, not only the latest, so a later toast
		// cannot hide this one.
		waitFor(() -> ShadowToast.showedToast(text));
	}

	private static boolean follows(String member, String other) {
		// find returns null when no row matches; a row means member_id follows atten_member_id.
		return backend.db.find("atten", "member_id", member, "atten_member_id", other) != null;
	}

	private static OtherPeopleInfo profile(String id) {
		// The profile is opened straight from an intent carrying only the member id, with no list
		// in between.
		OtherPeopleInfo info = Robolectric.buildActivity(OtherPeopleInfo.class,
				new Intent(RuntimeEnvironment.getApplication(), OtherPeopleInfo.class).putExtra("id", id)).setup().get();
		// member is set once the profile has loaded, and tests must not read the profile's views
		// before that.
		waitFor(() -> info.member != null);
		return info;
	}

	@Test
	public void peopleNearbyAreListedNearestFirstWithoutMeAndOpenTheirProfile() {
		loggedInAs("1");
		// The position is set before startRequest so that the request gets a fix and locData
		// fills.
		UILApplicationTest.setPosition(31.363, 119.791);
		UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
		app.startRequest(null);
		waitFor(() -> app.locData != null);
		ClosePeople close = openFromMy(R.id.my_nearby, ClosePeople.class);
		ListView list = (ListView) close.findViewById(R.id.closeList);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// Exactly 2 rows: the logged-in member 1 is left out of the nearby list.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("小红", row(list, 0, R.id.sns_msg_nick_tv));
		// The second text line shows the distance to that member.
		assertEquals("241米以內", row(list, 0, R.id.sns_msg_content_tv));
		assertEquals("喜欢拍照", row(list, 0, R.id.sns_msg_qm));
		assertEquals("阿强", row(list, 1, R.id.sns_msg_nick_tv));
		// A null view is enough, since only the position decides which profile opens.
		list.performItemClick(null, 0, 0);
		OtherPeopleInfo info = next(close, OtherPeopleInfo.class);
		waitFor(() -> info.member != null);
		assertEquals("小红", ((TextView) info.findViewById(R.id.userName)).getText().toString());
	}

	@Test
	public void peopleNearbyOpenedBeforeAnyFixAreListedOnceTheDeviceHasOne() {
		loggedInAs("1");
		ClosePeople close = openFromMy(R.id.my_nearby, ClosePeople.class);
		// The loading dialog is captured right after the screen opens, so the wait is on that
		// dialog closing.
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> !loading.isShowing());
		ListView list = (ListView) close.findViewById(R.id.closeList);
		// With no location fix yet, the list is empty once loading ends.
		assertEquals(0, list.getAdapter().getCount());
		UILApplicationTest.setPosition(31.363, 119.791);
		// Once a fix arrives, the open screen fills its list without being reopened.
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals("小红", row(list, 0, R.id.sns_msg_nick_tv));
	}

	@Test
	public void followAndUnfollowAFanFromTheirProfile() {
		loggedInAs("2");
		// Member 2's fans screen shares the Attention activity and is told apart by its title.
		Attention fans = openFromMy(R.id.user_fans, Attention.class);
		assertEquals("粉丝", ((TextView) fans.findViewById(R.id.user_title)).getText().toString());
		ListView list = (ListView) fans.findViewById(R.id.attention_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("丽丽", row(list, 1, R.id.user_at));
		list.performItemClick(null, 1, 1);
		OtherPeopleInfo info = next(fans, OtherPeopleInfo.class);
		waitFor(() -> info.member != null);
		TextView addFocus = (TextView) info.findViewById(R.id.addFocus);
		assertEquals("添加关注", addFocus.getText().toString());
		addFocus.performClick();
		waitForToast("关注成功");
		assertEquals("取消关注", addFocus.getText().toString());
		// Following writes an atten row from member 2 to member 4, and unfollowing removes it.
		assertTrue(follows("2", "4"));
		addFocus.performClick();
		waitForToast("取消关注成功");
		assertEquals("添加关注", addFocus.getText().toString());
		assertFalse(follows("2", "4"));
	}

	/** Member 1 opens 我的 → 关注 and the profile of the first one he follows. */
	private OtherPeopleInfo profileFromMyFollows() {
		loggedInAs("1");
		Attention follows = openFromMy(R.id.user_focus, Attention.class);
		// The follows screen is the same activity with a different title.
		assertEquals("关注", ((TextView) follows.findViewById(R.id.user_title)).getText().toString());
		ListView list = (ListView) follows.findViewById(R.id.attention_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("小红", row(list, 0, R.id.user_at));
		assertEquals("阿强", row(list, 1, R.id.user_at));
		list.performItemClick(null, 0, 0);
		OtherPeopleInfo info = next(follows, OtherPeopleInfo.class);
		waitFor(() -> info.member != null);
		return info;
	}

	@Test
	public void myFollowsThenAMembersFans() {
		OtherPeopleInfo info = profileFromMyFollows();
		// I follow 小红, so her profile offers to unfollow.
		assertEquals("取消关注", ((TextView) info.findViewById(R.id.addFocus)).getText().toString());
		// From a profile, the fans entry opens the same list titled for another member.
		info.findViewById(R.id.user_fans).performClick();
		Attention fans = next(info, Attention.class);
		assertEquals("TA的粉丝", ((TextView) fans.findViewById(R.id.user_title)).getText().toString());
		ListView fanList = (ListView) fans.findViewById(R.id.attention_list);
		waitFor(() -> fanList.getAdapter().getCount() == 2);
		assertEquals("小明", row(fanList, 0, R.id.user_at));
		assertEquals("丽丽", row(fanList, 1, R.id.user_at));
	}

	private SearchUser searchFromMyFollows(String nick) {
		Attention follows = openFromMy(R.id.user_focus, Attention.class);
		// The search is reached from a button on the follows screen.
		follows.findViewById(R.id.tuan_sc).performClick();
		SearchUser search = next(follows, SearchUser.class);
		((EditText) search.findViewById(R.id.search)).setText(nick);
		search.findViewById(R.id.startSearch).performClick();
		ListView list = (ListView) search.findViewById(R.id.searchList);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// Confirming the dialog's positive button follows the member that was picked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return search;
	}

	@Test
	public void findAMemberByNicknameAndFollowThem() {
		loggedInAs("3");
		// The single character matches one member, member 2.
		searchFromMyFollows("红");
		waitForToast("关注成功");
		assertTrue(follows("3", "2"));
	}

	@Test
	public void nobodyFollowsOrMessagesThemselves() {
		loggedInAs("1");
		OtherPeopleInfo me = profile("1");
		// Following oneself is refused on the device with a toast.
		me.findViewById(R.id.addFocus).performClick();
		assertTrue(ShadowToast.showedToast("不能关注自己"));
		// The latest dialog is recorded before the click, so assertSame below proves the message
		// button opened no new dialog.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		me.findViewById(R.id.privateletter).performClick();
		assertTrue(ShadowToast.showedToast("不能给自己发送私信"));
		assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
		// The search lets me pick myself; the server refuses.
		searchFromMyFollows("小明");
		waitForToast("关注失败");
		assertFalse(follows("1", "1"));
	}

	@Test
	public void aLoggedOutVisitorIsOfferedToFollowAndSentToLogIn() {
		OtherPeopleInfo info = profile("2");
		TextView addFocus = (TextView) info.findViewById(R.id.addFocus);
		assertEquals("添加关注", addFocus.getText().toString());
		addFocus.performClick();
		// next fails unless the click started the login screen.
		next(info, UserLogin.class);
	}

	@Test
	public void sendAPrivateMessageFromAProfile() {
		OtherPeopleInfo info = profileFromMyFollows();
		info.findViewById(R.id.privateletter).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("你好");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("发送私信成功");
		// The message is stored as a pm row with sender, receiver and text.
		assertNotNull(backend.db.find("pm", "member_id", "1", "to_id", "2", "context", "你好"));
	}

	@Test
	public void aPrivateMessageTheServerRefusesIsReportedAsNotSent() {
		OtherPeopleInfo info = profileFromMyFollows();
		// 小红 closes her account while her profile is open.
		backend.db.find("member", "member_Id", "2").put("active", "N");
		info.findViewById(R.id.privateletter).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("你好");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("发送私信失败");
		// Only the failure toast may appear, never the success one too.
		assertFalse(ShadowToast.showedToast("发送私信成功"));
	}

	@Test
	public void aRecycledFollowRowShowsNoEarlierMembersAvatar() {
		loggedInAs("1");
		Attention follows = openFromMy(R.id.user_focus, Attention.class);
		ListView list = (ListView) follows.findViewById(R.id.attention_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// A freshly built row for position 0 is kept so it can be passed back as convertView
		// below.
		View row = list.getAdapter().getView(0, null, list);
		ImageView avatar = (ImageView) row.findViewById(R.id.user_img);
		// Waits until the first member's own avatar has loaded into the row.
		waitFor(() -> CircleTest.avatar(avatar) != R.drawable.default_avatar);
		// The row goes to 阿强, who has no avatar.
		list.getAdapter().getView(1, row, list);
		waitFor(() -> true);
		assertEquals(R.drawable.default_avatar, CircleTest.avatar(avatar));
	}

	/** The phone's contacts, as the contacts app serves them. */
	public static class Contacts extends ContentProvider {
		/**
		 * Each row is a display name and a number; the first number keeps the spaces a phone book
		 * may hold.
		 */
		String[][] rows = { { "红姐", "138 0000 0002" }, { "老王", "13912345678" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// MatrixCursor takes the caller's projection as its columns, and addRow requires a
			// value for every column. The projection must therefore list exactly two columns, name
			// then number.
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] contact : rows)
				c.addRow(new Object[] { contact[0], contact[1] });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The phone's contacts, one of them saved without a number. */
	public static class MoreContacts extends Contacts {
		{
			// The instance initializer runs after the superclass's field is set, so it replaces
			// the rows. The third contact has a null number.
			rows = new String[][] { { "红姐", "138 0000 0002" }, { "老王", "13912345678" }, { "小张", null } };
		}
	}

	private InviteContacts openInvite(Class<? extends Contacts> contacts) {
		// Registering under ContactsContract.AUTHORITY routes the screen's contact queries to the
		// given provider.
		Robolectric.setupContentProvider(contacts, ContactsContract.AUTHORITY);
		// The phone's SMS service, which SmsManager asks for the subscription to send with.
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public IBinder asBinder() {
				// A plain Binder is enough for the service lookup to succeed.
				return new Binder();
			}
		});
		InviteContacts invite = openFromMy(R.id.my_invite, InviteContacts.class);
		// The adapter is set only after the contacts have been matched against members.
		waitFor(() -> invite.contactList.getExpandableListAdapter() != null);
		return invite;
	}

	@Test
	public void inviteAContactWhoIsNoMemberBySms() throws Exception {
		InviteContacts invite = openInvite(Contacts.class);
		ExpandableListAdapter adapter = invite.contactList.getExpandableListAdapter();
		// Group 0 holds contacts who are members and group 1 those who are not, one in each here.
		assertEquals(1, adapter.getChildrenCount(0));
		assertEquals(1, adapter.getChildrenCount(1));
		View member = adapter.getChildView(0, 0, true, null, invite.contactList);
		assertEquals("小红", ((TextView) member.findViewById(R.id.tv_pp)).getText().toString());
		// A member's row shows the icon in place of the invite button.
		assertEquals(View.GONE, member.findViewById(R.id.invite).getVisibility());
		assertEquals(View.VISIBLE, member.findViewById(R.id.iv_pp).getVisibility());
		View other = adapter.getChildView(1, 0, true, null, invite.contactList);
		assertEquals("老王", ((TextView) other.findViewById(R.id.tv_pp)).getText().toString());
		other.findViewById(R.id.invite).performClick();
		// The shadow records the last text sent, including its PendingIntents.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13912345678", sms.getDestinationAddress());
		assertTrue(sms.getText().contains("下载地址"));
		// Firing the sent intent with RESULT_OK reports a successful send back to the screen.
		sms.getSentIntent().send(Activity.RESULT_OK);
		waitForToast("邀请老王成功");
	}

	@Test
	public void contactsWithoutANumberAreListedToInviteAndADeliveredInviteLetsGoOfItsReceiver() throws Exception {
		InviteContacts invite = openInvite(MoreContacts.class);
		ExpandableListAdapter adapter = invite.contactList.getExpandableListAdapter();
		assertEquals(1, adapter.getChildrenCount(0));
		// The contact without a number is still listed to invite, making 2 rows in group 1.
		assertEquals(2, adapter.getChildrenCount(1));
		adapter.getChildView(1, 0, true, null, invite.contactList).findViewById(R.id.invite).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		sms.getSentIntent().send(Activity.RESULT_OK);
		waitForToast("邀请老王成功");
		// Firing the delivery intent reports that the invite arrived.
		sms.getDeliveryIntent().send();
		waitForToast("老王已经成功接收邀请");
		// After delivery no receiver is left registered for that intent, so the screen stops
		// listening.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(shadowOf(sms.getDeliveryIntent()).getSavedIntent()));
	}

	@Test
	public void aContactWithoutANameCanBeKeptInASet() {
		Contact contact = new Contact();
		// Only the number is set; the name stays null, so equals and hashCode must cope with a
		// null name for the set to find the contact.
		contact.setContact_number("13912345678");
		assertTrue(new HashSet<Contact>(Arrays.asList(contact)).contains(contact));
	}
}
