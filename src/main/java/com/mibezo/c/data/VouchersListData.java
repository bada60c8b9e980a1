/*
 * Holds a list of Vouchers entries; VouchersData nests it as data.
 */
package com.mibezo.c.data;

import com.mibezo.c.model.Vouchers;

import java.util.List;

public class VouchersListData {
    public List<Vouchers> list;
}
