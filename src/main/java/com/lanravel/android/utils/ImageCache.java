package com.lanravel.android.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片显示（网络地址或本地路径）
 */
public class ImageCache {

	public static void display(String uri, ImageView imageView) {
		ImageLoader.getInstance().displayImage(toUri(uri), imageView);
	}

	/**
	 * 加载中、空地址、失败时显示 defaultRes
	 */
	public static void display(String uri, ImageView imageView, int defaultRes) {
		// Caching is set again here because options passed to displayImage replace the global
		// defaults instead of merging with them.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes).cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(toUri(uri), imageView, options);
	}

	// 本地路径转成 file:// 地址
	private static String toUri(String uri) {
		if (uri != null && uri.startsWith("/")) {
			return "file://" + uri;
		}
		return uri;
	}
}
