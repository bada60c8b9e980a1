/*
 * Single-field holder for a chat user name.
 */
package com.mibezo.c.model;

/**
 * 咨询账号
 */

public class ConsultAccount {
	public String chat_username;

}
