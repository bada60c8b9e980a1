/*
 * Small and large avatar URLs, kept as a separate class from Avatar despite having the same
 * fields.
 */
package com.mibezo.c.model;

/**
 * 环信头像对象类 HxUserAvatar
 */

public class HxUserAvatar {
	public String small_image_url;
	public String large_image_url;
}
