/*
 * Robolectric tests for logging in, registering, editing the profile and sending the location,
 * each starting from the My tab that MainActivityTest.openTab opens. Each result is checked in
 * three places: the screens and toasts, the member rows in backend.db, and the user id
 * SharePrefenceUtil stores. Because network answers arrive on the main looper, every step that
 * waits on the server goes through waitFor, while checks that must fail before any request are
 * asserted at once.
 */
package com.renledor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.renledor.BackendTest;
import com.renledor.R;
import com.renledor.util.SharePrefenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends BackendTest {
	/**
	 * Built once per test instance, so every test starts with a fresh My tab; pause().resume() is
	 * used later to make it show a changed login.
	 */
	private ActivityController<MyActivity> my = MainActivityTest.openTab("my");

	/**
	 * next asserts that the click started UserLogin and builds that screen from the started
	 * intent.
	 */
	private UserLogin openLogin() {
		my.get().findViewById(R.id.my_header).performClick();
		return next(my.get(), UserLogin.class);
	}

	/**
	 * Only fills in the fields and taps the button; callers do the waiting themselves.
	 */
	private static void logIn(UserLogin login, String phone, String password) {
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.login_mm)).setText(password);
		login.findViewById(R.id.login_tv).performClick();
	}

	/**
	 * An empty string means nobody is logged in, as the wrong-login test asserts.
	 */
	private static String uid() {
		return SharePrefenceUtil.getUserID(RuntimeEnvironment.getApplication());
	}

	@Test
	public void logInWithASeededMemberAndSeeItOnMyPage() {
		UserLogin login = openLogin();
		logIn(login, "13800000001", "123456");
		waitFor(login::isFinishing);
		assertEquals("1", uid());
		// The My page is re-shown so it picks up the member who just logged in.
		my.pause().resume();
		assertEquals("小明", ((TextView) my.get().findViewById(R.id.userName)).getText().toString());
	}

	@Test
	public void aWrongPasswordOrPhoneLogsNobodyIn() {
		UserLogin login = openLogin();
		logIn(login, "13800000001", "654321");
		// The wrong password needs a server answer, so the test waits for the failure toast.
		waitFor(() -> "登陆失败".equals(ShadowToast.getTextOfLatestToast()));
		// A 10-digit phone number; its toast is checked without waiting, so it is refused before
		// any request is sent.
		logIn(login, "1380000000", "123456");
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertEquals("", uid());
	}

	/**
	 * Waits until the nickname row is shown before filling in the nickname and password; the
	 * caller still has to enter the code and submit.
	 */
	private RegActivity askForCode(String phone) {
		UserLogin login = openLogin();
		login.findViewById(R.id.reg_tv).performClick();
		RegActivity reg = next(login, RegActivity.class);
		((EditText) reg.findViewById(R.id.reg_phone)).setText(phone);
		reg.findViewById(R.id.tv_getYzm).performClick();
		waitFor(() -> reg.findViewById(R.id.re_nc).isShown());
		((EditText) reg.findViewById(R.id.reg_nc)).setText("新人");
		((EditText) reg.findViewById(R.id.reg_mm)).setText("pass99");
		return reg;
	}

	@Test
	public void registerWithTheIssuedCodeThenLogIn() {
		RegActivity reg = askForCode("13900000001");
		// The code issued for the phone is read straight from that phone's member row in
		// backend.db.
		String code = (String) backend.db.find("member", "member_Phone", "13900000001").get("code");
		((EditText) reg.findViewById(R.id.ed_yzm)).setText(code);
		reg.findViewById(R.id.submit_tv).performClick();
		waitFor(reg::isFinishing);
		UserLogin login = openLogin();
		logIn(login, "13900000001", "pass99");
		waitFor(login::isFinishing);
		Map<String, Object> member = backend.db.find("member", "member_Phone", "13900000001");
		assertEquals(member.get("member_Id"), uid());
		assertEquals("新人", member.get("member_Nick_Name"));
	}

	/**
	 * Synchronized because the interceptor runs on the HTTP client's worker threads while the test
	 * thread reads the list.
	 */
	private final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Records the address line of every request the client sends from now on.
	 */
	private void watch(AsyncHttpClient client) {
		((DefaultHttpClient) client.getHttpClient()).addRequestInterceptor((request, context) -> sent.add(request.getRequestLine().getUri()));
	}

	@Test
	public void thePasswordTravelsInTheBodyNotTheAddress() {
		RegActivity reg = askForCode("13900000003");
		// Watching starts only after the code request, so exactly the register and login requests
		// are counted: two.
		watch(reg.client);
		((EditText) reg.findViewById(R.id.ed_yzm)).setText((String) backend.db.find("member", "member_Phone", "13900000003").get("code"));
		reg.findViewById(R.id.submit_tv).performClick();
		waitFor(reg::isFinishing);
		UserLogin login = openLogin();
		watch(login.client);
		logIn(login, "13900000003", "pass99");
		waitFor(login::isFinishing);
		assertEquals(2, sent.size());
		for (String uri : sent)
			assertFalse(uri, uri.contains("pass99"));
	}

	@Test
	public void aWrongCodeShowsTheServersMessage() {
		RegActivity reg = askForCode("13900000002");
		((EditText) reg.findViewById(R.id.ed_yzm)).setText("x");
		reg.findViewById(R.id.submit_tv).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
	}

	private ModifyUserInfo openModify() {
		// Member 2 is stored as logged in before the My page's modify entry is tapped.
		loggedInAs("2");
		my.get().findViewById(R.id.my_modify).performClick();
		return next(my.get(), ModifyUserInfo.class);
	}

	@Test
	public void editTheProfileAndFindItOnTheServer() {
		ModifyUserInfo modify = openModify();
		assertEquals("小红", ((EditText) modify.findViewById(R.id.nickName)).getText().toString());
		((EditText) modify.findViewById(R.id.nickName)).setText("红红");
		((EditText) modify.findViewById(R.id.info)).setText("爱唱歌");
		modify.findViewById(R.id.submit_tv).performClick();
		waitFor(modify::isFinishing);
		Map<String, Object> member = backend.db.find("member", "member_Id", "2");
		assertEquals("红红", member.get("member_Nick_Name"));
		assertEquals("爱唱歌", member.get("member_info"));
		// A static flag; the My page is then re-shown to display the new nickname.
		assertTrue(MyActivity.Change);
		my.pause().resume();
		assertEquals("红红", ((TextView) my.get().findViewById(R.id.userName)).getText().toString());
	}

	@Test
	public void anEmptyNicknameIsRefused() {
		ModifyUserInfo modify = openModify();
		((EditText) modify.findViewById(R.id.nickName)).setText(" ");
		modify.findViewById(R.id.submit_tv).performClick();
		assertEquals("请输入您的昵称", ShadowToast.getTextOfLatestToast());
		assertFalse(modify.isFinishing());
	}

	@Test
	public void aLocationFixWhileLoggedInReachesTheServer() {
		loggedInAs("4");
		UILApplicationTest.setPosition(31.35, 119.78);
		((UILApplication) RuntimeEnvironment.getApplication()).startRequest(null);
		waitFor(() -> "31.35".equals(backend.db.find("member", "member_Id", "4").get("lat")));
		assertEquals("119.78", backend.db.find("member", "member_Id", "4").get("lon"));
	}
}
