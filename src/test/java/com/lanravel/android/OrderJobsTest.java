/*
 * Exercises the designer's main screen under Robolectric against the stub server: the title bar
 * with its grab button and badge, the tabbed order lists and the detail screens their rows open,
 * grabbing orders, and the loading overlay that reports failures and reloads. The order lists are
 * pull-to-refresh lists whose adapter puts one header row before the items, so the helpers shift
 * every item index by one. Most tests start through main(), which logs in before building
 * MainActivity and keeps its controller for later lifecycle steps. Failures are produced by
 * stopping the server or by pointing the app at serveHtml.
 */
package com.lanravel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanravel.android.activity.*;
import com.lanravel.android.bean.Config;
import com.lanravel.android.bean.Items;
import com.lanravel.android.bean.JsonString;
import com.lanravel.android.pulltorefresh.PullToRefreshListView;
import com.lanravel.android.utils.*;
import com.lanravel.stubserver.StubServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Main screen, order lists, grab orders, loading overlay; then their rules. */
public class OrderJobsTest extends AppTestCase {
	/**
	 * Kept so a test can pause, stop and later restart the same MainActivity.
	 */
	private ActivityController<MainActivity> main;

	private MainActivity main() throws Exception {
		// The saved session has to exist before the activity is built, or the screen opens on the
		// login form.
		login();
		return (main = Robolectric.buildActivity(MainActivity.class).setup()).get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** MainFragment's child ("left", "right"), or that one's child ("left", "tab2", "tab3"). */
	private static Fragment child(MainActivity a, String main, String tab) {
		Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
				.getChildFragmentManager().findFragmentByTag(main);
		// A null tab returns the main fragment's child itself; the first tab's list fragment is
		// also tagged left.
		return tab == null ? f : f.getChildFragmentManager().findFragmentByTag(tab);
	}

	private static PullToRefreshListView list(MainActivity a, String tab) {
		return (PullToRefreshListView) child(a, "left", tab).getView().findViewById(R.id.ptrfealv);
	}

	/** Taps an order tab and waits for its first page. */
	private PullToRefreshListView tab(MainActivity a, int id, String tag, int rows) throws Exception {
		a.findViewById(id).performClick();
		// Runs the fragment change so the tab's list exists before list() looks it up.
		idle();
		PullToRefreshListView l = list(a, tag);
		idleUntil(() -> rows(l) == rows);
		return l;
	}

	private static int rows(PullToRefreshListView l) {
		return l.getRefreshableView().getAdapter().getCount() - 1; // less the header row
	}

	private static Items item(PullToRefreshListView l, int i) {
		// Position i + 1 skips the header row.
		return (Items) l.getRefreshableView().getAdapter().getItem(i + 1);
	}

	private static View row(PullToRefreshListView l, int i) {
		ListView lv = l.getRefreshableView();
		// ListView holds views only for rows on screen, so the index is shifted by the first
		// visible position, and a row out of view has no child here.
		return lv.getChildAt(i + 1 - lv.getFirstVisiblePosition());
	}

	private static Intent tapRow(MainActivity a, PullToRefreshListView l, int i) {
		// Returns the next started intent, or null when the tap started nothing.
		l.getRefreshableView().performItemClick(row(l, i), i + 1, i + 1);
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View badge(MainActivity a) {
		View qiang = a.getSupportActionBar().getCustomView().findViewById(R.id.bar_qiang);
		// The badge is the second child of the grab button's parent.
		return ((ViewGroup) qiang.getParent()).getChildAt(1);
	}

	private static void back(MainActivity a) {
		// Only key-down is sent, and the tests count it as a back press.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void drag(PullToRefreshListView l, int from, int to) {
		l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, from, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, to, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, to, 0));
	}

	private static void pullDown(PullToRefreshListView l) {
		ListView lv = l.getRefreshableView();
		// Scrolls up 200 px at a time, at most 50 times, until the first row is at the top and
		// fully shown.
		for (int i = 0; i < 50 && (lv.getFirstVisiblePosition() > 0 || lv.getChildAt(0).getTop() < 0); i++)
			lv.scrollListBy(-200);
		idle();
		// A 70 px downward drag at the top of the list.
		drag(l, 100, 170);
	}

	private static void pullUp(PullToRefreshListView l) {
		l.getRefreshableView().setSelection(l.getRefreshableView().getCount() - 1);
		idle();
		// At the last row, a 100 px upward drag asks for the next page.
		drag(l, 300, 200);
	}

	private void assertToast(String text, int face) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		// The toast's view holds its icon as the first child, and equal constant states mean the
		// same drawable resource.
		ImageView icon = (ImageView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
		assertEquals(app.getResources().getDrawable(face).getConstantState(), icon.getDrawable().getConstantState());
	}

	/** A request to the stub server with a token (null: the logged-in designer's). */
	private JsonString api(String method, String path, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Config.url + path).openConnection();
		c.setRequestMethod(method);
		// Uses another designer's token when one is passed, as the grab race test does.
		c.setRequestProperty("Youzi-Token", token != null ? token : UserUtil.getUserInfo(app).token);
		return new Gson().fromJson(new String(c.getInputStream().readAllBytes(), "UTF-8"), JsonString.class);
	}

	private static Items sent(Intent intent) {
		// Detail screens get the order as a serializable Items inside the bundle extra.
		return (Items) intent.getBundleExtra(Config.bundle).getSerializable(Config.items);
	}

	/**
	 * A push count of 1 shows the badge, the two bottom buttons swap the visible child fragment
	 * and the title, and two back presses in a row quit.
	 */
	@Test
	public void mainScreenTitleBadgeTabsAndDoubleBackQuits() throws Exception {
		// Stored before the activity is built, so the badge shows it from the start.
		GetTuiInfoNumUtils.upDateNum(app, 1);
		MainActivity a = main();
		View bar = a.getSupportActionBar().getCustomView();
		assertEquals("订单管理", text(bar, R.id.bar_title));
		assertTrue(bar.findViewById(R.id.bar_qiang).isShown());
		assertTrue(badge(a).isShown());
		a.findViewById(R.id.right).performClick();
		idle();
		assertEquals("个人中心", text(bar, R.id.bar_title));
		assertTrue(child(a, "right", null).isVisible() && !child(a, "left", null).isVisible());
		a.findViewById(R.id.left).performClick();
		idle();
		assertEquals("订单管理", text(bar, R.id.bar_title));
		assertTrue(child(a, "left", null).isVisible() && !child(a, "right", null).isVisible());

		back(a);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());
		// The second back also sends the app to the home screen, empties the application's
		// activity list and kills the process.
		assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(app.getAllListActivity().isEmpty());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/**
	 * Tab one pages ten and then five rows and its phone field dials, and a row of each tab opens
	 * that tab's detail screen with the order in the intent.
	 */
	@Test
	public void orderListsPagingRowsAndDetails() throws Exception {
		MainActivity a = main();
		PullToRefreshListView l1 = list(a, "left");
		idleUntil(() -> rows(l1) == 10);
		Items first = item(l1, 0);
		assertEquals("10015", first.order_id);
		assertEquals("待量房", text(row(l1, 0), R.id.status));
		assertEquals(first.owner_name, text(row(l1, 0), R.id.name));
		row(l1, 0).findViewById(R.id.tel).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + first.owner_cellphone, dial.getDataString());
		// The second page holds five rows, so the list reaches its last page at 15.
		pullUp(l1);
		idleUntil(() -> rows(l1) == 15);
		assertTrue(l1.isLastPage());
		// A pull down reloads the first page only, dropping the second.
		pullDown(l1);
		idleUntil(() -> rows(l1) == 10);
		Intent wait = tapRow(a, l1, 0);
		assertEquals(WaitRoomActivity.class.getName(), wait.getComponent().getClassName());
		assertEquals("10015", sent(wait).order_id);

		Intent measured = tapRow(a, tab(a, R.id.tab2, "tab2", 10), 0);
		Items m = sent(measured);
		View d = Robolectric.buildActivity(AlreadyRoomInfosActivity.class, measured).setup().get().getWindow().getDecorView();
		// The detail screen fills from its own request, so the name marks the reply's arrival.
		idleUntil(() -> m.owner_name.equals(text(d, R.id.name)));
		assertEquals(m.owner_cellphone, text(d, R.id.tel));
		assertEquals(m.address, text(d, R.id.address));
		// Bedrooms, living rooms, area and style, joined with the same separators the list row
		// uses.
		assertEquals(m.bedrooms + "室" + m.living_rooms + "厅  " + m.area + "平方  " + m.style, text(d, R.id.specifications));

		PullToRefreshListView l3 = tab(a, R.id.tab3, "tab3", 10);
		for (int i : new int[] { 0, 7 }) { // row 7: order 10047, at its last stage, 完工, with no ">" after it
			// Scrolls the row into view first, because row() finds only rows on screen.
			l3.getRefreshableView().setSelection(i + 1);
			idle();
			Intent progress = tapRow(a, l3, i);
			Items c = sent(progress);
			View p = Robolectric.buildActivity(OrderProgressActivity.class, progress).setup().get().getWindow().getDecorView();
			idleUntil(() -> text(p, R.id.progress_info).length() > 0);
			assertEquals("签单>拆旧>水电>泥工>木工>油漆>安装>完工", text(p, R.id.progress_info));
			Spanned stages = (Spanned) ((TextView) p.findViewById(R.id.progress_info)).getText();
			ForegroundColorSpan[] spans = stages.getSpans(0, stages.length(), ForegroundColorSpan.class);
			// Exactly one colored span marks the current stage.
			assertEquals(1, spans.length);
			assertEquals(app.getResources().getColor(R.color.color_ff7800), spans[0].getForegroundColor());
			String phase = api("GET", "orders/construction/" + c.order_id + "/show", null).data.phase;
			// Mid-way the span covers the server's phase plus its >, and at the last stage it
			// covers 完工 alone.
			assertEquals(i == 0 ? phase + ">" : "完工",
					stages.subSequence(stages.getSpanStart(spans[0]), stages.getSpanEnd(spans[0])).toString());
			assertEquals("时间节点:" + c.phase_time, text(p, R.id.time));
			assertEquals(c.owner_name, text(p, R.id.name));
			if (i == 7)
				assertEquals("10047", c.order_id);
		}
	}

	/**
	 * The grab button clears the push count and opens GrabOrderActivity; grabbing removes the row,
	 * and tab one shows the grabbed order first once MainActivity returns.
	 */
	@Test
	public void grabButtonGrabsAnOrderAndTab1ReloadsOnReturn() throws Exception {
		GetTuiInfoNumUtils.upDateNum(app, 1);
		MainActivity a = main();
		PullToRefreshListView l1 = list(a, "left");
		idleUntil(() -> rows(l1) == 10);
		a.getSupportActionBar().getCustomView().findViewById(R.id.bar_qiang).performClick();
		assertEquals(0, GetTuiInfoNumUtils.getNum(app));
		Intent grab = shadowOf(a).getNextStartedActivity();
		assertEquals(GrabOrderActivity.class.getName(), grab.getComponent().getClassName());
		// Stops MainActivity as leaving it would, so restarting it later runs its reload on
		// return.
		main.pause().stop();

		ActivityController<GrabOrderActivity> g = Robolectric.buildActivity(GrabOrderActivity.class, grab).setup();
		assertEquals("可抢订单", text(g.get().getSupportActionBar().getCustomView(), R.id.bar_title));
		PullToRefreshListView gl = (PullToRefreshListView) g.get().findViewById(R.id.ptrfealv);
		idleUntil(() -> rows(gl) == 10);
		Items o = item(gl, 0);
		assertEquals("可抢", text(row(gl, 0), R.id.qiang_bt));
		row(gl, 0).findViewById(R.id.qiang_bt).performClick();
		// The grab reply removes the order from the grab list, 10 rows becoming 9.
		idleUntil(() -> rows(gl) == 9);
		assertToast("抢单成功，请及时联系业主", R.drawable.face_success);
		assertFalse(o.order_id.equals(item(gl, 0).order_id));

		g.pause().stop().destroy();
		main.restart().resume();
		idleUntil(() -> o.order_id.equals(item(l1, 0).order_id));
		// The count was cleared at the grab tap, so the badge stays hidden after the return.
		assertFalse(badge(a).isShown());
	}

	/**
	 * With the server down a tab shows the loading image, then the failure text and a reload
	 * button; the button repeats the request once a server is back.
	 */
	@Test
	public void loadingOverlayFailsThenReloadReplaysTheRequest() throws Exception {
		MainActivity a = main();
		idleUntil(() -> rows(list(a, "left")) == 10);
		int port = server.port();
		// The port is kept so that a new server can answer at the same Config.url.
		server.stop();
		a.findViewById(R.id.tab2).performClick();
		idle();
		View overlay = child(a, "left", "tab2").getView().findViewById(R.id.loadingLayout);
		assertTrue(overlay.findViewById(R.id.img_loading).isShown());
		assertFalse(overlay.findViewById(R.id.btn_fresh).isShown());
		idleUntil(() -> overlay.findViewById(R.id.btn_fresh).isShown());
		assertEquals("哎呀，网络不给力\n请稍后再试试吧", text(overlay, R.id.tv_context));
		assertEquals("重新加载", text(overlay, R.id.btn_fresh));

		server = StubServer.start(port);
		// login() saves a token issued by the new server before the reload.
		login();
		overlay.findViewById(R.id.btn_fresh).performClick();
		// The loading image shows again at once on reload, before the reply arrives.
		assertTrue(overlay.findViewById(R.id.img_loading).isShown());
		idleUntil(() -> rows(list(a, "tab2")) == 10);
		assertFalse(overlay.findViewById(R.id.tv_context).isShown());
	}

	// rules

	@Test
	public void backAfterTwoSecondsAsksAgainAndNoCountHidesTheBadge() throws Exception {
		MainActivity a = main();
		assertFalse(badge(a).isShown());
		back(a);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
		back(a);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(a.isFinishing());
	}

	/**
	 * Row texts depend on status and tab: a 待确认 row hides the contact area and opens nothing, tab
	 * two shows no status and the measure date, and tab three shows the phase time.
	 */
	@Test
	public void rowTextByStatusAndTab() throws Exception {
		MainActivity a = main();
		PullToRefreshListView l1 = list(a, "left");
		idleUntil(() -> rows(l1) == 10);
		Items i0 = item(l1, 0);
		assertEquals(i0.bedrooms + "室" + i0.living_rooms + "厅  " + i0.area + "平方  " + i0.style,
				text(row(l1, 0), R.id.specifications));
		assertEquals("10014", item(l1, 1).order_id);
		assertEquals("待确认", text(row(l1, 1), R.id.status));
		assertFalse(row(l1, 1).findViewById(R.id.contact).isShown());
		assertNull(tapRow(a, l1, 1));
		i0.owner_cellphone = ""; // row 0's view, reused for an order with no number, dials nothing
		// Position 1 is item 0 behind the header, so row 0's view is rebound to its own order, now
		// with no number.
		TextView tel = (TextView) l1.getRefreshableView().getAdapter().getView(1, row(l1, 0), l1.getRefreshableView())
				.findViewById(R.id.tel);
		// performClick returns false when no click listener is set, so a blank number leaves the
		// field without one and without an underline.
		assertFalse(tel.performClick());
		assertEquals(0, tel.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG);

		PullToRefreshListView l2 = tab(a, R.id.tab2, "tab2", 10);
		assertEquals("", text(row(l2, 0), R.id.status));
		assertEquals(item(l2, 0).measure_date, text(row(l2, 0), R.id.time));

		PullToRefreshListView l3 = tab(a, R.id.tab3, "tab3", 10);
		assertEquals(item(l3, 0).phase_time, text(row(l3, 0), R.id.time));
	}

	/**
	 * A freshly registered designer has no orders, so each tab's first page comes back empty with
	 * a picture as the list's background; the grab list empties the same way once the offered
	 * orders are ignored.
	 */
	@Test
	public void emptyFirstPageShowsThePictureInEveryList() throws Exception {
		String phone = "13700137000";
		// Type 1 asks for a registration code and type 2 for a login code.
		send("POST", "users/sms", "phone=" + phone + "&type=1");
		send("POST", "users/register", "phone=" + phone + "&real_name=赵新&code=" + server.smsCode(phone));
		send("POST", "users/sms", "phone=" + phone + "&type=2");
		Utils.saveStringSharedPreferences(app, Config.getUserFile, Config.getUserInfo,
				send("PUT", "users/login", "phone=" + phone + "&code=" + server.smsCode(phone)));
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		Object empty = app.getResources().getDrawable(R.drawable.qiang_tab).getConstantState();
		for (PullToRefreshListView l : new PullToRefreshListView[] { list(a, "left"),
				tab(a, R.id.tab2, "tab2", 0), tab(a, R.id.tab3, "tab3", 0) }) {
			// Also waits for the last-page flag, because zero rows alone does not show that the
			// reply came.
			idleUntil(() -> l.isLastPage());
			assertEquals(0, rows(l));
			assertEquals(empty, l.getBackground().getConstantState());
		}
		PullToRefreshListView gl = (PullToRefreshListView) Robolectric.buildActivity(GrabOrderActivity.class).setup().get()
				.findViewById(R.id.ptrfealv);
		idleUntil(() -> rows(gl) == 10);
		// Ignores the fifteen ids 10016 to 10030, after which the grab list's refreshed first page
		// is empty.
		for (int id = 10016; id <= 10030; id++)
			api("PUT", "orders/" + id + "/action/ignore", null);
		pullDown(gl); // the refreshed first page is empty: its rows go
		idleUntil(() -> gl.isLastPage());
		assertEquals(0, rows(gl));
		// The grab list's empty picture differs from the one the order tabs use.
		assertEquals(app.getResources().getDrawable(R.drawable.qiang_order).getConstantState(), gl.getBackground().getConstantState());
	}

	/**
	 * The grab list pages like the order lists, and three failing grabs leave the rows in place:
	 * an order another designer took first, a row rebound to an order that can't be grabbed, and a
	 * reply that is not JSON.
	 */
	@Test
	public void grabListPagesToTheLastAndAnOrderTakenMeanwhileShowsTheErrorAndStays() throws Exception {
		login();
		GrabOrderActivity g = Robolectric.buildActivity(GrabOrderActivity.class).setup().get();
		PullToRefreshListView gl = (PullToRefreshListView) g.findViewById(R.id.ptrfealv);
		idleUntil(() -> rows(gl) == 10);
		pullUp(gl);
		idleUntil(() -> rows(gl) == 15);
		assertTrue(gl.isLastPage());
		pullDown(gl);
		idleUntil(() -> rows(gl) == 10);

		String other = "13900139000";
		send("POST", "users/sms", "phone=" + other + "&type=2");
		String reply = send("PUT", "users/login", "phone=" + other + "&code=" + server.smsCode(other));
		// Another designer binds the first order with their own token, so the app's grab of it is
		// refused.
		api("PUT", "orders/" + item(gl, 0).order_id + "/action/bind", new Gson().fromJson(reply, JsonString.class).data.token);
		row(gl, 0).findViewById(R.id.qiang_bt).performClick();
		idleUntil(() -> ShadowToast.shownToastCount() == 1);
		assertToast("手慢了，该订单已被抢走", R.drawable.face_fail);
		assertEquals(10, rows(gl));
		// The refused grab leaves the tab-one refresh flag unset.
		assertFalse(DataTempSaveUtils.getInstance(app).isPullToRefreshTab1);

		item(gl, 1).status = 0; // row 0's view, reused for an order that can't be grabbed, grabs nothing
		// Adapter position 2 is item 1 behind the header, bound into row 0's view.
		View reused = gl.getRefreshableView().getAdapter().getView(2, row(gl, 0), gl.getRefreshableView());
		assertEquals("未抢到", text(reused, R.id.qiang_bt));
		// The rebound button has no click listener, so performClick returns false.
		assertFalse(reused.findViewById(R.id.qiang_bt).performClick());

		serveHtml(); // a reply that is not JSON: the grab says the network failed, the row stays
		// serveHtml has replaced Config.url, so this grab reaches the HTML server.
		row(gl, 2).findViewById(R.id.qiang_bt).performClick();
		idleUntil(() -> ShadowToast.shownToastCount() == 2);
		assertToast("哎呀，网络不给力\n请稍后再试试吧", R.drawable.face_fail);
		assertEquals(10, rows(gl));
	}

	/**
	 * An unmeasured order shows the no-data text, a failed pull down toasts and leaves a reload
	 * button that restores the rows, and a reply that is not JSON shows the not-loaded text.
	 */
	@Test
	public void noDataStateAndAFailedPullDownShowsTheFailureStateThatReloads() throws Exception {
		MainActivity a = main();
		PullToRefreshListView l1 = list(a, "left");
		idleUntil(() -> rows(l1) == 10);
		// Row 0 of tab one is an order not yet measured, sent to the measured-order detail screen
		// with the same extras.
		Intent notMeasured = tapRow(a, l1, 0).setClass(app, AlreadyRoomInfosActivity.class);
		View d = Robolectric.buildActivity(AlreadyRoomInfosActivity.class, notMeasured).setup().get()
				.findViewById(R.id.loadingLatout);
		idleUntil(() -> d.findViewById(R.id.tv_context).isShown());
		assertEquals("没有找到相关信息", text(d, R.id.tv_context));

		int port = server.port();
		server.stop();
		pullDown(l1);
		// Tab one's list fragment is tagged left inside the left fragment.
		View overlay = child(a, "left", "left").getView().findViewById(R.id.loadingLayout);
		idleUntil(() -> ShadowToast.shownToastCount() == 1);
		assertToast("哎呀，网络不给力\n请稍后再试试吧", R.drawable.face_fail);
		// The failed pull down shows the overlay's reload button as well as the toast.
		assertTrue(overlay.findViewById(R.id.btn_fresh).isShown());
		server = StubServer.start(port);
		login();
		overlay.findViewById(R.id.btn_fresh).performClick();
		idleUntil(() -> !overlay.findViewById(R.id.btn_fresh).isShown());
		assertEquals(10, rows(l1));

		serveHtml(); // a reply that is not JSON: the overlay says the page did not load
		// Tab two loads for the first time from the HTML server, and the overlay reports a page
		// that did not load, which is a different text from the network failure.
		a.findViewById(R.id.tab2).performClick();
		idle();
		View tab2 = child(a, "left", "tab2").getView().findViewById(R.id.loadingLayout);
		idleUntil(() -> tab2.findViewById(R.id.tv_context).isShown());
		assertEquals("亲,信息未加载成功", text(tab2, R.id.tv_context));
	}
}
