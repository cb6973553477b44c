/*
 * A promotional Publication whose URL and display name are built under a fixed "Kiosk" prefix. The
 * no-argument constructor fixes the id to "promoContent" and stamps the current date as the
 * publication date. The ContentValues constructor reads the id from the row instead, so a stored
 * row can carry a different id.
 */
package com.raltalor.purple.android.kiosk.purple.model.catalog;

import android.content.ContentValues;

import com.raltalor.purple.android.kiosk.purple.model.UrlHelper;

import java.util.Date;

public class PromoContent extends Publication {

    private String id;

    public PromoContent() {
        id = "promoContent";
        setPublicationDate(new Date());
    }

    public PromoContent(final ContentValues contentValues) {
        super(contentValues);
        id = contentValues.getAsString("id");
    }

    @Override
    public void fillValues(final ContentValues contentValues) {
        super.fillValues(contentValues);
        contentValues.put("id", id);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getUrl() {
        return UrlHelper.combine("Kiosk", getId());
    }

    @Override
    public String getDisplayName2() {
        // For a displayName of "Summer Deals" this returns "Kiosk: Summer Deals"; a null
        // displayName gives "Kiosk: null".
        return String.format("%s: %s", "Kiosk", displayName);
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

        PromoContent promoContent = (PromoContent) o;

        return id != null ? id.equals(promoContent.id) : promoContent.id == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }
}
