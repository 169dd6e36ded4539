/*
 * Drives the settings entries on the 我的 tab through Robolectric and checks each outcome in the
 * widgets, the latest toast, the shared preferences or the backend's tables. A test starts on the
 * tab held in my, opens a sub-page with open, acts on its views, and uses waitFor wherever an
 * answer arrives asynchronously. Account binding runs on the Platform stub, whose nickname is
 * "local " plus the platform name.
 */
package com.renledor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.renledor.BackendTest;
import com.renledor.R;
import com.renledor.util.SharePrefenceUtil;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings entries of 我的: sharing accounts, feedback, promotion, about, the points page, push, log out and a push message. */
public class SettingsTest extends BackendTest {
	/**
	 * JUnit builds a new instance for each test, so every test starts on a freshly opened tab;
	 * tests that must see stored state call openTab again.
	 */
	private ActivityController<MyActivity> my = MainActivityTest.openTab("my");

	/**
	 * Clicks the tab's view with id entry and returns what next gives for the tab and the class,
	 * which the tests use as the page that click opened.
	 */
	private <T extends Activity> T open(int entry, Class<T> type) {
		my.get().findViewById(entry).performClick();
		return next(my.get(), type);
	}

	@Test
	public void bindAndUnbindWeiboAccounts() {
		ShareSetting share = open(R.id.my_share, ShareSetting.class);
		CheckedTextView sina = (CheckedTextView) share.findViewById(R.id.ctvSw);
		// Binding completes only after the sign-in listener reports back, so the check state is
		// awaited rather than asserted at once.
		sina.performClick();
		waitFor(() -> sina.isChecked());
		assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
		assertEquals("local SinaWeibo", sina.getText().toString());
		// Tencent is bound on this page but checked on a page opened afresh, showing the binding
		// was stored and not only kept in this view.
		share.findViewById(R.id.ctvTc).performClick();

		CheckedTextView tencent = (CheckedTextView) open(R.id.my_share, ShareSetting.class).findViewById(R.id.ctvTc);
		waitFor(() -> tencent.isChecked());
		assertEquals("local TencentWeibo", tencent.getText().toString());
		// Unbinding takes effect at once; the third fresh page confirms the account was removed
		// from the store.
		tencent.performClick();
		assertFalse(tencent.isChecked());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_yet_authorized), tencent.getText().toString());
		assertFalse(((CheckedTextView) open(R.id.my_share, ShareSetting.class).findViewById(R.id.ctvTc)).isChecked());
	}

	/**
	 * Validation toasts are asserted right after this returns, so a refused submit must show its
	 * toast before returning.
	 */
	private static void fill(UserFeedBack feedback, String text, String contact) {
		((EditText) feedback.findViewById(R.id.fkyj)).setText(text);
		((EditText) feedback.findViewById(R.id.lxfs)).setText(contact);
		feedback.findViewById(R.id.submit_tv).performClick();
	}

	@Test
	public void feedbackReachesTheServer() {
		UserFeedBack feedback = open(R.id.my_feedback, UserFeedBack.class);
		fill(feedback, "团购页加载太慢", "li@example.com");
		// A successful submit closes the page, so finishing marks that the server answered.
		waitFor(feedback::isFinishing);
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> row = backend.db.find("feedback", "feedback_Content", "团购页加载太慢");
		assertEquals("li@example.com", row.get("feedback_Email"));
	}

	@Test
	public void feedbackNeedsATextAndAnEmail() {
		UserFeedBack feedback = open(R.id.my_feedback, UserFeedBack.class);
		// A text of one space is refused as empty; each toast is checked before the next fill
		// replaces it.
		fill(feedback, " ", "li@example.com");
		assertEquals("请输入您的反馈建议", ShadowToast.getTextOfLatestToast());
		// A phone number is refused as the contact, while the email used elsewhere passes.
		fill(feedback, "很好用", "13800000001");
		assertEquals("请填写正确的联系方式", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		assertTrue(backend.db.table("feedback").isEmpty());
	}

	private static void promote(PromoteActivity promote, String code) {
		((EditText) promote.findViewById(R.id.aztg)).setText(code);
		promote.findViewById(R.id.submit_tv).performClick();
	}

	@Test
	public void aPromoteCodeCountsOncePerDevice() {
		PromoteActivity promote = open(R.id.my_promote, PromoteActivity.class);
		promote(promote, "TG1024");
		// Toasts are awaited because the promotion answer arrives asynchronously.
		waitFor(() -> "推广成功".equals(ShadowToast.getTextOfLatestToast()));
		// A second, different code from the same device is refused: one spread row remains,
		// holding the first code and a non-empty device code.
		promote(promote, "TG2048");
		waitFor(() -> "该设备已安装推广".equals(ShadowToast.getTextOfLatestToast()));
		List<Map<String, Object>> spread = backend.db.table("spread");
		assertEquals(1, spread.size());
		assertEquals("TG1024", spread.get(0).get("spread_Uuid"));
		assertFalse(((String) spread.get(0).get("mobile_Code")).isEmpty());
	}

	@Test
	public void anEmptyPromoteCodeIsRefused() {
		PromoteActivity promote = open(R.id.my_promote, PromoteActivity.class);
		promote(promote, " ");
		assertEquals("请输入您的推广号", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.db.table("spread").isEmpty());
	}

	@Test
	public void aboutUsClosesWithItsBackArrow() {
		AboutUs about = open(R.id.my_about, AboutUs.class);
		about.findViewById(R.id.caterory_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void thePointsPageLoadsItsAddressWithProgressPerPage() {
		AddValueWeb value = open(R.id.my_value, AddValueWeb.class);
		WebView web = (WebView) value.findViewById(R.id.addValue);
		assertEquals("http://www.app-portal.example/apps/", shadowOf(web).getLastLoadedUrl());
		// Robolectric's WebView loads nothing, so page events are fed to the page's own
		// WebViewClient by hand: a start shows a progress dialog and the finish hides it.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://www.app-portal.example/apps/", null);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://www.app-portal.example/apps/");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// A link followed inside the page is loaded in the same WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.app-portal.example/apps/2");
		assertEquals("http://www.app-portal.example/apps/2", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void thePushSwitchIsKept() {
		CheckBox push = (CheckBox) my.get().findViewById(R.id.my_push);
		// Push is on by default; one click stores false, and a tab opened afterwards reads the
		// stored value back.
		assertTrue(push.isChecked());
		push.performClick();
		assertFalse(SharePrefenceUtil.getMessagePush(RuntimeEnvironment.getApplication()));
		assertFalse(((CheckBox) MainActivityTest.openTab("my").get().findViewById(R.id.my_push)).isChecked());
	}

	@Test
	public void logOutThenMyPageOffersLogin() {
		loggedInAs("1");
		MyActivity page = MainActivityTest.<MyActivity> openTab("my").get();
		assertEquals("小明", ((TextView) page.findViewById(R.id.userName)).getText().toString());
		// Logging out redraws this same page without reopening the tab, so the checks below read
		// the existing views.
		page.findViewById(R.id.my_logout).performClick();
		assertEquals("登录", ((TextView) page.findViewById(R.id.userName)).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.my_logout).getVisibility());
		assertFalse(SharePrefenceUtil.checkLogin(page));
		page.findViewById(R.id.my_header).performClick();
		assertEquals(UserLogin.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPushMessageShowsItsTitleAndContent() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowMessage.class).putExtra("notification_title", "新团购")
				.putExtra("notification_content", "宜兴美食五折");
		// ShowMessage reads its title and content from these two extras; setup carries it through
		// create, start and resume.
		ShowMessage show = Robolectric.buildActivity(ShowMessage.class, intent).setup().get();
		assertEquals("新团购", ((TextView) show.findViewById(R.id.push_title)).getText().toString());
		assertEquals("宜兴美食五折", ((TextView) show.findViewById(R.id.pushcontent)).getText().toString());
	}
}
