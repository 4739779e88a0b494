/*
 * Reads the stored user and push client id from shared preferences, with the client id fetched
 * from PushManager and cached there when absent.
 */
package com.lanravel.android.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.lanravel.android.bean.Config;
import com.lanravel.android.bean.Data;
import com.lanravel.android.bean.JsonString;

public class UserUtil {

	/**
	 * Logged in means stored user data exists and its token is non-empty.
	 */
	public static boolean isLogin(Context context) {
		// 判断用户是否已经登录
		Data data = getUserInfo(context);

		if (null == data) return false;
		if (null != data && TextUtils.isEmpty(data.token)) return false;

		return true;
	}

	public static boolean temp = false;

	public static String getUserCid(Context context) {
		// Returns the cached id if present; otherwise asks PushManager and saves its answer, so an
		// empty answer is looked up again on the next call.
		String userCid = Utils.getStringSharedPreferences(context, Config.getUserFile, Config.getUserCid, null);
		if (TextUtils.isEmpty(userCid)) {
			userCid = PushManager.getInstance().getClientid(context);
			Utils.saveStringSharedPreferences(context, Config.getUserFile, Config.getUserCid, userCid);
		}
		return userCid;
	}

	public static Data getUserInfo(Context context) {
		String info = Utils.getStringSharedPreferences(context, Config.getUserFile, Config.getUserInfo, null);

		Gson gson = new Gson();
		// Gson returns null for a null string, so a missing preference gives null user data;
		// malformed stored JSON throws JsonSyntaxException out of this method.
		JsonString jsonObj = gson.fromJson(info, JsonString.class);
		if (null == jsonObj || jsonObj != null && null == jsonObj.data) { return null; }
		return jsonObj.data;
	}

}
