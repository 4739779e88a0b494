package com.lanravel.android.bean;

/**
 * Each phase time is kept as a raw String, with no parsing or format enforced here.
 */
public class Phases {
	
	/**
	 * 签单时间
	 */
	public String sign;
	
	/**
	 * 泥工进场时间
	 */
	public String nigong;
	/**
	 * 水电进场时间
	 */
	public String shuidian;
	/**
	 * 木工进场时间
	 */
	public String mugong;
	/**
	 * 油漆进场时间
	 */
	public String youqi;
	/**
	 * 安装进场时间
	 */
	public String anzhuang;
	/**
	 * 拆骑进场时间
	 */
	public String chaiqi;
	/**
	 * 完工时间
	 */
	public String end;
}
