/*
 * Shows a paged list loaded from the Config.bound_list endpoint with pull-to-refresh, and opens
 * WaitRoomActivity for rows that qualify. initView creates the adapter and starts the first load
 * through the LoadingLayout; a pull-down resets to page 1 and a pull-up asks for the next page
 * through HttpUtils, and every request is tagged "bound_list". requestFinished parses the reply
 * with Gson, replaces the rows on page 1 or appends them otherwise, takes the last-page flag from
 * the pager and advances the page. onResume reloads once whenever a flag on the shared
 * DataTempSaveUtils instance is set.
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
import com.lanravel.android.activity.WaitRoomActivity;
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

/**
 * @ClassName: LeftTab1Fragment
 */
public class LeftTab1Fragment extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

    private View layout;
    private LoadingLayout loadingLayout;
    private PullToRefreshListView ptrfealv;
    private LeftTabAdapter tabAdapter;

    /**
     * The 1-based page the next request asks for; it advances only after a reply with at least one
     * item, and per_page stays fixed at 10.
     */
    private int page = 1;
    private int per_page = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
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
        findbyid();
        initView();

        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        tabAdapter = new LeftTabAdapter((BaseFragMentActivity) getActivity(), 1);
        ptrfealv.setAdapter(tabAdapter);

        getData(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag lives on a shared DataTempSaveUtils instance and is cleared right after the
        // reload starts, so one set triggers one reload.
        if (DataTempSaveUtils.getInstance(getActivity()).isPullToRefreshTab1) {
            // null is passed because onPullDownToRefresh does not read its refreshView argument.
            onPullDownToRefresh(null);

            DataTempSaveUtils.getInstance(getActivity()).isPullToRefreshTab1 = false;
        }
    }

    private void findbyid() {
        loadingLayout = (LoadingLayout) layout.findViewById(R.id.loadingLayout);
        ptrfealv = (PullToRefreshListView) layout.findViewById(R.id.ptrfealv);
        ptrfealv.setBackgroundColor(getResources().getColor(R.color.color_ededed));
        ptrfealv.setOnRefreshListener(this);
        ptrfealv.setOnItemClickListener(this);
    }

    /**
     * Loads the current page; the first load goes through the loading layout without paging arguments.
     */
    private void getData(boolean isStartAnimator) {
        // Example: with page 3 the arguments become "&page=3&per_page=10"; only the HttpUtils
        // branch sends them.
        String args = String.format("&page=%s&per_page=%s", page, per_page);
        if (isStartAnimator) {
            // The first load goes through the loading layout and passes null in place of the
            // paging arguments.
            loadingLayout.doGet(Utils.getUrl(Config.bound_list), null,
                    "bound_list", this);
        } else {
            HttpUtils.getInstance().doGet(Utils.getUrl(Config.bound_list), args,
                    "bound_list", this);
        }
    }

    /**
     * Holds the most recently parsed reply; it is replaced on every "bound_list" response.
     */
    private JsonString jsonObj;

    private void requestFinished(String response, String method) {
        if ("bound_list".equals(method)) {
            Gson gson = new Gson();
            jsonObj = gson.fromJson(response, JsonString.class);
            // A reply counts as valid only if it parses, has status "ok" and carries both data and
            // an items list; anything else takes the else branch below.
            if (jsonObj != null && "ok".equals(jsonObj.status) && jsonObj.data != null
                    && jsonObj.data.items != null) {
                if (jsonObj.data.items.size() > 0) {
                    // On page 1 the reply replaces the list: the grey background comes back, any
                    // placeholder drawable is removed, and the old rows are cleared before
                    // appending.
                    if (page == 1) {
                        ptrfealv.setBackgroundColor(getResources().getColor(R.color.color_ededed));
                        ptrfealv.setBackgroundDrawable(null);
                        tabAdapter.getList().clear();
                    }
                    tabAdapter.addList(jsonObj.data.items);
                    tabAdapter.notifyDataSetChanged();

                    // A missing pager counts as having more pages, so pull-up stays enabled.
                    if (jsonObj.data.pager != null && !jsonObj.data.pager.have_next_page)
                        ptrfealv.setLastPage(true);
                    else
                        ptrfealv.setLastPage(false);

                    // Example: after page 1 returns ten items, page becomes 2 and the next pull-up
                    // requests page 2.
                    page++;
                } else if (page == 1) {
                    tabAdapter.clear();
                    ptrfealv.setBackgroundColor(Color.TRANSPARENT);
                    Resources resources = getActivity().getResources();
                    Drawable btnDrawable = resources
                            .getDrawable(R.drawable.qiang_tab);
                    ptrfealv.setBackgroundDrawable(btnDrawable);

                    ptrfealv.setLastPage(true);
                    tabAdapter.notifyDataSetChanged();
                }
            } else {
                // An invalid reply for a later page keeps the rows already shown.
                if (page == 1) {
                    tabAdapter.clear();
                    ptrfealv.setBackgroundColor(Color.TRANSPARENT);
                    Resources resources = getActivity().getResources();
                    Drawable btnDrawable = resources
                            .getDrawable(R.drawable.qiang_tab);
                    ptrfealv.setBackgroundDrawable(btnDrawable);

                    ptrfealv.setLastPage(true);
                }
                if (tabAdapter != null){
                    tabAdapter.notifyDataSetChanged();
                }
            }
        }
        // Runs for every method name, so the refresh indicator stops whatever the reply.
        ptrfealv.onRefreshComplete();
    }

    private void requestFailure(Throwable t, String method) {
        // Only a failure on page 1 switches the loading layout to its failure view; later failures
        // keep the rows and just show the toast.
        if (page == 1)
            loadingLayout.requestFailLayout(t);
        Utils.showToast(getActivity(), R.drawable.face_fail,
                "哎呀，网络不给力\n请稍后再试试吧", Toast.LENGTH_SHORT);
        ptrfealv.onRefreshComplete();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resetting page before the request makes requestFinished treat the reply as page 1 and
        // replace the list.
        page = 1;
        getData(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // On the last page no request is made; the indicator is simply stopped so the pull gesture
        // ends.
        if (!ptrfealv.isLastPage()) {
            getData(false);
        } else
            ptrfealv.onRefreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position is offset by one for the pull-to-refresh header
        if (tabAdapter.getList() != null && tabAdapter.getList().size() > 0
                && tabAdapter.getList().get(position - 1).status == 1
                && !TextUtils.isEmpty(tabAdapter.getList().get(position - 1).order_id)) {
            // Only non-empty lists whose row has status 1 and a non-empty order_id open the
            // screen; the whole row is passed as a Serializable under Config.items inside a Bundle
            // stored under Config.bundle, with request code 1.
            Intent intent = new Intent(getActivity(), WaitRoomActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(Config.items, tabAdapter.getList().get(position - 1));
            intent.putExtra(Config.bundle, bundle);
            startActivityForResult(intent, 1);
        }
    }
}
