/*
 * GetuiPushReceiver calls GetuiWatcher on each registered subclass with every decoded push
 * message.
 */
package com.lanravel.android.base;

import com.lanravel.android.bean.GetuiReceiverBean;

/**
 * 能接收推送的页面
 */
public abstract class BaseGetuiFragMentActivity extends BaseFragMentActivity {

	public abstract void GetuiWatcher(GetuiReceiverBean getuiReceiverBean);
}
