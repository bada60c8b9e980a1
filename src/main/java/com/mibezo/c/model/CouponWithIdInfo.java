/*
 * Coupon summary with merchant, genre, prices and content URL. It is Serializable, so it can go
 * into an Intent extra.
 */
package com.mibezo.c.model;

import java.io.Serializable;

public class CouponWithIdInfo implements Serializable{

    public String genre_id;
    public String coupon_name;
    public String coupon_id;
    public String current_price;
    public String merchant_id;
    public String original_price;
    public String content_url;

}
