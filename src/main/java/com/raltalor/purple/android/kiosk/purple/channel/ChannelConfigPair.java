package com.raltalor.purple.android.kiosk.purple.channel;

/**
 * The channel layout of one device class for both orientations, as {@code channel_configs.json} gives it (the
 * Kotlin code calls it {@code OrientationChannelConfig}).
 */
public final class ChannelConfigPair {

    private final ChannelConfig portrait;
    private final ChannelConfig landscape;

    public ChannelConfigPair(ChannelConfig portrait, ChannelConfig landscape) {
        this.portrait = portrait;
        this.landscape = landscape;
    }

    public ChannelConfig getPortrait() {
        return portrait;
    }

    public ChannelConfig getLandscape() {
        return landscape;
    }
}
