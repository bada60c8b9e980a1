/*
 * Wraps a MerchantCoupon as data plus the inherited code and error fields.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.MerchantCoupon;

public class MerchantCouponData extends Obj {
    public MerchantCoupon data;
}
