/*
 * Tests of the 朋友圈 feed, its posts and the comment messages, all checked against the backend's db
 * tables. Each test instance opens 我的 in a field. openFeed then launches NewCircle from it, waits
 * for the first page of ten posts and keeps the controller in opened, so tests can pause, stop or
 * restart the feed. shown, comments and comment read rows as they are actually laid out. post
 * opens a single post's screen directly by id, and type fills the shared input bar and presses
 * send. pictures counts ImageSpans and is also used by MessageCenterTest to check emoticons.
 */
package com.renledor.ui;

import static com.renledor.ui.CircleTest.click;
import static com.renledor.ui.CircleTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renledor.BackendTest;
import com.renledor.R;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Db;

/** 我的 → 朋友圈: the feed with inline comments, commenting and replying, and the comment messages. */
public class NewCircleTest extends BackendTest {
	/**
	 * JUnit creates a new instance for each test, so each test gets its own 我的 tab.
	 */
	private final ActivityController<MyActivity> my = MainActivityTest.openTab("my");

	/**
	 * Holds the launched feed's controller, so lifecycle steps can be run on the same activity
	 * later.
	 */
	private ActivityController<NewCircle> opened;

	private NewCircle openFeed() {
		my.get().findViewById(R.id.my_circle).performClick();
		Intent intent = shadowOf(my.get()).getNextStartedActivity();
		assertEquals(NewCircle.class.getName(), intent.getComponent().getClassName());
		opened = Robolectric.buildActivity(NewCircle.class, intent).setup();
		// The feed's first page holds ten posts.
		waitFor(() -> opened.get().list_circle.size() == 10);
		// Idling 100 ms lets queued layout run, so rows and their children exist before tests read
		// them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return opened.get();
	}

	/** The feed's row for a post as it is laid out on the screen, scrolled to the top. */
	private static View shown(NewCircle feed, int row) {
		ListView list = feed.listview.getRefreshableView();
		// The pull-to-refresh list puts header views before the post rows, so the adapter position
		// is the row plus the header count.
		list.setSelection(row + list.getHeaderViewsCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// getChildAt counts only on-screen children, so the first visible position is subtracted.
		// With one header, row 1 is position 2; if position 2 is the first visible one, it is
		// child 0.
		return list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static ListView comments(View row) {
		return (ListView) row.findViewById(R.id.commect_list);
	}

	private static String comment(View row, int i) {
		return text(comments(row).getChildAt(i), R.id.com_content);
	}

	/** The post screen that a comment message opens. */
	private static SingleMessageActivity post(String circleID) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleMessageActivity.class).putExtra("circleID", circleID);
		SingleMessageActivity single = Robolectric.buildActivity(SingleMessageActivity.class, intent).setup().get();
		// The post is loaded asynchronously, and the test waits for its entity before the screen
		// is read.
		waitFor(() -> single.newCircleEntity != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return single;
	}

	/** How many emoticon pictures a text view shows. */
	static int pictures(View text) {
		Spanned s = (Spanned) ((TextView) text).getText();
		// Counts the image spans over the whole text. One emoticon code that becomes a picture
		// counts as 1.
		return s.getSpans(0, s.length(), ImageSpan.class).length;
	}

	private static void type(NewCircle feed, String text) {
		((EditText) feed.findViewById(R.id.team_singlechat_id_edit)).setText(text);
		feed.findViewById(R.id.team_singlechat_id_send).performClick();
	}

	@Test
	public void theFeedShowsEmoticonsPicturesAndCommentsAndOpensTheAuthor() {
		NewCircle feed = openFeed();
		View first = shown(feed, 0);
		assertEquals("小明", text(first, R.id.name));
		Spanned content = (Spanned) ((TextView) first.findViewById(R.id.content)).getText();
		// The first emoticon picture of the top post starts at character 7 of its content.
		assertEquals(7, content.getSpanStart(content.getSpans(0, content.length(), ImageSpan.class)[0]));
		assertEquals("1天前", text(first, R.id.time));
		assertEquals(View.VISIBLE, first.findViewById(R.id.oneImg).getVisibility());
		// The inline comment list shows both comments of the first post.
		assertEquals(2, comments(first).getChildCount());
		assertEquals("小红: 真好看 f002", comment(first, 0));
		assertEquals("小明回复小红: 谢谢", comment(first, 1));

		View second = shown(feed, 1);
		GridView grid = (GridView) second.findViewById(R.id.allImageInfo);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.oneImg).getVisibility());
		assertEquals(2, grid.getChildCount());
		// Post 2 has two images, so it shows a grid instead of a single image. Tapping image 1
		// opens the pager at position 1 with both image addresses.
		click(grid, 1);
		Intent pager = shadowOf(feed).getNextStartedActivity();
		assertEquals(1, pager.getIntExtra("position", -1));
		assertEquals(2, pager.getStringArrayListExtra("all").size());

		first.findViewById(R.id.img).performClick();
		// Tapping the avatar opens the author's profile with the author's member id.
		assertEquals("1", next(feed, OtherPeopleInfo.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void emoticonsOfTheLastPagesShowAsPicturesInTheFeedAndOnThePost() {
		String now = System.currentTimeMillis() + "";
		// The new post and its comment are dated now, so the post is the newest and appears as row
		// 0.
		String id = (String) backend.db.insert("post", "newcirl_id", Db.row("member_id", "2", "newcirl_context", "唱歌f130", "newcirl_date", now, "isimage", "N")).get("newcirl_id");
		backend.db.insert("ncomment", "id", Db.row("newcirl_id", id, "member_id", "1", "member_name", "小明", "to_id", "2", "to_name", "小红", "context", "好f142", "mess_date", now, "read", "Y"));
		NewCircle feed = openFeed();
		View first = shown(feed, 0);
		assertEquals(1, pictures(first.findViewById(R.id.content)));
		assertEquals(1, pictures(comments(first).getChildAt(0).findViewById(R.id.com_content)));

		SingleMessageActivity single = post(id);
		assertEquals(1, pictures(single.findViewById(R.id.content)));
		assertEquals(1, pictures(((ListView) single.findViewById(R.id.commect_list)).getChildAt(0).findViewById(R.id.com_content)));
	}

	@Test
	public void timeAgoIsInDaysHoursOrMinutesAndAMissingNameIsAnonymous() {
		long now = System.currentTimeMillis();
		// The dates are 3 h 1 min and 5 min 1 s in the past. The extra minute and second keep them
		// past the hour and minute boundaries while the test runs, giving 3小时前 and 5分钟前. Member 5
		// has no name, so these rows show the anonymous label.
		backend.db.insert("post", "newcirl_id", Db.row("member_id", "5", "newcirl_context", "a", "newcirl_date", now - 3 * 3600000L - 60000 + "", "isimage", "N"));
		backend.db.insert("post", "newcirl_id", Db.row("member_id", "5", "newcirl_context", "b", "newcirl_date", now - 5 * 60000L - 1000 + "", "isimage", "N"));
		NewCircle feed = openFeed();
		ListView list = feed.listview.getRefreshableView();
		// The newest post, five minutes old, is row 0. The fixture's newest post, a day old, falls
		// to row 2.
		assertEquals("5分钟前", text(CircleTest.row(list, 0), R.id.time));
		assertEquals("3小时前", text(CircleTest.row(list, 1), R.id.time));
		assertEquals("1天前", text(CircleTest.row(list, 2), R.id.time));
		assertEquals("匿名用户", text(CircleTest.row(list, 0), R.id.name));
	}

	@Test
	public void commentOnAPostThenReplyToACommentButNotToOnesOwn() {
		loggedInAs("3");
		NewCircle feed = openFeed();
		shown(feed, 0).findViewById(R.id.pl).performClick();
		// Pressing the comment button shows the input bar, dibu.
		assertEquals(View.VISIBLE, feed.dibu.getVisibility());
		type(feed, "");
		// An empty message is refused with a toast and does not hide the bar.
		assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
		((EditText) feed.findViewById(R.id.team_singlechat_id_edit)).setText("好看");
		feed.findViewById(R.id.team_singlechat_id_expression).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The expression button opens the emoticon pages. Cell 12 of the first page appends an
		// emoticon code to the typed text, and the stored comment at 554 expects it as 好看f001.
		click((GridView) feed.list_page.get(0).findViewById(R.id.grid), 12);
		feed.findViewById(R.id.team_singlechat_id_send).performClick();
		waitFor(() -> feed.dibu.getVisibility() == View.GONE);
		// The comment goes from member 3 to post 1's author, member 1.
		Map<String, Object> sent = backend.db.find("ncomment", "context", "好看f001");
		assertEquals("3", sent.get("member_id"));
		assertEquals("1", sent.get("to_id"));
		assertEquals("1", sent.get("newcirl_id"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The new comment is appended as the third inline comment, under the commenter's name.
		assertEquals("阿强: 好看f001", comment(shown(feed, 0), 2));

		click(comments(shown(feed, 0)), 0);
		// Clicking another member's comment turns the bar into a reply to that comment's author,
		// and the hint names that author.
		assertEquals("回复小红", ((EditText) feed.findViewById(R.id.team_singlechat_id_edit)).getHint().toString());
		type(feed, "同意");
		waitFor(() -> backend.db.find("ncomment", "context", "同意") != null);
		assertEquals("小红", backend.db.find("ncomment", "context", "同意").get("to_name"));
		waitFor(() -> feed.dibu.getVisibility() == View.GONE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// A reply shows as the replier's name, 回复, then the replied-to name.
		assertEquals("阿强回复小红: 同意", comment(shown(feed, 0), 3));

		click(comments(shown(feed, 0)), 2);
		// Clicking one's own comment, index 2, does not open the bar.
		assertEquals(View.GONE, feed.dibu.getVisibility());
	}

	@Test
	public void theFirstReplyOnAPostShowsUpWhetherItsCommentListIsEmptyOrMissing() {
		loggedInAs("1");
		SingleMessageActivity single = post("3");
		ListView replies = (ListView) single.findViewById(R.id.commect_list);
		// Post 3 has no comments, so its comment list starts hidden. The first reply must make it
		// visible.
		assertEquals(View.GONE, replies.getVisibility());
		((EditText) single.findViewById(R.id.team_singlechat_id_edit)).setText("几点去");
		single.findViewById(R.id.team_singlechat_id_send).performClick();
		waitFor(() -> replies.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, replies.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("小明: 几点去", text(replies.getChildAt(0), R.id.com_content));

		SingleMessageActivity other = post("4");
		// as read from an answer without listNewCirlComment
		other.newCircleEntity.setListNewCirlComment(null);
		other.cAdapter.listComment = null;
		((EditText) other.findViewById(R.id.team_singlechat_id_edit)).setText("算我一个");
		other.findViewById(R.id.team_singlechat_id_send).performClick();
		waitFor(() -> other.cAdapter.getCount() == 1);
		assertEquals(1, other.newCircleEntity.getListNewCirlComment().size());
	}

	@Test
	public void aTextOnlyPostFromTheFeedIsOnTopOnReturn() {
		loggedInAs("4");
		NewCircle feed = openFeed();
		feed.tuan_sc.performClick();
		BroadCircleNew broad = next(feed, BroadCircleNew.class);
		broad.fkyj.setText("今晚唱歌");
		broad.submit_tv.performClick();
		// The composer finishes after a successful post. A post with no images is stored with
		// isimage N.
		waitFor(broad::isFinishing);
		assertEquals("N", backend.db.find("post", "newcirl_context", "今晚唱歌").get("isimage"));
		// Restarting the feed reloads it, and the new post must come back as row 0 while the page
		// stays at ten posts.
		opened.pause().stop().restart().resume();
		waitFor(() -> feed.list_circle.size() == 10 && "今晚唱歌".equals(feed.list_circle.get(0).getNewcirl_context()));
		assertEquals("丽丽", text(shown(feed, 0), R.id.name));
	}

	@Test
	public void nobodyLoggedInIsSentToLoginToPostCommentOrReply() {
		NewCircle feed = openFeed();
		shown(feed, 0).findViewById(R.id.pl).performClick();
		type(feed, "你好");
		// Sending a comment with nobody logged in opens UserLogin instead.
		next(feed, UserLogin.class);
		click(comments(shown(feed, 0)), 0);
		next(feed, UserLogin.class);
		feed.tuan_sc.performClick();
		BroadCircleNew broad = next(feed, BroadCircleNew.class);
		broad.fkyj.setText("你好");
		broad.submit_tv.performClick();
		next(broad, UserLogin.class);
		// The table counts are the fixture's own, which shows that no post or comment was stored
		// by any of the three attempts.
		assertEquals(12, backend.db.table("post").size());
		assertEquals(4, backend.db.table("ncomment").size());
	}

	@Test
	public void theUnreadBannerOpensMyMessagesAndOneRepliesOnThePost() {
		loggedInAs("1");
		NewCircle feed = openFeed();
		// Member 1 has two unread comment messages, so the banner shows with that count.
		waitFor(() -> feed.re_new_msg.getVisibility() == View.VISIBLE);
		assertEquals("您有2条未读消息", feed.msg_count.getText().toString());
		feed.re_new_msg.performClick();
		MessageListActivity messages = next(feed, MessageListActivity.class);
		waitFor(() -> messages.mlAdapter.getCount() == 2);
		View newest = messages.mlAdapter.getView(0, null, messages.sns_msg_list);
		assertEquals("小红", text(newest, R.id.sns_msg_nick_tv));
		assertEquals("20小时前", text(newest, R.id.sns_msg_time_tv));
		assertEquals("5天前", text(messages.mlAdapter.getView(1, null, messages.sns_msg_list), R.id.sns_msg_time_tv));
		// Opening the message list marks all of member 1's comment messages as read.
		waitFor(() -> backend.db.where("ncomment", "to_id", "1", "read", "N").isEmpty());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		click(messages.sns_msg_list, 0);
		SingleMessageActivity single = next(messages, SingleMessageActivity.class);
		waitFor(() -> single.newCircleEntity != null);
		assertEquals("小明", text(single.getWindow().getDecorView(), R.id.name));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView replies = (ListView) single.findViewById(R.id.commect_list);
		// Clicking the first comment of post 1 makes the next send a reply to that comment's
		// author, member 2.
		click(replies, 0);
		((EditText) single.findViewById(R.id.team_singlechat_id_edit)).setText("好的");
		single.findViewById(R.id.team_singlechat_id_send).performClick();
		// The reply is added to the two existing comments, for three.
		waitFor(() -> replies.getAdapter().getCount() == 3);
		Map<String, Object> sent = backend.db.find("ncomment", "context", "好的");
		assertEquals("2", sent.get("to_id"));
		assertEquals("1", sent.get("newcirl_id"));

		// Resuming the feed refreshes the unread count. Nothing is unread now, so the banner
		// hides.
		opened.pause().resume();
		waitFor(() -> feed.re_new_msg.getVisibility() == View.GONE);
	}

	@Test
	public void clearingMyMessagesEmptiesTheListButKeepsTheComments() {
		loggedInAs("1");
		NewCircle feed = openFeed();
		waitFor(() -> feed.re_new_msg.getVisibility() == View.VISIBLE);
		feed.re_new_msg.performClick();
		MessageListActivity messages = next(feed, MessageListActivity.class);
		waitFor(() -> messages.mlAdapter.getCount() == 2);
		messages.clearAll.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> messages.sns_msg_empty_view.getVisibility() == View.VISIBLE);
		assertEquals(0, messages.mlAdapter.getCount());
		// After clearing, the list is empty and the clear button is disabled.
		assertTrue(!messages.clearAll.isEnabled());
		// Clearing hides the messages only; both comments on post 1 stay in the table.
		assertEquals(2, backend.db.where("ncomment", "newcirl_id", "1").size());

		feed.re_new_msg.performClick();
		MessageListActivity again = next(feed, MessageListActivity.class);
		// The list stays empty when it is opened again, because the clearing was stored in the
		// backend, not just in the closed screen.
		waitFor(() -> again.sns_msg_empty_view.getVisibility() == View.VISIBLE);
	}
}
