/*
 * Serializable holder that pairs a type string with a Data payload; BaseFragment.open takes one.
 */
package com.lanravel.android.bean;

import java.io.Serializable;

public class GetuiReceiverBean implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * 1 预约 goReservation
	 * 2 消息 OrderList
	 */
	public String type;
	public Data data;

}
