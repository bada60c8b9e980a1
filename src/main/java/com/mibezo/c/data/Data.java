/*
 * Variant of Obj whose data payload is a plain String value.
 */
package com.mibezo.c.data;

public class Data extends Obj {
    public String data;
}
