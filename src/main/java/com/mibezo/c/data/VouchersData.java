/*
 * Carries a VouchersListData as data, with code and error from Obj.
 */
package com.mibezo.c.data;

public class VouchersData extends Obj {
    public VouchersListData data;
}
