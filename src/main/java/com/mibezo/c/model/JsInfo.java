/*
 * Profile page data: personal fields, album and avatar image pairs, the chat user name, share and
 * QR code URLs, and a Business block for the linked merchant. Every nested class implements
 * Serializable, which Java serialization of a JsInfo needs for its album, avatar and business
 * fields.
 */
package com.mibezo.c.model;

import java.io.Serializable;
import java.util.List;

/**
 * 技师个人主页
 */

public class JsInfo implements Serializable{
    public String city_id;
    public String year;
    public String introduce;
    public String is_star;
    public String mid;
    public String nickname;
    public String gender;
    public String passport_state;
    public List<Album> album;
    /**
     * JsInfo.Avatar, distinct from both the package Avatar and Js.Avatar.
     */
    public Avatar avatar;
    public Business business;
    public String chat_username;
    public String is_certified;
    public String staff_certified_time;
    public String genre_id;
    public String code;
    public String profile_is_secret;
    public String share_url;
    public String wxmp_following_qrcode_url;

    public class Album implements Serializable{
        public String small_image_url;
        public String large_image_url;
    }

    public class Avatar implements Serializable{
        public String small_image_url;
        public String large_image_url;
    }

    public class Business implements Serializable{
        public String merchant_id;
        public String merchant_name;
        public String merchant_address;
        public String price;
        public String staff_code;
        public String merchant_introduce;
        public String merchant_phone;
        /**
         * The element type is the nested merchant_album class declared below, which shares the
         * field's name.
         */
        public List<merchant_album> merchant_album;


        public class merchant_album implements Serializable{
            public String small_image_url;
            public String large_image_url;
        }
    }

}
