/*
 * Login screen that sets its layout and places a new LoginFragment in R.id.fragment_container. It
 * extends the plain base activity, so it defines no push-message handler and passes the fragment
 * no arguments.
 */
package com.lanravel.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanravel.android.R;
import com.lanravel.android.base.BaseFragMentActivity;
import com.lanravel.android.fragment.LoginFragment;

public class LoginActivity extends BaseFragMentActivity {
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_login);
        init();
    }

    private void init() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        LoginFragment loginfragment = new LoginFragment();
        fragmentTransaction.replace(R.id.fragment_container, loginfragment);
        // Commits even if state was already saved, at the risk of losing the change on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
