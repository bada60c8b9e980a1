/*
 * A verification code with its lifetime, both kept as strings.
 */
package com.mibezo.c.model;

/**
 * 验证码数据模型类
 */
public class Code {

    public String verify_code;                       //验证码
    public String lifetime;                          //验证码有效期时间

}
