// Stand-in for the Umeng update SDK, which no registry serves: records what it is given in calls, checks for no update.
package com.umeng.update;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UmengUpdateAgent {
	/** Every call as "method:arguments", oldest first; tests read and clear it. */
	public static final List<String> calls = new ArrayList<>();

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		calls.add("setUpdateOnlyWifi:" + onlyWifi);
	}

	public static void update(Context context) {
		calls.add("update:" + context.getClass().getSimpleName());
	}
}
