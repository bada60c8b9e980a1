/*
 * Carries an AreaCitiesList as data beside the inherited code and error.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.AreaCitiesList;

public class AreaCitiesData extends Obj {
    public AreaCitiesList data;
}
