/*
 * Robolectric tests drive the merchant screens against the test backend that BackendTest supplies:
 * picking a category, sorting and filtering by area, paging, distance labels, the map with its
 * markers, and search from 我的. openCategories and allMerchants reach a loaded ServiceTurnOver1,
 * and every test starts from one of them. rows, names and footer then read the list's adapter and
 * status line. Backend answers arrive asynchronously, so each step that triggers a request is
 * followed by a waitFor on a visible result or on the activity's loading flag before anything is
 * asserted.
 */
package com.renledor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.renledor.BackendTest;
import com.renledor.R;
import com.renledor.adapter.SitesAdapter;
import com.renledor.entity.SiteInfo;
import com.renledor.entity.TDService;
import com.renledor.view.PollListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MerchantsTest extends BackendTest {
	private static CategoryActivity openCategories() {
		CategoryActivity category = MainActivityTest.<CategoryActivity> openTab("merchant").get();
		ListView types = category.findViewById(R.id.list_service_type);
		// Five service types must be loaded before any test clicks a type or service by index.
		waitFor(() -> types.getAdapter().getCount() == 5);
		return category;
	}

	/** 商家 → 所有分类: every merchant of the city. */
	private static ServiceTurnOver1 allMerchants() {
		CategoryActivity category = openCategories();
		// Row 0 of the service list is the all-categories entry, which opens the site list with no
		// category filter.
		shadowOf((ListView) category.findViewById(R.id.list_service)).performItemClick(0);
		ServiceTurnOver1 sites = next(category, ServiceTurnOver1.class);
		// The wait covers more than the end of loading: every city area must also have its circle
		// list, because the area popup reads those lists as soon as it is opened.
		waitFor(() -> !sites.loading && sites.cityAreas != null && sites.cityAreas.stream().allMatch(a -> a.getCircleList() != null));
		return sites;
	}

	private static SitesAdapter rows(ServiceTurnOver1 sites) {
		ListView list = sites.findViewById(R.id.list_all_site);
		// The list carries a header or footer view, so getAdapter returns a HeaderViewListAdapter.
		// Unwrapping it gives the SitesAdapter, whose counts and items exclude the footer row.
		return (SitesAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static List<String> names(ServiceTurnOver1 sites) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < rows(sites).getCount(); i++)
			names.add(((SiteInfo) rows(sites).getItem(i)).getGoods_Name());
		return names;
	}

	private static String footer(ServiceTurnOver1 sites) {
		return ((TextView) sites.findViewById(R.id.tv_status)).getText().toString();
	}

	private static ListView popupList(int id) {
		// The sort and area menus are popup windows, so their lists live in the latest popup's
		// content view, not in the activity's layout.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Scrolls the list to its last row and lets it come to rest, as a finger does. */
	private static void scrollToEnd(PollListView list) {
		int count = list.getAdapter().getCount();
		// Reporting first visible 0, visible count n and total n means the last row is on screen.
		// The idle state that follows is what starts the next page, and idling the main looper
		// runs whatever work that posts.
		list.onScroll(list, 0, count, count);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void browseACategoryAndOpenAMerchant() {
		CategoryActivity category = openCategories();
		ListView types = category.findViewById(R.id.list_service_type);
		shadowOf(types).performItemClick(1);
		ListView services = category.findViewById(R.id.list_service);
		assertEquals("全部美食", ((TDService) services.getAdapter().getItem(0)).getLabel_name());
		assertEquals("火锅", ((TDService) services.getAdapter().getItem(1)).getLabel_name());
		shadowOf(services).performItemClick(1);
		// Clicking service 1 of type 1 opens the list with that service's name in its title.
		ServiceTurnOver1 sites = next(category, ServiceTurnOver1.class);
		assertEquals("火锅", ((TextView) sites.findViewById(R.id.service_name)).getText().toString());
		waitFor(() -> !sites.loading);
		assertEquals(Arrays.asList("小肥羊火锅", "鲜锅坊"), names(sites));
		// Only two sites match this category, so the footer already shows the finished text after
		// the first load.
		assertEquals("数据加载完毕", footer(sites));

		shadowOf((ListView) sites.findViewById(R.id.list_all_site)).performItemClick(0);
		// The opened merchant receives the row's id, review count, score and per-person price as
		// extras, so MerchanInfo can show them before it loads anything.
		Intent intent = shadowOf(sites).getNextStartedActivity();
		assertEquals(MerchanInfo.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("goodsId"));
		assertEquals("3", intent.getStringExtra("dpSum"));
		assertEquals(4.3, intent.getDoubleExtra("score", 0), 1e-9);
		assertEquals(75.0, intent.getDoubleExtra("rj", 0), 1e-9);
	}

	@Test
	public void eachSortAndAnAreaReachTheRequest() {
		ServiceTurnOver1 sites = allMerchants();
		// There is one comparator per sort entry, in popup order: distance ascending, comment
		// count descending (negated), score descending, then average price ascending and
		// descending. List.sort is stable, so sites with equal keys keep their shown order, and
		// ties never fail the comparison at 119.
		List<Comparator<SiteInfo>> orders = Arrays.asList(Comparator.comparingDouble(s -> Double.valueOf(s.getDistance())),
				Comparator.comparingInt(s -> -Integer.valueOf(s.getCommentCount())), Comparator.comparingDouble(s -> -s.getScore()),
				Comparator.comparingDouble(s -> s.getVveragePrice()), Comparator.comparingDouble(s -> -s.getVveragePrice()));
		String[] labels = { "距离最近", "人气排序", "总体评价排序", "费用低到高", "费用高到低" };
		// A null entry skips the first-row check for that sort and leaves only the order check.
		String[] firsts = { "老街小吃", "小肥羊火锅", "紫砂人家", null, "小肥羊火锅" };
		for (int i = 0; i < labels.length; i++) {
			sites.findViewById(R.id.re_sort_click).performClick();
			shadowOf(popupList(R.id.list_sort)).performItemClick(i);
			waitFor(() -> !sites.loading);
			assertEquals(labels[i], ((TextView) sites.findViewById(R.id.chose_sort)).getText().toString());
			List<SiteInfo> shown = new ArrayList<SiteInfo>(rows(sites).getSites());
			// Every sort returns a full first page of ten sites.
			assertEquals(10, shown.size());
			List<SiteInfo> sorted = new ArrayList<SiteInfo>(shown);
			sorted.sort(orders.get(i));
			// The sort label is the assertion message, so a failure names the sort that was wrong.
			assertEquals(labels[i], names(sorted), names(shown));
			if (firsts[i] != null)
				assertEquals(firsts[i], shown.get(0).getGoods_Name());
		}

		sites.findViewById(R.id.re_distanse_click).performClick();
		// The area popup reuses the category screen's two list ids: districts on the left and the
		// chosen district's circles on the right.
		ListView districts = popupList(R.id.list_service_type);
		ListView circles = popupList(R.id.list_service);
		shadowOf(districts).performItemClick(0);
		// District 0 has three circles. Circle 1 narrows the result to three sites and becomes the
		// area label.
		assertEquals(3, circles.getAdapter().getCount());
		shadowOf(circles).performItemClick(1);
		waitFor(() -> !sites.loading);
		assertEquals("东虹社区", ((TextView) sites.findViewById(R.id.chose_distance)).getText().toString());
		assertEquals(Arrays.asList("小肥羊火锅", "金沙KTV", "鲜锅坊"), names(sites));

		sites.findViewById(R.id.re_distanse_click).performClick();
		// District 2's first circle is its whole-town entry, and choosing it lists that district's
		// two sites.
		shadowOf(popupList(R.id.list_service_type)).performItemClick(2);
		shadowOf(popupList(R.id.list_service)).performItemClick(0);
		waitFor(() -> !sites.loading);
		assertEquals("丁蜀镇全境", ((TextView) sites.findViewById(R.id.chose_distance)).getText().toString());
		assertEquals(Arrays.asList("紫砂人家", "欢唱KTV"), names(sites));
	}

	/**
	 * This overload names a plain list, so a sorted copy can be compared with what the adapter
	 * shows.
	 */
	private static List<String> names(List<SiteInfo> sites) {
		List<String> names = new ArrayList<String>();
		for (SiteInfo s : sites)
			names.add(s.getGoods_Name());
		return names;
	}

	@Test
	public void pagingStopsAtMaxResult() {
		ServiceTurnOver1 sites = allMerchants();
		PollListView list = sites.findViewById(R.id.list_all_site);
		assertEquals(10, rows(sites).getCount());
		// A full first page of ten shows the loading footer, because more pages may follow.
		assertEquals("正在加载数据...", footer(sites));
		scrollToEnd(list);
		// The second page adds two rows, for twelve in all. It is shorter than a page, so the
		// footer switches to finished.
		waitFor(() -> rows(sites).getCount() == 12);
		assertEquals("数据加载完毕", footer(sites));
		scrollToEnd(list);
		// Once finished, scrolling to the end again starts no request: the footer stays unchanged
		// and loading stays false.
		assertEquals("数据加载完毕", footer(sites));
		assertEquals(false, sites.loading);
	}

	@Test
	public void distancesFromTheCentreShowInMetresOrKilometres() {
		ServiceTurnOver1 sites = allMerchants();
		ListView list = sites.findViewById(R.id.list_all_site);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < rows(sites).getCount(); i++) {
			// Each row is built fresh with no convertView, so its distance text comes only from
			// its own site.
			View row = rows(sites).getView(i, null, list);
			shown.add(((TextView) row.findViewById(R.id.site_distance)).getText().toString());
		}
		assertEquals("老街小吃", names(sites).get(0));
		// Distances under a kilometre show whole metres with 1 to 3 digits and no leading zero.
		// Longer ones show kilometres with decimals; a site 1260 m away, for example, reads
		// 1.26KM.
		assertTrue(shown.get(0), shown.get(0).matches("[1-9]\\d{0,2}M"));
		assertEquals("1.26KM", shown.get(names(sites).indexOf("金沙KTV")));
		assertTrue(shown.get(9), shown.get(9).matches("\\d+\\.\\d+KM"));
	}

	@Test
	public void switchToTheMapAndTapAMarker() {
		// A known user position is set and the location request started, so the map gets a marker
		// for the user as well as the sites.
		UILApplicationTest.setPosition(31.362244, 119.790261);
		((UILApplication) RuntimeEnvironment.getApplication()).startRequest(null);
		ServiceTurnOver1 sites = allMerchants();
		sites.findViewById(R.id.site_status).performClick();
		MapView map = sites.findViewById(R.id.bmapsView);
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(View.GONE, sites.findViewById(R.id.list_all_site).getVisibility());
		OverlayTest2 markers = (OverlayTest2) map.getOverlays().get(0);
		// The ten sites plus the user's own position give eleven markers. The last one, index 10,
		// is the user.
		assertEquals(11, markers.size());

		markers.onTap(0);
		// The marker popup views are static fields of ServiceTurnOver1, so they are read from the
		// class rather than from the activity.
		assertEquals(View.VISIBLE, ServiceTurnOver1.mPopView.getVisibility());
		assertEquals("老街小吃", ServiceTurnOver1.popviewTitle.getText().toString());
		assertEquals(4.0f, ServiceTurnOver1.popviewRating.getRating(), 0);
		assertEquals("人均:15.0", ServiceTurnOver1.tv_price.getText().toString());
		ServiceTurnOver1.mPopView.performClick();
		// Clicking the popup opens the tapped site's merchant page.
		assertEquals("9", shadowOf(sites).getNextStartedActivity().getStringExtra("goodsId"));

		markers.onTap(10);
		assertEquals("我的位置", ServiceTurnOver1.popviewTitle.getText().toString());
		// A tap with no point on the map hides the popup.
		markers.onTap(null, map);
		assertEquals(View.GONE, ServiceTurnOver1.mPopView.getVisibility());

		// The same status button toggles back from the map to the list.
		sites.findViewById(R.id.site_status).performClick();
		assertEquals(View.VISIBLE, sites.findViewById(R.id.list_all_site).getVisibility());
	}

	@Test
	public void searchMerchantsFromMyPage() {
		MyActivity my = MainActivityTest.<MyActivity> openTab("my").get();
		my.findViewById(R.id.my_search).performClick();
		MerchanSearch search = next(my, MerchanSearch.class);
		((EditText) search.findViewById(R.id.search)).setText("川");
		search.findViewById(R.id.startSearch).performClick();
		ListView list = search.findViewById(R.id.searchList);
		// The query 川 matches two merchants, in the order asserted below.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("蜀香川菜馆", ((SiteInfo) list.getAdapter().getItem(0)).getGoods_Name());
		assertEquals("川味坊", ((SiteInfo) list.getAdapter().getItem(1)).getGoods_Name());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("人均 50.0", ((TextView) row.findViewById(R.id.site_price)).getText().toString());
		// Row 1 reuses row 0's view. Its site has no price, so the adapter must clear the text
		// left there by row 0, not just skip setting it.
		list.getAdapter().getView(1, row, list);
		assertEquals("", ((TextView) row.findViewById(R.id.site_price)).getText().toString());
		shadowOf(list).performItemClick(1);
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(MerchanInfo.class.getName(), intent.getComponent().getClassName());
		assertEquals("10", intent.getStringExtra("goodsId"));
		// A merchant with no reviews still passes an explicit 0 review count.
		assertEquals("0", intent.getStringExtra("dpSum"));
	}
}
