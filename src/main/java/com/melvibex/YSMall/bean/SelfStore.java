/*
 * Title-row data for one store: id, display name and activity text. All are strings set through
 * setters, so a new instance holds null in each field until set.
 */
package com.melvibex.YSMall.bean;

/**
 * 自营购物车中的店铺标题行。
 */
public class SelfStore {
    private String store_id;
    private String storeName;
    private String activityContent;

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getActivityContent() {
        return activityContent;
    }

    public void setActivityContent(String activityContent) {
        this.activityContent = activityContent;
    }
}
