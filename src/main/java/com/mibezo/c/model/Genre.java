/*
 * A genre as an id and name pair, both strings.
 */
package com.mibezo.c.model;

public class Genre {
    public String id;
    public String name;
    
}
