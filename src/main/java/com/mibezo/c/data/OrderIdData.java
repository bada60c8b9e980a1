/*
 * Wraps an OrderID payload as data, together with Obj's code and error.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.OrderID;

public class OrderIdData extends Obj {
    public OrderID data;
}
