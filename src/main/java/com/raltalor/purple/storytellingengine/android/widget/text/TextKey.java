/*
 * Wraps one mutable key string as a value: two keys are equal, and hash alike, when their strings
 * are equal or both null.
 */
package com.raltalor.purple.storytellingengine.android.widget.text;

public class TextKey {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TextKey textKey = (TextKey) o;

        return key != null ? key.equals(textKey.key) : textKey.key == null;
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }
}
