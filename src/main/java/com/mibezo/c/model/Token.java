/*
 * Session data parsed from JSON by LocalCache: token, member id and chat login.
 */
package com.mibezo.c.model;

/**
 * Token
 */

public class Token {
    public String token;
    public String mid;
    public ChatInfo chat;

}
