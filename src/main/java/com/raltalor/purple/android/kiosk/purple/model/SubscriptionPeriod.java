package com.raltalor.purple.android.kiosk.purple.model;

/**
 * The duration of a subscription as the catalog's {@code duration} attribute and the {@code period} column give it.
 */
public enum SubscriptionPeriod {
    SEVEN_DAYS("P7D", 7f / 365f),
    ONE_MONTH("P1M", 1f / 12f),
    TWO_MONTHS("P2M", 2f / 12f),
    THREE_MONTHS("P3M", 3f / 12f),
    SIX_MONTHS("P6M", 6f / 12f),
    ONE_YEAR("P1Y", 1f);

    private final String period;
    private final float fractionOfYear;

    SubscriptionPeriod(final String period, final float fractionOfYear) {
        this.period = period;
        this.fractionOfYear = fractionOfYear;
    }

    /** The value as written in the catalog and the database. */
    public String getPeriod() {
        return period;
    }

    public float getFractionOfYear() {
        return fractionOfYear;
    }

    /**
     * @return the period for a catalog or database value, or null for none
     * @throws IllegalArgumentException for a value that names no period
     */
    public static SubscriptionPeriod fromValue(final String value) {
        if (value == null) {
            return null;
        }
        for (SubscriptionPeriod candidate : values()) {
            if (candidate.period.equalsIgnoreCase(value) || candidate.name().equalsIgnoreCase(value)) {
                return candidate;
            }
        }
        throw new IllegalArgumentException("Unknown subscription period " + value);
    }
}
