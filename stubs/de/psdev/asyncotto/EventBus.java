package de.psdev.asyncotto;

/**
 * Stand-in for async-otto's bus interface (de.psdev.asyncotto, not served by the registry): an otto event bus that
 * may be posted to from any thread. Subscribers mark their handler methods with {@link com.squareup.otto.Subscribe}
 * and get each event on the main thread.
 */
public interface EventBus {

    /** Registers the subscriber's {@code @Subscribe} methods (and {@code @Produce} methods). */
    void register(Object subscriber);

    /** Unregisters a subscriber registered before. */
    void unregister(Object subscriber);

    /** Hands the event to the subscribers of its type, on the main thread. */
    void post(Object event);
}
