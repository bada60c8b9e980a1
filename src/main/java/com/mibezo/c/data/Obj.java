/*
 * Serializable base holding an int code and an error string for the wrappers.
 */
package com.mibezo.c.data;

import java.io.Serializable;

public class Obj implements Serializable {

    public int code;
    public String error;
}
