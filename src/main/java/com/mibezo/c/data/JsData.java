/*
 * Carries a JsInfo payload under data together with Obj's code and error.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.JsInfo;

public class JsData extends Obj {
    public JsInfo data;
}
