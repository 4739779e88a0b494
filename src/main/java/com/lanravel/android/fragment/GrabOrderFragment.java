/*
 * Lists orders that can be taken, ten per page, in a pull-to-refresh list. page holds the number
 * of the next page to request: it starts at 1, is reset to 1 on pull-down, and goes up by one
 * after each page that returns items. The first load goes through the loading layout, while pulls
 * request directly through HttpUtils, so only the list's own indicator shows. The pager's
 * have_next_page flag marks the last page, and once it is set, pull-up sends no further requests.
 */
package com.lanravel.android.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lanravel.android.R;
import com.lanravel.android.adapter.GrabOrderAdapter;
import com.lanravel.android.base.BaseFragMentActivity;
import com.lanravel.android.base.BaseFragment;
import com.lanravel.android.bean.Config;
import com.lanravel.android.bean.GetuiReceiverBean;
import com.lanravel.android.bean.JsonString;
import com.lanravel.android.pulltorefresh.PullToRefreshBase;
import com.lanravel.android.pulltorefresh.PullToRefreshListView;
import com.lanravel.android.utils.HttpUtils;
import com.lanravel.android.utils.Utils;
import com.lanravel.android.view.AlertGetuiWindow;
import com.lanravel.android.view.LoadingLayout;

public class GrabOrderFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private View layout;
	private LoadingLayout loadingLayout;
	private PullToRefreshListView ptrfealv;
	private GrabOrderAdapter gradorderAdapter;
	/**
	 * page is the next page to fetch, not the last one shown.
	 */
	private int page = 1, per_page = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_grad_order, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		setContentView(layout);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		findbyid();
		initView();
		super.onActivityCreated(savedInstanceState);
	}

	private void initView() {
		gradorderAdapter = new GrabOrderAdapter(
				(BaseFragMentActivity) getActivity());
		ptrfealv.setAdapter(gradorderAdapter);
		getData(true);
	}

	private void findbyid() {
		loadingLayout = (LoadingLayout) layout
				.findViewById(R.id.loadingLayout);
		ptrfealv = (PullToRefreshListView) layout.findViewById(R.id.ptrfealv);
		ptrfealv.setBackgroundColor(getResources().getColor(
				R.color.color_ededed));
		ptrfealv.setOnRefreshListener(this);
	}

	private void getData(boolean isStartAnimator) {
		// For the first load this sends page=1&per_page=10.
		String args = String.format("page=%s&per_page=%s", page, per_page);
		// True only for the first load from initView, which shows the loading layout; both pulls
		// pass false.
		if (isStartAnimator)
			loadingLayout.doGet(Utils.getUrl(Config.bindable_list), args,
					"bindable_list", this);
		else
			HttpUtils.getInstance().doGet(Utils.getUrl(Config.bindable_list),
					args, "bindable_list", GrabOrderFragment.this);
	}

	private void requestFinished(String response, String url) {
		if ("bindable_list".equals(url)) {
			Gson gson = new Gson();
			JsonString jsonObj = gson.fromJson(response, JsonString.class);
			if (jsonObj != null && "ok".equals(jsonObj.status)
					&& jsonObj.data != null && jsonObj.data.items != null
					&& jsonObj.data.items.size() > 0) {
				// A fresh first page replaces the list and removes any empty-state image that an
				// earlier empty reply left.
				if (page == 1) {
					ptrfealv.setBackgroundColor(getResources().getColor(
							R.color.color_ededed));
					ptrfealv.setBackgroundDrawable(null);
					gradorderAdapter.getList().clear();
				}
				gradorderAdapter.addList(jsonObj.data.items);
				gradorderAdapter.notifyDataSetChanged();
				// A missing pager is treated as more pages to come.
				if (jsonObj.data.pager != null) {
					if (jsonObj.data.pager.have_next_page == false) {
						ptrfealv.setLastPage(true);
					} else {
						ptrfealv.setLastPage(false);
					}
				} else {
					ptrfealv.setLastPage(false);
				}
				// Advanced only after a non-empty page, so a failed or empty later page is
				// requested again on the next pull-up.
				page++;
			} else {
				// An empty page 1 clears the list, shows the empty-state image and blocks pull-up.
				// An empty later page leaves the list and page unchanged.
				if (page == 1) {
					gradorderAdapter.clear();
					gradorderAdapter.notifyDataSetChanged();
					ptrfealv.setBackgroundColor(Color.TRANSPARENT);
					Drawable btnDrawable = getActivity().getResources()
							.getDrawable(R.drawable.qiang_order);
					ptrfealv.setBackgroundDrawable(btnDrawable);
					ptrfealv.setLastPage(true);
				}
			}
		}
		// Runs for every reply, whatever its tag, so the pull indicator is stopped.
		ptrfealv.onRefreshComplete();
	}

	private void requestFailure(Throwable t, String url) {
		// A failed page 1 (the first load or a pull-down) shows the full failure layout, whose
		// reload replays the first load, as in the order tabs. Later pages keep their list and
		// just get the toast.
		if (page == 1)
			loadingLayout.requestFailLayout(t);
		Utils.showToast(getActivity(), R.drawable.face_fail,
				"哎呀，网络不给力\n请稍后再试试吧", Toast.LENGTH_SHORT);
		ptrfealv.onRefreshComplete();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reset before the request so the reply is handled as page 1 and replaces the list.
		page = 1;
		getData(false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// On the last page no request is sent, so the indicator is stopped here because no reply
		// will arrive to stop it.
		if (!ptrfealv.isLastPage()) {
			getData(false);
		} else {
			ptrfealv.onRefreshComplete();
		}
	}
	
	@Override
	public void open(GetuiReceiverBean json2obj) {
		if (json2obj != null) {
			AlertGetuiWindow agw = Utils.openGeTuiPopWindow(getActivity(), this, json2obj,null);
			agw.show(loadingLayout, Gravity.BOTTOM, 0, 0);
		}
	}

}
