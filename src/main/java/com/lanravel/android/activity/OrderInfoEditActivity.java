/*
 * Screen for editing order details: it places an OrderInfoFragment in R.id.fragment_container and
 * relays push messages to it. The fragment's arguments are the Bundle stored in the launching
 * intent under Config.bundle; if the intent has none, getBundleExtra returns null and setArguments
 * receives null.
 */
package com.lanravel.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanravel.android.R;
import com.lanravel.android.base.BaseOpenGetuiFragMentActivity;
import com.lanravel.android.bean.Config;
import com.lanravel.android.bean.GetuiReceiverBean;
import com.lanravel.android.fragment.OrderInfoFragment;
import com.lanravel.android.utils.UserUtil;
import com.lanravel.android.utils.Utils;

public class OrderInfoEditActivity extends BaseOpenGetuiFragMentActivity {
    private OrderInfoFragment orderinfoFragment;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Set before init() so the container exists for the fragment.
        setContentView(R.layout.activity_order_info_edit);
        init();
    }

    private void init() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        this.orderinfoFragment = new OrderInfoFragment();
        this.orderinfoFragment.setArguments(getIntent().getBundleExtra(Config.bundle));
        fragmentTransaction.replace(R.id.fragment_container, this.orderinfoFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void GetuiWatcher(GetuiReceiverBean json2obj) {
        if (this.orderinfoFragment != null && getClass().getName().equals(Utils.getTopActivity(this)) && UserUtil.isLogin(this)) {
            // Handed on only if a user is logged in and this class is the top activity.
            this.orderinfoFragment.open(json2obj);
        }
    }
}
