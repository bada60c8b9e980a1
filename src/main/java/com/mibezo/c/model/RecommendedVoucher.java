/*
 * A voucher id with its face value, both strings.
 */
package com.mibezo.c.model;

public class RecommendedVoucher {

    public String voucher_id;
    public String face_value;
    
}
