/*
 * Holds locale-keyed maps of titles, menu titles and descriptions read from the type element, and
 * can be passed in a Parcel. writeToParcel writes the three maps in a fixed order. The private
 * Parcel constructor reads them back in that same order, so the two must change together.
 */
package com.raltalor.purple.android.kiosk.purple.categories;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.ElementMap;

public class CategoryType implements Parcelable {
    /**
     * Android's Parcelable contract uses CREATOR to rebuild instances and arrays; it delegates to
     * the private Parcel constructor.
     */
    public static final Creator<CategoryType> CREATOR = new Creator<CategoryType>() {
        private CategoryType fromParcel(Parcel parcel) {
            return new CategoryType(parcel);
        }

        private CategoryType[] newCategoryArray(int size) {
            return new CategoryType[size];
        }

        @Override
        public final CategoryType createFromParcel(Parcel parcel) {
            return fromParcel(parcel);
        }

        @Override
        public final CategoryType[] newArray(int size) {
            return newCategoryArray(size);
        }
    };
    /**
     * All three maps are optional in the XML; a missing element leaves the empty map that the
     * constructor created.
     */
    @ElementMap(attribute = true, entry = "title", inline = true, key = "locale", required = false)
    private Map<String, String> titles;
    @ElementMap(attribute = true, entry = "menuTitle", inline = true, key = "locale", required = false)
    private Map<String, String> menuTitles;
    @ElementMap(attribute = true, entry = "description", inline = true, key = "locale", required = false)
    private Map<String, String> descriptions;

    @Override
    public int describeContents() {
        return 0;
    }

    public CategoryType() {
        this.titles = new HashMap();
        this.menuTitles = new HashMap();
        this.descriptions = new HashMap();
    }

    private CategoryType(Parcel parcel) {
        this.titles = new HashMap();
        this.menuTitles = new HashMap();
        this.descriptions = new HashMap();
        // readMap adds entries into the map it is given, which is why the maps are created first;
        // String's class loader is used to read the values.
        parcel.readMap(this.titles, String.class.getClassLoader());
        parcel.readMap(this.menuTitles, String.class.getClassLoader());
        parcel.readMap(this.descriptions, String.class.getClassLoader());
    }

    public Map<String, String> getTitles() {
        return Collections.unmodifiableMap(this.titles);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeMap(this.titles);
        parcel.writeMap(this.menuTitles);
        parcel.writeMap(this.descriptions);
    }
}
