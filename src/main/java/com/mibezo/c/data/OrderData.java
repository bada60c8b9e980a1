/*
 * Wraps an Order payload under data with Obj's code and error.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.Order;

public class OrderData extends Obj {
    public Order data;
}
