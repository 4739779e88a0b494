/*
 * Sends grab-order and ignore-order PUT requests for one order and reports the result to the user.
 * submit and cancal store the popup, fragment and callback in fields, show the fragment's progress
 * dialog and hand this object to HttpUtils with the tag "qiang" or "cancel". The handlers below
 * read those fields, so a second call before the first reply arrives overwrites what the first
 * reply will use. On a finished request the handler dismisses the dialog and popup, parses the
 * JSON reply and shows a success or failure toast; only the grab path also refreshes the count and
 * fires the callback.
 */
package com.lanravel.android.utils;

import android.text.TextUtils;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanravel.android.R;
import com.lanravel.android.base.BaseFragment;
import com.lanravel.android.bean.Config;
import com.lanravel.android.bean.JsonString;
import com.lanravel.android.interfaces.CallBackAlertGeTuiWindows;

public class QiangUtils {
	private PopupWindow mPop;
	private BaseFragment mFragment;
	private CallBackAlertGeTuiWindows mCbagw;

	/**
	 * 提交抢单
	 */
	public void submit(PopupWindow pop, BaseFragment fragment, String orderId,CallBackAlertGeTuiWindows cbagw) {
		this.mPop = pop;
		this.mFragment = fragment;
		this.mCbagw = cbagw;
		mFragment.dialogShow();
		// The tag "qiang" is what requestFinished compares against to run the grab handling.
		HttpUtils.getInstance(fragment.getActivity()).doPut(Utils.getQiangUrl(orderId, Config.action_bind),"qiang", this);
	}

	/**
	 * 取消抢单
	 * 
	 * @param pop
	 * @param fragment 
	 */
	public void cancal(PopupWindow pop, BaseFragment fragment, String orderId) {
		this.mPop = pop;
		this.mFragment = fragment;
		// mCbagw is not reset here, so a callback stored by an earlier submit stays in the field;
		// cancel replies never read it.
		mFragment.dialogShow();
		HttpUtils.getInstance(fragment.getActivity()).doPut(Utils.getQiangUrl(orderId, Config.action_ignore),"cancel",this);
		
	}
	
	

	private void requestFinished(String response, String msg) {
		if("qiang".equals(msg)){
			mFragment.dialogDismiss();
			mPop.dismiss();
			Gson gson = new Gson();
			JsonString jsonObj = null;
			try {
				jsonObj = gson.fromJson(response, JsonString.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// A parse failure leaves jsonObj null, which is handled the same as a status other
			// than "ok".
			if (null == jsonObj || !"ok".equals(jsonObj.status)) {
				// Prefer the server's error message; fall back to the generic network-error text
				// when the reply is unparsable or has no message.
				if(null!=jsonObj&&null!=jsonObj.error&&!TextUtils.isEmpty(jsonObj.error.message)){
					Utils.showToast(mFragment.getActivity(), R.drawable.face_fail, jsonObj.error.message, Toast.LENGTH_SHORT);
				}else{
					Utils.showToast(mFragment.getActivity(), R.drawable.face_fail, "哎呀，网络不给力\n请稍后再试试吧", Toast.LENGTH_SHORT);
				}
			} else {
				// On success a toast appears only if the server sent a non-empty message.
				if (!TextUtils.isEmpty(jsonObj.message)) {
					Utils.showToast(mFragment.getActivity(), R.drawable.face_success, jsonObj.message, Toast.LENGTH_SHORT);
				}
			}
			// Runs whether the grab succeeded or failed, as does the callback below.
			GetTuiInfoNumUtils.upDateNum(mFragment.getActivity(), 2);
			if(null!=mCbagw){
				mCbagw.onCallBackMethods();
			}
		}else if("cancel".equals(msg)){
			mFragment.dialogDismiss();
			mPop.dismiss();
			Gson gson = new Gson();
			JsonString jsonObj = null;
			try {
				jsonObj = gson.fromJson(response, JsonString.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Same reply handling as the grab branch, without the count refresh or callback.
			if (null == jsonObj || !"ok".equals(jsonObj.status)) {
				if(null!=jsonObj&&null!=jsonObj.error&&!TextUtils.isEmpty(jsonObj.error.message)){
					Utils.showToast(mFragment.getActivity(), R.drawable.face_fail, jsonObj.error.message, Toast.LENGTH_SHORT);
				}else{
					Utils.showToast(mFragment.getActivity(), R.drawable.face_fail, "哎呀，网络不给力\n请稍后再试试吧", Toast.LENGTH_SHORT);
				}
			} else {
				if (!TextUtils.isEmpty(jsonObj.message)) {
					Utils.showToast(mFragment.getActivity(), R.drawable.face_success, jsonObj.message, Toast.LENGTH_SHORT);
				}
			}
			
		}
	}

	/**
	 * Unlike requestFinished this ignores the tag and leaves the popup open, closing only the
	 * progress dialog.
	 */
	private void requestFailure(Throwable t, String msg) {
		mFragment.dialogDismiss();
		Utils.showToast(mFragment.getActivity(), R.drawable.face_fail, "哎呀，网络不给力\n请稍后再试试吧", Toast.LENGTH_SHORT);
	}

}
