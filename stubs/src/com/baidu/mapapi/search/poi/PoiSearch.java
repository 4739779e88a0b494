// Stand-in for the Baidu POI search service, which no registry serves: searches the rows of baidu-poi.csv (class path, from stubs/data) whose name holds the keyword within the radius, nearest first, one page at a time, and answers on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public void searchNearby(PoiNearbySearchOption option) {
		List<PoiInfo> all = new ArrayList<>();
		Map<PoiInfo, Double> metres = new HashMap<>();
		for (String row : readRows()) {
			String[] f = row.split(",");
			double d = distance(option.location.latitude, option.location.longitude,
					Double.parseDouble(f[2]), Double.parseDouble(f[3]));
			if (f[0].contains(option.keyword) && d <= option.radius) {
				PoiInfo poi = new PoiInfo();
				poi.name = f[0];
				poi.address = f[1];
				all.add(poi);
				metres.put(poi, d);
			}
		}
		all.sort(Comparator.comparingDouble(metres::get));
		int from = Math.min(option.pageNum * option.pageCapacity, all.size());
		int to = Math.min(from + option.pageCapacity, all.size());
		PoiResult result = new PoiResult(new ArrayList<>(all.subList(from, to)), option.pageNum,
				(all.size() + option.pageCapacity - 1) / option.pageCapacity);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) listener.onGetPoiResult(result);
		});
	}

	/** Drops the listener: a result still on its way is not delivered. */
	public void destroy() {
		listener = null;
	}

	/** The data rows, header left out: name,address,latitude,longitude. */
	private static List<String> readRows() {
		List<String> rows = new ArrayList<>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				PoiSearch.class.getResourceAsStream("/baidu-poi.csv"), StandardCharsets.UTF_8))) {
			in.readLine();
			for (String line; (line = in.readLine()) != null; ) {
				if (!line.isBlank()) rows.add(line);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return rows;
	}

	/** Haversine distance in metres. */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}
}
