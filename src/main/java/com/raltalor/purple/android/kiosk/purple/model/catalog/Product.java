/*
 * Abstract purchasable item built on Localized. Only productId is persisted: the ContentValues
 * constructor reads product_id, and fillValues writes it after the superclass columns. Formatted
 * price, currency and price live only in memory and must be set again after loading from a row.
 * Equality and hashing add only productId to the superclass check.
 */
package com.raltalor.purple.android.kiosk.purple.model.catalog;

import android.content.ContentValues;
import android.text.TextUtils;

public abstract class Product extends Localized {

    protected String productId;

    protected String formattedPrice;

    protected String currency;

    /**
     * Boxed and null until setPrice is called.
     */
    protected Double price;

    protected Product() {
    }

    protected Product(ContentValues contentValues) {
        super(contentValues);
        productId = contentValues.getAsString("product_id");
    }

    @Override
    public void fillValues(final ContentValues contentValues) {
        super.fillValues(contentValues);
        contentValues.put("product_id", productId);
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(final String productId) {
        this.productId = productId;
    }

    public void setFormattedPrice(final String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public void setCurrency(final String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return currency;
    }

    public void setPrice(final Double price) {
        this.price = price;
    }

    public Double getPrice() {
        return price;
    }

    /**
     * TextUtils.isEmpty treats null and the empty string alike, so both give false; a single space
     * counts as a price.
     */
    public boolean hasFormattedPrice() {
        return !TextUtils.isEmpty(formattedPrice);
    }

    /**
     * Applies the same rule as hasFormattedPrice, here to productId.
     */
    public boolean hasProductId() {
        return !TextUtils.isEmpty(productId);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        Product product = (Product) o;

        return productId != null ? productId.equals(product.productId) : product.productId == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (productId != null ? productId.hashCode() : 0);
        return result;
    }
}
