/*
 * One order row: order, member and coupon ids, the person's profile and certification fields,
 * booking and confirmation states, payment type and coordinates, all as strings.
 */
package com.mibezo.c.model;

/***
 * 订单详情对象类
 */

public class OrderInfo {
	public String order_id;
	public String mid;
	public String coupon_id;
	public String nickname;
	public String gender;
	public String year;
	public String genre_id;
    public String booked_state;
    public String booked_time;
    public String is_certified;
    public String staff_certified_time;
    public String is_star;
    public String avatar_url;
    public String has_comment;
    public String confirmed_state;
    public String payment_account_type;
    public String lat;
    public String lng;

}
