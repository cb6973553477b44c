/*
 * Supplies a ChannelArticleAdapter to Dagger by resolving each of its five Providers and passing
 * the results to ChannelFragmentModule.provideChannelArticlesAdapter. Control runs from get() to
 * createAdapter, which calls get() on every provider, and then to provideChannelArticleAdapter,
 * which hands the values to the module. The module is the only state shared across calls. Every
 * call to get() asks each provider again, so the injected objects depend on how each provider is
 * scoped. A null from the module is rejected instead of being passed on.
 */
package com.raltalor.purple.android.kiosk.purple.channel;

import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.commons.network.ApiUrlBuilder;
import com.raltalor.purple.android.kiosk.StoreManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import de.psdev.asyncotto.EventBus;
import javax.inject.Provider;

public final class ChannelArticlesAdapterFactory implements Factory<ChannelArticleAdapter> {

    /**
     * Builds the adapter and holds the ChannelFragment whose arguments it reads, so that
     * fragment's arguments must already be set when get() runs.
     */
    private final ChannelFragmentModule module;

    private final Provider<ApiUrlBuilder> apiUrlBuilderProvider;

    private final Provider<EventBus> eventBusProvider;

    private final Provider<FontManager> fontManagerProvider;

    private final Provider<StoreManager> storeManagerProvider;

    private final Provider<PlaceholderDrawableProvider> placeholderDrawableProvider;

    public ChannelArticlesAdapterFactory(ChannelFragmentModule module,
                                         Provider<ApiUrlBuilder> apiUrlBuilderProvider,
                                         Provider<EventBus> eventBusProvider,
                                         Provider<FontManager> fontManagerProvider,
                                         Provider<StoreManager> storeManagerProvider,
                                         Provider<PlaceholderDrawableProvider> placeholderDrawableProvider) {
        this.module = module;
        this.apiUrlBuilderProvider = apiUrlBuilderProvider;
        this.eventBusProvider = eventBusProvider;
        this.fontManagerProvider = fontManagerProvider;
        this.storeManagerProvider = storeManagerProvider;
        this.placeholderDrawableProvider = placeholderDrawableProvider;
    }

    @Override
    public ChannelArticleAdapter get() {
        // No result is cached here, so each call produces a new adapter built from freshly
        // resolved dependencies.
        return createAdapter(module, apiUrlBuilderProvider, eventBusProvider, fontManagerProvider, storeManagerProvider, placeholderDrawableProvider);
    }

    public static ChannelArticleAdapter createAdapter(ChannelFragmentModule module,
                                                      Provider<ApiUrlBuilder> apiUrlBuilderProvider,
                                                      Provider<EventBus> eventBusProvider,
                                                      Provider<FontManager> fontManagerProvider,
                                                      Provider<StoreManager> storeManagerProvider,
                                                      Provider<PlaceholderDrawableProvider> placeholderDrawableProvider) {
        // Providers are resolved in parameter order just before the module call, so a provider
        // that fails aborts the build before any adapter exists.
        return provideChannelArticleAdapter(module, apiUrlBuilderProvider.get(), eventBusProvider.get(), fontManagerProvider.get(), storeManagerProvider.get(), placeholderDrawableProvider.get());
    }

    public static ChannelArticleAdapter provideChannelArticleAdapter(ChannelFragmentModule module, ApiUrlBuilder purpleManagerRequestUrlBuilder, EventBus eventBus, FontManager appResourcesManager, StoreManager kioskPurchasesManager, PlaceholderDrawableProvider placeholderDrawableProvider) {
        // checkNotNull throws NullPointerException with this message if the module returns null. A
        // fragment without arguments fails earlier, with IllegalStateException from inside the
        // module.
        return Preconditions.checkNotNull(module.provideChannelArticlesAdapter(purpleManagerRequestUrlBuilder, eventBus, appResourcesManager, kioskPurchasesManager, placeholderDrawableProvider), "Cannot return null from a non-@Nullable @Provides method");
    }
}
