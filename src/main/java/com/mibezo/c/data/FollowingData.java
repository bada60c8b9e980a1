/*
 * Carries a Following payload under data with the inherited code and error.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.Following;

public class FollowingData extends Obj {
    public Following data;
}
