/*
 * Immutable wrapper that keeps one Issue as a channel configuration, fixed at construction and
 * returned unchanged.
 */
package com.raltalor.purple.android.kiosk.purple.channel;

import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;

public class ChannelConfigHolder {

    private final Issue channelConfig;

    public ChannelConfigHolder(Issue channelConfig) {
        this.channelConfig = channelConfig;
    }

    public Issue getChannelConfig() {
        return channelConfig;
    }
}
