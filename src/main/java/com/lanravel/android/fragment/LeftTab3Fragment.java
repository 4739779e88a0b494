/*
 * Shows a paged list of orders from orders_construction_list with pull-to-refresh, and opens
 * OrderProgressActivity for a tapped order. It follows the same flow as the measured-orders tab.
 * The first page loads through loadingLayout, pulls go straight to HttpUtils, and results come
 * back into requestFinished or requestFailure with the tag "orders_construction_list". The field
 * page is the cursor shared by those methods: pull-down resets it, a non-empty page advances it,
 * and page 1 decides between replacing the rows and showing the empty state. There is no onResume
 * reload; the list changes only through these callbacks and pull gestures.
 */
package com.lanravel.android.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanravel.android.R;
import com.lanravel.android.activity.OrderProgressActivity;
import com.lanravel.android.adapter.LeftTabAdapter;
import com.lanravel.android.base.BaseFragMentActivity;
import com.lanravel.android.base.BaseFragment;
import com.lanravel.android.bean.Config;
import com.lanravel.android.bean.JsonString;
import com.lanravel.android.pulltorefresh.PullToRefreshBase;
import com.lanravel.android.pulltorefresh.PullToRefreshListView;
import com.lanravel.android.utils.HttpUtils;
import com.lanravel.android.utils.Utils;
import com.lanravel.android.view.LoadingLayout;

public class LeftTab3Fragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	private PullToRefreshListView ptrfealv;
	private LeftTabAdapter tabAdapter;
	/**
	 * Next page to request, counted from 1; reset by pull-down and incremented after each
	 * non-empty page.
	 */
	private int page = 1;
	private int per_page = 10;
	private LoadingLayout loadingLayout;
	private View layout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so onViewCreated can pass it to setContentView; the returned view comes from the
		// base class.
		layout = inflater.inflate(R.layout.fragment_left_main_tab, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		setContentView(layout);
		super.onViewCreated(view, savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findbyId must run first, because init and getData use the views it looks up.
		findbyId();
		init();
	}
	private void findbyId() {
		loadingLayout = (LoadingLayout) layout
				.findViewById(R.id.loadingLayout);
		ptrfealv = (PullToRefreshListView) layout.findViewById(R.id.ptrfealv);
		ptrfealv.setBackgroundColor(getResources().getColor(
				R.color.color_ededed));
		ptrfealv.setOnRefreshListener(this);
		// The item click listener is set here, before the adapter exists; onItemClick reads the
		// adapter only when a row is tapped.
		ptrfealv.setOnItemClickListener(this);
	}

	private void init() {
		// Adapter built with 3 for this tab. getData(true) runs the first load through
		// loadingLayout.
		tabAdapter = new LeftTabAdapter((BaseFragMentActivity) getActivity(), 3);
		ptrfealv.setAdapter(tabAdapter);
		getData(true);
	}


	private void getData(boolean isStartAnimator) {
		// For example, page 3 gives "&page=3&per_page=10".
		String args = String.format("&page=%s&per_page=%s", page, per_page);
		// The loadingLayout path is used only for the first load from init; pulls pass false.
		if (isStartAnimator) {
			loadingLayout.doGet(Utils.getUrl(Config.orders_construction_list),
					args, "orders_construction_list", LeftTab3Fragment.this);
		} else {
			HttpUtils.getInstance().doGet(
					Utils.getUrl(Config.orders_construction_list), args,
					"orders_construction_list", LeftTab3Fragment.this);
		}
	}
	

	private void requestFinished(String response, String method) {
		// The tag must match the one passed in getData, or the response is dropped.
		if ("orders_construction_list".equals(method)) {
			Gson gson = new Gson();
			JsonString jsonObj = gson.fromJson(response, JsonString.class);

			if (jsonObj != null
					&& "ok".equals(jsonObj.status)
					&& jsonObj.data != null
					&& jsonObj.data.items != null) {
				if (jsonObj.data.items.size() > 0) {
					// Page 1 replaces the current rows and removes any empty-state drawable; later
					// pages append.
					if (page == 1) {
						ptrfealv.setBackgroundColor(getResources().getColor(
								R.color.color_ededed));
						ptrfealv.setBackgroundDrawable(null);
						tabAdapter.getList().clear();
					}
					tabAdapter.addList(jsonObj.data.items);
					tabAdapter.notifyDataSetChanged();

					// A missing pager keeps pull-up loading enabled; only an explicit
					// have_next_page of false ends paging.
					if (jsonObj.data.pager != null
							&& jsonObj.data.pager.have_next_page == false) {
						// 已经超过最大页数
						ptrfealv.setLastPage(true);
					} else {
						ptrfealv.setLastPage(false);
					}
					// Advances only after a non-empty page, so an empty or failed request retries
					// the same page.
					page++;
				} else {
					// 请求为空
					if (page == 1) {
						// The empty state is applied only on page 1; an empty later page keeps the
						// rows and does not set the last-page flag.
						tabAdapter.clear();
						ptrfealv.setBackgroundColor(Color.TRANSPARENT);
						Resources resources = getActivity().getResources();
						Drawable btnDrawable = resources
								.getDrawable(R.drawable.qiang_tab);
						ptrfealv.setBackgroundDrawable(btnDrawable);
						ptrfealv.setLastPage(true);
						tabAdapter.notifyDataSetChanged();
					}

				}
			} else {
				// 请求为空
				if (page == 1) {
					// Error status, missing items or an unparseable response produce the same
					// empty state as an empty first page.
					tabAdapter.clear();
					ptrfealv.setBackgroundColor(Color.TRANSPARENT);
					Resources resources = getActivity().getResources();
					Drawable btnDrawable = resources
							.getDrawable(R.drawable.qiang_tab);
					ptrfealv.setBackgroundDrawable(btnDrawable);
					ptrfealv.setLastPage(true);
				}
				if (tabAdapter != null) {
					tabAdapter.notifyDataSetChanged();
				}
			}
		}
		// Always called, so the refresh indicator ends even for an unmatched tag.
		ptrfealv.onRefreshComplete();
	}
	private void requestFailure(Throwable t, String method) {

		// Only the first page switches loadingLayout to its failure view; every failure shows the
		// toast and ends the refresh.
		if (page == 1) {
			loadingLayout.requestFailLayout(t);
		}
		Utils.showToast(getActivity(), R.drawable.face_fail,
				"哎呀，网络不给力\n请稍后再试试吧", Toast.LENGTH_SHORT);
		ptrfealv.onRefreshComplete();
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		getData(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Once the last-page flag is set, pull-up only ends the gesture without a request.
		if (!ptrfealv.isLastPage()) {
			getData(false);
		} else {
			ptrfealv.onRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The row at position 1 maps to adapter item 0. Items without an order_id do nothing. The
		// item goes to OrderProgressActivity serialized in a Bundle under Config.items.
		if (tabAdapter.getList()!=null&&tabAdapter.getList().size()>0&&!TextUtils.isEmpty(tabAdapter.getList().get(position-1).order_id)) {
			Intent intent = new Intent(getActivity(), OrderProgressActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(Config.items, tabAdapter.getList()
					.get(position - 1));
			intent.putExtra(Config.bundle, bundle);
			startActivity(intent);
		}
	}
}
