/*
 * Single-method callback that Utils.openGeTuiPopWindow hands to QiangUtils.submit on the confirm
 * button.
 */
package com.lanravel.android.interfaces;

/**
 * 推送弹窗抢单完成回调
 */
public interface CallBackAlertGeTuiWindows {
	void onCallBackMethods();
}
