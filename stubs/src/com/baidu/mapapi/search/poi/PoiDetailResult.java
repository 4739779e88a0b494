// Stand-in for the Baidu map SDK's POI detail result, which no registry serves: the stand-in search makes no detail searches, so it is never delivered.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
