/*
 * Serializable service price entry with name, type, time, prices, image, coupon and service unit,
 * all as strings.
 */
package com.mibezo.c.model;

import java.io.Serializable;

public class UnifiedServicePrice implements Serializable{
	public String name;
	public String type;
	public String time;
	public String original_price;
	public String current_price;
	public String image_url;
    public String price;
    public String coupon_name;
    public String coupon_id;
    public String service_unit;
}
