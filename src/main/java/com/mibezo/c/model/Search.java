/*
 * One page of Js results with an int page number.
 */
package com.mibezo.c.model;

import java.util.List;

public class Search {
    public List<Js> list;
    public int page;

}
