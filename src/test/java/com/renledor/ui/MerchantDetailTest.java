/*
 * Tests the merchant page reached through 我的 → 搜索商户, together with merchant favourites, sharing,
 * calling and route planning, against the test backend. The field my is built as each test
 * instance is created, so every test starts from its own 我的 screen. openMerchant searches by name
 * and waits until the page has filled in the merchant's name. Route tests fix a position with
 * UILApplicationTest and start the application's location request before RoutePlanActivity is
 * opened, and that screen then draws a RouteOverlay on its MapView.
 */
package com.renledor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.renledor.BackendTest;
import com.renledor.R;
import com.renledor.entity.SiteInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MerchantDetailTest extends BackendTest {
	/**
	 * JUnit creates a new instance for each test, so this opens a fresh 我的 tab per test, before
	 * any loggedInAs the test makes.
	 */
	private MyActivity my = MainActivityTest.<MyActivity> openTab("my").get();

	@Before
	public void noReviewJustAdded() {
		// refresh is static on AddDP, so a value left by another test could carry over; clearing
		// it before each test starts the merchant page from a known state.
		AddDP.refresh = false;
	}

	/** 我的 → 搜索商户, search for a name and open the first merchant found. */
	private MerchanInfo openMerchant(String name) {
		my.findViewById(R.id.my_search).performClick();
		MerchanSearch search = next(my, MerchanSearch.class);
		((EditText) search.findViewById(R.id.search)).setText(name);
		search.findViewById(R.id.startSearch).performClick();
		ListView list = search.findViewById(R.id.searchList);
		waitFor(() -> list.getAdapter().getCount() > 0);
		// Taps the first result of the search.
		shadowOf(list).performItemClick(0);
		MerchanInfo info = next(search, MerchanInfo.class);
		// The page fills its fields from its own request; an empty name means it has not loaded
		// yet.
		waitFor(() -> text(info, R.id.merchanName).length() > 0);
		return info;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void viewAMerchantWithItsLatestReview() {
		MerchanInfo info = openMerchant("小肥羊");
		assertEquals("小肥羊火锅", text(info, R.id.merchanName));
		// The leading space is part of the text the page sets.
		assertEquals(" ￥75.0", text(info, R.id.paidui_possible));
		assertEquals("宜兴市人民南路18号", text(info, R.id.tv_webSite_address));
		assertEquals("0510-87001111", text(info, R.id.tv_webSite_phone));
		assertEquals(View.VISIBLE, info.findViewById(R.id.allDP).getVisibility());
		// With three reviews the count is shown and the latest one's author, rating text and
		// review text appear.
		assertEquals("点评(共3条):", text(info, R.id.dpSum));
		assertEquals("阿强", text(info, R.id.userName));
		assertEquals("锅底不错。", text(info, R.id.pflr));
		assertEquals("涮羊肉，锅底鲜美。", text(info, R.id.jslr));
	}

	@Test
	public void aMerchantWithNoAddressPhoneOrReviewAndNothingToCall() {
		MerchanInfo info = openMerchant("足道");
		assertEquals("暂无地址", text(info, R.id.tv_webSite_address));
		assertEquals("暂无电话", text(info, R.id.tv_webSite_phone));
		assertEquals(View.GONE, info.findViewById(R.id.allDP).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.tv_paidui).getVisibility());
		// The latest dialog is kept before the tap; getting the same instance afterwards shows
		// that no call confirmation opened for a merchant without a phone.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		info.findViewById(R.id.bt_webSite_call).performClick();
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void favouriteAMerchantSeeItInMyFavouritesThenRemoveIt() {
		loggedInAs("2");
		MerchanInfo info = openMerchant("小肥羊");
		info.findViewById(R.id.tuan_sc).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Merchant favourites are stored with type goods, deal favourites with type group.
		assertNotNull(backend.db.find("collection", "member_id", "2", "goodsId", "1", "type", "goods"));

		my.findViewById(R.id.user_save_merchan).performClick();
		MerchanCollection mine = next(my, MerchanCollection.class);
		ListView list = mine.findViewById(R.id.all_sc);
		// Member 2 already had one merchant favourite, so the list holds two, and row 1 reopens
		// 小肥羊火锅.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("蜀香川菜馆", "小肥羊火锅"), names(list));
		shadowOf(list).performItemClick(1);
		MerchanInfo again = next(mine, MerchanInfo.class);
		waitFor(() -> text(again, R.id.merchanName).length() > 0);
		again.findViewById(R.id.tuan_sc).performClick();
		waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(backend.db.find("collection", "member_id", "2", "goodsId", "1", "type", "goods"));
	}

	@Test
	public void aMembersFavouritesFromTheirProfile() {
		OtherPeopleInfo profile = Robolectric.buildActivity(OtherPeopleInfo.class,
				new Intent(RuntimeEnvironment.getApplication(), OtherPeopleInfo.class).putExtra("id", "1")).setup().get();
		profile.findViewById(R.id.user_save_merchan).performClick();
		MerchanCollection theirs = next(profile, MerchanCollection.class);
		assertEquals("TA的收藏", text(theirs, R.id.collectionName));
		ListView list = theirs.findViewById(R.id.all_sc);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("小肥羊火锅", "紫砂人家"), names(list));
	}

	@Test
	public void favouritingNeedsALogin() {
		MerchanInfo info = openMerchant("小肥羊");
		info.findViewById(R.id.tuan_sc).performClick();
		assertEquals(UserLogin.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		// The count of 5 is unchanged, so no row was written without a login.
		assertEquals(5, backend.db.table("collection").size());
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((SiteInfo) list.getAdapter().getItem(i)).getGoods_Name());
		return names;
	}

	@Test
	public void shareAMerchantThroughTheChooser() {
		MerchanInfo info = openMerchant("小肥羊");
		info.findViewById(R.id.tuan_fx).performClick();
		Intent chooser = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The share text quotes the merchant's name and adds its address and phone.
		assertTrue(text, text.contains("\"小肥羊火锅\",地址:宜兴市人民南路18号,电话:0510-87001111"));
	}

	@Test
	public void shareAndFavouriteWaitForTheDetails() {
		loggedInAs("2");
		MerchanInfo info = Robolectric.buildActivity(MerchanInfo.class, new Intent(RuntimeEnvironment.getApplication(), MerchanInfo.class)
				.putExtra("goodsId", "99").putExtra("dpSum", "0")).setup().get();
		// The backend has no merchant 99, so loading fails with 获取数据失败 and the page has no
		// details.
		waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
		info.findViewById(R.id.tuan_fx).performClick();
		info.findViewById(R.id.tuan_sc).performClick();
		// Runs posted tasks so that any delayed start or write would have happened before the
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(info).getNextStartedActivity());
		assertEquals(5, backend.db.table("collection").size());
	}

	@Test
	public void callAMerchantAfterConfirming() {
		MerchanInfo info = openMerchant("小肥羊");
		info.findViewById(R.id.bt_webSite_call).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否拨打电话: 0510-87001111", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming posts the call; idling runs it before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0510-87001111", call.getDataString());
	}

	@Test
	public void routeToAMerchantByCarOrOnFoot() {
		UILApplicationTest.setPosition(31.362244, 119.790261);
		((UILApplication) RuntimeEnvironment.getApplication()).startRequest(null);
		MerchanInfo info = openMerchant("小肥羊");
		String[] titles = { "驾车路线", "步行路线" };
		for (int which = 0; which < 2; which++) {
			info.findViewById(R.id.bt_webSite_getRoute).performClick();
			// Item 0 is the driving route and item 1 the walking one, matching the titles array.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
			Intent intent = shadowOf(info).getNextStartedActivity();
			// The merchant's coordinates travel in microdegrees under the keys latitude and
			// longtitude, e.g. 31.364 × 1e6.
			assertEquals((int) (31.364 * 1e6), intent.getIntExtra("latitude", 0));
			assertEquals((int) (119.7925 * 1e6), intent.getIntExtra("longtitude", 0));
			RoutePlanActivity route = Robolectric.buildActivity(RoutePlanActivity.class, intent).setup().get();
			assertEquals(titles[which], text(route, R.id.luxian));
			MapView map = route.findViewById(R.id.bmapsView2);
			waitFor(() -> map.getOverlays().size() == 1);
			RouteOverlay drawn = (RouteOverlay) map.getOverlays().get(0);
			// The overlay's span is merchant minus own position in microdegrees; the expected
			// value uses the same truncating int casts so rounding of the doubles cannot make the
			// two sides differ.
			assertEquals((int) (31.364 * 1e6) - (int) (31.362244 * 1e6), drawn.getLatSpanE6());
			assertEquals((int) (119.7925 * 1e6) - (int) (119.790261 * 1e6), drawn.getLonSpanE6());
		}
	}

	@Test
	public void aWalkingRouteFoundAfterBackingOutIsNotDrawn() {
		UILApplicationTest.setPosition(31.362244, 119.790261);
		UILApplication app = (UILApplication) RuntimeEnvironment.getApplication();
		app.startRequest(null);
		// The route screen needs a start point, so the location must have arrived before it is
		// built.
		waitFor(() -> app.locData != null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoutePlanActivity.class).putExtra("latitude", 31364000)
				.putExtra("longtitude", 119792500).putExtra("luxian", "步行路线").putExtra("status", 2);
		ActivityController<RoutePlanActivity> route = Robolectric.buildActivity(RoutePlanActivity.class, intent).create().start().resume();
		MapView map = route.get().findViewById(R.id.bmapsView2);
		// Back is pressed and the screen destroyed before the main looper delivers the route
		// result; idling then delivers it, and the map must stay without an overlay or a centre.
		route.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		route.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, map.getOverlays().size());
		assertNull(map.getController().getMapCenter());
	}

	@Test
	public void noRouteWithoutAPosition() {
		// No position is set or requested here, so the route screen shows 抱歉，未找到结果 and finishes.
		MerchanInfo info = openMerchant("小肥羊");
		info.findViewById(R.id.bt_webSite_getRoute).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		RoutePlanActivity route = next(info, RoutePlanActivity.class);
		assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());
		assertTrue(route.isFinishing());
	}
}
