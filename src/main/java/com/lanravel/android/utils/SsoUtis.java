/*
 * Puts a fragment into R.id.fragment_container, first showing a LoginFragment when UserUtil
 * reports no login. The login path gives LoginFragment a callback that, when invoked, performs the
 * same replace using the static mContext and mFragment. A later Sso call made before that login
 * finishes therefore redirects the pending callback to the newer activity and fragment.
 */
package com.lanravel.android.utils;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.lanravel.android.R;
import com.lanravel.android.base.BaseFragment;
import com.lanravel.android.fragment.LoginFragment;
import com.lanravel.android.interfaces.LoginCallback;

public class SsoUtis {
	private static FragmentActivity mContext;
	private static BaseFragment mFragment;
	/**
	 * Shared transaction that transactionFragment adds to; each path begins a fresh one before
	 * calling it and commits right after.
	 */
	private static FragmentTransaction ft = null;

	public static void Sso(FragmentActivity context, Bundle b, BaseFragment fragment, final String tag) {
		mContext = context;
		mFragment = fragment;

		if (UserUtil.isLogin(context)) {
			ft = context.getSupportFragmentManager().beginTransaction();
			transactionFragment(fragment, tag);
			// commitAllowingStateLoss lets the replace go through even after the activity has
			// saved its state, at the risk of the change being lost on restore.
			ft.commitAllowingStateLoss();
		} else {

			LoginCallback callback = new LoginCallback() {
				@Override
				public void callback() {
					ft = mContext.getSupportFragmentManager().beginTransaction();
					transactionFragment(mFragment, tag);
					ft.commitAllowingStateLoss();
				}
			};

			LoginFragment loginFragment = new LoginFragment(callback, mContext);
			ft = mContext.getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_container, loginFragment);
			ft.commitAllowingStateLoss();
		}
	}

	private static void transactionFragment(BaseFragment fragment, String tag) {
		// A null or empty tag replaces without a tag, so the fragment cannot later be found by
		// tag.
		if (TextUtils.isEmpty(tag)) {
			ft.replace(R.id.fragment_container, fragment);
		} else {
			ft.replace(R.id.fragment_container, fragment, tag);
		}
	}

}
