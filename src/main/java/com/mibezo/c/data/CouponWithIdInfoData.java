/*
 * Carries a CouponWithIdInfo as data along with Obj's code and error.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.CouponWithIdInfo;

public class CouponWithIdInfoData extends Obj {
    public CouponWithIdInfo data;
}
