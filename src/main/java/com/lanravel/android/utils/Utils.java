/*
 * Static helpers used across the app: API URLs built from Config, a custom centred toast,
 * SharedPreferences access, system queries, text checks, image decoding and compression, and the
 * push-order popup. The popup helpers pair with GetuiPushReceiver. openGeTuiPopWindow builds an
 * AlertGetuiWindow whose buttons call QiangUtils, and nowShowGeTuiWindows consumes, only once, the
 * extras a push notification placed on the activity's intent.
 */
package com.lanravel.android.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravel.android.MyApplication;
import com.lanravel.android.base.BaseFragment;
import com.lanravel.android.bean.Config;
import com.lanravel.android.bean.Extras;
import com.lanravel.android.bean.GetuiReceiverBean;
import com.lanravel.android.interfaces.CallBackAlertGeTuiWindows;
import com.lanravel.android.view.AlertGetuiWindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class Utils {

	// ---------------- 接口地址 ----------------

	public static String getUrl(String path) {
		// Every URL builder here appends Config.suffix last, and only when Config.debug is true.
		return Config.url + path + (Config.debug ? Config.suffix : "");
	}

	/**
	 * 订单操作地址: orders/{orderId}/{action}
	 */
	public static String getQiangUrl(String orderId, String action) {
		// orderId and action are joined without URL encoding, so they must already be safe for use
		// in a path.
		return Config.url + "orders/" + orderId + "/" + action + (Config.debug ? Config.suffix : "");
	}

	/**
	 * 已量房详情: orders/measured/{orderId}/{show}
	 */
	public static String getMeasured(String orderId, String show) {
		return Config.url + "orders/measured/" + orderId + "/" + show + (Config.debug ? Config.suffix : "");
	}

	/**
	 * 在建工地详情: orders/construction/{orderId}/{show}
	 */
	public static String getConstruction(String orderId, String show) {
		return Config.url + "orders/construction/" + orderId + "/" + show + (Config.debug ? Config.suffix : "");
	}

	// ---------------- 提示 ----------------

	/**
	 * 带图标的居中提示
	 */
	public static void showToast(Context context, int resId, String text, int duration) {
		// A null context makes this a no-op.
		if (null == context) return;
		// makeText supplies a Toast with the duration; its default view is replaced by setView
		// below.
		Toast toast = Toast.makeText(context, text, duration);
		LinearLayout view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setGravity(Gravity.CENTER);
		int padding = dip2px(context, 15);
		view.setPadding(padding, padding, padding, padding);
		GradientDrawable bg = new GradientDrawable();
		// The alpha byte 0xcc is about 80% opacity, giving translucent black.
		bg.setColor(0xcc000000);
		bg.setCornerRadius(dip2px(context, 8));
		view.setBackgroundDrawable(bg);
		ImageView icon = new ImageView(context);
		icon.setImageResource(resId);
		view.addView(icon);
		TextView tv = new TextView(context);
		// Giving the text view the stock message ID lets Toast.setText still find it in this
		// custom layout.
		tv.setId(android.R.id.message);
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, dip2px(context, 8), 0, 0);
		view.addView(tv);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	// ---------------- SharedPreferences ----------------

	public static String getStringSharedPreferences(Context context, String file, String key, String defValue) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static boolean saveStringSharedPreferences(Context context, String file, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

	public static boolean getBooleanSharedPreferences(Context context, String file, String key, boolean defValue) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	public static boolean saveBooleanSharedPreferences(Context context, String file, String key, boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	// ---------------- 系统 ----------------

	/**
	 * 本应用任务栈顶的Activity类名，没有时返回""
	 */
	public static String getTopActivity(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// From Android 5.0 on, getRunningTasks reports only the caller's own tasks, which is
		// enough to find this app's top activity.
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return "";
		}
		return tasks.get(0).topActivity.getClassName();
	}

	/**
	 * 打开拨号界面
	 */
	public static void callNumber(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		// A context that is not an Activity has no task to start into, so NEW_TASK is added;
		// without it, startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 then truncating rounds to the nearest integer: 15dp at density 1.5 gives 22.5
		// + 0.5 = 23.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Uses scaledDensity, so the user's font-size setting is included.
		return (int) (spValue * fontScale + 0.5f);
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * 请求头里的客户端信息: 包名/版本 (Android 版本; 机型)
	 */
	public static String getHeaderInfo(Context context) {
		// Stays empty if the package lookup fails, leaving nothing between "/" and " (Android".
		String version = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result looks like "com.example/1.2 (Android 9; Pixel)".
		return context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	// ---------------- 文字校验 ----------------

	public static boolean isNumeric(String str) {
		// Accepts only ASCII digits, at least one of them. The empty string gives false, and null
		// throws NullPointerException.
		return str.matches("[0-9]+");
	}

	/**
	 * 是否汉字
	 */
	public static boolean isChinese(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		// Checks only blocks inside the BMP; a single char cannot hold the supplementary CJK
		// extensions.
		return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
	}

	// ---------------- 图片与存储 ----------------

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 应用外部存储下的目录，以分隔符结尾
	 */
	public static String getImagePath(String name) {
		// Expects external storage to be mounted (see hasSDCard), because getExternalFilesDir
		// returns null otherwise. The subdirectory path is only built here, not created.
		File dir = MyApplication.getInstance().getExternalFilesDir(null);
		return dir.getAbsolutePath() + File.separator + name + File.separator;
	}

	/**
	 * 按比例缩小读取照片，长边不超过1280
	 */
	public static Bitmap revitionImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample until the long side fits. A 4000 px side tries 1 (4000), then 2
		// (2000), and stops at 4 (1000). For an unreadable file the sizes are -1, so the loop does
		// not run and decodeFile returns null.
		while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * JPEG压缩到不超过 kb
	 */
	public static byte[] compressImageToByte(Bitmap bitmap, int kb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Steps quality down by 10 from 100 while the output exceeds kb*1024 bytes, stopping at
		// 10, so the result can still be over the limit. With kb=100 the limit is 102400 bytes.
		while (out.size() > kb * 1024 && quality > 10) {
			quality -= 10;
			// reset discards the previous attempt, so only the last compression is returned.
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		return out.toByteArray();
	}

	/**
	 * 删除目录里的内容，保留目录本身
	 */
	public static void deleteDirContent(File dir) {
		File[] files = dir.listFiles();
		if (files == null) return;
		for (File f : files) {
			// Subdirectories are emptied first because File.delete fails on a directory that is
			// not empty. The results of delete are not checked.
			if (f.isDirectory()) {
				deleteDirContent(f);
			}
			f.delete();
		}
	}

	// ---------------- 推送弹窗 ----------------

	/**
	 * 生成推送订单弹窗：立即抢单 / 暂不
	 */
	public static AlertGetuiWindow openGeTuiPopWindow(Context context, final BaseFragment fragment,
			GetuiReceiverBean bean, final CallBackAlertGeTuiWindows cbagw) {
		AlertGetuiWindow agw = new AlertGetuiWindow(context);
		// Null data or null extras leave those window fields unset instead of throwing.
		final Extras extras = bean.data == null ? null : bean.data.extras;
		if (extras != null) {
			agw.setTitle(extras.title);
			agw.setTime(extras.measure_date);
		}
		if (bean.data != null) {
			agw.setAddress(bean.data.address);
		}
		agw.setOnClickListener(new AlertGetuiWindow.OnClickButtonListener() {

			@Override
			public void onClick(View v, AlertGetuiWindow.ClickType type, PopupWindow dlpop) {
				// Read at click time. It is null when the push had no extras.
				String orderId = extras == null ? null : extras.orderId;
				if (type == AlertGetuiWindow.ClickType.CONFIRM) {
					// Only the confirm path receives cbagw; the cancel path gets no callback.
					new QiangUtils().submit(dlpop, fragment, orderId, cbagw);
				} else if (type == AlertGetuiWindow.ClickType.CANCEL) {
					new QiangUtils().cancal(dlpop, fragment, orderId);
				}
			}
		});
		return agw;
	}

	/**
	 * 从通知进入时（intent 带 isOpenPopWIndows / geTuiObj）交给 fragment 的 open 弹一次推送窗口，然后清掉
	 */
	public static void nowShowGeTuiWindows(Activity activity, final BaseFragment fragment, final View anchor) {
		if (activity == null || activity.getIntent() == null) return;
		Intent intent = activity.getIntent();
		if (!intent.getBooleanExtra(Config.isOpenPopWIndows, false)) return;
		final GetuiReceiverBean bean = (GetuiReceiverBean) intent.getSerializableExtra(Config.geTuiObj);
		// Removed before the popup is shown, so a later call with the same intent returns early.
		intent.removeExtra(Config.isOpenPopWIndows);
		intent.removeExtra(Config.geTuiObj);
		if (bean == null) return;
		// 窗口附着后再交给 open
		anchor.post(new Runnable() {
			@Override
			public void run() {
				fragment.open(bean);
			}
		});
	}
}
