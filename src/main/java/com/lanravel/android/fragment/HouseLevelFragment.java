/*
 * Shows three fixed text entries in a list and hands the tapped entry back to the host activity as
 * its result. onCreateView inflates and keeps the layout, onViewCreated passes it to the base
 * class through setContentView, and onActivityCreated then sets the action bar title, looks up the
 * list view and fills its adapter. Tapping a row stores the row's text under
 * Config.forResultString, sets result code 33 and finishes the host activity.
 */
package com.lanravel.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanravel.android.R;
import com.lanravel.android.adapter.HouseTypeAdapter;
import com.lanravel.android.base.BaseFragMentActivity;
import com.lanravel.android.base.BaseFragment;
import com.lanravel.android.bean.Config;
import com.lanravel.android.bean.GetuiReceiverBean;
import com.lanravel.android.utils.Utils;
import com.lanravel.android.view.ActionBarView;
import com.lanravel.android.view.AlertGetuiWindow;

import java.util.ArrayList;

public class HouseLevelFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private View layout;
    private ListView listview;
    private ArrayList<String> list = new ArrayList<String>();
    private HouseTypeAdapter hta;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and kept in a field so onViewCreated can pass it to
        // setContentView; the view returned here comes from the base class.
        layout = inflater.inflate(R.layout.fragment_house_type, null);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setContentView(layout);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // findbyid must run before initView, because initView uses the listview field that
        // findbyid assigns.
        actionbar();
        findbyid();
        initView();
        super.onActivityCreated(savedInstanceState);
    }

    private void actionbar() {
        ((SherlockFragmentActivity) getActivity()).getSupportActionBar().show();
        // The casts here and on the line above require the host activity to be both a
        // SherlockFragmentActivity and a BaseFragMentActivity.
        final ActionBarView ab = new ActionBarView((BaseFragMentActivity) getActivity(), true);
        ab.getBar_title().setText("档次");
        ab.getBar_icon();
    }

    private void initView() {
        // Entries are appended to a list created with the instance, so each further run of
        // initView on the same instance adds another three.
        list.add("简装");
        list.add("中装");
        list.add("精装");

        hta = new HouseTypeAdapter((BaseFragMentActivity) getActivity());
        hta.addList(list);
        listview.setAdapter(hta);
        listview.setOnItemClickListener(this);
    }

    private void findbyid() {
        listview = (ListView) layout.findViewById(R.id.listview);
    }

    public void open(GetuiReceiverBean json2obj, int source) {
        AlertGetuiWindow agw = Utils.openGeTuiPopWindow(getActivity(), this, json2obj, null);
        // The pop-up window is anchored to the list view and pinned to the bottom of the screen
        // with no offset.
        agw.show(listview, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // The position indexes the adapter directly because this plain ListView has no header row;
        // result code 33 sets this screen's reply apart from HouseTypeFragment, which uses 22.
        data.putExtra(Config.forResultString, hta.getItem(position));
        getActivity().setResult(33, data);
        getActivity().finish();

    }

}
