/*
 * Carries an OrderDetail as data alongside the inherited code and error.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.OrderDetail;

public class OrderDetailData extends Obj {
    public OrderDetail data;
}
