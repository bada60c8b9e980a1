/*
 * Holds a list of Banner items; BannerData nests it as data.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.Banner;

import java.util.List;

public class BannerList {
    public List<Banner> list;
}
