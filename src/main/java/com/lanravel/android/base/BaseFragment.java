/*
 * Base fragment that inflates a shared frame: a LoadingLayout that holds a LinearLayout with id
 * content. Subclasses add their page to that container through setContentView. It also wraps soft
 * keyboard show and hide calls and owns one loading dialog, created on first use and shown only
 * while the host activity is alive and not finishing. setContentView needs onCreateView to have
 * run first, because content and inflater are set there.
 */
package com.lanravel.android.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.lanravel.android.R;
import com.lanravel.android.bean.GetuiReceiverBean;
import com.lanravel.android.view.LoadingLayout;
import com.lanravel.android.view.MyLoadingNowPageDialog;

public class BaseFragment extends SherlockFragment {
	public MyLoadingNowPageDialog myLoadingNowPageDialog;
	public LoadingLayout loading = null;
	/**
	 * Container inside the loading frame that receives every view added by setContentView; it is
	 * null until onCreateView runs.
	 */
	private LinearLayout content = null;
	protected LayoutInflater inflater = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 加载底布局
		loading = (LoadingLayout) inflater.inflate(
				R.layout.base_fragment_layout, container, false);
		// Kept so that later setContentView calls can append to it; each call adds another child
		// instead of replacing the previous one.
		content = (LinearLayout) loading.findViewById(R.id.content);
		this.inflater = inflater;
		return loading;
	}

	/**
	 * 设置View
	 * 
	 * @param layoutResID
	 */
	public void setContentView(int layoutResID) {
		// A value of -1 means no layout, and the call is ignored.
		if (layoutResID != -1) {
			// Inflated with no parent, so the layout root's own params are dropped and the
			// MATCH_PARENT params below are used instead.
			View v = inflater.inflate(layoutResID, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			content.addView(v, params);
		}
	}

	/**
	 * 录入数据view
	 * 
	 * @param view
	 */
	public void setContentView(View view) {
		if (view != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			content.addView(view, params);
		}

	}

	/**
	 * (隐藏软键盘) 隐藏进入页面就唤起的软键盘(也可放在别的地方上使用)
	 */
	public void hideInput(View myview) {
		// The fragment must be attached, because getActivity() is dereferenced here without a
		// check.
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(myview.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}

	/**
	 * (开启软键盘) 开启软键盘
	 */
	public void showInput(View myview) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(myview, InputMethodManager.RESULT_UNCHANGED_SHOWN);
	} // end showInput()

	/**
	 * (隐藏软键盘) 隐藏软键盘
	 */
	public void hideInput() {
		// Returns early when the fragment is detached from its activity or nothing has focus, so
		// the call has no effect in those cases.
		if (getActivity() == null || getActivity().getCurrentFocus() == null) {
			return;
		}
		if (getActivity().getCurrentFocus().getWindowToken() != null) {
			((InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getActivity().getCurrentFocus()
							.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	} // end hideInput()

	/**
	 * (默认开启软键盘) 开启软键盘
	 */
	public void showInput() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, so calling this while the keyboard is already
		// open hides it.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	} // end showInput()

	/**
	 * dialog的显示
	 */
	public void dialogShow() {
		dialogShow(true);
	}

	/**
	 * dialog的关闭
	 */
	public void dialogDismiss() {
		if (myLoadingNowPageDialog != null && myLoadingNowPageDialog.isShowing()) {
			myLoadingNowPageDialog.stopAnimation();
			myLoadingNowPageDialog.dismiss();
		}
	}

	/**
	 * dialog的显示
	 */
	public void dialogShow(boolean canceledOnTouchOutside) {
		if (myLoadingNowPageDialog == null) {
			// Built from the current host activity and reused on later calls.
			myLoadingNowPageDialog = new MyLoadingNowPageDialog(getActivity());
		}
		myLoadingNowPageDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		myLoadingNowPageDialog.startAnimation();
		// show() is skipped when the fragment is detached or the activity is finishing, but the
		// animation has already been started above.
		if (!myLoadingNowPageDialog.isShowing() && getActivity() != null
				&& !getActivity().isFinishing()) {
			myLoadingNowPageDialog.show();
		}
	}

	/**
	 * Empty by default; subclasses override it to react to a received GetuiReceiverBean.
	 */
	public void open(GetuiReceiverBean json2obj){
		
	}
}
