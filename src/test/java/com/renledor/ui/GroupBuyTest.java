/*
 * Exercises the 团购 tab and a deal's page against the test backend. openTuan fixes the position and
 * waits until the first page, the list and the area list have all arrived. openDeal builds on it
 * to find a row by its groupId text and open TuanInfo, and GroupBuyOrderTest reuses openDeal and
 * text. The filter helpers open a popup, tap a row of its list and wait for loading to clear, and
 * scrollToEnd plays the scroll callbacks that bring the next page. Tests read rows through the
 * adapter's getView and check started intents, toasts and the backend's collection rows.
 */
package com.renledor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renledor.BackendTest;
import com.renledor.R;
import com.renledor.constant.Constant;
import com.renledor.entity.Type;
import com.renledor.view.PollListView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Db;

/** The 团购 tab: deals near me with their filters, search, a deal's page, favourites and sharing. */
public class GroupBuyTest extends BackendTest {
	/** The 团购 tab seen from the city centre, once its first page has come. */
	static TuanActivity openTuan() {
		// The position is set before the tab opens so the first request carries it; the 1xxM
		// distances checked later depend on it.
		UILApplicationTest.setPosition(31.362244, 119.790261);
		TuanActivity tuan = MainActivityTest.<TuanActivity> openTab("tuan").get();
		// All three are set by the screen's own asynchronous work; waiting on every one keeps
		// callers from seeing a half-loaded tab.
		waitFor(() -> tuan.tuan_list != null && !tuan.loading && tuan.areaList != null);
		return tuan;
	}

	/** Opens a deal of the 团购 tab's first page. */
	static TuanInfo openDeal(String groupId) {
		TuanActivity tuan = openTuan();
		ListView list = tuan.tuan_list;
		// The search covers the first page's rows but leaves out the adapter's last position; a
		// groupId not found ends in the AssertionError below.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, R.id.groupId).equals(groupId)) {
				// The row, its position and the same number as id are passed, as a real tap hands
				// them to the list's click listener.
				list.performItemClick(row, i, i);
				TuanInfo info = next(tuan, TuanInfo.class);
				// startBuy is set only once the deal page has loaded, so callers can click it
				// straight away.
				waitFor(() -> info.startBuy != null);
				return info;
			}
		}
		throw new AssertionError("no deal " + groupId);
	}

	static String text(View v, int id) {
		// Rows are Views and screens are Activities, hence two overloads; either one throws if the
		// id is missing or is not a TextView.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static List<String> names(ListView list, int nameId) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Rows without the name view are skipped, so a list with other kinds of rows still
			// yields just the names.
			if (row.findViewById(nameId) != null)
				names.add(text(row, nameId));
		}
		return names;
	}

	private static List<String> deals(TuanActivity tuan) {
		return names(tuan.tuan_list, R.id.tuan_name);
	}

	/** Taps a row of a popup's list, as a finger does, and waits for the list to come again. */
	private static void pick(TuanActivity tuan, PopupWindow pop, int listId, int position) {
		// The list belongs to the popup's content view, not to the activity, so it is looked up
		// there.
		ListView list = (ListView) pop.getContentView().findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// A pick starts a fresh load; waiting for loading to clear lets the caller read the new
		// rows.
		waitFor(() -> !tuan.loading);
	}

	private static void sortBy(TuanActivity tuan, int position) {
		tuan.findViewById(R.id.re_sort_click).performClick();
		pick(tuan, tuan.mPopWindow_sort, R.id.list_sort, position);
	}

	private static void area(TuanActivity tuan, String name) {
		tuan.findViewById(R.id.re_distanse_click).performClick();
		ListView list = (ListView) tuan.mPopWindow_distance.getContentView().findViewById(R.id.list_sort);
		// The position tapped is the index of the area's label among the popup's rows.
		pick(tuan, tuan.mPopWindow_distance, R.id.list_sort, names(list, R.id.sort_type).indexOf(name));
	}

	/** Picks a category: a type on the left, then an entry of its list on the right (0 is the whole type). */
	private static void category(TuanActivity tuan, int type, int service) {
		tuan.findViewById(R.id.re_condiction_click).performClick();
		ListView types = (ListView) tuan.mPopWindow_condition.getContentView().findViewById(R.id.list_service_type);
		// Tapping a type fills the right-hand list, which pick then taps.
		types.performItemClick(types.getAdapter().getView(type, null, types), type, type);
		pick(tuan, tuan.mPopWindow_condition, R.id.list_service, service);
	}

	/** Scrolls the list to its last row and lets it rest there, as a finger does. */
	private static void scrollToEnd(TuanActivity tuan) {
		PollListView list = tuan.tuan_list;
		int rows = list.getAdapter().getCount();
		// Reports a window that starts at row 0 and shows every row, so the last row counts as
		// visible; the idle state that follows is what starts the next page.
		list.onScroll(list, 0, rows, rows);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Runs the tasks posted to the main looper so the request has begun before the wait checks
		// loading.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> !tuan.loading);
	}

	@Test
	public void dealsNearMeComeNearestFirstAndARowOpensTheDeal() {
		TuanActivity tuan = openTuan();
		// The first page holds 10 deals.
		assertEquals(10, tuan.tuanAdapter.getCount());
		View first = tuan.tuan_list.getAdapter().getView(0, null, tuan.tuan_list);
		assertEquals("老街小吃单人餐", text(first, R.id.tuan_name));
		assertEquals("￥19.9", text(first, R.id.newPrice));
		assertEquals("64人购买", text(first, R.id.tgrs));
		// From the fixed position the nearest deal is between 100 and 199 metres away, shown in M.
		assertTrue(text(first, R.id.tuan_distance).matches("1\\d\\dM"));
		tuan.tuan_list.performItemClick(first, 0, 0);
		Intent open = shadowOf(tuan).getNextStartedActivity();
		assertEquals(TuanInfo.class.getName(), open.getComponent().getClassName());
		// The nearest deal is 8, and it travels to TuanInfo in the groupId extra.
		assertEquals("8", open.getStringExtra("groupId"));
	}

	@Test
	public void theListPagesOnUntilMaxResultThenSaysAllIsLoaded() {
		TuanActivity tuan = openTuan();
		TextView status = (TextView) tuan.loadMore.findViewById(R.id.tv_status);
		assertFalse(status.getText().toString().equals("数据加载完毕"));
		scrollToEnd(tuan);
		// One more page brings the total to 11, and the footer then reads 数据加载完毕.
		assertEquals(11, tuan.tuanAdapter.getCount());
		assertEquals("数据加载完毕", status.getText().toString());
		// A second scroll starts no load and adds nothing.
		scrollToEnd(tuan);
		assertFalse(tuan.loading);
		assertEquals(11, tuan.tuan_currentData.size());
	}

	@Test
	public void theSortPopupOrdersByDefaultOrPrice() {
		TuanActivity tuan = openTuan();
		// Position 2 is labelled 费用低到高 and puts the 19.9 deal first; positions 3 and 0 give the
		// orders checked below.
		sortBy(tuan, 2);
		assertEquals("费用低到高", text(tuan, R.id.chose_sort));
		assertEquals(Arrays.asList("老街小吃单人餐", "紫砂人家下午茶", "欢唱KTV午场"), deals(tuan).subList(0, 3));
		sortBy(tuan, 3);
		assertEquals(Arrays.asList("小肥羊四人欢聚餐", "如家快捷大床房一晚", "川味坊三人餐"), deals(tuan).subList(0, 3));
		sortBy(tuan, 0);
		assertEquals(Arrays.asList("小肥羊双人火锅套餐", "小肥羊四人欢聚餐", "蜀香川菜100元代金券"), deals(tuan).subList(0, 3));
	}

	@Test
	public void theCategoryAndAreaPopupsNarrowTheList() throws Exception {
		// The categories come with the 商家 screen, which keeps them in the application as this does.
		try (InputStream in = new URL(Constant.findServiceCategoryOfCity).openStream()) {
			// The same category data the 商家 screen loads is parsed into the application before the
			// tab opens, so the category popup has types to show.
			Type.getTypeList(new String(in.readAllBytes(), StandardCharsets.UTF_8), (UILApplication) RuntimeEnvironment.getApplication());
		}
		TuanActivity tuan = openTuan();
		// Type 1, entry 1 is 火锅 and leaves 3 deals; entry 0 of the same type widens to 7, and the
		// 丁蜀镇 area then leaves one.
		category(tuan, 1, 1);
		assertEquals("火锅", text(tuan, R.id.chose_service_type));
		assertEquals(Arrays.asList("小肥羊双人火锅套餐", "小肥羊四人欢聚餐", "鲜锅坊鸳鸯锅套餐"), deals(tuan).subList(0, 3));
		assertEquals(3, tuan.tuan_currentData.size());
		category(tuan, 1, 0);
		assertEquals(7, tuan.tuan_currentData.size());
		area(tuan, "丁蜀镇");
		assertEquals(Arrays.asList("紫砂人家下午茶"), deals(tuan));
	}

	/** Lays the view out on a 480x800 screen, as a frame does. */
	private static void layout(View v) {
		// Without a measure and a layout the list has no size and no child views, so touch events
		// could not scroll it.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	/** A finger dragging up the list. */
	private static void dragUp(View v) {
		long t = SystemClock.uptimeMillis();
		// Down at y=700, ten moves 60 px apart every 10 ms up to y=100, then up at t+110: a 600 px
		// drag, a scroll rather than a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 700, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, 700 - 60 * i, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void theListScrollsWhileAFilterPickedAfterRowsCameWaitsForItsAnswer() {
		TuanActivity tuan = openTuan();
		layout(tuan.tuan_list);
		tuan.findViewById(R.id.re_sort_click).performClick();
		ListView sorts = (ListView) tuan.mPopWindow_sort.getContentView().findViewById(R.id.list_sort);
		// The sort is picked without waiting, so the drag happens while its answer is still
		// pending.
		sorts.performItemClick(sorts.getAdapter().getView(2, null, sorts), 2, 2);
		dragUp(tuan.tuan_list);
		waitFor(() -> !tuan.loading);
		// Once the answer arrives the list shows the price order, so the scroll in between did not
		// keep the old rows.
		assertEquals(Arrays.asList("老街小吃单人餐", "紫砂人家下午茶", "欢唱KTV午场"), deals(tuan).subList(0, 3));
	}

	@Test
	public void aRecycledRowClearsTheDistanceOfADealThatHasNone() {
		TuanActivity tuan = openTuan();
		// The string "null" is what a deal without a distance carries; it goes on the second deal.
		tuan.tuan_currentData.get(1).setDistance("null");
		View row = tuan.tuanAdapter.getView(0, null, tuan.tuan_list);
		assertTrue(text(row, R.id.tuan_distance).endsWith("M"));
		// Reusing the first row's view for position 1 must clear the 1xxM it showed, or the old
		// distance would stay.
		tuan.tuanAdapter.getView(1, row, tuan.tuan_list);
		assertEquals("", text(row, R.id.tuan_distance));
	}

	@Test
	public void theFlipShowsTheDealsAsCardsThatOpenTheDeal() {
		TuanActivity tuan = openTuan();
		// tuan_status swaps the list for the pager of cards and hides list_morden.
		tuan.findViewById(R.id.tuan_status).performClick();
		waitFor(() -> tuan.tuan_pager.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, tuan.findViewById(R.id.list_morden).getVisibility());
		assertEquals(10, tuan.tuan_pager.getAdapter().getCount());
		// Only the pager's created children are searched; tapping the picture of the 老街小吃 card
		// opens deal 8.
		for (int i = 0; i < tuan.tuan_pager.getChildCount(); i++) {
			View card = tuan.tuan_pager.getChildAt(i);
			if (text(card, R.id.tuan_pager_name).equals("老街小吃")) {
				assertEquals("￥19.9", text(card, R.id.tuan_pager_price));
				card.findViewById(R.id.tuan_pager_img).performClick();
			}
		}
		assertEquals("8", shadowOf(tuan).getNextStartedActivity().getStringExtra("groupId"));
	}

	@Test
	public void searchFindsDealsByNameAndOpensOne() {
		// Search needs no loaded list, so the tab is opened without openTuan.
		TuanActivity tuan = MainActivityTest.<TuanActivity> openTab("tuan").get();
		tuan.findViewById(R.id.search_tuan).performClick();
		MerchanSearch search = next(tuan, MerchanSearch.class);
		EditText box = (EditText) search.findViewById(R.id.search);
		assertEquals("搜索团购", box.getHint().toString());
		box.setText("套餐");
		search.findViewById(R.id.startSearch).performClick();
		ListView list = (ListView) search.findViewById(R.id.searchList);
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("小肥羊双人火锅套餐", "鲜锅坊鸳鸯锅套餐"), names(list, R.id.tuan_name));
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		// Row 1 is 鲜锅坊鸳鸯锅套餐, deal 10.
		assertEquals("10", shadowOf(search).getNextStartedActivity().getStringExtra("groupId"));
	}

	@Test
	public void aDealsPageShowsItsPicturesMerchantPriceDaysAndBuyers() {
		TuanInfo info = openDeal("1");
		assertEquals("小肥羊火锅", text(info, R.id.merchan_name));
		assertEquals("双人锅底加羊肉", text(info, R.id.tuan_intro));
		assertEquals("含锅底、羊肉两份、蔬菜拼盘", text(info, R.id.tgxq));
		assertEquals("￥128.0", text(info, R.id.tuan_price));
		assertEquals("价值￥198.0", text(info, R.id.old_price));
		assertEquals("31天", text(info, R.id.tuan_time));
		assertEquals("36人购买", text(info, R.id.tuan_people));
		// Two pictures give two pages and two dots; after moving to page 1 the second dot uses the
		// pressed drawable and the first the normal one.
		assertEquals(2, info.pager.getAdapter().getCount());
		assertEquals(2, info.viewGroup.getChildCount());
		info.pager.setCurrentItem(1);
		assertEquals(R.drawable.navigation_dot_pressed, shadowOf(info.images[1].getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.navigation_dot_normal, shadowOf(info.images[0].getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aLoggedInMemberFavouritesADealAndTakesItBack() {
		loggedInAs("2");
		TuanInfo info = openDeal("1");
		info.findViewById(R.id.tuan_sc).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Favouriting a deal writes a collection row of type group, and a second tap deletes it.
		assertNotNull(backend.db.find("collection", "member_id", "2", "goodsId", "1", "type", "group"));
		info.findViewById(R.id.tuan_sc).performClick();
		waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(backend.db.find("collection", "member_id", "2", "goodsId", "1", "type", "group"));
	}

	@Test
	public void myDealFavouritesOpenFromMyPageAndAMembersFromTheirProfile() {
		loggedInAs("1");
		MyActivity my = MainActivityTest.<MyActivity> openTab("my").get();
		my.findViewById(R.id.user_save_tuan).performClick();
		TuanCollection mine = next(my, TuanCollection.class);
		waitFor(() -> mine.all_sc != null);
		assertEquals("团购收藏", text(mine, R.id.collectionName));
		assertEquals(Arrays.asList("小肥羊双人火锅套餐"), names(mine.all_sc, R.id.tuan_name));
		mine.all_sc.performItemClick(mine.all_sc.getAdapter().getView(0, null, mine.all_sc), 0, 0);
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals("1", open.getStringExtra("groupId"));
		// The sc extra is true for the member's own favourites and false when opened from another
		// member's, as the two checks show.
		assertTrue(open.getBooleanExtra("sc", false));

		OtherPeopleInfo profile = Robolectric.buildActivity(OtherPeopleInfo.class, new Intent().putExtra("id", "2")).setup().get();
		profile.findViewById(R.id.user_save_tuan).performClick();
		TuanCollection theirs = next(profile, TuanCollection.class);
		waitFor(() -> theirs.all_sc != null);
		assertEquals("TA的收藏", text(theirs, R.id.collectionName));
		assertEquals(Arrays.asList("金沙KTV欢唱3小时"), names(theirs.all_sc, R.id.tuan_name));
		theirs.all_sc.performItemClick(theirs.all_sc.getAdapter().getView(0, null, theirs.all_sc), 0, 0);
		open = shadowOf(theirs).getNextStartedActivity();
		assertEquals("4", open.getStringExtra("groupId"));
		assertFalse(open.getBooleanExtra("sc", false));
	}

	@Test
	public void aRecycledFavouriteRowDropsThePreviousDealsPictureWhenTheNextOneFailsToLoad() {
		loggedInAs("1");
		// Adds a second favourite for member 1 whose picture points to a path the backend cannot
		// serve.
		backend.db.table("collection").add(Db.row("member_id", "1", "goodsId", "4", "type", "group"));
		backend.db.find("group", "group_id", "4").put("group_imag", "img/gone.png");
		TuanCollection mine = Robolectric.buildActivity(TuanCollection.class).setup().get();
		waitFor(() -> mine.all_sc != null);
		View row = mine.tcAdapter.getView(0, null, mine.all_sc);
		ImageView img = (ImageView) row.findViewById(R.id.tuan_img);
		// The first deal's picture must have landed as a BitmapDrawable background before the row
		// is reused.
		waitFor(() -> img.getBackground() instanceof BitmapDrawable);
		// Reusing the row for the deal whose picture fails must drop the first picture rather than
		// show it under the new name.
		mine.tcAdapter.getView(1, row, mine.all_sc);
		assertEquals("金沙KTV欢唱3小时", text(row, R.id.tuan_name));
		assertFalse(img.getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void aDealWhoseDetailCannotBeReadOpensAndStillFavouritesWhileShareWaits() {
		loggedInAs("2");
		ActivityController<TuanInfo> c = Robolectric.buildActivity(TuanInfo.class,
				new Intent().putExtra("groupId", "1"));
		// the detail comes back as a proxy's error page
		c.get().client = new AsyncHttpClient() {
			@Override
			public void get(String url, final AsyncHttpResponseHandler handler) {
				// Posting rather than calling onSuccess directly makes the answer arrive on the
				// main looper after setup, as a real response would.
				new Handler(Looper.getMainLooper()).post(() -> handler.onSuccess("<html>502 Bad Gateway</html>"));
			}
		};
		// The client is swapped in before setup, so the page's first request goes through it.
		TuanInfo info = c.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The unreadable answer leaves tDetail null; sharing then starts nothing, while
		// favouriting still writes its row.
		assertNull(info.tDetail);
		info.findViewById(R.id.tuan_fx).performClick();
		assertNull(shadowOf(info).getNextStartedActivity());
		info.findViewById(R.id.tuan_sc).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(backend.db.find("collection", "member_id", "2", "goodsId", "1", "type", "group"));
	}

	@Test
	public void sharingADealHandsItsTextToTheShareChooser() {
		TuanInfo info = openDeal("1");
		info.findViewById(R.id.tuan_fx).performClick();
		Intent chooser = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String shared = send.getStringExtra(Intent.EXTRA_TEXT);
		// The shared text quotes the merchant and the deal name and gives the price and the
		// original value in 元.
		assertTrue(shared, shared.contains("\"小肥羊火锅\"") && shared.contains("\"小肥羊双人火锅套餐\"") && shared.contains("128.0元")
				&& shared.contains("198.0元"));
	}
}
