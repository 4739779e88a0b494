/*
 * Thin static wrappers around the Umeng MobclickAgent analytics calls, each forwarding only while
 * the shared track flag is true. Callers report page lifecycle through onResume/onPause, one-off
 * events through the e overloads, and timed events by pairing eb with ee on the same event id.
 */
package com.lanravel.android.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class M {
	/**
	 * Global switch read on every call; setting it false turns every method here into a no-op
	 * without touching call sites.
	 */
	public static boolean track = true;

	public static void e(Context context, String eventId) {
		if (track) {
			MobclickAgent.onEvent(context, eventId);
		}
	}
	
	public static void onResume(Context context) {
		if (track) {
			MobclickAgent.onResume(context);
		}
	}
	public static void onPause(Context context) {
		if (track) {
			MobclickAgent.onPause(context);
		}
	}
	
	/**
	 * 根据eventId自定义label
	 * 
	 * @param context
	 * @param eventId
	 * @param label
	 *            子项的值
	 */
	public static void e(Context context, String eventId, String label) {
		if (track) {
			MobclickAgent.onEvent(context, eventId, label);
		}
	}

	/**
	 * 根据eventId自定义label
	 * 
	 * @param context
	 * @param eventId
	 * @param map
	 *            子项的键/值对
	 */
	public static void e(Context context, String eventId, HashMap<String, String> map) {
		if (track) {
			MobclickAgent.onEvent(context, eventId, map);
		}
	}

	public static void eb(Context context, String eventId) {
		if (track) {
			MobclickAgent.onEventBegin(context, eventId);
		}
	}

	/**
	 * Pass the same eventId given to eb so the begin and end calls pair up.
	 */
	public static void ee(Context context, String eventId) {
		if (track) {
			MobclickAgent.onEventEnd(context, eventId);
		}
	}
}
