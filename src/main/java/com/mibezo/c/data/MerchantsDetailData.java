/*
 * Carries a MerchantsDetail as data beside the code and error from Obj.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.MerchantsDetail;

public class MerchantsDetailData extends Obj {
    public MerchantsDetail data;
}
