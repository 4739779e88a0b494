/*
 * Shows a paged list of orders from orders_measured_list with pull-to-refresh, and opens
 * AlreadyRoomInfosActivity for a tapped order. The first page loads through loadingLayout when the
 * activity is created. Later loads call HttpUtils directly, and each response reaches
 * requestFinished or requestFailure together with the tag "orders_measured_list". The field page
 * is the shared cursor: pull-down resets it to 1, and each non-empty page advances it. While page
 * is 1, a result either replaces the rows or shows the empty-state drawable. onResume reloads once
 * when the DataTempSaveUtils flag for this tab is set, but only after a first non-empty page has
 * arrived.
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
import com.lanravel.android.activity.AlreadyRoomInfosActivity;
import com.lanravel.android.adapter.LeftTabAdapter;
import com.lanravel.android.base.BaseFragMentActivity;
import com.lanravel.android.base.BaseFragment;
import com.lanravel.android.bean.Config;
import com.lanravel.android.bean.JsonString;
import com.lanravel.android.pulltorefresh.PullToRefreshBase;
import com.lanravel.android.pulltorefresh.PullToRefreshListView;
import com.lanravel.android.utils.DataTempSaveUtils;
import com.lanravel.android.utils.HttpUtils;
import com.lanravel.android.utils.Utils;
import com.lanravel.android.view.LoadingLayout;

public class LeftTab2Fragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	private PullToRefreshListView ptrfealv;
	private LeftTabAdapter tabAdapter;
	/**
	 * Next page to request, counted from 1.
	 */
	private int page = 1;
	private int per_page = 10;
	private LoadingLayout loadingLayout;
	private View layout;
	/**
	 * Stays true until page 1 returns at least one item, so onResume ignores the refresh flag
	 * before then.
	 */
	private boolean isFirst = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is kept and passed to setContentView in onViewCreated; the view
		// returned here is whatever the base class builds.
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
		// findbyId must run before init, because init uses ptrfealv and getData(true) uses
		// loadingLayout.
		findbyId();
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared right after the reload starts, so one set of the flag causes exactly
		// one reload here.
		if (DataTempSaveUtils.getInstance(getActivity()).isPullToRefreshTab2
				&& !isFirst) {
			// The refresh view argument is not read, so null is passed; this resets page to 1 and
			// reloads without the loading animation.
			onPullDownToRefresh(null);
			DataTempSaveUtils.getInstance(getActivity()).isPullToRefreshTab2 = false;
		}
	}

	private void findbyId() {
		loadingLayout = (LoadingLayout) layout
				.findViewById(R.id.loadingLayout);
		ptrfealv = (PullToRefreshListView) layout.findViewById(R.id.ptrfealv);
		ptrfealv.setBackgroundColor(getResources().getColor(
				R.color.color_ededed));
		ptrfealv.setOnRefreshListener(this);
	}

	private void init() {
		tabAdapter = new LeftTabAdapter((BaseFragMentActivity) getActivity(), 2);
		ptrfealv.setAdapter(tabAdapter);
		ptrfealv.setOnItemClickListener(this);
		getData(true);
	}

	private void getData(boolean isStartAnimator) {
		// For example, page 2 with per_page 10 gives "&page=2&per_page=10".
		String args = String.format("&page=%s&per_page=%s", page, per_page);
		// True routes the request through loadingLayout, which is used for the first load; pull
		// gestures pass false and call HttpUtils directly.
		if (isStartAnimator) {
			loadingLayout.doGet(Utils.getUrl(Config.orders_measured_list),
					args, "orders_measured_list", LeftTab2Fragment.this);
		} else {
			HttpUtils.getInstance().doGet(
					Utils.getUrl(Config.orders_measured_list), args,
					"orders_measured_list", LeftTab2Fragment.this);
		}
	}

	private void requestFinished(String response, String method) {
		// Responses with any tag other than the one sent in getData are ignored, but the refresh
		// indicator is still stopped below.
		if ("orders_measured_list".equals(method)) {
			Gson gson = new Gson();
			JsonString jsonObj = gson.fromJson(response, JsonString.class);

			if (jsonObj != null && "ok".equals(jsonObj.status)
					&& jsonObj.data != null && jsonObj.data.items != null) {
				if (jsonObj.data.items.size() > 0) {
					// On page 1 the old rows are cleared before the new ones are added, so a
					// pull-down replaces the list while later pages append.
					if (page == 1) {
						if (isFirst) {
							isFirst = false;
						}
						ptrfealv.setBackgroundColor(getResources().getColor(
								R.color.color_ededed));
						// Removes the empty-state drawable that an earlier empty page 1 may have
						// set.
						ptrfealv.setBackgroundDrawable(null);
						tabAdapter.getList().clear();
					}
					tabAdapter.addList(jsonObj.data.items);
					tabAdapter.notifyDataSetChanged();

					// Paging stops only when the pager explicitly reports no next page; a missing
					// pager leaves pull-up loading enabled.
					if (jsonObj.data.pager != null
							&& jsonObj.data.pager.have_next_page == false) {
						// 已经超过最大页数
						ptrfealv.setLastPage(true);
					} else {
						ptrfealv.setLastPage(false);
					}
					// The page only advances after a non-empty result, so an empty or failed load
					// asks for the same page next time.
					page++;
				} else {
					// 请求为空
					if (page == 1) {
						// An empty page 1 clears the rows, shows qiang_tab over a transparent
						// background and stops paging. An empty later page leaves both the rows
						// and the last-page flag as they were.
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
					// An error status, a missing data or items field, or a null parse result gets
					// the same empty state on page 1; on later pages the rows stay.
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
		// Runs for every tag, so the pull indicator stops even when the response is ignored.
		ptrfealv.onRefreshComplete();
	}

	private void requestFailure(Throwable t, String method) {

		// Only a failed first page switches loadingLayout to its failure layout; a failed later
		// page keeps the rows and only shows the toast.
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
		// When the last-page flag is set, the gesture is just ended and no request is made.
		if (!ptrfealv.isLastPage()) {
			getData(false);
		} else {
			ptrfealv.onRefreshComplete();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The adapter index is position - 1, so the row at position 1 opens item 0. Items with an
		// empty order_id are not opened. The chosen item is put in a Bundle under Config.items,
		// and that Bundle goes into the intent under Config.bundle.
		if (tabAdapter.getList() != null && tabAdapter.getList().size() > 0
				&& !TextUtils.isEmpty(tabAdapter.getList().get(position - 1).order_id)) {
			Intent intent = new Intent(getActivity(),
					AlreadyRoomInfosActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(Config.items, tabAdapter.getList()
					.get(position - 1));
			intent.putExtra(Config.bundle, bundle);
			startActivity(intent);
		}
	}
}
