/*
 * Tests for the message centre reached from 我的, as logged-in member 1. They cover the
 * private-message tab (sx), the comment-message tab (pl), replying, deleting and clearing, and
 * listener cleanup on close. openCenter must run first, because it stores the centre's controller
 * in center, which tab and the tests use. tab switches the TabHost and builds the tab's screen
 * from the tab spec's own intent, with the centre as parent. The clear button therefore lives on
 * the centre and acts on whichever tab is current. Every assertion on stored data checks the
 * backend's db tables directly.
 */
package com.renledor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renledor.BackendTest;
import com.renledor.R;
import com.renledor.constant.Constant;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MessageCenterTest extends BackendTest {
	/**
	 * Set by openCenter, and needed by tab and by the tests that press the centre's clear button
	 * or destroy it.
	 */
	private ActivityController<MessageCenter> center;

	/** Member 1 opens 我的 → 消息. */
	private void openCenter() {
		ActivityController<MyActivity> my = MainActivityTest.openTab("my");
		// With nobody logged in, the first click goes to UserLogin instead. Only the second click,
		// after logging in, starts the centre.
		my.get().findViewById(R.id.my_message).performClick();
		next(my.get(), UserLogin.class);
		loggedInAs("1");
		my.get().findViewById(R.id.my_message).performClick();
		center = Robolectric.buildActivity(MessageCenter.class, shadowOf(my.get()).getNextStartedActivity()).setup();
	}

	/** Shows a tab of the centre and starts its screen inside it, as the tab host does. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T tab(String tag) throws ClassNotFoundException {
		TabHost tabs = center.get().getTabHost();
		tabs.setCurrentTabByTag(tag);
		Intent intent = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
		// The tab content names its activity by class name, so the class is loaded by name and the
		// cast is unchecked.
		T screen = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		// Setting the parent makes the screen's getParent() return the centre, as it would inside
		// a real tab.
		shadowOf(screen).setParent(center.get());
		return screen;
	}

	private ListView privateMessages() throws ClassNotFoundException {
		PrivateMessageList sx = tab("sx");
		ListView list = (ListView) sx.findViewById(R.id.allSX);
		// Member 1 has two private messages in the backend's data.
		waitFor(() -> list.getAdapter().getCount() == 2);
		return list;
	}

	private static AlertDialog dialogTitled(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails unless the latest dialog has exactly this title, so callers also prove that no
		// other dialog opened after it.
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private static void waitForToast(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	@Test
	public void readMyPrivateMessagesNewestFirstAndReply() throws Exception {
		openCenter();
		ListView list = privateMessages();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("阿强: ", ((TextView) row.findViewById(R.id.uName)).getText().toString());
		assertEquals("上次的照片发我一下", ((TextView) row.findViewById(R.id.uContent)).getText().toString());
		// Loading the list marks every one of member 1's unread private messages as read.
		waitFor(() -> backend.db.where("pm", "to_id", "1", "read", "N").isEmpty());
		// A plain click opens the reply dialog. The reply goes from member 1 to the message's
		// sender, member 3.
		list.performItemClick(null, 0, 0);
		AlertDialog reply = dialogTitled("回复私信");
		((EditText) shadowOf(reply).getView()).setText("明天发你");
		reply.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("回复私信成功");
		assertNotNull(backend.db.find("pm", "member_id", "1", "to_id", "3", "context", "明天发你"));
	}

	@Test
	public void longPressDeletesOnePrivateMessage() throws Exception {
		openCenter();
		ListView list = privateMessages();
		// The list is newest first, so position 1 is the older message, id 1. Only that one is
		// deleted.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		dialogTitled("删除私信").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功");
		assertEquals(1, list.getAdapter().getCount());
		assertNull(backend.db.find("pm", "id", "1"));
		assertNotNull(backend.db.find("pm", "id", "2"));
	}

	@Test
	public void aLongPressOpensOnlyTheDeleteDialog() throws Exception {
		openCenter();
		ListView list = privateMessages();
		waitFor(() -> list.getChildCount() == 2);
		View row = list.getChildAt(1);
		// The touch lands at the centre of the second on-screen row.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger is held past the tap timeout plus the long-press timeout, with 100 ms to
		// spare, so the list sees a long press before the finger is lifted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		waitFor(() -> true);
		// After the long press and release, the latest dialog must still be the delete dialog. A
		// reply dialog opened by the release would make this fail.
		dialogTitled("删除私信");
	}

	@Test
	public void clearOnThePrivateTabDeletesAllMyPrivateMessages() throws Exception {
		openCenter();
		ListView list = privateMessages();
		center.get().findViewById(R.id.clearAll).performClick();
		// The confirmation dialog appears only after the centre has handled the click, so the test
		// waits for it to show.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		dialogTitled("删除私信").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertTrue(backend.db.where("pm", "to_id", "1").isEmpty());
		// Clearing removes only messages sent to member 1; other members' messages stay.
		assertNotNull(backend.db.find("pm", "to_id", "2"));
		center.get().findViewById(R.id.clearAll).performClick();
		// With no private messages left, clear shows a toast instead of a dialog.
		waitForToast("暂无私信");
	}

	@Test
	public void clearOnTheCommentTabClearsMyCommentMessages() throws Exception {
		openCenter();
		MessageListXX pl = tab("pl");
		ListView list = (ListView) pl.findViewById(R.id.sns_msg_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		center.get().findViewById(R.id.clearAll).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		dialogTitled("删除评论").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> pl.findViewById(R.id.sns_msg_empty_view).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getAdapter().getCount());
		// Clearing comment messages marks both of member 1's rows as cleared instead of deleting
		// them.
		assertTrue(backend.db.where("ncomment", "to_id", "1", "cleared", "Y").size() == 2);
	}

	@Test
	public void anEmoticonOfTheLastPagesShowsAsAPictureInACommentMessage() throws Exception {
		// The code put into comment 1's text comes from the later emoticon pages, and it must
		// render as one picture.
		backend.db.find("ncomment", "id", "1").put("context", "真好看 f142");
		openCenter();
		MessageListXX pl = tab("pl");
		ListView list = (ListView) pl.findViewById(R.id.sns_msg_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(1, NewCircleTest.pictures(list.getAdapter().getView(0, null, list).findViewById(R.id.sns_msg_content_tv)));
	}

	@Test
	public void closingTheCentreStopsBothTabsListening() throws Exception {
		openCenter();
		tab("pl");
		tab("sx");
		// Destroying the centre must unregister both tabs' broadcast receivers.
		center.destroy();
		waitFor(() -> true);
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Constant.action_pl)));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(Constant.action_sx)));
	}
}
