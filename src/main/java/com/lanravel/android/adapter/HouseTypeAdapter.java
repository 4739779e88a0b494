/*
 * Shows each String in the list as a plain TextView on a white background, with padding given in
 * dp and a text size given in sp.
 */
package com.lanravel.android.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravel.android.R;
import com.lanravel.android.base.BaseFragMentActivity;
import com.lanravel.android.utils.Utils;

public class HouseTypeAdapter extends BaseYouziAdapter<String> {

	private int mTextSize = 16;

	public HouseTypeAdapter(BaseFragMentActivity context) {
		super(context);
	}

	public void setTextSize(int size) {
		mTextSize = size;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh view is built on every call, and convertView is never reused.
		TextView tv = new TextView(context);
		tv.setPadding(Utils.dip2px(context, 10), Utils.dip2px(context, 5), 0,
				Utils.dip2px(context, 5));
		tv.setBackgroundColor(context.getResources().getColor(R.color.color_ffffff));
		tv.setText(getList().get(position));
		// mTextSize is treated as sp and converted to pixels, so setTextSize expects sp values
		// (default 16).
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2px(context, mTextSize));
		return tv;
	}

}
