/*
 * Wraps a Geo payload under data with Obj's code and error fields.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.Geo;

public class GeoData extends Obj {
    public Geo data;
}
