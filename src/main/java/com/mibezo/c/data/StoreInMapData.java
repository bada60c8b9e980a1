package com.mibezo.c.data;

/**
 * Response envelope wrapping a StoreInMapListData under data.
 */
public class StoreInMapData extends Obj {
    public StoreInMapListData data;
}
