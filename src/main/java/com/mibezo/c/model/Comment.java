/*
 * One review: ids, three separate star ratings, text, time and an album of image pairs. The
 * reviewer's avatar is given both as a package Avatar object and as avatar_url.
 */
package com.mibezo.c.model;

import java.util.List;

public class Comment {
	public String comment_id;
	public String commentator_id;
	public String nickname;
	public String star_service;
	public String star_attitude;
	public String star_environment;
	public String order_id;
	public String comment_content;
	public String comment_time;
	public List<Album> comment_album;
    public Avatar avatar;
    public String is_real_avatar;
    public String avatar_url;
	
	public class Album{
		public String small_image_url;
		public String large_image_url;
	}

}
