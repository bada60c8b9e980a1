/*
 * One banner: image, target link, title and id, all as strings.
 */
package com.mibezo.c.model;

/**
 * 广告模型区
 */

public class Banner {
	public String image_url;
	public String link_url;
	public String title;
	public String banner_id;
}
