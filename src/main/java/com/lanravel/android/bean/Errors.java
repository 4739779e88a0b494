/*
 * An error code and message pair, held in JsonString.error.
 */
package com.lanravel.android.bean;

public class Errors {
	public String code;
	public String message;

}
