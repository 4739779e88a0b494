/*
 * Builds a two-tab main screen: it inflates its own layout, puts an action bar with a badged
 * grab-order button on top, and swaps two child fragments in a container when the bottom tabs are
 * clicked. The lifecycle fixes the order of setup. onCreateView inflates the layout, onViewCreated
 * hands it to setContentView, and onActivityCreated builds the action bar, finds the views and
 * shows the left tab. On resume and on each push message the badge is refreshed, and a push also
 * opens a popup whose callback refreshes the left fragment and clears the badge.
 */
package com.lanravel.android.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanravel.android.R;
import com.lanravel.android.activity.GrabOrderActivity;
import com.lanravel.android.base.BaseFragMentActivity;
import com.lanravel.android.base.BaseFragment;
import com.lanravel.android.bean.GetuiReceiverBean;
import com.lanravel.android.interfaces.CallBackAlertGeTuiWindows;
import com.lanravel.android.utils.BadgeViewUtils;
import com.lanravel.android.utils.GetTuiInfoNumUtils;
import com.lanravel.android.utils.M;
import com.lanravel.android.utils.Utils;
import com.lanravel.android.view.ActionBarView;
import com.lanravel.android.view.AlertGetuiWindow;

public class MainFragment extends BaseFragment {
	
	private PopupWindow mPop;
	private ActionBarView actionBarView;
	private LinearLayout menu;// 菜单
	private LinearLayout container;
	private TextView left, right;// 订单管理，个人中心
	private View layout;//当前view
	private View menu_top_line;//个推弹出窗的点击中心
	private BadgeViewUtils bvt;//气泡

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated view is kept in a field because findbyid looks up children in it and
		// onViewCreated passes it to setContentView, while the value from super is what gets
		// returned.
		layout = inflater.inflate(R.layout.fragment_main, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		setContentView(layout);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The order matters here. actionbar must run before initView, because initFragment sets
		// the title through actionBarView. findbyid must also run first, or left would still be
		// null and initFragment would skip everything.
		actionbar();
		findbyid();
		initView();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.nowShowGeTuiWindows(getActivity(), this, container);
		int num=GetTuiInfoNumUtils.getNum(getActivity());
		// A positive count, for example 2, shows the badge, while 0 or less hides it.
		if (num>0) {
			this.bvt.showBadgeView();
		}else {
			this.bvt.hideBadgeView();
		}
	}

	// 定义actionbar样式
	private void actionbar() {
		((SherlockFragmentActivity) getActivity()).getSupportActionBar().show();
		actionBarView = new ActionBarView((BaseFragMentActivity) getActivity(),
				true);
		TextView qiang = actionBarView.getBar_qiang();
		qiang.setOnClickListener(qiangClick);
		// bvt is created only here, so onResume and open depend on onActivityCreated having run
		// first.
		this.bvt = new BadgeViewUtils(getActivity(), qiang,"!", 10, 2);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		initFragment(left);
	}

	/*
	 * 推送窗口回调
	 */
	@Override
	public void open(GetuiReceiverBean json2obj) {
		if (json2obj!=null) {
			bvt.showBadgeView();
			// The popup is anchored at menu_top_line with zero offsets, and cbagw is handed in so
			// the window can report back when it is dealt with.
			AlertGetuiWindow agw= Utils.openGeTuiPopWindow(getActivity(), this, json2obj,cbagw);
			agw.show(menu_top_line,true,0,0);	
		}
	}

	// 查控件
	private void findbyid() {
		left = (TextView) layout.findViewById(R.id.left);
		right = (TextView) layout.findViewById(R.id.right);
		menu = (LinearLayout) layout.findViewById(R.id.menu);
		menu_top_line = layout.findViewById(R.id.menu_top_line);
		container = (LinearLayout) layout.findViewById(R.id.container);
		left.setOnClickListener(tabListener);
		right.setOnClickListener(tabListener);
	}

	// -------------底部两个按钮逻辑------------------------------
	// 改变按钮图片和逻辑
	private void setChooseImageView(TextView chooseImageView, int resId) {
		// Both tabs are first reset to their unselected drawable and dark text, and then only the
		// chosen tab gets resId and the lighter color. setBounds is needed before each call
		// because setCompoundDrawables draws with the bounds the drawables already have.
		if (chooseImageView != null) {

			// 恢复初始样式
			Drawable drawable_orderGrey = getResources().getDrawable(
					R.drawable.order_select);
			drawable_orderGrey.setBounds(0, 0,
					drawable_orderGrey.getMinimumWidth(),
					drawable_orderGrey.getMinimumHeight());
			left.setCompoundDrawables(drawable_orderGrey, null, null, null);
			left.setTextColor(getActivity().getResources().getColor(
					R.color.color_333333));

			Drawable drawable_sale_search = getResources().getDrawable(
					R.drawable.my_account_select);
			drawable_sale_search.setBounds(0, 0,
					drawable_sale_search.getMinimumWidth(),
					drawable_sale_search.getMinimumHeight());
			right.setCompoundDrawables(drawable_sale_search, null, null, null);
			right.setTextColor(getActivity().getResources().getColor(
					R.color.color_333333));

			// 图片样式
			Drawable drawable_home = getResources().getDrawable(resId);
			drawable_home.setBounds(0, 0, drawable_home.getMinimumWidth(),
					drawable_home.getMinimumHeight());

			chooseImageView.setCompoundDrawables(drawable_home, null, null,
					null);
			chooseImageView.setTextColor(getActivity().getResources().getColor(
					R.color.color_aaaaaa));

		}
	}

	// 底部点击事件
	View.OnClickListener tabListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Clicks on the tab that is already selected are ignored. Because initFragment marks
			// left as current at start, a first click on left does nothing.
			if (currentChooseView != v) {
				currentChooseView = (TextView) v;

				switch (v.getId()) {
				case R.id.left:
					// 点击订单管理
					M.e(getActivity(), "004");
					initFragment(left);
					setChooseImageView(left, R.drawable.order_not_select);
					break;
				case R.id.right:
					M.e(getActivity(), "005");
					initFragment(right);
					setChooseImageView(right, R.drawable.my_account_not_select);
					break;
				default:
					break;
				}
			}
		}
	};
	private LeftMainFragment leftFragment;
	private RightMainFragment rightFragment;
	/**
	 * currentFragment is the child that is visible now, and it is the one hidden at the start of
	 * the next switch.
	 */
	private Fragment currentFragment;
	private TextView currentChooseView;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

	// fragment切换控制器
	private void initFragment(View v) {
		if (v != null) {

			currentChooseView = (TextView) v;
			if (fragmentManager == null) {
				fragmentManager = getChildFragmentManager();
			}
			fragmentTransaction = fragmentManager.beginTransaction();
			if (currentFragment != null) {
				fragmentTransaction.hide(currentFragment);
			}
			String tag = "";

			if (v == left) {
				tag = "left";
				actionBarView.getBar_title().setText("订单管理");
				if (leftFragment == null) {
					leftFragment = new LeftMainFragment(this);
					fragmentTransaction.add(R.id.fragment_container,
							leftFragment, tag);
				} else if (currentFragment != null) {
					leftFragment = (LeftMainFragment) fragmentManager
							.findFragmentByTag(tag);
					fragmentTransaction.show(leftFragment);
				}

				currentFragment = leftFragment;
			}
			else if (v == right) {
				tag = "right";
				actionBarView.getBar_title().setText("个人中心");
				if (rightFragment == null) {
					rightFragment = new RightMainFragment(this);
					fragmentTransaction.add(R.id.fragment_container,
							rightFragment, tag);
				} else if (currentFragment != null) {
					rightFragment = (RightMainFragment) fragmentManager
							.findFragmentByTag(tag);
					fragmentTransaction.show(rightFragment);
				}
				currentFragment = rightFragment;
			}

			// Nothing added, hidden or shown takes effect until this commit.
			fragmentTransaction.commit();
		}
	}
	CallBackAlertGeTuiWindows cbagw= new CallBackAlertGeTuiWindows() {
		
		@Override
		public void onCallBackMethods() {
			GetTuiInfoNumUtils.getNum(getActivity());
			// Either the left fragment or its first tab may not exist yet, so each is checked
			// before that tab is asked to refresh with a null argument.
			if (leftFragment!=null) {
				if (leftFragment.leftTab1!=null) {
					leftFragment.leftTab1.onPullDownToRefresh(null);	
				}
			}
			bvt.hideBadgeView();
		}
	};
	View.OnClickListener qiangClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// 统计点击事件
			M.e(getActivity(), "006");
			// Records the click and updates the stored count with the argument 3 before opening
			// GrabOrderActivity.
			GetTuiInfoNumUtils.upDateNum(getActivity(), 3);
			Intent intent = new Intent(getActivity(),GrabOrderActivity.class);
			startActivity(intent);
		}
	};
}
