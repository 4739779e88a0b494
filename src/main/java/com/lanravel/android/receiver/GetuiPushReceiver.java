/*
 * Handles a pass-through push broadcast in a fixed order: decode the payload, cache the raw JSON
 * keyed by order ID, bump the unread count, then hand the bean to every push-aware activity
 * registered in MyApplication. The top activity's class name decides whether a system notification
 * is posted as well. That notification puts the bean on MainActivity's intent, where
 * Utils.nowShowGeTuiWindows reads it back and shows the order popup once.
 */
package com.lanravel.android.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanravel.android.MyApplication;
import com.lanravel.android.activity.MainActivity;
import com.lanravel.android.base.BaseGetuiFragMentActivity;
import com.lanravel.android.bean.Config;
import com.lanravel.android.bean.GeTuiDbCacheBean;
import com.lanravel.android.bean.GetuiReceiverBean;
import com.lanravel.android.utils.GeTuiCacheDBUtils;
import com.lanravel.android.utils.GetTuiInfoNumUtils;
import com.lanravel.android.utils.NotificationManagerUtils;
import com.lanravel.android.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 推送透传消息：extra "payload" 为 GetuiReceiverBean 的 JSON(UTF-8)。
 * 存缓存、计数加一、通知各推送页面；没有推送页面在最上面时发通知，点开 MainActivity 弹窗。
 */
public class GetuiPushReceiver extends BroadcastReceiver {

	/**
	 * On Android 8.0 and later, notify creates this channel every time; creating a channel with an
	 * existing ID does not reset the user's settings for it.
	 */
	private static final String CHANNEL_ID = "getui_push";

	@Override
	public void onReceive(Context context, Intent intent) {
		byte[] payload = intent.getByteArrayExtra("payload");
		if (payload == null) return;
		String json = new String(payload, StandardCharsets.UTF_8);
		// Gson returns null for empty text, which the next check drops. Malformed JSON throws
		// JsonSyntaxException out of onReceive.
		GetuiReceiverBean bean = new Gson().fromJson(json, GetuiReceiverBean.class);
		// Everything below reads bean.data, so a message without data is dropped before anything
		// is cached or counted.
		if (bean == null || bean.data == null) return;

		// One timestamp is used as the cache time, the fallback cache key and the notification ID.
		long now = System.currentTimeMillis();
		String orderId = bean.data.extras == null ? null : bean.data.extras.orderId;
		// With an order ID as the key, a repeated push for the same order replaces the earlier
		// row. Without one, the decimal millisecond time becomes the key, so each such push gets
		// its own row.
		GeTuiCacheDBUtils.createOrUpdate(context,
				new GeTuiDbCacheBean(TextUtils.isEmpty(orderId) ? String.valueOf(now) : orderId, json, now));
		GetTuiInfoNumUtils.upDateNum(context, 1);

		// 复制一份再遍历，回调里可能增删页面
		List<BaseGetuiFragMentActivity> activities = new ArrayList<BaseGetuiFragMentActivity>(
				MyApplication.getInstance().getListActivity());
		// Read once before the loop. When no task is found, this returns an empty string, which
		// matches no class name, so the notification is posted.
		String top = Utils.getTopActivity(context);
		boolean onTop = false;
		for (BaseGetuiFragMentActivity activity : activities) {
			activity.GetuiWatcher(bean);
			// Compared by fully qualified class name, which is what getTopActivity returns. Every
			// watcher still receives the bean; the match only suppresses the notification.
			if (activity.getClass().getName().equals(top)) {
				onTop = true;
			}
		}
		if (!onTop) {
			notify(context, bean, now);
		}
	}

	/**
	 * 通知栏提醒，点击打开 MainActivity 并弹出推送窗口
	 */
	private void notify(Context context, GetuiReceiverBean bean, long now) {
		// The return value is discarded; the static mNotificationManager is read directly on the
		// next line.
		NotificationManagerUtils.getInstance(context);
		NotificationManager manager = NotificationManagerUtils.mNotificationManager;
		// Casting to int keeps only the low 32 bits of the time, so the ID may be negative. The
		// same value is the PendingIntent request code, which keeps FLAG_UPDATE_CURRENT from
		// overwriting the extras of earlier notifications.
		int id = (int) now;

		Intent open = new Intent(context, MainActivity.class);
		// NEW_TASK is needed to start an activity from outside an Activity context. CLEAR_TOP with
		// SINGLE_TOP reuses a running MainActivity and delivers the intent to onNewIntent instead
		// of creating another instance.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		open.putExtra(Config.isOpenPopWIndows, true);
		// Stored as a Serializable extra; nowShowGeTuiWindows reads it back with
		// getSerializableExtra.
		open.putExtra(Config.geTuiObj, bean);
		// FLAG_IMMUTABLE is required when targeting Android 12 or later.
		PendingIntent pi = PendingIntent.getActivity(context, id, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder;
		// Notification channels exist only from API 26; older versions use the builder without a
		// channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					Utils.getAppName(context), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		String title = bean.data.extras == null ? null : bean.data.extras.title;
		String body = bean.data.extras == null ? null : bean.data.extras.body;
		// An empty or missing title falls back to the app label, and an empty or missing body
		// falls back to the address.
		builder.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(TextUtils.isEmpty(title) ? Utils.getAppName(context) : title)
				.setContentText(TextUtils.isEmpty(body) ? bean.data.address : body)
				.setContentIntent(pi)
				.setAutoCancel(true);
		manager.notify(id, builder.build());
	}
}
