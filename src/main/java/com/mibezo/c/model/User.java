/*
 * Logged-in user's profile, parsed by LocalCache from stored JSON and kept in Global.user; avatar
 * uses the package Avatar type.
 */
package com.mibezo.c.model;

/**
 * 我的账号获取当前登录的用户账号Json数据对象类
 */

public class User {
    public String gender;
    public String mid;
    public String year;
    public String absence_times;
    public String book_times;
    public String passport_state;
    public String city_id;
    public String nickname;
    public Avatar avatar;
    public String app_union_url;

}
