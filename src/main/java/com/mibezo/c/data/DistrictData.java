/*
 * Carries a DistrictListData as data, with Obj's code and error fields.
 */
package com.mibezo.c.data;

public class DistrictData extends Obj {
    public DistrictListData data;
}
