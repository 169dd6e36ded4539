/*
 * Robolectric tests that drive the merchant-news screens against the backend that BackendTest
 * provides. The screens covered are a member's followed merchants with unread badges, one
 * merchant's news list, a news page in a WebView, and the merchant's account page with follow and
 * unfollow. Each test logs in with loggedInAs, clicks through from the "my" tab, and builds each
 * next screen from the intent the previous one recorded, so screens are chained by intents rather
 * than by a real back stack. Controllers are kept for screens that return to the front, so a test
 * can pause and resume them and watch them reload. Loads are awaited with waitFor on an adapter
 * count or a text, and the backend's db is read directly to check what a screen wrote.
 */
package com.renledor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.renledor.BackendTest;
import com.renledor.R;
import com.renledor.constant.Constant;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class NewsTest extends BackendTest {
	/**
	 * JUnit builds a new instance for each test, so every test starts from a freshly opened "my"
	 * tab.
	 */
	private ActivityController<MyActivity> my = MainActivityTest.openTab("my");

	/** 我的 → 关注的商家, as the given member; rows is the number of merchants expected. */
	private ActivityController<AllMerchanActivity> openMerchants(String memberId, int rows) {
		// The login is set before the click, so the list that opens belongs to this member.
		loggedInAs(memberId);
		my.get().findViewById(R.id.my_merchants).performClick();
		ActivityController<AllMerchanActivity> all = open(my.get(), AllMerchanActivity.class);
		// Waiting for the exact count rather than a non-empty list also checks how many merchants
		// the member follows.
		waitFor(() -> list(all.get(), R.id.merchanList).getAdapter().getCount() == rows);
		return all;
	}

	/** Like next, but gives the controller, for screens that come back to the front. */
	private static <T extends android.app.Activity> ActivityController<T> open(android.app.Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent the shadow recorded; checking its class name
		// makes a wrong screen fail here rather than at a later cast.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() drives the new activity through create, start and resume, so its views and first
		// load are under way on return.
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static ListView list(android.app.Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	private static View row(ListView list, int position) {
		// A null convertView makes the adapter inflate a fresh row, so reading one row never sees
		// values left by another.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The badge of a row of AllMerchanActivity, or null when it is hidden. */
	private static String badge(AllMerchanActivity all, int position) {
		View row = row(list(all, R.id.merchanList), position);
		// Returning null for a hidden badge lets tests tell "no unread news" apart from a badge
		// that shows a number.
		return row.findViewById(R.id.sns_msg_qm).getVisibility() == View.VISIBLE ? text(row, R.id.sns_msg_qm) : null;
	}

	/** Taps a merchant of the list; rows is the number of news expected. */
	private static ActivityController<MerchanContentActivity> openNews(ActivityController<AllMerchanActivity> all, int position, int rows) {
		ListView merchants = list(all.get(), R.id.merchanList);
		merchants.performItemClick(row(merchants, position), position, position);
		// Pausing the list puts it where it would be behind the news screen, so a test can later
		// resume() it and see it refresh.
		all.pause();
		ActivityController<MerchanContentActivity> content = open(all.get(), MerchanContentActivity.class);
		waitFor(() -> list(content.get(), R.id.contentList).getAdapter().getCount() == rows);
		return content;
	}

	private static CompanyDetail openDetail(MerchanContentActivity content) {
		content.findViewById(R.id.mer_info).performClick();
		CompanyDetail detail = next(content, CompanyDetail.class);
		// The fans label gets its "粉丝人数" prefix only once the account data has loaded, so this
		// waits for the whole page to fill.
		waitFor(() -> text(detail, R.id.focusNum).startsWith("粉丝人数"));
		return detail;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theMerchantsIFollowShowTheirUnreadNews() {
		// Member 1 follows two merchants, and each shows a badge of 2 unread news items.
		AllMerchanActivity all = openMerchants("1", 2).get();
		assertEquals("小肥羊宜兴店", text(row(list(all, R.id.merchanList), 0), R.id.merchan_nick_tv));
		assertEquals("2", badge(all, 0));
		assertEquals("紫砂人家", text(row(list(all, R.id.merchanList), 1), R.id.merchan_nick_tv));
		assertEquals("2", badge(all, 1));
	}

	@Test
	public void aMerchantsNewsOfThisWeekNewestFirstAndReadOnceOpened() {
		ActivityController<AllMerchanActivity> all = openMerchants("1", 2);
		MerchanContentActivity content = openNews(all, 0, 2).get();
		ListView news = list(content, R.id.contentList);
		assertEquals("小肥羊宜兴店", text(content, R.id.merchanName));
		assertEquals("本周羊肉八折", text(row(news, 0), R.id.content_title));
		assertEquals("新锅底上市", text(row(news, 1), R.id.content_title));
		// Opening the news list writes read marks to the backend's newsread table; the test waits
		// until member 1 has 3 such rows before going back.
		waitFor(() -> backend.db.where("newsread", "member_id", "1").size() == 3);
		all.resume();
		// After the list resumes and reloads, only the opened merchant loses its badge; the other
		// still shows 2.
		waitFor(() -> badge(all.get(), 0) == null);
		assertEquals("2", badge(all.get(), 1));
	}

	@Test
	public void aNewsItemOpensAsAPageAndBackWalksItsHistoryFirst() throws Exception {
		// The merchant at position 1 has a single news item this week.
		MerchanContentActivity content = openNews(openMerchants("1", 2), 1, 1).get();
		row(list(content, R.id.contentList), 0).findViewById(R.id.toDetail).performClick();
		PreferentialActivity page = next(content, PreferentialActivity.class);
		assertEquals("紫砂人家", text(page, R.id.merName));
		WebView web = (WebView) page.findViewById(R.id.preferential);
		// The page URL is getUserNewsHtml with the news id appended; this item has id 4.
		String url = Constant.getUserNewsHtml + "4";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// Fetching the same URL from the backend checks that the page carries the title, the body,
		// and an image addressed to the backend's own port.
		try (InputStream in = new URL(url).openStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(html.contains("紫砂壶展") && html.contains("本周末举办紫砂壶展。"));
			assertTrue(html.contains("src=\"http://127.0.0.1:" + backend.port() + "/sm/img/news.png\""));
		}
		// The shadow keeps no history of its own: record each page as the WebView would once shown.
		shadowOf(web).pushEntryToHistory(url);
		String link = "http://127.0.0.1:" + backend.port() + "/sm/img/news.png";
		// Passing a link to the page's WebViewClient mimics a tap inside the page; the client
		// loads it in the same WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(link);
		// The first back press steps the WebView back to the news page and keeps the screen open;
		// only the second finishes it.
		page.onBackPressed();
		assertEquals(url, web.getUrl());
		assertFalse(page.isFinishing());
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	public void unfollowAndFollowAMerchantFromItsAccount() {
		ActivityController<AllMerchanActivity> all = openMerchants("1", 2);
		CompanyDetail detail = openDetail(openNews(all, 0, 2).get());
		// Before unfollowing, the merchant shows 2 fans.
		assertEquals("粉丝人数:2", text(detail, R.id.focusNum));
		assertEquals("正宗内蒙古火锅，每周都有新优惠。", text(detail, R.id.companyIntroduce));
		assertEquals("小肥羊宜兴", text(detail, R.id.companyXlwb));
		assertEquals("xfy_yixing", text(detail, R.id.companyTxwb));
		assertEquals("取消关注", text(detail, R.id.btn_cancel_focus));
		detail.findViewById(R.id.btn_cancel_focus).performClick();
		waitFor(() -> "添加关注".equals(text(detail, R.id.btn_cancel_focus)));
		assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
		// Resuming the list reloads it without the unfollowed merchant, leaving 1 row.
		all.resume();
		waitFor(() -> list(all.get(), R.id.merchanList).getAdapter().getCount() == 1);
		assertEquals("紫砂人家", text(row(list(all.get(), R.id.merchanList), 0), R.id.merchan_nick_tv));
		// Rebuilding the account page from the same intent reads the server's state again: 1 fan,
		// with the button offering to follow.
		CompanyDetail again = Robolectric.buildActivity(CompanyDetail.class, detail.getIntent()).setup().get();
		waitFor(() -> "粉丝人数:1".equals(text(again, R.id.focusNum)));
		assertEquals("添加关注", text(again, R.id.btn_cancel_focus));
		again.findViewById(R.id.btn_cancel_focus).performClick();
		waitFor(() -> "取消关注".equals(text(again, R.id.btn_cancel_focus)));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		// Following again restores member 1's two rows in the follow table.
		assertEquals(2, backend.db.where("follow", "user_id", "1").size());
	}

	@Test
	public void theHistoryShowsAllNewsInTheSameScreen() {
		ActivityController<MerchanContentActivity> content = openNews(openMerchants("1", 2), 0, 2);
		CompanyDetail detail = openDetail(content.get());
		detail.findViewById(R.id.scan_history).performClick();
		Intent history = shadowOf(detail).getNextStartedActivity();
		// The history intent carries only FLAG_ACTIVITY_CLEAR_TOP, which brings back the news
		// screen already open.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, history.getFlags());
		// newIntent delivers the intent to that existing news screen, as CLEAR_TOP would, and it
		// reloads to show all 3 items.
		content.newIntent(history);
		ListView news = list(content.get(), R.id.contentList);
		waitFor(() -> news.getAdapter().getCount() == 3);
		assertEquals("春节营业时间", text(row(news, 2), R.id.content_title));
	}

	@Test
	public void nobodyLoggedInReadsTheNewsWithoutMarkingThem() throws InterruptedException {
		// from is -1 and nobody is logged in, so the screen opens as it does for a visitor.
		Intent intent = new Intent().putExtra("merchanName", "紫砂人家").putExtra("userId", "2").putExtra("from", -1);
		MerchanContentActivity content = Robolectric.buildActivity(MerchanContentActivity.class, intent).setup().get();
		waitFor(() -> list(content, R.id.contentList).getAdapter().getCount() == 2);
		// The merchant info entry is hidden for this entry path.
		assertEquals(View.GONE, content.findViewById(R.id.mer_info).getVisibility());
		// A fixed sleep is used because the test checks that nothing is written, and waitFor
		// cannot wait for an absence.
		Thread.sleep(300);
		// The newsread table keeps its single row, so reading without a login marks nothing.
		assertEquals(1, backend.db.table("newsread").size());
	}

	@Test
	public void weiboRowsWithoutANameAreHidden() {
		// Member 2's second followed merchant has one news item.
		CompanyDetail detail = openDetail(openNews(openMerchants("2", 2), 1, 1).get());
		assertEquals("粉丝人数:1", text(detail, R.id.focusNum));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.xlrz).getVisibility());
		assertEquals("金沙KTV官方", text(detail, R.id.companyXlwb));
		// When the second weibo name is empty, both its row and the divider above it are hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.txrz).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.line_two).getVisibility());
	}
}
