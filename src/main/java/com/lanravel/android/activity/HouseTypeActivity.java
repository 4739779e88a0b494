/*
 * Screen showing a HouseTypeFragment in R.id.fragment_container of activity_house_type and
 * forwarding push messages to it. The fragment gets no arguments, so it starts without any data
 * from the launching intent.
 */
package com.lanravel.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanravel.android.R;
import com.lanravel.android.base.BaseOpenGetuiFragMentActivity;
import com.lanravel.android.bean.GetuiReceiverBean;
import com.lanravel.android.fragment.HouseTypeFragment;
import com.lanravel.android.utils.UserUtil;
import com.lanravel.android.utils.Utils;

public class HouseTypeActivity extends BaseOpenGetuiFragMentActivity {
    private HouseTypeFragment houseTypefragment;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // Must come before init(), because the container being replaced lives in this layout.
        setContentView(R.layout.activity_house_type);
        init();
    }

    private void init() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        this.houseTypefragment = new HouseTypeFragment();
        fragmentTransaction.replace(R.id.fragment_container, this.houseTypefragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void GetuiWatcher(GetuiReceiverBean json2obj) {
        if (this.houseTypefragment != null && getClass().getName().equals(Utils.getTopActivity(this)) && UserUtil.isLogin(this)) {
            // Dropped unless the fragment exists, this class is the top activity and a user is
            // logged in.
            this.houseTypefragment.open(json2obj);
        }
    }
}
