/*
 * A list of Js entries with a separate int count.
 */
package com.mibezo.c.model;

import java.util.List;

/**
 * 交友大厅-优质偶遇
 */
public class Follow {
    public int count;
    public List<Js> list;

}
