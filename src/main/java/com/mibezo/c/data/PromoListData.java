/*
 * Wraps a PromoList under data with the code and error inherited from Obj.
 */
package com.mibezo.c.data;

public class PromoListData extends Obj {
    public PromoList data;
}
