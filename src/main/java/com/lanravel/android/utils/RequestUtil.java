/*
 * Parses form-encoded text into a caller-supplied map of names to value arrays. Entries already in
 * the map are appended to, not replaced.
 */
package com.lanravel.android.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class RequestUtil {

	/**
	 * 把 a=1&b=2 形式的参数解析进 map，值做 URL 解码，同名参数追加
	 */
	public static void parseParameters(Map<String, String[]> map, String data, String encoding)
			throws UnsupportedEncodingException {
		if (data == null || data.length() == 0) return;
		for (String pair : data.split("&")) {
			// Skips the empty pieces that a leading "&" or "&&" produces; split already drops
			// trailing empty pieces.
			if (pair.length() == 0) continue;
			int eq = pair.indexOf('=');
			// Only the first '=' splits, so "a=b=c" gives a → "b=c". A pair without '=' gets the
			// empty string as its value. URLDecoder also turns '+' into a space.
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), encoding);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), encoding);
			String[] old = map.get(name);
			if (old == null) {
				map.put(name, new String[] { value });
			} else {
				// Grows the array by one copy for each repeat: "a=1&a=2" yields a → ["1", "2"].
				String[] values = new String[old.length + 1];
				System.arraycopy(old, 0, values, 0, old.length);
				values[old.length] = value;
				map.put(name, values);
			}
		}
	}
}
