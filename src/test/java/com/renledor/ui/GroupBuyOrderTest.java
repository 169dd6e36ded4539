/*
 * Drives a deal's order screen under Robolectric against the backend that BackendTest supplies. It
 * checks the quantity and total shown, the row each pay button writes to the backend's order
 * table, and the dialog or screen each button brings up. A deal's 立即购买 is reached through
 * GroupBuyTest.openDeal. The dialog and started helpers read the latest alert message and the
 * class of the next started intent, and page fetches whatever the web checkout's WebView was told
 * to load. AlipayCenter is told through a static call whether to answer paid, and the @After step
 * sets it back to unpaid.
 */
package com.renledor.ui;

import static com.renledor.ui.GroupBuyTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.renledor.BackendTest;
import com.renledor.R;
import com.renledor.alipay.AlipayCenter;
import com.renledor.constant.Constant;
import com.renledor.wapalipay.WapPayActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Ordering a deal, paying with the Alipay client or on the web, and my orders. */
public class GroupBuyOrderTest extends BackendTest {
	@After
	public void alipayAnswersUnpaidAgain() {
		// A paid answer set through this static call would outlive the test that set it, so it is
		// reset after every test.
		AlipayCenter.answerPaidForTest(false);
	}

	/** A deal's 立即购买, from the 团购 tab. */
	private static OrderActivity buy(String groupId) {
		// openDeal waits until the deal page's startBuy is set, so the click below reaches a real
		// button.
		TuanInfo info = GroupBuyTest.openDeal(groupId);
		info.startBuy.performClick();
		return next(info, OrderActivity.class);
	}

	private static String dialog() {
		// Null until any alert dialog has been shown, so a waitFor lambda can poll this without
		// throwing.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	private static String started(Activity from) {
		// Each call takes the next queued started intent, so a test that clicks twice reads it
		// once per click.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** The page the web checkout shows, as its WebView loads it. */
	private static String page(WapPayActivity wap) throws Exception {
		// The checkout's WebView has the id preferential; its last loaded URL must be the wapPay
		// address followed by a query, otherwise the assertion fails with the URL as its message.
		String url = shadowOf((WebView) wap.findViewById(R.id.preferential)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(Constant.wapPay + "?"));
		// The page is fetched straight from the backend and decoded as UTF-8, since the shadow
		// WebView only records the URL.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static List<Map<String, Object>> unpaid(String member, String group) {
		// Matches all three fields; "N" in order_statu is how these tests pick out unpaid orders.
		return backend.db.where("order", "member_id", member, "group_id", group, "order_statu", "N");
	}

	@Test
	public void orderADealAndPayWithTheAlipayClientWhichAnswersUnpaid() {
		loggedInAs("1");
		OrderActivity order = buy("1");
		assertEquals("小肥羊双人火锅套餐", text(order, R.id.googsName));
		order.findViewById(R.id.plus).performClick();
		assertEquals("2", text(order, R.id.gmsl));
		// Deal 1 costs 128.0 each, the groupprice checked below, so two give 256.0.
		assertEquals("256.0", text(order, R.id.totalPrice));
		order.findViewById(R.id.submit_order_client).performClick();
		// The client answers unpaid unless told otherwise, which shows 支付失败 and leaves the order
		// screen open.
		waitFor(() -> "支付失败".equals(dialog()));
		assertFalse(order.isFinishing());
		// The unpaid answer still leaves exactly one unpaid row for member 1 and deal 1, carrying
		// quantity, total, unit price and name.
		assertEquals(1, unpaid("1", "1").size());
		Map<String, Object> o = unpaid("1", "1").get(0);
		assertEquals("2", o.get("buy_count"));
		assertEquals("256.0", o.get("order_price"));
		assertEquals("128.0", o.get("groupprice"));
		assertEquals("小肥羊双人火锅套餐", o.get("group_name"));
	}

	@Test
	public void whenAlipayAnswersPaidTheOrderScreenClosesWithResult255() {
		AlipayCenter.answerPaidForTest(true);
		loggedInAs("1");
		OrderActivity order = buy("4");
		order.findViewById(R.id.submit_order_client).performClick();
		// On a paid answer the screen shows 支付成功 and finishes with result code 255.
		waitFor(order::isFinishing);
		assertEquals("支付成功", dialog());
		assertEquals(255, shadowOf(order).getResultCode());
		// only Alipay's own notice, not rebuilt, marks an order paid
		assertEquals(1, unpaid("1", "4").size());
	}

	@Test
	public void theTotalIsQuantityTimesPriceToTwoDecimalsAndNeverBelowOne() {
		// Totals need no login; the screen computes them before anything is submitted.
		OrderActivity order = buy("8");
		assertEquals("19.9", text(order, R.id.totalPrice));
		order.findViewById(R.id.plus).performClick();
		order.findViewById(R.id.plus).performClick();
		assertEquals("3", text(order, R.id.gmsl));
		// Deal 8 costs 19.9, so two taps on plus give 3 × 19.9 = 59.7.
		assertEquals("59.7", text(order, R.id.totalPrice));
		for (int i = 0; i < 3; i++)
			order.findViewById(R.id.minus).performClick();
		assertEquals("1", text(order, R.id.gmsl));
		assertEquals("19.9", text(order, R.id.totalPrice));
	}

	@Test
	public void theTotalIsTheSameWhereTheDecimalSeparatorIsAComma() {
		TuanInfo info = GroupBuyTest.openDeal("8");
		Locale locale = Locale.getDefault();
		// The old default is kept and restored in finally, so the German locale, whose decimal
		// separator is a comma, does not leak into later tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			// The order screen is created only after the switch, so it runs under Locale.GERMANY.
			info.startBuy.performClick();
			OrderActivity order = next(info, OrderActivity.class);
			order.findViewById(R.id.plus).performClick();
			// 2 × 19.9 is still shown as 39.8 with a dot.
			assertEquals("39.8", text(order, R.id.totalPrice));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void payOnTheWebShowsTheBillingStandInsPageOfTheNewUnpaidOrder() throws Exception {
		loggedInAs("1");
		OrderActivity order = buy("1");
		order.findViewById(R.id.plus).performClick();
		// The web button writes the unpaid order and then opens WapPayActivity, so the row read
		// below already exists.
		order.findViewById(R.id.submit_order_web).performClick();
		WapPayActivity wap = next(order, WapPayActivity.class);
		assertEquals("网页支付", text(wap, R.id.merName));
		String html = page(wap);
		Map<String, Object> o = unpaid("1", "1").get(0);
		assertEquals("2", o.get("buy_count"));
		assertEquals("256.0", o.get("order_price"));
		// The order number in the page ties it to the row just written.
		assertTrue(html, html.contains((String) o.get("order_no")) && html.contains("未付款") && html.contains("计费替身"));
	}

	@Test
	public void myOrdersSplitUnpaidFromPaidAndAnUnpaidOneIsPaidWithItsOwnNumber() throws Exception {
		loggedInAs("1");
		MyActivity my = MainActivityTest.<MyActivity> openTab("my").get();
		my.findViewById(R.id.my_order).performClick();
		AllOrder all = next(my, AllOrder.class);
		ListView list = (ListView) all.findViewById(R.id.view_comp);
		// Rows come from an asynchronous request; nothing is counted until at least one has
		// arrived.
		waitFor(() -> list.getAdapter().getCount() > 0);
		View row = list.getAdapter().getView(0, null, list);
		// The default list holds the unpaid order; selfPhone switches to the paid one, and
		// computer switches back before the row is tapped.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("蜀香川菜100元代金券", text(row, R.id.tuan_name));
		assertEquals("￥85.00", text(row, R.id.newPrice));
		all.findViewById(R.id.selfPhone).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("小肥羊双人火锅套餐", text(list.getAdapter().getView(0, null, list), R.id.tuan_name));
		all.findViewById(R.id.computer).performClick();
		list.getAdapter().getView(0, null, list).performClick();
		OrderActivity order = next(all, OrderActivity.class);
		// An existing order is reopened with plus and minus disabled, so its quantity stays 1 and
		// its total 85.0.
		assertFalse(order.findViewById(R.id.plus).isEnabled());
		assertFalse(order.findViewById(R.id.minus).isEnabled());
		assertEquals("1", text(order, R.id.gmsl));
		assertEquals("85.0", text(order, R.id.totalPrice));
		// The count taken before paying lets the last assertion show that neither pay button added
		// an order.
		int orders = backend.db.table("order").size();
		order.findViewById(R.id.submit_order_client).performClick();
		waitFor(() -> "支付失败".equals(dialog()));
		order.findViewById(R.id.submit_order_web).performClick();
		String html = page(next(order, WapPayActivity.class));
		// The web checkout shows the existing order number instead of writing a new order.
		assertTrue(html, html.contains("201612050002") && html.contains("未付款"));
		assertEquals(orders, backend.db.table("order").size());
	}

	@Test
	public void withNobodyLoggedInFavouriteAndBothPayButtonsAskForALogin() {
		TuanInfo info = GroupBuyTest.openDeal("1");
		info.findViewById(R.id.tuan_sc).performClick();
		// With nobody logged in, favouriting starts UserLogin instead of writing a collection row.
		assertEquals(UserLogin.class.getName(), started(info));
		info.startBuy.performClick();
		OrderActivity order = next(info, OrderActivity.class);
		order.findViewById(R.id.submit_order_client).performClick();
		assertEquals(UserLogin.class.getName(), started(order));
		order.findViewById(R.id.submit_order_web).performClick();
		assertEquals(UserLogin.class.getName(), started(order));
		// Three is the count the order table holds here, so neither pay button wrote an order
		// without a login.
		assertEquals(3, backend.db.table("order").size());
	}
}
