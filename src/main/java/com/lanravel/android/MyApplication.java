/*
 * Application subclass that, when the process starts, keeps a static reference to itself and then
 * starts the map SDK, the analytics agent, the HTTP helper, the bitmap loader and the push
 * manager, in that order. It also holds two activity lists that it only hands out; callers add and
 * remove entries through the returned references.
 */
package com.lanravel.android;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.igexin.sdk.PushManager;
import com.lanravel.android.base.BaseFragMentActivity;
import com.lanravel.android.base.BaseGetuiFragMentActivity;
import com.lanravel.android.init.BitmapLoaderInit;
import com.lanravel.android.utils.HttpUtils;
import com.lanravel.android.utils.M;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    private static MyApplication instance;
    private List<BaseGetuiFragMentActivity> listActivity = new ArrayList<>();
    private List<BaseFragMentActivity> listAllActivity = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the initialisation calls, so getInstance() already returns this object
        // while they run.
        instance = this;
        SDKInitializer.initialize(this);
        MobclickAgent.setDebugMode(M.track);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
        HttpUtils.getInstance(getApplicationContext());
        BitmapLoaderInit.getInstance().init(getApplicationContext());
        PushManager.getInstance().initialize(getApplicationContext());
    }

    public List<BaseGetuiFragMentActivity> getListActivity() {
        return this.listActivity;
    }

    public List<BaseFragMentActivity> getAllListActivity() {
        return this.listAllActivity;
    }

    public static MyApplication getInstance() {
        return instance;
    }
}
