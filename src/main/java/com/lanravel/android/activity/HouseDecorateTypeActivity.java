/*
 * Screen that hosts a HouseDecorateTypeFragment, created without arguments, and passes push
 * messages to it. It shares the activity_house_type layout with two other screens, so that layout
 * must provide R.id.fragment_container for each of them.
 */
package com.lanravel.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanravel.android.R;
import com.lanravel.android.base.BaseOpenGetuiFragMentActivity;
import com.lanravel.android.bean.GetuiReceiverBean;
import com.lanravel.android.fragment.HouseDecorateTypeFragment;
import com.lanravel.android.utils.UserUtil;
import com.lanravel.android.utils.Utils;

public class HouseDecorateTypeActivity extends BaseOpenGetuiFragMentActivity {
    private HouseDecorateTypeFragment housedecoratetypefragment;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_house_type);
        init();
    }

    private void init() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        this.housedecoratetypefragment = new HouseDecorateTypeFragment();
        fragmentTransaction.replace(R.id.fragment_container, this.housedecoratetypefragment);
        // Commits even if state was already saved; the change may then not survive recreation.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void GetuiWatcher(GetuiReceiverBean json2obj) {
        if (this.housedecoratetypefragment != null && getClass().getName().equals(Utils.getTopActivity(this)) && UserUtil.isLogin(this)) {
            // Relays only for a logged-in user while this class is on top, always passing 0 as the
            // second argument.
            this.housedecoratetypefragment.open(json2obj, 0);
        }
    }
}
