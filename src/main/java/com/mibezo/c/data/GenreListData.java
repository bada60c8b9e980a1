/*
 * Holds a Genre list, inherits code and error from Obj, and is nested in GenreData.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.Genre;

import java.util.List;

public class GenreListData extends Obj {
    public List<Genre> list;
}
