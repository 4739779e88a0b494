/*
 * Registration screen: after setting its layout, it puts a new RegisterFragment, without
 * arguments, into R.id.fragment_container. Because it is based on the plain base activity, it has
 * no push-message handler.
 */
package com.lanravel.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanravel.android.R;
import com.lanravel.android.base.BaseFragMentActivity;
import com.lanravel.android.fragment.RegisterFragment;

public class RegisterActivity extends BaseFragMentActivity {
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_register);
        init();
    }

    private void init() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        RegisterFragment registerfragment = new RegisterFragment();
        fragmentTransaction.replace(R.id.fragment_container, registerfragment);
        // Commits even after state has been saved, so the fragment change can be lost on
        // recreation.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
