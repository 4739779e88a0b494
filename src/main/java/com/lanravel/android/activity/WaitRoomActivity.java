/*
 * Waiting-room screen that places a WaitRoomFragment in R.id.fragment_container and relays push
 * messages to it. The fragment's arguments are the Bundle the launching intent carries under
 * Config.bundle, so whatever starts this screen must put its data there.
 */
package com.lanravel.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanravel.android.R;
import com.lanravel.android.base.BaseOpenGetuiFragMentActivity;
import com.lanravel.android.bean.Config;
import com.lanravel.android.bean.GetuiReceiverBean;
import com.lanravel.android.fragment.WaitRoomFragment;
import com.lanravel.android.utils.UserUtil;
import com.lanravel.android.utils.Utils;

public class WaitRoomActivity extends BaseOpenGetuiFragMentActivity {
    private WaitRoomFragment waitRoomFragment;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Set before init(), because the fragment goes into a container from this layout.
        setContentView(R.layout.activity_wait_room);
        init();
    }

    private void init() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        this.waitRoomFragment = new WaitRoomFragment();
        this.waitRoomFragment.setArguments(getIntent().getBundleExtra(Config.bundle));
        fragmentTransaction.replace(R.id.fragment_container, this.waitRoomFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void GetuiWatcher(GetuiReceiverBean json2obj) {
        if (this.waitRoomFragment != null && getClass().getName().equals(Utils.getTopActivity(this)) && UserUtil.isLogin(this)) {
            // Passed on only while this class is on top and a user is logged in.
            this.waitRoomFragment.open(json2obj);
        }
    }
}
