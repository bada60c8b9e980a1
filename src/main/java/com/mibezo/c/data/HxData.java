/*
 * Wraps an HxUserData as data, with the code and error inherited from Obj.
 */
package com.mibezo.c.data;

public class HxData extends Obj {
    public HxUserData data;
}
