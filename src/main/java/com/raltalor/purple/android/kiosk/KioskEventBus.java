package com.raltalor.purple.android.kiosk;

/**
 * The kiosk's event bus: what happens in the kiosk (issues downloaded, opened, bought, publications viewed, ...) is
 * posted here, and the tracking and the screens that registered for an event type get it.
 * Subscribers mark their handler methods with {@link com.squareup.otto.Subscribe}.
 */
public interface KioskEventBus {

    /** Hands the event to the subscribers of its type. */
    void post(Object event);

    /** Hands a tracking event to the subscribers of its type. */
    void track(Object event);

    /** Sets a tracking attribute of the kiosk (null: unset): posts an {@link Attribute}. */
    void track(String key, String value);

    /** Sets a tracking flag of the kiosk: posts a {@link Property}. */
    void setProperty(String key, boolean value);

    /** Sets a flag that the kiosk keeps: posts a {@link Property}. */
    void store(String key, boolean value);

    void register(Object subscriber);

    void unregister(Object subscriber);

    /** A tracking attribute set through {@link #track(String, String)}. */
    final class Attribute {

        private final String key;

        private final String value;

        public Attribute(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "Attribute{" + key + "=" + value + '}';
        }
    }

    /** A flag set through {@link #setProperty(String, boolean)} or {@link #store(String, boolean)}. */
    final class Property {

        private final String key;

        private final boolean value;

        public Property(String key, boolean value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public boolean getValue() {
            return value;
        }

        @Override
        public String toString() {
            return "Property{" + key + "=" + value + '}';
        }
    }
}
