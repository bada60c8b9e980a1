package com.mibezo.c.model;

/**
 * 位置信息数据模型：经度 纬度  更新坐标时间
 **/

public class Position {
    public double lat;
    public double lon;
    public long time;
}
