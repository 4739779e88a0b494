/*
 * Activity whose extra onCreate overloads run normal activity creation and then pass the bundle,
 * fragment and tag to SsoUtis.Sso; the two-argument form uses an empty tag.
 */
package com.lanravel.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.lanravel.android.R;
import com.lanravel.android.base.BaseFragMentActivity;
import com.lanravel.android.base.BaseFragment;
import com.lanravel.android.utils.SsoUtis;

public class SsoActivity extends BaseFragMentActivity {
    private FragmentTransaction ft = null;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
    }

    public void onCreate(Bundle b, BaseFragment fragment) {
        onCreate(b, fragment, "");
    }

    public void onCreate(Bundle b, BaseFragment fragment, String tag) {
        // Calls the base class's onCreate directly, not the one-argument override above.
        super.onCreate(b);
        SsoUtis.Sso(this, b, fragment, tag);
    }

    private void transactionFragment(BaseFragment fragment, String tag) {
        // TextUtils.isEmpty is true for both null and "", so either value adds the fragment
        // without a tag.
        if (TextUtils.isEmpty(tag)) {
            this.ft.replace(R.id.fragment_container, fragment);
        } else {
            this.ft.replace(R.id.fragment_container, fragment, tag);
        }
    }
}
