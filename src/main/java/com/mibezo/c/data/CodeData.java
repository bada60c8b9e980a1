/*
 * Wraps a Code payload under data with Obj's code and error fields.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.Code;

public class CodeData extends Obj {
    public Code data;
}
