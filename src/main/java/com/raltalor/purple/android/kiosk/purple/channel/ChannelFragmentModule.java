/*
 * Builds the ChannelArticleAdapter for one ChannelFragment, combining the injected services with
 * the first-channel flag that newInstance stored in the fragment's arguments. Because it reads the
 * arguments when the adapter is requested rather than at construction, the fragment may be passed
 * in before its Bundle is read. A fragment without arguments is rejected rather than defaulting
 * the flag.
 */
package com.raltalor.purple.android.kiosk.purple.channel;

import android.os.Bundle;

import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.commons.network.ApiUrlBuilder;
import com.raltalor.purple.android.kiosk.StoreManager;

import de.psdev.asyncotto.EventBus;

public final class ChannelFragmentModule {

    private final ChannelFragment fragment;

    public ChannelFragmentModule(ChannelFragment kioskChannelFragment) {
        this.fragment = kioskChannelFragment;
    }

    public ChannelArticleAdapter provideChannelArticlesAdapter(
            ApiUrlBuilder purpleManagerRequestUrlBuilder,
            EventBus eventBus,
            FontManager appResourcesManager,
            StoreManager kioskPurchasesManager,
            PlaceholderDrawableProvider channelPlaceholderDrawableManager) {

        Bundle args = fragment.getArguments();
        // Arguments are absent when the fragment was not created through newInstance, and that
        // case fails here.
        if (args == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }

        // This literal must match ChannelFragment.ARGS_IS_FIRST_CHANNEL, and Bundle.getBoolean
        // returns false when the key is missing.
        boolean isFirstChannel = args.getBoolean("ARGS_IS_FIRST_CHANNEL");

        // The constructor order differs from this method's parameters, with the store manager
        // second and the event bus third.
        return new ChannelArticleAdapter(
                purpleManagerRequestUrlBuilder,
                kioskPurchasesManager,
                eventBus,
                appResourcesManager,
                channelPlaceholderDrawableManager,
                isFirstChannel);
    }
}
