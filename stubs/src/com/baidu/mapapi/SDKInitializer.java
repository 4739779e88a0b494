// Stand-in for the Baidu map SDK's initializer, which no registry serves: the stand-in search and location need no setup, so it does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
