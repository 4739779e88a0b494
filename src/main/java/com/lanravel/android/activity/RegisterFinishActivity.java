/*
 * Final registration screen that sets its layout and places a new RegisterFinishFragment, with no
 * arguments, in R.id.fragment_container. It derives from the plain base activity and handles no
 * push messages.
 */
package com.lanravel.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanravel.android.R;
import com.lanravel.android.base.BaseFragMentActivity;
import com.lanravel.android.fragment.RegisterFinishFragment;

public class RegisterFinishActivity extends BaseFragMentActivity {
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_register_finish);
        init();
    }

    private void init() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        RegisterFinishFragment registerFinishfragment = new RegisterFinishFragment();
        fragmentTransaction.replace(R.id.fragment_container, registerFinishfragment);
        // Commits without the saved-state check; the change may be dropped if the activity is
        // recreated.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
