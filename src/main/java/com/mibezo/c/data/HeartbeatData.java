/*
 * Carries a Heartbeat as data alongside the code and error from Obj.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.Heartbeat;

public class HeartbeatData extends Obj {
    public Heartbeat data;
}
