/*
 * Login details; unlike in Data, role_id here is an int rather than a String.
 */
package com.lanravel.android.bean;

public class LoginInfo {
	
	public String user_id;
	
	public int role_id;
	
	public String cellphone;
	
	public String real_name;
	
	public String user_email;
	
	public String token;
	


}
