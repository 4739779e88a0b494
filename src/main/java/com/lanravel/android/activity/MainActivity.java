/*
 * Home screen that creates a MainFragment and hands it to the base class's two-argument onCreate,
 * then asks the Umeng update agent to check for updates on any network. It relays push messages to
 * the fragment, keeps the newest launch intent, and turns the back key into a press-twice-to-quit
 * gesture timed by a handler.
 */
package com.lanravel.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lanravel.android.R;
import com.lanravel.android.base.BaseOpenSsoGetuiFragMentActivity;
import com.lanravel.android.bean.GetuiReceiverBean;
import com.lanravel.android.fragment.MainFragment;
import com.lanravel.android.utils.UserUtil;
import com.lanravel.android.utils.Utils;
import com.lanravel.android.view.ActionBarView;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends BaseOpenSsoGetuiFragMentActivity {
    public ActionBarView actionBarView;
    public MainFragment mainfragment;
    /**
     * True between the first back press and the handler's reset 2000 ms later.
     */
    private boolean isExit = false;
    // Resets the double-back-to-exit flag after the delay
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainActivity.this.isExit = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and fragment are prepared before super.onCreate because the base call
        // receives mainfragment; calling init() later would pass null.
        setContentView(R.layout.activity_main);
        init();
        super.onCreate(savedInstanceState, this.mainfragment);
        // Passing false lets the update check run on mobile data as well as Wi-Fi.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent() calls return this intent instead of the one that first started
        // the activity.
        setIntent(intent);
    }

    private void init() {
        this.mainfragment = new MainFragment();
    }

    @Override
    public void GetuiWatcher(GetuiReceiverBean json2obj) {
        // Forwarded only for a logged-in user while this class is the top activity.
        if (this.mainfragment != null && getClass().getName().equals(Utils.getTopActivity(this)) && UserUtil.isLogin(this)) {
            this.mainfragment.open(json2obj);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled; every other key returns false.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        exit();
        return true;
    }

    /**
     * The first press sets isExit, shows a short toast and schedules a reset after
     * 2000 ms; a second press inside that window calls quit().
     */
    public void exit() {
        if (!this.isExit) {
            this.isExit = true;
            Toast toast = Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT);
            toast.show();
            this.mHandler.sendEmptyMessageDelayed(0, 2000);
            return;
        }
        quit();
    }
}
