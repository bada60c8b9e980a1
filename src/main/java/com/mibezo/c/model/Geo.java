/*
 * Both settings arrive as strings and need parsing before use as numbers.
 */
package com.mibezo.c.model;

/**
 * 时间间隔设置数据模型类
 * 最大可忽略距离
 **/

public class Geo {
    public String check_time_interval;
    public String max_ignorable_distance;

}
