/*
 * Wraps an AutoSearch result as data, along with Obj's code and error.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.AutoSearch;

public class AutoSearchData extends Obj {
    public AutoSearch data;
}
