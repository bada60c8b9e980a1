/*
 * Holds a list of Promo items; PromoListData nests it as data.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.Promo;

import java.util.List;

public class PromoList {
    public List<Promo> list;
}
