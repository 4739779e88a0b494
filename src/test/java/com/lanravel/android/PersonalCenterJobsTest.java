/*
 * Exercises the designer's personal center tab, the in-app web page, the confirm popup and the
 * analytics and update calls under Robolectric. Most tests start from personalCenter(), which logs
 * in, builds MainActivity and clicks the right tab. They then look up that tab's views through
 * tab(), because ids repeat across tabs. Server state is checked over a direct HTTP request with
 * boundList(), using the token read from the saved user info. The MobclickAgent and
 * UmengUpdateAgent call logs are cleared before each test and M.track is restored after each, so
 * the tests do not depend on run order.
 */
package com.lanravel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanravel.android.activity.MainActivity;
import com.lanravel.android.activity.WebViewActivity;
import com.lanravel.android.bean.Config;
import com.lanravel.android.fragment.LoginFragment;
import com.lanravel.android.utils.M;
import com.lanravel.android.utils.UserUtil;
import com.lanravel.android.utils.Utils;
import com.lanravel.android.view.AlertWindow;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Personal center, web page, confirm popup, analytics and update check. */
public class PersonalCenterJobsTest extends AppTestCase {
	private static final String OTHER = "13900139000";
	private static final String WALLET = "http://mapi.app.example/users/designer-wallet";
	/**
	 * JUnit builds a new instance for each test, so this captures M.track as it stood before the
	 * test, and restoreTrack puts that value back even when a test set it to false.
	 */
	private final boolean track = M.track;

	@Before
	public void clearStandIns() {
		// Both agents collect calls in static lists; without clearing them, entries left by
		// earlier tests would break the exact-list assertions in the two analytics tests.
		MobclickAgent.calls.clear();
		UmengUpdateAgent.calls.clear();
	}

	@After
	public void restoreTrack() {
		M.track = track;
	}

	/** MainActivity of the logged-in designer with the 个人中心 tab chosen. */
	private ActivityController<MainActivity> personalCenter() throws Exception {
		login();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().findViewById(R.id.right).performClick();
		// Idling the main looper runs the work posted by the tab click, so the right fragment's
		// view exists before tab() looks into it.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** A view of the 个人中心 tab (the order tab's rows reuse some ids). */
	private static View tab(MainActivity main, int id) {
		// Searches only inside the view of the child fragment tagged "right"; a lookup on the
		// whole activity could return a same-id view from the order tab instead.
		return main.mainfragment.getChildFragmentManager().findFragmentByTag("right").getView().findViewById(id);
	}

	/** The server's reply to an order list request with this token. */
	private String boundList(String token) throws Exception {
		// Opens its own connection instead of going through the app, so the reply shows what the
		// server itself does with this token.
		HttpURLConnection c = (HttpURLConnection) new URL(Config.url + "orders/bound-list").openConnection();
		c.setRequestProperty("Youzi-Token", token);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void personalCenterShowsUserOpensWebPagesAndLogsOut() throws Exception {
		MainActivity main = personalCenter().get();
		assertEquals("王设计", ((TextView) tab(main, R.id.name)).getText().toString());
		assertEquals("设计师", ((TextView) tab(main, R.id.position)).getText().toString());
		ImageView avatar = (ImageView) tab(main, R.id.ivDefaultHead);
		// The avatar arrives asynchronously; the wait ends only when a BitmapDrawable is set and
		// its top-left pixel has the ARGB value 0xffff7800, so the default head does not satisfy
		// it.
		idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0) == 0xffff7800);

		// Each row holds the title and URL expected for the view at the same index in ids; the two
		// arrays must stay in step.
		String[][] entries = { { "钱包", WALLET }, { "邀请好友", "http://mapi.app.example/users/designer-invite-friend" },
				{ "设计师奖惩制度", "http://mapi.app.example/users/designer-rule" } };
		int[] ids = { R.id.rlWallet, R.id.rlFriends, R.id.rlInstitution };
		for (int i = 0; i < ids.length; i++) {
			tab(main, ids[i]).performClick();
			// getNextStartedActivity consumes the intent, so each pass of the loop sees only the
			// activity started by its own click.
			Intent web = shadowOf(main).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
			assertEquals(entries[i][0], web.getStringExtra(Config.webViewTitle));
			assertEquals(entries[i][1], web.getStringExtra(Config.webViewUrl));
		}

		// The token is read before logout because logging out clears the saved user info, as the
		// assertNull below shows.
		String token = UserUtil.getUserInfo(main).token;
		tab(main, R.id.btLogin).performClick();
		idleUntil(() -> "退出成功".equals(ShadowToast.getTextOfLatestToast()));
		// The old token, sent again after logout, gets a reply containing "relogin", which shows
		// that the session ended on the server and not only in the app.
		assertTrue(boundList(token).contains("relogin"));
		assertNull(UserUtil.getUserInfo(main));
		assertTrue(main.isFinishing());
		// Logout finishes this activity and starts a fresh MainActivity; building it from that
		// intent shows that, with no saved user, the container holds a LoginFragment.
		Intent again = shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
		MainActivity next = Robolectric.buildActivity(MainActivity.class, again).setup().get();
		assertTrue(next.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginFragment);
	}

	@Test
	public void noAvatarShowsDefaultHeadAndFailedLogoutKeepsTheUser() throws Exception {
		// Logs in as a second designer: it requests an SMS code with type 2, logs in with the code
		// the test server recorded, and saves the raw reply where the app reads its user info.
		send("POST", "users/sms", "phone=" + OTHER + "&type=2");
		Utils.saveStringSharedPreferences(app, Config.getUserFile, Config.getUserInfo,
				send("PUT", "users/login", "phone=" + OTHER + "&code=" + server.smsCode(OTHER)));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("李设计", ((TextView) tab(main, R.id.name)).getText().toString());
		ImageView avatar = (ImageView) tab(main, R.id.ivDefaultHead);
		// This account has no avatar, so the image view shows the drawable created from
		// R.drawable.default_head.
		assertEquals(R.drawable.default_head, shadowOf(avatar.getDrawable()).getCreatedFromResId());

		// With the server stopped the logout request fails; the app shows the failure toast ending
		// in code2, keeps the user logged in, stays open and starts nothing.
		server.stop();
		tab(main, R.id.btLogin).performClick();
		idleUntil(() -> "退出失败，请重试  code2".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(UserUtil.isLogin(main));
		assertFalse(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	private static String title(WebViewActivity activity) {
		// The page title sits in the action bar's custom view, not in the activity layout.
		return ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.bar_title)).getText().toString();
	}

	@Test
	public void webPageLoadsWithTokenAndGoesBackInHistoryFirst() throws Exception {
		MainActivity main = personalCenter().get();
		tab(main, R.id.rlWallet).performClick();
		// Building the page from the intent the wallet row started gives it exactly the extras the
		// app passes.
		ActivityController<WebViewActivity> controller = Robolectric
				.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		WebViewActivity page = controller.get();
		assertEquals("钱包", title(page));
		WebView web = (WebView) page.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(WALLET, shadow.getLastLoadedUrl());
		assertEquals(UserUtil.getUserInfo(page).token, shadow.getLastAdditionalHttpHeaders().get("Youzi-Token"));

		// ShadowWebView records no history from loads, so entries are pushed by hand to give
		// goBack something to return to.
		shadow.pushEntryToHistory(WALLET);
		String link = WALLET + "/detail";
		// The client handles a link inside the page itself, returning true and reloading it with
		// the token, which is why the last loaded URL changes.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory(link);

		// Back is sent as a down and up pair. The first press steps back in history to WALLET and
		// leaves the page open; the second, with no earlier entry, finishes the activity.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(WALLET, web.getOriginalUrl());
		assertFalse(page.isFinishing());
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	@Test
	public void webPageRules_defaultTitleAndMissingUrl() throws Exception {
		// With no title extra the bar shows the default "网页"; with no one logged in, the token
		// header is sent as an empty string.
		Intent untitled = new Intent(app, WebViewActivity.class).putExtra(Config.webViewUrl, WALLET);
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, untitled).setup().get();
		assertEquals("网页", title(page));
		assertEquals("", shadowOf((WebView) page.findViewById(R.id.webview)).getLastAdditionalHttpHeaders().get("Youzi-Token"));

		// A page opened without a URL extra shows the toast "必须传入网址" and finishes at once.
		WebViewActivity none = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(app, WebViewActivity.class).putExtra(Config.webViewTitle, "钱包")).setup().get();
		assertEquals("必须传入网址", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());
	}

	@Test
	public void alertWindowAsTheReadmeShows() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View anchor = activity.findViewById(R.id.fragment_container);
		List<String> clicks = new ArrayList<>();

		// README, "Confirm popup (view.AlertWindow)": the example as given there
		AlertWindow alert = new AlertWindow(activity);
		alert.setTitle("删除订单");
		alert.setInfor("删除后不能恢复，确定删除吗？");
		alert.setSubmitName("删除");
		alert.setOnClickListener(new AlertWindow.OnClickButtonListener() {
			@Override
			public void onClick(View v, AlertWindow.ClickType type) {
				clicks.add(v.getId() + ":" + type);
			}
		});
		// Showing dims the activity window to alpha 0.6 and centres the popup; the submit click
		// below dismisses it and restores alpha 1.
		alert.show(anchor);

		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View content = popup.getContentView();
		assertEquals("删除订单", ((TextView) content.findViewById(R.id.title)).getText().toString());
		assertEquals("删除后不能恢复，确定删除吗？", ((TextView) content.findViewById(R.id.infor)).getText().toString());
		assertEquals("删除", ((TextView) content.findViewById(R.id.submit)).getText().toString());
		assertEquals("取消", ((TextView) content.findViewById(R.id.cancel)).getText().toString());
		assertEquals(0.6f, activity.getWindow().getAttributes().alpha, 0.001f);
		assertEquals(Gravity.CENTER, ((WindowManager.LayoutParams) content.getRootView().getLayoutParams()).gravity);

		content.findViewById(R.id.submit).performClick();
		assertFalse(popup.isShowing());
		assertEquals(1f, activity.getWindow().getAttributes().alpha, 0.001f);
		// After the popup closes, the submit label is back to "确定", so a custom button name lasts
		// for one showing only.
		assertEquals("确定", ((TextView) content.findViewById(R.id.submit)).getText().toString());

		// An empty title and a null cancel name are ignored, so the previous title and the default
		// "取消" stay, as the next two assertions show.
		alert.setTitle("");
		alert.setCancelName(null);
		alert.show(anchor);
		assertEquals("删除订单", ((TextView) content.findViewById(R.id.title)).getText().toString());
		assertEquals("取消", ((TextView) content.findViewById(R.id.cancel)).getText().toString());
		content.findViewById(R.id.cancel).performClick();
		// The listener receives the anchor view, not the button, so both entries carry the
		// anchor's id; CONFIRM comes from submit and CANCEL from cancel, in click order.
		assertEquals(Arrays.asList(anchor.getId() + ":CONFIRM", anchor.getId() + ":CANCEL"), clicks);
	}

	@Test
	public void eventsAndUpdateCheckReachUmeng() throws Exception {
		ActivityController<MainActivity> controller = personalCenter();
		MainActivity main = controller.get();
		// Opening MainActivity triggers one update check, not limited to Wi-Fi.
		assertEquals(Arrays.asList("setUpdateOnlyWifi:false", "update:MainActivity"), UmengUpdateAgent.calls);
		tab(main, R.id.rlWallet).performClick();
		M.eb(main, "013");
		M.ee(main, "013");
		controller.pause();
		// Expected order: onResume at setup, then events 005 and 011 logged by the app during the
		// tab and wallet clicks, then the explicit begin and end of 013, then onPause.
		assertEquals(Arrays.asList("onResume:MainActivity", "onEvent:005", "onEvent:011", "onEventBegin:013",
				"onEventEnd:013", "onPause:MainActivity"), MobclickAgent.calls);
	}

	@Test
	public void trackOffSendsNothing() throws Exception {
		// With tracking off, none of the M calls or lifecycle hooks reach MobclickAgent, yet the
		// update check still runs, so M.track does not gate UmengUpdateAgent.
		M.track = false;
		ActivityController<MainActivity> controller = personalCenter();
		MainActivity main = controller.get();
		tab(main, R.id.rlWallet).performClick();
		M.e(main, "014", "label");
		M.e(main, "014", new HashMap<String, String>());
		M.eb(main, "013");
		M.ee(main, "013");
		controller.pause();
		assertEquals(new ArrayList<String>(), MobclickAgent.calls);
		assertEquals(Arrays.asList("setUpdateOnlyWifi:false", "update:MainActivity"), UmengUpdateAgent.calls);
	}
}
