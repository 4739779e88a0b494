/*
 * Renders order rows for several tabs, with the tab chosen by the number passed to the
 * constructor. Status 1 rows show the owner's name, a phone number that can be tapped when
 * numeric, and a room summary. All other statuses show a pending label and hide the contact block.
 * Tabs 2 and 3 blank the status text, and tab 3 shows phase_time instead of measure_date.
 */
package com.lanravel.android.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravel.android.R;
import com.lanravel.android.base.BaseFragMentActivity;
import com.lanravel.android.bean.Items;
import com.lanravel.android.bean.ViewHolder;
import com.lanravel.android.utils.Utils;

public class LeftTabAdapter extends BaseYouziAdapter<Items> {

	/**
	 * Only the values 2 and 3 change the output; any other tab number uses the default display.
	 */
	private int mTab;

	public LeftTabAdapter(BaseFragMentActivity context, int tab) {
		super(context);
		this.mTab = tab;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = View.inflate(context, R.layout.fragment_left_main_tab_item, null);
			viewholder.time = (TextView) convertView.findViewById(R.id.time);
			viewholder.status = (TextView) convertView.findViewById(R.id.status);
			viewholder.address = (TextView) convertView.findViewById(R.id.address);
			viewholder.specifications = (TextView) convertView
					.findViewById(R.id.specifications);
			viewholder.name = (TextView) convertView.findViewById(R.id.name);
			viewholder.tel = (TextView) convertView.findViewById(R.id.tel);
			viewholder.contact = (RelativeLayout) convertView.findViewById(R.id.contact);
			viewholder.bottom_line = convertView.findViewById(R.id.bottom_line);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		final Items items = getList().get(position);

		// Status 1 gets the full contact block; any other value is treated as awaiting
		// confirmation.
		if (items.status == 1) {
			// 待量房 --已抢单
			viewholder.contact.setVisibility(View.VISIBLE);
			viewholder.status.setText("待量房");
			viewholder.status.setTextColor(context.getResources().getColor(R.color.color_333333));
			viewholder.name.setText(items.owner_name);
			viewholder.tel.setText(items.owner_cellphone);
			// Rooms are skipped when empty or "0". Example: bedrooms "3", living_rooms "2", area
			// "90" gives "3室2厅  90平方  " plus style. With both room counts "0", there is no prefix
			// and no double space, giving "90平方  " plus style.
			viewholder.specifications
					.setText((TextUtils.isEmpty(items.bedrooms) || "0".equals(items.bedrooms) ? ""
							: items.bedrooms + "室")
							+ (TextUtils.isEmpty(items.living_rooms)
									|| "0".equals(items.living_rooms) ? "" : items.living_rooms
									+ "厅")
							+ ((TextUtils.isEmpty(items.bedrooms) || "0".equals(items.bedrooms))
									&& (TextUtils.isEmpty(items.living_rooms) || "0"
											.equals(items.living_rooms)) ? "" : "  ")
							+ items.area + "平方  " + items.style);
			// The phone number is tappable only when non-empty and numeric; the else branch clears
			// the underline and listener so a recycled row does not keep them.
			if (!TextUtils.isEmpty(items.owner_cellphone)
					&& Utils.isNumeric(items.owner_cellphone)) {
				// setFlags replaces the paint's whole flag set with just the underline flag.
				viewholder.tel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				viewholder.tel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.callNumber(context,items.owner_cellphone);
					}
				});
			} else {
				viewholder.tel.getPaint().setUnderlineText(false);
				viewholder.tel.setOnClickListener(null);
			}
		} else {
			viewholder.status.setText("待确认");
			viewholder.status.setTextColor(context.getResources().getColor(R.color.color_ff7800));
			// Name and phone are not rewritten here because the contact block is hidden.
			viewholder.contact.setVisibility(View.GONE);
		}
		// 两个Fragment共用同一个item--如果是已量房--签合同不显示显示待量房/待确认
		if (mTab == 2 || mTab == 3) {
			viewholder.status.setText("");
		}
		if (mTab == 3) {
			viewholder.time.setText(items.phase_time);
		} else {
			viewholder.time.setText(items.measure_date);
		}
		viewholder.address.setText(items.address);
		// The bottom divider appears only under the last row.
		if (position == getCount() - 1) {
			viewholder.bottom_line.setVisibility(View.VISIBLE);
		} else {
			viewholder.bottom_line.setVisibility(View.GONE);
		}

		return convertView;
	}
}
