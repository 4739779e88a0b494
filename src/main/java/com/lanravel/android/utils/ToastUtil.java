/*
 * Shows a toast centered on screen, short or long; both methods do nothing when the context is
 * null.
 */
package com.lanravel.android.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
	public static void showMidShort(Context context, String message) {
		if (null == context) return;
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		// Zero offsets put the toast exactly at the center instead of the default lower position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	public static void showMidLong(Context context, String message) {
		if (null == context) return;
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
