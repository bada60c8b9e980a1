/*
 * A chat contact: chat user name, member id, profile fields and the package Avatar type.
 */
package com.mibezo.c.model;

/**
 * 环信好友列表新添加的模型类 HxUser
 */

public class HxUser {
	public String genre_id;
	public String year;
	public String gender;
	public String chat_username;
	public String mid;
	public String nickname;
    public Avatar avatar;
}
