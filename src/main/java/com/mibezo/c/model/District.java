/*
 * Plain holder for a district's id and name, with public fields and setters.
 */
package com.mibezo.c.model;

public class District {
    public String district_id;
    public String district_name;

    public void setDistrict_id(String district_id) {
        this.district_id = district_id;
    }

    public void setDistrict_name(String district_name) {
        this.district_name = district_name;
    }
}
