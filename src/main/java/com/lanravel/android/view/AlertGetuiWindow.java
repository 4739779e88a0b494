/*
 * Popup showing an order's title, time and address with two buttons. A caller fills the texts,
 * registers a listener, then calls one of the show methods, which records the anchor view. Each
 * button passes that view, CONFIRM or CANCEL, and the PopupWindow to the listener, which has to
 * dismiss the popup itself because the buttons never do. Nothing is reported before show has run
 * or while no listener is set.
 */
package com.lanravel.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanravel.android.R;

public class AlertGetuiWindow {

	private PopupWindow dlpop;
	private Context context = null;
	private View openppw;
	private OnClickButtonListener onClickListener = null;
	private View onClickView = null;
	private TextView title;
	private TextView time;
	private TextView address;

	/**
	 * Numeric codes are 0, 1 and 3; toString returns the constant name.
	 */
	public enum ClickType {
		CONFIRM(0), CANCEL(1), UNKNOWN(3);
		private int type = 0;

		private ClickType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}

		public String toString() {
			return this.name();
		}
	};

	/**
	 * 得到实例对象
	 */
	public AlertGetuiWindow(Context context) {
		this.context = context;
		init();
	}

	/**
	 * 显示在指定View的里面
	 */
	public void show(View v, boolean isSetLocation, int offX, int offY) {
		this.onClickView = v;
		if (isSetLocation) {
			// Subtracting the measured height shifts the popup up so its bottom meets the anchor's
			// bottom; for a 300px-tall popup and offY 0, its top sits 300px above the anchor's
			// bottom edge.
			dlpop.showAsDropDown(v, offX, -openppw.getMeasuredHeight() + offY);
		} else {
			dlpop.showAsDropDown(v, offX, offY);
		}
	}

	/**
	 * 指定位置显示
	 */
	public void show(View v, int gravity, int offX, int offY) {
		this.onClickView = v;
		dlpop.showAtLocation(v, gravity, offX, offY);
	}

	private void init() {
		openppw = View.inflate(context, R.layout.getui_popwindows, null);
		title = (TextView) openppw.findViewById(R.id.title);
		time = (TextView) openppw.findViewById(R.id.time);
		address = (TextView) openppw.findViewById(R.id.address);
		// 设定高度
		openppw.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// The measure call just before this runs once, before any show, and is what gives
		// getMeasuredHeight a value for the isSetLocation case.
		dlpop = new PopupWindow(openppw, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 需要设置一下此参数，点击外边可消失
		dlpop.setFocusable(true);
		// 设置非PopupWindow区域不可触摸
		dlpop.setOutsideTouchable(false);
		// 设置点击menu以外其他地方以及返回键退出
		dlpop.setFocusable(true);
		// A background, even a transparent one, is needed for the focusable popup to close on the
		// back key.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		dlpop.setBackgroundDrawable(dw);

		TextView immediately = (TextView) openppw.findViewById(R.id.immediately);
		immediately.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != onClickListener && null != onClickView) onClickListener.onClick(onClickView, ClickType.CONFIRM, dlpop);
			}
		});
		TextView not_time = (TextView) openppw.findViewById(R.id.not_time);
		not_time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != onClickListener && null != onClickView) onClickListener.onClick(onClickView, ClickType.CANCEL, dlpop);
			}
		});

	}

	public void setTitle(String txt) {
		title.setText(txt);
	}

	public void setTime(String txt) {
		time.setText(txt);
	}

	public void setAddress(String txt) {
		address.setText(txt);
	}

	public void setOnClickListener(OnClickButtonListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public interface OnClickButtonListener {
		public void onClick(View v, ClickType type, PopupWindow dlpop);
	}

}
