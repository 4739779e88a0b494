/*
 * Top-level reply wrapper holding a status string, a message, an Errors object and a Data payload.
 */
package com.lanravel.android.bean;

public class JsonString  {
	
	public String status;
	
	public String message;
	
	public Errors error;
	
	public Data data;


}
