/*
 * Serializable booking count, comment count and comment star value, all as strings.
 */
package com.mibezo.c.model;

import java.io.Serializable;

/**
 * 约Ta好评率    约定&好评度
 */

public class WaiterCount implements Serializable {
    public String book_times;
    public String comment_times;
    public String comment_star;

}
