/*
 * Activity base that adds itself to the application's activity list before calling super.onCreate
 * and removes itself in onDestroy. quit() in BaseFragMentActivity clears this list. GetuiWatcher
 * is redeclared abstract, so every concrete subclass must implement it.
 */
package com.lanravel.android.base;

import android.os.Bundle;

import com.lanravel.android.MyApplication;
import com.lanravel.android.bean.GetuiReceiverBean;

public abstract class BaseOpenGetuiFragMentActivity extends
		BaseGetuiFragMentActivity {
	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (app == null) {
			app = ((MyApplication) this.getApplication());
		}
		addActivity();
		super.onCreate(savedInstanceState);
	}

	public void addActivity() {
		app.getListActivity().add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (app != null) {
			app.getListActivity().remove(this);
		}
	}

	@Override
	public abstract void GetuiWatcher(GetuiReceiverBean getuiReceiverBean);
}
