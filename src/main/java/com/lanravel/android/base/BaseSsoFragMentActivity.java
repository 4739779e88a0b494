/*
 * Activity base for screens that host a fragment. The two-argument onCreate supplies an empty tag
 * to the three-argument form. That form runs the base onCreate, which hides the action bar and
 * registers the activity, before passing the bundle, fragment and tag to SsoUtis.Sso. The
 * single-argument onCreate only delegates to the base.
 */
package com.lanravel.android.base;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.lanravel.android.R;
import com.lanravel.android.utils.SsoUtis;

public class BaseSsoFragMentActivity extends BaseFragMentActivity {


	private FragmentTransaction ft = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onCreate(Bundle savedInstanceState, BaseFragment fragment) {
		onCreate(savedInstanceState, fragment, "");
	}

	public void onCreate(Bundle savedInstanceState, BaseFragment fragment,
			String TAG) {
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
}
