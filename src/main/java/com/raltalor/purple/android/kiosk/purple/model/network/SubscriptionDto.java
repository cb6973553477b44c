package com.raltalor.purple.android.kiosk.purple.model.network;

import com.raltalor.purple.android.kiosk.purple.model.SubscriptionPeriod;
import java.util.ArrayList;
import java.util.List;

/**
 * A {@code subscription} element of a publication.
 */
public class SubscriptionDto extends PurchasableItemDto {

    private String subscriptionId;

    private SubscriptionPeriod duration;

    private boolean hidden;

    private boolean unlocksAllContentDuringPeriod;

    private int index;

    private List<PropertyDto> properties = new ArrayList<>();

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public SubscriptionPeriod getDuration() {
        return duration;
    }

    public void setDuration(SubscriptionPeriod duration) {
        this.duration = duration;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isUnlocksAllContentDuringPeriod() {
        return unlocksAllContentDuringPeriod;
    }

    public void setUnlocksAllContentDuringPeriod(boolean unlocksAllContentDuringPeriod) {
        this.unlocksAllContentDuringPeriod = unlocksAllContentDuringPeriod;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<PropertyDto> getProperties() {
        return properties;
    }

    public void setProperties(List<PropertyDto> properties) {
        this.properties = properties;
    }
}
