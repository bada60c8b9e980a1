package com.mibezo.c.model;

/**
 * 心跳设置数据模型类
 * time_interval 时间间隔
 */

public class Heartbeat {
    public String time_interval;
}
