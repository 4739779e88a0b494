/*
 * Drives the push-order flow end to end. deliver() broadcasts a JSON payload built by payload()
 * from the server's grab list. The tests then check the popup, the new-order count kept by
 * GetTuiInfoNumUtils, the rows in GeTuiCacheDBUtils and any notification. top() sets which
 * activity the ActivityManager reports on top, and that choice decides between a popup and a
 * notification. Server checks go through get(), which logs in once per test in its own session, so
 * they never touch the app's saved login.
 */
package com.lanravel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanravel.android.activity.GrabOrderActivity;
import com.lanravel.android.activity.MainActivity;
import com.lanravel.android.bean.Config;
import com.lanravel.android.bean.GeTuiDbCacheBean;
import com.lanravel.android.bean.Items;
import com.lanravel.android.bean.JsonString;
import com.lanravel.android.utils.GeTuiCacheDBUtils;
import com.lanravel.android.utils.GetTuiInfoNumUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A push reaches the receiver, the popup grabs or ignores, the count, the cache, the notification. */
public class PushJobTest extends AppTestCase {

	@Test
	public void pushOnMainScreenGrabbedFromPopupLandsInTabOneAndClearsBadge() throws Exception {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The order list fills asynchronously; firstRow returns null until at least one order row
		// is there.
		idleUntil(() -> firstRow(main) != null);
		assertEquals("10015", firstRow(main).order_id);
		// Reporting MainActivity on top is what lets a push show its popup on the main screen.
		top(MainActivity.class);

		deliver(payload("10016"));
		PopupWindow pop = popup();
		// The order is read from the grab list before grabbing, because after a successful grab it
		// is no longer listed there.
		Items order = bindable("10016");
		assertEquals("新订单", text(pop, R.id.title));
		assertEquals(order.measure_date, text(pop, R.id.time));
		assertEquals(order.address, text(pop, R.id.address));
		assertTrue(badge(main).isShown());
		// One push raises the count from nothing to 1 and shows the badge next to the grab button.
		assertEquals(1, GetTuiInfoNumUtils.getNum(app));

		// Grabbing from the popup binds the order on the server, puts it first in the list, shows
		// a toast and lowers the count to 0, which hides the badge.
		pop.getContentView().findViewById(R.id.immediately).performClick();
		idleUntil(() -> "10016".equals(firstRow(main).order_id));
		assertFalse(pop.isShowing());
		assertEquals("抢单成功，请及时联系业主", ShadowToast.getTextOfLatestToast());
		assertEquals("10016", list(get("orders/bound-list")).get(0).order_id);
		assertNull(bindable("10016"));
		assertEquals(0, GetTuiInfoNumUtils.getNum(app));
		assertFalse(badge(main).isShown());
	}

	@Test
	public void countNeverGoesBelowZeroAndTheGrabButtonClearsIt() throws Exception {
		// Before anything is stored the count reads -1. upDateNum(app, 2) from there gives 0, and
		// later from 0 it stays 0, so it never goes below zero.
		assertEquals(-1, GetTuiInfoNumUtils.getNum(app));
		GetTuiInfoNumUtils.upDateNum(app, 2);
		assertEquals(0, GetTuiInfoNumUtils.getNum(app));

		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		top(MainActivity.class);
		deliver(payload("10016"));
		deliver(payload("10017"));
		assertEquals(2, GetTuiInfoNumUtils.getNum(app));
		popup().dismiss();

		// The grab button in the action bar resets the count to 0 and opens GrabOrderActivity.
		main.getSupportActionBar().getCustomView().findViewById(R.id.bar_qiang).performClick();
		assertEquals(0, GetTuiInfoNumUtils.getNum(app));
		assertEquals(GrabOrderActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		GetTuiInfoNumUtils.upDateNum(app, 2);
		assertEquals(0, GetTuiInfoNumUtils.getNum(app));
	}

	@Test
	public void notNowIgnoresTheOrderAndALostGrabSaysSo() throws Exception {
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		top(MainActivity.class);

		deliver(payload("10017"));
		PopupWindow pop = popup();
		// 暂不 ignores the order on the server, which removes it from the grab list.
		pop.getContentView().findViewById(R.id.not_time).performClick();
		idleUntil(() -> !pop.isShowing());
		assertEquals("已忽略该订单", ShadowToast.getTextOfLatestToast());
		assertNull(bindable("10017"));
		assertEquals(1, GetTuiInfoNumUtils.getNum(app)); // 暂不 leaves the count

		deliver(payload("10055")); // already bound to another designer
		PopupWindow lost = popup();
		// Trace of the count: 1 before this push, 2 after it, and back to 1 after the failed grab;
		// the badge is hidden even though the count is not zero.
		lost.getContentView().findViewById(R.id.immediately).performClick();
		idleUntil(() -> !lost.isShowing());
		assertEquals("手慢了，该订单已被抢走", ShadowToast.getTextOfLatestToast());
		assertEquals(1, GetTuiInfoNumUtils.getNum(app)); // counted down all the same
		assertFalse(badge(main).isShown());

		String push = payload("10018"); // a reply that is not JSON: either button says the network failed
		serveHtml();
		for (int button : new int[] { R.id.not_time, R.id.immediately }) {
			deliver(push);
			PopupWindow failed = popup();
			// The toast count is taken before the click, so the wait notices a new toast even when
			// its text repeats the previous one.
			int toasts = ShadowToast.shownToastCount();
			failed.getContentView().findViewById(button).performClick();
			idleUntil(() -> ShadowToast.shownToastCount() > toasts);
			assertFalse(failed.isShowing());
			assertEquals("哎呀，网络不给力\n请稍后再试试吧", ShadowToast.getTextOfLatestToast());
		}
		// Trace: the count was 1, the two pushes of 10018 raise it to 3, and only the 立即 click
		// lowers it, to 2.
		assertEquals(2, GetTuiInfoNumUtils.getNum(app)); // 立即 counted down
	}

	@Test
	public void everyPushIsCachedAndReadBackInColumnOrder() throws Exception {
		long before = System.currentTimeMillis();
		deliver(payload("10016"));
		deliver(payload("10017"));
		deliver(payload("10016"));
		long after = System.currentTimeMillis();

		// The count grows with each delivery (3), but the cache holds one row per order id, so the
		// repeated 10016 adds no row and only 2 remain.
		assertEquals(2, GeTuiCacheDBUtils.getGeTuiCount(app));
		List<GeTuiDbCacheBean> rows = GeTuiCacheDBUtils.getGeTuiCaches(app, "id like '1001%'", "id", null);
		assertEquals(2, rows.size());
		assertEquals("10016", rows.get(0).id);
		assertEquals(payload("10016"), rows.get(0).json);
		// The stored time is a millisecond wall-clock value taken while the push was handled, so
		// it falls between before and after.
		assertTrue(rows.get(0).time >= before && rows.get(0).time <= after);
		assertEquals("10017", rows.get(1).id);
		assertEquals(3, GetTuiInfoNumUtils.getNum(app));

		// Passing a time one past after removes every row stored up to then, which here is both
		// rows.
		GeTuiCacheDBUtils.delGeTuiCache(app, String.valueOf(after + 1));
		assertEquals(0, GeTuiCacheDBUtils.getGeTuiCount(app));
	}

	@Test
	public void popupOnlyOnTheScreenOnTopAndOnlyWhenLoggedIn() throws Exception {
		// While logged out, a push on the main screen brings neither a popup nor a notification.
		MainActivity loggedOut = Robolectric.buildActivity(MainActivity.class).setup().get();
		top(MainActivity.class);
		deliver(payload("10016"));
		assertNull(shadowOf(app).getLatestPopupWindow());
		assertEquals(0, notifications().size());
		loggedOut.finish();

		login();
		// MainActivity exists but GrabOrderActivity is reported on top, so the popup opens there
		// at the bottom. The count is 2 because the push received while logged out was counted
		// too.
		Robolectric.buildActivity(MainActivity.class).setup(); // registered, but not on top
		Robolectric.buildActivity(GrabOrderActivity.class).setup();
		top(GrabOrderActivity.class);
		deliver(payload("10017"));
		PopupWindow pop = popup(); // at the bottom of the grab screen, not under the main menu line
		assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) pop.getContentView().getRootView().getLayoutParams()).gravity);
		assertEquals(2, GetTuiInfoNumUtils.getNum(app)); // counted, shown or not
		assertEquals(0, notifications().size());
	}

	@Test
	public void withNoPushScreenOnTopANotificationOpensMainWhichShowsThePopupOnce() throws Exception {
		login();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// With MainActivity stopped and no task reported on top, no screen can show a popup, so
		// the push posts a notification instead.
		controller.pause().stop();
		top(null);

		deliver(payload("10016"));
		assertNull(shadowOf(app).getLatestPopupWindow());
		List<Notification> all = notifications();
		assertEquals(1, all.size());
		assertEquals("新订单", String.valueOf(all.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
		Intent open = shadowOf(all.get(0).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		// The notification reopens the existing MainActivity through NEW_TASK, CLEAR_TOP and
		// SINGLE_TOP; that is why the test passes the intent with newIntent and then restarts the
		// activity.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
				open.getFlags());

		controller.newIntent(open).restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow pop = popup();
		assertEquals(bindable("10016").address, text(pop, R.id.address));
		assertTrue(badge(controller.get()).isShown());

		pop.getContentView().findViewById(R.id.immediately).performClick(); // MainFragment's callback: tab 1, badge
		idleUntil(() -> firstRow(controller.get()) != null && "10016".equals(firstRow(controller.get()).order_id));
		assertFalse(pop.isShowing());
		assertFalse(badge(controller.get()).isShown());
		// A second resume opens no new popup, because the latest popup is still the same object;
		// the push extras were used up on the first showing.
		controller.pause().resume(); // shown once: the extras are gone
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(pop, shadowOf(app).getLatestPopupWindow());

		top(MainActivity.class); // the next push, with the app in front, pops up on the main screen
		deliver(payload("10017"));
		// With MainActivity on top again, the next push opens a new popup object rather than
		// reusing the earlier one.
		assertNotSame(pop, popup());
		assertTrue(badge(controller.get()).isShown());
	}

	// ---------------------------------------------------------------- helpers

	private String token;

	/** The push for an order, with its address and date from the grab list where it is listed. */
	private String payload(String orderId) throws Exception {
		Items o = bindable(orderId);
		// Address and measure_date are empty when the order is not in the grab list. The title
		// "新订单" is what the popup and the notification show.
		return "{\"type\":\"1\",\"data\":{\"address\":\"" + (o == null ? "" : o.address)
				+ "\",\"extras\":{\"type\":1,\"orderId\":\"" + orderId + "\",\"measure_date\":\""
				+ (o == null ? "" : o.measure_date) + "\",\"title\":\"新订单\",\"body\":\"有新的量房订单\"}}}";
	}

	/** The push service's delivery: the payload bytes in a broadcast to the app's receiver. */
	private void deliver(String json) {
		// setPackage limits the broadcast to the app's own receiver; the payload travels as UTF-8
		// bytes, and idling runs the receiver before the caller checks results.
		Intent push = new Intent("com.igexin.sdk.action.PUSH_MESSAGE").setPackage(app.getPackageName());
		push.putExtra("payload", json.getBytes(StandardCharsets.UTF_8));
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void top(Class<?> activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// For null, an empty task list is set, so no activity is reported on top.
		task.topActivity = activity == null ? null : new ComponentName(app, activity);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(activity == null ? Collections.emptyList() : Collections.singletonList(task));
	}

	private PopupWindow popup() {
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		// Fails the test unless the latest popup exists and is showing.
		assertTrue(pop != null && pop.isShowing());
		return pop;
	}

	private static String text(PopupWindow pop, int id) {
		return ((TextView) pop.getContentView().findViewById(id)).getText().toString();
	}

	private static View badge(MainActivity main) {
		View qiang = main.getSupportActionBar().getCustomView().findViewById(R.id.bar_qiang);
		// The badge is taken as the second child of the grab button's parent, so this depends on
		// the action bar layout keeping that order.
		return ((ViewGroup) qiang.getParent()).getChildAt(1);
	}

	private static Items firstRow(MainActivity main) {
		ListView list = (ListView) ((com.lanravel.android.pulltorefresh.PullToRefreshListView) main
				.findViewById(R.id.ptrfealv)).getRefreshableView();
		// Adapter position 0 is skipped and the first order is read at position 1; with fewer than
		// 2 items it returns null, so idleUntil keeps waiting.
		return list.getAdapter() == null || list.getAdapter().getCount() < 2 ? null : (Items) list.getAdapter().getItem(1);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private Items bindable(String orderId) throws Exception {
		// per_page=100 asks for up to 100 orders in one page; null means the order is not listed
		// there.
		for (Items o : list(get("orders/bindable-list?per_page=100")))
			if (orderId.equals(o.order_id))
				return o;
		return null;
	}

	private static List<Items> list(String reply) {
		return new Gson().fromJson(reply, JsonString.class).data.items;
	}

	/** A GET as the designer, in a session of its own (the app's saved login is left as it is). */
	private String get(String path) throws Exception {
		// Logs in only on the first call and keeps the token for the test's later requests; each
		// test starts with a fresh instance, so the token field starts out null.
		if (token == null) {
			send("POST", "users/sms", "phone=" + DESIGNER + "&type=2");
			token = new Gson().fromJson(send("PUT", "users/login", "phone=" + DESIGNER + "&code="
					+ server.smsCode(DESIGNER)), JsonString.class).data.token;
		}
		HttpURLConnection c = (HttpURLConnection) new URL(Config.url + path).openConnection();
		c.setRequestProperty("Youzi-Token", token);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
