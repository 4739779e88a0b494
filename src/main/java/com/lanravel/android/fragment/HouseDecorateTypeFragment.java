/*
 * Offers four fixed decoration types in a list and returns the tapped one to the calling activity.
 * The chosen text is put under Config.forResultString with result code 44, and the activity then
 * finishes.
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

public class HouseDecorateTypeFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private ListView listview;
	private View layout;
	/**
	 * Filled by initView and handed to the adapter, which shows the items in the order they were
	 * added.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private HouseTypeAdapter hta;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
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
		actionbar();
		// findbyid must run before initView, which sets the adapter on the list that findbyid
		// looks up.
		findbyid();
		initView();
		super.onActivityCreated(savedInstanceState);
	}

	private void actionbar() {
		((SherlockFragmentActivity) getActivity()).getSupportActionBar()
				.show();
		ActionBarView actionBarView = new ActionBarView(
				(BaseFragMentActivity) getActivity(), true);
		actionBarView.getBar_title().setText("类型");
		actionBarView.getBar_icon();
	}

	/**
	 * The order of the adds fixes each type's row position, which onItemClick uses to pick the
	 * chosen type.
	 */
	private void initView() {
		list.add("毛坯");
		list.add("重装");
		list.add("局部");
		list.add("工装");
		hta = new HouseTypeAdapter((BaseFragMentActivity) getActivity());
		hta.addList(list);
		listview.setAdapter(hta);
		listview.setOnItemClickListener(this);
	}

	private void findbyid() {
		listview = (ListView) layout.findViewById(R.id.listview);
	}

	/**
	 * Shows the push popup for json2obj, anchored to the bottom of the list view.
	 */
	public void open(GetuiReceiverBean json2obj, int source) {
		AlertGetuiWindow agw = Utils.openGeTuiPopWindow(getActivity(), this,
				json2obj, null);
		agw.show(listview, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent data = new Intent();
		// The position indexes the adapter directly, so tapping the third row, position 2, returns
		// 局部.
		data.putExtra(Config.forResultString, hta.getItem(position));
		getActivity().setResult(44, data);// 44装修类型
		getActivity().finish();
	}

}
