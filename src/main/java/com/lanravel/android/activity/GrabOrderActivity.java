/*
 * Screen listing orders open for grabbing: it shows the action bar with its title, then places a
 * GrabOrderFragment, with no arguments, into R.id.fragment_container. Push messages reach the
 * fragment only while this activity is on top.
 */
package com.lanravel.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanravel.android.R;
import com.lanravel.android.base.BaseOpenGetuiFragMentActivity;
import com.lanravel.android.bean.GetuiReceiverBean;
import com.lanravel.android.fragment.GrabOrderFragment;
import com.lanravel.android.utils.Utils;
import com.lanravel.android.view.ActionBarView;

public class GrabOrderActivity extends BaseOpenGetuiFragMentActivity {
    private ActionBarView actionBarView;
    private GrabOrderFragment graborderfragment;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_grab_order);
        // actionbar() runs after setContentView and before the fragment is added.
        actionbar();
        init();
    }

    private void init() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        this.graborderfragment = new GrabOrderFragment();
        fragmentTransaction.replace(R.id.fragment_container, this.graborderfragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void actionbar() {
        // The support action bar is shown explicitly; ActionBarView is then built on this activity
        // and its title text is set.
        getSupportActionBar().show();
        this.actionBarView = new ActionBarView(this, true);
        this.actionBarView.getBar_title().setText("可抢订单");
        this.actionBarView.getBar_qiang();
    }

    @Override
    public void GetuiWatcher(GetuiReceiverBean json2obj) {
        // Only the top-activity check applies here; unlike the other relaying screens, there is no
        // login or null test.
        if (getClass().getName().equals(Utils.getTopActivity(this))) {
            this.graborderfragment.open(json2obj);
        }
    }
}
