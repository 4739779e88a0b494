/*
 * Screen that puts a HouseLevelFragment, with no arguments, into R.id.fragment_container of the
 * activity_house_type layout and forwards push messages to it. The layout is set before init() so
 * the container exists when the fragment is placed.
 */
package com.lanravel.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanravel.android.R;
import com.lanravel.android.base.BaseOpenGetuiFragMentActivity;
import com.lanravel.android.bean.GetuiReceiverBean;
import com.lanravel.android.fragment.HouseLevelFragment;
import com.lanravel.android.utils.UserUtil;
import com.lanravel.android.utils.Utils;

public class HouseLevelActivity extends BaseOpenGetuiFragMentActivity {
    private HouseLevelFragment houselevelFragment;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_house_type);
        init();
    }

    private void init() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        this.houselevelFragment = new HouseLevelFragment();
        fragmentTransaction.replace(R.id.fragment_container, this.houselevelFragment);
        // Committed without the saved-state check, so the transaction is not kept if state was
        // already saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void GetuiWatcher(GetuiReceiverBean json2obj) {
        if (this.houselevelFragment != null && getClass().getName().equals(Utils.getTopActivity(this)) && UserUtil.isLogin(this)) {
            // Passes the message on with 0 as the second argument, only when a user is logged in
            // and this class is on top.
            this.houselevelFragment.open(json2obj, 0);
        }
    }
}
