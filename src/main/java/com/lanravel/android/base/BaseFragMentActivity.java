/*
 * Base activity that hides the action bar on creation and keeps each instance in the application's
 * all-activities list from onCreate until onDestroy. It also hides the soft keyboard and shows or
 * dismisses one loading dialog, created on first use. quit() empties both activity lists held by
 * the application, opens the home screen and ends the process. The app field is assigned in
 * onCreate, so code using it must run after that.
 */
package com.lanravel.android.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanravel.android.MyApplication;
import com.lanravel.android.utils.M;
import com.lanravel.android.view.MyLoadingNowPageDialog;

public class BaseFragMentActivity extends SherlockFragmentActivity {

	// 等待框
	public MyLoadingNowPageDialog myLoadingNowPageDialog;

	/**
	 * Set in onCreate, so it stays null if onDestroy runs without a prior onCreate; the null check
	 * in onDestroy allows for that.
	 */
	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		if (app == null) {
			app = ((MyApplication) this.getApplication());
		}
		// Runs after super.onCreate and after app is assigned, because addAllActivity dereferences
		// app without a null check.
		addAllActivity();
	}

	public void addAllActivity() {
		app.getAllListActivity().add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (app != null) {
			app.getAllListActivity().remove(this);
		}
	}

	public void quit() {
		finish();
		MyApplication app = (MyApplication) getApplication();
		if (app != null) {
			// Each list is cleared only when it is non-null and non-empty; the size check just
			// skips clearing a list that is already empty.
			if (app.getListActivity() != null
					&& app.getListActivity().size() > 0) {
				app.getListActivity().clear();
			}
			if (app.getAllListActivity() != null
					&& app.getAllListActivity().size() > 0) {
				app.getAllListActivity().clear();
			}
		}

		// The home intent sends the user to the launcher before the process is killed on the
		// following lines.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());

		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		manager.killBackgroundProcesses(getPackageName());
	}

	/**
	 * 隐藏输入
	 * 
	 */
	public void hideInput() {
		// Does nothing when no view has focus or the focused view has no window token.
		if (getCurrentFocus() != null
				&& getCurrentFocus().getApplicationWindowToken() != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(
							getCurrentFocus().getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * dialog的关闭
	 */
	public void dialogDismiss() {
		// Stops the animation before dismissing; does nothing if the dialog was never created or
		// is already hidden.
		if (myLoadingNowPageDialog != null && myLoadingNowPageDialog.isShowing()) {
			myLoadingNowPageDialog.stopAnimation();
			myLoadingNowPageDialog.dismiss();
		}
	}

	/**
	 * dialog的显示
	 */
	public void dialogShow() {
		dialogShow(true);
	}

	/**
	 * dialog的显示
	 */
	public void dialogShow(boolean canceledOnTouchOutside) {
		// The dialog is created once per activity and then reused. The touch-outside flag and the
		// animation are set again on every call, and show() is skipped when the dialog is already
		// visible, so repeated calls do not stack dialogs.
		if (myLoadingNowPageDialog == null) {
			myLoadingNowPageDialog = new MyLoadingNowPageDialog(this);
		}
		myLoadingNowPageDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		myLoadingNowPageDialog.startAnimation();
		if (!myLoadingNowPageDialog.isShowing()) {
			myLoadingNowPageDialog.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		M.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		M.onPause(this);
	}

}
