/*
 * Carries a GenreListData as data plus the code and error from Obj.
 */
package com.mibezo.c.data;

public class GenreData extends Obj {
    public GenreListData data;
}
