/*
 * A merchant's coupons together with the merchant id, name and coordinates.
 */
package com.mibezo.c.model;

import java.util.List;

public class CouponList {
	public List<Coupon> coupons;
	public String merchant_id;
	public String merchant_lat;
	public String merchant_lng;
	public String merchant_name;
}
