/*
 * Screen showing an order's progress through an OrderProgressFragment, whose arguments come from
 * the Bundle the launching intent holds under Config.bundle. The layout is set before init() so
 * R.id.fragment_container exists, and push messages are relayed to the fragment.
 */
package com.lanravel.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanravel.android.R;
import com.lanravel.android.base.BaseOpenGetuiFragMentActivity;
import com.lanravel.android.bean.Config;
import com.lanravel.android.bean.GetuiReceiverBean;
import com.lanravel.android.fragment.OrderProgressFragment;
import com.lanravel.android.utils.UserUtil;
import com.lanravel.android.utils.Utils;

public class OrderProgressActivity extends BaseOpenGetuiFragMentActivity {
    private OrderProgressFragment orderprogressfragment;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_order_progress);
        init();
    }

    private void init() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        this.orderprogressfragment = new OrderProgressFragment();
        this.orderprogressfragment.setArguments(getIntent().getBundleExtra(Config.bundle));
        fragmentTransaction.replace(R.id.fragment_container, this.orderprogressfragment);
        // Allows the commit after state has been saved; the change is then not kept across
        // recreation.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void GetuiWatcher(GetuiReceiverBean json2obj) {
        // Ignored unless the fragment exists, a user is logged in and this class is on top.
        if (this.orderprogressfragment != null && getClass().getName().equals(Utils.getTopActivity(this)) && UserUtil.isLogin(this)) {
            this.orderprogressfragment.open(json2obj);
        }
    }
}
