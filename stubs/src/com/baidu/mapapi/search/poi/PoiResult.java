// Stand-in for the Baidu map SDK's POI search result, which no registry serves: one page of the stand-in PoiSearch's matches.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
	private final List<PoiInfo> allPoi;
	private final int currentPageNum;
	private final int totalPageNum;

	PoiResult(List<PoiInfo> allPoi, int currentPageNum, int totalPageNum) {
		this.allPoi = allPoi;
		this.currentPageNum = currentPageNum;
		this.totalPageNum = totalPageNum;
		error = allPoi.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
	}

	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}

	/** The page asked for, counted from 0. */
	public int getCurrentPageNum() {
		return currentPageNum;
	}

	public int getTotalPageNum() {
		return totalPageNum;
	}
}
