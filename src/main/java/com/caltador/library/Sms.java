/*
 * Holds one message row as public fields; get_favourites fills every field from t_messages, always
 * setting views to 0.
 */
package com.caltador.library;

public class Sms {

	public int												id;

	public String											content;

	public int												views;

	public int												rate;

	public int 												cid;
	
	public int 												lyk;
	
	public int 												hate;
	
	public int 												rcount;
	
	public String 											cname;
	
	public String 											language;
	
	public int												lid;
	
	public int 												uid;
	
	public String 											uname;
}
