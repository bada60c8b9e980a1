/*
 * Carries a BannerList as data, plus the code and error from Obj.
 */
package com.mibezo.c.data;

public class BannerData extends Obj {
    public BannerList data;
}
