package com.raltalor.purple.storytellingengine.android.widget;

import java.util.Objects;

/**
 * The format version a page document was written in (the root stage's {@code version}, for example
 * {@code 1.3.0}). Widgets compare it to switch behaviours that changed between versions. A document without a
 * version is of the oldest format, {@code 1.0.0}.
 */
public class AppVersion {

    private String version = "1.0.0";

    public String getVersion() {
        return version;
    }

    public void setVersion(final String version) {
        if (version != null && !version.trim().isEmpty()) {
            this.version = version.trim();
        }
    }

    /**
     * Compares dotted version numbers part by part ({@code 1.10.0} is newer than {@code 1.9.2}; missing parts
     * count as 0; a part that is not a number counts by its leading digits).
     *
     * @return a negative number, zero or a positive number as this version is older, equal or newer
     */
    public int compareVersion(final String other) {
        final String[] mine = version.split("\\.");
        final String[] theirs = other != null ? other.trim().split("\\.") : new String[0];
        final int length = Math.max(mine.length, theirs.length);
        for (int i = 0; i < length; i++) {
            final int a = i < mine.length ? leadingNumber(mine[i]) : 0;
            final int b = i < theirs.length ? leadingNumber(theirs[i]) : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    private static int leadingNumber(final String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Objects.equals(version, ((AppVersion) o).version);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(version);
    }

    @Override
    public String toString() {
        return version;
    }
}
