/*
 * Lazily creates a shared instance and caches the system NotificationManager in static fields. The
 * Context-taking getInstance must run first, because the no-argument getInstance throws a
 * RuntimeException while no instance exists.
 */
package com.lanravel.android.utils;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationManagerUtils {
	static Context context;
	public static NotificationManagerUtils instance;
	public static NotificationManager mNotificationManager;
	public static String ns = Context.NOTIFICATION_SERVICE;

	/**
	 * Only the first call creates the instance; later calls with another context return that same
	 * instance and keep the manager already fetched.
	 */
	public static NotificationManagerUtils getInstance(Context context) {
		if (null == instance) {
			synchronized (NotificationManagerUtils.class) {
				instance = new NotificationManagerUtils(context);
			}
		}
		if (null == mNotificationManager) {
			synchronized (NotificationManagerUtils.class) {
				mNotificationManager = (NotificationManager) context.getSystemService(ns);
			}
		}
		return instance;
	}

	/**
	 * Overwrites the shared static context every time it runs, including when called directly
	 * rather than through getInstance.
	 */
	public NotificationManagerUtils(Context cxt) {
		context = cxt;
	}
	public static NotificationManagerUtils getInstance() {
		if(null==instance){
			throw new RuntimeException("httpUtil未实例化");
		}
		return instance;
	}

}
