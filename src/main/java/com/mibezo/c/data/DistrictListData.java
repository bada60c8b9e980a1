/*
 * Holds a List of District entries; DistrictData wraps it as data.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.District;

import java.util.List;

public class DistrictListData {
    public List<District> list;
}
