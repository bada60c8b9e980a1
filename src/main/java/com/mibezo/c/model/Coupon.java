/*
 * Coupon or offer with prices, type, time and description as strings. It is Serializable, so it
 * can travel in an Intent extra.
 */
package com.mibezo.c.model;

import java.io.Serializable;

public class Coupon implements Serializable{
	public String coupon_id;
	public String name;
	public String type;
	public String time;
	public String original_price;
	public String current_price;
	public String image_url;
	public String desc;
	public String price;
	public String discount_price;
    public String coupon_name;

}
