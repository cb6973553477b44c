package com.raltalor.purple.android.kiosk.purple.channel;

import com.google.common.base.Optional;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.tutorial.OverlayConfig;

import java.util.List;

/**
 * What the channel feed shows once loaded: its channel publications, the channel layout for the device and the
 * channel tutorial, if the app has one.
 */
public final class ChannelLoadResult {

    private final List<Publication2> publications;

    private final ChannelConfigPair channelConfig;

    private final Optional<OverlayConfig> tutorialConfig;

    public ChannelLoadResult(List<Publication2> publications, ChannelConfigPair channelConfig,
            Optional<OverlayConfig> tutorialConfig) {
        this.publications = publications;
        this.channelConfig = channelConfig;
        this.tutorialConfig = tutorialConfig;
    }

    public List<Publication2> getPublications() {
        return publications;
    }

    public ChannelConfigPair getChannelConfig() {
        return channelConfig;
    }

    public Optional<OverlayConfig> getTutorialConfig() {
        return tutorialConfig;
    }
}
