/*
 * Serializable extra details held in Data.extras: a type code, an order id, a measure date, a
 * title and a body.
 */
package com.lanravel.android.bean;

import java.io.Serializable;

public class Extras  implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * type = 1  预约(量房、安装)
	 * type = 2  重要通知预约
	 */
	public int type = -1;
	
	public String orderId;
	
	public String measure_date;
	
	public String title;
    
	public String body;
}
