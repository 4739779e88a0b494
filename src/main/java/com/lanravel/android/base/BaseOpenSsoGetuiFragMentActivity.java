/*
 * Activity base that adds itself to the application's activity list and removes itself in
 * onDestroy. The two-argument onCreate passes an empty tag to the three-argument form. That form
 * runs the superclass onCreate and then hands the bundle, fragment and tag to SsoUtis.Sso.
 * GetuiWatcher stays abstract for subclasses.
 */
package com.lanravel.android.base;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.lanravel.android.MyApplication;
import com.lanravel.android.R;
import com.lanravel.android.bean.GetuiReceiverBean;
import com.lanravel.android.utils.SsoUtis;

public abstract class BaseOpenSsoGetuiFragMentActivity extends
		BaseGetuiFragMentActivity {
	private FragmentTransaction ft = null;

	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (app == null) {
			app = ((MyApplication) this.getApplication());
		}
		// The contains check keeps the list free of duplicates if both onCreate overloads run for
		// the same instance.
		if (!app.getListActivity().contains(this)) {
			addActivity();
		}
		super.onCreate(savedInstanceState);
	}

	public void onCreate(Bundle savedInstanceState, BaseFragment fragment) {
		if (app == null) {
			app = ((MyApplication) this.getApplication());
		}
		if (!app.getListActivity().contains(this)) {
			addActivity();
		}
		onCreate(savedInstanceState, fragment, "");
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

	public void onCreate(Bundle savedInstanceState, BaseFragment fragment,
			String TAG) {
		// This calls the superclass onCreate directly and skips the single-argument override here.
		// Calling this overload directly therefore adds nothing to the list; only the other two
		// onCreate methods register the activity.
		super.onCreate(savedInstanceState);
		SsoUtis.Sso(this, savedInstanceState, fragment, TAG);
	}

	/**
	 * @Description:
	 *                    录入Fragment
	 * 
	 * @param fragment
	 */
	private void transactionFragment(BaseFragment fragment, String tag) {
		if (TextUtils.isEmpty(tag)) {
			ft.replace(R.id.fragment_container, fragment);
		} else {
			ft.replace(R.id.fragment_container, fragment, tag);
		}
	}

	@Override
	public abstract void GetuiWatcher(GetuiReceiverBean getuiReceiverBean);
}
