/*
 * Wraps a WaiterCount as data; Serializable is already inherited through Obj.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.WaiterCount;

import java.io.Serializable;

public class WaiterCountData extends Obj implements Serializable {
    public WaiterCount data;
}
