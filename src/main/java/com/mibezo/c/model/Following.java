/*
 * A single string field, has_following, carries the follow state.
 */
package com.mibezo.c.model;

/**
 * 用户与约Ta/指定技师的关注状态是否已存在
 */
public class Following {
    public String has_following;

}
