/*
 * Screen that shows one AlreadyRoomInfosFragment and relays push messages to it. The fragment's
 * arguments are the Bundle that the launching intent carries under Config.bundle, so whatever
 * starts this screen must put its data there.
 */
package com.lanravel.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanravel.android.R;
import com.lanravel.android.base.BaseOpenGetuiFragMentActivity;
import com.lanravel.android.bean.Config;
import com.lanravel.android.bean.GetuiReceiverBean;
import com.lanravel.android.fragment.AlreadyRoomInfosFragment;
import com.lanravel.android.utils.UserUtil;
import com.lanravel.android.utils.Utils;

public class AlreadyRoomInfosActivity extends BaseOpenGetuiFragMentActivity {
    private AlreadyRoomInfosFragment alreadyRoomInfosFragment;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // The layout must be set before init(), since the fragment goes into
        // R.id.fragment_container from this layout.
        setContentView(R.layout.activity_wait_room);
        init();
    }

    private void init() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        this.alreadyRoomInfosFragment = new AlreadyRoomInfosFragment();
        this.alreadyRoomInfosFragment.setArguments(getIntent().getBundleExtra(Config.bundle));
        fragmentTransaction.replace(R.id.fragment_container, this.alreadyRoomInfosFragment);
        // commitAllowingStateLoss does not throw if state was already saved, but the change can
        // then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void GetuiWatcher(GetuiReceiverBean json2obj) {
        // A message is handed on only while this class is the top activity and a user is logged
        // in; otherwise it is dropped.
        if (this.alreadyRoomInfosFragment != null && getClass().getName().equals(Utils.getTopActivity(this)) && UserUtil.isLogin(this)) {
            this.alreadyRoomInfosFragment.open(json2obj);
        }
    }
}
