/*
 * Wraps a list of AreaCities entries under the field name list.
 */
package com.mibezo.c.model;

import java.util.List;

public class AreaCitiesList {
	public List<AreaCities> list;
}
