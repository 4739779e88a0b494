/*
 * Centered confirm dialog built on a PopupWindow over an Activity. show dims the activity window
 * to alpha 0.6 and the dismiss listener restores it to 1. Each button reports the view passed to
 * show with CONFIRM or CANCEL to the listener, then dismisses. On every dismissal the button
 * labels return to their defaults, so labels set through setSubmitName and setCancelName last one
 * showing, while title and message keep the last text set. setExtension and getExtension carry a
 * caller object with the dialog.
 */
package com.lanravel.android.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanravel.android.R;

public class AlertWindow {

	private TextView title = null;
	private TextView cancel = null;
	private TextView confirm = null;
	private TextView infor = null;
	private PopupWindow pw = null;
	private Activity context = null;
	private WindowManager.LayoutParams lp = null;
	private OnClickButtonListener onClickListener = null;
	private View onClickView = null;
	private Object obj = null;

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
	public AlertWindow(Activity context) {
		this.context = context;
		init();
	}

	/**
	 * 显示
	 */
	public void show(View v) {
		this.onClickView = v;
		// lp is the activity window's attributes object taken in init and changed in place; 0.6
		// dims the activity behind the popup.
		lp.alpha = 0.6f;
		context.getWindow().setAttributes(lp);
		pw.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	private void init() {
		// Kept so show and the dismiss listener change alpha on the same attributes object.
		lp = context.getWindow().getAttributes();
		View view = LayoutInflater.from(context).inflate(R.layout.delete_window_comm_layout, null);
		confirm = (TextView) view.findViewById(R.id.submit);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != onClickListener&&null != onClickView) onClickListener.onClick(onClickView, ClickType.CONFIRM);
				// Dismiss runs after the listener, so the listener still sees the dialog showing;
				// the dim is lifted later in onDismiss.
				pw.dismiss();
			}
		});
		cancel = (TextView) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != onClickListener&&null != onClickView) onClickListener.onClick(onClickView, ClickType.CANCEL);
				pw.dismiss();
			}
		});
		title = (TextView) view.findViewById(R.id.title);
		infor = (TextView) view.findViewById(R.id.infor);

		pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pw.setAnimationStyle(R.style.centerInCenterOutStyle);
		// A non-null background lets the focusable popup handle the back key and close.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setOutsideTouchable(false);
		pw.setFocusable(true);
		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				context.getWindow().setAttributes(lp);
				pw.dismiss();
				// Restores the default labels so the next showing starts with them unless new ones
				// are set.
				initButton();
			}
		});
	}

	public void setTitle(String title) {
		// Null or empty text keeps the previous title rather than clearing it; the same holds for
		// the other setters below.
		if(!TextUtils.isEmpty(title)){
			this.title.setText(title);
		}
	}

	public void setInfor(String infor) {
		if(!TextUtils.isEmpty(infor)){
			this.infor.setText(infor);
		}
	}

	
	/**
	 * The custom label lasts until the next dismissal, when initButton puts back the default text.
	 */
	public void setSubmitName(String name){
		if(!TextUtils.isEmpty(name)){
			confirm.setText(name);
		}
	}
	

	public void setCancelName(String name){
		if(!TextUtils.isEmpty(name)){
			cancel.setText(name);
		}
	}

	public void setOnClickListener(OnClickButtonListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public interface OnClickButtonListener {
		public void onClick(View v, ClickType type);
	}

	public Object getExtension(){
		return obj;
	}
	public void setExtension(Object obj){
		this.obj = obj;
	}

	private void initButton(){
		if(null!=confirm){confirm.setText("确定");}
		if(null!=cancel){cancel.setText("取消");}
	}
}
