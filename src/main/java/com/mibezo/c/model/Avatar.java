/*
 * Top-level avatar holder with a small and a large image URL.
 */
package com.mibezo.c.model;

/**
 * 头像对象类
 */

public class Avatar {

    public String small_image_url;
    public String large_image_url;

}
