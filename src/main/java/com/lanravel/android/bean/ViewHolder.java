package com.lanravel.android.bean;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds one list row's views so they are looked up once per row.
 */
public class ViewHolder {
	public TextView name;//客户姓名
	public TextView tel;//客户手机
	public TextView specifications;//规格
	public TextView address;//客户地址
	public TextView time;//量房时间
	
	/**
	 * Shared by two lists. What qiang_bt controls depends on which list binds it.
	 */
	public TextView qiang_bt;//在建 控制跟新联系人按钮显示状态；已量房控制抢单按钮的显示状态
	public TextView status;//动作状态显示
	public View bottom_line;
	public RelativeLayout contact;//拨打电话按钮
}
