// Stand-in for the Umeng analytics SDK, which no registry serves: records what it is given in calls, does nothing else.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
	/** Every call as "method:arguments", oldest first; tests read and clear it. */
	public static final List<String> calls = new ArrayList<>();

	public static void setDebugMode(boolean debug) {
		calls.add("setDebugMode:" + debug);
	}

	public static void openActivityDurationTrack(boolean track) {
		calls.add("openActivityDurationTrack:" + track);
	}

	public static void updateOnlineConfig(Context context) {
		calls.add("updateOnlineConfig");
	}

	public static void onEvent(Context context, String eventId) {
		calls.add("onEvent:" + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		calls.add("onEvent:" + eventId + ":" + label);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		calls.add("onEvent:" + eventId + ":" + map);
	}

	public static void onEventBegin(Context context, String eventId) {
		calls.add("onEventBegin:" + eventId);
	}

	public static void onEventEnd(Context context, String eventId) {
		calls.add("onEventEnd:" + eventId);
	}

	public static void onResume(Context context) {
		calls.add("onResume:" + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		calls.add("onPause:" + context.getClass().getSimpleName());
	}
}
