/*
 * Holds a StoreInMap list directly, with code and error inherited from Obj.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.StoreInMap;

import java.util.List;

public class StoreInMapListData extends Obj {
    public List<StoreInMap> list;
}
