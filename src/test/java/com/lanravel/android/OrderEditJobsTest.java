/*
 * Checks the order edit screen under Robolectric against the stub server, with DESIGNER logged in
 * before every test. The tests cover loading an order, the room-type wheels in a popup, the list
 * pickers that answer through activity results, submitting and reloading, and the address picker
 * with its paged list. Pickers are separate activities: pick and the address test build them from
 * the started intent and pass the result back with receiveResult. drag and pull feed raw touch
 * events to WheelView and to the pull-to-refresh list.
 */
package com.lanravel.android;

import static com.lanravel.android.WaitRoomJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanravel.android.activity.HouseAddressActivity;
import com.lanravel.android.activity.HouseDecorateTypeActivity;
import com.lanravel.android.activity.HouseLevelActivity;
import com.lanravel.android.activity.HouseTypeActivity;
import com.lanravel.android.activity.OrderInfoEditActivity;
import com.lanravel.android.activity.WaitRoomActivity;
import com.lanravel.android.bean.Config;
import com.lanravel.android.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The order edit, its pickers and HouseTypeActivity; the address picker. */
public class OrderEditJobsTest extends AppTestCase {

	@Before
	public void loggedIn() throws Exception {
		login();
	}

	private OrderInfoEditActivity edit(Intent intent) throws Exception {
		OrderInfoEditActivity a = Robolectric.buildActivity(OrderInfoEditActivity.class, intent).setup().get();
		// The tel field fills only once the order's details reply has arrived, so text in it marks
		// the screen as ready.
		idleUntil(() -> text(a, R.id.tel).length() > 0);
		return a;
	}

	private OrderInfoEditActivity edit(String orderId) throws Exception {
		return edit(WaitRoomJobsTest.orderIntent(app, OrderInfoEditActivity.class, orderId));
	}

	/** A finger on the view: down at y 100, one move to y, up. */
	private static void drag(View v, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		// A single move event, so a WheelView adds the whole distance y - 100 at once and steps by
		// the rounded number of items; -20 means 120 px up.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, y, 0));
	}

	/** Taps row i of the started picker and hands its result back to the screen that asked. */
	private static void pick(Activity from, Class<? extends Activity> screen, int i) {
		// Takes the started intent off the queue and checks that it targets the expected picker.
		Intent ask = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), ask.getComponent().getClassName());
		Activity picker = Robolectric.buildActivity(screen, ask).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.listview);
		list.performItemClick(null, i, i);
		assertTrue(picker.isFinishing());
		// Passes the picker's code and intent back to the asking screen, as a return from the
		// picker would.
		shadowOf(from).receiveResult(ask, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Scrolls the list to its end (or top) and drags the finger up (or down) by 200 px. */
	private static void pull(PullToRefreshListView ptr, boolean up) {
		ListView list = ptr.getRefreshableView();
		// For a pull up, jumps to the last row so the list sits at its end.
		if (up)
			list.setSelection(list.getCount() - 1);
		// For a pull down, scrolls up by half a height, at most 20 times, until the first row is
		// at the top and fully shown.
		for (int i = 0; i < 20 && !up && (list.getFirstVisiblePosition() > 0 || list.getChildAt(0).getTop() < 0); i++)
			list.scrollListBy(-list.getHeight() / 2);
		// Lets the list settle its layout before the drag.
		shadowOf(Looper.getMainLooper()).idle();
		// Up drags from 100 to -100 and down from 100 to 300, 200 px either way.
		drag(ptr, up ? -100 : 300);
	}

	@Test
	public void editFormFromWaitRoomTurnsWheelsSubmitsAndClosesBothScreens() throws Exception {
		WaitRoomJobsTest.withCamera();
		// Order 10013 reached through the wait room: a photo and then the next button start the
		// edit screen, and the same intent reopens it after the submit.
		WaitRoomActivity room = WaitRoomJobsTest.open(app, "10013").get();
		WaitRoomJobsTest.takePhoto(room);
		room.findViewById(R.id.btNext_click).performClick();
		idleUntil(() -> shadowOf(room).peekNextStartedActivity() != null);
		Intent intent = shadowOf(room).getNextStartedActivity();
		OrderInfoEditActivity a = edit(intent);
		assertEquals("李伟", text(a, R.id.name));
		assertEquals("2室2厅", text(a, R.id.type));
		assertEquals("61", text(a, R.id.area_txt));

		a.findViewById(R.id.type).performClick();
		// The type field opens a popup holding both wheels; getLatestPopupWindow gives the newest
		// popup shown.
		PopupWindow wheels = shadowOf(app).getLatestPopupWindow();
		drag(wheels.getContentView().findViewById(R.id.wheelhouse_room), -20);
		drag(wheels.getContentView().findViewById(R.id.wheelhouse_livingroom), 60);
		// Submit closes the popup and writes the items of both wheels into the type field.
		wheels.getContentView().findViewById(R.id.submit).performClick();
		assertFalse(wheels.isShowing());
		assertEquals("3室1厅", text(a, R.id.type));
		((EditText) a.findViewById(R.id.area_txt)).setText("88");

		a.findViewById(R.id.btComment).performClick();
		// The submit reply opens another popup, so a popup other than the wheels' one marks its
		// arrival.
		idleUntil(() -> shadowOf(app).getLatestPopupWindow() != wheels);
		View done = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("提交成功", ((TextView) done.findViewById(R.id.commit_success_text)).getText().toString());
		done.findViewById(R.id.bt_confirm).performClick();
		// Confirming closes the edit screen and also the wait room that led to it.
		assertTrue(a.isFinishing());
		assertTrue(room.isFinishing());

		// Reopening loads from the server, which shows that the type and area were saved.
		OrderInfoEditActivity again = edit(intent);
		assertEquals("3室1厅", text(again, R.id.type));
		assertEquals("88", text(again, R.id.area_txt));
	}

	/**
	 * Covers the name filter, the level and decoration pickers, results under another picker's
	 * code, cancel on the wheels, and a submit after only the room wheel has turned.
	 */
	@Test
	public void nameIsChineseOnlyPickersAnswerWithTheirCodesAndOneTurnedWheelSendsOneCount() throws Exception {
		send("POST", "orders/10015/order-manage/bound-modification", "name=陈a勇"); // the letter alone goes
		OrderInfoEditActivity a = edit("10015");
		EditText name = (EditText) a.findViewById(R.id.name);
		// The letter saved on the server is dropped when the order loads.
		assertEquals("陈勇", name.getText().toString());
		name.setSelection(name.length());
		// Appended at the cursor, the letter is refused and a toast is shown.
		name.append("a");
		assertEquals("陈勇", name.getText().toString());
		assertEquals("只允许输入汉字", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.level).performClick();
		pick(a, HouseLevelActivity.class, 2);
		assertEquals("精装", text(a, R.id.level));
		a.findViewById(R.id.decorateType).performClick();
		pick(a, HouseDecorateTypeActivity.class, 3);
		assertEquals("工装", text(a, R.id.decorateType));
		// An answer under another picker's code is ignored; HouseTypeActivity answers with 22.
		String address = text(a, R.id.address);
		a.findViewById(R.id.address).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 33,
				new Intent().putExtra(Config.forResultString, "精装"));
		assertEquals(address, text(a, R.id.address));
		Activity rooms = Robolectric.buildActivity(HouseTypeActivity.class).setup().get();
		((ListView) rooms.findViewById(R.id.listview)).performItemClick(null, 2, 2);
		assertEquals(22, shadowOf(rooms).getResultCode());
		assertEquals("三室", shadowOf(rooms).getResultIntent().getStringExtra(Config.forResultString));

		// 取消 changes nothing; with only the room wheel turned, ting is not sent.
		a.findViewById(R.id.type).performClick();
		PopupWindow wheels = shadowOf(app).getLatestPopupWindow();
		wheels.getContentView().findViewById(R.id.cancel).performClick();
		assertFalse(wheels.isShowing());
		assertEquals("4室2厅", text(a, R.id.type));
		a.findViewById(R.id.type).performClick();
		wheels = shadowOf(app).getLatestPopupWindow();
		drag(wheels.getContentView().findViewById(R.id.wheelhouse_room), 60);
		wheels.getContentView().findViewById(R.id.submit).performClick();
		assertEquals("1室", text(a, R.id.type));
		a.findViewById(R.id.btComment).performClick();
		// A final copy of the popup, because the lambda below cannot capture wheels, which is
		// reassigned.
		PopupWindow last = wheels;
		idleUntil(() -> shadowOf(app).getLatestPopupWindow() != last);

		OrderInfoEditActivity again = edit("10015");
		// The living-room count is still 2 from the server, which shows that the submit sent only
		// the room count.
		assertEquals("1室2厅", text(again, R.id.type));
		assertEquals("精装", text(again, R.id.level));
		assertEquals("工装", text(again, R.id.decorateType));
	}

	/**
	 * The address picker lists nearby estates after a header row, puts the tapped one in its field
	 * and returns that field's trimmed text.
	 */
	@Test
	public void addressPickerListsNearbyEstatesAndReturnsTheTappedOneTrimmed() throws Exception {
		OrderInfoEditActivity a = edit("10015");
		a.findViewById(R.id.address).performClick();
		Intent ask = shadowOf(a).getNextStartedActivity();
		HouseAddressActivity h = Robolectric.buildActivity(HouseAddressActivity.class, ask).setup().get();
		ListView list = ((PullToRefreshListView) h.findViewById(R.id.ptrfealv)).getRefreshableView();
		// Eleven entries: the header row plus a page of ten.
		idleUntil(() -> list.getCount() == 11);
		String nearest = "北京市东城区东华门大街12号东华门小区";
		assertEquals(nearest, list.getItemAtPosition(1));
		list.performItemClick(null, 1, 1);
		EditText field = (EditText) h.findViewById(R.id.address_select);
		assertEquals(nearest, field.getText().toString());
		// Spaces at both ends, to show that they are trimmed from the returned text.
		field.setText(" " + nearest + "3幢  ");
		h.findViewById(R.id.btsubmit).performClick();
		assertTrue(h.isFinishing());
		// Passes code 11, which the edit screen accepts for an address, together with the picker's
		// result intent.
		shadowOf(a).receiveResult(ask, 11, shadowOf(h).getResultIntent());
		assertEquals(nearest + "3幢", text(a, R.id.address));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "xhdpi")
	public void poiPagesComeOnPullUpUntilTheLastAndPullDownStartsOver() throws Exception {
		HouseAddressActivity h = Robolectric.buildActivity(HouseAddressActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) h.findViewById(R.id.ptrfealv);
		ListView list = ptr.getRefreshableView();
		idleUntil(() -> list.getCount() == 11);
		assertEquals(20, ((TextView) list.getChildAt(1)).getTextSize(), 0.5); // 10 sp at xhdpi
		// A first page of ten leaves more to load.
		assertFalse(ptr.isLastPage());
		pull(ptr, true);
		idleUntil(() -> list.getCount() == 21);
		pull(ptr, true);
		// Ten more rows, then a last page of two: 23 entries with the header.
		idleUntil(() -> list.getCount() == 23);
		assertTrue(ptr.isLastPage());
		pull(ptr, true);
		// At the last page a pull up starts no request, so one idle is enough to see the count
		// unchanged.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(23, list.getCount());
		pull(ptr, false);
		// Pulling down reloads from the first page, replacing the rows and clearing the last-page
		// flag.
		idleUntil(() -> list.getCount() == 11);
		assertFalse(ptr.isLastPage());
	}
}
