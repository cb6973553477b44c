package com.raltalor.purple.android.kiosk.purple.model.network;

/**
 * An element that can be bought: its {@code product@productId}.
 */
public abstract class PurchasableItemDto extends DisplayDataDto {

    private String productId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
