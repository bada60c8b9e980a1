/*
 * Account profile fields, all strings, with a nested Avatar holding a large and a small image URL.
 */
package com.mibezo.c.model;

public class Account {
	public String gender;
	public String mid;
	public String year;
	public String passport_state;
	public String absence_times;
	public String book_times;
	public String city_id;
	public String nickname;
	public Avatar avatar;
	
	public class Avatar{
		public String large_image_url;
		public String small_image_url;
	}
}
