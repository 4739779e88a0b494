/*
 * A single hook with no arguments, no result and no error path.
 */
package com.lanravel.android.interfaces;

/**
 * 登录成功回调
 */
public interface LoginCallback {
	void callback();
}
