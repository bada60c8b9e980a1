/*
 * Broad profile record used for several list and search results. Most fields are strings; mtime,
 * genre, customer and fans are ints. It also holds image lists, Price entries and its own nested
 * Avatar. It is Serializable so it can go into an Intent extra, and Price and the nested Avatar
 * implement Serializable as well, which serializing those fields requires.
 */
package com.mibezo.c.model;

import java.io.Serializable;
import java.util.List;

/**
 * 交友大厅- 优质偶遇,约Ta,关注的Ta,技师搜索
 */
public class Js implements Serializable{
    public String jid;
    public String hxuid;
    public String genre_id;
    public String nname;
    public String gender;
    public String year;
    public String lead;
    public int mtime;
    public String dis;
    public String assess;
    public String islogin;
    public String tel;
    public String business;
    public String area;
    public List<String> album;
    public String place;
    public String avatar_url;
    public String address;
    public String nickname;
    public String id;
    public String mid;
    /**
     * An int, while genre_id above is a string; the two fields are separate.
     */
    public int genre;
    public List<String> ppic;
    public List<Price> price;
    public int customer;
    public int fans;
    /**
     * This is Js.Avatar, the nested class below, not the package-level Avatar.
     */
    public Avatar avatar;
    public String age;
    public String bespoke;
    public String last_active_time;
    public String work_state;
    public String is_certified;
    public String staff_certified_time;
    public String is_star;
    public String fav_rate;
    public String comment_times;
    public String book_times;
    public String comment_star;
    public String merchant_name;
    public String lat;
    public String lng;

    public class Avatar implements Serializable {
        public String small_image_url;
        public String large_image_url;

    }


}
