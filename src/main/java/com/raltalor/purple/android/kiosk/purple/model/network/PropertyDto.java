package com.raltalor.purple.android.kiosk.purple.model.network;

/**
 * A {@code property} element: a name and a value.
 */
public class PropertyDto {

    private String name;

    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
