/*
 * One page of CouponList groups, each a merchant with its coupons.
 */
package com.mibezo.c.model;

import java.util.List;

/**
 * 商家优惠券
 */

public class MerchantCoupon {
	public List<CouponList> list;
	public int page;
}
