/*
 * Lets the user pick or type a house address, offering places matching the keyword 小区 near the
 * device. A Baidu location client reports fixes every 5 seconds into latitude and longitude, and
 * the first fix with positive coordinates starts the first nearby search. Each search asks Baidu
 * for page load_Index - 1 around the latest stored position. onGetPoiResult then appends the
 * results, clearing the list on the first page, and sets the list's last-page flag. Tapping a row
 * copies it into the edit box, and the submit button returns the box's trimmed text with result
 * code 11 and closes the activity.
 */
package com.lanravel.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.lanravel.android.R;
import com.lanravel.android.adapter.HouseTypeAdapter;
import com.lanravel.android.base.BaseFragMentActivity;
import com.lanravel.android.base.BaseFragment;
import com.lanravel.android.bean.Config;
import com.lanravel.android.bean.GetuiReceiverBean;
import com.lanravel.android.pulltorefresh.PullToRefreshBase;
import com.lanravel.android.pulltorefresh.PullToRefreshListView;
import com.lanravel.android.utils.Utils;
import com.lanravel.android.view.ActionBarView;
import com.lanravel.android.view.AlertGetuiWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HouseAddressFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>,
		OnGetPoiSearchResultListener {

	private View layout;
	private PullToRefreshListView listview;
	private EditText address_select;
	private Button btsubmit;
	private ArrayList<String> list = new ArrayList<String>();
	private HouseTypeAdapter hta;
	private LinearLayout ll;
	/**
	 * load_Index counts the pages asked for and is increased before each search, so the first
	 * search after a reset asks for Baidu's page 0, the first one.
	 */
	private int load_Index = 0;
	private PoiSearch mPoiSearch;
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Stays true until a usable fix has started the first search; after that, fixes only update
	 * the stored position.
	 */
	private boolean first = true;
	/**
	 * Written by MyLocationListener and read by searchButtonProcess, so each search uses the most
	 * recent fix.
	 */
	private double latitude, longitude;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_house_address, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		setContentView(layout);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		actionbar();
		findbyid();
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		mLocationClient = new LocationClient(getActivity());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");
		// 可选，默认gcj02，设置返回的定位结果坐标系
		option.setScanSpan(5000);
		// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setOpenGps(true);
		// 可选，默认false,设置是否使用gps
		option.setNeedDeviceDirect(false);
		// 可选，设置是否需要设备方向结果
		option.setAddrType("all");
		option.setProdName(Utils.getAppName(getActivity()));
		mLocationClient.setLocOption(option);
		// Starting the client sends no search itself; the listener starts the first one when a
		// usable fix arrives.
		mLocationClient.start();
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void actionbar() {
		((SherlockFragmentActivity) getActivity()).getSupportActionBar()
				.show();
		ActionBarView actionBarView = new ActionBarView(
				(BaseFragMentActivity) getActivity(), true);
		actionBarView.getBar_title().setText("地址");
		actionBarView.getBar_icon();
	}

	private void initView() {
		hta = new HouseTypeAdapter((BaseFragMentActivity) getActivity());
		hta.setTextSize(10);
		listview.setAdapter(hta);

		listview.setOnRefreshListener(this);
	}

	private void findbyid() {
		listview = (PullToRefreshListView) layout.findViewById(R.id.ptrfealv);
		listview.setOnItemClickListener(this);
		ll = (LinearLayout) layout.findViewById(R.id.ll);
		address_select = (EditText) layout.findViewById(R.id.address_select);
		btsubmit = (Button) layout.findViewById(R.id.btsubmit);
		btsubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra(Config.forResultString, address_select.getText()
						.toString().trim());
				// The text may have been typed or filled by tapping a row; it is returned even
				// when empty.
				getActivity().setResult(11, data);
				hideInput();
				getActivity().finish();
			}
		});

	}

	@Override
	public void open(GetuiReceiverBean json2obj) {
		if (json2obj != null) {
			AlertGetuiWindow agw = Utils.openGeTuiPopWindow(getActivity(),
					this, json2obj, null);
			agw.show(ll, Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is shifted down by one before it indexes the adapter, so list position 1
		// selects adapter item 0.
		address_select.setText(hta.getItem(position - 1));
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Back to 0, so goToNextPage searches the first page and onGetPoiResult clears the old list.
		load_Index = 0;
		goToNextPage();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// At the last page no search is sent, so the indicator is stopped here instead of in
		// onGetPoiResult.
		if (!listview.isLastPage()) {
			goToNextPage();
		} else {
			listview.onRefreshComplete();
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			List<PoiInfo> list_result = result.getAllPoi();
			Iterator<PoiInfo> it = list_result.iterator();
			// load_Index is 1 only for page 0, so the first page replaces the list while later
			// pages append to it.
			if (load_Index == 1) {
				hta.getList().clear();
			}
			List<String> results = new ArrayList<String>();
			while (it.hasNext()) {
				PoiInfo pi = it.next();
				// Each row is the address followed directly by the name, with no separator between
				// them.
				results.add(new StringBuilder().append(pi.address)
						.append(pi.name).toString());
			}
			hta.addList(results);
			results.clear();
		}// 翻页很方便，先设定 goToNextPage 里的页标，再调用 searchNearby
		// This runs even when the search returned an error, so the last-page flag and refresh
		// indicator are still updated.
		// Page numbers count from 0, so the last page is the total less one.
		if (result.getCurrentPageNum() >= result.getTotalPageNum() - 1) {
			listview.setLastPage(true);
		} else {
			listview.setLastPage(false);
		}
		listview.onRefreshComplete();
	}

	public void searchButtonProcess() {
		// The page number is load_Index - 1, so callers must raise load_Index first, as
		// goToNextPage does.
		mPoiSearch.searchNearby(new PoiNearbySearchOption()
				.location(new LatLng(latitude, longitude)).keyword("小区")
				.pageNum(load_Index - 1).radius(Config.nearDistance));
	}

	/**
	 * Used for the first search, for pull-down after its reset, and for pull-up.
	 */
	public void goToNextPage() {
		load_Index++;
		searchButtonProcess();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mPoiSearch != null)
			mPoiSearch.destroy();
		// Only a started client is stopped and cleared.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	/**
	 * Stores every non-null fix, but only the first fix with both coordinates positive starts a
	 * search. For example, a fix at 0,0 is stored but starts nothing; a later one at 30.5,114.3
	 * raises load_Index to 1 and searches page 0.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				if (first) {
					if (longitude > 0 && latitude > 0) {
						goToNextPage();
						first = false;
					}
				}
			}
		}
	}
}
