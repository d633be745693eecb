package com.melvibex.YSMall.listener;

import com.melvibex.YSMall.bean.ShoppingCart;

/**
 * 购物车操作监听
 */
public interface CartActionListener {

    /**
     * Add and remove pass the entry id s_id and the cart. onCartChanged passes neither.
     */
    void onAddToCart(String s_id, ShoppingCart cart);
    void onRemoveFromCart(String s_id, ShoppingCart cart);
    void onCartChanged();
}
