/*
 * One city: a numeric city id paired with its display name.
 */
package com.mibezo.c.model;

public class AreaCities {
	public int city_id;
	public String city_name;
}
