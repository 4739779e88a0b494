/*
 * Shows the details of one order passed in the fragment arguments: it fetches the order's measured
 * record through the loading layout and fills the name, phone, address and a specification line.
 * Setup runs in onActivityCreated in a fixed order: action bar, view lookup, then argument reading
 * and the request, because the request needs the loading layout found first. The reply handler
 * fills the views from the returned data but builds the specification text from the Items object
 * passed in. A numeric phone number becomes an underlined link that dials it.
 */
package com.lanravel.android.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.gson.Gson;
import com.lanravel.android.R;
import com.lanravel.android.base.BaseFragMentActivity;
import com.lanravel.android.base.BaseFragment;
import com.lanravel.android.bean.Config;
import com.lanravel.android.bean.GetuiReceiverBean;
import com.lanravel.android.bean.Items;
import com.lanravel.android.bean.JsonString;
import com.lanravel.android.utils.Utils;
import com.lanravel.android.view.ActionBarView;
import com.lanravel.android.view.AlertGetuiWindow;
import com.lanravel.android.view.LoadingLayout;

public class AlreadyRoomInfosFragment extends BaseFragment {

	private View layout;
	private LoadingLayout loadingLatout;
	private Items items;
	private JsonString jsonObj;
	private TextView address, name, tel, specifications;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept in layout and handed to setContentView in onViewCreated rather than
		// returned here.
		layout = inflater
				.inflate(R.layout.fragment_order_progress, null);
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
		initView();
		super.onActivityCreated(savedInstanceState);
	}

	private void initView() {
		// Without arguments there is no order to show, so the host activity is closed and no
		// request is sent.
		Bundle bundle = this.getArguments();
		if (bundle == null) {
			this.getActivity().finish();
			return;
		}
		items = (Items) bundle.getSerializable(Config.items);
		getData();
	}

	private void findbyid() {
		loadingLatout = (LoadingLayout) layout
				.findViewById(R.id.loadingLatout);
		LinearLayout lv = (LinearLayout) layout.findViewById(R.id.progress);
		// The layout's progress section is hidden; only the detail fields are used here.
		lv.setVisibility(View.GONE);
		address = (TextView) layout.findViewById(R.id.address);
		specifications = (TextView) layout.findViewById(R.id.specifications);
		name = (TextView) layout.findViewById(R.id.name);
		tel = (TextView) layout.findViewById(R.id.tel);
	}

	/**
	 * Casts the host both to SherlockFragmentActivity and to BaseFragMentActivity, so it must be
	 * both.
	 */
	private void actionbar() {
		((SherlockFragmentActivity) getActivity()).getSupportActionBar()
				.show();
		ActionBarView actionBarView = new ActionBarView(
				(BaseFragMentActivity) getActivity(), true);
		actionBarView.getBar_title().setText("订单详情");
		actionBarView.getBar_icon();
	}

	private void getData() {
		// The tag measured_show is what requestFinished checks to route the reply; args are empty
		// because the URL is built from the order id.
		loadingLatout.doGet(Utils.getMeasured(items.order_id, Config.measured_show),
				"", "measured_show", this);
	}

	private void requestFinished(String response, String request) {
		if ("measured_show".equals(request)) {
			Gson gson = new Gson();
			jsonObj = gson.fromJson(response, JsonString.class);
			if (jsonObj != null && "ok".equals(jsonObj.status)
					&& jsonObj.data != null) {
				name.setText(jsonObj.data.owner_name);
				tel.setText(jsonObj.data.owner_cellphone);
				address.setText(jsonObj.data.address);
				// Joins rooms, halls, area and style from items; a count that is empty or "0" is
				// dropped, and the two-space gap after the rooms appears only when at least one
				// count remains. For bedrooms 3, living_rooms 2, area 89 and style S this gives
				// 3室2厅  89平方  S; with both counts at 0 it gives 89平方  S.
				specifications
						.setText(new StringBuilder()
								.append(
										TextUtils.isEmpty(items.bedrooms)
												|| "0".equals(items.bedrooms) ? ""
												: (items.bedrooms + "室"))
								.append(
										TextUtils.isEmpty(items.living_rooms)
												|| "0".equals(items.living_rooms) ? ""
												: (items.living_rooms + "厅"))
								.append(
										(TextUtils.isEmpty(items.bedrooms) || "0"
												.equals(items.bedrooms))
												&& (TextUtils
														.isEmpty(items.living_rooms) || "0"
														.equals(items.living_rooms)) ? ""
												: "  ").append(items.area)
								.append("平方").append("  ")
								.append(items.style).toString());
				// An empty or non-numeric number stays as plain text with no click handler.
				if (TextUtils.isEmpty(jsonObj.data.owner_cellphone)
						|| !Utils.isNumeric(jsonObj.data.owner_cellphone)) {

				} else {
					tel.getPaint().setFlags(
							Paint.UNDERLINE_TEXT_FLAG);
					tel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Reads jsonObj at tap time, so it dials the number from the latest
							// parsed reply.
							Utils.callNumber(getActivity(),
									jsonObj.data.owner_cellphone);
						}
					});
				}
			} else {
				// Covers a null parse, a status other than ok, or missing data.
				loadingLatout.noDataLayout();
			}
		}
	}

	private void requestFailure(Throwable t, String request) {
		// Only a toast is shown; the fields keep whatever they held before.
		Utils.showToast(getActivity(), R.drawable.face_fail,
				"哎呀，网络不给力\n请稍后再试试吧", Toast.LENGTH_SHORT);
	}
	
	@Override
	public void open(GetuiReceiverBean json2obj) {
		// A null push message shows nothing; otherwise the popup is anchored to the bottom of the
		// loading layout.
		if (json2obj != null) {
			AlertGetuiWindow agw = Utils.openGeTuiPopWindow(getActivity(), this, json2obj,null);
			agw.show(loadingLatout, Gravity.BOTTOM, 0, 0);
		}
	}

}
