/*
 * Builds the "my" page. It shows the stored user's name, position and avatar, opens three web
 * pages in WebViewActivity with their titles, and logs out. Logging out sends a PUT tagged "exit";
 * when the reply arrives, the stored user info is blanked and MainActivity is started in a fresh
 * task.
 */
package com.lanravel.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravel.android.R;
import com.lanravel.android.activity.MainActivity;
import com.lanravel.android.activity.WebViewActivity;
import com.lanravel.android.base.BaseFragment;
import com.lanravel.android.bean.Config;
import com.lanravel.android.bean.Data;
import com.lanravel.android.utils.HttpUtils;
import com.lanravel.android.utils.ImageCache;
import com.lanravel.android.utils.M;
import com.lanravel.android.utils.ToastUtil;
import com.lanravel.android.utils.UserUtil;
import com.lanravel.android.utils.Utils;

/**
 * 我的
 */
public class RightMainFragment extends BaseFragment implements View.OnClickListener {
	private View layout;
	private RelativeLayout rlWallet, rlFriends, rlInstitution;
	/**
	 * Set only by the one-argument constructor; the no-argument constructor leaves it null.
	 */
	private MainFragment mainfragment;

	public RightMainFragment(MainFragment mainFragment) {
		this.mainfragment = mainFragment;
	}

	public RightMainFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_right_main, null);
		// The inflated layout is installed through setContentView in onViewCreated rather than
		// returned here.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		setContentView(layout);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		findbyid();
		initView();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {

	}

	/** 通过id找控件 */
	private void findbyid() {
		rlWallet = (RelativeLayout) layout.findViewById(R.id.rlWallet);
		rlInstitution = (RelativeLayout) layout
				.findViewById(R.id.rlInstitution);
		rlWallet.setOnClickListener(this);
		rlFriends = (RelativeLayout) layout.findViewById(R.id.rlFriends);
		rlFriends.setOnClickListener(this);
		rlInstitution.setOnClickListener(this);
		Button btLogin = (Button) layout.findViewById(R.id.btLogin);
		btLogin.setOnClickListener(this);
		ImageView ivDefaultHead = (ImageView) layout
				.findViewById(R.id.ivDefaultHead);
		TextView name = (TextView) layout.findViewById(R.id.name);
		TextView position = (TextView) layout.findViewById(R.id.position);
		// With no stored user, the name, position and head image keep their layout defaults.
		Data userInfo = UserUtil.getUserInfo(getActivity());
		if (userInfo != null) {
			name.setText(userInfo.real_name);
			position.setText(userInfo.position);
			// default_head is passed along with the avatar URL to ImageCache.
			ImageCache.display(userInfo.avatar, ivDefaultHead,
					R.drawable.default_head);
		}

	}

	@Override
	public void onClick(View v) {
		// Built for every click but started only by the three row cases.
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		switch (v.getId()) {
		case R.id.btLogin:
			logout();
			break;
		case R.id.rlWallet:
			M.e(getActivity(),"011");
			intent.putExtra(Config.webViewTitle, "钱包");
			intent.putExtra(Config.webViewUrl,
					"http://mapi.app.example/users/designer-wallet");
			startActivity(intent);
			break;
		case R.id.rlFriends:
			M.e(getActivity(),"012");
			intent.putExtra(Config.webViewTitle, "邀请好友");
			intent.putExtra(Config.webViewUrl,
					"http://mapi.app.example/users/designer-invite-friend");
			startActivity(intent);
			break;
		case R.id.rlInstitution:
			M.e(getActivity(),"010");
			intent.putExtra(Config.webViewTitle, "设计师奖惩制度");
			intent.putExtra(Config.webViewUrl,
					"http://mapi.app.example/users/designer-rule");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void logout() {
		dialogShow();
		// The dialog shown above is closed in requestFinished or requestFailure.
		HttpUtils.getInstance().doPut(Utils.getUrl(Config.users_logout),
				"exit", this);
	}

	private void requestFinished(String response, String method) {
		dialogDismiss();
		if ("exit".equals(method)) {
			// The stored user info is overwritten with an empty string, and only a successful save
			// leads to the restart.
			Boolean isSave = Utils.saveStringSharedPreferences(getActivity(),
					Config.getUserFile, Config.getUserInfo, "");
			if (isSave) {
				ToastUtil.showMidShort(getActivity(), "退出成功");
				Intent intent = new Intent(getActivity(), MainActivity.class);
				// NEW_TASK together with CLEAR_TASK removes the existing back stack, so
				// MainActivity becomes the root of a new task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				getActivity().startActivity(intent);
				getActivity().finish();
			} else {
				// "code1" marks a failed local save, while "code2" below marks a failed request.
				ToastUtil.showMidShort(getActivity(), "退出失败，请重试 code1");
			}
		}
	}

	private void requestFailure(Throwable t, String method) {
		dialogDismiss();
		if ("exit".equals(method)) {
			ToastUtil.showMidShort(getActivity(), "退出失败，请重试  code2");
		}
	}

}
