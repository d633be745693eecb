/*
 * Category id and name, set once by the constructor and exposed only by getters, so an instance
 * cannot change after it is built.
 */
package com.melvibex.YSMall.bean;

/**
 * 商品分类（cate_list[]）。
 */
public class ProductCate {
    private String gc_id;
    private String gc_name;

    public ProductCate(String gc_id, String gc_name) {
        this.gc_id = gc_id;
        this.gc_name = gc_name;
    }

    public String getGc_id() {
        return gc_id;
    }

    public String getGc_name() {
        return gc_name;
    }
}
