package com.lanravel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanravel.android.activity.OrderInfoEditActivity;
import com.lanravel.android.activity.WaitRoomActivity;
import com.lanravel.android.bean.Config;
import com.lanravel.android.bean.Items;
import com.lanravel.android.utils.DataTempSaveUtils;
import com.lanravel.android.utils.Utils;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The wait room of a bound order (status 1): fail report, photo sign-in, on to the edit screen. */
public class WaitRoomJobsTest extends AppTestCase {

	@Before
	public void loggedInWithCamera() throws Exception {
		login();
		withCamera();
	}

	/** Storage mounted, and the media provider that the platform asks to scan a camera's file output. */
	static void withCamera() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** Scans a file (target SDK below 30) by handing its URI back. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The intent a tab 1 row makes for an order: the row's item in Config.bundle. */
	static Intent orderIntent(Context app, Class<?> screen, String orderId) {
		Items items = new Items();
		items.order_id = orderId;
		items.status = 1;
		items.address = "杭州市滨江区江南大道";
		items.measure_date = "2015-06-16 15:00";
		Bundle bundle = new Bundle();
		bundle.putSerializable(Config.items, items);
		return new Intent(app, screen).putExtra(Config.bundle, bundle);
	}

	static ActivityController<WaitRoomActivity> open(Context app, String orderId) {
		return Robolectric.buildActivity(WaitRoomActivity.class,
				orderIntent(app, WaitRoomActivity.class, orderId)).setup();
	}

	/** Taps the camera button and plays the camera: a JPEG written where asked, result OK. */
	static File takePhoto(WaitRoomActivity a) throws Exception {
		a.findViewById(R.id.openCamera).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(new File(Utils.getImagePath(".temp")), photo.getParentFile());
		ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		return photo;
	}

	/** The camera button shows the 4:3 photo instead of its square picture. */
	private static boolean showsPhoto(Activity a) {
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.openCamera)).getDrawable()).getBitmap();
		return b.getWidth() * 3 == b.getHeight() * 4;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void photoSignInUploadsAndOpensEditScreenAndSecondVisitGoesStraightOn() throws Exception {
		ActivityController<WaitRoomActivity> c = open(app, "10015");
		WaitRoomActivity a = c.get();
		assertEquals("2015-06-16 15:00", text(a, R.id.time));
		assertEquals("杭州市滨江区江南大道", text(a, R.id.address));

		File photo = takePhoto(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.btNext_click).getVisibility());
		idleUntil(() -> showsPhoto(a));
		a.findViewById(R.id.btNext_click).performClick();
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("上传成功!", ShadowToast.getTextOfLatestToast());
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderInfoEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("10015", ((Items) edit.getBundleExtra(Config.bundle).getSerializable(Config.items)).order_id);
		assertTrue(DataTempSaveUtils.getInstance(app).isPullToRefreshTab1);
		assertTrue(DataTempSaveUtils.getInstance(app).isPullToRefreshTab2);

		c.pause().stop().destroy();
		assertFalse(photo.exists());

		WaitRoomActivity again = open(app, "10015").get();
		idleUntil(() -> showsPhoto(again));
		assertEquals(View.VISIBLE, again.findViewById(R.id.btNext_click).getVisibility());
		again.findViewById(R.id.btNext_click).performClick();
		assertEquals(OrderInfoEditActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failNeedsAReasonAndANextAfterAnUploadOnlyRetriesTheSignIn() throws Exception {
		WaitRoomActivity a = open(app, "10015").get();
		View overlay = ((ViewGroup) a.findViewById(R.id.loadingLayout)).getChildAt(0);
		idleUntil(() -> overlay.getVisibility() == View.GONE);
		a.findViewById(R.id.liangfang_fail).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		RadioGroup reasons = (RadioGroup) pop.getContentView().findViewById(R.id.fail_why_list);
		assertEquals(5, reasons.getChildCount());
		View submit = pop.getContentView().findViewById(R.id.comment);
		submit.performClick();
		assertEquals("请选择失败原因", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < reasons.getChildCount(); i++)
			if ("地址有误".equals(((TextView) reasons.getChildAt(i)).getText().toString()))
				reasons.getChildAt(i).performClick();
		submit.performClick();
		idleUntil(() -> !pop.isShowing());
		assertEquals("已提交量房失败", ShadowToast.getTextOfLatestToast());

		// A cancelled camera changes nothing.
		a.findViewById(R.id.openCamera).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, a.findViewById(R.id.btNext_click).getVisibility());

		// The failed order refuses the sign-in after the upload; Next then skips token and upload.
		takePhoto(a);
		a.findViewById(R.id.btNext_click).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		idleUntil(() -> "该订单不在待量房状态".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
		a.findViewById(R.id.btNext_click).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		idleUntil(() -> "该订单不在待量房状态".equals(ShadowToast.getTextOfLatestToast()));
	}
}
