/*
 * Drives the account screens under Robolectric against the stub server that AppTestCase starts for
 * each test: login through MainActivity's login fragment or LoginActivity, registration, and the
 * return to WelcomeActivity once the server no longer accepts the saved token. Input goes through
 * type, which inserts one character at a time so the fields' filters see each keystroke, and
 * through click, which runs the main looper once. HTTP replies arrive later, so the tests wait for
 * them with idleUntil. SMS codes are read from the server with smsCode rather than written into
 * the test.
 */
package com.lanravel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanravel.android.activity.LoginActivity;
import com.lanravel.android.activity.MainActivity;
import com.lanravel.android.activity.RegisterActivity;
import com.lanravel.android.activity.RegisterFinishActivity;
import com.lanravel.android.activity.WelcomeActivity;
import com.lanravel.android.bean.Config;
import com.lanravel.android.fragment.LoginFragment;
import com.lanravel.android.fragment.MainFragment;
import com.lanravel.android.pulltorefresh.PullToRefreshListView;
import com.lanravel.android.utils.UserUtil;
import com.lanravel.android.utils.Utils;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The login gate, LoginActivity, register, session expiry; then their rules. */
public class AccountJobsTest extends AppTestCase {

	/**
	 * Without a saved user MainActivity's container holds the login fragment; a successful login
	 * swaps in the main fragment and saves the phone as the user name.
	 */
	@Test
	public void loginGateSwapsInMainScreenWhoseListLoadsWithTheToken() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(container(main) instanceof LoginFragment);

		type(main, R.id.etLoginpho, DESIGNER);
		click(main, R.id.btLoginCode);
		// The toast comes from the reply to the code request, which arrives after click's single
		// idle, so the test polls for it before reading the code.
		idleUntil(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
		type(main, R.id.etLoginvc, server.smsCode(DESIGNER));
		click(main, R.id.btLogin);
		idleUntil(() -> container(main) instanceof MainFragment);

		assertTrue(UserUtil.isLogin(app));
		assertEquals(DESIGNER, Utils.getStringSharedPreferences(app, Config.getUserFile, Config.getUserName, null));
		// the first list request carries the saved Youzi-Token, which the server accepts
		idleUntil(() -> rows(main) > 0);
		// Still open after its list loaded, unlike the ended-session test, where the first list
		// load finishes MainActivity.
		assertFalse(main.isFinishing());
	}

	/**
	 * LoginActivity on its own closes itself after a successful login, and a second instance fills
	 * its phone field from the saved user name.
	 */
	@Test
	public void loginActivityAloneFinishesOnSuccessAndTheNextFormHasThePhone() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etLoginpho, DESIGNER);
		click(login, R.id.btLoginCode);
		// Waits only until the server has issued a code, which is enough to read and type it.
		idleUntil(() -> server.smsCode(DESIGNER) != null);
		type(login, R.id.etLoginvc, server.smsCode(DESIGNER));
		click(login, R.id.btLogin);
		idleUntil(login::isFinishing);
		assertTrue(UserUtil.isLogin(app));

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(DESIGNER, text(again, R.id.etLoginpho));
	}

	/**
	 * The register button starts RegisterActivity; a successful registration finishes it and
	 * starts RegisterFinishActivity, whose button closes it.
	 */
	@Test
	public void registerFromTheLoginFormThenFinishLeadsBackToLogin() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.btRegister);
		// getNextStartedActivity removes the intent from the queue, so each started intent can be
		// read only once.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
		// Before registering, the server refuses a login code for this number (as the name-rules
		// test shows), so the ok below proves the user was created.
		String phone = "13712345678";
		type(reg, R.id.etRegisterpho, phone);
		click(reg, R.id.btRegistercode);
		idleUntil(() -> server.smsCode(phone) != null);
		type(reg, R.id.etRegisterVcode, server.smsCode(phone));
		type(reg, R.id.etRegisterusername, "张新");
		click(reg, R.id.btRegisternext);
		idleUntil(reg::isFinishing);
		next = shadowOf(reg).getNextStartedActivity();
		assertEquals(RegisterFinishActivity.class.getName(), next.getComponent().getClassName());
		// the new designer can now ask for a login code
		assertTrue(send("POST", "users/sms", "phone=" + phone + "&type=2").contains("\"ok\""));

		RegisterFinishActivity done = Robolectric.buildActivity(RegisterFinishActivity.class, next).setup().get();
		assertEquals("注册成功", text(done, R.id.tvRegisterFinish));
		click(done, R.id.btRegisterToLogin);
		assertTrue(done.isFinishing());
	}

	/**
	 * login() saves a valid session and endSession ends it on the server only, so the app starts
	 * with a token the server rejects.
	 */
	@Test
	public void endedSessionOnTheFirstListLoadGoesBackToWelcome() throws Exception {
		login();
		endSession();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleUntil(main::isFinishing);
		assertWelcomeAfterRelogin(main);
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void loginFormRejectsNonMobileNumbersAndMissingCodeThenShowsTheServerMessage() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btLoginCode);
		assertEquals("请输入手机号码!", ShadowToast.getTextOfLatestToast());
		// Three eleven-digit numbers with prefixes the form refuses and one ten-digit number; both
		// buttons reject each with the same toast, and the first argument names the number that
		// failed.
		for (String bad : new String[] { "12812345678", "16612345678", "19912345678", "1380013800" }) {
			setText(login, R.id.etLoginpho, bad);
			click(login, R.id.btLoginCode);
			assertEquals(bad, "该手机号码不存在!", ShadowToast.getTextOfLatestToast());
			click(login, R.id.btLogin);
			assertEquals(bad, "该手机号码不存在!", ShadowToast.getTextOfLatestToast());
		}
		// No rejected request started the countdown, so the label is unchanged.
		assertEquals("获取验证码", text(login, R.id.btLoginCode));
		setText(login, R.id.etLoginpho, DESIGNER);
		click(login, R.id.btLogin);
		assertEquals("请输入验证码!", ShadowToast.getTextOfLatestToast());
		click(login, R.id.btLoginCode);
		idleUntil(() -> server.smsCode(DESIGNER) != null);
		// Types a code that is sure to differ from the issued one, whatever the server chose.
		type(login, R.id.etLoginvc, "000000".equals(server.smsCode(DESIGNER)) ? "111111" : "000000");
		click(login, R.id.btLogin);
		// This toast carries the server's message, so it comes with the reply and needs a poll.
		idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(UserUtil.isLogin(app));
	}

	/**
	 * The label counts seconds on the main looper's clock, which idleFor moves on without real
	 * waiting: 60s at the click, 35s after 25 s, and the retry label, clickable again, once 61 s
	 * have passed.
	 */
	@Test
	public void codeButtonCountsDownSixtySecondsThenOffersRetry() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Button code = (Button) login.findViewById(R.id.btLoginCode);
		type(login, R.id.etLoginpho, DESIGNER);
		click(login, R.id.btLoginCode);
		assertEquals("60s", code.getText().toString());
		assertFalse(code.isClickable());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(25));
		assertEquals("35s", code.getText().toString());
		assertFalse(code.isClickable());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(36));
		assertEquals("重新验证", code.getText().toString());
		assertTrue(code.isClickable());
	}

	@Test
	public void registerNameKeepsOnlyChineseAndChecksRunInOrder() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Typed one character at a time, the name filter drops the letter and the digit and shows
		// a toast, leaving 王设计.
		type(reg, R.id.etRegisterusername, "王a设1计");
		assertEquals("王设计", text(reg, R.id.etRegisterusername));
		assertEquals("不支持此输入类型", ShadowToast.getTextOfLatestToast());
		setText(reg, R.id.etRegisterusername, "");

		// With the fields wrong one by one, the toasts show the order of the checks: phone
		// present, phone valid, code present, name present, name length, and only then the
		// server's code check.
		click(reg, R.id.btRegisternext);
		assertEquals("请输入手机号码!", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.etRegisterpho, "12812345678");
		click(reg, R.id.btRegisternext);
		assertEquals("该手机号码不存在!", ShadowToast.getTextOfLatestToast());
		setText(reg, R.id.etRegisterpho, "13712345678");
		click(reg, R.id.btRegisternext);
		assertEquals("请输入验证码!", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.etRegisterVcode, "123456");
		click(reg, R.id.btRegisternext);
		assertEquals("请输入姓名!", ShadowToast.getTextOfLatestToast());
		// Seventeen Chinese characters, over the limit the toast names.
		type(reg, R.id.etRegisterusername, "一二三四五六七八九十一二三四五六七");
		click(reg, R.id.btRegisternext);
		assertEquals("您的名字过长,请输入8个以内汉字或16个英文字符", ShadowToast.getTextOfLatestToast());
		// a code the server never sent: its message, and no user made
		setText(reg, R.id.etRegisterusername, "");
		type(reg, R.id.etRegisterusername, "张新");
		click(reg, R.id.btRegisternext);
		idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
		// The server still refuses a login code for this number, so no user was created.
		assertTrue(send("POST", "users/sms", "phone=13712345678&type=2").contains("\"error\""));
	}

	/**
	 * A reply to an ordinary request sent after the session ended finishes every tracked screen,
	 * clears the user and goes to WelcomeActivity.
	 */
	@Test
	public void reloginOnAnyReplyClearsTheUserAndFinishesEveryTrackedScreen() throws Exception {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleUntil(() -> rows(main) > 0);
		// A second screen, so the test can see that all tracked activities finish, not only the
		// one whose request failed.
		RegisterActivity other = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		endSession();
		// a plain HttpUtils reply (logout from 个人中心) goes through HttpUtils.checkTk
		click(main, R.id.right);
		click(main, R.id.btLogin);
		idleUntil(main::isFinishing);
		assertTrue(other.isFinishing());
		// The logout's own success toast never appears, because the ended-session reply is handled
		// first.
		assertFalse("退出成功".equals(ShadowToast.getTextOfLatestToast()));
		assertWelcomeAfterRelogin(main);
	}

	/**
	 * Checks the state after a forced relogin: no saved user, both of the application's activity
	 * lists empty, WelcomeActivity started, and a fresh MainActivity back on the login form.
	 */
	private void assertWelcomeAfterRelogin(Activity from) {
		assertFalse(UserUtil.isLogin(app));
		assertTrue(app.getAllListActivity().isEmpty());
		assertTrue(app.getListActivity().isEmpty());
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(container(again) instanceof LoginFragment);
	}

	/** Ends the saved session on the server, as a logout from elsewhere would. */
	private void endSession() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Config.url + Config.users_logout).openConnection();
		c.setRequestMethod("PUT");
		// The token comes from the saved user, which stays in place, so the app still thinks it is
		// logged in.
		c.setRequestProperty("Youzi-Token", UserUtil.getUserInfo(app).token);
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"ok\""));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void setText(Activity a, int id, String text) {
		EditText et = (EditText) a.findViewById(id);
		et.setText(text);
		// Puts the cursor at the end so a later type() appends rather than inserting at the start.
		et.setSelection(text.length());
	}

	private static Object container(FragmentActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** Types text at the cursor, one character at a time, as a keyboard does. */
	private static void type(Activity a, int id, String text) {
		EditText et = (EditText) a.findViewById(id);
		// Inserting at the cursor, not setting the whole text, lets the input filters and watchers
		// react to each character.
		for (char c : text.toCharArray())
			et.getText().insert(et.getSelectionStart(), String.valueOf(c));
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs tasks already posted, such as toasts and fragment changes, but does not wait for
		// network replies.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static int rows(Activity a) {
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.ptrfealv);
		ListView lv = list == null ? null : list.getRefreshableView();
		// One less for the list's header row, and 0 while the list or its adapter is missing, so
		// idleUntil can poll before the main screen exists.
		return lv == null || lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - 1;
	}
}
