/*
 * Carries a RecommendedVoucher as data beside Obj's code and error fields.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.RecommendedVoucher;

public class RecommendedVoucherData extends Obj {
    public RecommendedVoucher data;
}
