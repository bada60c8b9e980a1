/*
 * The follow count, carried as a string rather than a number.
 */
package com.mibezo.c.model;

/**
 * 关注数
 */

public class FollowingsCount {
    public String count;

}
