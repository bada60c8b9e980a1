/*
 * Wraps a ConsultAccount under data, with code and error from Obj.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.ConsultAccount;

public class ConsultAccountData extends Obj {
    public ConsultAccount data;
}
