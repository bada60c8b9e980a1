/*
 * A promoted person: id, nickname, avatar URL, bookings and genre.
 */
package com.mibezo.c.model;

/**
 * 特推
 */
public class Promo {
    public String mid;
    public String nickname;
    public String avatar_url;
    public String book_times;
    public String genre;

}
