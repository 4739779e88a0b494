/*
 * A red, rounded text badge. Its constructor rewires the view tree: the target moves into a new
 * FrameLayout placed at the target's old index with its old layout params, and the badge is added
 * above the target, hidden. show and hide toggle its visibility, and setBadgePosition sets its
 * gravity inside that frame.
 */
package com.lanravel.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 目标控件上的小红点：把目标包进 FrameLayout，角标叠在它上面，默认隐藏
 */
public class BadgeView extends TextView {

	/**
	 * Position codes for setBadgePosition. Any other value falls back to top-right.
	 */
	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;
	public static final int POSITION_CENTER = 5;

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		int h = dip(5), v = dip(1);
		setPadding(h, v, h, v);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(dip(8));
		setBackgroundDrawable(bg);
		// Sets FrameLayout params before the badge is added, so addView keeps its gravity.
		setBadgePosition(POSITION_TOP_RIGHT);
		setVisibility(View.GONE);

		// 用 FrameLayout 替换目标在父布局中的位置
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		// Reusing the index and layout params keeps the sibling order and the size the target had
		// in its parent.
		parent.addView(container, index, lp);
		container.addView(target);
		// Added after the target, so the badge draws on top of it.
		container.addView(this);
	}

	public void setBadgePosition(int position) {
		int gravity;
		switch (position) {
		case POSITION_TOP_LEFT:
			gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case POSITION_BOTTOM_LEFT:
			gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case POSITION_BOTTOM_RIGHT:
			gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case POSITION_CENTER:
			gravity = Gravity.CENTER;
			break;
		default:
			gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		}
		// Replaces the badge's layout params on each call; only gravity changes, and the size
		// stays wrap_content.
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/**
	 * 角标自身是否显示（不看窗口是否已附着）
	 */
	@Override
	public boolean isShown() {
		// Unlike View.isShown, this ignores whether the ancestors are visible.
		return getVisibility() == View.VISIBLE;
	}

	private int dip(float dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
}
