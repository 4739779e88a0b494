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

/**
 * Shares activity_wait_room with AlreadyRoomInfosActivity, so that layout needs a
 * fragment_container.
 */
public class WaitRoomActivity extends BaseOpenGetuiFragMentActivity {
    private WaitRoomFragment mainfragment;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_wait_room);
        init();
    }

    private void init() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        this.mainfragment = new WaitRoomFragment();
        // Passes the Config.bundle extra on as the fragment arguments; if the extra is missing,
        // the arguments are null.
        this.mainfragment.setArguments(getIntent().getBundleExtra(Config.bundle));
        fragmentTransaction.replace(R.id.fragment_container, this.mainfragment);
        // Allowing state loss means no exception after state is saved, but the replace may be lost
        // on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void GetuiWatcher(GetuiReceiverBean json2obj) {
        // The push reaches the fragment only while it exists, this screen is on top, and a user is
        // logged in.
        if (this.mainfragment != null && getClass().getName().equals(Utils.getTopActivity(this)) && UserUtil.isLogin(this)) {
            this.mainfragment.open(json2obj);
        }
    }
}
