/*
 * Value type for a subscription code and the time it was added, with the code stored in upper
 * case. Equality and hash use only the code, so a set of codes, such as those StoreManager takes,
 * holds one entry per code. The nested Gson deserializer rebuilds codes through the constructor,
 * and the comparator orders them by time.
 */
package com.raltalor.purple.android.kiosk;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;
import java.util.Set;

public class SubscriptionCode {

    /**
     * Always upper case, since the constructor converts it; a null code makes toUpperCase throw,
     * so the field is never null in a constructed object.
     */
    @SerializedName("code")
    private final String code;

    /**
     * For codes made by the one-argument constructor, the creation time in milliseconds since the
     * epoch.
     */
    @SerializedName("time")
    private final long time;

    public static class SubscriptionCodeDeserializer implements JsonDeserializer<SubscriptionCode> {

        @Override
        public SubscriptionCode deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject object = json.getAsJsonObject();
            String code = object.get("code").getAsString();
            long timestamp = object.get("time").getAsLong();
            return new SubscriptionCode(code, timestamp);
        }
    }

    public static class SubscriptionCodeComparator implements Comparator<SubscriptionCode> {
        // newest codes first
        @Override
        public int compare(SubscriptionCode codeA, SubscriptionCode codeB) {
            // Example: with time 100 for A and 200 for B, compare(A, B) compares 200 to 100, a
            // positive result, so B sorts before A.
            return Long.valueOf(codeB.time).compareTo(codeA.time);
        }
    }

    /**
     * Keeps the generic Set<SubscriptionCode> type for Gson, which a plain class literal would
     * lose to erasure.
     */
    public static final Type subscriptionCodesType = new TypeToken<Set<SubscriptionCode>>() {
    }.getType();

    public SubscriptionCode(String code, long time) {
        // Locale.ROOT makes the upper-casing independent of the device language.
        this.code = code.toUpperCase(Locale.ROOT);
        this.time = time;
    }

    public SubscriptionCode(String code) {
        this(code, System.currentTimeMillis());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SubscriptionCode that = (SubscriptionCode) o;

        if (code != null) {
            return code.equals(that.code);
        } else return that.code == null;

    }

    @Override
    public int hashCode() {
        return code != null ? code.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "[code=" + code + ", time=" + time + "]";
    }

    public String getCode() {
        return code;
    }

    public static boolean containsCode(Collection<SubscriptionCode> codes, String code) {
        for (SubscriptionCode subscriptionCode : codes) {
            // Matches regardless of case, so "abc" finds a stored "ABC"; the code argument must
            // not be null.
            if (code.equalsIgnoreCase(subscriptionCode.code)) {
                return true;
            }
        }
        return false;
    }
}
