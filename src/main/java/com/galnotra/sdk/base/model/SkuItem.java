package com.galnotra.sdk.base.model;

import java.io.Serializable;

/**
 * 商品信息
 */
public class SkuItem implements Serializable {
    private final String type;
    private final String sku;
    private final String title;
    private final String description;
    private final String price;

    public SkuItem(String type, String sku, String title, String description, String price) {
        this.type = type;
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}
