/*
 * Customer profile strings, the package Avatar type, and a separate nickname_is_real flag.
 */
package com.mibezo.c.model;

public class CustomerInfo {
	public String absence_times;
	public String book_times;
	public String gender;
	public String mid;
	public String nickname;
	public String nickname_is_real;
	public String year;
	public String passport_state;
	public String city_id;
	public Avatar avatar;


}
