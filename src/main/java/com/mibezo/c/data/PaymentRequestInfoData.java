/*
 * Carries a PaymentRequestInfo as data plus the code and error from Obj.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.PaymentRequestInfo;

public class PaymentRequestInfoData extends Obj {
    public PaymentRequestInfo data;
}
