/*
 * Wraps a User payload as data plus the inherited code and error.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.User;

public class UserData extends Obj {
    public User data;
}
