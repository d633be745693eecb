/*
 * Store id with its cart entries. The constructor keeps the given list itself and the getter
 * returns that same list, so changes through either reference show in both.
 */
package com.melvibex.YSMall.bean;

import java.util.ArrayList;

/**
 * 一个店铺的自营购物车，SelfCartStore 以 JSON 存入本地。
 */
public class SelfShopCarts {
    private String storeId;
    private ArrayList<ShoppingCart> shoppingCarts;

    public SelfShopCarts(String storeId, ArrayList<ShoppingCart> shoppingCarts) {
        this.storeId = storeId;
        this.shoppingCarts = shoppingCarts;
    }

    public String getStoreId() {
        return storeId;
    }

    public ArrayList<ShoppingCart> getShoppingCarts() {
        return shoppingCarts;
    }
}
