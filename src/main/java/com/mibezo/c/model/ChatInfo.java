/*
 * Chat login name, password and app key, carried inside Token as its chat field.
 */
package com.mibezo.c.model;

/**
 * 环信信息模型类
 */

public class ChatInfo {
	public String username;
	public String password;
	public String appkey;
}
