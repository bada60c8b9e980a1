/*
 * Merchant details with coordinates, album images and genre ids. The class itself is not
 * Serializable, though its nested Merchant_album is.
 */
package com.mibezo.c.model;

import java.io.Serializable;
import java.util.List;

/**
 * 商家信息详情
 */

public class MerchantsDetail {
	public String merchant_id;
	public String merchant_name;
	public String introduce;
	public String phone;
	public String address;
	public String lng;
	public String lat;
	public List<Merchant_album> album;
    /**
     * Each Genres_id holds only a genre_id string.
     */
    public List<Genres_id> genres;

	public class Merchant_album implements Serializable {
		public String small_image_url;
		public String large_image_url;
    }

    public class Genres_id{
        public String genre_id;

    }
}
