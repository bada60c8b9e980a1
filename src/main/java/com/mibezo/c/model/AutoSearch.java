/*
 * Holds search suggestions as a plain string array named list.
 */
package com.mibezo.c.model;

/**
 * 搜索自动提示
 */

public class AutoSearch {

    public String[] list;

}
