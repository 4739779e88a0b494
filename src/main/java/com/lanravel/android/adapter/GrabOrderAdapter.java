/*
 * Lists orders that can be grabbed, one row per Items entry showing the address, the measurement
 * date and a button whose label depends on status. For status -1 the button shows the progress
 * dialog, remembers the row in delPosition and sends a PUT to the grab URL tagged "qiang", with
 * this adapter as the callback target. requestFinished and requestFailure handle the reply. On
 * success with a message, the remembered row is removed and a flag marks tab 1 for refresh.
 * Otherwise a failure toast is shown, and both handlers reset delPosition to -1.
 */
package com.lanravel.android.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanravel.android.R;
import com.lanravel.android.base.BaseFragMentActivity;
import com.lanravel.android.bean.Config;
import com.lanravel.android.bean.Items;
import com.lanravel.android.bean.JsonString;
import com.lanravel.android.bean.ViewHolder;
import com.lanravel.android.utils.DataTempSaveUtils;
import com.lanravel.android.utils.HttpUtils;
import com.lanravel.android.utils.Utils;

public class GrabOrderAdapter extends BaseYouziAdapter<Items> {

	/**
	 * Index of the row whose grab request is pending; -1 means none.
	 */
	private int delPosition = -1;

	public GrabOrderAdapter(BaseFragMentActivity context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// Standard holder reuse: child views are looked up once per inflated row and cached in its
		// tag.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = View.inflate(context, R.layout.fragment_grab_order_item, null);
			viewholder.time = (TextView) convertView.findViewById(R.id.time);
			viewholder.address = (TextView) convertView.findViewById(R.id.address_txt);
			viewholder.qiang_bt = (TextView) convertView.findViewById(R.id.qiang_bt);
			viewholder.bottom_line = convertView.findViewById(R.id.bottom_line);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		viewholder.address.setText(getList().get(position).address);
		// 测量时间
		viewholder.time.setText(getList().get(position).measure_date);
		// The bottom divider is shown only under the last row.
		if (position == getCount() - 1) {
			viewholder.bottom_line.setVisibility(View.VISIBLE);
		} else {
			viewholder.bottom_line.setVisibility(View.GONE);
		}
		// Only status -1 rows are clickable; any other status shows the not-grabbed label and
		// clears a listener left over from a recycled view.
		if (getList().get(position).status == -1) {
			viewholder.qiang_bt.setText("可抢");
			viewholder.qiang_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.dialogShow();
					// Only one index is kept, so a second tap before the reply replaces it.
					delPosition = position;
					HttpUtils.getInstance(context).doPut(
							Utils.getQiangUrl(getList().get(position).order_id, Config.action_bind),
							"qiang", GrabOrderAdapter.this);
				}

			});
		} else {
			viewholder.qiang_bt.setText("未抢到");
			viewholder.qiang_bt.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * 请求成功
	 * 
	 * @param response
	 * @param method
	 */
	private void requestFinished(String response, String method) {
		// The dialog is dismissed only for the "qiang" method, but delPosition is reset after any
		// method.
		if ("qiang".equals(method)) {
			context.dialogDismiss();
			Gson gson = new Gson();
			JsonString jsonObj = null;
			// Malformed JSON leaves jsonObj null, which falls into the failure branch below.
			try {
				jsonObj = gson.fromJson(response, JsonString.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			if (jsonObj != null && "ok".equals(jsonObj.status)) {
				// A status of "ok" with an empty message removes no row and shows no toast, so the
				// row stays listed.
				if (!TextUtils.isEmpty(jsonObj.message)) {
					Utils.showToast(context, R.drawable.face_success, jsonObj.message,
							Toast.LENGTH_SHORT);
					if (delPosition != -1) {
						getList().remove(delPosition);
						notifyDataSetChanged();
					}
					DataTempSaveUtils.getInstance(context).isPullToRefreshTab1 = true;
				}
			} else {
				// A server-supplied error message is preferred; without one, the generic network
				// toast is shown.
				if (jsonObj != null && jsonObj.error != null
						&& !TextUtils.isEmpty(jsonObj.error.message)) {
					Utils.showToast(context, R.drawable.face_fail, jsonObj.error.message,
							Toast.LENGTH_SHORT);
				} else {
					Utils.showToast(context, R.drawable.face_fail, "哎呀，网络不给力\n请稍后再试试吧",
							Toast.LENGTH_SHORT);
				}
			}
		}
		delPosition = -1;
	}

	/**
	 * 请求出错
	 * 
	 * @param t
	 * @param method
	 */
	private void requestFailure(Throwable t, String method) {
		context.dialogDismiss();
		Utils.showToast(context, R.drawable.face_fail, "哎呀，网络不给力\n请稍后再试试吧", Toast.LENGTH_SHORT);
		delPosition = -1;
	}

}
