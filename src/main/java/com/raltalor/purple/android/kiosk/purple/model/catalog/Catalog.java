/*
 * Groups a catalog's Publication2 items, an optional PromoContent and a list of Category entries.
 * Both lists start empty and promo starts null. The setters store the given references directly,
 * so later changes to a passed-in list show through the getters. Equality and hashing cover all
 * three fields and treat null safely.
 */
package com.raltalor.purple.android.kiosk.purple.model.catalog;

import java.util.ArrayList;
import java.util.List;

public class Catalog {

    private List<Publication2> publications;

    private PromoContent promo;

    private List<Category> entries;

    /**
     * Lists begin empty rather than null, so a fresh catalog can be iterated without null checks;
     * promo is left null.
     */
    public Catalog() {
        publications = new ArrayList<>();
        entries = new ArrayList<>();
    }

    public List<Publication2> getPublications() {
        return publications;
    }

    public void setPublications(final List<Publication2> publications) {
        this.publications = publications;
    }

    public PromoContent getPromo() {
        return promo;
    }

    public void setPromo(final PromoContent promo) {
        this.promo = promo;
    }

    public List<Category> getEntries() {
        return entries;
    }

    public void setEntries(final List<Category> entries) {
        this.entries = entries;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Catalog catalog = (Catalog) o;

        //noinspection SimplifiableIfStatement
        if (publications != null ? !publications.equals(catalog.publications) : catalog.publications != null) {
            return false;
        }
        if (promo != null ? !promo.equals(catalog.promo) : catalog.promo != null) {
            return false;
        }
        return entries != null ? entries.equals(catalog.entries) : catalog.entries == null;
    }

    @Override
    public int hashCode() {
        // Combines the three field hashes with the usual factor 31 and uses 0 for a null field,
        // which keeps it consistent with equals.
        int result = publications != null ? publications.hashCode() : 0;
        result = 31 * result + (promo != null ? promo.hashCode() : 0);
        result = 31 * result + (entries != null ? entries.hashCode() : 0);
        return result;
    }
}
