/*
 * Configures the global Universal Image Loader once, with memory and disk caching as the default
 * display options. Any later displayImage call that passes no options of its own uses these
 * defaults.
 */
package com.lanravel.android.init;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片加载器(Universal Image Loader)初始化
 */
public class BitmapLoaderInit {

	private static BitmapLoaderInit instance;

	/**
	 * Lazy singleton. The method is synchronized, so concurrent first calls create only one
	 * instance.
	 */
	public static synchronized BitmapLoaderInit getInstance() {
		if (instance == null) {
			instance = new BitmapLoaderInit();
		}
		return instance;
	}

	public void init(Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options).build();
		// This must run before ImageCache.display, which uses the same global ImageLoader.
		ImageLoader.getInstance().init(config);
	}
}
