/*
 * A merchant map point: id, name, waiter count and coordinates, as strings.
 */
package com.mibezo.c.model;

public class StoreInMap {
	public String merchant_id;
	public String merchant_name;
	public String waiter_count;
	public String merchant_lat;
	public String merchant_lng;
	
	

}
