/*
 * Process-wide holder for a WaitRoomActivity reference and two pull-to-refresh flags, shared
 * through one static instance.
 */
package com.lanravel.android.utils;

import android.content.Context;

import com.lanravel.android.activity.WaitRoomActivity;

public class DataTempSaveUtils {
	static Context context = null;
	public static DataTempSaveUtils instance = null;
	public WaitRoomActivity waitRoomactivity;
	public boolean isPullToRefreshTab1 = false;
	public boolean isPullToRefreshTab2 = false;
	
	
	public DataTempSaveUtils(Context cxt) {
		context = cxt;
	}

	/**
	 * Creates the instance on the first call; later calls return it and ignore the context given.
	 */
	public static DataTempSaveUtils getInstance(Context context) {
		if (instance == null)
			synchronized (DataTempSaveUtils.class) {
				instance = new DataTempSaveUtils(context);
			}
		return instance;
	}

	/**
	 * Throws until getInstance(Context) has run once.
	 */
	public static DataTempSaveUtils getInstance() {

		if (instance == null)
			throw new RuntimeException("httpUtil未实例化");
		return instance;
	}
	public void clear(){		
		
	}
	

}
