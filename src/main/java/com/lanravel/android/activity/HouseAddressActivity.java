/*
 * Screen that hosts a HouseAddressFragment, created without arguments, in R.id.fragment_container
 * and forwards push messages to it. onCreate sets the layout first because init() needs that
 * container to exist.
 */
package com.lanravel.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanravel.android.R;
import com.lanravel.android.base.BaseOpenGetuiFragMentActivity;
import com.lanravel.android.bean.GetuiReceiverBean;
import com.lanravel.android.fragment.HouseAddressFragment;
import com.lanravel.android.utils.UserUtil;
import com.lanravel.android.utils.Utils;

public class HouseAddressActivity extends BaseOpenGetuiFragMentActivity {
    private HouseAddressFragment houseaddressFragment;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_house_address);
        init();
    }

    private void init() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        this.houseaddressFragment = new HouseAddressFragment();
        fragmentTransaction.replace(R.id.fragment_container, this.houseaddressFragment);
        // Allows the commit even after state has been saved; the transaction may then be lost if
        // the activity is recreated.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void GetuiWatcher(GetuiReceiverBean json2obj) {
        // Forwarded only when the fragment exists, this class is the top activity and a user is
        // logged in.
        if (this.houseaddressFragment != null && getClass().getName().equals(Utils.getTopActivity(this)) && UserUtil.isLogin(this)) {
            this.houseaddressFragment.open(json2obj);
        }
    }
}
