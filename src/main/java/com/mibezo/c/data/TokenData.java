/*
 * Carries a Token payload under data alongside Obj's code and error.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.Token;

public class TokenData extends Obj {
    public Token data;
}
