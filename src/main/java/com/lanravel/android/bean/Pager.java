/*
 * Paging counters that all default to zero, plus a have_next_page flag that starts false.
 */
package com.lanravel.android.bean;

public class Pager {
	public int currentPage = 0;

	public int from =0;

	public int lastPage =0;

	public int perPage =0;

	public int to =0;

	public int total =0;
	
	 /**
     * 是否有下一页(布尔值 true/false)
     */
    public boolean have_next_page;

}
