/*
 * Holds a list of HxUser entries; HxData nests it as data.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.HxUser;

import java.util.List;

public class HxUserData {
    public List<HxUser> list;
}
