/*
 * One priced item with type, name, description, prices and time. It is Serializable because Js
 * stores a list of these.
 */
package com.mibezo.c.model;

import java.io.Serializable;

public class Price implements Serializable {
	public String type;
	public String name;
	public String desc;
	public String price;
	public String discount_price;
	public String time;

}
