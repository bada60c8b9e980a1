package com.mibezo.c.model;

public class Price {
	public String type;
	public String name;
	public String desc;
	public String price;
	public String discount_price;
	public String time;

}
