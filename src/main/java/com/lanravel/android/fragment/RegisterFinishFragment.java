/*
 * Inflates the registration-finished layout. Its single button finishes the hosting activity, so
 * the screen beneath it in the back stack shows again.
 */
package com.lanravel.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravel.android.R;
import com.lanravel.android.base.BaseFragment;

/**
 * 注册完成：提示后返回登录界面（关闭本页，下面就是登录表单）
 */
public class RegisterFinishFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Because the root is null, any layout_ attributes on the XML root are ignored when
		// inflating.
		View view = inflater.inflate(R.layout.fragment_register_finish, null);
		view.findViewById(R.id.btRegisterToLogin).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btRegisterToLogin) {
			getActivity().finish();
		}
	}
}
