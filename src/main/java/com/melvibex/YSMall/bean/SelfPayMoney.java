/*
 * Store id paired with a total held as a double; the setters store values unchecked, so zero or
 * negative totals are kept as given.
 */
package com.melvibex.YSMall.bean;

/**
 * 自营购物车中一个店铺的合计行。
 */
public class SelfPayMoney {
    private String store_id;
    private double payMoney;

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public double getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(double payMoney) {
        this.payMoney = payMoney;
    }
}
