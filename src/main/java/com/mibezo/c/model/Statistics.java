package com.mibezo.c.model;

/**
 * 评论統計   好   中    差
 */

public class Statistics {
    public String good;                 //好评
    public String centre;               //中评
    public String bad;                  //差评

}
