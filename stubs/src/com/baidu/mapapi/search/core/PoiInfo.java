// Stand-in for the Baidu map SDK's POI entry, which no registry serves: one row of stubs/data/baidu-poi.csv.
package com.baidu.mapapi.search.core;

public class PoiInfo {
	public String name;
	public String address;
}
