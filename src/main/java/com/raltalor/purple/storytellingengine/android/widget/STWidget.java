/*
 * Extends BaseWidget with a tangibility setting and includes it in equality and hashing on top of
 * the base class's fields. Tangibility values are matched from strings by
 * TangibilityType.fromValue.
 */
package com.raltalor.purple.storytellingengine.android.widget;

public abstract class STWidget extends BaseWidget {

    protected TangibilityType tangibility;

    public TangibilityType getTangibility() {
        return tangibility;
    }

    public void setTangibility(final TangibilityType tangibility) {
        this.tangibility = tangibility;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact classes means instances of different subclasses are never equal, even
        // with matching fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        final STWidget stWidget = (STWidget) o;

        if (tangibility != stWidget.tangibility) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Standard 31-multiplier combination with BaseWidget's hash, where a null tangibility
        // contributes 0.
        result = 31 * result + (tangibility != null ? tangibility.hashCode() : 0);
        return result;
    }

    public enum TangibilityType {
        ALL("all"),
        MOVABLE(
                "movable"),
        ROTATABLE("rotatable");

        private final String value;

        TangibilityType(final String value) {
            this.value = value;
        }

        /**
         * Case-sensitive scan of the constants; unknown text or null returns null.
         */
        public static TangibilityType fromValue(final String text) {
            for (TangibilityType b : TangibilityType.values()) {
                if (b.value.equals(text)) {
                    return b;
                }
            }
            return null;
        }
    }
}
