/*
 * Wraps a FollowWaiter payload as data beside Obj's code and error.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.FollowWaiter;

public class FollowWaiterData extends Obj {
    public FollowWaiter data;
}
