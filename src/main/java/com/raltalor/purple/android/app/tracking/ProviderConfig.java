/*
 * Per-provider defaults read from JSON. Four optional flags say whether events, views, purchases
 * and attributes are on by default, and four maps hold an EventConfig per key for each of those
 * kinds. merge folds several provider configs into a new one in argument order. A later non-null
 * flag replaces an earlier one, and an entry whose key already appears is combined with
 * EventConfig.merge rather than replaced. The is*EnabledByDefault methods turn an unset flag into
 * false, while the get* methods return the raw nullable value that merge relies on. Map getters
 * return read-only views and setters copy.
 */
package com.raltalor.purple.android.app.tracking;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A class containing the default configuration of a tracking provider.
 */
public class ProviderConfig {

    /**
     * Boxed so that an absent JSON value stays null and can be told apart from an explicit false.
     * The other three flags work the same way.
     */
    @SerializedName(value = "eventsEnabledByDefault")
    private Boolean eventsEnabledByDefault;

    @SerializedName(value = "viewsEnabledByDefault")
    private Boolean viewsEnabledByDefault;

    @SerializedName(value = "purchasesEnabledByDefault")
    private Boolean purchasesEnabledByDefault;

    @SerializedName(value = "attributesEnabledByDefault")
    private Boolean attributesEnabledByDefault;

    /**
     * Keyed by event key. The views, purchases and attributes maps below hold the same kind of map
     * for their own keys.
     */
    @SerializedName(value = "events")
    private Map<String, EventConfig> events;

    @SerializedName(value = "views")
    private Map<String, EventConfig> views;

    @SerializedName(value = "purchases")
    private Map<String, EventConfig> purchases;

    @SerializedName(value = "attributes")
    private Map<String, EventConfig> attributes;

    /**
     * Gson uses this constructor, so a JSON object that lacks any of the four maps gets an empty
     * map for it.
     */
    public ProviderConfig() {
        events = new HashMap<String, EventConfig>();
        views = new HashMap<String, EventConfig>();
        purchases = new HashMap<String, EventConfig>();
        attributes = new HashMap<String, EventConfig>();
    }

    /**
     * A null array and null elements are skipped. Example: the first config has
     * eventsEnabledByDefault=true and events {"open": E1}, and the second leaves the flag unset
     * with events {"open": E2, "close": E3}. The result has eventsEnabledByDefault=true, "open"
     * mapped to EventConfig.merge(E1, E2), and "close" mapped to E3.
     */
    public static ProviderConfig merge(final ProviderConfig... configs) {
        ProviderConfig result = new ProviderConfig();

        Map<String, EventConfig> combinedEvents = new HashMap<String, EventConfig>();
        Map<String, EventConfig> combinedViews = new HashMap<String, EventConfig>();
        Map<String, EventConfig> combinedPurchases = new HashMap<String, EventConfig>();
        Map<String, EventConfig> combinedAttributes = new HashMap<String, EventConfig>();

        if (configs != null) {
            for (ProviderConfig config : configs) {
                if (config != null) {
                    // Each flag comes from the last config that sets it; a config that leaves it
                    // null keeps the earlier value.
                    Boolean eventsEnabledByDefault = config.getEventsEnabledByDefault();
                    if (eventsEnabledByDefault != null) {
                        result.setEventsEnabledByDefault(eventsEnabledByDefault);
                    }
                    Boolean viewsEnabledByDefault = config.getViewsEnabledByDefault();
                    if (viewsEnabledByDefault != null) {
                        result.setViewsEnabledByDefault(viewsEnabledByDefault);
                    }
                    Boolean purchasesEnabledByDefault = config.getPurchasesEnabledByDefault();
                    if (purchasesEnabledByDefault != null) {
                        result.setPurchasesEnabledByDefault(purchasesEnabledByDefault);
                    }
                    Boolean attributesEnabledByDefault = config.getAttributesEnabledByDefault();
                    if (attributesEnabledByDefault != null) {
                        result.setAttributesEnabledByDefault(attributesEnabledByDefault);
                    }

                    // The first time a key is seen, its EventConfig is stored as the same
                    // instance, not a copy. Only a repeated key gets a newly built merged config.
                    for (Map.Entry<String, EventConfig> entry : config.getEvents().entrySet()) {
                        String eventKey = entry.getKey();
                        EventConfig eventConfig = entry.getValue();

                        // If a null EventConfig was stored for a key, EventConfig.merge skips it
                        // when the key recurs, so the result copies the later config.
                        if (combinedEvents.containsKey(eventKey)) {
                            combinedEvents.put(eventKey, EventConfig.merge(combinedEvents.get(eventKey), eventConfig));
                        } else {
                            combinedEvents.put(eventKey, eventConfig);
                        }
                    }

                    // Views, purchases and attributes repeat the same per-key merge into their own
                    // maps, so the four kinds never mix even when they share a key.
                    for (Map.Entry<String, EventConfig> entry : config.getViews().entrySet()) {
                        String eventKey = entry.getKey();
                        EventConfig eventConfig = entry.getValue();

                        if (combinedViews.containsKey(eventKey)) {
                            combinedViews.put(eventKey, EventConfig.merge(combinedViews.get(eventKey), eventConfig));
                        } else {
                            combinedViews.put(eventKey, eventConfig);
                        }
                    }

                    for (Map.Entry<String, EventConfig> entry : config.getPurchases().entrySet()) {
                        String eventKey = entry.getKey();
                        EventConfig eventConfig = entry.getValue();

                        if (combinedPurchases.containsKey(eventKey)) {
                            combinedPurchases.put(eventKey, EventConfig.merge(combinedPurchases.get(eventKey), eventConfig));
                        } else {
                            combinedPurchases.put(eventKey, eventConfig);
                        }
                    }

                    for (Map.Entry<String, EventConfig> entry : config.getAttributes().entrySet()) {
                        String eventKey = entry.getKey();
                        EventConfig eventConfig = entry.getValue();

                        if (combinedAttributes.containsKey(eventKey)) {
                            combinedAttributes.put(eventKey, EventConfig.merge(combinedAttributes.get(eventKey), eventConfig));
                        } else {
                            combinedAttributes.put(eventKey, eventConfig);
                        }
                    }
                }
            }
        }

        // The setters copy the combined maps into the result.
        result.setEvents(combinedEvents);
        result.setViews(combinedViews);
        result.setPurchases(combinedPurchases);
        result.setAttributes(combinedAttributes);

        return result;
    }

    /**
     * An unset flag reads as false; use getEventsEnabledByDefault to tell unset apart from false.
     */
    public boolean isEventsEnabledByDefault() {
        if (eventsEnabledByDefault != null) {
            return eventsEnabledByDefault;
        }
        return false;
    }

    /**
     * Same rule as for events: an unset flag reads as false.
     */
    public boolean isViewsEnabledByDefault() {
        if (viewsEnabledByDefault != null) {
            return viewsEnabledByDefault;
        }
        return false;
    }

    /**
     * Same rule: an unset flag reads as false.
     */
    public boolean isPurchasesEnabledByDefault() {
        if (purchasesEnabledByDefault != null) {
            return purchasesEnabledByDefault;
        }
        return false;
    }

    /**
     * Same rule: an unset flag reads as false.
     */
    public boolean isAttributesEnabledByDefault() {
        if (attributesEnabledByDefault != null) {
            return attributesEnabledByDefault;
        }
        return false;
    }

    /**
     * Returns the raw value, null when unset, which merge needs in order to know whether this
     * config sets the flag.
     */
    public Boolean getEventsEnabledByDefault() {
        return eventsEnabledByDefault;
    }

    public void setEventsEnabledByDefault(final Boolean eventsEnabledByDefault) {
        this.eventsEnabledByDefault = eventsEnabledByDefault;
    }

    public Boolean getViewsEnabledByDefault() {
        return viewsEnabledByDefault;
    }

    public void setViewsEnabledByDefault(final Boolean viewsEnabledByDefault) {
        this.viewsEnabledByDefault = viewsEnabledByDefault;
    }

    public Boolean getPurchasesEnabledByDefault() {
        return purchasesEnabledByDefault;
    }

    public void setPurchasesEnabledByDefault(final Boolean purchasesEnabledByDefault) {
        this.purchasesEnabledByDefault = purchasesEnabledByDefault;
    }

    public Boolean getAttributesEnabledByDefault() {
        return attributesEnabledByDefault;
    }

    public void setAttributesEnabledByDefault(final Boolean attributesEnabledByDefault) {
        this.attributesEnabledByDefault = attributesEnabledByDefault;
    }

    /**
     * A read-only view of the stored map. Changes must go through setEvents, which replaces the
     * whole map.
     */
    public Map<String, EventConfig> getEvents() {
        return Collections.unmodifiableMap(events);
    }

    public void setEvents(final Map<String, EventConfig> map) {
        // Copies the given map, so later changes to the caller's map do not reach this config. The
        // EventConfig values themselves are shared.
        events = new HashMap<String, EventConfig>(map);
    }

    public Map<String, EventConfig> getViews() {
        return Collections.unmodifiableMap(views);
    }

    public void setViews(final Map<String, EventConfig> map) {
        views = new HashMap<String, EventConfig>(map);
    }

    public Map<String, EventConfig> getPurchases() {
        return Collections.unmodifiableMap(purchases);
    }

    public void setPurchases(final Map<String, EventConfig> map) {
        purchases = new HashMap<String, EventConfig>(map);
    }

    public Map<String, EventConfig> getAttributes() {
        return Collections.unmodifiableMap(attributes);
    }

    public void setAttributes(final Map<String, EventConfig> map) {
        attributes = new HashMap<String, EventConfig>(map);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ProviderConfig that = (ProviderConfig) o;

        // Each flag compares by value, with null matching only null. Then the four maps compare
        // entry by entry using EventConfig.equals.
        if (eventsEnabledByDefault != null ? !eventsEnabledByDefault.equals(that.eventsEnabledByDefault) : that.eventsEnabledByDefault != null)
            return false;
        if (viewsEnabledByDefault != null ? !viewsEnabledByDefault.equals(that.viewsEnabledByDefault) : that.viewsEnabledByDefault != null)
            return false;
        if (purchasesEnabledByDefault != null ? !purchasesEnabledByDefault.equals(that.purchasesEnabledByDefault) : that.purchasesEnabledByDefault != null)
            return false;
        if (attributesEnabledByDefault != null ? !attributesEnabledByDefault.equals(that.attributesEnabledByDefault) : that.attributesEnabledByDefault != null)
            return false;
        if (events != null ? !events.equals(that.events) : that.events != null) return false;
        if (views != null ? !views.equals(that.views) : that.views != null) return false;
        if (purchases != null ? !purchases.equals(that.purchases) : that.purchases != null)
            return false;
        return !(attributes != null ? !attributes.equals(that.attributes) : that.attributes != null);

    }

    @Override
    public int hashCode() {
        // Combines all eight fields in the order equals checks them, multiplying by 31 at each
        // step, with null fields counting as 0.
        int result = eventsEnabledByDefault != null ? eventsEnabledByDefault.hashCode() : 0;
        result = 31 * result + (viewsEnabledByDefault != null ? viewsEnabledByDefault.hashCode() : 0);
        result = 31 * result + (purchasesEnabledByDefault != null ? purchasesEnabledByDefault.hashCode() : 0);
        result = 31 * result + (attributesEnabledByDefault != null ? attributesEnabledByDefault.hashCode() : 0);
        result = 31 * result + (events != null ? events.hashCode() : 0);
        result = 31 * result + (views != null ? views.hashCode() : 0);
        result = 31 * result + (purchases != null ? purchases.hashCode() : 0);
        result = 31 * result + (attributes != null ? attributes.hashCode() : 0);
        return result;
    }
}
