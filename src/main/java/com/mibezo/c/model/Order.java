/*
 * One page of OrderInfo entries; the page number is a string here.
 */
package com.mibezo.c.model;

import java.util.List;

/**
 * 订单Json数据对象类
 */

public class Order {
	public List<OrderInfo> list;
    public String page;

}
