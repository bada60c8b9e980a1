/*
 * Wraps a CustomerInfo payload as data plus the inherited code and error.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.CustomerInfo;

public class CustomerInfoData extends Obj {
    public CustomerInfo data;
}
