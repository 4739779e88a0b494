/*
 * Serializable row held in Data.items, with order, owner, room and date fields plus a general key
 * and val pair.
 */
package com.lanravel.android.bean;

import java.io.Serializable;

public class Items  implements Serializable{
	private static final long serialVersionUID = 1L;
	public String order_id;
	public String area;
	public String owner_name;
	public String owner_cellphone;
    /**
     * 1预约成功2预约取消3取消成功4取消失败
     */
	public int status=-1;
	public String address;
	public String bedrooms;
	public String living_rooms;
	public String style;
	public String measure_date;
	public String phase_time;
	
	public String key;
	public String val;
	@Override
	public String toString() {
		return "Items [order_id=" + order_id + ", status=" + status
				+ ", owner_name=" + owner_name + ", owner_cellphone="
				+ owner_cellphone + ", address=" + address + ", area=" + area
				+ ", bedrooms=" + bedrooms + ", living_rooms=" + living_rooms
				+ ", style=" + style + ", measure_date=" + measure_date
				+ ", phase_time=" + phase_time + ", key=" + key + ", val="
				+ val + "]";
	}
	
	
}
