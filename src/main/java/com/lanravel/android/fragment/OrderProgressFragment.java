/*
 * Shows the construction progress of one order, taken from the Items object passed in the fragment
 * arguments. onCreateView inflates the layout, onViewCreated installs it with setContentView, and
 * onActivityCreated then sets up the action bar, looks up the views and requests the order's
 * construction data through the LoadingLayout. requestFinished parses the reply for the
 * "construction_show" tag and fills in several things: the chain of phases with the current one
 * highlighted, the phase time, the owner's name, phone and address, and a room/area/style line
 * built from the Items fields.
 */
package com.lanravel.android.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * 用户查看订单工地进度
 */
public class OrderProgressFragment extends BaseFragment {
	private View layout;
	/**
	 * Read from the arguments in initView and used both for the request's order id and for the
	 * specification line.
	 */
	private Items items;
	/**
	 * Kept as a field so the phone click listener reads the number from the latest parsed reply.
	 */
	private JsonString jsonObj;
	private LoadingLayout loadingLatout;
	private LinearLayout progress;
	private TextView progress_info, time, address, specifications, name, tel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_order_progress, null);
		// The inflated layout is not returned here; it is handed to setContentView in
		// onViewCreated instead.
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
		// findbyid must run before initView, because getData calls loadingLatout.
		findbyid();
		initView();
		super.onActivityCreated(savedInstanceState);
	}

	private void initView() {
		Bundle bundle = getArguments();
		// With no arguments there is no order to show, so the host activity is closed and no
		// request is made.
		if (bundle == null) {
			getActivity().finish();
			return;
		}
		items = (Items) bundle.getSerializable(Config.items);
		getData();

	}

	private void getData() {
		// The tag "construction_show" passed here is the one requestFinished checks before
		// parsing.
		loadingLatout.doGet(
				Utils.getConstruction(items.order_id, Config.construction_show),
				"", "construction_show", this);
	}

	private void requestFinished(String response, String method) {
		if ("construction_show".equals(method)) {
			Gson gson = new Gson();
			jsonObj = gson.fromJson(response, JsonString.class);
			// Gson returns null for a null or empty body, so this check also covers an empty
			// reply.
			if (jsonObj == null || !"ok".equals(jsonObj.status)
					|| jsonObj.data == null) {
				// The no-data view is shown and all other fields keep their layout defaults.
				loadingLatout.noDataLayout();
				return;
			}
			if (jsonObj.data.phases == null) {
				progress.setVisibility(View.GONE);
			} else {// 高亮当前所处阶段
				StringBuffer sb = new StringBuffer();
				// The eight phase labels are joined by ">" in fixed order, from sign to end.
				sb.append(jsonObj.data.phases.sign + ">")
						.append(jsonObj.data.phases.chaiqi + ">")
						.append(jsonObj.data.phases.shuidian + ">")
						.append(jsonObj.data.phases.nigong + ">")
						.append(jsonObj.data.phases.mugong + ">")
						.append(jsonObj.data.phases.youqi + ">")
						.append(jsonObj.data.phases.anzhuang + ">")
						.append(jsonObj.data.phases.end);
				String s = sb.toString();
				// indexOf finds the first place the current phase text appears in the joined
				// chain.
				int first = s.indexOf(jsonObj.data.phase);
				if (first != -1) {
					SpannableStringBuilder style = new SpannableStringBuilder(
							s);
					ForegroundColorSpan redSpan = new ForegroundColorSpan(
							getActivity().getResources().getColor(
									R.color.color_ff7800));
					// The highlight covers the phase plus its following ">", e.g. s = "A>B>C",
					// phase "B": first = 2, span 2..4 covers "B>"; the last phase has no ">".
					style.setSpan(redSpan, first, Math.min(s.length(),
							first + (jsonObj.data.phase + ">").length()),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					progress_info.setText(style);
				} else {
					// If the phase is not found in the chain, the chain is shown without a
					// highlight.
					progress_info.setText(s);
				}
				if (!TextUtils.isEmpty(jsonObj.data.phase_time)) {
					String s2 = "时间节点:" + jsonObj.data.phase_time;
					SpannableStringBuilder style = new SpannableStringBuilder(
							s2);
					ForegroundColorSpan red = new ForegroundColorSpan(
							getActivity().getResources().getColor(
									R.color.color_ff7800));
					// Only the part after the colon is coloured: "时间节点:" puts the colon at index
					// 4, so the span runs from 5 to the end and covers just the time value.
					style.setSpan(red, s2.indexOf(":") + 1, s2.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					time.setText(style);
				} else {
					time.setVisibility(View.GONE);
				}
			}
			name.setText(jsonObj.data.owner_name);
			tel.setText(jsonObj.data.owner_cellphone);
			address.setText(jsonObj.data.address);
			// A count that is empty or "0" is left out, e.g. bedrooms "3", living_rooms "2", area
			// "90" gives "3室2厅  90平方  " followed by the style.
			String spec = (TextUtils.isEmpty(items.bedrooms) || "0"
					.equals(items.bedrooms)) ? "" : items.bedrooms + "室";
			String spec1 = (TextUtils.isEmpty(items.living_rooms) || "0"
					.equals(items.living_rooms)) ? "" : items.living_rooms + "厅";
			// The two-space gap after the rooms is added only when at least one room count is
			// shown, so "0" and "0" give just "90平方  " followed by the style.
			String spec2 = ((TextUtils.isEmpty(items.bedrooms) || "0"
					.equals(items.bedrooms)) && (TextUtils
					.isEmpty(items.living_rooms) || "0"
					.equals(items.living_rooms))) ? "" : "  ";
			specifications.setText(spec + spec1 + spec2 + items.area + "平方"
					+ "  " + items.style);
			// Only a non-empty numeric phone is underlined and made clickable to dial.
			if (!TextUtils.isEmpty(jsonObj.data.owner_cellphone)
					&& Utils.isNumeric(jsonObj.data.owner_cellphone)) {
				tel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				tel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.callNumber(getActivity(),
								jsonObj.data.owner_cellphone);
					}
				});
			}
		}
	}

	private void requestFailure(Throwable t, String method) {
		// The same toast is shown for any failed request, and the loading layout is left as it is.
		Utils.showToast(getActivity(), R.drawable.face_fail, "哎呀，网络不给力\n请稍后再试试吧",
				Toast.LENGTH_SHORT);
	}

	/** 通过id找控件 */
	private void findbyid() {
		loadingLatout = (LoadingLayout) layout.findViewById(R.id.loadingLatout);
		progress = (LinearLayout) layout.findViewById(R.id.progress);
		progress_info = (TextView) layout.findViewById(R.id.progress_info);
		time = (TextView) layout.findViewById(R.id.time);
		address = (TextView) layout.findViewById(R.id.address);
		specifications = (TextView) layout.findViewById(R.id.specifications);
		name = (TextView) layout.findViewById(R.id.name);
		tel = (TextView) layout.findViewById(R.id.tel);
	}

	/** 设置自定义actionbar属性 */
	private void actionbar() {
		((SherlockFragmentActivity) getActivity()).getSupportActionBar().show();// 显示actionbar
		// The host activity is cast to BaseFragMentActivity here and to SherlockFragmentActivity
		// above, so any other host throws ClassCastException.
		ActionBarView actionBarView = new ActionBarView(
				(BaseFragMentActivity) getActivity(), true);
		actionBarView.getBar_title().setText("订单管理");
		actionBarView.getBar_icon();
	}

	@Override
	public void open(GetuiReceiverBean json2obj) {
		// A null push bean is ignored; otherwise the pop-up is shown at the bottom, anchored to
		// the loading layout.
		if (json2obj != null) {
			AlertGetuiWindow agw = Utils.openGeTuiPopWindow(getActivity(),
					this, json2obj, null);
			agw.show(loadingLatout, Gravity.BOTTOM, 0, 0);
		}
	}

}
