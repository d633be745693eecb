/*
 * Id and name of one credit product, exposed by getters only; nothing in the class assigns them.
 */
package com.melvibex.YSMall.bean;

/**
 * 信用产品（Goods@goodsProducts 的 data[]）。
 */
public class FinancialProduct {
    private String p_id;
    private String p_name;

    public String getP_id() {
        return p_id;
    }

    public String getP_name() {
        return p_name;
    }
}
