/*
 * Wraps a FollowingsCount as data, together with Obj's code and error.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.FollowingsCount;

public class FollowingsCountData extends Obj {
    public FollowingsCount data;
}
