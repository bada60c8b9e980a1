/*
 * Wraps a Search payload as data together with Obj's code and error.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.Search;

public class SearchData extends Obj {
    public Search data;
}
