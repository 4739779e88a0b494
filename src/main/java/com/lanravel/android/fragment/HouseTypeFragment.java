/*
 * Shows six fixed text entries in a list and returns the tapped entry to the host activity as its
 * result. The layout is inflated in onCreateView, handed to the base class in onViewCreated, and
 * wired up in onActivityCreated: action bar title first, then the list view and its click
 * listener, then the adapter contents. A tap stores the row's text under Config.forResultString,
 * sets result code 22 and finishes the host activity.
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

public class HouseTypeFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private View layout;
	private ListView listview;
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
		// findbyid assigns listview and registers the click listener, so it must precede initView,
		// which sets the adapter on that list view.
		findbyid();
		initView();
		super.onActivityCreated(savedInstanceState);
	}

	private void actionbar() {
		((SherlockFragmentActivity) getActivity()).getSupportActionBar()
				.show();
		// Requires the host activity to be a BaseFragMentActivity, as the cast on the line above
		// requires a SherlockFragmentActivity.
		final ActionBarView ab = new ActionBarView(
				(BaseFragMentActivity) getActivity(), true);

		ab.getBar_title().setText("户型");
		ab.getBar_icon();
	}

	private void initView() {

		// Appended to a list created with the instance, so the adapter receives six entries on the
		// first run of initView.
		list.add("一室");
		list.add("二室");
		list.add("三室");
		list.add("四室");
		list.add("五室");
		list.add("六室");

		hta = new HouseTypeAdapter((BaseFragMentActivity) getActivity());
		hta.addList(list);
		listview.setAdapter(hta);

	}

	private void findbyid() {
		listview = (ListView) layout.findViewById(R.id.listview);
		// The listener is registered before the adapter is set; clicks cannot occur until the list
		// has rows.
		listview.setOnItemClickListener(this);
	}

	@Override
	public void open(GetuiReceiverBean json2obj) {
		AlertGetuiWindow agw = Utils.openGeTuiPopWindow(getActivity(), this,
				json2obj, null);
		agw.show(listview, Gravity.BOTTOM, 0, 0);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent data = new Intent();
		data.putExtra(Config.forResultString, hta.getItem(position));
		// Result code 22 lets the caller tell this reply from HouseLevelFragment's, which uses 33
		// with the same extra key.
		getActivity().setResult(22, data);
		getActivity().finish();
	}

}
