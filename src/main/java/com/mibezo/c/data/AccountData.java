/*
 * Pairs an Account payload under data with Obj's code and error.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.Account;

public class AccountData extends Obj {
    public Account data;
}
