/*
 * One followed person's card: identity, booking and review figures, certification and star flags,
 * work state, merchant name and coordinates, all as strings.
 */
package com.mibezo.c.model;

public class FollowWaiterInfo {
	public String nickname;
	public String mid;
	public String avatar_url;
	public String book_times;
	public String work_state;
	public String is_certified;
	public String staff_certified_time;
	public String last_active_time;
	public String is_star;
	public String comment_star;
	public String comment_times;
	public String merchant_name;
	public String fav_rate;
	public String gender;
	public String lat;
	public String lng;
	public String year;
	public String genre_id;

}
