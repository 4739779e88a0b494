/*
 * Wraps a BadgeView attached to a given view, built once in the constructor, and shows or hides it
 * only when its visibility would actually change.
 */
package com.lanravel.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.lanravel.android.view.BadgeView;

public class BadgeViewUtils {

	private BadgeView badge;
	

	public BadgeViewUtils(Context context, View view, String text,
			int TextSize, int postion) {
		// With no context, no view or empty text, no badge is built, so both showBadgeView and
		// hideBadgeView then do nothing.
		if (context == null || view == null || TextUtils.isEmpty(text)) {

		} else {
			badge = new BadgeView(context, view);
			badge.setBadgePosition(postion);
			badge.setTextSize(TextSize);
			badge.setText(text);

		}
	}

	public void showBadgeView() {
		if (badge != null) {
			if (!badge.isShown()) {
				badge.show();
			}
		}
	}
	public void hideBadgeView(){
		if (badge != null) {
			if (badge.isShown()) {
				badge.hide();
			}
		}
	}
}
