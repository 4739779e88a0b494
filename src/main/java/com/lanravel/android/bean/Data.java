/*
 * Serializable payload that gathers fields from several kinds of reply in one class. These include
 * user and login details, paging through pager with a list of items, site and room details,
 * extras, phases and a price. items starts as an empty list rather than null, while every other
 * reference field starts null.
 */
package com.lanravel.android.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Data  implements Serializable{
	private static final long serialVersionUID = 1L;
	public String user_id;
	public String role_id;
	public String user_email;
	public String token;
	public String real_name;
	public String cellphone;
	public String avatar;
	
	public String image_url;
	public String anchor;
	public String grade;
	public String position;
	
	public Pager pager;
	public ArrayList<Items> items = new ArrayList<Items>();
	
	public String phase_tag;
	public String phase;
	public String name;
	public String shi;
	public String ting;
	public String area;
	public String use_area;
	public String style;
	public String number;
	public String address;//在建详情地址

	//已量房
	
	public String bedrooms;
	
	public String living_rooms;
	
	public String msg;
	
	public Extras extras;
	
	public String owner_name;
	
	public String owner_cellphone;
	
	public Phases phases ;
	
	public String phase_time;
	
	public String price;
}
