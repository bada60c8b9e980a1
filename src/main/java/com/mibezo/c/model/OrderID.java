/*
 * Holds the single order id as a string.
 */
package com.mibezo.c.model;

/**
 * 生成/修改订单返回的数据  OrderID类
 */

public class OrderID {
	public String order_id;

}
