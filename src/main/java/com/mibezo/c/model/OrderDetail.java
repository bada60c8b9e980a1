/*
 * Order detail: state flags, payment type and amount, voucher value, contact, service name, price
 * and duration, times and merchant coordinates. All are strings, so callers parse any numbers
 * themselves.
 */
package com.mibezo.c.model;

/**
 * 我的订单-详情
 */

public class OrderDetail {
	public String waiter_id;
    public String confirmed_state;
    public String merchant_lat;
    public String merchant_lng;
    public String payment_account_type;
    public String real_payment_amount;
    public String booked_state;
    public String submitted_time;
    public String has_comment;
    public String voucher_face_value;
    public String contact_name;
    public String contact_mobile;
    public String service_name;
    public String service_price;
    public String service_duration;
    public String booked_time;

}
